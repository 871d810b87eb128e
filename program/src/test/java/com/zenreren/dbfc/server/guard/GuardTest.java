/*
 * Starts the Guard class as its own process and checks, through log/guard.rep and the process
 * tree, that it logs its start, launches a server child whose command line holds dbfc-server.jar,
 * launches a new one after that child is killed, and ends with its server on a normal termination.
 * The helper server finds the child among Guard's descendants by command line. waitForServer polls
 * it every 500 ms and can skip one earlier process by pid.
 */
package com.zenreren.dbfc.server.guard;

import static com.zenreren.dbfc.ProgramFolder.DIR;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.zenreren.dbfc.ProgramFolder;

class GuardTest {

	/** the server process that Guard started, or null */
	static ProcessHandle server(Process guard) {
		// A process whose command line cannot be read counts as no match, since the empty string
		// is used; only the first match is returned.
		return guard.descendants().filter(h -> h.info().commandLine().orElse("").contains("dbfc-server.jar"))
				.findFirst().orElse(null);
	}

	static ProcessHandle waitForServer(Process guard, ProcessHandle not, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			ProcessHandle h = server(guard);
			// Pids are compared so that the killed server is skipped even while it still shows
			// among the descendants.
			if (h != null && (not == null || h.pid() != not.pid()))
				return h;
			Thread.sleep(500);
		}
		return null;
	}

	@Test
	void guardWritesItsLogStartsTheServerAndRestartsItAfterItIsKilled() throws Exception {
		File rep = new File(DIR, "log/guard.rep");
		// The old log is deleted first so that the waits below only see lines from this run.
		rep.delete();
		Process guard = ProgramFolder.start("com.zenreren.dbfc.server.guard.Guard", "progDir=" + DIR.getAbsolutePath());
		try {
			String log = ProgramFolder.waitFor(rep, "GuardMain::START()::po StartDbfcServer", 30000);
			assertTrue(log.contains("GUARD::start"), log);
			assertTrue(log.contains("Guard.getProgramDir()=" + DIR.getAbsolutePath()), log);
			assertTrue(log.contains("TEST: true"), log);

			// The wait is only 1 s because the log line awaited above is written once the server
			// is started.
			ProcessHandle first = waitForServer(guard, null, 1000);
			assertTrue(first != null, "Guard started no server");
			first.destroyForcibly();
			ProcessHandle second = waitForServer(guard, first, 90000);
			assertTrue(second != null, "Guard did not restart the server");
			assertNotEquals(first.pid(), second.pid());
			// Pieces greater than 2 means at least two "TEST: true" lines: one from the killed
			// server and one from its replacement.
			log = ProgramFolder.waitFor(rep, "TEST: true", 2, 60000);
			assertTrue(log.split("TEST: true", -1).length > 2, "the new server does not answer: " + log);

			guard.destroy();
			assertTrue(guard.waitFor(60, TimeUnit.SECONDS), "Guard did not stop");
			assertTrue(second.onExit().get(30, TimeUnit.SECONDS) != null);
		} finally {
			// Children are killed before Guard, because once Guard is gone they can no longer be
			// found through its descendants.
			guard.descendants().forEach(ProcessHandle::destroyForcibly);
			guard.destroyForcibly();
		}
	}
}
