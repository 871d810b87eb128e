/*
 * Synchronous login RPC interface served at the relative path LoginSrv; GWT.create on it yields
 * the dialog's proxy.
 */
package com.zenreren.dbfc.mng.base.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath("LoginSrv")
public interface LoginService extends RemoteService {
	
	/**
	 * The dialog reads only the first element of the returned array.
	 */
	public LoginSerial.LogElemOut[] validateAccess( LoginSerial.LogElemIn inElem );
}
