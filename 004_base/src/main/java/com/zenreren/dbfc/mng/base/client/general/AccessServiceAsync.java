/*
 * Asynchronous twin of AccessService as GWT RPC requires: each method keeps the name and
 * arguments, adds a callback typed with the synchronous return type, returns immediately and
 * delivers the server's array or a failure to that callback.
 */
package com.zenreren.dbfc.mng.base.client.general;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface AccessServiceAsync {
	
	public void getAccessUserList(AsyncCallback<AccessSerial.UserItem[]> callback);
	
	
	public void getAccessUserParams( int idDbfcMngAccessUser, AsyncCallback<AccessSerial.UserItem[]> callback );
	
	
	public void setAccessUserParams(AccessSerial.UserItem item, AsyncCallback<AccessSerial.Result[]> callback);
	
	
	public void deleteAccessUser( int idDbfcMngAccessUser, AsyncCallback<AccessSerial.Result[]> callback);
	
	
	public void getAccessHostList( AsyncCallback<AccessSerial.HostItem[]> callback );
	
	
	public void getAccessHostParams( int idDbfcMngAccessHost, AsyncCallback<AccessSerial.HostItem[]> callback );
	
	
	/**
	 * The whole HostItem is sent, including id -1 when the dialog adds an entry.
	 */
	public void setAccessHostParams(AccessSerial.HostItem item, AsyncCallback<AccessSerial.Result[]> callback);
	
	
	public void deleteAccessHost( int idDbfcMngAccessHost, AsyncCallback<AccessSerial.Result[]> callback);
	
	
}
