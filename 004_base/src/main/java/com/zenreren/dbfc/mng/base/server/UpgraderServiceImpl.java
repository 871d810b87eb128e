/*
 * Manages upgrade packages by running database procedures through TDBfCInterClient and mapping
 * their result rows into UpgraderSerial objects. A package arrives either by download from one or
 * more URLs or from a file on the server disk, and both routes end in addNewPackage, which finds
 * the storage directory, uploads the file into it, then registers it as a package. Upload progress
 * lives in the shared static nowDownloading, which the upload methods overwrite and
 * getDownloadingStatus copies out for polling. Two static flags, each guarded by the class lock,
 * stop a second URL upload or a second server-disk upload from starting while one is running, but
 * both routes write to the same progress object.
 */
package com.zenreren.dbfc.mng.base.server;

import com.zenreren.dbfc.base.TDBfCRecords;
import com.zenreren.dbfc.common.TDBfCSysutils;
import com.zenreren.dbfc.mng.base.client.upgrader.UpgraderSerial;
import com.zenreren.dbfc.mng.base.client.upgrader.UpgraderService;
import com.zenreren.dbfc.server.common.FileContent;
import com.zenreren.dbfc.server.interclient.TDBfCInterClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

public class UpgraderServiceImpl extends DbfcRemoteService implements UpgraderService {

	private static final long serialVersionUID = -7882800541726889895L;

	@Override
	public UpgraderSerial.UpgraderItem[] getPackageList(boolean allPackeges) {
		session.setUserActivity();
		// Stays null when the query returns no record set or throws, so callers get null in both
		// cases rather than an empty array.
		UpgraderSerial.UpgraderItem[] ret = null;

		try {
			TDBfCInterClient interExe = new TDBfCInterClient();
			String sqlQuery = " select *  ";
			sqlQuery += "   from DBFC_MNG_upgrader_LIST_1(:all_packeges) ";
			interExe.setSQL(sqlQuery);
			interExe.paramByName("all_packeges").asBoolean(allPackeges);
			TDBfCRecords rec = interExe.execute();
			if (rec != null) {
				int rowCnt = rec.rowCount();
				// The array is sized from rowCount and the loop fills one slot per row until eof,
				// so the row count must match the rows actually iterated.
				ret = new UpgraderSerial.UpgraderItem[rowCnt];
				int r = 0;
				while (!rec.eof()) {
					ret[r] = new UpgraderSerial.UpgraderItem();
					ret[r].setIdDbfcUpgraderPack(rec.fieldByName("id_dbfc_upgrader_pack_out").asInteger());
					ret[r].setName(rec.fieldByName("name_out").asString());
					ret[r].setFileName(rec.fieldByName("file_name_out").asString());
					// Newlines become HTML line breaks so multi-line status text shows as markup
					// on the client; getStatus passes the same fields through unchanged.
					ret[r].setStatusName(rec.fieldByName("status_name_out").asString().replaceAll("\n", "<br />"));
					ret[r].setStatusText(rec.fieldByName("status_text_out").asString().replaceAll("\n", "<br />"));
					ret[r].setStatus(rec.fieldByName("status_out").asSmallInt());
					// The version column is optional: it is read only when the result header
					// contains it and the value is non-null, otherwise the item keeps its default.
					if (rec.headerExists("tkb_version_out") && (!rec.fieldByName("tkb_version_out").isNull()))
						ret[r].setTkbVersion(rec.fieldByName("tkb_version_out").asString());
					rec.next();
					++r;
				}
				return ret;
			}
		} catch (Exception e) {
			report(e);
			ret = null;
		}
		return ret;
	}

	/**
	 * Static so both upload routes can call it. Returns an empty string on success or the error
	 * text, which is also reported. The three steps must run in order: the directory id feeds the
	 * upload, and the new file id feeds the registration. A null request only skips marking user
	 * activity.
	 */
	public static String addNewPackage(HttpServletRequest request, FileContent fileContent, String fileName) {
		System.gc();
		System.out.println("addNewPackage(" + (fileContent != null ? fileContent+"" : "[null]") + "," + ")");
		if (request != null)
			DbfcSessionData.getSession(request).setUserActivity();

		if (fileContent == null) {
			String error = "fileContent==null";
			report(error);
			return error;
		}
		if (fileContent.size() <= 0) {
			String error = "Brak zawartości pliku" + "::fileContent.size()<=0" + "::" + fileContent;
			report(error);
			return error;
		}

		// Keeps -1 when no row or a null column comes back, so the check below rejects it as a
		// missing directory.
		int idDbfcArrayDirPack = -1;
		try {
			TDBfCInterClient interExe = new TDBfCInterClient();
			String sqlQuery = " select * ";
			sqlQuery += "     from dbfc_mng_upgrader_pack_new_1 ";
			interExe.setSQL(sqlQuery);
			TDBfCRecords rec = interExe.execute();
			if (rec != null) {
				if (!rec.eof()) {
					if (!rec.fieldByName("id_dbfc_array_dir_pack_out").isNull())
						idDbfcArrayDirPack = rec.fieldByName("id_dbfc_array_dir_pack_out").asInteger();
				}
			}
			// The client's error message is checked even when a row was read, and any non-blank
			// message stops the whole operation.
			if (interExe.getErrorMsg() != null && interExe.getErrorMsg().trim().length() > 0) {
				report(interExe.getErrorMsg());
				return interExe.getErrorMsg();
			}
		} catch (Exception e) {
			report(e);
			return e.getMessage();
		}
		if (idDbfcArrayDirPack < 1) {
			String error = "Brak założonego katalogu przechowywania pakietów aktualizacyjnych" + "::idDbfcArrayDirPack<1";
			report(error);
			return error;
		}

		int idDbfcArrayFile = -1;
		try {
			TDBfCInterClient interExe = new TDBfCInterClient();

			// Chooses whether the upload reads from the file path or from the in-memory bytes held
			// by the FileContent.
			if (fileContent.isPath())
				idDbfcArrayFile = interExe.fileUpload(idDbfcArrayDirPack, fileContent.getPath(), fileName);
			else
				idDbfcArrayFile = interExe.fileUpload(idDbfcArrayDirPack, fileContent.getBytes(), fileName);

			if (interExe.getErrorMsg() != null && interExe.getErrorMsg().trim().length() > 0) {
				report(interExe.getErrorMsg());
				return interExe.getErrorMsg();
			}
		} catch (Exception e) {
			report(e);
			return e.getMessage();
		}
		if (idDbfcArrayFile < 1) {
			String error = "Nie udało się zapisać pliku w systemie" + "::idDbfcArrayFile<1";
			report(error);
			return error;
		}

		// Collects both the procedure's error_out and the client error; for example error_out "X"
		// with an empty client message gives "X", and a blank total counts as success.
		String error = "";
		try {
			TDBfCInterClient interExe = new TDBfCInterClient();
			interExe.setCharsetID(51);
			String sqlQuery = " select * ";
			sqlQuery += "     from dbfc_mng_upgrader_pack_new_up_1(:id_dbfc_array_file) ";
			interExe.setSQL(sqlQuery);
			interExe.paramByName("id_dbfc_array_file").asInteger(idDbfcArrayFile);
			TDBfCRecords rec = interExe.execute();
			if (rec != null) {
				if (!rec.eof()) {
					if (!rec.fieldByName("error_out").isNull()) {
						error = rec.fieldByName("error_out").asString();
						System.out.println("error=" + error);
					}
				}
			}
			if (interExe.getErrorMsg() != null)
				error += interExe.getErrorMsg();
		} catch (Exception e) {
			report(e);
			return e.getMessage();
		}
		if (error != null && error.length() > 0) {
			report(error);
			return error;
		}

		return "";
	}

	@Override
	public UpgraderSerial.Result installPack(int idDbfcUpgraderPack) {
		session.setUserActivity();
		UpgraderSerial.Result res = new UpgraderSerial.Result();
		res.res = true;

		try {
			TDBfCInterClient interExe = new TDBfCInterClient();
			String sqlQuery = " select * ";
			sqlQuery += "     from DBFC_MNG_UPGRADER_PACK_INST_1(" + ":id_dbfc_upgrader_pack) ";
			interExe.setSQL(sqlQuery);
			interExe.paramByName("id_dbfc_upgrader_pack").asInteger(idDbfcUpgraderPack);
			TDBfCRecords rec = interExe.execute();
			if (rec != null) {
				if (!rec.eof()) {
					if (!rec.fieldByName("error_out").isNull()) {
						res.error = rec.fieldByName("error_out").asString();
						res.res = false;
					}
				}
			}
		} catch (Exception e) {
			report(e);
			res.error = e.getMessage();
			res.res = false;
		}
		return res;
	}

	@Override
	public UpgraderSerial.UpgraderItem[] getStatus(int idDbfcUpgraderPack) {
		session.setUserActivity();
		UpgraderSerial.UpgraderItem[] ret = null;

		try {
			TDBfCInterClient interExe = new TDBfCInterClient();
			String sqlQuery = " select * ";
			sqlQuery += "     from dbfc_mng_upgrader_get_status_1(" + ":id_dbfc_upgrader_pack) ";
			interExe.setSQL(sqlQuery);
			interExe.paramByName("id_dbfc_upgrader_pack").asInteger(idDbfcUpgraderPack);
			TDBfCRecords rec = interExe.execute();
			if (rec != null) {
				int rowCnt = rec.rowCount();
				ret = new UpgraderSerial.UpgraderItem[rowCnt];
				int r = 0;
				while (!rec.eof()) {
					ret[r] = new UpgraderSerial.UpgraderItem();
					ret[r].setStatusName(rec.fieldByName("status_name_out").asString());
					ret[r].setStatusText(rec.fieldByName("status_text_out").asString());
					ret[r].setStatus(rec.fieldByName("status_out").asSmallInt());
					ret[r].setIdDbfcUpgraderPack(rec.fieldByName("id_dbfc_upgrader_pack_out").asInteger());
					ret[r].setName(rec.fieldByName("name_out").asString());
					rec.next();
					++r;
				}
				return ret;
			}
		} catch (Exception e) {
			report(e);
			ret = null;
		}
		return ret;
	}

	@Override
	public UpgraderSerial.StartResult start() {
		session.setUserActivity();
		UpgraderSerial.StartResult res = new UpgraderSerial.StartResult();
		res.res = true;

		try {
			TDBfCInterClient interExe = new TDBfCInterClient();
			String sqlQuery = " select * ";
			sqlQuery += "     from DBFC_MNG_UPGRADER_START_1 ";
			interExe.setSQL(sqlQuery);
			TDBfCRecords rec = interExe.execute();
			if (rec != null) {
				if (!rec.eof()) {
					if (!rec.fieldByName("error_out").isNull()) {
						res.error = rec.fieldByName("error_out").asString();
						res.res = false;
					}
					if (!rec.fieldByName("warning_out").isNull())
						res.warning = rec.fieldByName("warning_out").asString();
				}
			}
		} catch (Exception e) {
			report(e);
			res.error = e.getMessage();
			res.res = false;
		}

		return res;
	}

	// Progress of the current package upload, polled by getDownloadingStatus()
	public static final UpgraderSerial.DownloadingStatus nowDownloading = new UpgraderSerial.DownloadingStatus();
	private static boolean uploadFromUrlFree = true;

	@Override
	public UpgraderSerial.Result uploadFromUrl(String url) {
		UpgraderSerial.Result res = new UpgraderSerial.Result();
		res.res = true;
		res.error = "";
		// Checking and setting the flag inside one class lock means two concurrent calls cannot
		// both pass; the finally block below releases it whatever happens.
		synchronized (UpgraderServiceImpl.class) {
			if (!uploadFromUrlFree) {
				res.res = false;
				res.error = "Poprzednie pobieranie pliku nie zostało jeszcze ukończone.";
				return res;
			}

			uploadFromUrlFree = false;
		}
		String sep = "\t";
		try {
			String[] urlList = null;
			// Several URLs may be sent separated by tabs, e.g. "a\tb" gives ["a", "b"]; a string
			// whose only tab is at index 0 is kept whole and the trim below removes the tab.
			if (url.indexOf(sep) > 0)
				urlList = url.split(sep);
			else {
				urlList = new String[] { url };
			}
			if (urlList != null) {
				// The loop stops at the first URL that fails, so later URLs are not tried; each
				// successful URL is registered as its own package.
				for (int i = 0; i < urlList.length && res.res; i++) {
					url = urlList[i];
					if (url != null) {
						url = url.trim();
					} else
						url = "";
					// Blank and null entries are skipped rather than treated as errors.
					if (url.length() > 0 && res.res) {
						___uploadFromUrl(url, res);
					}
				}
			} else {
				res.res = false;
				res.error = "urlList!=null";
			}
		} catch (Exception e) {
			res.res = false;
			res.error = "Exception: " + e.getMessage();
		} finally {
			synchronized (UpgraderServiceImpl.class) {
				uploadFromUrlFree = true;
			}
		}
		return res;
	}

	/**
	 * Downloads one URL into the file that FileContent(true) provides, then validates it and
	 * registers it, reporting through res and nowDownloading. Progress moves 0, 10, up to 40, 47,
	 * 48, 49, 50, 99, 100.
	 */
	private void ___uploadFromUrl(String url, UpgraderSerial.Result res) {
		nowDownloading.setProgress(0);
		nowDownloading.setCount(0);
		nowDownloading.setState("Przygotowanie do rozpoczęcia ładowania pliku");

		String newPackageFileName = "";
		// A null URL marks failure but does not return, so progress still runs through to 100.
		if (url == null) {
			res.res = false;
			res.error = "url==null";
		}

		FileContent fileContent = new FileContent(true);
		System.out.println("path=" + fileContent.getPath() + "::" + fileContent);
		int downloadedCount = 0;
		int buf_s = 16 * 1024;
		if (res.res) {
			try {
				URL urlFile = new URL(url);
				String fileName = urlFile.getFile();
				if (fileName != null) {
					int index = -1;
					// Keeps the text after the last "/" of the URL's file part, e.g.
					// "/pkgs/up.zip" gives "up.zip"; getFile includes any query, so "/a/b.zip?x=1"
					// gives "b.zip?x=1".
					if ((index = fileName.lastIndexOf("/")) >= 0)
						fileName = fileName.substring(index + File.separator.length());
				}
				if (fileName != null)
					newPackageFileName = fileName;

				BufferedInputStream inStream = null;
				FileOutputStream outStream = null;
				try {
					outStream = new FileOutputStream(fileContent.getPath());
					inStream = new BufferedInputStream(urlFile.openStream(), buf_s);
					nowDownloading.setState("Ładowanie pliku (" + newPackageFileName + ") ...");
					nowDownloading.setProgress(10);
					byte[] buf = new byte[buf_s];
					long startTs = System.currentTimeMillis();
					long nowTs = System.currentTimeMillis();
					int count;
					// Each non-empty chunk moves progress a third of the way to 40 with integer
					// division: 10, 20, 26, 30, 33, 35, 36, 37, 38, then it stays at 38 because
					// (40 - 38) / 3 is 0.
					while ((count = inStream.read(buf, 0, buf_s)) != -1) {
						outStream.write(buf, 0, count);
						downloadedCount += count;
						if (count > 0)
							nowDownloading.setProgress(nowDownloading.getProgress() + (40 - nowDownloading.getProgress()) / 3);

						nowTs = System.currentTimeMillis();
						// The rate is kilobytes over elapsed seconds, e.g. 32768 bytes after 2000
						// ms gives 32 / 2 = 16 kB/s.
						nowDownloading.setState("Ładowanie pliku (" + newPackageFileName + ") ... [" + downloadedCount + " Bytes, " + (int) (downloadedCount / 1024.0 / ((nowTs - startTs) / 1000.0)) + " kB/s] ");
						nowDownloading.setCount(downloadedCount);
					}
					buf = null;
					nowDownloading.setState("Zakończono ładowanie pliku (" + newPackageFileName + ") ");
					nowDownloading.setProgress(47);
				} finally {
					// Both streams are closed even when a read or write throws; the exception then
					// reaches the outer catch and marks the download failed.
					if (inStream != null)
						inStream.close();
					if (outStream != null)
						outStream.close();
					outStream = null;
					inStream = null;
				}
			} catch (Exception e) {
				res.res = false;
				res.error = "Load from internet exception=" + e.getMessage();
			}
		}

		nowDownloading.setProgress(48);
		nowDownloading.setState("Sprawdzenie parametrów ściągniętego pliku");

		// Fails when no file name could be taken from the URL, for example one whose path ends in
		// "/".
		if (res.res && (newPackageFileName == null || newPackageFileName.trim().length() == 0)) {
			res.res = false;
			res.error = "newPackageFileName==" + newPackageFileName;
		}

		// The downloaded file must exist and be non-empty before it is handed to addNewPackage.
		if (res.res && !TDBfCSysutils.FileExists(fileContent.getPath())) {
			res.res = false;
			res.error = "Nie udało się pobrać pliku" + "::file not exists::path=" + fileContent.getPath();
		}
		if (res.res && TDBfCSysutils.getFileSize(fileContent.getPath()) <= 0) {
			res.res = false;
			res.error = "Nie udało się pobrać pliku" + "::file size<=0::path=" + fileContent.getPath();
		}

		nowDownloading.setProgress(49);
		if (res.res) {
			nowDownloading.setState("Zapisywanie pliku");
			nowDownloading.setProgress(50);

			// Registers the file under the name taken from the URL, passing the request bound to
			// this thread so addNewPackage can mark the session active.
			String error = addNewPackage(this.get___ThreadLocalRequest(), fileContent, newPackageFileName);
			if (error != null && error.trim().length() > 0) {
				res.error = (res.error == null ? "" : res.error) + error;
				res.res = false;
			}
			nowDownloading.setProgress(99);
		}

		// Turns a blank error into null, so a successful URL upload, which starts with "", returns
		// a null error.
		if (res.error != null && res.error.trim().length() == 0)
			res.error = null;

		nowDownloading.setState("Zakończono");
		nowDownloading.setProgress(100);
	}

	@Override
	public UpgraderSerial.DownloadingStatus getDownloadingStatus() {
		// Copies the shared status into a new object, so the caller never holds nowDownloading
		// itself; the three fields are read one by one, so a concurrent update can mix old and new
		// values.
		UpgraderSerial.DownloadingStatus s = new UpgraderSerial.DownloadingStatus();
		s.setCount(nowDownloading.getCount());
		s.setProgress(nowDownloading.getProgress());
		s.setState(nowDownloading.getState());
		return s;
	}

	@Override
	public UpgraderSerial.Result removePack(int idDbfcUpgraderPack) {
		session.setUserActivity();

		UpgraderSerial.Result res = new UpgraderSerial.Result();
		res.res = true;

		int idDAF_toRem = -1;
		// Created outside the try so the same client can run the file deletion afterwards.
		TDBfCInterClient interExe = new TDBfCInterClient();
		try {

			String sqlQuery = " select * ";
			sqlQuery += "     from DBFC_MNG_UPGRADER_PACK_REM_1(" + ":id_dbfc_upgrader_pack) ";
			interExe.setSQL(sqlQuery);
			interExe.paramByName("id_dbfc_upgrader_pack").asInteger(idDbfcUpgraderPack);
			TDBfCRecords rec = interExe.execute();
			if (rec != null) {
				if (!rec.eof()) {
					if (!rec.fieldByName("error_out").isNull()) {
						res.error = rec.fieldByName("error_out").asString();
						res.res = false;
					}
					if (res.res && !rec.fieldByName("id_dbfc_array_file_out").isNull()) {
						idDAF_toRem = rec.fieldByName("id_dbfc_array_file_out").asInteger();
					}

				}
			}

		} catch (Exception e) {
			report(e);
			res.error = e.getMessage();
			res.res = false;
		}

		if (idDAF_toRem > 0) {
			try {
				interExe.fileDelete(idDAF_toRem);
				String err = interExe.getAllErrorMessages();
				if (err != null && err.trim().length() > 0) {
					res.error = err;
					res.res = false;
				}
			} catch (Exception e) {
				res.error = e.getMessage();
				res.res = false;
			}
		}
		return res;
	}

	/**
	 * Separate from the URL flag, so a server-disk upload may run alongside a URL upload.
	 */
	private static boolean uploadFromServerDiskFree = true;

	@Override
	public UpgraderSerial.Result uploadFromServerDisk(String packServerPath) {

		UpgraderSerial.Result res = new UpgraderSerial.Result();
		res.res = true;
		res.error = "";
		synchronized (UpgraderServiceImpl.class) {
			if (!uploadFromServerDiskFree) {
				res.res = false;
				res.error = "Poprzednie pobieranie pliku nie zostało jeszcze ukończone.";
				report("uploadFromServerDisk()" + "::" + res.error + "::packServerPath=" + packServerPath);
				return res;
			}

			uploadFromServerDiskFree = false;
		}
		try {
			nowDownloading.setProgress(0);
			nowDownloading.setCount(0);
			nowDownloading.setState("Przygotowanie do rozpoczęcia ładowania pliku");
			try {
				if (packServerPath != null)
					packServerPath = packServerPath.trim();

				// Trimming happens first, so a path of only spaces becomes empty rather than null
				// and is then rejected by the existence check.
				if (res.res && packServerPath == null) {
					res.res = false;
					res.error = "packServerPath==null";
				}

				File file = null;
				if (res.res) {
					file = new File(packServerPath);
					// A missing path or a directory is rejected before any FileContent is built.
					if (!file.exists() || file.isDirectory()) {
						res.res = false;
						res.error = "Plik na serwerze nie istnieje: " + packServerPath + " ";
					}
				}

				if (res.res && file == null) {
					res.res = false;
					res.error = "file==null";
				}

				if (res.res) {
					String newPackageFileName = "";
					newPackageFileName = file.getName();

					FileContent fileContent = new FileContent(packServerPath);
					if (res.res) {
						nowDownloading.setState("Zapisywanie pliku");
						nowDownloading.setProgress(50);
						String error = addNewPackage(this.get___ThreadLocalRequest(), fileContent, newPackageFileName);
						if (error != null && error.trim().length() > 0) {
							// Appended to the initial empty string, so on success res.error stays
							// "" rather than null, unlike the URL route.
							res.error += error;
							res.res = false;
						}
						nowDownloading.setProgress(99);
					}
				}
			} catch (Exception e) {
				res.res = false;
				res.error = "Error no 8nc276jd2: " + e.getMessage();
				report(e, res.error);
			}
		} finally {
			synchronized (UpgraderServiceImpl.class) {
				uploadFromServerDiskFree = true;
			}
		}
		// Runs after the flag is released, so a new upload may already have reset progress before
		// these final values are written.
		nowDownloading.setState("Zakończono");
		nowDownloading.setProgress(100);

		return res;
	}
}
