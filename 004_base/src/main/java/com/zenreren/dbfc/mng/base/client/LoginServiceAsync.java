/*
 * Async counterpart of the login service: the same call, with the result delivered to the
 * callback.
 */
package com.zenreren.dbfc.mng.base.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface LoginServiceAsync {

	void validateAccess( LoginSerial.LogElemIn inElem, AsyncCallback<LoginSerial.LogElemOut[]> callback );
	
}
