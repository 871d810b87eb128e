/*
 * Reports which of a fixed set of program files are missing or empty under a program directory.
 * The table of expected files is filled on the first call to getMissingLibs and reused on later
 * calls. Each entry is resolved against the given directory and checked on disk, and the ones that
 * fail are returned as relative paths.
 */
package com.zenreren.dbfc.server.common;

import java.io.File;
import java.util.ArrayList;

public class RequiredLibs {
	private static final String FS = File.separator;
	private static final ArrayList<Lib> libTab = new ArrayList<Lib>();
	private static final String BIN = "bin";
	private static final String LIB = "lib";

	/**
	 * One expected file: the subdirectory under the program directory, or empty when the file sits
	 * directly in it, plus the file name.
	 */
	public static class Lib {
		String dir = "";
		String file = "";

		public Lib(String d, String f) {
			this.dir = d;
			this.file = f;
		}
	}

	/**
	 * The size check makes the table fill only once, so repeated calls never add duplicate
	 * entries. The order of the adds is the order in which missing files are reported.
	 */
	private static void init() {
		if (libTab.size() > 0) {
			return; // already exec
		}

		libTab.add(new Lib(BIN, "dbfc-base.jar"));
		libTab.add(new Lib(BIN, "dbfc-client.jar"));
		libTab.add(new Lib(BIN, "dbfc-common.jar"));
		libTab.add(new Lib(BIN, "dbfc-guard.jar"));
		libTab.add(new Lib(BIN, "dbfc-security.jar"));
		libTab.add(new Lib(BIN, "dbfc-server.jar"));
		libTab.add(new Lib(BIN, "dbfc-server-base.jar"));
		libTab.add(new Lib(BIN, "dbfc-server-common.jar"));
		libTab.add(new Lib(BIN, "dbfc-server-interclient.jar"));
		libTab.add(new Lib(BIN, "dbfc-settingbaseconfig.jar"));
		
		libTab.add(new Lib(BIN, "dbfc-mod000common.jar"));
		libTab.add(new Lib(BIN, "dbfc-mod000font.jar"));
		libTab.add(new Lib(BIN, "dbfc-mod001fetchbase.jar"));
		libTab.add(new Lib(BIN, "dbfc-mod002socket.jar"));
		libTab.add(new Lib(BIN, "dbfc-mod003emailinput.jar"));
		libTab.add(new Lib(BIN, "dbfc-mod004array.jar"));
		libTab.add(new Lib(BIN, "dbfc-mod005cron.jar"));
		libTab.add(new Lib(BIN, "dbfc-mod006emailoutput.jar"));
		libTab.add(new Lib(BIN, "dbfc-mod007synch.jar"));
		libTab.add(new Lib(BIN, "dbfc-mod008archiving.jar"));
		libTab.add(new Lib(BIN, "dbfc-mod009meter.jar"));
		libTab.add(new Lib(BIN, "dbfc-mod010smsoutput.jar"));
		libTab.add(new Lib(BIN, "dbfc-mod011upgrader.jar"));
		
		libTab.add(new Lib(LIB, "ext-dbfc-jaybird.jar"));
		libTab.add(new Lib(LIB, "ext-dbfc-mail.jar"));
		libTab.add(new Lib(LIB, "ext-dbfc-jamod.jar"));
		libTab.add(new Lib(LIB, "ext-dbfc-commons-fileupload-1.2.2.jar"));

		libTab.add(new Lib(LIB, "ext-dbfc-jetty-client.jar"));
		libTab.add(new Lib(LIB, "ext-dbfc-jetty-continuation.jar"));
		libTab.add(new Lib(LIB, "ext-dbfc-jetty-http.jar"));
		libTab.add(new Lib(LIB, "ext-dbfc-jetty-io.jar"));
		libTab.add(new Lib(LIB, "ext-dbfc-jetty-rewrite.jar"));
		libTab.add(new Lib(LIB, "ext-dbfc-jetty-security.jar"));
		libTab.add(new Lib(LIB, "ext-dbfc-jetty-server.jar"));
		libTab.add(new Lib(LIB, "ext-dbfc-jetty-servlet.jar"));
		libTab.add(new Lib(LIB, "ext-dbfc-jetty-util.jar"));
		libTab.add(new Lib(LIB, "ext-dbfc-jetty-webapp.jar"));
		libTab.add(new Lib(LIB, "ext-dbfc-jetty-xml.jar"));
		libTab.add(new Lib(LIB, "ext-dbfc-jetty-servlet-api.jar"));
		libTab.add(new Lib(LIB, "ext-dbfc-jetty-javax.servlet.jsp.jar"));
		libTab.add(new Lib(LIB, "ext-dbfc-jetty-javax.servlet.jsp-api.jar"));

		libTab.add(new Lib(BIN, "MngServerDBfC.war"));
	}

	/**
	 * Returns the relative paths of the failing entries in table order, so an empty list means
	 * every file is present. For example, with programDir "D" and the entry bin/dbfc-base.jar, the
	 * file checked is D, separator, bin, separator, dbfc-base.jar, and it is reported as "bin" +
	 * separator + "dbfc-base.jar".
	 */
	public static ArrayList<String> getMissingLibs(String programDir) {
		init();

		ArrayList<String> ret = new ArrayList<String>();

		for (int i = 0; i < libTab.size(); i++) {
			boolean exists = false;
			Lib l = libTab.get(i);

			String path = programDir;
			if (l.dir.length() > 0) {
				path += (FS + l.dir);
			}
			path += (FS + l.file);

			try {
				File f = new File(path);
				// A file counts as present only if it is a regular file with a length above zero,
				// so a directory or an empty file of that name is reported as missing.
				if (f.exists() && f.isFile() && f.length() > 0) {
					exists = true;
				}
			} catch (Exception e) {
			}
			// An exception thrown while checking leaves exists false, so the entry is reported as
			// missing instead of stopping the scan.
			if (!exists) {
				if (l.dir.length() > 0) {
					ret.add(l.dir + FS + l.file);
				} else {
					ret.add(l.file);
				}
			}
		}

		return ret;
	}
}
