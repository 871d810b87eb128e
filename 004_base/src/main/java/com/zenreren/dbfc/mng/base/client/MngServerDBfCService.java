/*
 * Synchronous RPC interface served at MngServerDBfCSrv, relative to the module base URL. GWT
 * builds the client proxy from it together with the async twin.
 */
package com.zenreren.dbfc.mng.base.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The client side stub for the RPC service.
 */

@RemoteServiceRelativePath("MngServerDBfCSrv")
public interface MngServerDBfCService extends RemoteService {

	MngServerDBfCSerial.RequestResult isValidRequest();
	
	MngServerDBfCSerial.TestServerRunningResult testServerRunning(boolean  userActivity);
}
