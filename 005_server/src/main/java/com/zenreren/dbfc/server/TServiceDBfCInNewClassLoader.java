/*
 * Starts the server process and owns its shutdown. main reads startIdent= and runMode= arguments
 * and resolves programDir. It then starts the management socket server and hands the engine start
 * to a separate thread. The static fields are shared state: the start thread reads programDir,
 * mainArgsForThread, the early-output buffer and the saved original streams. shutdown runs its
 * stop sequence once, guarded by a timestamp under the class lock. It records the calling point on
 * DbfcMain.objDBfC, stops the engine and the management server, and exits the JVM unless the
 * caller is the shutdown hook. checkState reports whether the engine object exists and has a
 * positive run id.
 */
package com.zenreren.dbfc.server;

import com.zenreren.dbfc.common.DbfcCommon;
import com.zenreren.dbfc.server.base.DbfcMain;
import com.zenreren.dbfc.server.base.TDBfCGlobals;
import com.zenreren.dbfc.server.common.MngSockPortFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class TServiceDBfCInNewClassLoader{
	
	/**
	 * Identifies where a shutdown was requested; shutdown stores the id on
	 * DbfcMain.objDBfC.shutdownCallingPoint.
	 */
	public enum ShutCallPoint {
		cp101(101, "No ping for MngSockServer"),
		cp102(102, "Shutdown by Guard"),
		cp105(105, "from TServiceDBfCStartInThread"),
		cp106(106, "from DbfcMain, Nie uda\u0142o si\u0119 po\u0142\u0105czy\u0107 z baz\u0105 danych"),
		cp107(107, "from TServiceDBfCShutdown"),
		cp108(108, "from DbfcMain, Brak konfiguracji"),
		cp109(109, "from PingSock::TOTAL SERVER RESTART"),
		cp110(110, "from Mod002Socket"),
		cp111(111, "from DbfcMain, no basic conf"),
		cp112(112, "from DbfcMain, Nie uda\u0142o si\u0119 pobra\u0107 danych konfiguracyjnych"),
		cp113(113, "from Mod002Socket. Port is not free"),
		cp736(736, "from MngServerDBfC->RestartServerServiceImpl"),
		cp120(120, "from TServiceDBfC - UncaughtExceptionHandler"),
		nd(0, "---not defined---");

		private final int id;
		private final String desc;

		private ShutCallPoint(int id, String desc) {
			this.id = id;
			this.desc = desc;
		}

		public final int id() {
			return this.id;
		}

		public final String desc() {
			return this.desc;
		}

		/**
		 * Example: cp101 prints as "cp101::101::{No ping for MngSockServer}".
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(name());
			sb.append("::");
			sb.append(id);
			sb.append("::{");
			sb.append(desc);
			sb.append("}");
			return sb.toString();
		}

		/**
		 * Scans all constants. An unknown id prints a stack trace (thrown and caught right here)
		 * and returns nd instead of throwing, so callers get a non-null value.
		 */
		public static final ShutCallPoint getById(int id) {
			for (ShutCallPoint val : ShutCallPoint.values()) {
				if (val.id() == id) {
					return (val);
				}
			}
			try {
				throw new RuntimeException("MngSockFunctions::ShutCallPoint::id()::No such id::id=" + id + "::");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return (ShutCallPoint.nd);
		}

		/**
		 * Matches the enum constant name exactly; an unknown or null name prints a stack trace and
		 * returns nd.
		 */
		public static final ShutCallPoint getByName(String name) {
			for (ShutCallPoint val : ShutCallPoint.values()) {
				if (val.name().equals(name)) {
					return (val);
				}
			}
			try {
				throw new RuntimeException("MngSockFunctions::ShutCallPoint::getByName()::No such name::name=" + name + "::");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return (ShutCallPoint.nd);
		}
	}
	
	/**
	 * Set from the startIdent= argument, or generated in main when absent; printed in the shutdown
	 * banner.
	 */
	public static String startIdent = null;
	
	/**
	 * main sets this to 1 before parsing, so it stays -1 only until main runs; a value below 1
	 * from runMode= is logged but not rejected.
	 */
	public static int runMode = -1;
	
	public static String programDir = null;
	
	private static MngSockServer mngSockServer = null;
	
	public final static boolean outStreamToFile = true;
	
	/**
	 * Passed from main to the start thread, which sets it back to null once startup returns.
	 */
	public static String[] mainArgsForThread = null; 
	
	/**
	 * The start thread writes any buffered bytes to System.out after redirecting output, then sets
	 * both fields to null.
	 */
	public static ByteArrayOutputStream beforeReadyOutStream = new ByteArrayOutputStream();
	public static PrintStream beforeReadyPrintStream = new PrintStream(beforeReadyOutStream);

	/**
	 * Read only when redirecting output to the file fails; each is restored only if non-null.
	 */
	public static PrintStream orgOutStream = null;
	public static PrintStream orgErrStream = null;
	
	public static void main(final String[] mainArgs) throws IOException {
		
		mainArgsForThread = mainArgs;
		
		runMode = 1;
		
		if(mainArgs !=null) {
			for(int i=0; i<mainArgs.length; i++) {
				String arg = mainArgs[i];
				if(arg == null) continue;
				arg = arg.trim();
				// "startIdent=" is 11 characters long, so "startIdent=abc" yields "abc"; arguments
				// are trimmed first, and a later occurrence overrides an earlier one.
				if(arg.startsWith("startIdent=")) {
					startIdent = arg.substring(11);
				}
				if(arg.startsWith("runMode=")) {
					try {
						// "runMode=" is 8 characters long; a non-numeric value prints a stack
						// trace and leaves runMode at 1.
						runMode = Integer.valueOf(arg.substring(8));
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		if(runMode<1) {
			System.out.println("TServiceDBfCInNewClassLoader::main()::runMode<1::runMode==" + runMode);
		}
		
		if(startIdent == null) {
			// Fallback identifier built from the current millisecond time, so each unnamed start
			// gets a distinct value.
			startIdent = "sI_dev_tmp_" + System.currentTimeMillis() + "x";
		}
		
		// programDir must be set before the start thread runs, because that thread reads it in
		// mainInNewClassLoader.
		settingProgramDir();
		
		// Must follow settingProgramDir, since it passes the resolved directory on.
		MngSockPortFile.setProgramDir(programDir);
		
		// Uruchomienie Serwera Wątku ping'a i zarządzania
		mngSockServer = new MngSockServer();
		mngSockServer.start();
		System.out.println("---------- MngSockServer --------------");

		// Uruchomienie właściwego Serwera
		TServiceDBfCStartInThread obj = new TServiceDBfCStartInThread();
		obj.start();
		
		try {
			// A failure here is only printed; main still returns normally after both threads have
			// started.
			CheckSystemExiting.loadClassForShutdown();
		} catch(Exception e) {
			e.printStackTrace();
		}
	} // main()
	
	/**
	 * Unknown ids become nd through getById, so the shutdown still proceeds.
	 */
	public static void shutdown(int callingPoint) {
		ShutCallPoint shut = ShutCallPoint.getById(callingPoint);
		shutdown(shut);
	}

	
	/**
	 * Stays -1 until the first shutdown call stores its start time; any positive value means
	 * shutdown has begun.
	 */
	private static long shutdownIsRunningTs = -1L;
	/**
	 * Runs at most once: a later call only logs how long ago shutdown began and returns. This
	 * matters because System.exit(0) below starts the shutdown hook, which calls back in with
	 * cp107. Called from that hook (Ctrl+C, SIGTERM) first, it does the whole stop without
	 * System.exit(0), which would block there, and the JVM finishes exiting by itself.
	 */
	public static void shutdown(ShutCallPoint callingPoint) {
		// The check and the set happen under one lock, so of two concurrent callers only one
		// passes.
		synchronized(TServiceDBfCInNewClassLoader.class) {
			if(shutdownIsRunningTs > 0) {
				// już jest rozpoczęta procedura 
				System.out.println("TServiceDBfCInNewClassLoader::shutdown()::shutdown has already been started " + (System.currentTimeMillis()-shutdownIsRunningTs) + " miliseconds ago::callingPoint=" + callingPoint + "::");
				return;
			}
			shutdownIsRunningTs = System.currentTimeMillis();
		}
		// Recorded before STOP, so the engine object holds the reason while it stops.
		if(DbfcMain.objDBfC != null) {			
			DbfcMain.objDBfC.shutdownCallingPoint = callingPoint.id();		
		}
		System.out.println("+--------------------- shutdown() -------------------------+");
		System.out.println("| startIdent=" + DbfcCommon.stringMinLen((startIdent==null)?("[null]"):(startIdent), 45, false) + " |" );
		System.out.println("| time=" + DbfcCommon.stringMinLen(DbfcCommon.nowDateAndTimeAsString(), 51, false) + " |" );
		System.out.println("| callingPoint=" + DbfcCommon.stringMinLen(callingPoint + "", 43, false) + " |" );
		System.out.println("+----------------------------------------------------------+");
		try {
			// Started before the engine and socket server are stopped; the local reference is
			// dropped at once and the thread keeps running.
			CheckSystemExiting check = new CheckSystemExiting();
			check.start();
			check = null;		
		} catch(Exception e ) {
			e.printStackTrace();
		}
		if(DbfcMain.objDBfC != null) {
			DbfcMain.objDBfC.STOP();
		}
		try {
			if(mngSockServer != null) {
				mngSockServer.stopServer();
			}		
			// Skipped if stopServer throws, in which case the field keeps its value.
			mngSockServer = null;
		} catch(Exception e) {
			e.printStackTrace();
		}
		if(callingPoint != ShutCallPoint.cp107) {
			System.exit(0);
		}
	}
	
	/**
	 * Returns -100 when the engine object exists and its run id is positive, 101 when the object
	 * is missing, 102 when the run id is zero or below, and -2 when an exception is thrown.
	 */
	public static int checkState() {
		/**
		 * Zmienna do zapisania wyniku praczy metody
		 */
		int checkStateRetCode = -2;		
		try {
			if(DbfcMain.objDBfC == null) {
				checkStateRetCode = 101; // nie inicjalizowany obiekt DbfcMain.objDBfC 
			} else {				
				if(TDBfCGlobals.getIdDbfcMainRun() <= 0) {
					checkStateRetCode = 102; // nieprawidłpwa wartośc idDbfcMainRun
				} else {
					checkStateRetCode = -100; // przechodzi przez wszystkie przeszkody. stan ok.
				}
			}			
		} catch(Exception e) {
			System.out.println("checkState::" + e.getMessage());
			e.printStackTrace();
		}
		return(checkStateRetCode);
	}
	
	private static void settingProgramDir() {
		// Delegates to CommonFunctions; main calls this before any thread that reads programDir is
		// started.
		programDir = CommonFunctions.getProgramDir();
	}

}
