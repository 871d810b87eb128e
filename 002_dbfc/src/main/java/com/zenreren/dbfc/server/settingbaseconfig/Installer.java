/*
 * Abstract base for managing a system service: subclasses supply the lifecycle operations and
 * getState, while this class holds the program directory and the BasicConfig reference they read,
 * set through setProgramDir and setBcPtr. waitForState polls the subclass's getState every 200 ms
 * until one of the wanted statuses appears or the time limit passes, printing progress dots
 * through report. report writes to standard output and, when Shell has a console, to that console
 * as well. It adds the installer name as a prefix unless the previous message left its line open.
 */
package com.zenreren.dbfc.server.settingbaseconfig;

import com.zenreren.dbfc.server.common.BasicConfig;

import java.io.File;

/** Instalacja uslugi systemowej realizowana przez powloke systemu operacyjnego (lub moze jakkolwiek inaczej) */
//--------------------------------------------------------------------------------
public abstract class Installer {
	/**
	 * Service states with numeric ids; unknown (id -1) is the value waitForState starts from.
	 */
	public enum Status {
		INSTALLED_1(1), 
		STARTED_2(2), 
		STOPPED_3(3),
		UNINSTALLED_4(4),
		starting_12(12), 
		stopping_13(13), 
		unknown(-1);

		final int id;

		Status(int id) {
			this.id = id;
		}

		/**
		 * Identity check over the given statuses; called with no arguments it returns false.
		 */
		public boolean inSet(Status... s) {
		    for (int i = 0; i < s.length; i++)
		    	if (s[i] == this)
		    		return true;
		    return false;
		}

	}

	protected static final String fS = File.separator;
	protected static final String nL = "\n";
	protected	String			programDir		= "";
	protected	BasicConfig		bc				= null;

	public abstract boolean init();
	public abstract void close();
	public abstract boolean reinit();

	public abstract void start();

	public abstract void stop();

	public abstract void install();

	public abstract void uninstall();

	public abstract void restart();

	public abstract void reinstall();
	
	public abstract Status getState();

	//--------------------------------------------------------------------------------
	private final String	name;
	public String getInstallerName() {return name;}
	/**
	 * Package-private, so only classes in this package can subclass; the name becomes the prefix
	 * that report adds.
	 */
	Installer(String name){this.name=name;}

	//--------------------------------------------------------------------------------
	public void setProgramDir(String programDir) {
		// Trims, then strips a trailing separator plus "." and then one trailing separator. For
		// example, on Linux "/opt/dbfc/." and "/opt/dbfc/" both become "/opt/dbfc"; null is stored
		// as null.
		if (programDir!=null && programDir.length()>0)
			programDir = programDir.trim();

		String toRem = fS+".";
		if (programDir!=null && programDir.length()>0)
			if (programDir.endsWith(toRem))
				programDir = programDir.substring(0, programDir.length()-toRem.length());
		
		toRem = fS;
		if (programDir!=null && programDir.length()>0)
			if (programDir.substring(programDir.length()-toRem.length(), programDir.length()).equals(toRem))
				programDir = programDir.substring(0, programDir.length()-toRem.length());

		this.programDir = programDir;
	}

	//--------------------------------------------------------------------------------
	public void setBcPtr(BasicConfig bc) {
		this.bc = bc;
	}

	//--------------------------------------------------------------------------------
	public boolean waitForState(long maxWaitTimeMs, Status... status) {
		Status statusNow = Status.unknown;
		long printCharLastTs=0, startTs=System.currentTimeMillis();
		// The state is read before the deadline check, so a status already reached returns true at
		// once; the first dot appears after the first sleep because printCharLastTs starts at 0.
		for (;;) {
			statusNow = getState();
			if (statusNow.inSet(status) || (System.currentTimeMillis()-startTs)>maxWaitTimeMs)
				break;
			
			sleep(200);
			
			if ((System.currentTimeMillis()-printCharLastTs)>500) {
				report(".", true);
				printCharLastTs = System.currentTimeMillis();
			}
		}
		
		// The last state read decides the result, so a status seen in the same pass as the timeout
		// still counts.
		if (statusNow.inSet(status))
			return true;
		
		return false;
	}
	
	//--------------------------------------------------------------------------------
	protected void report(String msg) {
		report(msg, false);
	}
	/**
	 * Set when the last message left its line open, so a continuation such as "...done" is not
	 * prefixed with the name again.
	 */
	private boolean noNewLinePrev = false; 
	protected void report(String msg, boolean noNewLine) {
		if (noNewLinePrev==false)
			if (name.length()>0)
				msg = name+"::"+msg;

		if (noNewLine) {
			System.out.print(msg);
			// Only the console copy turns "%n" into a line separator; System.out receives the text
			// unchanged.
			if (Shell.getConsole()!=null)
				Shell.getConsole().printf("%s", msg.replace("%n", System.lineSeparator()));
		}
		else {
			System.out.println(msg);
			if (Shell.getConsole()!=null)
				Shell.getConsole().printf("%s%n", msg.replace("%n", System.lineSeparator()));
		}
		noNewLinePrev = noNewLine;
	}

	protected void pressEnter() {
		Shell.pressEnter();
	}

	//----------------------------------------------------------------------------------------------------
	protected void sleep(long timeMs) {
		try {
			// Interruption is swallowed and the thread's interrupt flag stays cleared, so polling
			// loops keep running.
			Thread.sleep(timeMs);} catch (InterruptedException e) {/*ignore*/}	
	}
	
}
