package com.zenreren.dbfc.base;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import com.zenreren.dbfc.common.DbfcCommon;

/**
 * Report files: timestamped entries in &lt;executionPath&gt;/log/&lt;name&gt;.rep (UTF-8), on
 * standard output while no execution path is set.
 */
public class Reports {

	private static String executionPath = null;

	public static void setExecutionPath(String path) {
		executionPath = path;
	}

	public static synchronized void add(TAppVersion ver, String name, String msg, Exception e) {
		StringBuilder sb = new StringBuilder(DbfcCommon.nowDateAndTimeAsString());
		if (ver != null)
			sb.append(" [").append(ver.toString()).append("]");
		sb.append(" ").append(msg == null ? "" : msg).append("\n");
		if (e != null)
			sb.append(stackTraceToString(e));
		try {
			if (executionPath == null) {
				System.out.print(sb);
				return;
			}
			File log = new File(executionPath + File.separator + "log");
			log.mkdirs();
			try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(log, name + ".rep"), true), StandardCharsets.UTF_8)) {
				w.write(sb.toString());
			}
		} catch (Exception ex) {
			System.out.print(sb);
		}
	}

	/** Moves the file to path.0 (replacing an older one), so that a new log starts at path. */
	public static void logRotateExecute(String path) {
		File old = new File(path + ".0");
		old.delete();
		new File(path).renameTo(old);
	}

	public static String stackTraceToString(Exception e) {
		if (e == null)
			return "";
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
