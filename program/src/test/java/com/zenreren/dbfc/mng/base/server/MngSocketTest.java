/*
 * Exercises the port configuration services of the web administration on the shared server:
 * sockets are added, edited and deleted, ports tested, contexts switched on per socket and
 * globally, and the external URL saved. Each test gets a SocketServiceImpl through sockets(),
 * which binds a fresh servlet to a new loopback session. Tests that change shared configuration
 * restore it in a finally block, so later tests see the seeded state. The restart test stops and
 * starts the shared server, so MngServer.process and mngPort change for any test run after it.
 */
package com.zenreren.dbfc.mng.base.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.zenreren.dbfc.ProgramFolder;
import com.zenreren.dbfc.mng.base.client.socket.SocketSerial;
import com.zenreren.dbfc.mng.base.client.socket.SocketSerial.Item;
import com.zenreren.dbfc.mng.base.client.socket.SocketSerial.SockCnxtItem;
import com.zenreren.dbfc.mng.base.client.socket.SocketSerial.SockForCnxtItem;

/** Ports, their contexts and the external URL of the web administration (Konfiguracja › Porty). */
class MngSocketTest {

	@BeforeAll
	static void server() throws Exception {
		MngServer.start();
	}

	static SocketServiceImpl sockets() throws Exception {
		return MngServer.servlet(new SocketServiceImpl(), MngServer.session());
	}

	/**
	 * Binding port 0 lets the system pick a free port; the socket is closed on return, so the port
	 * is free at that moment but not reserved.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * Returns the first listed socket on that port, or null when none is; the delete test relies
	 * on the null case.
	 */
	static Item socket(Item[] list, int port) {
		return Arrays.stream(list).filter(s -> s.getPort() == port).findFirst().orElse(null);
	}

	/** Adds an HTTP socket on the port; returns its id. */
	static int addSocket(SocketServiceImpl ss, int port, boolean turnOn) {
		Item s = new Item();
		// The new socket's id is not known here; it is read back from the list by port once saved,
		// which is why each test uses a port freePort has just returned.
		s.setIdDbfcSocket(-1);
		s.setSocketID(8);
		s.setPort(port);
		// Type 2 is listed as "HTTP", as the first test checks.
		s.setSocketType((short) 2);
		s.setIdDbfcMainCert(-1);
		s.setTurnOn(turnOn);
		SocketSerial.Result r = ss.setSocketParams(s)[0];
		assertTrue(r.res, r.error);
		return socket(ss.getSocketList(), port).getIdDbfcSocket();
	}

	@Test
	void socketIsAddedEditedAndDeleted() throws Exception {
		SocketServiceImpl ss = sockets();
		int port = freePort();
		int id = addSocket(ss, port, false);
		Item listed = socket(ss.getSocketList(), port);
		assertEquals("HTTP", listed.getSocketTypeStr());
		assertFalse(listed.isTurnOn());
		// getSocketParams returns rows of several modes; the row of mode 20 carries the socket
		// itself, while the certificate test shows the other rows are mode 10.
		Item s = Arrays.stream(ss.getSocketParams(id)).filter(i -> i.getMode() == 20).findFirst().get();
		// The socket's id is set on the fetched row before saving, so the change is made against
		// this socket's id.
		s.setIdDbfcSocket(id);
		s.setStatsOn(true);
		assertTrue(ss.setSocketParams(s)[0].res);
		assertTrue(Arrays.stream(ss.getSocketParams(id)).filter(i -> i.getMode() == 20).findFirst().get().isStatsOn());
		assertTrue(ss.deleteSocket(id)[0].res);
		assertNull(socket(ss.getSocketList(), port));
	}

	@Test
	void portTestTellsAFreePortFromOneInUse() throws Exception {
		Item s = new Item();
		s.setPort(MngServer.HTTP_PORT);
		// HTTP_PORT is held by the running server and must be reported in use, while a port
		// freePort has just released must be reported free.
		assertEquals("Port ZAJ\u0118TY", sockets().testPort(s)[0]);
		s.setPort(freePort());
		assertEquals("Port WOLNY", sockets().testPort(s)[0]);
	}

	@Test
	void socketParamsListTheCertificatesBeforeTheSocket() throws Exception {
		SocketServiceImpl ss = sockets();
		// Port 8443 is the last seeded socket, the one MngServer.start waits for in the log, so it
		// is listed on every run.
		Item[] rows = ss.getSocketParams(socket(ss.getSocketList(), 8443).getIdDbfcSocket());
		Item last = rows[rows.length - 1];
		assertEquals(20, last.getMode());
		assertEquals(8443, last.getPort());
		// Every row before the final socket row must be a certificate row, and the socket's own
		// certificate must be among them.
		Item[] certs = Arrays.copyOf(rows, rows.length - 1);
		assertTrue(certs.length > 0 && Arrays.stream(certs).allMatch(c -> c.getMode() == 10));
		assertTrue(Arrays.stream(certs).anyMatch(c -> c.getIdDbfcMainCert() == last.getIdDbfcMainCert()));
	}

	@Test
	void contextsAreTurnedOnForASocket() throws Exception {
		SocketServiceImpl ss = sockets();
		int id = addSocket(ss, freePort(), false);
		try {
			SockForCnxtItem[] links = ss.getSockForCnxtListForSocket(id);
			// A new socket has exactly two context links, both off; after saving, the first one is
			// named admin.
			assertEquals(2, links.length);
			assertTrue(Arrays.stream(links).noneMatch(SockForCnxtItem::isTurnOn));
			links[0].setTurnOn(true);
			// An empty string is the success answer of setSockForCnxtListForSocket.
			assertEquals("", ss.setSockForCnxtListForSocket(links));
			links = ss.getSockForCnxtListForSocket(id);
			assertEquals("admin", links[0].getName());
			assertTrue(links[0].isTurnOn());
			assertFalse(links[1].isTurnOn());
		} finally {
			ss.deleteSocket(id);
		}
	}

	@Test
	void contextIsTurnedOffWhileTheAdminContextIsNotEditable() throws Exception {
		SocketServiceImpl ss = sockets();
		SockCnxtItem[] list = ss.getSockCnxtList();
		// The order of getSockCnxtList is relied on: admin first, then an editable context.
		SockCnxtItem admin = list[0], canal = list[1];
		assertEquals("admin", admin.getContextName());
		assertFalse(admin.isPossibleEditing());
		// The admin context is marked not editable, so turning it off must be refused with an
		// error text.
		admin.setTurnOn(false);
		SocketSerial.Result refused = ss.setSockCnxtParams(admin)[0];
		assertFalse(refused.res);
		assertFalse(refused.error.isEmpty());
		assertTrue(canal.isPossibleEditing());
		try {
			canal.setTurnOn(false);
			assertTrue(ss.setSockCnxtParams(canal)[0].res);
			assertFalse(ss.getSockCnxtParams(canal.getIdDbfcSockCnxt())[0].isTurnOn());
		} finally {
			// The second context is turned back on whether or not the assertions passed, and the
			// final checks confirm both contexts are on again.
			canal.setTurnOn(true);
			ss.setSockCnxtParams(canal);
		}
		assertTrue(ss.getSockCnxtList()[0].isTurnOn());
		assertTrue(ss.getSockCnxtList()[1].isTurnOn());
	}

	@Test
	void externalUrlIsSaved() throws Exception {
		SocketServiceImpl ss = sockets();
		SocketSerial.SocketConfItem before = ss.getSocketConf();
		SocketSerial.SocketConfItem url = new SocketSerial.SocketConfItem();
		url.setExternalUrl("https://dbfc.example:8443");
		try {
			assertTrue(ss.setSocketConf(url));
			assertEquals("https://dbfc.example:8443", ss.getSocketConf().getExternalUrl());
		} finally {
			// The earlier configuration is written back so no test URL is left behind.
			ss.setSocketConf(before);
		}
	}

	@Test
	void socketTurnedOnIsServedAfterARestart() throws Exception {
		SocketServiceImpl ss = sockets();
		int port = freePort();
		int id = addSocket(ss, port, true);
		try {
			SockForCnxtItem[] links = ss.getSockForCnxtListForSocket(id);
			links[0].setTurnOn(true);
			assertEquals("", ss.setSockForCnxtListForSocket(links));
			// Stops the shared server through its management port and ident and waits for the
			// process to end; start then sees a dead process and launches a new one.
			assertTrue(ProgramFolder.shutdown(MngServer.mngPort, MngServer.ident));
			assertTrue(MngServer.process.waitFor(40, TimeUnit.SECONDS), "the server did not stop");
			MngServer.start();
			// The new port is only served after the restarted server logs its start in the shared
			// output log.
			ProgramFolder.waitFor(new File(ProgramFolder.DIR, "log/output.rep"), "Mod002Socket::port " + port + " started", 30000);
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/admin/").openConnection();
			assertEquals(200, c.getResponseCode());
		} finally {
			sockets().deleteSocket(id);
		}
	}
}
