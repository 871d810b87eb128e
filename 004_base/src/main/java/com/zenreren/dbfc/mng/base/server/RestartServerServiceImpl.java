/*
 * Lets the management client restart the server. restart prints a banner and starts a ShutdownRun
 * thread that waits five seconds and then calls the shutdown entry point with a fixed call point.
 * The reply is returned before that shutdown begins.
 */
package com.zenreren.dbfc.mng.base.server;

import com.zenreren.dbfc.common.DbfcCommon;
import com.zenreren.dbfc.mng.base.client.general.RestartServerSerial;
import com.zenreren.dbfc.mng.base.client.general.RestartServerService;
import com.zenreren.dbfc.server.TServiceDBfCInNewClassLoader;

public class RestartServerServiceImpl extends DbfcRemoteService implements RestartServerService {
private static final long serialVersionUID = 52195949184900458L;

/**
 * Exceptions from both the sleep and the shutdown are ignored; an interrupted sleep goes straight
 * on to the shutdown.
 */
@SuppressWarnings("serial")
public class ShutdownRun extends Thread {
	ShutdownRun() {
	}
	public void run() {
		try {
			Thread.sleep(5000);
		} catch (Exception e) {
		}
		try {
			TServiceDBfCInNewClassLoader.ShutCallPoint cp = TServiceDBfCInNewClassLoader.ShutCallPoint.cp736;
			TServiceDBfCInNewClassLoader.shutdown(cp);
		} catch (Exception e) {
		}
	}
}
	
/**
 * A true res only means the shutdown thread was started, not that the shutdown succeeded.
 */
public RestartServerSerial.Result restart() {
	session.setUserActivity();
	RestartServerSerial.Result ret = new RestartServerSerial.Result();
	ret.res = false;
	try {
		System.out.println("+-------------------------------+");
		System.out.println("|   RESTART - MngServerDBfC     +");
		System.out.println("|   Time: [" + DbfcCommon.nowDateAndTimeAsString() + "]  +");
		System.out.println("+-------------------------------+");
		ShutdownRun shut = new ShutdownRun();
		shut.start();
		shut = null;
		
		ret.res = true;
	} catch (Exception e) {
		e.printStackTrace();
		if (e != null) {
			ret.error = e.getMessage();
			ret.res = false;
		}
	}
	return ret;
}

}
