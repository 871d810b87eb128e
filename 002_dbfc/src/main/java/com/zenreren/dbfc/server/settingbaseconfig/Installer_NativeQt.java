/*
 * Manages the DBfC service through a native guard executable whose folder under programDir/lib/app
 * is chosen by OS and architecture. init tries the 32-bit folder and then, except on arm Linux,
 * the 64-bit one, accepting a guard only if its "-validation" run passes. It stores the chosen
 * guard, server and upgrader paths in the shared BasicConfig, or empty strings on failure; the
 * other operations run the guard path init sets. Lifecycle methods pass one ExeCmd flag to the
 * guard through executeOper, then poll getState, which parses "-version" output, through
 * waitForState. On Linux, install and uninstall also write or delete an init script and register
 * or remove it with update-rc.d when that tool answers.
 */
package com.zenreren.dbfc.server.settingbaseconfig;

import com.zenreren.dbfc.common.DbfcCommon;
import com.zenreren.dbfc.server.common.OsUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Set;

/** Instalacja uslugi systemowej realizowana przez powloke systemu operacyjnego (lub moze jakkolwiek inaczej) */
//--------------------------------------------------------------------------------
public class Installer_NativeQt extends Installer {

	/**
	 * Set by init; every executeOper call and the generated init script run this binary, while the
	 * server and upgrader paths are only handed to the config.
	 */
	private String guardExeFilePath;
	private String servrExeFilePath;
	private String upgraderExeFilePath;

	Installer_NativeQt(){super("NativeQt");}

	/**
	 * Each constant maps to the single command-line flag passed to the guard executable.
	 */
	enum ExeCmd {
		install  ("-install"), 
		version  ("-version"), 
		uninstall("-uninstall"), 
		start    ("-start"), 
		terminate("-terminate");

		String param;

		ExeCmd(String param) {this.param = param;}

		public final String getParam() {return param;}
	}
	
	//--------------------------------------------------------------------------------
	@Override
	public boolean init() {
		boolean result = false;
		// For example, programDir "/opt/dbfc" on 64-bit Linux ends as
		// "/opt/dbfc/lib/app/lnx64/GuardDBfC" once the lnx32 guard fails validation.
		String appDirPath = programDir+fS+"lib"+fS+"app";
		
		if (OsUtils.isOsWindows()) { //Windows
			guardExeFilePath = appDirPath + fS + "win32" + fS + "GuardDBfC.exe";
			servrExeFilePath = appDirPath + fS + "win32" + fS + "ServerDBfC.exe";
			upgraderExeFilePath = appDirPath + fS + "win32" + fS + "UpgraderDBfC.exe";
			// Only the guard binary is validated; the server and upgrader paths simply follow the
			// folder chosen for it.
			if (!validationServerDBfC(guardExeFilePath)) {
				guardExeFilePath = appDirPath + fS + "win64" + fS + "GuardDBfC.exe";
				servrExeFilePath = appDirPath + fS + "win64" + fS + "ServerDBfC.exe";
				upgraderExeFilePath = appDirPath + fS + "win64" + fS + "UpgraderDBfC.exe";
				if (!validationServerDBfC(guardExeFilePath)) {
					Shell.consPrint(T.NO_VALID_WINDOWS[Shell.lang]);
				}
				else {
					result = true;
				}
			}
			else {
				result = true;
			}
		}
		else if (OsUtils.isOsLinux() && OsUtils.getJreArch()!=OsUtils.Arch.arm) { //Linux
			guardExeFilePath = appDirPath + fS + "lnx32" + fS + "GuardDBfC";
			servrExeFilePath = appDirPath + fS + "lnx32" + fS + "ServerDBfC";
			upgraderExeFilePath = appDirPath + fS + "lnx32" + fS + "UpgraderDBfC";
			if (!validationServerDBfC(guardExeFilePath)) {
				guardExeFilePath = appDirPath + fS + "lnx64" + fS + "GuardDBfC";
				servrExeFilePath = appDirPath + fS + "lnx64" + fS + "ServerDBfC";
				upgraderExeFilePath = appDirPath + fS + "lnx64" + fS + "UpgraderDBfC";
				if (!validationServerDBfC(guardExeFilePath)) {
					Shell.consPrint(T.NO_VALID_LINUX[Shell.lang]);
				}
				else {
					result = true;
				}
			}
			else {
				result = true;
			}
		}
		else if (OsUtils.isOsLinux() && OsUtils.getJreArch()==OsUtils.Arch.arm) { //Linux RPi
			guardExeFilePath = appDirPath + fS + "rpi32" + fS + "GuardDBfC";
			servrExeFilePath = appDirPath + fS + "rpi32" + fS + "ServerDBfC";
			upgraderExeFilePath = appDirPath + fS + "rpi32" + fS + "UpgraderDBfC";
			if (!validationServerDBfC(guardExeFilePath)) {
				report("No valid server DBfC for Raspberry Pi");
			}
			else {
				result = true;
			}
		}
		else {
			// An unrecognised OS leaves result false, so the config paths are cleared below.
			report("Nieznany system operacyjny: "+OsUtils.getInfo());
		}

		// On failure the config gets empty strings, so paths from an earlier successful init do
		// not remain.
		if (result) {
			bc.setDbfcGuardExeFile(guardExeFilePath);
			bc.setDbfcServerExeFile(servrExeFilePath);
			bc.setDbfcUpgraderExeFile(upgraderExeFilePath);
			report("inited.");
		}
		else {
			bc.setDbfcGuardExeFile("");
			bc.setDbfcServerExeFile("");
			bc.setDbfcUpgraderExeFile("");
		}
		
		return result;
	}

	//--------------------------------------------------------------------------------
	@Override
	public void close() {
		report("closed.");
	}

	//--------------------------------------------------------------------------------
	@Override
	public boolean reinit() {
		close();
		return init();
	}

	//--------------------------------------------------------------------------------
	@Override
	public void start() {
		report("Starting...", true);
		executeOper(ExeCmd.start);

		// Waits up to 10 s; the trailing "%n" ends the line opened by "Starting..." and the
		// progress dots.
		if (waitForState(10000, Status.STARTED_2))
			report("...done%n");
		else
			report("...error%n");
	}

	//--------------------------------------------------------------------------------
	@Override
	public void stop() {
		report("Stopping...", true);
		executeOper(ExeCmd.terminate);

		// Accepts INSTALLED_1 or STOPPED_3 within 20 s; getState never returns INSTALLED_1, so
		// STOPPED_3 is the state that matches.
		if (waitForState(20000, Status.INSTALLED_1, Status.STOPPED_3))
			report("...done%n");
		else
			report("...error%n");
	}

	//--------------------------------------------------------------------------------
	@Override
	public void install() {
		// Taken before the work and saved even when the wait reports an error, so it records when
		// the install began.
		long lastServerInstall = System.currentTimeMillis();

		report("Installing...", true);

		executeOper(ExeCmd.install);

		if (waitForState(10000, Status.INSTALLED_1, Status.STOPPED_3))
			report("...done%n");
		else
			report("...error%n");

		// The init script is written on every Linux install; it is registered only when
		// bc.getStartType() is 1 and update-rc.d was detected.
		if (OsUtils.isOsLinux()) {
			createUnixInitdScript();
			if (bc.getStartType()==1)
				if (updateRcD_ifExists())
					updateRcD_install();
		}
		
		bc.setLastServerInstall(lastServerInstall);
	}

	//--------------------------------------------------------------------------------
	@Override
	public void uninstall() {
		long lastServerUninstall = System.currentTimeMillis();
		
		// A running service is stopped first, which can add up to 20 s of waiting.
		if (getState()==Status.STARTED_2)
			stop();

		report("Uninstalling...", true);

		executeOper(ExeCmd.uninstall);

		if (waitForState(10000, Status.UNINSTALLED_4))
			report("...done%n");
		else
			report("...error%n");

		if (OsUtils.isOsLinux()) {
				// Removal runs whatever the start type, since it is skipped only when update-rc.d
				// is absent.
				if (updateRcD_ifExists())
					updateRcD_remove();
				removeUnixInitdScript();
		}

		bc.setLastServerUninstall(lastServerUninstall);
	}

	//--------------------------------------------------------------------------------
	@Override
	public void restart() {
		stop();
		// stop has already waited; this returns at once if stopped, otherwise it allows up to 10 s
		// more before starting.
		waitForState(10000, Status.INSTALLED_1, Status.STOPPED_3);
		start();
	}

	//--------------------------------------------------------------------------------
	@Override
	public void reinstall() {
		uninstall();
		// Returns at once if uninstall already reached UNINSTALLED_4, otherwise waits up to 10 s
		// more before installing.
		waitForState(10000, Status.UNINSTALLED_4);
		install();
	}

	//--------------------------------------------------------------------------------
	@Override
	public Status getState() {
		Status retState = Status.unknown;
		
		boolean[] res = new boolean[1];
		// res is filled but not read; the state comes only from matching text in the output.
		String out = executeOper(ExeCmd.version, null, res);
		
		// Output that does not mention the configured service name means unknown, whatever else it
		// says.
		int pos = out.indexOf(bc.getSrvServiceName());
		if (pos<0) {
			return retState = Status.unknown;
		}
		
		// The phrases do not overlap: "is not installed and not running" contains neither of the
		// first two, because "is" is followed by "not".
		if (out.indexOf("is installed and running")>=0) {
			retState = Status.STARTED_2;
		}
		else if (out.indexOf("is installed and not running")>=0) {
			retState = Status.STOPPED_3;
		}
		else if (out.indexOf("is not installed and not running")>=0) {
			retState = Status.UNINSTALLED_4;
		}
		else {
			// Unrecognised output is printed so the user sees what the guard reported.
			report(out);
			return retState = Status.unknown;
		}
		
		return retState;
	}

	//--------------------------------------------------------------------------------
	private String executeOper(ExeCmd command) {
		return executeOper(command, null, null);
	}

	private String executeOper(ExeCmd command, String[] options, boolean[] result) {
		// A caller's array of length 1 receives the outcome; a null or wrongly sized one is
		// replaced by a local array whose value the caller never sees.
		if (result==null || result.length!=1)
			result = new boolean[1];
		result[0] = false;

		String outStr="";
		try {
			String[] oper = new String[2];
			oper[0] = guardExeFilePath;
			
			oper[1] = command.getParam();

			boolean[] callRes = new boolean[1];
			outStr = DbfcCommon.callCommandRetOutput(oper, callRes);
			
			// start and terminate succeed only when the call succeeded and printed nothing;
			// install and uninstall succeed on their confirmation phrases; version never counts as
			// success.
			if (callRes[0]==true && outStr.length()==0 && (command==ExeCmd.start || command==ExeCmd.terminate)) {
				result[0] = true;
			}
			else if (outStr.indexOf("has been installed under")>=0 && command==ExeCmd.install) {
				result[0] = true;
			}
			else if (outStr.indexOf("has been uninstalled")>=0 && command==ExeCmd.uninstall) {
				result[0] = true;
			}
			
			// Because version never succeeds, its non-empty output always gets this parameter
			// trailer; getState's substring checks still find the phrases before it.
			if (result[0]==false && outStr.length()>0) {
				outStr += "\n\nParameters for executeOper:\n";
				for (int i=0; i<oper.length; i++)
					outStr += oper[i]+" ";
			}
		}
		catch (Exception e) {
			result[0] = false;
			outStr += e.getMessage();
		}

		// Failures are echoed to the console, except for version, which getState runs repeatedly
		// while polling.
		if (result[0]==false && command!=ExeCmd.version)
			Shell.consPrint(outStr);

		return outStr;
	}
	
		//--------------------------------------------------------------------------------
	/** Kasowanie skryptu startowego uslugi w systemie Unix */
	private void removeUnixInitdScript() {
		// A null path means the OS is not Linux or neither init directory exists, so there is
		// nothing to delete.
		String scriptFilePath = prepareScriptFilePath();
		if (scriptFilePath==null)
			return;
		
		try {
			File f = new File(scriptFilePath);
			if (f.isFile() && f.exists())
				f.delete();
			f = null;
		}
		catch (Exception e) {
			report(e.getMessage());
			e.printStackTrace();
		}
	}

	//--------------------------------------------------------------------------------
	/** Tworzenie skryptu startowego uslugi i nadanie prowow na jego uruchomienie */
	private void createUnixInitdScript() {
		String scriptFilePath = prepareScriptFilePath();
		if (scriptFilePath==null)
			return;

		// The LSB header between BEGIN and END INIT INFO is what update-rc.d reads. The start,
		// stop and restart cases run the guard path fixed at install time with -start or
		// -terminate.
		StringBuilder s = new StringBuilder();
		// heder LSB Nowe podejscie do systemow Unox-owych do uruchamiania uslug, ale tez czytane przez update-rc.d
		s.append("#!/bin/sh \n");
		s.append("### BEGIN INIT INFO \n");
		s.append("# Provides:          "+bc.getSrvServiceName()+" "+"\n");
		s.append("# Required-Start:    $remote_fs $syslog \n");
		s.append("# Required-Stop:     $remote_fs $syslog \n");
		s.append("# Default-Start:     2 3 4 5 \n");
		s.append("# Default-Stop:      0 1 6 \n");
		s.append("# Short-Description: "+bc.getSrvServiceDisplayName()+" "+"\n");
		s.append("# Description:       "+bc.getSrvServiceDescription()+" "+"\n");
		s.append("### END INIT INFO \n");
		s.append("# \n");
		s.append("# Server DBfC script suitable for starting and stopping server\n");
		s.append("# \n");
		s.append("# System name:         " + bc.getDisplayName() + "\n");
		s.append("# Service id:          " + bc.getSrvServiceName() + "\n");
		s.append("# Service name:        " + bc.getSrvServiceDisplayName() + "\n");
		s.append("# Service description: " + bc.getSrvServiceDescription() + "\n");
		s.append("# File path:           " + guardExeFilePath + "\n");
		s.append("# \n");
		s.append(" \n");
		s.append("stopit() { \n");
		s.append("    echo \"Stopping "+bc.getSrvServiceName()+" ...\" "+"\n");
		s.append("    \""+guardExeFilePath+"\" "+ExeCmd.terminate.getParam()+"\n");
		s.append("} \n");
		s.append(" \n");
		s.append("startit() { \n");
		s.append("    echo \"Starting "+bc.getSrvServiceName()+" ...\" "+"\n");
		s.append("    \""+guardExeFilePath+"\" "+ExeCmd.start.getParam()+"\n");
		s.append("} \n");
		s.append(" \n");
		s.append(" \n");
		s.append("case \"$1\" in \n");
		s.append("    'start') \n");
		s.append("        startit \n");
		s.append("        ;; \n");
		s.append("    'stop') \n");
		s.append("        stopit \n");
		s.append("        ;; \n");
		s.append("    'restart') \n");
		s.append("        stopit \n");
		s.append("        startit \n");
		s.append("        ;; \n");
		s.append("    *) \n");
		s.append("        echo \"Usage: $0 { start | stop | restart }\" \n");
		s.append("        exit 1 \n");
		s.append("        ;; \n");
		s.append("esac \n");
		s.append(" \n");
		s.append("exit $? \n");
		s.append(" \n");

		try {
			// PrintWriter creates or truncates the file; if it cannot be opened, the permission
			// step below still runs and reports its own failure.
			PrintWriter out = new PrintWriter(scriptFilePath);
			out.print(s.toString());
			out.close();
		}
		catch (FileNotFoundException e) {
			report(e.getMessage());
			e.printStackTrace();
		}

		// set permissions
		try {
			// Equivalent to mode 0555: readable and executable by owner, group and others,
			// writable by none.
			Set<PosixFilePermission> perms = new HashSet<PosixFilePermission>();
			perms.add(PosixFilePermission.OWNER_READ);
			perms.add(PosixFilePermission.OWNER_EXECUTE);
			perms.add(PosixFilePermission.GROUP_READ);
			perms.add(PosixFilePermission.GROUP_EXECUTE);
			perms.add(PosixFilePermission.OTHERS_READ);
			perms.add(PosixFilePermission.OTHERS_EXECUTE);
			Files.setPosixFilePermissions(Paths.get(scriptFilePath), perms);
		}
		catch (IOException e) {
			report(e.getMessage());
			e.printStackTrace();
		}

	}

	//--------------------------------------------------------------------------------
	private String prepareScriptFilePath() {
		if (!OsUtils.isOsLinux())
			return null;

		// Tries /etc/init.d first, then /etc/rc.d; the first one that exists as a directory is
		// used.
		String scriptFilePath = null;
		if (scriptFilePath==null) {
			scriptFilePath = "/etc/init.d";
			File f = new File(scriptFilePath);
			if (!f.isDirectory() || !f.exists())
				scriptFilePath = null;
		}
		
		if (scriptFilePath==null) {
			scriptFilePath = "/etc/rc.d";
			File f = new File(scriptFilePath);
			if (!f.isDirectory() || !f.exists())
				scriptFilePath = null;
		}
		
		if (scriptFilePath==null)
			return null;

		// The service name becomes the file name, e.g. "/etc/init.d/" followed by
		// bc.getSrvServiceName().
		scriptFilePath += fS+bc.getSrvServiceName();
		if (scriptFilePath.length()==0)
			return null;
		
		return scriptFilePath;
	}
	
	//-----------------------------------------------------------------------------------------------------
	private int updateRcD_ifExst = -1;
	private boolean updateRcD_ifExists() {
		if (updateRcD_ifExst==-1) {
			String[] oper = { new String("update-rc.d"), new String("--help")};
			boolean[] callRes = new boolean[1];
			String out = DbfcCommon.callCommandRetOutput(oper, callRes);
			// Output containing "usage:" means present and other output means absent; empty output
			// counts as present only if the call reported success.
			if (out.length()>0) {
				if (out.indexOf("usage:")>=0) {
					updateRcD_ifExst = 1;
				}
				else {
					updateRcD_ifExst = 0;
				}
			}
			else if (callRes[0]==true) {// valid
				updateRcD_ifExst = 1;
			}
		}
		
		if (updateRcD_ifExst==1) {
			return true;
		}
		else {
			return false;
		}
	}
	private void updateRcD_install() {
		// Registers the script for the default runlevels with sequence number 90.
		String[] oper = { new String("update-rc.d"), new String(bc.getSrvServiceName()), new String("defaults"), new String("90")};
		DbfcCommon.callCommandRetOutput(oper);
	}
	private void updateRcD_remove() {
		// -f forces removal of the runlevel links while the script file still exists, which it
		// does here because uninstall deletes it afterwards.
		String[] oper = { new String("update-rc.d"), new String("-f"), new String(bc.getSrvServiceName()), new String("remove")};
		DbfcCommon.callCommandRetOutput(oper);
	}

	//-----------------------------------------------------------------------------------------------------
	private boolean validationServerDBfC(String pathToExe) {
		report("Validation for: "+pathToExe);

		// validation
		try {
			// The binary is accepted only if its output contains "VALIDATION_RESULT=111";
			// otherwise its output is reported and false is returned.
			String[] oper = { new String(pathToExe), new String("-validation")};
			
			String out = DbfcCommon.callCommandRetOutput(oper);
			if (out.indexOf("VALIDATION_RESULT=111")>=0) {
				return true;
			}
			report(out);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

}
