/*
 * Starts the server's database engine once for the class, with the database path taken from the
 * dbfc.test.db system property. It checks InterExeUtils' procedure lookup and its call of a
 * procedure without parameters against that engine, then stops the engine after all tests.
 */
package com.zenreren.dbfc.server.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.zenreren.dbfc.server.base.Connections;

/** InterExeUtils inside the server's JVM, where the engine runs on the test database. */
class InterExeUtilsTest {

	@BeforeAll
	static void startEngine() {
		Connections.start("localhost", 3050, System.getProperty("dbfc.test.db"), "SYSDBA", "masterkey");
	}

	@AfterAll
	static void stopEngine() {
		Connections.stop();
	}

	@Test
	void findsAnExistingProcedureNotAMissingOne() {
		assertTrue(InterExeUtils.checkIfProcExists("dbfc_sbc_access_user_reset_1"));
		assertFalse(InterExeUtils.checkIfProcExists("DBFC_NO_SUCH_PROC_1"));
		// A name holding quotes and an OR clause must be reported as missing, not matched by the
		// lookup.
		assertFalse(InterExeUtils.checkIfProcExists("X' OR 'A'='A"));
	}

	@Test
	void callsAProcedureWithoutParameters() {
		assertTrue(InterExeUtils.callNoParamProcedure("DBFC_SBC_ACCESS_USER_RESET_1"));
		assertFalse(InterExeUtils.callNoParamProcedure("DBFC_NO_SUCH_PROC_1"));
	}
}
