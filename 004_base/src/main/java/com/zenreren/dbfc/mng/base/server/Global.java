/*
 * Gives the platform file separator and a lazily computed program directory: the absolute path of
 * the working directory with a trailing separator and dot removed.
 */
package com.zenreren.dbfc.mng.base.server;

import java.io.File;

/**
 * Zmienne globalne
 *
 */

public class Global {
	
	public final static String fileSep = File.separator;

	private static String programDir = null;
	
	
	/**
	 * Sciezka glowna programu
	 * @return
	 */
	public static String getProgramDir() {
		
		// Computes the path only when it is unset or blank. If that fails, the exception is
		// swallowed and null is returned.
		if (Global.programDir==null || Global.programDir.trim().equals("")) {
			
			String progDir = "";
			
			try {
				
				File directory = new File(".");
				progDir = directory.getAbsolutePath();
				
				setProgramDir(progDir);
				
			} catch (Exception e) {}
			
		}
		
		return Global.programDir;
	}

	
	/**
	 * Sciezka glowna programu
	 * @param programDir
	 */
	private static void setProgramDir(String programDir) {
		
		// For example, "/opt/app/." loses "/." and becomes "/opt/app", and a path ending in a bare
		// separator loses that one character.
		if (programDir!=null && programDir.length()>0) programDir = programDir.trim();
		
		String toRem = fileSep+".";
		if (programDir!=null && programDir.length()>0 && 
				programDir.substring(programDir.length()-toRem.length(), programDir.length()).equals(toRem))
			programDir = programDir.substring(0, programDir.length()-toRem.length());

		toRem = fileSep;
		if (programDir!=null && programDir.length()>0 && 
				programDir.substring(programDir.length()-toRem.length(), programDir.length()).equals(toRem))
			programDir = programDir.substring(0, programDir.length()-toRem.length());

		Global.programDir = programDir;
	}
	
	
}
