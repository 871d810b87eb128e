package com.zenreren.dbfc.common;

import java.io.File;

/**
 * System parameters of the running program. The class and library paths set here override
 * the JVM's values for the DBfC code only; the system properties stay unchanged.
 */
public class TDBfCGetSysParam {

	private static String javaClassPath = null;
	private static String javaLibraryPath = null;

	public static String getJavaClassPath() {
		if (javaClassPath != null)
			return javaClassPath;
		String cp = System.getProperty("java.class.path");
		return cp == null ? "" : cp;
	}

	public static void setJavaClassPath(String path) {
		javaClassPath = path;
	}

	public static void setJavaLibraryPath(String path) {
		javaLibraryPath = path;
	}

	public static String getFileSeparator() {
		return File.separator;
	}
}
