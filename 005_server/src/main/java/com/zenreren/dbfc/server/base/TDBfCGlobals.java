package com.zenreren.dbfc.server.base;

/**
 * Values of the running server.
 */
public class TDBfCGlobals {

	private static String programDir = null;
	private static int idDbfcMainRun = -1;

	public static String getProgramDir() {
		return programDir;
	}

	public static void setProgramDir(String programDir) {
		TDBfCGlobals.programDir = programDir;
	}

	/** the id of this run's row in the database; &gt; 0 once the server started */
	public static int getIdDbfcMainRun() {
		return idDbfcMainRun;
	}

	static void setIdDbfcMainRun(int idDbfcMainRun) {
		TDBfCGlobals.idDbfcMainRun = idDbfcMainRun;
	}
}
