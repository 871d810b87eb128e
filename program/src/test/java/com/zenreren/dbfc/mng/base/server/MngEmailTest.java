/*
 * Covers e-mail servers and accounts in the web administration through EmailServiceImpl. Each
 * direction (1 receiving, 2 sending) offers its own protocols, and saveServer and account build
 * items the way the edit forms do. The lists and edit data are checked after every add, edit and
 * delete. Servers are removed in finally blocks, and a server in use by an account cannot be
 * deleted until the account is gone.
 */
package com.zenreren.dbfc.mng.base.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.zenreren.dbfc.mng.base.client.email.EmailSerial;

/** E-mail servers (1 receiving, 2 sending) and e-mail accounts in the web administration. */
class MngEmailTest {

	@BeforeAll
	static void server() throws Exception {
		MngServer.start();
	}

	static EmailServiceImpl email() throws Exception {
		return MngServer.servlet(new EmailServiceImpl(), MngServer.session());
	}

	/** adds (id -1) or saves a server as EmailServerEdit does, with the first protocol of the direction; returns its id */
	static int saveServer(int id, String address, int inputOutput) throws Exception {
		EmailSerial.ServerItem item = new EmailSerial.ServerItem();
		item.setIdDbfcEmailServer(id);
		item.setAddress(address);
		// Port 995 is written only when saving an existing server (id > 0) and 0 on an add, so
		// reading back 995 proves the edit was stored.
		item.setPort(id > 0 ? 995 : 0);
		// getServerParams(-1, direction) lists the protocols offered for that direction; the first
		// one is taken, POP3 for 1 and SMTP for 2.
		item.setIdDbfcEmailProtocol(email().getServerParams(-1, inputOutput)[0].getIdDbfcEmailProtocol());
		item.setImap4MbSeparator("");
		item.setImap4InboxName("INBOX");
		item.setSslTrust("*");
		item.setConnectinTimeout(-1);
		item.setTimeout(-1);
		EmailSerial.Result r = email().setServerParams(item)[0];
		assertTrue(r.res, r.error);
		// The id is found by address in that direction's list, so each address used here must be
		// unique there; get() throws when the save left no row.
		return Arrays.stream(email().getServerList(inputOutput)).filter(s -> s.getAddress().equals(address)).findFirst().get()
				.getIdDbfcEmailServer();
	}

	static EmailSerial.AccountItem account(int server, String user) {
		EmailSerial.AccountItem item = new EmailSerial.AccountItem();
		item.setIdDbfcEmailAccount(-1);
		item.setUsername(user);
		item.setPassword("secret");
		item.setIdDbfcEmailServer(server);
		item.setAddressFrom("");
		item.setEnabled(true);
		item.setLeaveCopyOnServer(true);
		item.setMaxFetchCntSingleConn((short) 10);
		item.setMaxFetchSizeBytes(-1);
		return item;
	}

	@Test
	void serversOfEachDirectionAreListedAddedEditedAndDeleted() throws Exception {
		EmailSerial.ServerItem[] receiving = email().getServerParams(-1, 1);
		// The receiving choices come in a fixed order, POP3 then IMAP4, each as a mode 10 entry of
		// direction 1.
		assertEquals("POP3,IMAP4", String.join(",", Arrays.stream(receiving).map(s -> s.getProtocolName()).toArray(String[]::new)));
		assertTrue(Arrays.stream(receiving).allMatch(s -> s.getMode() == 10 && s.getInputOutput() == 1));
		EmailSerial.ServerItem[] sending = email().getServerParams(-1, 2);
		assertEquals(1, sending.length);
		assertEquals("SMTP", sending[0].getProtocolName());

		int in = saveServer(-1, "pop.test.example", 1);
		int out = saveServer(-1, "smtp.test.example", 2);
		try {
			assertTrue(Arrays.stream(email().getServerList(2)).noneMatch(s -> s.getIdDbfcEmailServer() == in));
			EmailSerial.ServerItem listed = Arrays.stream(email().getServerList(2)).filter(s -> s.getIdDbfcEmailServer() == out)
					.findFirst().get();
			assertEquals("SMTP", listed.getProtocolName());

			// Saving under an existing id returns that same id, so it edits the row instead of
			// adding one.
			assertEquals(in, saveServer(in, "pop.test.example", 1));
			// Without a direction the edit data still starts with the server's protocol choices,
			// here the receiving ones in the same order, and ends with the server record itself.
			EmailSerial.ServerItem[] params = email().getServerParams(in, -1); // the list's Zmień sends no direction
			assertEquals(receiving.length + 1, params.length);
			assertEquals(receiving[1].getIdDbfcEmailProtocol(), params[1].getIdDbfcEmailProtocol());
			EmailSerial.ServerItem record = params[params.length - 1];
			assertEquals(20, record.getMode());
			assertEquals(995, record.getPort());
			assertEquals("INBOX", record.getImap4InboxName());
			// saveServer chose the first receiving protocol, so the record holds POP3's id.
			assertEquals(receiving[0].getIdDbfcEmailProtocol(), record.getIdDbfcEmailProtocol());
		} finally {
			assertTrue(email().serverDelete(in)[0].res);
			assertTrue(email().serverDelete(out)[0].res);
		}
		assertTrue(Arrays.stream(email().getServerList(1)).noneMatch(s -> s.getIdDbfcEmailServer() == in));
	}

	@Test
	void accountsAreListedAddedEditedAndDeleted() throws Exception {
		int server = saveServer(-1, "imap.test.example", 1);
		try {
			EmailSerial.AccountItem item = account(server, "test-user");
			EmailSerial.Result r = email().setAccountParams(item)[0];
			assertTrue(r.res, r.error);
			EmailSerial.AccountItem listed = Arrays.stream(email().getAccountList(1)).filter(a -> a.getUsername().equals("test-user"))
					.findFirst().get();
			assertTrue(listed.isEnabled());
			assertEquals(10, listed.getMaxFetchCntSingleConn());
			// startsWith is used because the listed server name may carry more than the address.
			assertTrue(listed.getServerName().startsWith("imap.test.example"), listed.getServerName());
			assertTrue(Arrays.stream(email().getAccountList(2)).noneMatch(a -> a.getUsername().equals("test-user")));

			int id = listed.getIdDbfcEmailAccount();
			EmailSerial.AccountItem[] params = email().getAccountParams(id, -1); // the list's Zmień sends no direction
			EmailSerial.AccountItem record = params[params.length - 1];
			assertEquals(20, record.getMode());
			// All entries before the record are mode 10 server choices of direction 1, and the
			// newly added server is among them.
			assertTrue(Arrays.stream(params, 0, params.length - 1).allMatch(a -> a.getMode() == 10 && a.getInputOutput() == 1));
			assertTrue(Arrays.stream(params).anyMatch(a -> a.getMode() == 10 && a.getIdDbfcEmailServer() == server));
			assertEquals("secret", record.getPassword());
			assertEquals(server, record.getIdDbfcEmailServer());
			assertTrue(record.isLeaveCopyOnServer());

			item.setIdDbfcEmailAccount(id);
			item.setEnabled(false);
			item.setLeaveCopyOnServer(false);
			assertTrue(email().setAccountParams(item)[0].res);
			params = email().getAccountParams(id, -1);
			assertFalse(params[params.length - 1].isEnabled());
			assertFalse(params[params.length - 1].isLeaveCopyOnServer());

			EmailSerial.Result del = email().accountDelete(id)[0];
			assertTrue(del.res, del.error);
			assertTrue(Arrays.stream(email().getAccountList(1)).noneMatch(a -> a.getIdDbfcEmailAccount() == id));
		} finally {
			// Runs after the account was deleted above; a server still used by an account would be
			// refused, as the next test shows.
			email().serverDelete(server);
		}
	}

	@Test
	void serverIsNotDeletedWhileAnAccountUsesIt() throws Exception {
		int server = saveServer(-1, "used.test.example", 1);
		assertTrue(email().setAccountParams(account(server, "test-user-used"))[0].res);
		int id = Arrays.stream(email().getAccountList(1)).filter(a -> a.getUsername().equals("test-user-used")).findFirst().get()
				.getIdDbfcEmailAccount();
		// Deleting a server that an account still uses is refused with a message and leaves the
		// server listed; removing the account first lets the delete succeed.
		EmailSerial.Result refused = email().serverDelete(server)[0];
		assertFalse(refused.res);
		assertFalse(refused.error.isEmpty());
		assertTrue(Arrays.stream(email().getServerList(1)).anyMatch(s -> s.getIdDbfcEmailServer() == server));
		assertTrue(email().accountDelete(id)[0].res);
		assertTrue(email().serverDelete(server)[0].res);
	}
}
