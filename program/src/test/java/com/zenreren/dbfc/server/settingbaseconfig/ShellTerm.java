package com.zenreren.dbfc.server.settingbaseconfig;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;

import com.zenreren.dbfc.ProgramFolder;

/**
 * Shell under a pseudo-terminal (script), run in a program folder of its own beside the assembled
 * one: its bin/ and cert/ are the assembled ones, lib/app/lnx64/ holds copies of the stand-ins.
 */
class ShellTerm implements AutoCloseable {

	static final String DB = System.getProperty("dbfc.test.db");

	/** A fresh program folder with a configuration.ini of the test database and these keys. */
	static File folder(String name, String keys) throws Exception {
		File dir = new File(ProgramFolder.DIR.getParentFile(), "shell-" + name);
		if (dir.exists())
			Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		File app = new File(dir, "lib/app/lnx64");
		app.mkdirs();
		for (String f : new String[] { "GuardDBfC", "ServerDBfC", "UpgraderDBfC" })
			Files.copy(new File(ProgramFolder.DIR, "lib/app/lnx64/" + f).toPath(), new File(app, f).toPath(), StandardCopyOption.COPY_ATTRIBUTES);
		for (String f : new String[] { "bin", "cert" })
			Files.createSymbolicLink(new File(dir, f).toPath(), new File(ProgramFolder.DIR, f).toPath());
		Files.writeString(new File(dir, "configuration.ini").toPath(), "db_address=localhost\ndb_port=3050\ndb_path=" + DB
				+ "\ndb_user=SYSDBA\nconfig_app_lang=0\n" + keys + "\n");
		return dir;
	}

	final File dir;
	final Process process;
	private final StringBuffer out = new StringBuffer();
	private int mark;

	/** Starts Shell in the folder and waits for its menu, past the box of missing files. */
	ShellTerm(File dir) throws Exception {
		this.dir = dir;
		String java = new File(System.getProperty("java.home"), "bin/java").getPath();
		process = new ProcessBuilder("script", "-qfc", java + " -Dfile.encoding=UTF-8 -cp '" + ProgramFolder.DIR + "/bin/*' "
				+ Shell.class.getName(), "/dev/null").directory(dir).redirectErrorStream(true).start();
		InputStream in = process.getInputStream();
		Thread reader = new Thread(() -> {
			byte[] b = new byte[4096];
			try {
				for (int n; (n = in.read(b)) > 0;)
					out.append(new String(b, 0, n, StandardCharsets.UTF_8));
			} catch (Exception e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		expect("Press <ENTER>", 30000);
		send("");
	}

	/** Waits for the text in the output since the last expect; returns that output, up to the text. */
	String expect(String text, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			int i = out.indexOf(text, mark);
			if (i >= 0) {
				String s = out.substring(mark, i + text.length());
				mark = i + text.length();
				return s;
			}
			Thread.sleep(100);
		}
		fail("no \"" + text + "\" in: " + out.substring(mark));
		return null;
	}

	/** Types a line once the menu (or a prompt) is drawn. */
	void send(String line) throws Exception {
		Thread.sleep(400);
		OutputStream o = process.getOutputStream();
		o.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		o.flush();
	}

	/** Chooses a menu option at the next menu prompt. */
	String option(String line) throws Exception {
		expect("Choose operation: ", 30000);
		send(line);
		return line;
	}

	/** The value of a key of the folder's configuration.ini, or null. */
	String key(String name) throws Exception {
		for (String l : Files.readAllLines(new File(dir, "configuration.ini").toPath()))
			if (l.startsWith(name + "="))
				return l.substring(name.length() + 1);
		return null;
	}

	@Override
	public void close() {
		process.descendants().forEach(ProcessHandle::destroyForcibly);
		process.destroyForcibly();
	}
}
