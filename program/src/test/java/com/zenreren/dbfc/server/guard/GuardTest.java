package com.zenreren.dbfc.server.guard;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class GuardTest {

	static final File DIR = new File(System.getProperty("dbfc.dir"));

	static Process start(String mainClass, String... args) throws Exception {
		java.util.List<String> cmd = new java.util.ArrayList<>(java.util.List.of(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dfile.encoding=UTF-8",
				"-cp", "bin/*:lib/*", mainClass));
		cmd.addAll(java.util.List.of(args));
		return new ProcessBuilder(cmd).directory(DIR).redirectErrorStream(true)
				.redirectOutput(new File(DIR, "log/test-" + mainClass + ".out")).start();
	}

	static String waitFor(File file, String text, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		String s = "";
		while (System.currentTimeMillis() < end) {
			if (file.exists() && (s = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).contains(text))
				return s;
			Thread.sleep(200);
		}
		return s;
	}

	@Test
	void guardStartsAndWritesItsLog() throws Exception {
		File rep = new File(DIR, "log/guard.rep");
		rep.delete();
		Process p = start("com.zenreren.dbfc.server.guard.Guard", "progDir=" + DIR.getAbsolutePath());
		try {
			String log = waitFor(rep, "GuardMain::START()::po StartDbfcServer", 30000);
			assertTrue(log.contains("GUARD::start"), log);
			assertTrue(log.contains("Guard.getProgramDir()=" + DIR.getAbsolutePath()), log);
		} finally {
			p.destroy();
			p.waitFor();
		}
	}
}
