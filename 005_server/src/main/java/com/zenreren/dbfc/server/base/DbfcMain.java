/*
 * Starts and stops the server. START reads configuration.ini through BasicConfig, tests the
 * database connection, starts the Connections engine, records a run row whose id goes to
 * TDBfCGlobals, and then starts Mod002Socket. Each failure goes through fail, which reports the
 * reason and shuts down with its own ShutCallPoint. STOP works in reverse: it stops the sockets,
 * then writes the stop record, then drops the engine.
 */
package com.zenreren.dbfc.server.base;

import com.zenreren.dbfc.base.TDBfCRecords;
import com.zenreren.dbfc.server.TServiceDBfCInNewClassLoader;
import com.zenreren.dbfc.server.TServiceDBfCInNewClassLoader.ShutCallPoint;
import com.zenreren.dbfc.server.common.BasicConfig;
import com.zenreren.dbfc.server.common.FirebirdUtils;
import com.zenreren.dbfc.server.modules.mod002socket.Mod002Socket;

/**
 * The server's engine: connects to the database that configuration.ini names, records the run,
 * starts the engine that runs the clients' requests and the web sockets.
 */
public class DbfcMain {

	public static DbfcMain objDBfC = null;

	/** why the server stops (a ShutCallPoint id), set before STOP */
	public int shutdownCallingPoint = 0;

	private Mod002Socket mod002Socket = null;

	/**
	 * @return false when the server cannot start; the server then shuts down with the reason
	 */
	public boolean START() {
		BasicConfig bc;
		try {
			bc = new BasicConfig(DbfcMain.class, TDBfCGlobals.getProgramDir());
		} catch (Exception e) {
			return fail(ShutCallPoint.cp111, e.getMessage());
		}
		FirebirdUtils.ConnParam cp = new FirebirdUtils.ConnParam();
		cp.host = bc.getDbAddress();
		cp.port = bc.getDbPort();
		cp.path = bc.getDbPath();
		cp.username = bc.getDbUser();
		cp.password = bc.getDbPassword();
		// All four of host, path, user and password must be non-empty. Port is not checked here;
		// Connections leaves it out of the URL when it is 0 or less.
		if (cp.host.length() == 0 || cp.path.length() == 0 || cp.username.length() == 0 || cp.password.length() == 0)
			return fail(ShutCallPoint.cp108, "no database in configuration.ini");
		// The outcome is read from cp.result and cp.resError rather than from an exception.
		FirebirdUtils.testConnection(cp);
		if (!cp.result)
			return fail(ShutCallPoint.cp106, cp.resError);
		Connections.start(cp.host, cp.port, cp.path, cp.username, cp.password);

		TDBfCInternalExecute ie = new TDBfCInternalExecute();
		ie.setSQL("select ID_DBFC_MAIN_RUN_OUT from DBFC_SRV_RUN_START_1(:start_ms, :start_ident)");
		ie.paramByName("start_ms").asLargeInt(System.currentTimeMillis());
		ie.paramByName("start_ident").asString(TServiceDBfCInNewClassLoader.startIdent);
		TDBfCRecords rec = ie.execute();
		// A null result or a result with no row means the run was not recorded. START stops here,
		// before any socket opens.
		if (rec == null || rec.eof())
			return fail(ShutCallPoint.cp112, ie.getAllErrorMessages());
		// STOP writes its stop record only when this id is above 0, and BaseCommunicationCanal
		// puts it into every response header.
		TDBfCGlobals.setIdDbfcMainRun(rec.fieldByName("ID_DBFC_MAIN_RUN_OUT").asInteger());
		report("START::idDbfcMainRun=" + TDBfCGlobals.getIdDbfcMainRun());
		mod002Socket = new Mod002Socket();
		// The result of START is now the result of starting the sockets. Mod002Socket.start
		// already triggers the shutdown itself when it fails.
		return mod002Socket.start();
	}

	private boolean fail(ShutCallPoint cp, String msg) {
		report("START::" + cp + "::" + msg);
		TServiceDBfCInNewClassLoader.shutdown(cp);
		return false;
	}

	/** Records the stop and stops what START started. */
	public void STOP() {
		try {
			if (mod002Socket != null)
				mod002Socket.stop();
			// This guard skips the stop record when START failed before the run row existed.
			if (TDBfCGlobals.getIdDbfcMainRun() > 0) {
				TDBfCInternalExecute ie = new TDBfCInternalExecute();
				ie.setSQL("execute procedure DBFC_SRV_RUN_STOP_1(:id_dbfc_main_run, :stop_ms, :shutdown_cp)");
				ie.paramByName("id_dbfc_main_run").asInteger(TDBfCGlobals.getIdDbfcMainRun());
				ie.paramByName("stop_ms").asLargeInt(System.currentTimeMillis());
				ie.paramByName("shutdown_cp").asInteger(shutdownCallingPoint);
				ie.execute();
				report("STOP::" + shutdownCallingPoint + "::" + ie.getAllErrorMessages());
			}
			// This line is reached only if nothing above threw. An exception skips it and is only
			// printed, so the engine then stays set.
			Connections.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void report(String msg) {
		System.out.println("DbfcMain::" + msg);
	}
}
