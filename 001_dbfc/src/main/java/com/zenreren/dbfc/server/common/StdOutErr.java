package com.zenreren.dbfc.server.common;

import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Sends <code>System.out</code> and <code>System.err</code> to a file.
 */
public class StdOutErr {

	/**
	 * Opens the file (appending, UTF-8, created with its directory when missing) and then
	 * redirects both streams to it. When the file cannot be opened the streams stay as they are.
	 */
	public static void init(String filePath) throws Exception {
		java.io.File file = new java.io.File(filePath);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		PrintStream ps = new PrintStream(new FileOutputStream(file, true), true, "UTF-8");
		System.setOut(ps);
		System.setErr(ps);
	}
}
