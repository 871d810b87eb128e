/*
 * Synchronous GWT RPC interface for listing, reading, saving and deleting user and host access
 * entries; clients reach it through AccessServiceAsync, created from this interface with
 * GWT.create.
 */
package com.zenreren.dbfc.mng.base.client.general;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * Calls go to GeneralAccessSrv, relative to the module's base URL.
 */
@RemoteServiceRelativePath("GeneralAccessSrv")
public interface AccessService extends RemoteService {

	public AccessSerial.UserItem[] getAccessUserList();
	
	
	public AccessSerial.UserItem[] getAccessUserParams( int idDbfcMngAccessUser );
	
	
	public AccessSerial.Result[] setAccessUserParams(AccessSerial.UserItem item);
	
	
	public AccessSerial.Result[] deleteAccessUser( int idDbfcMngAccessUser );
	
	
	public AccessSerial.HostItem[] getAccessHostList();
	
	
	public AccessSerial.HostItem[] getAccessHostParams( int idDbfcMngAccessHost );
	
	
	public AccessSerial.Result[] setAccessHostParams(AccessSerial.HostItem item);
	
	
	public AccessSerial.Result[] deleteAccessHost( int idDbfcMngAccessHost );
	
	
} // klasa AccessService
