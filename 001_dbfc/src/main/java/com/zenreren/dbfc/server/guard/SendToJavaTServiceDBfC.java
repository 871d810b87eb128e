/*
 * Sends management commands to a DBfC server addressed by a handle's port and start identifier.
 * shutdown tries the shutdown operation twice, 250 ms apart, and reports when both fail. testPing
 * runs the ping on its own thread and waits at most 500 ms, so a slow answer counts as not
 * running, while the thread may still finish later and record a positive ping time.
 */
package com.zenreren.dbfc.server.guard;

import com.zenreren.dbfc.server.common.MngSockClient;
import com.zenreren.dbfc.server.common.MngSockFunctions;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class SendToJavaTServiceDBfC {
	public static boolean shutdown(GuardMain.SrvDbfcHandle srvDbfcHndl) {
		boolean result = false;
		try {
			ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
			InputStream[] dataIn = new InputStream[1];

			try {
				// A new client is built for each attempt; any exception simply leaves result
				// false.
				MngSockClient sock = new MngSockClient(srvDbfcHndl.getMngPort(), srvDbfcHndl.getStartIdent());
				result = sock.sendToServer(MngSockFunctions.OperCode.o1_SHUT, dataOut, dataIn);
				sock = null;
			} catch (Exception e) {
			}
			if(!result) {
				sleep(250);
				try {
					dataIn = new InputStream[1];
					MngSockClient sock = new MngSockClient(srvDbfcHndl.getMngPort(), srvDbfcHndl.getStartIdent());
					result = sock.sendToServer(MngSockFunctions.OperCode.o1_SHUT, dataOut, dataIn);
					sock = null;
				} catch (Exception e) {
				}
			}
			if(!result) {
				report("SendToJavaTServiceDBfC_Shutdown::Nie można zatrzymać serwera DBfCwithGuard::mngPort="
								+ srvDbfcHndl.getMngPort() + "::");
			}
		} catch (Exception e) {
		}
		return result;
	}// shutdown



	public static boolean testPing(GuardMain.SrvDbfcHandle srvDbfcHndl) {
		int port = srvDbfcHndl.getMngPort();

		// A handle without a port yields false at once, without starting a thread.
		if(port < 1) {
			report("testPing()::Brak portu::port<1::port=" + port);
			return false;
		}

		// making thread to process running
		SendPing sp = new SendPing(srvDbfcHndl);
		sp.start();

		// thread wait for 0,5s for SendPing
		try {
			// The wait is bounded at 500 ms; if the ping is still running, the current value of
			// result is returned.
			sp.join(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// this method did wait for SendPing result :
		return sp.result;
	}// testPing

	private static class SendPing extends Thread {
		public boolean result = false;
		private final GuardMain.SrvDbfcHandle srvDbfcHndl;
		public SendPing(GuardMain.SrvDbfcHandle srvDbfcHndl) { this.srvDbfcHndl = srvDbfcHndl; }
		@Override
		public void run() {
			try {
				int port = this.srvDbfcHndl.getMngPort();
				String startIdent = this.srvDbfcHndl.getStartIdent();
				// Only a successful ping updates the handle, which checkIfServerIsRunning uses to
				// measure silence.
				result = MngSockFunctions.sendTestPing(port, startIdent);
				if(result) {
					srvDbfcHndl.setLastPositivePingTs(System.currentTimeMillis());
				}
			} catch (Exception e) {
				// error e.g. from socket-timeout
				e.printStackTrace();
			}
			return;
		}
	}

	/**
	 * Sleep ms wait
	 */
	private static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch(Exception e) {}
	}

	private static void report(Exception e) { Guard.report(e); }
	private static void report(String msg) { Guard.report(msg); }
}
