/*
 * GWT RPC interface served at "MainModuleSrv" relative to the module base URL. The client reads
 * the first item of getMainModuleParams and treats a true first element from setMainModuleParams
 * as success.
 */
package com.zenreren.dbfc.mng.base.client.main;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath( "MainModuleSrv" )
public interface MainModuleService extends RemoteService {

	  public MainModuleSerial.MMItem[] getMainModuleList();
	  public MainModuleSerial.MMItem[] getMainModuleParams( int idDbfcMainModule );
	  public boolean[] setMainModuleParams( MainModuleSerial.MMItem mmi );
	  
}//MainModuleService
