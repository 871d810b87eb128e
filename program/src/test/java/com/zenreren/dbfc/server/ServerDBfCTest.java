/*
 * Starts the ServerDBfC program as a child process and drives it end to end over its management
 * port: a ping, a parameterized query through TDBfCInterClient, a failing query, then shutdown.
 * The second test starts the server through MngServer, ends it with a plain termination signal,
 * and checks that log/output.rep gains one more stop marker. Both tests find the server and poll
 * its files through ProgramFolder, which looks up the port by the start ident.
 */
package com.zenreren.dbfc.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.zenreren.dbfc.ProgramFolder;
import com.zenreren.dbfc.base.TDBfCRecords;
import com.zenreren.dbfc.mng.base.server.MngServer;
import com.zenreren.dbfc.server.common.MngSockFunctions;
import com.zenreren.dbfc.server.interclient.TDBfCInterClient;

class ServerDBfCTest {

	@Test
	void serverAnswersPingAndInterclientQueriesAndStopsOnShut() throws Exception {
		// The timestamp makes the ident unique per run, so the port lookup and the ping match this
		// process and not one left from an earlier run.
		String ident = "sItest" + System.currentTimeMillis() + "x";
		Process p = ProgramFolder.start("lib/app/lnx64/ServerDBfC", "-server", "startIdent=" + ident, "runMode=1");
		try {
			int port = ProgramFolder.waitForPort(ident, 30000);
			assertTrue(port > 0, "no management port");
			assertTrue(MngSockFunctions.sendTestPing(port, ident));

			// Port and ident are set through static setters, so they must be in place before the
			// client is created.
			TDBfCInterClient.setMngPort(port);
			TDBfCInterClient.setStartIdent(ident);
			TDBfCInterClient ic = new TDBfCInterClient();
			ic.setSQL("select RDB$RELATION_NAME as NAME, RDB$RELATION_ID as ID from RDB$RELATIONS"
					+ " where RDB$RELATION_NAME starting with :prefix and RDB$SYSTEM_FLAG = :flag order by 2");
			ic.paramByName("prefix").asString("RDB$REL");
			// The name is given in another case than ":flag" in the SQL, so this also checks that
			// parameter lookup ignores case.
			ic.paramByName("FLAG").asSmallInt((short) 1);
			TDBfCRecords rec = ic.execute();
			// A null result is taken as not ready yet: up to 50 retries 200 ms apart, about 10 s
			// in all.
			for (int i = 0; rec == null && i < 50; i++) { // the engine starts after the management socket
				Thread.sleep(200);
				rec = ic.execute();
			}
			// Success is marked by an empty error string, not by null.
			assertEquals("", ic.getResponse().getError());
			assertTrue(rec.rowCount() >= 2, "rows: " + rec.rowCount());
			// The query orders by the second column, ID, so the ID of the next row must be greater
			// than this one.
			int firstId = rec.fieldByName("id").asInteger();
			assertTrue(rec.fieldByName("name").asString().startsWith("RDB$REL"));
			rec.next();
			assertTrue(rec.fieldByName("NAME").asString().startsWith("RDB$REL"));
			assertTrue(rec.fieldByName("ID").asInteger() > firstId);

			ic.setSQL("select nothing from RDB$NO_SUCH_TABLE where x = :x");
			// A query on a table that does not exist gives null, and the error message must name
			// the table.
			assertNull(ic.execute());
			assertTrue(ic.getErrorMsg().contains("RDB$NO_SUCH_TABLE"), ic.getErrorMsg());

			assertTrue(ProgramFolder.shutdown(port, ident));
			// After shutdown is accepted, the process must exit within 30 s and a further ping
			// must fail.
			assertTrue(p.waitFor(30, TimeUnit.SECONDS), "the server did not stop");
			assertFalse(MngSockFunctions.sendTestPing(port, ident));
		} finally {
			p.destroyForcibly();
		}
	}

	@Test
	void serverStartedAloneEndsOnSigterm() throws Exception {
		File output = new File(ProgramFolder.DIR, "log/output.rep");
		String stopped = "DbfcMain::STOP::107::"; // the run recorded as stopped from the shutdown hook
		MngServer.start(); // started alone, its web sockets up
		// Split with limit -1 gives one piece more than the marker's occurrences, so two earlier
		// stops give 3; this count taken before the signal is compared after it.
		int before = ProgramFolder.waitFor(output, stopped, Integer.MAX_VALUE, 0).split(Pattern.quote(stopped), -1).length;
		// On Linux, destroy sends SIGTERM, not a forced kill.
		MngServer.process.destroy();
		assertTrue(MngServer.process.waitFor(15, TimeUnit.SECONDS), "the server did not end on SIGTERM");
		assertTrue(ProgramFolder.waitFor(output, stopped, before, 0).split(Pattern.quote(stopped), -1).length > before, "DbfcMain did not stop");
	}
}
