/*
 * Walks update packages through their life on the shared server in a fixed @Order sequence, each
 * step relying on the state the earlier ones left. The file store root is set to tmp/array, packs
 * are added by browser upload, by URL and by a server path, one is installed, a second install and
 * a removal are refused, the install is confirmed through a stored procedure, and a pack is
 * removed. File names carry RUN, a per-run time stamp, so packs from earlier runs never match. A
 * local HttpServer serves the URL pack and stalls partway so progress can be read mid-transfer,
 * until the latch rest releases it.
 */
package com.zenreren.dbfc.mng.base.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.sun.net.httpserver.HttpServer;
import com.zenreren.dbfc.ProgramFolder;
import com.zenreren.dbfc.mng.base.client.upgrader.UpgraderSerial;
import com.zenreren.dbfc.server.interclient.TDBfCInterClient;

/** Update packages (System › Aktualizacje): added three ways into the file store, installed, removed. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MngUpgraderTest {

	/**
	 * Root of the file store, set in server(); stored() looks for packs in its upgrader directory.
	 */
	static final File ROOT = new File(ProgramFolder.DIR, "tmp/array");
	static final String RUN = "t" + System.currentTimeMillis();
	static UpgraderServiceImpl up;
	static HttpServer http;
	/**
	 * Counted down by the URL test once it has read the progress, letting the local server send
	 * the rest of the pack.
	 */
	static final CountDownLatch rest = new CountDownLatch(1);
	/**
	 * 100 KiB served as the URL pack; only its length is checked.
	 */
	static final byte[] URL_PACK = new byte[100 * 1024];

	@BeforeAll
	static void server() throws Exception {
		MngServer.start();
		ROOT.mkdirs();
		// The store root must be accepted before any pack is added, since packs are stored under
		// it.
		assertTrue(MngServer.servlet(new ArrayServiceImpl(), MngServer.session()).setRootDir(ROOT.getPath())[0]);
		up = MngServer.servlet(new UpgraderServiceImpl(), MngServer.session());
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/pkg/", ex -> {
			// Paths not ending in .zip get a 404 with no body; the refusal test uses this with a
			// URL lacking the extension.
			if (!ex.getRequestURI().getPath().endsWith(".zip")) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			// The full length is declared but only 16 KiB are sent before the wait, so the client
			// sees 16384 of 102400 bytes, 16 percent, inside the 10 to 40 range the URL test
			// expects.
			ex.sendResponseHeaders(200, URL_PACK.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(URL_PACK, 0, 16 * 1024);
				out.flush();
				// The wait is bounded at 20 seconds, so the handler ends even if the latch is
				// never counted down.
				rest.await(20, TimeUnit.SECONDS);
				out.write(URL_PACK, 16 * 1024, URL_PACK.length - 16 * 1024);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		http.start();
	}

	@AfterAll
	static void stop() {
		http.stop(0);
		// The upload pack is removed by test 8; the url and disk packs are removed here if still
		// listed.
		for (String name : new String[] { "url-" + RUN + ".zip", "disk-" + RUN + ".zip" })
			if (pack(true, name) != null)
				up.removePack(pack(true, name).getIdDbfcUpgraderPack());
	}

	/**
	 * Finds a pack by file name in the full list (all true) or the default list; null when absent.
	 */
	static UpgraderSerial.UpgraderItem pack(boolean all, String fileName) {
		return Arrays.stream(up.getPackageList(all)).filter(i -> i.getFileName().equals(fileName)).findFirst().orElse(null);
	}

	/** the files of the pack directory of the file store stored under this name */
	static File[] stored(String fileName) {
		// Stored files end with an underscore and the original name, so the filter matches on that
		// suffix; listFiles gives null when the directory is missing, turned into an empty array.
		File[] files = new File(ROOT, "upgrader").listFiles((d, n) -> n.endsWith("_" + fileName));
		return files == null ? new File[0] : files;
	}

	static void assertAdded(String fileName) {
		UpgraderSerial.UpgraderItem p = pack(true, fileName);
		assertNotNull(p, fileName);
		// Status 3 with this name marks a new pack ready to install, and exactly one stored file
		// must exist for it.
		assertEquals(3, p.getStatus());
		assertEquals("Nowy - gotowy do instalacji", p.getStatusName());
		assertEquals(1, stored(fileName).length);
	}

	@Test
	@Order(1)
	void openingTheScreenStartsAndListsThePacksWithTheirStatus() throws Exception {
		UpgraderSerial.StartResult start = up.start();
		assertTrue(start.res, start.error);
		assertNotNull(up.getPackageList(false));
		// getStatus(-1) returns one row for each pack of the full list.
		assertEquals(up.getPackageList(true).length, up.getStatus(-1).length);
	}

	@Test
	@Order(2)
	void aFileSentFromTheBrowserIsAdded() throws Exception {
		String name = "upload-" + RUN + ".zip";
		String b = "----dbfc" + RUN;
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + MngServer.HTTP_PORT
				+ "/admin/mngserverdbfc/UpgraderSrv_fileupload").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		try (OutputStream out = c.getOutputStream()) {
			// A multipart body with one file part named upload; the servlet answers a plain OK.
			out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"upload\"; filename=\"" + name
					+ "\"\r\nContent-Type: application/zip\r\n\r\npack content\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		c.getInputStream().transferTo(answer);
		assertEquals("OK", answer.toString(StandardCharsets.UTF_8).trim());
		assertAdded(name);
	}

	@Test
	@Order(3)
	void aUrlIsDownloadedWithProgress() throws Exception {
		String name = "url-" + RUN + ".zip";
		// The download runs on another thread because the handler blocks after 16 KiB; the loop
		// polls the status for up to 10 seconds until bytes are counted.
		CompletableFuture<UpgraderSerial.Result> res = CompletableFuture.supplyAsync(() -> up.uploadFromUrl(
				"http://127.0.0.1:" + http.getAddress().getPort() + "/pkg/" + name));
		UpgraderSerial.DownloadingStatus s = up.getDownloadingStatus();
		for (long end = System.currentTimeMillis() + 10000; s.getCount() == 0 && System.currentTimeMillis() < end; s = up.getDownloadingStatus())
			Thread.sleep(20);
		assertTrue(s.getProgress() > 10 && s.getProgress() < 40, s.getProgress() + " " + s.getState());
		assertTrue(s.getState().contains(name), s.getState());
		// Releasing the latch lets the rest be sent; afterwards progress is 100 and the count
		// equals all 102400 bytes.
		rest.countDown();
		UpgraderSerial.Result r = res.get(30, TimeUnit.SECONDS);
		assertTrue(r.res, r.error);
		s = up.getDownloadingStatus();
		assertEquals(100, s.getProgress());
		assertEquals(URL_PACK.length, s.getCount());
		assertAdded(name);
	}

	@Test
	@Order(4)
	void aPathOnTheServersDiskIsAdded() throws Exception {
		File f = new File(ProgramFolder.DIR, "tmp/disk-" + RUN + ".zip");
		Files.writeString(f.toPath(), "pack on the disk");
		// The path is padded with spaces, and the pack must still be added.
		UpgraderSerial.Result r = up.uploadFromServerDisk(" " + f.getPath() + " ");
		assertTrue(r.res, r.error);
		assertAdded(f.getName());
	}

	@Test
	@Order(5)
	void installingAPackChangesItsStatus() throws Exception {
		UpgraderSerial.UpgraderItem p = pack(true, "url-" + RUN + ".zip");
		// Installing the URL pack sets it to status 1, where it stays until the confirmation in
		// test 7.
		UpgraderSerial.Result r = up.installPack(p.getIdDbfcUpgraderPack());
		assertTrue(r.res, r.error);
		UpgraderSerial.UpgraderItem s = Arrays.stream(up.getStatus(-1)).filter(i -> i.getIdDbfcUpgraderPack() == p.getIdDbfcUpgraderPack())
				.findFirst().get();
		assertEquals(1, s.getStatus());
		assertEquals("Zlecono instalacje", s.getStatusName());
	}

	@Test
	@Order(6)
	void whileAPackInstallsNoOtherIsInstalledAndItIsNotRemoved() throws Exception {
		UpgraderSerial.UpgraderItem installing = pack(true, "url-" + RUN + ".zip");
		// While the URL pack is installing, installing the disk pack is refused with this message,
		// and removing the installing pack is refused too, leaving its file in the store.
		UpgraderSerial.Result r = up.installPack(pack(true, "disk-" + RUN + ".zip").getIdDbfcUpgraderPack());
		assertFalse(r.res);
		assertEquals("Trwa instalacja innego pakietu", r.error);
		assertFalse(up.removePack(installing.getIdDbfcUpgraderPack()).res);
		assertEquals(1, stored(installing.getFileName()).length);
	}

	@Test
	@Order(7)
	void theInstalledPackIsTheVersionAndTheNewestListStartsAtIt() throws Exception {
		// the upgrader reports the installation's outcome
		TDBfCInterClient confirm = new TDBfCInterClient();
		// Called with result 1 and an empty message; afterwards the URL pack has status 2 and its
		// name is the version of the first row of the default list.
		confirm.setSQL("execute procedure DBFC_SBC_UPGRADER_CONFIRM_1(:r, :m)");
		confirm.paramByName("r").asInteger(1);
		confirm.paramByName("m").asString("");
		assertNotNull(confirm.execute(), confirm.getErrorMsg());
		UpgraderSerial.UpgraderItem installed = pack(false, "url-" + RUN + ".zip");
		assertEquals(2, installed.getStatus());
		assertEquals(installed.getName(), up.getPackageList(false)[0].getTkbVersion());
		// The default list no longer shows the upload pack but still shows the disk pack.
		assertNull(pack(false, "upload-" + RUN + ".zip"));
		assertNotNull(pack(false, "disk-" + RUN + ".zip"));
		// Only the first start after the confirmation reports the success warning; a second start
		// gives an empty one.
		assertEquals("Ostatnia aktualizacja zakonczona powodzeniem", up.start().warning);
		assertEquals("", up.start().warning);
	}

	@Test
	@Order(8)
	void removingAPackDeletesItsFileFromTheFileStore() throws Exception {
		String name = "upload-" + RUN + ".zip";
		// The stored file is taken before removal so its deletion can be checked afterwards.
		File file = stored(name)[0];
		UpgraderSerial.Result r = up.removePack(pack(true, name).getIdDbfcUpgraderPack());
		assertTrue(r.res, r.error);
		assertFalse(file.exists());
		assertNull(pack(true, name));
	}

	@Test
	@Order(9)
	void anEmptyUrlAMissingFileAndAMissingPathAreRefused() throws Exception {
		// The pack count is taken first, so the last check shows none of the three attempts added
		// a pack; a blank URL is answered with success yet adds nothing.
		int packs = up.getPackageList(true).length;
		assertTrue(up.uploadFromUrl(" ").res);
		// A URL without .zip gets a 404 from the local server, reported with this error prefix.
		UpgraderSerial.Result r = up.uploadFromUrl("http://127.0.0.1:" + http.getAddress().getPort() + "/pkg/missing-" + RUN);
		assertFalse(r.res);
		assertTrue(r.error.startsWith("Load from internet exception="), r.error);
		r = up.uploadFromServerDisk(ProgramFolder.DIR + "/tmp/no-such-" + RUN + ".zip");
		assertFalse(r.res);
		// The expected error text ends with a space after the path.
		assertEquals("Plik na serwerze nie istnieje: " + ProgramFolder.DIR + "/tmp/no-such-" + RUN + ".zip ", r.error);
		assertEquals(packs, up.getPackageList(true).length);
	}
}
