/*
 * Supervises one DBfC server child process. Starting asks every server listed in the port file to
 * shut down, launches a new one tagged with a fresh start identifier, waits for it to publish its
 * management port, and then pings it from a timer every 2 s. A server that stops answering for
 * over 30 s, or that never publishes a port for over 30 s, is restarted. STOP halts the timer,
 * asks the server to shut down and destroys the process if it still answers. The program directory
 * and the current server handle are static, and setProgramDir must run before the constructor,
 * which passes the directory to MngSockPortFile and BasicConfig.
 */
package com.zenreren.dbfc.server.guard;

import com.zenreren.dbfc.common.DbfcCommon;
import com.zenreren.dbfc.server.common.BasicConfig;
import com.zenreren.dbfc.server.common.MngSockPortFile;
import com.zenreren.dbfc.server.common.OsUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GuardMain {

	/** separator of directories for actual running OS.*/
	private static final String fileSep = File.separator;

	/**
	 * A TimerTask can be scheduled only once, so calling START a second time on the same instance
	 * makes Timer.schedule throw IllegalStateException.
	 */
	private final TimerTask timerTask = new TmrTask();
	private Timer timer = null;

	private static String programDir = "";
	/**
	 * Set once by the constructor, passed to the server on its command line, and used to look up
	 * that server's port in the port file.
	 */
	private String startIdent = "";

	private BasicConfig bc;

	private final Object startLock = new Object();
	/**
	 * Written under startLock by STOP; both restart paths read it under the same lock, so no
	 * restart begins once STOP has taken the lock.
	 */
	private volatile boolean stopped = false;

	/**
	 * Replaced on every start; a restart destroys the process held by the previous handle before
	 * creating a new one.
	 */
	private static SrvDbfcHandle srvDbfcHndl = null;

	public GuardMain() {

		try {

			// The identifier must exist before startServerProcess and mngPortGet use it.
			this.genStartIdent();

			MngSockPortFile.setProgramDir(GuardMain.programDir);

			bc = new BasicConfig(getClass(), GuardMain.programDir);

		} catch (Exception e) {
			report(e.getMessage());
		}
	}

	public static class TmrTask extends TimerTask {
		@Override
		public void run() {
			// Reaches the instance through Guard.gM rather than its own field, so Guard.main must
			// assign gM before START schedules this task.
			Guard.gM.checkIfServerIsRunning();
			DbfcCommon.systemGC(60);
		}
	}

	public void START() {

		report("GuardMain::START()::przed StartDbfcServer");

		this.startDbfcServer();

		report("GuardMain::START()::po StartDbfcServer");

		System.out.println("POCZATEK_\u0105_\u015b_\u017c_\u017a_\u0107_\u0119_\u00f3_\u0142_\u0144_\u0104_\u015a_\u017b_\u0179_\u0106_\u0118_\u0143_\u00d3_\u0141_\u00f3_\u0142_\u0144_\u0107_\u017a_\u017c_\u0119_\u0105_\u015b_\u00d3_\u0141_\u0143_\u0104_\u015a_\u017b_\u0179_\u0106_\u0118_\u09e0_\u09e1\u09e2\u09e3_\u0e25_\u0e26_\u0e27_\u0e28_\u0e29_\u24e1_\u24e2_\u24e3_\u24e4_KONIEC");

		timer = new Timer("Timer", false);
		// First run is immediate, then every 2000 ms on a non-daemon thread that keeps the JVM
		// alive after main returns; runs are sequential, so a check that waits 7 s delays the next
		// one.
		timer.schedule(timerTask, 0, 2000);

		report("Start serwera DBfC::" + DbfcCommon.nowDateAndTimeAsString());
	}

	/**
	 * Zamyka inne instancje serwera DBfC, uruchamia nowy serwer i pobiera jego port zarządzający.
	 */
	private void startDbfcServer() {
		// Old instances are stopped before launching, and the port is read only afterwards because
		// the new server writes it to the port file.
		this.shutdownOther();

		startServerProcess();

		this.mngPortGet();

		if(srvDbfcHndl != null) {
			boolean testOk = SendToJavaTServiceDBfC.testPing(srvDbfcHndl);
			report("TEST: " + testOk);
		}
	}

	/**
	 * Wyłączenie
	 */
	public void STOP() {
		synchronized (startLock) {
			stopped = true;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if(srvDbfcHndl != null) {
			// Resends shutdown each second until a ping fails or 20 s have passed.
			SendToJavaTServiceDBfC.shutdown(srvDbfcHndl);

			long startLoop = System.currentTimeMillis();
			do {
				sleep(1000);
				boolean runned = SendToJavaTServiceDBfC.testPing(srvDbfcHndl);
				if(!runned) {
					break;
				}
				SendToJavaTServiceDBfC.shutdown(srvDbfcHndl);
			} while ((System.currentTimeMillis() - startLoop) < 20000L);

			// just in case (kill process)
			if(srvDbfcHndl.getProc() != null) {
				boolean runned = SendToJavaTServiceDBfC.testPing(srvDbfcHndl);
				// Kills the process only if it still answers after the loop.
				if(runned)
					srvDbfcHndl.getProc().destroy();
			}
		}
	}



	/**
	 * Zamyka serwery z pliku portów i usuwa wpisy tych, które już nie odpowiadają.
	 */
	private void shutdownOther() {
		try {
			MngSockPortFile mngSockPF = new MngSockPortFile();
			ArrayList<MngSockPortFile.MngSockPort> getPortList = mngSockPF.getList();
			if(getPortList.size() > 0) {
				for(int i=0; i<getPortList.size(); i++) {
					// This local handle shadows the static field, so the current server's handle
					// is untouched; entries still answering after shutdown stay in the file.
					SrvDbfcHandle srvDbfcHndl = new SrvDbfcHandle();
					srvDbfcHndl.setMngPort(getPortList.get(i).port, getPortList.get(i).startIdent);
					SendToJavaTServiceDBfC.shutdown(srvDbfcHndl);
					boolean isRunning = SendToJavaTServiceDBfC.testPing(srvDbfcHndl);
					if(!isRunning) {
						mngSockPF.remove(getPortList.get(i).startIdent);
					}
				}
			}
			mngSockPF = null;
		} catch (Exception e) {
			Guard.report(e);
		}
	}

	/**
	 * Uruchamia proces serwera DBfC
	 */
	private void startServerProcess() {
		if (srvDbfcHndl != null && srvDbfcHndl.getProc() != null)
			srvDbfcHndl.getProc().destroy();
		srvDbfcHndl = new SrvDbfcHandle();
		// Port -1 makes checkIfServerIsRunning treat the server as portless until mngPortGet
		// stores a real port.
		srvDbfcHndl.setMngPort(-1, "");
		srvDbfcHndl.setProc(null);

		report("date:" + DbfcCommon.nowDateAndTimeAsString());
		String[] cmdArray = { bc.getDbfcServerExeFile(), "-server",
				"startIdent="+startIdent,
				"runMode=2"};

		try {
			// Runs in the program directory with stderr merged into stdout and inherited, so
			// server output goes to the guard's own stdout.
			Process pr = new ProcessBuilder(cmdArray).directory(new File(getProgramDir()))
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
			if(pr != null)
				srvDbfcHndl.setProc(pr);

			int pid = -1;
			if (OsUtils.isOsLinux()) {
				try {
					// Reads the private pid field only on the UNIXProcess class; on any other
					// class pid stays -1 and renice is skipped.
					if (pr.getClass().getName().equals("java.lang.UNIXProcess")) {
						try {
							Field f = pr.getClass().getDeclaredField("pid");
							f.setAccessible(true);
							pid = f.getInt(pr);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					System.out.println("pid=" + pid);

					if (pid > 0) { // jeżeli udało się wydobyć pid
						// Lowers the niceness of the server to -2, which usually requires root;
						// any output is printed.
						String[] oper = {"renice", "-n", "-2", "-p", String.valueOf(pid)};
						String out = DbfcCommon.callCommandRetOutput(oper);
						if ((out != null) && (out.trim().length() > 0)) {
							System.out.println("RENICE::output=" + out);
						}
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			Guard.report(e);
		}
	}

	/**
	 * -1 means not waiting; otherwise the time of the first check that found no port.
	 */
	private long noPortFirstCheckTs = -1;

	/**
	 * Sprawdza czy <code>SERVER DBfC</code> działa.
	 */
	public void checkIfServerIsRunning() {
		try {
			if((srvDbfcHndl != null) && (srvDbfcHndl.getMngPort() > 0)) {
				noPortFirstCheckTs = -1;

				long startLoop = System.currentTimeMillis();
				// Pings every 100 ms for up to 7 s and returns on the first answer.
				do {
					boolean runned = SendToJavaTServiceDBfC.testPing(srvDbfcHndl);
					if(runned)
						return;
					sleep(100);
				} while ((System.currentTimeMillis() - startLoop) < 7000L);

				// Before any positive ping the timestamp is -1, so diff is the whole current time
				// and a restart follows at once.
				long diff = System.currentTimeMillis() - srvDbfcHndl.getLastPositivePingTs();

				if(diff > 5000L) {
					Guard.report("Upłynęło " + diff  + " [ms] bez odpowiedzi ze strony serwera.");
				}

				// brak odpowiedzi dłużej niż 30 s - ponowny start serwera
				if(diff > 30000L) {
					synchronized (startLock) {
						if (!stopped)
							this.startDbfcServer();
					}
				}

				return;
			} // if((srvDbfcHndl != null) && (srvDbfcHndl.getMngPort() > 0))

			// nie ma portu - ponowny start serwera po 30 s
			if(noPortFirstCheckTs > 0) {
				if((System.currentTimeMillis() - noPortFirstCheckTs) > 30000L) {
					noPortFirstCheckTs = -1;
					synchronized (startLock) {
						if (!stopped)
							startDbfcServer();
					}
				}
			} else {
				noPortFirstCheckTs = System.currentTimeMillis();
			}
		} catch(Exception e) { if(e != null) e.printStackTrace(); }
	}

	/**
	 * Uzyskuje port managera
	 */
	private void mngPortGet() {
		int tryMax = 10;
		MngSockPortFile mngSockPF = new MngSockPortFile();
		// Up to 10 lookups with sleeps of 500, 700 … 2300 ms, about 14 s in total; the sleep also
		// follows the last failed try.
		for(int tc=0; tc<tryMax; tc++) {
			int port = mngSockPF.getPort(startIdent);
			if(port > 0) {
				srvDbfcHndl.setMngPort(port, startIdent);
				break;
			}
			report("GuardMain::mngPort():: try no " + tc);
			sleep(500 + (tc * 200));
		}
		mngSockPF = null;

		report("GuardMain::mngPort="
				+ ((srvDbfcHndl != null) && (srvDbfcHndl.getMngPort() > 0) ? srvDbfcHndl.getMngPort() : "[BRAK]") + "::"
				+ DbfcCommon.nowDateAndTimeAsString());
	}

	public static String getProgramDir() {
		return programDir;
	}

	/**
	 * The parameter shadows the static field. Trims, then removes a trailing separator plus "."
	 * and then a trailing separator, e.g. "/opt/dbfc/." and "/opt/dbfc/" both become "/opt/dbfc";
	 * null is stored as is.
	 */
	public static void setProgramDir(String programDir) {
		if (programDir != null && programDir.length() > 0) {
			programDir = programDir.trim();
		}

		String toRem = fileSep + ".";
		if (programDir != null && programDir.length() > 0
			&& programDir.endsWith(toRem)) {
			programDir = programDir.substring(0, programDir.length() - toRem.length());
		}

		toRem = fileSep;
		if (programDir != null && programDir.length() > 0
			&& programDir.endsWith(toRem)) {
			programDir = programDir.substring(0, programDir.length() - toRem.length());
		}

		GuardMain.programDir = programDir;
	}

	private void genStartIdent() {
		if (startIdent == null || startIdent.equals("")) {
			StringBuilder sI = new StringBuilder();
			sI.append("sI");

			sI.append(this.longToHexString(System.currentTimeMillis(), 8));
			Random rand = new Random();

			// The remainder lies in 0..65534 and is padded to 4 hex digits, e.g. 255 gives "00ff";
			// the time part has at least 8 digits, and "x" closes the identifier.
			sI.append(this.longToHexString(rand.nextInt(10000000) % 0xFFFF, 4));

			sI.append("x");

			startIdent = sI.toString();
			sI = null;
		}
		startIdent = startIdent.trim();
	}

	private String longToHexString(long i, int minDigits) {
		String retStr = "";
		retStr = Long.toHexString(i);
		// Pads with leading zeros only; longer values are left unchanged.
		while(retStr.length() < minDigits) {
			retStr = "0" + retStr;
		}
		return retStr;
	}

	public static class SrvDbfcHandle {
		private int mngPort = -1;
		private Process proc = null;
		private String startIdent = "";
		/**
		 * Set by the ping thread on each successful ping; -1 until the first one.
		 */
		private long lastPositivePingTs = -1L;

		SrvDbfcHandle() {
		}

		public int getMngPort() {
			return mngPort;
		}
		public String getStartIdent() {
			return startIdent;
		}
		public void setMngPort(int mPort, String sIdent) {
			mngPort = mPort;
			startIdent = sIdent;
		}
		public Process getProc() {
			return proc;
		}
		public void setProc(Process proc) {
			this.proc = proc;
		}
		public long getLastPositivePingTs() {
			return lastPositivePingTs;
		}
		public void setLastPositivePingTs(long lastPositivePingTs) {
			this.lastPositivePingTs = lastPositivePingTs;
		}
	}// SrvDbfcHandle

	/**
	 * Sleep ms wait
	 */
	private void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch(Exception e) {}
	}

	private static void report(Exception e) { Guard.report(e); }
	private static void report(String msg) { Guard.report(msg); }
}
