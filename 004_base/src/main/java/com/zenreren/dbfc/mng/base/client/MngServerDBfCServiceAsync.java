/*
 * Callback form of the service: each method hands its result to an AsyncCallback instead of
 * returning it.
 */
package com.zenreren.dbfc.mng.base.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface MngServerDBfCServiceAsync {
	
	public void isValidRequest(AsyncCallback<MngServerDBfCSerial.RequestResult> callback);

	public void testServerRunning(boolean userActivity, AsyncCallback<MngServerDBfCSerial.TestServerRunningResult> callback);
}
