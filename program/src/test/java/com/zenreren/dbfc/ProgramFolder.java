package com.zenreren.dbfc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.zenreren.dbfc.server.common.MngSockClient;
import com.zenreren.dbfc.server.common.MngSockFunctions;
import com.zenreren.dbfc.server.common.MngSockPortFile;

/**
 * The program folder that the build assembles, and the programs started from it.
 */
public class ProgramFolder {

	public static final File DIR = new File(System.getProperty("dbfc.dir"));

	static {
		MngSockPortFile.setProgramDir(DIR.getAbsolutePath());
	}

	/** Starts a program of the folder (a path under it, or a main class run from bin/) in the folder. */
	public static Process start(String program, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		if (program.contains("/")) {
			cmd.add(new File(DIR, program).getPath());
		} else {
			cmd.addAll(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
					"-Dfile.encoding=UTF-8", "-cp", "bin/*", program));
		}
		cmd.addAll(List.of(args));
		return new ProcessBuilder(cmd).directory(DIR).redirectErrorStream(true)
				.redirectOutput(new File(DIR, "log/test-" + new File(program).getName() + ".out")).start();
	}

	/** Waits until the file holds the text; returns its content. */
	public static String waitFor(File file, String text, long ms) throws Exception {
		return waitFor(file, text, 1, ms);
	}

	/** Waits until the file holds the text that many times; returns its content. */
	public static String waitFor(File file, String text, int times, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		String s = "";
		do {
			try {
				if (file.exists() && (s = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).split(java.util.regex.Pattern.quote(text), -1).length > times)
					return s;
			} catch (java.nio.file.NoSuchFileException e) { // rewritten through a new file just now
			}
			Thread.sleep(200);
		} while (System.currentTimeMillis() < end);
		return s;
	}

	/** Waits until the server with this ident has written its management port; -1 when it has not. */
	public static int waitForPort(String startIdent, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			int port = new MngSockPortFile().getPort(startIdent);
			if (port > 0)
				return port;
			Thread.sleep(200);
		}
		return -1;
	}

	public static boolean shutdown(int port, String startIdent) {
		return new MngSockClient(port, startIdent).sendToServer(MngSockFunctions.OperCode.o1_SHUT,
				new ByteArrayOutputStream(), new InputStream[1]);
	}
}
