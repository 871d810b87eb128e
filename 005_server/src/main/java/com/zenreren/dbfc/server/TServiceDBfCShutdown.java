/*
 * A JVM shutdown hook that calls shutdown with cp107. That calling point makes shutdown skip
 * System.exit, and any exception is printed.
 */
package com.zenreren.dbfc.server;

public class TServiceDBfCShutdown extends Thread {

	public TServiceDBfCShutdown() {
		setName("thrd-TServiceDBfCShutdown");
	}
	
    @Override
	public void run() {
		System.out.println("TServiceDBfCShutdown::run()::");
    	try {
    		TServiceDBfCInNewClassLoader.shutdown(TServiceDBfCInNewClassLoader.ShutCallPoint.cp107);
    	} catch(Exception e) {
    		e.printStackTrace();
    	}    	
	}

}
