/*
 * Takes one service through its life by typing Shell menu options into a single ShellTerm:
 * install, start, listing of addresses, two restarts, stop, reinstall and uninstall. The tests run
 * in @Order sequence and each one relies on the state left by the one before. Each state is
 * checked from outside: the GuardDBfC.pid file and a live pid, processes running the folder's
 * bin/dbfc-server.jar, the /etc/init.d script, and HTTP on port 8090. The terminal is opened once
 * before all tests. Afterwards it is closed and every process whose command line names the folder
 * is killed.
 */
package com.zenreren.dbfc.server.settingbaseconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.zenreren.dbfc.ProgramFolder;
import com.zenreren.dbfc.mng.base.server.MngServer;

/** The service jobs of Shell, in the order of a service's life, through the GuardDBfC stand-in. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ShellServiceTest {

	/**
	 * One terminal serves every test, so the menu position and the output mark carry over from
	 * test to test.
	 */
	static ShellTerm sh;

	@BeforeAll
	static void shell() throws Exception {
		if (MngServer.process != null)
			MngServer.process.destroyForcibly().waitFor(30, TimeUnit.SECONDS); // the web ports are the service's now
		sh = new ShellTerm(ShellTerm.folder("service", ShellTest.PASSWORD));
	}

	@AfterAll
	static void end() throws Exception {
		sh.close();
		// Killing by folder path also catches a Guard or server left running when a test failed
		// before the stop step.
		ProcessHandle.allProcesses().filter(h -> h.info().commandLine().orElse("").contains(sh.dir.getPath()))
				.forEach(ProcessHandle::destroyForcibly);
	}

	/** The pid of the Guard that the service runs, or -1 when it runs none. */
	static long guard() throws Exception {
		File pid = new File(sh.dir, "GuardDBfC.pid");
		if (!pid.exists())
			return -1;
		// The result is -1 both when the file is missing and when its pid is not alive; content
		// that is not a number throws and fails the test.
		long p = Long.parseLong(Files.readString(pid.toPath()).trim());
		return ProcessHandle.of(p).map(ProcessHandle::isAlive).orElse(false) ? p : -1;
	}

	static boolean serverRuns() {
		// Only this folder's server jar counts, so servers started from other folders are ignored.
		return ProcessHandle.allProcesses().anyMatch(h -> h.info().commandLine().orElse("").contains(sh.dir.getPath() + "/bin/dbfc-server.jar"));
	}

	static String job(String option, String state) throws Exception {
		sh.option(option);
		// The output up to "Status:" is returned for the caller to search; the state text must
		// then follow within 1 s, searched from just after "Status:".
		String out = sh.expect("Status:", 60000);
		sh.expect(state, 1000);
		return out;
	}

	@Test
	@Order(1)
	void install() throws Exception {
		assertTrue(job("11", "S T O P P E D").contains("Installing"));
		// The installed service is seen as an init script named by the srv_service_name key.
		assertTrue(new File("/etc/init.d/" + sh.key("srv_service_name")).exists());
	}

	@Test
	@Order(2)
	void startRunsGuardAndTheServerThatServesTheAdministration() throws Exception {
		job("12", "S T A R T E D");
		assertTrue(guard() > 0);
		// The log line for port 8090 is awaited before the HTTP request, so the request is only
		// made once that port has started.
		ProgramFolder.waitFor(new File(sh.dir, "log/output.rep"), "Mod002Socket::port 8090 started", 60000);
		assertTrue(serverRuns());
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8090/admin/").openConnection();
		assertEquals(200, c.getResponseCode());
	}

	@Test
	@Order(3)
	void listsTheWebAdministrationAddresses() throws Exception {
		sh.option("4");
		assertTrue(sh.expect("Choose address [1]: ", 10000).contains("http://127.0.0.1:8090/admin/"));
		// An empty line takes the default address and leaves Shell back at its menu for the next
		// test.
		sh.send("");
	}

	@Test
	@Order(4)
	void restartRunsANewGuard() throws Exception {
		long before = guard();
		// The output must show "Stopping", and the pid read afterwards must differ from the old
		// one.
		assertTrue(job("16", "S T A R T E D").contains("Stopping"));
		assertNotEquals(before, guard());
		assertTrue(guard() > 0);
	}

	@Test
	@Order(5)
	void restartWithLogDeletion() throws Exception {
		File log = new File(sh.dir, "log/old.rep");
		Files.writeString(log.toPath(), "old\n");
		assertTrue(job("83", "S T A R T E D").contains("Log files DELETED."));
		assertFalse(log.exists());
		assertTrue(guard() > 0);
	}

	@Test
	@Order(6)
	void stopEndsGuardAndTheServer() throws Exception {
		job("13", "S T O P P E D");
		assertEquals(-1, guard());
		// Guard ends first; the server gets up to 60 polls 500 ms apart, 30 s in all, to end after
		// it.
		for (int i = 0; i < 60 && serverRuns(); i++)
			Thread.sleep(500);
		assertFalse(serverRuns());
	}

	@Test
	@Order(7)
	void reinstall() throws Exception {
		// Reinstalling shows "Uninstalling" on the way, yet must end in the stopped state, so the
		// service is installed again.
		assertTrue(job("15", "S T O P P E D").contains("Uninstalling"));
	}

	@Test
	@Order(8)
	void uninstall() throws Exception {
		job("14", "U N I N S T A L L E D");
		assertFalse(new File("/etc/init.d/" + sh.key("srv_service_name")).exists());
	}
}
