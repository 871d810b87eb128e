package com.zenreren.dbfc.mng.base.client.general;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.zenreren.dbfc.mng.base.client.general.RestartServerSerial.Result;

/**
 * SERVICE klienta - po stronie klienta.
 * 
 * @see RestartServer.java
 * @see RestartServerService.java (this)
 * @see RestartServerServiceAsync.java
 * @see RestartServerSerial.java
 */
@RemoteServiceRelativePath("RestartServerSrv")
public interface RestartServerService extends RemoteService {
    /**
     * Restart serwera DBfC.
     * 
     * @return Result
     */
    public Result restart();
    
}
