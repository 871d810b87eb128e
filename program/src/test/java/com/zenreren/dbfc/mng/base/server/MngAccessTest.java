/*
 * Exercises the user and host lists of the web administration through GeneralAccessServiceImpl
 * servlets bound to sessions from MngServer. Users are added, renamed, given a new password and
 * deleted, and logins are checked after each change. The last remaining user cannot be deleted. A
 * host entry decides whether a session may start from its address, which sessionStartFrom checks
 * by faking the request's remote address.
 */
package com.zenreren.dbfc.mng.base.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.gwt.user.server.rpc.AbstractRemoteServiceServlet;
import com.zenreren.dbfc.mng.base.client.general.AccessSerial.HostItem;
import com.zenreren.dbfc.mng.base.client.general.AccessSerial.Result;
import com.zenreren.dbfc.mng.base.client.general.AccessSerial.UserItem;

/** Users and hosts of the web administration (System › Dostęp). */
class MngAccessTest {

	@BeforeAll
	static void server() throws Exception {
		MngServer.start();
	}

	static GeneralAccessServiceImpl access() throws Exception {
		return MngServer.servlet(new GeneralAccessServiceImpl(), MngServer.session());
	}

	static UserItem user(UserItem[] list, String login) {
		return Arrays.stream(list).filter(u -> u.getLogin().equals(login)).findFirst().orElse(null);
	}

	static HostItem host(HostItem[] list, String ip) {
		return Arrays.stream(list).filter(h -> h.getIp().equals(ip)).findFirst().orElse(null);
	}

	/** The session start of a browser at this address (the test servlets come from the loopback). */
	@SuppressWarnings("unchecked")
	static boolean sessionStartFrom(String addr) throws Exception {
		MngServerDBfCServiceImpl srv = MngServer.servlet(new MngServerDBfCServiceImpl(), MngServer.session());
		// GWT keeps the current request in this private ThreadLocal of
		// AbstractRemoteServiceServlet; reflection reads the loopback request that MngServer
		// placed there.
		Field f = AbstractRemoteServiceServlet.class.getDeclaredField("perThreadRequest");
		f.setAccessible(true);
		HttpServletRequest loopback = ((ThreadLocal<HttpServletRequest>) f.get(srv)).get();
		ThreadLocal<HttpServletRequest> request = new ThreadLocal<HttpServletRequest>();
		// The proxy answers getRemoteAddr and getRemoteHost with the given address and forwards
		// every other call to the loopback request, so the rest of the request behaves as before.
		request.set((HttpServletRequest) Proxy.newProxyInstance(MngAccessTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getRemoteAddr")
						|| m.getName().equals("getRemoteHost") ? addr : m.invoke(loopback, a)));
		// A fresh ThreadLocal replaces the servlet's own, so only this servlet instance sees the
		// changed address.
		f.set(srv, request);
		return srv.isValidRequest().result;
	}

	@Test
	void userIsAddedEditedAndDeleted() throws Exception {
		GeneralAccessServiceImpl ga = access();
		UserItem u = new UserItem();
		// Id -1 makes setAccessUserParams add a new user; the real id is then found by login.
		u.setIdDbfcMngAccessUser(-1);
		u.setLogin("tester8");
		u.setPasswd("secret8");
		Result r = ga.setAccessUserParams(u)[0];
		assertTrue(r.res, r.error);
		int id = user(ga.getAccessUserList(), "tester8").getIdDbfcMngAccessUser();
		UserItem[] got = ga.getAccessUserParams(id);
		assertEquals(20, got[0].getMode());
		assertEquals("tester8", got[0].getLogin());
		HttpSession session = MngServer.session();
		assertTrue(MngSessionTest.login(session, "tester8", "secret8").result);
		u.setIdDbfcMngAccessUser(id);
		u.setLogin("tester8b");
		u.setPasswd("secret8b");
		assertTrue(ga.setAccessUserParams(u)[0].res);
		assertTrue(MngSessionTest.login(session, "tester8b", "secret8b").result);
		assertFalse(MngSessionTest.login(session, "tester8b", "secret8").result);
		assertTrue(ga.deleteAccessUser(id)[0].res);
		assertNull(user(ga.getAccessUserList(), "tester8b"));
	}

	@Test
	void theLastUserIsNotDeleted() throws Exception {
		GeneralAccessServiceImpl ga = access();
		UserItem[] list = ga.getAccessUserList();
		// Holds only if every other test removes the users it adds, as userIsAddedEditedAndDeleted
		// does.
		assertEquals(1, list.length, "only the seeded admin");
		Result r = ga.deleteAccessUser(list[0].getIdDbfcMngAccessUser())[0];
		assertFalse(r.res);
		assertFalse(r.error.isEmpty());
		assertEquals(1, ga.getAccessUserList().length);
	}

	@Test
	void hostIsAddedEditedAndDeletedAndLetsItsAddressIn() throws Exception {
		GeneralAccessServiceImpl ga = access();
		assertFalse(sessionStartFrom("203.0.113.8"));
		HostItem h = new HostItem();
		h.setIdDbfcMngAccessHost(-1);
		h.setIp("203.0.113.8");
		assertTrue(ga.setAccessHostParams(h)[0].res);
		int id = host(ga.getAccessHostList(), "203.0.113.8").getIdDbfcMngAccessHost();
		HostItem[] got = ga.getAccessHostParams(id);
		assertEquals(20, got[0].getMode());
		assertEquals("203.0.113.8", got[0].getIp());
		assertTrue(sessionStartFrom("203.0.113.8"));
		h.setIdDbfcMngAccessHost(id);
		h.setIp("203.0.113.9");
		assertTrue(ga.setAccessHostParams(h)[0].res);
		// Editing the entry replaces its address rather than adding one, so the old address is
		// refused again.
		assertFalse(sessionStartFrom("203.0.113.8"));
		assertTrue(ga.deleteAccessHost(id)[0].res);
		assertNull(host(ga.getAccessHostList(), "203.0.113.9"));
	}
}
