/*
 * Checks the system information tabs, the log file service and the restart service of the web
 * administration on the shared server. Test order follows @Order; only the restart test carries
 * one, Integer.MAX_VALUE, which is above the default given to tests without it, so it runs last
 * and the server it stops is not needed by the other tests. The first two tests call servlets
 * in-process through MngServer.servlet, while the restart goes over HTTP through MngServer.rpc, as
 * a browser call would.
 */
package com.zenreren.dbfc.mng.base.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.zenreren.dbfc.ProgramFolder;
import com.zenreren.dbfc.mng.base.client.general.LogFilesSerial;
import com.zenreren.dbfc.mng.base.client.general.SystemInfoSerial.SIItem;

/** System info, log files and restart of the web administration. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MngSystemTest {

	@BeforeAll
	static void server() throws Exception {
		MngServer.start();
	}

	/**
	 * Joins the items into name=value pairs in one string for contains checks; a null array gives
	 * "[]" instead of throwing.
	 */
	static String text(SIItem[] items) {
		return Arrays.toString(items == null ? new SIItem[0] : Arrays.stream(items).map(i -> i.getName() + "=" + i.getValue()).toArray());
	}

	@Test
	void systemInfoShowsEveryTab() throws Exception {
		SystemInfoServiceImpl si = MngServer.servlet(new SystemInfoServiceImpl(), MngServer.session());
		assertTrue(text(si.getSystemInfoList()).contains("java.version"));
		assertTrue(text(si.getSystemInfoList()).contains("getAttributeNames="), text(si.getSystemInfoList()));
		assertTrue(text(si.getFromDbList()).contains("3.0"), text(si.getFromDbList()));
		assertTrue(text(si.getPlikiKonfiguracyjne()).contains("db_path"), text(si.getPlikiKonfiguracyjne()));
		assertTrue(si.getInterfacesList().length > 0);
		// Index 2 of the character listing is the block 0x780 to 0x7BF, and its value must end
		// with the last character of that block.
		SIItem syriac = si.listUtf8Characters()[2];
		assertEquals("0x780 - 0x7BF", syriac.getName());
		assertTrue(syriac.getValue().endsWith("\u07BF"));
		assertTrue(si.getSessionData().length > 0);
	}

	@Test
	void logFilesAreListedShownAndCleared() throws Exception {
		File log = new File(ProgramFolder.DIR, "log/test-clear.rep");
		// The log file is written directly in the program folder, so the service sees it as it
		// would see any other log.
		Files.writeString(log.toPath(), "line one\n");
		LogFilesServiceImpl lf = MngServer.servlet(new LogFilesServiceImpl(), MngServer.session());
		assertTrue(Arrays.stream(lf.getLogFilesList(false)).anyMatch(i -> i.getName().equals("test-clear.rep")));
		LogFilesSerial.FileContent content = lf.getFile("test-clear.rep");
		assertTrue(content.content.contains("line one"), content.content);
		// clearFile answers an empty string on success; the file is then gone, and the full
		// listing (true) shows it under the name with ".0".
		assertTrue(lf.clearFile("test-clear.rep").isEmpty());
		assertFalse(log.exists());
		assertTrue(Arrays.stream(lf.getLogFilesList(true)).anyMatch(i -> i.getName().equals("test-clear.rep.0")));
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void restartStopsTheServer() throws Exception {
		String answer = MngServer.rpc("RestartServerSrv", "com.zenreren.dbfc.mng.base.client.general.RestartServerService",
				"restart", "RestartServerSerial$Result");
		// The answer must be a GWT success line, and the server process must then end within 40
		// seconds.
		assertTrue(answer.startsWith("//OK"), answer);
		assertTrue(MngServer.process.waitFor(40, TimeUnit.SECONDS), "the server did not stop");
	}
}
