/*
 * Checks time ranges, scheduled procedures (regular and one-shot cron entries), their run log and
 * archiving entries of the web administration through the Cron, TimeArrange and Archiving
 * servlets. New cron and archiving entries each get their own time range with DEFAULT_TXT as its
 * text; the range is kept on edit and removed together with its entry. Run log and one-shot rows
 * are written straight into the tables with sql(), which runs a statement through TDBfCInterClient
 * and requires an empty error. These rows are deleted again within the same test.
 */
package com.zenreren.dbfc.mng.base.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.zenreren.dbfc.mng.base.client.archiving.ArchivingSerial;
import com.zenreren.dbfc.mng.base.client.common.TimeArrangeSerial;
import com.zenreren.dbfc.mng.base.client.cron.CronSerial;
import com.zenreren.dbfc.server.interclient.TDBfCInterClient;

/** Time ranges, scheduled procedures (cron) and archiving of databases in the web administration. */
class MngScheduleTest {

	/**
	 * Text form of the time range a new entry gets: every month, weekday and day of month, at hour
	 * 0 and minute 0; MngMeterTest compares against it too.
	 */
	static final String DEFAULT_TXT = "miesiace: *; dni tyg. (1=pn): *; dni mies.: *; godz.: 0; min.: 0";

	@BeforeAll
	static void server() throws Exception {
		MngServer.start();
	}

	static CronServiceImpl cron() throws Exception {
		return MngServer.servlet(new CronServiceImpl(), MngServer.session());
	}

	static TimeArrangeServiceImpl timeArrange() throws Exception {
		return MngServer.servlet(new TimeArrangeServiceImpl(), MngServer.session());
	}

	static ArchivingServiceImpl archiving() throws Exception {
		return MngServer.servlet(new ArchivingServiceImpl(), MngServer.session());
	}

	/** adds (id -1) or saves a scheduled procedure as CronEdit does; returns its id */
	static int saveCron(int id, String name, boolean enabled) throws Exception {
		CronSerial.Item ci = new CronSerial.Item();
		ci.setIdDbfcCronProc(id);
		ci.setProcName(name);
		ci.setEnabled(enabled);
		// The database comes from the first database choice that getCronProcParams(-1) offers.
		ci.setIdDbfcDatabase(cron().getCronProcParams(-1)[0].getDbIdDbfcDatabase());
		CronSerial.Result r = cron().setCronProcParams(ci)[0];
		assertTrue(r.res, r.error);
		// The id is looked up by procedure name, so names must be unique among cron entries; get()
		// throws if none was saved.
		return Arrays.stream(cron().getCronList()).filter(i -> i.getProcName().equals(name)).findFirst().get().getIdDbfcCronProc();
	}

	static CronSerial.Item cronRecord(int id) throws Exception {
		// The entry's own record is the mode 1 entry; the rest are database choices with mode 10.
		return Arrays.stream(cron().getCronProcParams(id)).filter(i -> i.getMode() == 1).findFirst().orElse(null);
	}

	static void sql(String sql) throws Exception {
		TDBfCInterClient ic = new TDBfCInterClient();
		ic.setSQL(sql);
		ic.execute();
		assertEquals("", ic.getResponse().getError());
	}

	@Test
	void timeRangeIsShownSavedAndGivenAsText() throws Exception {
		int id = saveCron(-1, "TEST_TA_PROC", true);
		try {
			int ta = cronRecord(id).getIdDbfcTimeArrange();
			TimeArrangeSerial.Item item = timeArrange().getTimeArrangeParams(ta)[0];
			assertEquals(ta, item.getIdDbfcTimeArrange());
			assertEquals(DEFAULT_TXT, timeArrange().getTimeArrangeAsText(ta));

			// Month and weekday indexes are 0-based while the text is 1-based: clearing month
			// index 1 gives "1,3-12", and clearing weekday indexes 5 and 6 leaves "1-5".
			item.setMonths(1, false);
			for (int d = 5; d < 7; d++)
				item.setWeekDays(d, false);
			// Hour indexes are the hours themselves: clearing 0 and setting 8 and 12 to 14 gives
			// "8,12-14", and the default minute 0 stays beside the added 30.
			item.setHours(0, false);
			item.setHours(8, true);
			for (int h = 12; h <= 14; h++)
				item.setHours(h, true);
			item.setMinutes(30, true);
			TimeArrangeSerial.Result r = timeArrange().setTimeArrangeParams(item)[0];
			assertTrue(r.res, r.error);
			assertEquals("miesiace: 1,3-12; dni tyg. (1=pn): 1-5; dni mies.: *; godz.: 8,12-14; min.: 0,30",
					timeArrange().getTimeArrangeAsText(ta));
			assertEquals(timeArrange().getTimeArrangeAsText(ta), cronRecord(id).getTimeArrangeTxt());
			// Hours are stored as a 24-character string with '1' at each chosen hour, here at
			// positions 8, 12, 13 and 14.
			assertEquals("000000001000111000000000", timeArrange().getTimeArrangeParams(ta)[0].getHours());
		} finally {
			assertTrue(cron().deleteCronProc(id)[0].res);
		}
	}

	@Test
	void cronProcIsListedAddedEditedAndDeleted() throws Exception {
		int id = saveCron(-1, "TEST_CRON_PROC", true);
		CronSerial.Item listed = Arrays.stream(cron().getCronList()).filter(i -> i.getIdDbfcCronProc() == id).findFirst().get();
		assertTrue(listed.isEnabled());
		assertEquals(DEFAULT_TXT, listed.getTimeArrangeTxt());
		assertEquals("", listed.getLastExecuteTxt());
		// saveCron picked the first database choice, which the list shows as database 0.
		assertEquals(0, listed.getDatabaseId());

		CronSerial.Item[] params = cron().getCronProcParams(id);
		assertEquals(1, params[params.length - 1].getMode());
		assertTrue(Arrays.stream(params, 0, params.length - 1).allMatch(i -> i.getMode() == 10));
		// The record refers to the same database row as the first choice.
		assertEquals(params[0].getDbIdDbfcDatabase(), params[params.length - 1].getIdDbfcDatabase());

		assertEquals(id, saveCron(id, "TEST_CRON_PROC_2", false));
		CronSerial.Item edited = cronRecord(id);
		assertEquals("TEST_CRON_PROC_2", edited.getProcName());
		assertFalse(edited.isEnabled());

		sql("insert into DBFC_CRON_PROC_REG (ID_DBFC_CRON_PROC, PROCEDURE_NAME, EXE_TIME_TRIGGERED, EXE_EXCEPTION, DURATION)"
				+ " values (" + id + ", 'TEST_CRON_PROC_2', '2030-01-02 03:04:05', 'boom', 42)");
		// The test expects the inserted row first in the run log; the row is deleted before the
		// assertion, so a failed comparison leaves the table as it was.
		CronSerial.ItemReg reg = cron().getCronRegList()[0];
		sql("delete from DBFC_CRON_PROC_REG where ID_DBFC_CRON_PROC = " + id);
		// The Timestamp's toString adds the ".0" fraction after the seconds.
		assertEquals("TEST_CRON_PROC_2 2030-01-02 03:04:05.0 boom 42",
				reg.getProcName() + " " + reg.getExeTimeTriggered() + " " + reg.getException() + " " + reg.getDuration());
		CronSerial.Result del = cron().deleteCronProc(id)[0];
		assertTrue(del.res, del.error);
		assertTrue(Arrays.stream(cron().getCronList()).noneMatch(i -> i.getIdDbfcCronProc() == id));
	}

	@Test
	void cronListGivesRegularProcsBeforeOneShotOnes() throws Exception {
		sql("insert into DBFC_CRON_PROC_ONCE (PROCEDURE_NAME, EXECUTE_TIME) values ('TEST_CRON_ONCE', '2030-01-02 03:04:05')");
		int id = saveCron(-1, "TEST_CRON_AFTER_ONCE", true);
		try {
			CronSerial.Item[] list = cron().getCronList();
			// lastRegular ends as the index of the last regular row and firstOnce as the index of
			// the first one-shot row; with three regular rows and one one-shot row they are 2 and
			// 3, so the order holds.
			int lastRegular = -1, firstOnce = list.length;
			for (int i = 0; i < list.length; i++) {
				if (list[i].getIdDbfcCronProc() > 0)
					lastRegular = i;
				if (list[i].getIdDbfcCronProcOnce() > 0 && i < firstOnce)
					firstOnce = i;
			}
			assertTrue(lastRegular < firstOnce, "regular row " + lastRegular + " after one-shot row " + firstOnce);
			// One-shot rows have IdDbfcCronProc 0; the inserted one is expected last, with its run
			// time as text and the executed text "nie".
			CronSerial.Item once = list[list.length - 1];
			assertEquals("TEST_CRON_ONCE", once.getProcName());
			assertEquals(0, once.getIdDbfcCronProc());
			assertEquals("2030-01-02 03:04:05", once.getExecuteTimeTxt());
			assertEquals("nie", once.getExecutedTxt());
		} finally {
			sql("delete from DBFC_CRON_PROC_ONCE where PROCEDURE_NAME = 'TEST_CRON_ONCE'");
			assertTrue(cron().deleteCronProc(id)[0].res);
		}
	}

	@Test
	void newEntriesGetTheirOwnDefaultTimeRangeAndKeepItWhenEdited() throws Exception {
		int first = saveCron(-1, "TEST_CRON_TA_1", true);
		int second = saveCron(-1, "TEST_CRON_TA_2", true);
		int ta = cronRecord(first).getIdDbfcTimeArrange();
		assertTrue(ta > 0);
		// Each new entry gets its own time range, so the two ids differ.
		assertNotEquals(ta, cronRecord(second).getIdDbfcTimeArrange());
		saveCron(first, "TEST_CRON_TA_1", false);
		assertEquals(ta, cronRecord(first).getIdDbfcTimeArrange());
		assertTrue(cron().deleteCronProc(first)[0].res);
		assertTrue(cron().deleteCronProc(second)[0].res);
		// Deleting the entry removes its time range as well, so that range's params come back as
		// an empty array.
		assertEquals(0, timeArrange().getTimeArrangeParams(ta).length);
	}

	@Test
	void archivingIsListedAddedEditedAndDeleted() throws Exception {
		// With id -1 the result is the database choices as mode 10 entries, followed by the
		// default record with mode 1, which offers 20 stored files.
		ArchivingSerial.Item[] fresh = archiving().getArchivingDbParams(-1);
		ArchivingSerial.Item defaults = fresh[fresh.length - 1];
		assertEquals(1, defaults.getMode());
		assertEquals(20, defaults.getMaxStoredFiles());
		assertTrue(fresh[0].getMode() == 10 && fresh[0].getDbIdDbfcDatabase() > 0);

		ArchivingSerial.Item item = new ArchivingSerial.Item();
		item.setidDbfcArchivingDb(-1);
		item.setIdDbfcDatabase(fresh[0].getDbIdDbfcDatabase());
		item.setEnabled(true);
		item.setMaxStoredFiles(7);
		item.setDestPathBackup("/tmp/test-arch-backup");
		item.setDestPathStore("/tmp/test-arch-store");
		ArchivingSerial.Result r = archiving().setArchivingDbParams(item)[0];
		assertTrue(r.res, r.error);
		ArchivingSerial.Item listed = Arrays.stream(archiving().getArchivingList())
				.filter(i -> i.getDestPathBackup().equals("/tmp/test-arch-backup")).findFirst().get();
		int id = listed.getidDbfcArchivingDb();
		try {
			assertEquals(id, listed.getArchivingID());
			assertEquals(7, listed.getMaxStoredFiles());
			assertEquals(DEFAULT_TXT, listed.getTimeArrangeTxt());

			// The record is read at the same index as the default record, which assumes the number
			// of database choices has not changed since.
			ArchivingSerial.Item record = archiving().getArchivingDbParams(id)[fresh.length - 1];
			int ta = record.getIdDbfcTimeArrange();
			assertTrue(ta > 0);
			assertEquals("/tmp/test-arch-store", record.getDestPathStore());
			item.setidDbfcArchivingDb(id);
			item.setEnabled(false);
			item.setMaxStoredFiles(3);
			assertTrue(archiving().setArchivingDbParams(item)[0].res);
			record = archiving().getArchivingDbParams(id)[fresh.length - 1];
			assertFalse(record.isEnabled());
			assertEquals(3, record.getMaxStoredFiles());
			assertEquals(ta, record.getIdDbfcTimeArrange());
			sql("insert into DBFC_ARCHIVING_DB_REG (ID_DBFC_ARCHIVING_DB, DATABASE_ID, EXE_TIME_TRIGGERED, EXE_EXCEPTION, DURATION)"
					+ " values (" + id + ", 0, '2030-01-02 03:04:05', '', 1500)");
			ArchivingSerial.ItemReg reg = archiving().getArchivingRegList()[0];
			// Deleted before the assertion, so a failed comparison still leaves the run log as it
			// was.
			sql("delete from DBFC_ARCHIVING_DB_REG where ID_DBFC_ARCHIVING_DB = " + id);
			assertEquals("0 2030-01-02 03:04:05.0 1500", reg.getDatabaseID() + " " + reg.getExeTimeTriggered() + " " + reg.getDuration());
		} finally {
			ArchivingSerial.Result del = archiving().deleteArchivingDb(id)[0];
			assertTrue(del.res, del.error);
		}
		assertTrue(Arrays.stream(archiving().getArchivingList()).noneMatch(i -> i.getidDbfcArchivingDb() == id));
	}
}
