/*
 * Runs a query with a parameter through TClientDBfC over HTTPS against the server that MngServer
 * starts, once with query compression on and once with it off. It also checks that a wrong
 * statement comes back as a null result carrying the server's error text.
 */
package com.zenreren.dbfc.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.zenreren.dbfc.ProgramFolder;
import com.zenreren.dbfc.base.TDBfCRecords;
import com.zenreren.dbfc.mng.base.server.MngServer;

/** TClientDBfC over HTTPS to the seeded socket 8443 of the running server, as README's example. */
class TClientDBfCTest {

	@BeforeAll
	static void server() throws Exception {
		MngServer.start();
		// The trust store holds the certificate the server presents on port 8443, so the HTTPS
		// handshake succeeds; both properties must be set before the first connection.
		System.setProperty("javax.net.ssl.trustStore", new File(ProgramFolder.DIR, "cert/dbfc.jks").getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "dbfcpass");
		TClientDBfCParameters.CLIENT_DBFC_PARAMETERS.setServer("127.0.0.1");
		TClientDBfCParameters.CLIENT_DBFC_PARAMETERS.setPort(8443);
	}

	static TDBfCRecords query(boolean compression) {
		TClientDBfCParameters.CLIENT_DBFC_PARAMETERS.setQueryCompression(compression);
		TClientDBfC client = new TClientDBfC(0);
		client.setSQL("select RDB$RELATION_NAME as NAME from RDB$RELATIONS where RDB$RELATION_NAME = :name");
		client.paramByName("name").asString("RDB$DATABASE");
		TDBfCRecords rec = client.execute();
		assertEquals("", client.getErrorMsg());
		return rec;
	}

	@Test
	void queryWithAParameterOverHttpsWithAndWithoutCompression() {
		for (boolean compression : new boolean[] { true, false }) {
			TDBfCRecords rec = query(compression);
			assertEquals(1, rec.rowCount());
			// trim drops the padding of the fixed-width name column.
			assertEquals("RDB$DATABASE", rec.fieldByName("name").asString().trim());
		}
	}

	@Test
	void wrongSqlGivesTheServersError() {
		TClientDBfC client = new TClientDBfC();
		client.setSQL("select * from NO_SUCH_TABLE");
		assertNull(client.execute());
		assertTrue(client.getErrorMsg().contains("NO_SUCH_TABLE"), client.getErrorMsg());
	}
}
