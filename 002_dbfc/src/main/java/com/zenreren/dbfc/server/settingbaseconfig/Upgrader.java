/*
 * Upgrades the installed server in place from a staging directory and then reports the outcome to
 * the database. ___start runs _start, which uninstalls the service, moves the staged files through
 * startUpgradeServerDBfC, and brings the service back to its earlier installed or started state.
 * ___start then calls confirmRestart with that result on every run. The static error buffer
 * collects messages along the way and is sent with the result, and upgrader_ToUpgradeDir must be
 * set by _start before the files are moved.
 */
package com.zenreren.dbfc.server.settingbaseconfig;

import com.zenreren.dbfc.common.DbfcCommon;
import com.zenreren.dbfc.server.common.FirebirdUtils;
import com.zenreren.dbfc.server.modules.mod011upgrader.UpgraderCommon;

import java.io.File;
import java.util.ArrayList;

public class Upgrader {

	/**
	 * Set by _start and read by startUpgradeServerDBfC, so the move only works after _start has
	 * filled it.
	 */
	private static String upgrader_ToUpgradeDir;
	
	/**
	 * Never cleared, so messages from earlier runs in the same process remain in what
	 * confirmRestart sends.
	 */
	private static StringBuilder error = new StringBuilder("");
	
	public static boolean ___start()
	{
		boolean res = _start();
		confirmRestart(res);
		return res; 
	}
	
	
	private static boolean _start() {
		
		try {
			
//			Pozyskanie katalogu do upgrade
			upgrader_ToUpgradeDir = UpgraderCommon.getToUpgradeDir(Shell.programDir);
			if (!UpgraderCommon.dirExists(upgrader_ToUpgradeDir)) return false;
			File toUD = new File(upgrader_ToUpgradeDir);
			File[] fTab = toUD.listFiles();
			if (fTab==null || fTab.length==0) {
				error.append("Brak plików do upgrade ServerDBfC (" + upgrader_ToUpgradeDir + ")");
				Shell.consPrint("Brak plików do upgrade ServerDBfC (" + upgrader_ToUpgradeDir + ")");
				return false;
			}
			
			Installer.Status stateBefore = Shell.getState();
			Shell.serverDbfc_Uninstall();
			// Waits for UNINSTALLED_4 with a limit of 10000, then closes the installer and calls
			// killManagerServerDBfC before any files are moved.
			Shell.installer.waitForState(10000, Installer.Status.UNINSTALLED_4);
			Shell.installer.close();
			UpgraderCommon.killManagerServerDBfC();
			
			boolean upgrRes = false; 
			// A failure during the move is only recorded and leaves upgrRes false. The installer
			// is still re-initialised and the service restored afterwards.
			try {upgrRes = startUpgradeServerDBfC();} catch (Exception e) {error.append(e.getMessage()); Shell.consPrint(e.getMessage());}
			Shell.installer.init();
			
			
			// A service that was started passes both checks, so it is reinstalled first and then
			// started.
			if(stateBefore.inSet(Installer.Status.INSTALLED_1, Installer.Status.STARTED_2, Installer.Status.STOPPED_3))
			{
				Shell.serverDbfc_Install();
				Shell.installer.waitForState(10000, Installer.Status.INSTALLED_1, Installer.Status.STOPPED_3);
			}
		
			if(stateBefore==Installer.Status.STARTED_2)
			{
				Shell.serverDbfc_Start();
				Shell.installer.waitForState(5000, Installer.Status.STARTED_2);
			}
			if(stateBefore==Installer.Status.unknown) Shell.consPrint("stateBefore=" + stateBefore);
			
			Shell.sleep(3000);
			return upgrRes;
		} catch (Exception e) {
			error.append(e.getMessage());
			Shell.consPrint(e.getMessage());
			e.printStackTrace();
			return false;
		}
		
	}
	
	private static boolean confirmRestart(boolean upgrRes)
	{

		try {
			FirebirdUtils.ConnParam connParam = new FirebirdUtils.ConnParam();
			String err = error.toString();
			if(err==null) err = "";
			// The collected text is reduced to ASCII and cut to 8000 characters before it goes to
			// the procedure as the second parameter, after the Boolean result.
			err = DbfcCommon.stringOnlyAscii(err);						
			err = DbfcCommon.trimStrToLen(err, 8000);
			connParam.host = Shell.bc.getDbAddress();
			connParam.port = Shell.bc.getDbPort();
			connParam.path = Shell.bc.getDbPath();
			connParam.username = Shell.bc.getDbUser();
			connParam.password = Shell.bc.getDbPassword();
			connParam.exeProcName = "DBFC_SBC_UPGRADER_CONFIRM_1";
			connParam.exeProcParams = new Object[] {new Boolean(upgrRes), err};
			FirebirdUtils.executeProcedure(connParam);
			if(connParam.result)
			{
				return true;
			}
			else
			{
				Shell.consPrint("Upgrader::confirmRestart::Blad: " + connParam.resError);
				return false;
			}
		} catch (Exception e) {
			Shell.consPrint("Upgrader::confirmRestart::Blad: " + e.getMessage());
			return false;
		}
		
	}
	
	private static boolean startUpgradeServerDBfC()
	{
		String destDir = Shell.programDir;
		
		// With system type 'D', the files go to a newly created or emptied subdirectory of the
		// program directory instead of over the program itself.
		if(Shell.systemType=='D') // Ustawienia deweloperskie
		{ 
			 try {
				 
				 destDir = destDir + Shell.fileSep + "tmp_develop_upgrader_program_dir";
					
				 if(!UpgraderCommon.dirExists(destDir))
				 {
					UpgraderCommon.createDir(destDir); 
				 }
				 else
				 {
					 UpgraderCommon.deleteDirContent(destDir);
				 }
			} catch (Exception e) {
				if(e!=null) e.printStackTrace();
				return false;
			}
		 }		
		
		if(destDir==null || destDir.length()==0) return false; // nie ustawiono programDir
		
		ArrayList<String> errTab = new ArrayList<String>();
		ArrayList<String> warnTab = new ArrayList<String>();
		UpgraderCommon.moveDirWithContentToDir(new File(upgrader_ToUpgradeDir), new File(destDir), errTab, warnTab);
	
		if(errTab.size()>0) { Shell.consPrint("ERRORS: %n"); for(int i=0; i<errTab.size(); i++) Shell.consPrint(errTab.get(i)+"%n"); Shell.consPrint("%n%n"); }
		if(warnTab.size()>0) { Shell.consPrint("WARNINGS: %n"); for(int i=0; i<warnTab.size(); i++) Shell.consPrint(warnTab.get(i)+"%n"); Shell.consPrint("%n%n");}
			
		// Only errors make the move fail. Warnings are printed, but the method still returns true.
		if(errTab.size()==0) return true;
		else return false;
	}

}
