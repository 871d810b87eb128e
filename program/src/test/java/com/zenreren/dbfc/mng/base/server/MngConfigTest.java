/*
 * Drives the configuration servlets of the web administration: main module settings, database
 * entries and their connection test, the protected entry for database 0, and the choice of the
 * file store root in a directory tree. Settings that exist before a test are read first and
 * written back in a finally block, so other tests see the seeded values.
 */
package com.zenreren.dbfc.mng.base.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.zenreren.dbfc.ProgramFolder;
import com.zenreren.dbfc.mng.base.client.array.ArraySerial;
import com.zenreren.dbfc.mng.base.client.common.SelectDirectorySerial;
import com.zenreren.dbfc.mng.base.client.database.DatabaseSerial.DatabaseItem;
import com.zenreren.dbfc.mng.base.client.database.DatabaseSerial.Result;
import com.zenreren.dbfc.mng.base.client.main.MainModuleSerial.MMItem;
import com.zenreren.dbfc.server.common.BasicConfig;

/** Main modules, databases and the file store of the web administration (Konfiguracja). */
class MngConfigTest {

	@BeforeAll
	static void server() throws Exception {
		MngServer.start();
	}

	static DatabaseServiceImpl databases() throws Exception {
		return MngServer.servlet(new DatabaseServiceImpl(), MngServer.session());
	}

	/**
	 * Matches on the DatabaseID number the user chooses, not on the row id IdDbfcDatabase that the
	 * service assigns.
	 */
	static DatabaseItem database(DatabaseItem[] list, int databaseId) {
		return Arrays.stream(list).filter(d -> d.getDatabaseID() == databaseId).findFirst().orElse(null);
	}

	/** The server's own database as a new entry. */
	static DatabaseItem ownDatabase(int databaseId) {
		// The connection values come from the program folder's configuration, so testConnection
		// reaches a database that really exists.
		BasicConfig bc = new BasicConfig(MngConfigTest.class, ProgramFolder.DIR.getAbsolutePath());
		DatabaseItem d = new DatabaseItem();
		d.setIdDbfcDatabase(-1);
		d.setDatabaseID(databaseId);
		d.setAccessType((short) 1);
		d.setHost(bc.getDbAddress());
		d.setPort(bc.getDbPort());
		d.setPath(bc.getDbPath());
		d.setUsername(bc.getDbUser());
		d.setPasswd(bc.getDbPassword());
		d.setEnabled(true);
		return d;
	}

	@Test
	void mainModuleIsTurnedOffAndItsPeriodChanged() throws Exception {
		MainModuleServiceImpl mm = MngServer.servlet(new MainModuleServiceImpl(), MngServer.session());
		// get() throws if no entry with ModID 5 is seeded; meters keeps the unchanged settings for
		// the restore.
		MMItem meters = Arrays.stream(mm.getMainModuleList()).filter(m -> m.getModID() == 5).findFirst().get();
		MMItem before = mm.getMainModuleParams(meters.getIdDbfcMainModule())[0];
		assertTrue(before.isTurnOn());
		try {
			before.setTurnOn(false);
			before.setTimerOffset(120000L);
			assertTrue(mm.setMainModuleParams(before)[0]);
			MMItem after = mm.getMainModuleParams(meters.getIdDbfcMainModule())[0];
			assertFalse(after.isTurnOn());
			assertEquals(120000L, after.getTimerOffset());
			assertEquals(meters.getName(), after.getName());
		} finally {
			// Writing back the original item turns the module on again even when an assertion
			// above failed.
			mm.setMainModuleParams(meters);
		}
		assertTrue(mm.getMainModuleParams(meters.getIdDbfcMainModule())[0].isTurnOn());
	}

	@Test
	void databaseIsAddedTestedEditedAndDeleted() throws Exception {
		DatabaseServiceImpl db = databases();
		DatabaseItem d = ownDatabase(9008);
		Result r = db.setDbParams(d)[0];
		assertTrue(r.res, r.error);
		// The add returns no id, so the new row's id is looked up by DatabaseID 9008.
		int id = database(db.getDbList(), 9008).getIdDbfcDatabase();
		DatabaseItem got = db.getDbParams(id)[0];
		assertEquals(d.getPath(), got.getPath());
		assertTrue(got.getEnabled());
		assertEquals("OK", db.testConnection(got)[0]);
		// The id is set before saving so that setDbParams updates this row instead of adding one.
		got.setIdDbfcDatabase(id);
		got.setEnabled(false);
		assertTrue(db.setDbParams(got)[0].res);
		assertFalse(database(db.getDbList(), 9008).getEnabled());
		assertTrue(db.deleteDatabase(id)[0].res);
		assertNull(database(db.getDbList(), 9008));
	}

	@Test
	void connectionTestRefusesAWrongPassword() throws Exception {
		DatabaseItem d = ownDatabase(9008);
		d.setPasswd("wrong-password");
		String answer = databases().testConnection(d)[0];
		// A refused login comes back as a non-empty message instead of "OK".
		assertNotEquals("OK", answer);
		assertFalse(answer.isEmpty());
	}

	@Test
	void databaseZeroIsShownButNotEditable() throws Exception {
		DatabaseServiceImpl db = databases();
		DatabaseItem zero = database(db.getDbList(), 0);
		DatabaseItem got = db.getDbParams(zero.getIdDbfcDatabase())[0];
		assertEquals(0, got.getDatabaseID());
		got.setIdDbfcDatabase(zero.getIdDbfcDatabase());
		// Both the edit and the delete of database 0 must be refused with a message, and its path
		// must stay as it was listed before.
		got.setPath("/tmp/other.fdb");
		Result set = db.setDbParams(got)[0];
		assertFalse(set.res);
		assertFalse(set.error.isEmpty());
		Result del = db.deleteDatabase(zero.getIdDbfcDatabase())[0];
		assertFalse(del.res);
		assertFalse(del.error.isEmpty());
		assertEquals(zero.getPath(), database(db.getDbList(), 0).getPath());
	}

	@Test
	void fileStoreRootIsChosenInTheDirectoryTree() throws Exception {
		File dir = Files.createTempDirectory("dbfc-array8").toFile();
		new File(dir, "sub").mkdir();
		SelectDirectoryServiceImpl sd = MngServer.servlet(new SelectDirectoryServiceImpl(), MngServer.session());
		SelectDirectorySerial.Item at = new SelectDirectorySerial.Item();
		at.setPath(dir.getPath());
		// With true the result is the tree from the root "/" down to dir, where dir is flagged as
		// having subdirectories; with false only dir's direct children come back.
		SelectDirectorySerial.Item[] tree = sd.getSubdirectories(at, true);
		assertTrue(Arrays.stream(tree).anyMatch(i -> i.getPath().equals("/")));
		assertTrue(Arrays.stream(tree).anyMatch(i -> i.getPath().equals(dir.getPath()) && i.isSubDirsExist()));
		SelectDirectorySerial.Item[] subs = sd.getSubdirectories(at, false);
		assertEquals("sub", subs[0].getDir());
		assertEquals("OK", sd.ifDirectoryOnServerExists(dir.getPath())[0]);
		// Adding "Sub" beside "sub" gives two entries only on a case-sensitive file system, so the
		// listing must not merge names that differ in case.
		new File(dir, "Sub").mkdir();
		assertEquals(2, sd.getSubdirectories(at, false).length, "sub and Sub");
		ArrayServiceImpl array = MngServer.servlet(new ArrayServiceImpl(), MngServer.session());
		// The current root is kept so the finally block can restore it and remove the temporary
		// directories, children first, since delete needs an empty directory.
		ArraySerial.Item before = array.getRootDir()[0];
		try {
			assertTrue(array.setRootDir(dir.getPath())[0]);
			assertEquals(dir.getPath(), array.getRootDir()[0].getRootDir());
			assertEquals("/", array.getRootDir()[0].getFileSeparator());
		} finally {
			array.setRootDir(before.getRootDir());
			new File(dir, "sub").delete();
			new File(dir, "Sub").delete();
			dir.delete();
		}
		assertEquals(before.getRootDir(), array.getRootDir()[0].getRootDir());
	}
}
