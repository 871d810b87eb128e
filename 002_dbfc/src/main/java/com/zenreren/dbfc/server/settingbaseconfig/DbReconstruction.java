/*
 * Rebuilds Firebird database files through a gbak backup and restore cycle, run as an interactive
 * console procedure. start calls _start, which asks the user to confirm, stops the server, and
 * reads the list of databases (or falls back to the single configured one). It then locates a
 * Firebird 2.5 gbak with gstat and gfix beside it. For each database it validates, sweeps and
 * shuts the file down, backs up and restores a copy in a work directory, and swaps the restored
 * file in for the original, which is renamed with a timestamp. Whatever _start returns, start then
 * puts every file online, switches writes to async and leaves only summary.txt in each work
 * directory. Failures collect as strings in errors, the setTitle/setRes pair prints each step's
 * label and status, and dbTab plus the tool paths are instance state that earlier steps fill and
 * later steps read, so the steps must run in this order.
 */
package com.zenreren.dbfc.server.settingbaseconfig;

import com.zenreren.dbfc.common.DbfcCommon;
import com.zenreren.dbfc.server.common.BackupRestoreCommon;
import com.zenreren.dbfc.server.common.FirebirdUtils;
import com.zenreren.dbfc.server.common.OsUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DbReconstruction {

	private final static String fileSeparator = File.separator;
	/**
	 * Used both to join summary lines and to split gstat output; a carriage return left at the end
	 * of a Windows line is removed later by trim.
	 */
	private final static String newLine = "\n";

	/**
	 * One entry per database to rebuild, filled by getDbList or the fallback in _start; every
	 * phase walks it in list order.
	 */
	private final ArrayList<DbToBR> dbTab = new ArrayList<DbToBR>();
	/**
	 * Cleared at the start of each _start run, so getErrors reports only the latest run.
	 */
	private final ArrayList<String> errors = new ArrayList<String>();
	/**
	 * Non-null only after a file named GBAK has passed validateBbakPath; once set, it stops the
	 * directory search.
	 */
	private File gbakFile = null;
	/**
	 * These three stay empty until validateBbakPath accepts a gbak; every gbak, gstat and gfix
	 * command line starts with one of them.
	 */
	private String gbakPath = "";
	private String gstatPath = "";
	private String gfixPath = "";

	/**
	 * Fixed once per instance from the current millisecond count, so all databases in a run share
	 * this subdirectory name, each placed under its own file's parent directory.
	 */
	private final String workDirectoryName;
	private final String GBAK;
	private final String GSTAT;
	private final String GFIX;
	private final String[] searchDirs;

	public DbReconstruction() {
		super();
		workDirectoryName = "db_reconstruction_" + System.currentTimeMillis();

		// The executable names and candidate directories depend on the OS. On an unrecognised OS
		// the names are empty and there are no candidates, so the root walk in findFirebirdUtils
		// matches no ordinary file name and the run stops with an error.
		if (OsUtils.getOs().isOsWindows()) {
			GBAK = "gbak.exe";
			GSTAT = "gstat.exe";
			GFIX = "gfix.exe";
			searchDirs = new String[6];
			searchDirs[0] = "C:\\Program Files\\Firebird\\Firebird_2_5";
			searchDirs[1] = "C:\\Program Files (x86)\\Firebird\\Firebird_2_5";
			searchDirs[2] = "C:\\Program Files\\Firebird";
			searchDirs[3] = "C:\\Program Files (x86)\\Firebird";
			searchDirs[4] = "C:\\Program Files";
			searchDirs[5] = "C:\\Program Files (x86)";
		} else if (OsUtils.getOs().isOsLinux()) {
			GBAK = "gbak";
			GSTAT = "gstat";
			GFIX = "gfix";
			searchDirs = new String[4];
			searchDirs[0] = "/opt/firebird";
			searchDirs[1] = "/opt";
			searchDirs[2] = "/usr/local";
			searchDirs[3] = "/usr";
		} else if (OsUtils.getOs().isOsMacOs()) {
			GBAK = "gbak";
			GSTAT = "gstat";
			GFIX = "gfix";
			searchDirs = new String[1];
			searchDirs[0] = "/Library/Frameworks/Firebird.framework/";
		} else {
			GBAK = "";
			GSTAT = "";
			GFIX = "";
			searchDirs = new String[0];
		}

	}

	/**
	 * Returns a new array, so callers cannot change the list; a null entry, such as one from an
	 * exception without a message, becomes an empty string.
	 */
	public String[] getErrors() {
		String[] ret = new String[errors.size()];
		for (int i = 0; i < errors.size(); i++) {
			String err = errors.get(i);
			if (err == null) {
				err = "";
			}
			ret[i] = err;
		}
		return ret;
	}

	/**
	 * The loops after _start run whether _start finished or stopped early, and they ignore each
	 * call's result. The original path and the archived copy may have been left shut down by
	 * shutdownForDb, so both are put online; the archive is handled only if replaceOrgAnsNew
	 * recorded one and it exists.
	 */
	public void start() {
		try {
			_start();

			for (int i = 0; i < dbTab.size(); i++) {
				DbToBR db = dbTab.get(i);
				onlineForDb(db, db.getFile(), 'N');
				onlineForDb(db, db.getFile(), 'F');
				if (db.getArchFile() != null && db.getArchFile().exists()) {
					onlineForDb(db, db.getArchFile(), 'N');
				}
				disableForcedWritesForDb(db);
			}

			// Runs only after every file is back online. clear deletes the work directory, and
			// writeSummaryToFile then recreates it holding just summary.txt.
			for (int i = 0; i < dbTab.size(); i++) {
				DbToBR db = dbTab.get(i);
				db.clear();
				db.writeSummaryToFile();
			}
		} catch (Exception e) {
			// Any exception here, including one from the cleanup loops, is recorded in errors and
			// ends the remaining cleanup.
			errors.add(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Each step returns false to end the run at once. Cleanup in start still follows, so a step
	 * can stop early without undoing what earlier steps did.
	 */
	private void _start() {
		dbTab.clear();
		errors.clear();

		if (!init()) {
			return;
		}

		// setRes closes the status line that the step's setTitle left open and passes the step's
		// result through.
		if (!setRes(serverDbfcShutdown())) {
			return;
		}

		if (!setRes(getDbList())) {
			return;
		}

		// When the table has no DB rows, the configured connection becomes the only entry, with id
		// 0.
		if (dbTab.size() == 0) {
			dbTab.add(new DbToBR());
			DbToBR db = dbTab.get(dbTab.size() - 1);
			db.setAddress(Shell.bc.getDbAddress());
			db.setPort(Shell.bc.getDbPort());
			db.setPath(Shell.bc.getDbPath());
			db.setUsername(Shell.bc.getDbUser());
			db.setPasswd(Shell.bc.getDbPassword());
			db.setDatabaseId(0);
		}

		if (dbTab.size() == 0) {
			errors.add("Błąd nr 0801::" + "Brak baz do aktualizacji.");
			return;
		}

		if (!setRes(findFirebirdUtils())) {
			return;
		}

		// The online call before initialisation only prints its status, because its result is not
		// checked. A failed initialisation of any database stops the whole run before any database
		// is swept.
		for (int i = 0; i < dbTab.size(); i++) {
			DbToBR db = dbTab.get(i);
			setRes(onlineForDb(db, db.getFile(), 'N'));
			if (!setRes(initializationForDb(db))) {
				return;
			}
		}

		// Every database is swept and put into single-user shutdown before any copy is made.
		for (int i = 0; i < dbTab.size(); i++) {
			DbToBR db = dbTab.get(i);
			if (!setRes(sweepForDb(db))) {
				return;
			}
			if (!setRes(shutdownForDb(db, 'T'))) {
				return;
			}
		}

		for (int i = 0; i < dbTab.size(); i++) {
			DbToBR db = dbTab.get(i);
			if (!setRes(startBackupRestoreForDb(db))) {
				return;
			}
		}

		// Files are swapped only after every backup and restore has succeeded, so a failure in
		// that phase leaves all originals at their paths.
		for (int i = 0; i < dbTab.size(); i++) {
			DbToBR db = dbTab.get(i);
			if (!setRes(replaceOrgAnsNew(db))) {
				return;
			}
		}

	}

	/**
	 * The banner lists the same preconditions the code checks later: Firebird 2.5 and free space
	 * of three times the file size. Any answer from yesOrNo other than 1 cancels the run.
	 */
	private boolean init() {
		Shell.consPrint("%n");
		Shell.consPrint("%n");
		Shell.consPrint("+--------------------------------------------------------------------+%n");
		Shell.consPrint("|     Procedura REKONSTRUOWANIA plików baz danych (backup/restore)   |%n");
		Shell.consPrint("+--------------------------------------------------------------------+%n");
		Shell.consPrint("|  Wykonana zostanie procedura rekonstruowania baz(y) danych.        |%n");
		Shell.consPrint("|  Podczas tej procedury ServerDBfC zostanie wyłączony.              |%n");
		Shell.consPrint("|                                                                    |%n");
		Shell.consPrint("|     Przed przystąpieniem do rekonstrukcji muszą zostać spełnione   |%n");
		Shell.consPrint("|  następujące warunki:                                              |%n");
		Shell.consPrint("|    1) Serwer Firebird (silnik bazy danych) musi być w wersji 2.5   |%n");
		Shell.consPrint("|       http://www.firebirdsql.org/en/firebird-2-5/                  |%n");
		Shell.consPrint("|    2) Brak połączeń z rekonstuowaną bazą danych (proszę odłączyć   |%n");
		Shell.consPrint("|       konsole SQL oraz inne programy mogące korzystać z plików GDB)|%n");
		Shell.consPrint("|    3) Na partycji na której umieszczony jest plik bazy danych (gdb)|%n");
		Shell.consPrint("|       musi być wolnego miejsce wielkości minimum:                  |%n");
		Shell.consPrint("|                3 x <wielkość pliku bazy danych>                    |%n");
		Shell.consPrint("|                                                                    |%n");
		Shell.consPrint("| Uwaga:                                                             |%n");
		Shell.consPrint("|    Jeżeli wykonywanie programu zatrzyma się na 'shutdown'          |%n");
		Shell.consPrint("|  (2 minuty), to prawdopodobnie nie został spełniony warunek 2).    |%n");
		Shell.consPrint("|  Należy w tym przypadku przerwać program (np.: Ctrl+C),            |%n");
		Shell.consPrint("|  spełnić warunek 2) i uruchomić procedurę ponownie.                |%n");
		Shell.consPrint("+--------------------------------------------------------------------+%n");
		Shell.consPrint("Czy kontynuować procedurę rekonstrukcji baz danych? (tak/Nie) %n");

		if (Shell.yesOrNo(-1) != 1) {
			errors.add("Procedura rekonstruowania ANULOWANA");
			return false;
		}

		return true;
	}

	/**
	 * True while a title has been printed without its status; setRes prints a status only when
	 * this is true.
	 */
	private boolean setTitle = false;

	/**
	 * An open title is first closed with a blank status. In startBackupRestoreForDb, for example,
	 * the copy step's title ends the outer title's line, so each label gets its own line.
	 */
	private void setTitle(String title) {
		if (setTitle) {
			setRes(-1);
		}
		Shell.consPrint(Shell.txtLen(title, 62, true));
		setTitle = true;
	}

	/**
	 * Maps true/false to 1/0 and returns true only when the int form gives back 1.
	 */
	private boolean setRes(boolean res) {
		int r = setRes(res ? 1 : 0);
		if (r == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * With no title open nothing is printed and the value is returned as is. Example: when the
	 * file copy fails, the inner setRes(false) prints the error and closes the title; _start's own
	 * setRes(false) then prints nothing and still returns false.
	 */
	private int setRes(int res) {
		if (!setTitle) {
			return res;
		}

		String txt = "";
		// -1 prints a blank status, 0 an error tag, 1 an ok tag, and any other value question
		// marks.
		switch (res) {
			case -1:
				txt = "";
				break;
			case 0:
				txt = "[BŁAD]";
				break;
			case 1:
				txt = "[ok]";
				break;
			default:
				txt = "??";
				break;
		}
		Shell.consPrint(Shell.txtLen(txt, 8, false) + "%n");
		setTitle = false;
		return res;
	}

	/**
	 * Stops the service only if it reports STARTED_2, then polls up to ten times one second apart.
	 * Any state other than started, starting or stopping counts as stopped; still being in one of
	 * those three after the last poll fails the run.
	 */
	private boolean serverDbfcShutdown() {
		setTitle("Zatrzymanie Servera DBfC");
		Installer.Status status = Shell.getState();
		if (status == Installer.Status.STARTED_2) {
			Shell.installer.stop();
		}
		for (int i = 0; i < 10; i++) {
			status = Shell.getState();
			if (status != Installer.Status.STARTED_2 && status != Installer.Status.starting_12 && status != Installer.Status.stopping_13)
				break;
			Shell.sleep(1000L);
		}
		if (status == Installer.Status.STARTED_2 || status == Installer.Status.starting_12 || status == Installer.Status.stopping_13) {
			errors.add("ServerDBfC jest uruchomiony.");
			errors.add("Proszę zatrzymać ServerDBfC i uruchomić procedure ponownie.");
			return false;
		}
		return true;
	}

	/**
	 * Requires non-empty host, path, user and password in the configuration; the port is not
	 * checked. After a connection test it reads rows from DBFC_SBC_DB_RECONSTRUCTION_1. A
	 * non-numeric port or id throws NumberFormatException, which is reported as error 0509.
	 */
	private boolean getDbList() {
		setTitle("Pobranie listy baz do rekonstrukcji");
		// Cleared so that entries are not added twice if the list is read again.
		dbTab.clear();
		try {
			FirebirdUtils.ConnParam connParam = new FirebirdUtils.ConnParam();
			connParam.host = Shell.bc.getDbAddress();
			connParam.port = Shell.bc.getDbPort();
			connParam.path = Shell.bc.getDbPath();
			connParam.username = Shell.bc.getDbUser();
			connParam.password = Shell.bc.getDbPassword();

			if (connParam.host == null || connParam.path == null || connParam.username == null || connParam.password == null || connParam.host.length() == 0 || connParam.path.length() == 0 || connParam.username.length() == 0 || connParam.password.length() == 0) {
				errors.add("Błąd nr 0501");
				return false;
			}
			// The outcome of the test is read from connParam.result afterwards, not from a return
			// value.
			FirebirdUtils.testConnection(connParam);
			if (connParam.result) {
				String sysName = Shell.bc.getDisplayName();
				if (sysName == null) {
					sysName = "";
				}

				connParam.fetchTableName = "DBFC_SBC_DB_RECONSTRUCTION_1";
				FirebirdUtils.fetchTable(connParam);
				String mode = "";
				// A null or empty result table still counts as success and leaves dbTab empty,
				// which triggers the fallback in _start.
				if (connParam.resultTab != null && connParam.resultTab.length > 0) {
					for (int i = 0; i < connParam.resultTab.length; i++) {
						//	0		1		2		3		4		5		6
						//	MODE,	ADDR, 	PORT, 	PATH, 	USER, 	PASSWD, DB_ID
						if (connParam.resultTab[i][0] != null) {
							mode = connParam.resultTab[i][0].trim();
							// Only rows whose trimmed MODE is "DB" and that have at least seven
							// columns become entries. Null columns keep the DbToBR defaults, and a
							// blank port or id keeps -1.
							if (mode.equals("DB") && connParam.resultTab[i].length > 6) {
								dbTab.add(new DbToBR());
								DbToBR db = dbTab.get(dbTab.size() - 1);
								if (connParam.resultTab[i][1] != null) {
									db.setAddress(connParam.resultTab[i][1]);
								}
								if (connParam.resultTab[i][2] != null && connParam.resultTab[i][2].trim().length() > 0) {
									db.setPort(Integer.valueOf(connParam.resultTab[i][2].trim()));
								}
								if (connParam.resultTab[i][3] != null) {
									db.setPath(connParam.resultTab[i][3]);
								}
								if (connParam.resultTab[i][4] != null) {
									db.setUsername(connParam.resultTab[i][4]);
								}
								if (connParam.resultTab[i][5] != null) {
									db.setPasswd(connParam.resultTab[i][5]);
								}
								if (connParam.resultTab[i][6] != null && connParam.resultTab[i][6].trim().length() > 0) {
									db.setDatabaseId(Integer.valueOf(connParam.resultTab[i][6].trim()));
								}
							}
						}
					}
					return true;
				}
				return true;
			} else {
				errors.add("Błąd nr 0505::" + "Brak połączenia z bazą danych");
				return false;
			}
		} catch (Exception e) {
			errors.add("Błąd nr 0509::" + e.getMessage() + "::");
			return false;
		}
	}

	/**
	 * Moves the original aside under a timestamped name, then moves the restored file to the
	 * original path. archFile is recorded so start can later put the archived copy online.
	 */
	private boolean replaceOrgAnsNew(DbToBR db) {
		setTitle("Podmiana oryginalnego plikiem odtworzonym dla " + (db.getFileName() != null ? db.getFileName() : "<NULL>"));

		if (db.getRestoreFile() == null) {
			errors.add("Błąd nr 0601::db.getRestoreFile()==null");
			return false;
		}

		if (db.getFile() == null) {
			errors.add("Błąd nr 0602::db.getFile()==null");
			return false;
		}

		if (!db.getRestoreFile().exists()) {
			errors.add("Błąd nr 0603::!db.getRestoreFile().exists()");
			return false;
		}

		if (!db.getFile().exists()) {
			errors.add("Błąd nr 0604::!db.getFile().exists()");
			return false;
		}

		if (db.getFile().equals(db.getRestoreFile())) {
			errors.add("Błąd nr 0605::db.getFile().equals(db.getRestoreFile())");
			return false;
		}

		File archFile = null;
		try {
			Date date = new Date();
			// Example with stamp S in yyyy_MM_dd_HHmmss form: base.gdb becomes base_S.gdb,
			// BASE.FDB becomes BASE_S.fdb (only the extension is lowercased), and base.db or
			// base.Gdb gets ".S" appended.
			String archDate = new SimpleDateFormat("yyyy_MM_dd_HHmmss").format(date);
			String archName = db.getFile().getName();
			archName = archName.replaceAll("\\.gdb$", "_" + archDate + ".gdb");
			archName = archName.replaceAll("\\.GDB$", "_" + archDate + ".gdb");
			archName = archName.replaceAll("\\.fdb$", "_" + archDate + ".fdb");
			archName = archName.replaceAll("\\.FDB$", "_" + archDate + ".fdb");
			if (!archName.contains(archDate)) {
				archName += "." + archDate;
			}

			// The archive is placed in the original's own directory, so both moves stay in that
			// directory.
			String archPath = db.getFile().getParent() + fileSeparator + archName;
			archFile = new File(archPath);
		} catch (Exception e) {
			errors.add("Błąd nr 0607::" + e.getMessage());
			return false;
		}

		if (db.getFile().equals(archFile)) {
			errors.add("Błąd nr 0608::db.getFile().equals(archFile)");
			return false;
		}

		// The archive name must be new, so an existing file is never moved over.
		if (archFile.exists()) {
			errors.add("Błąd nr 0610::archFile.exists()");
			return false;
		}

		// shutdownForDb's own title closes the "Podmiana" line and this setRes closes the shutdown
		// line, so _start's later setRes(true) prints nothing more.
		if (!setRes(shutdownForDb(db, 'F'))) {
			errors.add("Błąd nr 0615::!setRes(shutdownForDb(db))");
			return false;
		}

		try {
			// If this move fails the original is untouched; if the second move fails, the database
			// exists only under the archive name, which has already been recorded by then.
			Files.move(db.getFile().toPath(), archFile.toPath());
		} catch (Exception e) {
			errors.add("Błąd nr 0620::" + e.getMessage());
			return false;
		}

		// These two checks confirm that the first move really renamed the file before anything is
		// placed at the original path.
		if (db.getFile().exists()) {
			errors.add("Błąd nr 0625::db.getFile().exists()");
			return false;
		}

		if (!archFile.exists()) {
			errors.add("Błąd nr 0630::!archFile.exists()");
			return false;
		}
		db.setArchFile(archFile);

		try {
			Files.move(db.getRestoreFile().toPath(), db.getFile().toPath());
		} catch (Exception e) {
			errors.add("Błąd nr 0635::" + e.getMessage());
			return false;
		}

		if (!db.getFile().exists()) {
			errors.add("Błąd nr 0640::!db.getFile().exists()");
			return false;
		}

		return true;
	}

	/**
	 * Example: /data/base.gdb with work directory /data/W gives copy /data/W/base.gdb, backup
	 * /data/W/base.gdb.backup and restore /data/W/base.gdb.restore. gbak runs on the copy, never
	 * on the live file, and leftovers from an earlier run make this step fail.
	 */
	private boolean startBackupRestoreForDb(DbToBR db) {
		setTitle("Rozpoczęcie backup/restore dla " + (db.getFileName() != null ? db.getFileName() : "<NULL>"));

		if (!db.getWorkDirectory().exists()) {
			try {
				Files.createDirectory(db.getWorkDirectory().toPath());
			} catch (Exception e) {
				errors.add("Błąd nr 0012::" + e.getMessage());
				return false;
			}
		}
		if (!db.getWorkDirectory().exists()) {
			errors.add("Błąd nr 0013::" + "!db.getWorkDirectory().exists()" + "::");
			return false;
		}

		db.setToBackupFile(new File(db.getWorkDirectory().getAbsolutePath() + fileSeparator + db.getFileName()));
		db.setToRestoreFile(new File(db.getWorkDirectory().getAbsolutePath() + fileSeparator + db.getFileName() + ".backup"));
		db.setRestoreFile(new File(db.getWorkDirectory().getAbsolutePath() + fileSeparator + db.getFileName() + ".restore"));

		// The copy could only equal the original if the work directory were the file's own
		// directory.
		if (db.getToBackupFile().equals(db.getFile())) {
			errors.add("Błąd nr 0014::" + "db.getToBackupFile().equals(db.getFile())" + "::");
			return false;
		}

		if (db.getToBackupFile().exists()) {
			errors.add("Błąd nr 0020::" + "db.getToBackupFile().exists()");
			return false;
		}

		if (db.getToRestoreFile().exists()) {
			errors.add("Błąd nr 0021::db.getToRestoreFile().exists()");
			return false;
		}

		if (db.getRestoreFile().exists()) {
			errors.add("Błąd nr 0022::db.getRestoreFile().exists()");
			return false;
		}

		setTitle("Kopiowanie pliku do wykonania backup");

		try {
			Files.copy(db.getFile().toPath(), db.getToBackupFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			errors.add("Błąd nr 0015::" + e.getMessage());
			setRes(false);
			return false;
		}
		setRes(true);

		if (!db.getToBackupFile().exists()) {
			errors.add("Błąd nr 0016::" + "!db.getToBackupFile().exists()");
			return false;
		}

		// Equal lengths are taken as the sign of a complete copy.
		if (db.getToBackupFile().length() != db.getFile().length()) {
			errors.add("Błąd nr 0017::" + "db.getToBackupFile().length()!=db.getFile().length()" + "::");
			return false;
		}

		// The copy's ODS version is read here; startGbakRestoreForDb uses it to choose its charset
		// options, and -1 means gstat gave no parsable version.
		db.setToBackupOdsVersion(getOdsVersionForDb(db, db.getToBackupFile().getAbsolutePath()));

		if (db.getToBackupOdsVersion() == -1) {
			errors.add("Błąd nr 0018::" + "db.getToBackupOdsVersion()==-1" + "::");
			return false;
		}

		if (!setRes(startGbakBackupForDb(db))) {
			return false;
		}

		// The copy is no longer needed once the backup exists, so it is deleted before the restore
		// creates another file.
		db.getToBackupFile().delete();

		if (!setRes(startGbakRestoreForDb(db))) {
			return false;
		}

		db.setRestoreOdsVersion(getOdsVersionForDb(db, db.getRestoreFile().getAbsolutePath()));

		// Example: "ODS version 11.2" parses to 11.2 and passes, while 11.1 or -1 fails with 0019.
		if (db.getRestoreOdsVersion() != 11.2) {
			errors.add("Błąd nr 0019::" + "odsVer!=11.2" + "::odsVer=" + db.getRestoreOdsVersion() + "::");
			return false;
		}

		return true;
	}

	/**
	 * Candidate directories are searched in order, then every filesystem root, stopping as soon as
	 * gbakFile is set. The final title stays open, so _start's setRes prints ok on the line naming
	 * the Firebird directory.
	 */
	private boolean findFirebirdUtils() {
		setTitle("Wyszukanie katalogu instalacji Firebird");
		for (int i = 0; i < searchDirs.length && gbakFile == null; i++) {
			parseAllFiles_SearchGBak(new File(searchDirs[i]));
		}
		if (gbakFile == null) {
			File[] roots = File.listRoots();
			if (roots != null) {
				for (File f : roots) {
					if (gbakFile == null)
						parseAllFiles_SearchGBak(f);
				}
			}
		}
		if (gbakFile == null) {
			errors.add("Nie udało się ustalić katalogu gdzie zainstalowany jest Firebird, lub zainstalowany Firebird jest w wersji innej niż 2.5.x");
			errors.add("Proszę zainstalować Firebird w wersji 2.5 .");
			return false;
		}
		setTitle("Wyszukany: " + gbakFile.getParent());
		return true;
	}

	private void parseAllFiles_SearchGBak(File parentDir) {
		parseAllFiles_SearchGBak(parentDir, 0);
	}

	/**
	 * Depth-first walk that skips symbolically linked directories. Only the top level prints a
	 * title, cutting paths over 30 characters to "..." and the last name; roots have an empty name
	 * and are shown in full. A candidate rejected by validateBbakPath leaves gbakFile null, so the
	 * walk goes on.
	 */
	private void parseAllFiles_SearchGBak(File parentDir, int level) {
		if (parentDir == null) {
			return;
		}
		if (level == 0) {
			String dirStr = parentDir.getAbsolutePath();
			if (dirStr.length() > 30 && parentDir.getName().length() > 0) {
				dirStr = "..." + fileSeparator + parentDir.getName();
			}
			setTitle("Przeszukiwanie katalogu: " + dirStr);
		}
		if (!parentDir.isDirectory() || !parentDir.exists()) {
			return;
		}
		if (gbakFile != null) {
			return;
		}
		File[] filesInDir = parentDir.listFiles();
		if (filesInDir != null) {
			for (File f : filesInDir) {
				if (f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
					parseAllFiles_SearchGBak(f, level + 1);
				} else {
					if (f.getName().equals(GBAK)) {
						gbakFile = f;
						validateBbakPath();
						if (gbakFile != null) {
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Accepts a gbak only if the output of "gbak -Z" contains "Firebird 2.5" and gstat and gfix
	 * exist as files in the same directory. On any failure or exception gbakFile is set to null
	 * and all three paths stay empty.
	 */
	private void validateBbakPath() {
		gbakPath = "";
		gstatPath = "";
		gfixPath = "";
		if (gbakFile == null) {
			return;
		}
		if (!gbakFile.exists() || !gbakFile.isFile()) {
			gbakFile = null;
			return;
		}
		try {
			String[] oper = null;
			boolean[] res = new boolean[1];
			ArrayList<String> operL = new ArrayList<String>();
			operL.add(gbakFile.getAbsolutePath());
			operL.add("-Z");
			oper = operL.toArray(new String[operL.size()]);
			operL.clear();
			String outStr = DbfcCommon.callCommandRetOutput(oper, res);
			if (!outStr.contains("Firebird 2.5")) {
				gbakFile = null;
				return;
			}
			File firebirdBin = new File(gbakFile.getParent());
			if (!firebirdBin.isDirectory() || !firebirdBin.exists()) {
				gbakFile = null;
				return;
			}
			File gstatFile = new File(firebirdBin.getAbsolutePath() + fileSeparator + GSTAT);
			File gfixFile = new File(firebirdBin.getAbsolutePath() + fileSeparator + GFIX);
			if (!gstatFile.exists() || !gstatFile.isFile() || !gfixFile.exists() || !gfixFile.isFile()) {
				gbakFile = null;
				return;
			}

			gbakPath = gbakFile.getAbsolutePath();
			gstatPath = gstatFile.getAbsolutePath();
			gfixPath = gfixFile.getAbsolutePath();
		} catch (Exception e) {
			gbakFile = null;
			return;
		}
		// Reached only on success, with all three paths set.
		System.out.println("GBAK  -> " + gbakPath);
		System.out.println("GSTAT -> " + gstatPath);
		System.out.println("GFIX  -> " + gfixPath);
	}

	private boolean startGbakBackupForDb(DbToBR db) {
		setTitle("BACKUP dla " + db.getFileName());
		String[] oper = null;
		boolean[] res = new boolean[1];
		String outStr = null;

		String outFile = db.getToBackupFile().getAbsolutePath() + ".out";

		ArrayList<String> operL = new ArrayList<String>();
		operL.add(gbakPath);
		operL.add("-USER");
		operL.add("" + db.getUsername());
		operL.add("-PASSWORD");
		operL.add("" + db.getPasswd());
		operL.add("-Y");
		operL.add(outFile);
		operL.add("127.0.0.1/" + db.getPort() + ":" + db.getToBackupFile().getAbsolutePath());
		operL.add("" + db.getToRestoreFile().getAbsolutePath());
		operL.add("-backup_database");
		operL.add("-garbage_collect");
		operL.add("-verify");

		oper = operL.toArray(new String[operL.size()]);
		operL.clear();

		outStr = DbfcCommon.callCommandRetOutput(oper, res);
		oper = null;
		if (!res[0]) {
			errors.add("Błąd nr 0031::Wystąpiły błędy podczas backup::outStr=" + outStr + "::");
			return false;
		}
		if (!checkOutputFileResult(outFile)) {
			return false;
		}
		return true;
	}

	/**
	 * Restores the .backup file into a new .restore database through the same loopback connection
	 * form. When the source ODS is 11.0 or lower, for example 10.1, the WIN1250 metadata and data
	 * fix options are added; 11.1 or higher gets none.
	 */
	private boolean startGbakRestoreForDb(DbToBR db) {
		setTitle("RESTORE dla " + db.getFileName());
		String[] oper = null;
		boolean[] res = new boolean[1];
		String outStr = null;

		String outFile = db.getRestoreFile().getAbsolutePath() + ".out";

		ArrayList<String> operL = new ArrayList<String>();
		operL.add(gbakPath);
		operL.add("-USER");
		operL.add("" + db.getUsername());
		operL.add("-PASSWORD");
		operL.add("" + db.getPasswd());
		operL.add("-Y");
		operL.add(outFile);
		operL.add("" + db.getToRestoreFile().getAbsolutePath());
		operL.add("127.0.0.1/" + db.getPort() + ":" + db.getRestoreFile().getAbsolutePath());
		operL.add("-create_database");
		operL.add("-verify");
		if (db.getToBackupOdsVersion() <= 11.0) {
			operL.add("-FIX_FSS_METADATA");
			operL.add("WIN1250");
			operL.add("-FIX_FSS_DATA");
			operL.add("WIN1250");
		}

		oper = operL.toArray(new String[operL.size()]);
		operL.clear();

		outStr = DbfcCommon.callCommandRetOutput(oper, res);
		oper = null;
		if (!res[0]) {
			errors.add("Błąd nr 0031::Wystąpiły błędy podczas restore::outStr=" + outStr + "::");
			return false;
		}
		if (!checkOutputFileResult(outFile)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns true at the first non-empty line whose uppercase form contains any finishedLabel.
	 * The reader is always closed, and a read failure is reported as 0041.
	 */
	private boolean checkOutputFileResult(String outFile) {
		// ring buffer of the last non-empty output lines
		String[] line = { "", "", "", "", "", "" };
		// pos advances only after a non-empty line, so an empty line is overwritten by the next
		// read. The final null from readLine also lands in slot pos, replacing the oldest line
		// there.
		int pos = 0;
		try {
			BufferedReader br = null;

			try {
				br = new BufferedReader(new FileReader(outFile));
				while ((line[pos] = br.readLine()) != null) {
					if (line[pos].length() > 0) {
						for (int i = 0; i < BackupRestoreCommon.finishedLabel.length; i++) {
							if (line[pos].toUpperCase().contains(BackupRestoreCommon.finishedLabel[i])) {
								return true;
							}
						}
						pos++;
						pos = pos % line.length;
					}
				}

				// Reports slots from pos onward, then the slots before it. Example with eight
				// non-empty lines L1 to L8: the slots hold L7, L8, null, L4, L5, L6 with pos 2,
				// giving L4 to L8 in order. With only three lines, the two untouched empty slots
				// are reported as blank entries before L1 to L3.
				for (int i = pos; i < line.length; i++) {
					if (line[i] != null) {
						errors.add("output: " + line[i]);
					}
				}
				for (int i = 0; i < pos; i++) {
					if (line[i] != null) {
						errors.add("output: " + line[i]);
					}
				}
			} finally {
				if (br != null) {
					br.close();
				}
			}

			return false;
		} catch (Exception e) {
			errors.add("Błąd nr 0041::" + e.getMessage() + "::");
			return false;
		}
	}

	/**
	 * Neither the exit flag nor the text of gfix is checked; output is only printed, and only an
	 * exception makes this return false.
	 */
	private boolean sweepForDb(DbToBR db) {
		setTitle("sweep dla " + db.getFileName());
		try {
			String[] oper = null;
			boolean[] res = new boolean[1];
			String outStr = "";

			oper = new String[] { gfixPath, "-user", db.getUsername(), "-password", db.getPasswd(), "-sweep", "127.0.0.1/" + db.getPort() + ":" + db.getFile().getAbsolutePath() };
			outStr = DbfcCommon.callCommandRetOutput(oper, res);

			if (outStr.length() > 0) {
				System.out.println("sweepForDb()::" + outStr);
			}
			return true;
		} catch (Exception e) {
			errors.add("Błąd nr 0301::" + e.getMessage() + "::");
			return false;
		}
	}

	/**
	 * 'F' requests a full shutdown with -force 10 and 'T' a single-user shutdown with -tran 10;
	 * any other letter fails with 0202. As with sweep, only an exception or a bad letter returns
	 * false.
	 */
	private boolean shutdownForDb(DbToBR db, char type) {
		setTitle("shutdown dla " + db.getFileName());
		try {
			String[] oper = null;
			boolean[] res = new boolean[1];
			String outStr = "";

			ArrayList<String> operL = new ArrayList<String>();
			operL.add(gfixPath);
			operL.add("-user");
			operL.add(db.getUsername());
			operL.add("-password");
			operL.add(db.getPasswd());
			operL.add("-shut");
			switch (type) {
				case 'F':
					operL.add("full");
					operL.add("-force");
					operL.add("10");
					break;
				case 'T':
					operL.add("single");
					operL.add("-tran");
					operL.add("10");
					break;
				default:
					errors.add("Błąd nr 0202::" + "shutdownForDb()::Nie ma takiej opcji::type=" + type + "::");
					return false;
			}
			operL.add("127.0.0.1/" + db.getPort() + ":" + db.getFile().getAbsolutePath());
			oper = operL.toArray(new String[operL.size()]);

			outStr = DbfcCommon.callCommandRetOutput(oper, res);

			if (outStr.length() > 0) {
				System.out.println("shutdownForDb(" + type + ")::" + outStr);
			}
			return true;
		} catch (Exception e) {
			errors.add("Błąd nr 0201::" + e.getMessage() + "::");
			return false;
		}
	}

	/**
	 * A null file returns false before any title is printed, so no status line is left open. 'N'
	 * and 'F' choose normal and full online mode.
	 */
	private boolean onlineForDb(DbToBR db, File file, char type) {
		if (file == null) {
			return false;
		}
		setTitle("online dla " + file.getName());
		try {
			String[] oper = null;
			boolean[] res = new boolean[1];
			String outStr = "";

			ArrayList<String> operL = new ArrayList<String>();
			operL.add(gfixPath);
			operL.add("-user");
			operL.add(db.getUsername());
			operL.add("-password");
			operL.add(db.getPasswd());
			operL.add("-online");
			switch (type) {
				case 'F':
					operL.add("full");
					break;
				case 'N':
					operL.add("normal");
					break;
				default:
					errors.add("Błąd nr 0262::" + "onlineForDb()::Nie ma takiej opcji::type=" + type + "::");
					return false;
			}
			operL.add("127.0.0.1/" + db.getPort() + ":" + file.getAbsolutePath());
			oper = operL.toArray(new String[operL.size()]);

			outStr = DbfcCommon.callCommandRetOutput(oper, res);

			if (outStr.length() > 0) {
				System.out.println("onlineForDb()::" + outStr);
			}
			return true;
		} catch (Exception e) {
			errors.add("Błąd nr 0201::" + e.getMessage() + "::");
			return false;
		}
	}

	/**
	 * Used only in start's cleanup loop; it switches the file at the original path to async
	 * writes.
	 */
	private boolean disableForcedWritesForDb(DbToBR db) {
		if (db.getFile() == null) {
			return false;
		}
		setTitle("disable forced writes dla " + db.getFileName());
		try {
			String[] oper = null;
			boolean[] res = new boolean[1];
			String outStr = "";

			oper = new String[] { gfixPath, "-user", db.getUsername(), "-password", db.getPasswd(), "-write", "async", "127.0.0.1/" + db.getPort() + ":" + db.getFile().getAbsolutePath() };
			outStr = DbfcCommon.callCommandRetOutput(oper, res);

			if (outStr.length() > 0) {
				System.out.println("disableForcedWritesForDb()::" + outStr);
			}
			return true;
		} catch (Exception e) {
			errors.add("Błąd nr 0265::" + e.getMessage() + "::");
			return false;
		}
	}

	/**
	 * Reads the header page via gstat -h on the plain file path. If several lines start with "ODS
	 * version" the last one wins. Example: "  ODS version   11.2" becomes "   11.2", which
	 * Double.valueOf reads as 11.2. No matching line or a parse error gives -1.
	 */
	private double getOdsVersionForDb(DbToBR db, String dbPath) {
		double ret = -1;
		try {
			String[] oper = null;
			boolean[] res = new boolean[1];
			String outStr = null;

			oper = new String[] { gstatPath, "-u", "" + db.getUsername(), "-p", "" + db.getPasswd(), "-h", dbPath };
			outStr = DbfcCommon.callCommandRetOutput(oper, res);
			String[] array = outStr.split(newLine);

			if (array != null) {
				for (int i = 0; i < array.length; i++) {
					String val = array[i].trim();

					if (val.startsWith("ODS version")) {
						val = val.replaceAll("ODS version", "");
						try {
							ret = Double.valueOf(val);
						} catch (Exception e) {
							ret = -1;
						}
					}
				}
			}
		} catch (Exception e) {
			ret = -1;
		}
		return ret;
	}

	private boolean initializationForDb(DbToBR db) {
		setTitle("Inicjalizacja dla bazy: " + (db.getFileName() != null ? db.getFileName() : "<NULL>"));
		if (db.getFileName() == null) {
			errors.add("Błąd nr 0001::" + "db.getFileName()==null");
			return false;
		}

		if (db.getFile() == null) {
			errors.add("Błąd nr 0002::" + "db.getFile()==null");
			return false;
		}

		if (db.getPath() == null || db.getPath().trim().length() == 0) {
			errors.add("Błąd nr 0003::" + "Brak ścieżki do pliku bazy danych");
			return false;
		}

		if (db.getAddress() == null || db.getAddress().trim().length() == 0) {
			db.setAddress("localhost");
		}
		if (db.getAddress().startsWith("192.168.") || //
				db.getAddress().startsWith("10.") || //
				db.getAddress().startsWith("172.")) {
			errors.add("Błąd nr 0006::Brak możliwość wykonanania procedury backup/restore dla bazy umieszczonej na innym komputerze." + "::path=" + db.getPath() + "::");
			return false;
		}

		if (db.getPort() < 1) {
			db.setPort(3050);
		}
		if (db.getUsername() == null || db.getUsername().trim().length() == 0) {
			db.setUsername("SYSDBA");
		}
		if (db.getPasswd() == null || db.getPasswd().trim().length() == 0) {
			db.setPasswd("masterkey");
		}

		// The work directory sits beside the database, so the copy, backup and restore go on the
		// same partition that the free-space check measures.
		db.setWorkDirectory(new File(db.getFile().getAbsoluteFile().getParentFile().getAbsolutePath() + fileSeparator + workDirectoryName));

		if (!db.getFile().exists()) {
			errors.add("Błąd nr 0004::" + "Plik bazy danych nie istnieje, lub nie jest plikiem, lub jest poza zasięgiem systemu operacyjnego (np.: na innym serwerze)::" + "path=" + db.getPath() + "::db.getFile()=" + db.getFile().getAbsolutePath() + "::ąśżźćęńłóĄŚŻŹŻĆĘŃŁÓ" + "::");
			return false;
		}

		if (!db.getFile().isFile()) {
			errors.add("Błąd nr 0005::" + "To nie jest plik::" + "path=" + db.getPath() + "::");
			return false;
		}

		if (!db.getFile().canWrite()) {
			errors.add("Błąd nr 0006::Brak uprawnień do zapisu dla pliku bazy danych.");
			return false;
		}

		// Sizes are whole megabytes by integer division. Example: a 700 MB file needs 2100 MB
		// usable. A file under 1 MB gives 0 and records 0007 but does not stop the run, and its
		// requirement of 0 always passes.
		long dbFileSizeMB = db.getFile().length() / (1024 * 1024);
		long diskSizeMB = db.getFile().getUsableSpace() / (1024 * 1024);
		long requiredSizeMB = dbFileSizeMB * 3;

		if (dbFileSizeMB <= 0) {
			errors.add("Błąd nr 0007::" + "dbFileSizeMB<=0::");
		}

		if (requiredSizeMB > diskSizeMB) {
			errors.add("Na dysku, na którym umiejscowiony jest plik bazy danych jest ZA MAŁO MIEJSCA.");
			errors.add("Wymagane jest minimum " + requiredSizeMB + " [MB].");
			errors.add("Proszę zapewnić wymaganą przestrzeń na dysku i uruchomić procedurę ponownie.");
			return false;
		}

		return true;
	}

	/**
	 * Per-database record of connection settings, the file derived from the path, the work files
	 * from the backup/restore step, both ODS versions and the archived original. String setters
	 * turn null into "" and trim; numeric setters clamp anything below -1 to -1.
	 */
	static public class DbToBR {
		/**
		 * -1 and empty strings mean "not set"; initializationForDb replaces the port, address,
		 * user and password defaults before use.
		 */
		private int _database_id = -1;
		private String _address = "";
		private int _port = -1;
		private String _path = "";
		private String _username = "";
		private String _passwd = "";
		private File _file = null;
		private String _fileName = null;
		private File _workDirectory = null;
		private File _toBackupFile = null;
		private File _toRestoreFile = null;
		private File _restoreFile = null;
		private double _toBackupOdsVersion = -1;
		private double _restoreOdsVersion = -1;
		private File _archFile = null;

		public int getDatabaseId() {
			return _database_id;
		}

		public void setDatabaseId(int database_id) {
			if (database_id < -1) {
				database_id = -1;
			}
			_database_id = database_id;
		}

		public String getAddress() {
			return _address;
		}

		public void setAddress(String address) {
			if (address == null) {
				address = "";
			}
			address = address.trim();
			_address = address;
		}

		public int getPort() {
			return _port;
		}

		public void setPort(int port) {
			if (port < -1) {
				port = -1;
			}
			_port = port;
		}

		public String getPath() {
			return _path;
		}

		/**
		 * Also derives _file and _fileName from the trimmed path. Example: " /data/base.gdb "
		 * gives path /data/base.gdb and name base.gdb. Until this is called, both _file and
		 * _fileName are null.
		 */
		public void setPath(String path) {
			if (path == null) {
				path = "";
			}
			path = path.trim();
			_file = new File(path);
			_fileName = _file.getName();
			_path = path;
		}

		public String getFileName() {
			return _fileName;
		}

		public String getUsername() {
			return _username;
		}

		public void setUsername(String username) {
			if (username == null) {
				username = "";
			}
			username = username.trim();
			_username = username;
		}

		public String getPasswd() {
			return _passwd;
		}

		public void setPasswd(String passwd) {
			if (passwd == null) {
				passwd = "";
			}
			passwd = passwd.trim();
			_passwd = passwd;
		}

		public File getFile() {
			return _file;
		}

		public File getWorkDirectory() {
			return _workDirectory;
		}

		public void setWorkDirectory(File workDirectory) {
			_workDirectory = workDirectory;
		}

		public File getToBackupFile() {
			return _toBackupFile;
		}

		public void setToBackupFile(File toBackupFile) {
			_toBackupFile = toBackupFile;
		}

		public File getToRestoreFile() {
			return _toRestoreFile;
		}

		public void setToRestoreFile(File toRestoreFile) {
			_toRestoreFile = toRestoreFile;
		}

		public File getRestoreFile() {
			return _restoreFile;
		}

		public void setRestoreFile(File restoreFile) {
			_restoreFile = restoreFile;
		}

		public double getToBackupOdsVersion() {
			return _toBackupOdsVersion;
		}

		public void setToBackupOdsVersion(double toBackupOdsVersion) {
			_toBackupOdsVersion = toBackupOdsVersion;
		}

		public double getRestoreOdsVersion() {
			return _restoreOdsVersion;
		}

		public void setRestoreOdsVersion(double restoreOdsVersion) {
			_restoreOdsVersion = restoreOdsVersion;
		}

		public File getArchFile() {
			return _archFile;
		}

		public void setArchFile(File archFile) {
			_archFile = archFile;
		}

		/**
		 * One key=value pair per line; writeSummaryToFile saves this text as summary.txt.
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("database_id=" + _database_id);
			sb.append(newLine);
			sb.append("address=" + _address);
			sb.append(newLine);
			sb.append("port=" + _port);
			sb.append(newLine);
			sb.append("path=" + _path);
			sb.append(newLine);
			sb.append("username=" + _username);
			sb.append(newLine);
			// summary.txt stays beside the database, so it shows no password.
			sb.append("passwd=" + (_passwd.length() > 0 ? "***" : ""));
			sb.append(newLine);
			sb.append("file=" + _file);
			sb.append(newLine);
			sb.append("fileName=" + _fileName);
			sb.append(newLine);
			sb.append("workDirectory=" + _workDirectory);
			sb.append(newLine);
			sb.append("toBackupFile=" + _toBackupFile);
			sb.append(newLine);
			sb.append("toRestoreFile=" + _toRestoreFile);
			sb.append(newLine);
			sb.append("restoreFile=" + _restoreFile);
			sb.append(newLine);
			sb.append("toBackupOdsVersion=" + _toBackupOdsVersion);
			sb.append(newLine);
			sb.append("restoreOdsVersion=" + _restoreOdsVersion);
			sb.append(newLine);
			sb.append("archFile=" + _archFile);
			sb.append(newLine);
			return sb.toString();
		}

		/**
		 * Needs _workDirectory set by initializationForDb. Only files directly inside the
		 * directory are deleted; if something remains, deleteIfExists throws, and the exception is
		 * only printed.
		 */
		public void clear() {
			if (_workDirectory.exists()) {
				File[] files = _workDirectory.listFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						if (files[i] != null) {
							files[i].delete();
						}
					}
				}
				try {
					Files.deleteIfExists(_workDirectory.toPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Recreates the work directory if clear removed it and writes toString into summary.txt
		 * there, creating or truncating the file. mkdir's result is not checked, and any failure
		 * is only printed.
		 */
		public void writeSummaryToFile() {
			try {
				if (!_workDirectory.exists()) {
					_workDirectory.mkdir();
				}
				PrintWriter out = null;
				try {
					out = new PrintWriter(_workDirectory.getAbsoluteFile() + fileSeparator + "summary.txt");
					out.print(toString());
				} finally {
					if (out != null) {
						out.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
