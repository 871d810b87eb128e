/*
 * Asynchronous twin that GWT requires: the same methods return void and take an AsyncCallback that
 * receives the result. GWT.create(MainModuleService.class) returns an implementation of this.
 */
package com.zenreren.dbfc.mng.base.client.main;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface MainModuleServiceAsync {

	  public void getMainModuleList( AsyncCallback<MainModuleSerial.MMItem[]> result );
	  public void getMainModuleParams( int idDbfcMainModule, AsyncCallback<MainModuleSerial.MMItem[]> result );
	  public void setMainModuleParams( MainModuleSerial.MMItem mmi, AsyncCallback<boolean[]> result );
	  
}//MainModuleServiceAsync
