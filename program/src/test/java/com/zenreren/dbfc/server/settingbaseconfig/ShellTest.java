/*
 * Checks the console configurator Shell job by job. Most tests make a fresh folder through
 * ShellTerm.folder, type menu options and answers, then read the screen text or the folder's
 * configuration.ini. Some checks reach outside the terminal: sql writes to the test database over
 * JDBC, and login drives the web administration's login servlets through MngServer. The last two
 * tests build BasicConfig and Installer_NativeQt directly. shown and advanced cover the common
 * paths of one menu option and of one advanced job answered yes, and close the terminal when done.
 */
package com.zenreren.dbfc.server.settingbaseconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

import com.zenreren.dbfc.ProgramFolder;
import com.zenreren.dbfc.server.common.BasicConfig;
import com.zenreren.dbfc.mng.base.client.LoginSerial;
import com.zenreren.dbfc.mng.base.server.LoginServiceImpl;
import com.zenreren.dbfc.mng.base.server.MngServer;
import com.zenreren.dbfc.mng.base.server.MngServerDBfCServiceImpl;

/** The jobs of the console configurator Shell, typed at its menu, and the rules they rest on. */
class ShellTest {

	/**
	 * Passed as the extra keys of most folders, so it becomes one line of their configuration.ini.
	 */
	static final String PASSWORD = "tmp_db_password=masterkey";

	static void sql(String sql) throws Exception {
		// Each call opens and closes its own connection; with the JDBC default of auto-commit, the
		// statement is committed when it returns.
		try (Connection c = DriverManager.getConnection("jdbc:firebirdsql:localhost/3050:" + ShellTerm.DB + "?encoding=NONE", "SYSDBA", "masterkey")) {
			c.createStatement().execute(sql);
		}
	}

	/** Logs in to the web administration as admin / dbfc. */
	static boolean login() throws Exception {
		HttpSession session = MngServer.session();
		// The same session is passed to both servlets, and the service servlet's request check is
		// called before the login call.
		MngServer.servlet(new MngServerDBfCServiceImpl(), session).isValidRequest();
		LoginSerial.LogElemIn in = new LoginSerial.LogElemIn();
		in.username = "admin";
		in.password = "dbfc";
		// Only the result of the first returned element is read.
		return MngServer.servlet(new LoginServiceImpl(), session).validateAccess(in)[0].result;
	}

	/** What an option shows, typed at the menu of Shell in a fresh folder with these keys. */
	static String shown(String folder, String keys, String option) throws Exception {
		try (ShellTerm sh = new ShellTerm(ShellTerm.folder(folder, keys))) {
			sh.option(option);
			// Returns what Shell printed between the menu prompt and "Press <ENTER>"; leaving the
			// try block kills Shell and its children.
			return sh.expect("Press <ENTER>", 60000);
		}
	}

	/** Runs an advanced job (option 5) of Shell in a fresh folder, answering yes to its question. */
	static String advanced(String folder, String job, String question) throws Exception {
		try (ShellTerm sh = new ShellTerm(ShellTerm.folder(folder, PASSWORD))) {
			sh.option("5");
			sh.expect("[0]: ", 10000);
			sh.send(job);
			sh.expect(question, 10000);
			sh.send("yes");
			// The wait is long, 300 s, because an advanced job such as the reconstruction can run
			// for minutes.
			return sh.expect("Press <ENTER>", 300000);
		}
	}

	@Test
	void startUpCreatesTheConfigurationAndShowsTheMenu() throws Exception {
		try (ShellTerm sh = new ShellTerm(ShellTerm.folder("start", PASSWORD))) {
			String menu = sh.expect("Choose operation: ", 30000);
			assertTrue(menu.contains("Configuration loaded.") && menu.contains("U N I N S T A L L E D"), menu);
			// The service name is built from the installation id, so the two keys must agree.
			assertEquals("ServiceDBfC_" + sh.key("installation_id"), sh.key("srv_service_name"));
			assertEquals(sh.dir.getPath(), sh.key("current_path"));
		}
	}

	@Test
	void startUpInAMovedFolderGivesANewInstallationId() throws Exception {
		// An installation id with a current_path of another folder makes Shell ask a yes/No
		// question; answering yes and quitting with 9 must store a new id and this folder's path.
		try (ShellTerm sh = new ShellTerm(ShellTerm.folder("moved", PASSWORD + "\ninstallation_id=OLDID00000\ncurrent_path=/elsewhere"))) {
			sh.expect("(yes/No)", 30000);
			sh.send("yes");
			sh.option("9");
			sh.expect("Configuration saved.", 10000);
			assertNotEquals("OLDID00000", sh.key("installation_id"));
			assertEquals(sh.dir.getPath(), sh.key("current_path"));
		}
	}

	@Test
	void showsTheConfiguration() throws Exception {
		String conf = shown("show", PASSWORD + "\ndisplay_name=Shown\nstart_type=2", "1");
		assertTrue(conf.contains("HOST (IP): localhost") && conf.contains("PATH: " + ShellTerm.DB), conf);
		assertTrue(conf.contains("Display: Shown") && conf.contains("Start type: Manual"), conf);
		// The configuration screen must never show the database password.
		assertFalse(conf.contains("masterkey"), conf);
	}

	@Test
	void setConfigurationIsSavedAndShownAgain() throws Exception {
		File dir = ShellTerm.folder("set", PASSWORD);
		try (ShellTerm sh = new ShellTerm(dir)) {
			sh.option("2");
			// Eight prompts end in "]: ", and an empty answer keeps the value shown. The sixth
			// answer is the display name, the seventh the start type and the eighth the Java type.
			for (String answer : new String[] { "", "", "", "", "", "Set by test", "2", "2" }) {
				sh.expect("]: ", 10000);
				sh.send(answer);
			}
			sh.expect("Configuration saved.", 20000);
			assertEquals("Set by test", sh.key("display_name"));
			assertEquals("2", sh.key("java_type"));
		}
		// A second Shell in the same folder proves the values were read back from the file: Java
		// type 2 is shown as "server".
		try (ShellTerm sh = new ShellTerm(dir)) {
			sh.option("1");
			String conf = sh.expect("Press <ENTER>", 10000);
			assertTrue(conf.contains("Display: Set by test") && conf.contains("Java type: server"), conf);
		}
		try (ShellTerm sh = new ShellTerm(dir)) {
			sh.option("2");
			// This time the start type is set to 1 and the Java type is answered with "x".
			for (String answer : new String[] { "", "", "", "", "", "", "1", "x" }) {
				sh.expect("]: ", 10000);
				sh.send(answer);
			}
			sh.expect("Configuration saved.", 20000);
			assertEquals("1", sh.key("start_type"));
			assertEquals("2", sh.key("java_type"), "a Java type that is no number keeps the one set");
		}
	}

	@Test
	void connectionTestPassesAndFailsWithAWrongPassword() throws Exception {
		assertTrue(shown("conn", PASSWORD, "3").contains("Connection - OK"));
		// Reusing the name "conn" recreates the folder, since folder deletes an existing one
		// first.
		try (ShellTerm sh = new ShellTerm(ShellTerm.folder("conn", "tmp_db_password=wrongpass"))) {
			assertTrue(sh.expect("Choose operation: ", 30000).contains("No connection to the database"));
			// The menu prompt was already taken by the expect above, so the option is sent
			// directly, not through option.
			sh.send("3");
			assertTrue(sh.expect("Press <ENTER>", 30000).contains("NOT CONNECTED"));
		}
	}

	@Test
	void resetLoginIsAcceptedByTheWebAdministration() throws Exception {
		MngServer.start();
		// Breaking the admin password makes the first login fail, so the later success must come
		// from the reset job.
		sql("update DBFC_MNG_ACCESS_USER set PASSWD = 'X' where LOGIN = 'admin'");
		assertFalse(login());
		assertTrue(advanced("reset", "21", "(yes/No):").contains("Set password: dbfc"));
		assertTrue(login());
	}

	@Test
	void reconstructionPutsTheRestoredDatabaseInPlace() throws Exception {
		if (MngServer.process != null)
			MngServer.process.destroyForcibly().waitFor(30, TimeUnit.SECONDS);
		File db = new File(ShellTerm.DB);
		// Names present before the run let the filters below pick out only the files the
		// reconstruction created.
		List<String> before = Arrays.asList(db.getParentFile().list());
		String run = advanced("rebuild", "22", "(tak/Nie)");
		assertTrue(run.contains("Rekonstrukcja POWIODLA SIE"), run);
		// The archived copy is named dbfc_ plus a date and time in four, two, two and six digits;
		// exactly one new such file must appear.
		File[] archived = db.getParentFile().listFiles((d, n) -> n.matches("dbfc_\\d{4}_\\d\\d_\\d\\d_\\d{6}\\.fdb") && !before.contains(n));
		assertEquals(1, archived.length);
		// The restored database must be in place and no older than the archive of the old one.
		assertTrue(db.isFile() && db.lastModified() >= archived[0].lastModified());
		archived[0].delete();
		File[] work = db.getParentFile().listFiles((d, n) -> n.startsWith("db_reconstruction_") && !before.contains(n));
		assertEquals(1, work.length);
		File summary = new File(work[0], "summary.txt");
		String text = Files.readString(summary.toPath());
		summary.delete();
		work[0].delete();
		// The summary must record the database path but not the password.
		assertTrue(text.contains("path=" + ShellTerm.DB) && !text.contains("masterkey"), text);
		// A connection test on the rebuilt database must still pass.
		assertTrue(shown("rebuild", PASSWORD, "3").contains("Connection - OK"));
	}

	@Test
	void changedLanguageIsSavedOnQuit() throws Exception {
		try (ShellTerm sh = new ShellTerm(ShellTerm.folder("lang", PASSWORD))) {
			sh.option("7");
			sh.expect("Choose language: ", 10000);
			// Choosing language 2 switches the prompts to Polish, and after quitting with 9 it is
			// stored as config_app_lang=1.
			sh.send("2");
			sh.expect("Wybierz operacje: ", 10000);
			sh.send("9");
			sh.expect("Konfiguracja zapisana.", 10000);
			assertTrue(sh.process.waitFor(20, TimeUnit.SECONDS));
			assertEquals("1", sh.key("config_app_lang"));
		}
		try (ShellTerm sh = new ShellTerm(ShellTerm.folder("lang-end", PASSWORD))) {
			sh.option("7");
			sh.expect("Choose language: ", 10000);
			Thread.sleep(400);
			sh.process.getOutputStream().write(4); // Ctrl+D: end of input
			sh.process.getOutputStream().flush();
			// After end of input at the language prompt Shell goes back to its menu, and quitting
			// must leave the language at 0.
			sh.option("9");
			assertTrue(sh.process.waitFor(20, TimeUnit.SECONDS));
			assertEquals("0", sh.key("config_app_lang"));
		}
	}

	@Test
	void showsTheExamples() throws Exception {
		assertTrue(shown("examples", PASSWORD, "8").contains("Server DBfC and Firebird on the same Linux system."));
	}

	@Test
	void diagnosticsAskTheThreeProgramsForTheirVersion() throws Exception {
		String info = shown("diag", PASSWORD, "81");
		// The spelling "intaller.state" is matched as Shell prints it; in a fresh folder the state
		// is UNINSTALLED_4.
		assertTrue(info.contains("intaller.state:      UNINSTALLED_4"), info);
		assertTrue(info.contains("exeFile.guard:       GuardDBfC") && info.contains("exeFile.server:      ServerDBfC")
				&& info.contains("exeFile.upgrader:    UpgraderDBfC"), info);
	}

	@Test
	void deletesTheLogFiles() throws Exception {
		File dir = ShellTerm.folder("logs", PASSWORD);
		File log = new File(dir, "log/old.rep");
		try (ShellTerm sh = new ShellTerm(dir)) {
			// The log file is written after Shell has started, so the deletion must find files
			// made while it runs.
			Files.writeString(log.toPath(), "old\n");
			sh.option("82");
			assertTrue(sh.expect("Press <ENTER>", 10000).contains("Log files DELETED."));
			assertFalse(log.exists());
		}
	}

	@Test
	void javaSearchListsTheCandidates() throws Exception {
		try (ShellTerm sh = new ShellTerm(ShellTerm.folder("java", PASSWORD))) {
			sh.option("85");
			// Option 85 must list the running JVM's home among the candidates; option 86 must then
			// report no valid paths in the fresh folder.
			assertTrue(sh.expect("Press <ENTER>", 60000).contains(System.getProperty("java.home")));
			sh.send("");
			sh.option("86");
			assertTrue(sh.expect("Choose operation: ", 60000).contains("Valid Paths (0)"));
		}
	}

	@Test
	void backgroundPollRedrawsTheMenuAndPushesTheTemporaryValues() throws Exception {
		File dir = ShellTerm.folder("poll", PASSWORD + "\ntmp_socket_port=8090");
		try (ShellTerm sh = new ShellTerm(dir)) {
			sh.expect("Choose operation: ", 30000);
			// Shell's background poll must remove tmp_socket_port from the file within 50 checks
			// 200 ms apart, about 10 s.
			for (int i = 0; i < 50 && sh.key("tmp_socket_port") != null; i++)
				Thread.sleep(200);
			assertNull(sh.key("tmp_socket_port"));
			// Running the folder's GuardDBfC with -install outside Shell must make Shell redraw
			// its menu unprompted, now showing the stopped state.
			Process p = new ProcessBuilder(new File(dir, "lib/app/lnx64/GuardDBfC").getPath(), "-install").start();
			p.waitFor();
			assertTrue(sh.expect("Choose operation: ", 10000).contains("S T O P P E D"));
		}
	}

	@Test
	void configurationKeepsThePasswordEncoded() throws Exception {
		File dir = ShellTerm.folder("ini", "tmp_db_password=se=cret");
		File ini = new File(dir, "configuration.ini");
		// A value that holds "=" is kept whole from the first "=" on, here se=cret.
		assertEquals("se=cret", new BasicConfig(Shell.class, dir.getPath()).getDbPassword());
		String text = ProgramFolder.waitFor(ini, "\ndb_password=", 5000);
		// The rewritten file holds db_password as at least 64 lowercase hex digits, and neither
		// the temporary key nor the plain value.
		assertTrue(text.matches("(?s).*\ndb_password=[0-9a-f]{64,}\n.*"), text);
		assertFalse(text.contains("tmp_db_password") || text.contains("se=cret"), text);
		// Reading the file again must decode the stored form back to the same password.
		assertEquals("se=cret", new BasicConfig(Shell.class, dir.getPath()).getDbPassword());
	}

	@Test
	void stateIsReadFromTheServiceProgramsVersionText() throws Exception {
		File dir = ShellTerm.folder("state", PASSWORD);
		File version = new File(dir, "version.txt");
		// GuardDBfC is replaced by a shell script that answers -validation with a fixed line and
		// -version with the text of version.txt, so that text alone drives getState.
		Files.writeString(new File(dir, "lib/app/lnx64/GuardDBfC").toPath(),
				"#!/bin/sh\n[ \"$1\" = -validation ] && echo VALIDATION_RESULT=111\n[ \"$1\" = -version ] && cat " + version + "\nexit 0\n");
		BasicConfig bc = new BasicConfig(Shell.class, dir.getPath());
		Installer_NativeQt installer = new Installer_NativeQt();
		installer.setProgramDir(dir.getPath());
		installer.setBcPtr(bc);
		// init must succeed against the script before any state is asked for.
		assertTrue(installer.init());
		String name = bc.getSrvServiceName();
		Map<String, Installer.Status> cases = new LinkedHashMap<String, Installer.Status>();
		cases.put(name + " is installed and running", Installer.Status.STARTED_2);
		cases.put(name + " is installed and not running", Installer.Status.STOPPED_3);
		cases.put(name + " is not installed and not running", Installer.Status.UNINSTALLED_4);
		// A line naming another service, or a phrase that matches no known form, must give
		// unknown.
		cases.put("ServiceDBfC_OTHER is installed and running", Installer.Status.unknown);
		cases.put(name + " is being installed", Installer.Status.unknown);
		for (Map.Entry<String, Installer.Status> c : cases.entrySet()) {
			// version.txt is rewritten before each getState call, so each case only passes if the
			// state is read anew from the script's output.
			Files.writeString(version.toPath(), c.getKey() + "\n");
			assertEquals(c.getValue(), installer.getState(), c.getKey());
		}
	}
}
