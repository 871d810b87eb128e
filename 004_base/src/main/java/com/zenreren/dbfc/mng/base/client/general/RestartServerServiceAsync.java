package com.zenreren.dbfc.mng.base.client.general;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.zenreren.dbfc.mng.base.client.general.RestartServerSerial.Result;

/**
 * SERVICE klienta - po stronie klienta.
 * 
 * @see RestartServer.java
 * @see RestartServerService.java
 * @see RestartServerServiceAsync.java (this)
 * @see RestartServerSerial.java
 */
public interface RestartServerServiceAsync {

    /**
     * Restart serwera DBfC.
     * 
     * @param callback
     */
    public void restart(AsyncCallback<Result> callback);

}
