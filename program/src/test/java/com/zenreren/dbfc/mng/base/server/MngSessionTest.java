/*
 * Tests the session start, login and keep-alive ping of the web administration against the shared
 * server, which MngServer.start launches once before any test. Each call binds a new servlet
 * instance to a proxied loopback request through MngServer.servlet. Most tests use a fresh
 * session; the login test keeps one session for the session check and both logins, so the login
 * runs in a session the check has already started.
 */
package com.zenreren.dbfc.mng.base.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.zenreren.dbfc.mng.base.client.LoginSerial;
import com.zenreren.dbfc.mng.base.client.MngServerDBfCSerial;

/** Session start, login and the keep-alive ping of the web administration. */
class MngSessionTest {

	@BeforeAll
	static void server() throws Exception {
		MngServer.start();
	}

	/**
	 * Fills the login input and calls validateAccess on a new LoginServiceImpl bound to the given
	 * session; only the first element of the returned array is read.
	 */
	static LoginSerial.LogElemOut login(HttpSession session, String user, String password) throws Exception {
		LoginSerial.LogElemIn in = new LoginSerial.LogElemIn();
		in.username = user;
		in.password = password;
		return MngServer.servlet(new LoginServiceImpl(), session).validateAccess(in)[0];
	}

	@Test
	void sessionStartFromTheLoopbackAsksForTheLogin() throws Exception {
		MngServerDBfCSerial.RequestResult r = MngServer.servlet(new MngServerDBfCServiceImpl(), MngServer.session()).isValidRequest();
		assertTrue(r.result, r.error);
		assertEquals('P', r.systemType);
		assertEquals("DBfC", r.systemShortName);
		assertFalse(r.withoutLogging);
	}

	@Test
	void loginAcceptsAdminAndRefusesAWrongPassword() throws Exception {
		HttpSession session = MngServer.session();
		// The session check runs first in the same session, so both logins below run in a session
		// the check has already started.
		assertTrue(MngServer.servlet(new MngServerDBfCServiceImpl(), session).isValidRequest().result);
		LoginSerial.LogElemOut ok = login(session, "admin", "dbfc");
		assertTrue(ok.result, ok.resultTxt);
		// A wrong password must give a false result and a non-empty message, even after a
		// successful login in this session.
		LoginSerial.LogElemOut wrong = login(session, "admin", "wrong-password");
		assertFalse(wrong.result);
		assertFalse(wrong.resultTxt.isEmpty());
	}

	@Test
	void pingShowsTheTimeToLogout() throws Exception {
		MngServerDBfCSerial.TestServerRunningResult r = MngServer.servlet(new MngServerDBfCServiceImpl(), MngServer.session())
				.testServerRunning(true);
		assertTrue(r.longVal > 0);
		assertFalse(r.ifLogout);
		// The ping text must contain this phrase; the actual text is passed as the failure
		// message.
		assertTrue(r.toLogout.contains("Czas do wylogowania"), r.toLogout);
	}
}
