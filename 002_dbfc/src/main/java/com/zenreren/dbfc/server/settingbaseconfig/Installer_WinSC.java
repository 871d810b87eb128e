/*
 * Controls a Windows service by running sc.exe with the service name taken from Shell.bc and
 * reading its text output. Each lifecycle method reports progress, sends one sc command through
 * scExecuteOper, then calls waitForState with a timeout and the expected states and reports done
 * or error. getState turns the numeric STATE field of a query into a Status.
 */
package com.zenreren.dbfc.server.settingbaseconfig;

import com.zenreren.dbfc.common.DbfcCommon;

@SuppressWarnings("restriction")
public class Installer_WinSC extends Installer {
	enum ScCmd {
		start, stop, query, delete, create, description;
	}
	
	Installer_WinSC(){
		super("WinSC");
	}

	public boolean init() {
		report("Initialized.");
		return true;
	}

	public void close() {
		report("Closed.");
	}

	public boolean reinit() {
		close();
		return init();
	}
	
	/**
	 * For output such as "STATE : 4 RUNNING", the text after STATE and the colon is trimmed to "4
	 * RUNNING"; "4" becomes sCode 4, which maps to STARTED_2.
	 */
	public Status getState() {
		Status retState = Status.unknown;
		boolean[] res = new boolean[1];
		String out = scExecuteOper(ScCmd.query, null, res);
		
		int pos;
		
		// Checked before res[0] because a missing service produces this text without SUCCESS.
		pos = out.indexOf("OpenService FAILED");
		if(pos>=0){
			return retState = Status.UNINSTALLED_4;
		}
		
		if(!res[0]){
			return retState = Status.unknown;
		}
		
		pos = out.indexOf("STATE");
		if(pos==-1){
			return retState = Status.unknown;
		}
		out = out.substring(pos+5);
		pos = out.indexOf(":");
		if(pos==-1){
			return retState = Status.unknown;
		}
		out = out.substring(pos+1);
		out = out.trim();
		// A code with no following word returns unknown.
		pos = out.indexOf(" ");
		if(pos==-1){
			return retState = Status.unknown;
		}
		int sCode = -1;
		String strCode = "";
		try {
			// If parsing fails, sCode stays -1 and falls to the default branch, giving
			// UNINSTALLED_4.
			sCode = Integer.valueOf(out.substring(0, pos));
		}catch(Exception e){}
		out = out.substring(pos+1);
		out = out.trim();
		pos = out.indexOf(" ");
		if(pos>0){
			strCode = out.substring(0, pos).trim();
		}
		switch(sCode){
		case 1: retState= Status.STOPPED_3; break;
		case 2: retState= Status.starting_12; break;
		case 3: retState= Status.stopping_13; break;
		case 4: retState= Status.STARTED_2; break;
		case 5: case 6: case 7: retState= Status.STARTED_2; break;
		default: //service not found  
			retState= Status.UNINSTALLED_4;
				report("=>"+sCode+" "+strCode+" "+retState);
		}
		return retState;
	}
	
	/**
	 * Returns false only when the query output has none of the three markers; in that case it
	 * prints the output first.
	 */
	public static boolean checkIfExists(){
		boolean[] res = new boolean[1];
		String out = scExecuteOper(ScCmd.query, null, res);
		
		int pos;
		
		pos = out.indexOf("OpenService FAILED");
		if(pos>=0){
			return true;
		}
		pos = out.indexOf("[SC]");//sc query failed
		if(pos>=0){
			//Invalid Parameter NAME
			return true;
		}
		pos = out.indexOf("SERVICE_NAME:");//service found
		if(pos>=0){
			//[SC] QueryServiceConfig SUCCESS
			return true;
		}
		Shell.consPrint(out);
		return false;
	}

	

	public void install() {
			report("Installing...", true);
			// Holds sc option pairs; index 3 is the start= value, which stays empty when
			// startTypeVal is neither 1 nor 2.
			String[] oper = {
					"binPath=", Shell.programDir+fS+"lib"+fS+"app"+fS+"win32"+fS+"GuardDBfC.exe",
					"start=", "", //filled in from the start type
					"displayname=", ""+Shell.bc.getSrvServiceDisplayName()
			};
			
			switch(Shell.startTypeVal){
			case 1:{
				oper[3]="auto";
				break;
			}
			case 2:{
				oper[3]="demand";
				break;
			}
			}
			
			scExecuteOper(ScCmd.create, oper);
			oper = new String[]{Shell.bc.getSrvServiceDescription()};
			scExecuteOper(ScCmd.description, oper);
			if(waitForState(10000, Status.INSTALLED_1, Status.STOPPED_3))
				report("...done%n");
			else
				report("...error%n");
	}
	
	public void uninstall() {
		// Stops the service before deleting it, but only when getState reports it as started.
		if(getState() == Status.STARTED_2)
			stop();
		report("Uninstalling...", true);
		scExecuteOper(ScCmd.delete);
		if(waitForState(10000, Status.UNINSTALLED_4))
			report("...done%n");
		else
			report("...error%n");
	}

	public void reinstall() {
		uninstall();
		// Waits for UNINSTALLED_4 a second time before install runs.
		waitForState(10000, Status.UNINSTALLED_4);
		install();
	}

	public void stop() {
		report("Stopping...", true);
		scExecuteOper(ScCmd.stop);
		if(waitForState(20000, Status.INSTALLED_1, Status.STOPPED_3))
			report("...done%n");
		else
			report("...error%n");
	}

	public void start() {
		report("Starting...", true);
		scExecuteOper(ScCmd.start);
		if(waitForState(10000, Status.STARTED_2))
			report("...done%n");
		else
			report("...error%n");
	}

	
	
	public void restart() {
		stop();
		// Waits for a stopped state again before start is called.
		waitForState(10000, Status.INSTALLED_1, Status.STOPPED_3);
		start();
	}
	
	
	private static String scExecuteOper(ScCmd command){
		return scExecuteOper(command, null, null);
	}
	
	private static String scExecuteOper(ScCmd command, String[] options){
		return scExecuteOper(command, options, null);
	}
	
	/**
	 * Runs "sc.exe <command> <serviceName> [options]". Success means the output contains SUCCESS
	 * or starts with "SERVICE_NAME: " plus the name. A blank service name returns "Service
	 * unknown" without running sc.
	 */
	private static String scExecuteOper(ScCmd command, String[] options, boolean[] result){
		// Replaces a null or wrongly sized array, so callers may pass null and ignore the flag.
		if(result==null || result.length!=1)
			result = new boolean[1];
		result[0]= false;
		String outStr = "";
		try{
		
			String serviceName= Shell.bc.getSrvServiceName();
			serviceName = serviceName.trim();
			if(serviceName.length()==0){
				result[0] = false;
				return "Service unknown";
			}
			String[] oper = new String[3+ (options!=null ? options.length : 0)];
			oper[0] = "sc.exe";
			oper[1] = command.name().toLowerCase();
			oper[2] = serviceName;
			if(options!=null)
				for(int i=0; i<options.length; i++){
					oper[i+3]= options[i];
				}
			boolean[] callRes = new boolean[1];
			outStr = DbfcCommon.callCommandRetOutput(oper, callRes);
			if(outStr.indexOf("SUCCESS")>=0 || outStr.startsWith("SERVICE_NAME: "+serviceName))
				result[0] = true;
			
				// Failed, non-empty output gets the full command line appended for diagnosis.
				if(!result[0] && outStr.length()>0){
					outStr = outStr +"\n\nParameters for SC:\n";
					for(int i=0; i<oper.length; i++){
						outStr = outStr + oper[i];
						outStr = outStr + " ";
					}
				}
		}catch(Exception e){
			result[0] = false;
			outStr = outStr + e.getMessage();
		}
		// Query failures are not printed, because getState and checkIfExists read that output
		// themselves.
		if(!result[0] && command!=ScCmd.query)
			Shell.consPrint(outStr);
		return outStr;
	}
}
