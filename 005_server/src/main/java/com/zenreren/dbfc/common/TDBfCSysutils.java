package com.zenreren.dbfc.common;

import java.io.File;

/**
 * File system helpers.
 */
public class TDBfCSysutils {

	public static boolean DirectoryExists(String path) {
		return new File(path).isDirectory();
	}

	/** Creates the directory with its missing parents. */
	public static boolean CreateDir(String path) {
		return new File(path).mkdirs();
	}

	public static boolean FileExists(String path) {
		return new File(path).isFile();
	}

	/** the file's length in bytes; -1 when it does not exist */
	public static long getFileSize(String path) {
		File f = new File(path);
		return f.isFile() ? f.length() : -1;
	}
}
