/*
 * Console setup tool that edits the database connection and service settings held in a
 * BasicConfig, tests the Firebird connection, and installs, starts, stops or removes the server
 * through an Installer that InstMode selects. main prepares directories, logging and charset
 * handling, then loads the config, which also builds the installer. It then loops: poll the state,
 * draw the menu, run the chosen option. A CheckStatus thread polls every second and starts
 * GetParametersFromDb workers that refresh shared static fields. It redraws the waiting menu when
 * those fields change and exits after 20 idle minutes. All state is static and shared across these
 * threads.
 */
package com.zenreren.dbfc.server.settingbaseconfig;

import com.zenreren.dbfc.base.TAppVersion;
import com.zenreren.dbfc.common.DbfcCommon;
import com.zenreren.dbfc.common.DbfcRand;
import com.zenreren.dbfc.server.common.BasicConfig;
import com.zenreren.dbfc.server.common.FindJavaVer;
import com.zenreren.dbfc.server.common.FindJavaVer.JPath;
import com.zenreren.dbfc.server.common.FirebirdUtils;
import com.zenreren.dbfc.server.common.FirebirdUtils.ConnParam;
import com.zenreren.dbfc.server.common.OsUtils;
import com.zenreren.dbfc.server.common.RequiredLibs;
import com.zenreren.dbfc.server.common.StdOutErr;
import com.zenreren.dbfc.server.settingbaseconfig.Installer.Status;

import java.io.Console;
import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Scanner;

public class Shell {
	
	/**
	 * Set only by closingApplication. Once it is true, CheckStatus stops looping and the wait loop
	 * in getParametersFromDb returns early.
	 */
	private static boolean ZATRZYMYWANIE = false;
	/**
	 * True only while otherConfigs_Reconstruction runs, and cleared in its finally block. Every
	 * method that opens a database connection returns early while it is set.
	 */
	private static boolean PAUSE_CONNECTING_TO_DB = false;
	/**
	 * Index into the T text arrays. In yesOrNo, 0 accepts YES/Y and NO/N, and 1 accepts TAK/T and
	 * NIE/N. loadConf maps any stored value outside 0..1 to 1.
	 */
	public static int lang = 0;
	
	public static final String fileSep = File.separator;
	public static final String CACHE_DIR = "tmp" + fileSep +"cache";
	
	private static final String polishChars = "ąśżźćęółńĄŚŻŹĆĘŃŁÓŻŹĆĘÓŁŃ";
	private static final String NO_CONSOLE = "Error: Console unavailable/Błąd: Tryb konsolowy niedostępny";
	
	public static Installer installer = null;
	/**
	 * Server start and stop timestamps, read by GetParametersFromDb from columns 2 and 3 of the
	 * parameter row; -1 means unknown. checkRestartOrReinstallIsRequired offers a restart only
	 * when at least one of them is positive.
	 */
	private static long lastServerStart = -1;
	private static long lastServerStop  = -1;
	
	/**
	 * Initialised at class load, so the idle timeout counts from startup until the first console
	 * read. consReadLine, pressEnter and showMenu refresh it.
	 */
	private static long lastConsoleRead = System.currentTimeMillis();
	/**
	 * 20 * 60 * 1000 = 1,200,000 ms. CheckStatus compares the time since lastConsoleRead against
	 * this about once a second.
	 */
	private static final long maxIdleProgramTimeMs = 20 * 60 * 1000L; // maksymalny czas bezczynnosci (bez czytania z konsoli) programu po ktorym zostanie automatycznie zamkniety
	
	private static FindJavaVer findJV = null;
	/**
	 * state is the latest value polled by getState. printedState and printedValidDBConn are the
	 * snapshot that printMENU last drew. CheckStatus redraws the menu only when the two pairs
	 * differ.
	 */
	private static Installer.Status state = Installer.Status.unknown;
	private static Installer.Status printedState = Installer.Status.unknown;
	private static boolean printedValidDBConn = false;

	/**
	 * Working copies of the connection and service settings. loadConf overwrites every one of
	 * these initial values from bc, setConfig edits them and storeConf writes them back.
	 */
	private static String addressVal = "127.0.0.1";
	private static int portVal = -1;
	private static String pathVal = "";
	private static String userNameVal = "SYSDBA";
	private static String passwordVal = "masterkey";
	private static String displayNameVal = "";
	/**
	 * Valid values are 1 and 2. showConf uses the value minus 1 as an index into T.STARTTYPES and
	 * T.JAVATYPES, and loadConf and setConfig reject anything else.
	 */
	public static int startTypeVal = 1;
	public static int javaTypeVal = 1;
	/**
	 * Starts at 0, so the first setDefault call from loadConf counts as a change and creates the
	 * installer.
	 */
	private static final InstMode instMode = new InstMode(0);
	
	/**
	 * getConsoleCharset fills consoleCharset by reflection. When it is null or not one of
	 * polishCharsets, remPolishChars stays true and consPrint replaces Polish letters with plain
	 * ASCII ones.
	 */
	private static Charset consoleCharset = null;
	private static boolean remPolishChars = true;
	
	private static Console console = null;    
	
	/**
	 * option holds the number read by showMenu, or -1 when the input was not an integer. printMENU
	 * rebuilds activeOptions, and its length of 100 also bounds the numbers the main loop accepts.
	 */
	private static int option = 0;
	private static boolean[] activeOptions = new boolean[100];
	
	public static BasicConfig bc = null;
	public static String programDir = ""; 
	
	/**
	 * addPolishCharset fills this from index 0 without gaps; the first null entry marks the end of
	 * the list.
	 */
	private static Charset [] polishCharsets = new Charset[10];
	
	/**
	 * With 1, main runs the interactive console menu and consPrint uses the Console. With 2, main
	 * fetches parameters once, exits when there is no connection, and otherwise returns. No code
	 * in this class assigns it again.
	 */
	private static int mode = 1;
	/**
	 * Time of the last real installer poll. getState reuses state for any call within 2 ms of it.
	 */
	private static long getStateLastCheck = -1;
		
	/**
	 * Created on first use with programDir, so it must not be called before main has computed
	 * programDir.
	 */
	private static FindJavaVer getFind(){
		if(findJV == null) findJV = new FindJavaVer(programDir);		
		return findJV;
	}
	
	/**
	 * Charset.forName throws for unknown or unsupported names, and the catch drops those names
	 * silently. The loop stops at the first free slot, or returns on an equal charset, so an alias
	 * of a charset already stored is not added twice. Once all 10 slots are used, the store at
	 * index 10 throws and is ignored the same way.
	 */
	private static void addPolishCharset(String charsetName){
		
		try{
			Charset chS = Charset.forName(charsetName);
			if(chS == null) return;
			
			int i;		
			for(i=0; i<polishCharsets.length; i++){
				if(polishCharsets[i] == null) break;
				if(chS.equals(polishCharsets[i])) return;
			}
			polishCharsets[i] = chS;			
		}catch(Exception e){
			
		}
			
	}
	
	/**
	 * Order matters here. Charset detection and programDir come first because consPrint and the
	 * log and tmp paths depend on them. bc must exist before loadConf, and loadConf must run
	 * before anything touches installer.
	 */
	public static void main(String[] args) {
		
		// Installed before anything else, so an exception escaping any thread is printed and ends
		// the process. This covers CheckStatus and the fetch workers.
		UncaughtExceptionHandler handler = new UncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(handler);
		
		// The Firebird JDBC driver reads this system property as the process name it reports to
		// the server for connections this program opens.
		System.getProperties().setProperty("org.firebirdsql.jdbc.processName", "DBfC_SettingBaseConfig");
		    
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				String arg = args[i];
				if (arg != null) {
					arg = arg.trim();
				}
			}
		}    

		// Candidate charsets in which Polish letters print correctly; addPolishCharset skips any
		// the runtime does not support.
		addPolishCharset("UTF-8");
		addPolishCharset("ISO-8859-2");
		addPolishCharset("windows-1250");
		addPolishCharset("Cp852");
		addPolishCharset("IBM852");
		addPolishCharset("MacCentralEurope");
		addPolishCharset("x-MacCentralEurope");

		consoleCharset = getConsoleCharset();
		remPolishChars = true;
		
		// Transliteration is turned off only when the detected console charset equals one of the
		// candidates. A null console charset keeps it on.
		if( consoleCharset != null ){
			for(int i=0; i<polishCharsets.length; i++){
				if( polishCharsets[i] == null ) continue;
				if(polishCharsets[i].equals(consoleCharset)) {
					remPolishChars = false;
					break;
				}				
			}
		}
		
		
		
		programDir = "";
		
		try{
			// new File(".").getAbsolutePath() is the working directory followed by the separator
			// and a dot. A failure here leaves programDir empty.
			File directory = new File ("." );
			programDir = directory.getAbsolutePath();			
		}catch(Exception e){}
		
		programDir = DbfcCommon.removeFromEnd(programDir, ".");
		programDir = DbfcCommon.removeFromEnd(programDir, fileSep);
		programDir = DbfcCommon.removeFromEnd(programDir, "bin");
		programDir = DbfcCommon.removeFromEnd(programDir, fileSep);
		
		// Upper-cases a Windows drive letter, so "c:\app" becomes "C:\app". Paths of two
		// characters or fewer are left alone, and so are paths without a colon at index 1 followed
		// by a slash or backslash.
		if(programDir.length() > 2){
			if(programDir.charAt(1) == ':'){
			 if(programDir.charAt(2) == '\\' || programDir.charAt(2) == '/')
				 programDir = programDir.substring(0, 1).toUpperCase() + programDir.substring(1);
			}
		}
		
		// Creates programDir/log and programDir/tmp one level deep with mkdir, ignoring any
		// failure. The log directory is created before StdOutErr.init receives a path inside it.
		try{			
			String dirName = programDir  + fileSep + "log";
			if(!isDirectory(dirName)){
				File dir = new File(dirName);
				dir.mkdir();			
			}
		}catch(Exception e){}
		
		try{
			String dirName = programDir  + fileSep + "tmp";
			if(!isDirectory(dirName)){
				File dir = new File(dirName);
				dir.mkdir();			
			}
		}catch(Exception e){}
		
		try{
			StdOutErr.init(programDir  + fileSep + "log"  + fileSep + "setup-output"+".rep");		
		}catch(Exception e){
			e.printStackTrace();
		}
										
		System.out.println("mode="+mode+" ");
									
		System.out.println("POCZATEK_ą_ś_ż_ź_ć_ę_ó_ł_ń_Ą_Ś_Ż_Ź_Ć_Ę_Ń_Ó_Ł_ó_ł_ń_ć_ź_ż_ę_ą_ś_Ó_Ł_Ń_Ą_Ś_Ż_Ź_Ć_Ę_\u09e0_\u09e1\u09e2\u09e3_\u0e25_\u0e26_\u0e27_\u0e28_\u0e29_\u24e1_\u24e2_\u24e3_\u24e4_KONIEC");
		System.out.println("programDir=_|"+programDir+"|_");
		System.out.println("mode=_|"+mode+"|_");
							
		// The hook prints the closing message whenever the JVM exits, including the System.exit
		// calls in closingApplication and in the uncaught-exception handler.
		Runtime.getRuntime().addShutdownHook(new ShutdownThread());    

        // System.console() returns null when there is no interactive terminal. Until the mode 1
        // check below throws, consPrint falls back to System.out.
        console = System.console(); 
                   		        
        if(mode==1) showMissingLibs();
        
        // The OsUtils.getInfo text is used as the format string, so percent signs are stripped
        // first. Other values printed through consPrint are treated the same way.
        consPrint(OsUtils.getInfo().replaceAll("%", "")+"\n"); 
              
        
        // bc must exist before loadConf, because instMode.setDefault there hands bc to the new
        // installer and stores the installation mode in it.
        bc = new BasicConfig(Shell.class, programDir);
                
        
        loadConf();
        
        // The default of -1 means an empty answer declines. Only an answer that yesOrNo reads as
        // yes regenerates the id.
        if(bc.ifRequiredGenNewInstallId()){
        	consPrint(T.IF_REQUIRED_GEN_NEW_INSTALLATION_ID[lang]);
        	int ret = yesOrNo(-1);        	
        	if(ret == 1) executeGenNewInstallId();
        }
        
        // Waits up to 5 s for the worker, so validDBConn is settled before the mode 2 check and
        // the first menu.
        getParametersFromDb(true);
        
        if(mode==2 && !validDBConn){
        	System.out.println("*****************************************************");
        	System.out.println("*  MODE==2 and NO CONNECTION to DATABASE            *");
        	System.out.println("*****************************************************");
            
            closingApplication();
            return;
        }
            
        bc.setJavaJniLibFile("");
        
        if(mode==1 ){
        	
             // The menu reads from the Console, so mode 1 cannot continue without one. The
             // uncaught-exception handler then ends the program.
             if(console==null) throw new RuntimeException(NO_CONSOLE);        	
        	        	 
	         // Only prints a warning box when java cannot be run or exits with a non-zero code;
	         // startup continues either way.
	         isJavaOnPath();	         
	         
	         // Started after loadConf, so installer exists when the thread calls getState. It runs
	         // at minimum priority until ZATRZYMYWANIE is set.
	         CheckStatus cS = new CheckStatus();
	         cS.setPriority(Thread.MIN_PRIORITY);
	         cS.start();
	         
	    
	         checkRestartOrReinstallIsRequired(); 
	         
	         
	         // Each pass refreshes state, redraws the menu and blocks for a number. Numbers
	         // outside 1..99 are skipped. So are numbers the last drawn menu did not enable,
	         // unless checkIfExecuteOption gets them confirmed.
	         while(true){
					 	        	         
		             getState();
		             showMenu();
		             if(option<=0 || option>=activeOptions.length) continue;
		             if(!checkIfExecuteOption()) continue;
		             
		             switch(option){
		             	case 1: showConf(); break;		             	
		             	case 2: setConfig();break;
		           	    case 3: showTestConnection(); break;
		           	    case 4: webConfiguration(); break;
		           	    case 5: otherConfigs(); break;
		             	case 7: changeLanguage(); break;
		           	    case 8: showExamples(); break;
		           	    case 9: quit(); return;
		             	case 11: serverDbfc_Install(); break;		           	  
		           	    case 12: serverDbfc_Start();break;
		           	    case 13: serverDbfc_Stop();break;
		           	    case 14: serverDbfc_Uninstall(); break;
		           	    case 15: serverDbfc_Reinstall(); break;
		           	    case 16: serverDbfc_Restart(); break;	
		           	    case 81: showOtherInfo(); break;  
		           	    case 82: deletingLogFiles(); break;
		           	    case 83: restartWithDeleteLogFiles(); break;
		           	    case 85: findTheMostFixJava(); break;
		           	    case 86: showValidJavaPaths(); break;
		             }			             
	         }	         
	         
	    }else{
	    	 return ;
	    }
         
    }
	
	/**
	 * Replaces the installation id while keeping the service in the same condition. It stops the
	 * service if running, uninstalls it if installed, generates the id and reinitialises the
	 * installer, then installs and starts again as needed. Each step waits up to 10 s for the
	 * expected state. An unknown state counts as both running and installed.
	 */
	private static void executeGenNewInstallId(){
		boolean wasRunning = false;
		boolean wasInstalled = false;
		
		getState();
		if(state.inSet(new Status[]{Status.STARTED_2, Status.unknown})){
			wasRunning = true;
			wasInstalled = true;
			installer.stop();
			installer.waitForState(10000, Status.INSTALLED_1, Status.STOPPED_3);
		}
		
		// State is polled again after each step because the previous step changed it.
		getState();
		if(state.inSet(new Status[]{Status.INSTALLED_1, Status.STOPPED_3, Status.unknown, Status.STARTED_2})){
			wasInstalled = true;		
			installer.uninstall();
			installer.waitForState(10000, Status.UNINSTALLED_4 );
		}
		
		bc.genNewInstallId();
		installer.reinit();
		
		getState();
		if(wasInstalled){
			installer.install();
    		installer.waitForState(10000, Status.INSTALLED_1, Status.STOPPED_3);
		}
		
		getState();
		if(wasRunning){
			installer.start();						
			installer.waitForState(10000, Status.STARTED_2);
		}
	}
	
	/**
	 * Compares timestamps in bc with the service state. A reinstall is required when the
	 * required-reinstall time is later than both the last install and the last uninstall, and the
	 * service is installed. Otherwise a restart is required when the required-restart time is
	 * later than both lastServerStart and lastServerStop, at least one of them is known, and the
	 * service is running. For example, required restart 2000, last start 1500 and last stop 1800
	 * give a restart prompt.
	 */
	private static void checkRestartOrReinstallIsRequired(){
		
         boolean reqRestart = false;
         boolean reqReinstall = false;
         
         getState();
         if(bc.getRequiredReinstall() > bc.getLastServerInstall() &&
        	bc.getRequiredReinstall() > bc.getLastServerUninstall() &&
			state.inSet(new Status[] { Status.INSTALLED_1, Status.STARTED_2, Status.STOPPED_3 }))
         	reqReinstall = true;
         	         
         else if(bc.getRequiredRestart() > lastServerStart &&
				 bc.getRequiredRestart() > lastServerStop &&
				 (lastServerStart > 0 || lastServerStop > 0) &&
				 state.inSet(new Status[] { Status.STARTED_2})){
         	                      	
        	 System.out.println(bc.getRequiredRestart()+" > "+lastServerStart+","+lastServerStop);
        	 reqRestart = true;
             
         }
                    
         if(reqRestart == false && reqReinstall == false) return;
                  
         if(reqReinstall) consPrint(T.REQUIRED_REINSTALL[lang]);
         if(reqRestart ) consPrint(T.REQUIRED_RESTART[lang]);         
         // Default 1, so an empty answer accepts. Only -1 cancels; an unrecognised answer (0)
         // continues as if accepted.
         int ret = yesOrNo(1);
         
         if(ret == -1) return;
         
         consPrint("%n%n%n");
                      
         boolean wasRunning = false;         
         // The service is stopped before the reinstall. At the end it is started again only if it
         // was running and is now installed or stopped.
         if(state == Status.STARTED_2){
        	 wasRunning = true;
        	 installer.stop();
        	 installer.waitForState(10000, Status.INSTALLED_1, Status.STOPPED_3);        	 
        	 getState();
         }
         
         if(reqReinstall){
        	 installer.reinstall();        	
        	 installer.waitForState(10000, Status.INSTALLED_1, Status.STOPPED_3);
         }
         
         getState();
         if(wasRunning && state.inSet(new Status[] { Status.INSTALLED_1, Status.STOPPED_3})){
        	 installer.start();
        	 getState();
        	 installer.waitForState(10000, Status.STARTED_2);
         }
         
	}
	
	/**
	 * activeOptions is read under the class lock. The static synchronized printMENU holds that
	 * lock while clearing and rebuilding the array, so a check never sees it half rebuilt. Options
	 * 4 and 11 to 16 that the menu hid can still be run after confirming; the default answer is
	 * No.
	 */
	private static boolean checkIfExecuteOption(){
		synchronized(Shell.class){ if(activeOptions[option] == true) return true; }
		
		if((option >= 11 && option <= 16) || option == 4){
		  consPrint(T.NOT_AVAILABLE_OPTION[lang], txtLen(""+option,10));
		  int ret = yesOrNo(-1); 
		  if(ret == 1) return true;
		 }
		return false;
	}
	 
	public static void serverDbfc_Install(){
		installer.install();		
	}
	
	public static void serverDbfc_Uninstall(){
		installer.uninstall();		
	}
	
	private static void serverDbfc_Reinstall(){
		installer.reinstall();	
	}
	
	/**
	 * After starting, a parameter refresh is requested without waiting. It is skipped if a fetch
	 * succeeded within the last 900 ms or a worker is still busy.
	 */
	public static void serverDbfc_Start(){
		installer.start();		
		getParametersFromDb(false);
	}
	
	private static void serverDbfc_Stop(){
		installer.stop();		
	}
	
	/**
	 * Like serverDbfc_Start, this requests a non-blocking parameter refresh after the restart.
	 */
	private static void serverDbfc_Restart(){
		installer.restart();
		getParametersFromDb(false);
	}
	
	/**
	 * Prints one row per path found by FindJavaVer: index, version, architecture and path,
	 * separated by tabs. Percent signs are removed because each piece is used as a format string.
	 */
	private static void showValidJavaPaths(){	   
	   JPath[] paths = getFind().getValidPaths();
	   
	   consPrint("%n");
	   if(paths != null){
		   consPrint("Valid Paths ("+paths.length+"): %n");
		   for(int i=0; i<paths.length; i++){
			   consPrint(i+": "+paths[i].getVerStr().replaceAll("%", "") +" \t");
			   consPrint(paths[i].getArchStr().replaceAll("%", "")+" \t");
			   consPrint(paths[i].getPath().replaceAll("%", "")+" \t");
			   consPrint("%n");
		   }
		   
	   }else{
		   consPrint("No paths. %n");
	   }
	   consPrint("%n");
	}
	
	/**
	 * Prints the path chosen by obtainTheMostSuitablePath, or an empty value between the markers
	 * when none was found. The full path listing follows.
	 */
	private static void findTheMostFixJava(){
		
		String path = "";
		JPath jPath = getFind().obtainTheMostSuitablePath();
		if(jPath != null) path = jPath.getPath();
		jPath = null;
		consPrint("TheMostFixPath=_|"+path.replaceAll("%", "")+"|_");
		

		
		////TESTING Start		
		path = "T:\\";
		path = "d:\\Eclipse_Workspace\\MAIN\\Java_ServerDBfC\\jre7\\";
		path = "d:\\Eclipse_Workspace\\MAIN\\Java_ServerDBfC\\";
		path = "d:\\Eclipse_Workspace\\MAIN\\Java_ServerDBfC\\jre7\\\\\\\\";  
		path = "";
		path = null;
				
		
		
		consPrint("%nPaths:%n"+getFind().showPaths().replaceAll("%", ""));
		
		consPrint("%n%n%n%n");
		pressEnter();		
	}
	
	/**
	 * Reads the charset the JDK Console uses: it creates a Console through a no-argument
	 * constructor via reflection and reads its private field cs. If no constructor has zero
	 * parameters, the loop leaves the last one selected and newInstance fails. Any failure,
	 * including refused reflective access, prints a stack trace and returns null.
	 */
	private static Charset getConsoleCharset() {
        try {            
        	Constructor<?>[] ctors = Console.class.getDeclaredConstructors();
            Constructor<?> ctor = null;
            for (int i = 0; i < ctors.length; i++) {
                ctor = ctors[i];
                if (ctor.getGenericParameterTypes().length == 0)
                    break;
            }
            try {
                ctor.setAccessible(true);
                Object c = ctor.newInstance();
                Field f = c.getClass().getDeclaredField("cs");
                f.setAccessible(true);
                return (Charset)f.get(c);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        } catch (Exception cause) {
            cause.printStackTrace();
            return null;
        }
    }
	
	public static Console getConsole(){
		return console;
	}
	
	/**
	 * Runs java -version and waits for it to exit. Exit code 0 prints OK to standard output and
	 * returns true. A non-zero code prints a warning box and returns false. A failure to start the
	 * process prints a stack trace and also returns false.
	 */
	private static boolean isJavaOnPath(){
 	   Runtime runtime = Runtime.getRuntime();

 	   try{
 	    Process p = runtime.exec(new String[] { "java", "-version"});
 	    if(p.waitFor() == 0){ 	    	
 	    	report("OK");
 	    	return true;
 	    }
 	    consPrint("+------------------------------------------------+---------+%n");
 	    consPrint("|"+ txtLen(T.NO_JAVA[lang], 57)+" |%n");  	    
 	    consPrint("+------------------------------------------------+---------+%n");
 	   }catch(Exception e){
		  e.printStackTrace();
 	   }
 	   
 	   return false;
 	}
	   
	/**
	 * Left-aligned shorthand for the three-argument txtLen.
	 */
	private static String txtLen(String inTxt, int len){
		   return txtLen(inTxt, len, true);   
	}
	
	/**
	 * For a len of 0 or more, always returns exactly len characters. Longer text is cut; shorter
	 * text is padded with spaces on the right when alignToLeft is true, otherwise on the left. For
	 * example, ("ab", 5) gives "ab   ", with false "   ab", and ("abcdef", 3) gives "abc". Null
	 * counts as empty, giving len spaces.
	 */
	public static  String txtLen(String inTxt, int len, boolean alignToLeft){
		if(inTxt == null) inTxt = "";
			
		if(inTxt.length() > len){
			inTxt = inTxt.substring(0, len);			
			return inTxt;			
		}
			
		int spaceLen =  len - inTxt.length() ;
		StringBuilder outTxt = new StringBuilder();
			
		if(alignToLeft) outTxt.append(inTxt);
		for(int i=0; i<spaceLen; i++) outTxt.append(" "); 
		if(alignToLeft == false) outTxt.append(inTxt);
		return outTxt.toString();			
	}
	
	/**
	 * Runs on the main thread and on CheckStatus. It snapshots state and validDBConn first and
	 * decides everything from that snapshot. This keeps the drawn options, activeOptions and the
	 * values CheckStatus compares against in agreement.
	 */
	private static synchronized void printMENU(){
		printedState = state;
		printedValidDBConn = validDBConn;
		
		String stateStr = "";
		// Unknown or any other status falls through to STATE_0, padded with three spaces.
		switch(printedState){
		    case INSTALLED_1 : stateStr = T.STATE_1[lang]; break;
		    case STARTED_2 : stateStr = T.STATE_2[lang]; break;
		    case STOPPED_3 : stateStr = T.STATE_3[lang]; break;
		    case UNINSTALLED_4 : stateStr = T.STATE_4[lang]; break;		 
		    case starting_12: stateStr = T.STATE_12[lang]; break;
		    case stopping_13: stateStr = T.STATE_13[lang]; break;
		    default:
		    	stateStr = T.STATE_0[lang]+"   ";
		}
		
		// Every option is disabled before drawing, and each printed line re-enables its own
		// number.
		for(int i=0; i<activeOptions.length; i++) activeOptions[i] = false;
		
		clearScreen();
		consPrint("%n%n");
		consPrint("+-----------------------------------------------+----------+---------+%n");
		consPrint("|"+ txtLen(T.MENU_TITLE[lang], 47)+"| "+txtLen(TAppVersion.AppVersion.toString(), 9)+"| AcmeSys |%n");  
		consPrint("+-----------------------------------------------+----------+---------+%n");
		// The Firebird engine version from the last fetch is right-aligned in 8 characters and cut
		// if longer; "Fb:3.0.10" would show as "Fb:3.0.1".
		consPrint("| "+ txtLen(T.MENU_STATUS[lang], 10)+"  "+txtLen(stateStr, 44)+" |" + txtLen("Fb:"+firebirdEngineVersion, 8, false) +" |%n");  
		consPrint("+----------------------------------------------------------+---------+%n");
		consPrint("|   1 - " + txtLen(T.MENU_ITEM_1[lang], 60)+" |%n");  activeOptions[1] = true;
		consPrint("|   2 - " + txtLen(T.MENU_ITEM_2[lang], 60)+" |%n");  activeOptions[2] = true;
		consPrint("|   3 - " + txtLen(T.MENU_ITEM_3[lang], 60)+" |%n");  activeOptions[3] = true;
		// The web configuration option is offered only while the service is started.
		if(printedState == Status.STARTED_2) {
		 consPrint("|   4 - "+txtLen(T.MENU_ITEM_4[lang], 60) +" |%n");  activeOptions[4] = true;
		}
        consPrint("|   5 - " + txtLen(T.MENU_ITEM_5[lang], 60)+" |%n");  activeOptions[5] = true;
		consPrint("+--------------------------------------------------------------------+%n");
		if(printedValidDBConn == false){
	        consPrint("|       " + txtLen(T.MENU_ITEM_NO_CONN_a[lang], 60)+ " |%n");
	        consPrint("|       " + txtLen(T.MENU_ITEM_NO_CONN_b[lang], 60)+ " |%n");
	        consPrint("+--------------------------------------------------------------------+%n");
		}
		// Service options follow the snapshot. 11 (install) needs uninstalled or unknown. 12
		// (start) needs installed, stopped or unknown. 13 (stop) needs started or unknown, and 14
		// (uninstall) needs stopped, installed or unknown. 15 (reinstall) needs any of those or
		// uninstalled, and 16 (restart) needs started or unknown. All except 13 and 14 also need a
		// valid database connection. Unknown appears in every set, so all service options show
		// when the installer cannot report a state.
		if(printedState.inSet(new Status[] {Status.UNINSTALLED_4, Status.unknown}) && printedValidDBConn) {
		  consPrint("|  11 - "+txtLen(T.MENU_ITEM_11[lang], 60) +" |%n");  activeOptions[11] = true;
		}
		
		if(printedState.inSet(new Status[] {Status.INSTALLED_1, Status.STOPPED_3, Status.unknown}) && printedValidDBConn) {
		  consPrint("|  12 - "+txtLen(T.MENU_ITEM_12[lang], 60) +" |%n");  activeOptions[12] = true;		  
		}
		
		if(printedState.inSet(new Status[] {Status.STARTED_2, Status.unknown})) {
			consPrint("|  13 - "+txtLen(T.MENU_ITEM_13[lang], 60) +" |%n");  activeOptions[13] = true;
		}
		       
        if(printedState.inSet(new Status[] {Status.STOPPED_3, Status.INSTALLED_1, Status.unknown})) {
			 consPrint("|  14 - "+txtLen(T.MENU_ITEM_14[lang], 60) +" |%n");  activeOptions[14] = true;
		}
        
        if(printedState.inSet(new Status[] {Status.STOPPED_3, Status.INSTALLED_1, Status.UNINSTALLED_4, Status.unknown}) && printedValidDBConn) {
  			 consPrint("|  15 - "+txtLen(T.MENU_ITEM_15[lang], 60) +" |%n");  activeOptions[15] = true;
  		}
		        
		 if(printedState.inSet(new Status[] {Status.STARTED_2, Status.unknown}) && printedValidDBConn) {
			 consPrint("|  16 - "+txtLen(T.MENU_ITEM_16[lang], 60) +" |%n");  activeOptions[16] = true;
		 }
		
		 boolean ifAny = false;
		 // The separator under the service block is drawn only when at least one of options 11 to
		 // 16 was shown.
		 for(int i=11; i<=16; i++) if(activeOptions[i] == true) {ifAny = true; break;}
		 if(ifAny) consPrint("+--------------------------------------------------------------------+%n");
		 
		 consPrint("|   7 - "+txtLen(T.MENU_ITEM_7[lang], 60) +" |%n");  activeOptions[7] = true;		
		 
		 consPrint("|   8 - "+txtLen(T.MENU_ITEM_8[lang], 60) +" |%n");  activeOptions[8] = true;		
		 // The display name is right-aligned in 40 characters next to the quit option.
		 consPrint("|   9 - "+txtLen(T.MENU_ITEM_9[lang], 19)+"  "+ txtLen(displayNameVal, 40, false) +"|%n");  activeOptions[9] = true;		
		 consPrint("+--------------------------------------------------------------------+%n");		
		 
		 
		 // Options 81 to 87 are enabled on every draw without being listed, so they can be typed
		 // directly.
		 activeOptions[81] = true;
		 activeOptions[82] = true;
		 activeOptions[83] = true;
		 activeOptions[84] = true;	 
		 activeOptions[85] = true;
		 activeOptions[86] = true;
		 activeOptions[87] = true;
		 
		 // The prompt ends without a newline, so showMenu reads the answer on the same line.
		 consPrint(T.CHOOSE_OPERATION[lang]+": ");
	}
	
    /**
     * Saves the edited values to bc before exiting; closingApplication does not return.
     */
    private static void quit(){
 	   storeConf();
 	   closingApplication();	 	   
 	}	 	
	 	
 	/**
 	 * Copies the working values into bc, together with the current language. JRE mode and JRE home
 	 * are always written as -1 and "Brak", whatever they held before.
 	 */
 	private static void storeConf(){
 	   bc.setDbAddress(addressVal);
 	   bc.setDbPort(portVal);
 	   bc.setDbPath(pathVal);
 	   bc.setDbUser(userNameVal);
 	   bc.setDbPassword(passwordVal);
 	   bc.setJreMode(-1);
 	   bc.setJreJavaHome("Brak");
 	   bc.setDisplayName(displayNameVal);
 	   bc.setStartType(startTypeVal);
 	   bc.setJavaType(javaTypeVal);
 	   bc.setInstallationMode(instMode.get());
 	   bc.setConfigAppLang(lang);
 	   
 	   consPrint(T.CONFIGURATION_SAVED[lang] + "%n");
 	   sleep(500);
 	}
	   
 	/**
 	 * Replaces every working value with the one in bc. Blank or missing strings become empty,
 	 * except the display name, which becomes New-system. A port of 0 or less becomes -1, meaning
 	 * not set. Start and Java types outside 1..2 become 1, and a language outside 0..1 becomes 1.
 	 * For example, a stored start type of 5 loads as 1.
 	 */
 	private static void loadConf(){
 		String sVal;
 		int iVal;
		
 		addressVal = "";
 		sVal = bc.getDbAddress();
 		if(sVal != null && sVal.trim().length() > 0) addressVal = sVal;
		
 		portVal = -1;
 		iVal = bc.getDbPort();
 		if(iVal > 0)  portVal = iVal;
		
 		pathVal = "";
 		sVal = bc.getDbPath();
 		if(sVal != null && sVal.trim().length() > 0) pathVal = sVal;
		
 		userNameVal = "";
 		sVal = bc.getDbUser();
 		if(sVal != null && sVal.trim().length() > 0) userNameVal = sVal;
		
 		passwordVal = "";
 		sVal = bc.getDbPassword();
 		if(sVal != null && sVal.trim().length() > 0) passwordVal = sVal;
		
 		displayNameVal = "";
 		sVal = bc.getDisplayName();
 		if(sVal != null && sVal.trim().length() > 0) displayNameVal = sVal; else displayNameVal = "New-system" ;
		
 		startTypeVal = -1;
 		iVal = bc.getStartType();
 		if(iVal > 0 && iVal < 3) startTypeVal = iVal; else startTypeVal = 1;
		
 		javaTypeVal = -1;
 		iVal = bc.getJavaType();
 		if(iVal > 0 && iVal < 3) javaTypeVal = iVal; else javaTypeVal = 1;
 		
 		// Resets the installation mode to 3. On the first call this creates and initialises the
 		// installer.
 		instMode.setDefault();
 		
 		iVal = bc.getConfigAppLang();
 		if(iVal >= 0 && iVal <= 1) lang = iVal; else lang = 1;
 		 			
 		consPrint(T.CONFIGURATION_LOADED[lang] + "%n");
 	}
	   
 	/**
 	 * Returns false for null, an empty path, a missing path, a path naming a file, or a
 	 * SecurityException while checking. Returns true only for an existing directory.
 	 */
 	public static boolean dirExists(String path){
 		if(path == null) return false;
 		
 		if (path.length() > 0) {
 			try {
 				File f = new File(path);
 				if (!f.exists()) return false;
 				if (!f.isDirectory()) return false; 				
 			} catch (Exception e) {
				return false;
			}
 		}else{
 			return false;
 		}
 		
 		return true;
 	}

 	/**
 	 * Input 1 selects lang 0 and input 2 selects lang 1. Anything else, including text
 	 * Integer.decode rejects, keeps the current language. The language is written to bc either
 	 * way.
 	 */
 	private static void changeLanguage(){
 	    clearScreen();
 	    consPrint(T.MENU_CHANGE_LANG[lang]);
 	    int opt = 0;
 	    String val = consReadLine();
 	    val = val.trim();
 	    try{ opt = Integer.decode(val); }catch(Exception e) { }
	 	
 	    if(opt == 1) lang = 0; else if(opt == 2) lang = 1;
 	    bc.setConfigAppLang(lang);
 	}
	   
 	/**
 	 * Sample values are passed as format arguments, so they also go through transliteration; only
 	 * the labels come from T.
 	 */
 	private static void showExamples(){
 	    clearScreen();
 	    consPrint("Configuration examples:\t\t%n");
 	    consPrint(" %n");
 	    consPrint("1. Server DBfC and Firebird on the same Windows system.%n");
 	    consPrint(T.HOST_PROMPT[lang]+": %s %n", "127.0.0.1");
 	    consPrint(T.PATH_PROMPT[lang]+": %s %n", "D:\\database\\db.gdb");
 	    consPrint(T.USER_PROMPT[lang]+": %s %n", "sysdba");
 	    consPrint(T.PASSWORD_PROMPT[lang]+": %s %n", "secret");
 	    consPrint(" %n"); 
 	    consPrint("2. Server DBfC and Firebird on the same Linux system.%n");
 	    consPrint(T.HOST_PROMPT[lang]+": %s %n", "127.0.0.1");
 	    consPrint(T.PATH_PROMPT[lang]+": %s %n", "/database/db.gdb");
 	    consPrint(T.USER_PROMPT[lang]+": %s %n", "SYSDBA");
 	    consPrint(T.PASSWORD_PROMPT[lang]+": %s %n", "secretpass");
 	    consPrint(" %n");
 	    consPrint("3. Firebird in local network on Linux system.%n");
 	    consPrint(T.HOST_PROMPT[lang]+": %s %n", "192.168.1.10");
 	    consPrint(T.PATH_PROMPT[lang]+": %s %n", "/database/db.gdb");
 	    consPrint(T.USER_PROMPT[lang]+": %s %n", "SYSDBA");
 	    consPrint(T.PASSWORD_PROMPT[lang]+": %s %n", "secretpass");
 	    consPrint(" %n");
 	    pressEnter();
 	}
	   
 	/**
 	 * Diagnostic screen showing runtime charset, locale and OS details, the installation id and
 	 * the installer state. It also shows the output of the guard, server and upgrader executables,
 	 * each run with -appversion.
 	 */
 	private static void showOtherInfo(){
 	    Charset charset = Charset.defaultCharset();
	 	
 	    consPrint("%n");
 	    consPrint("----- Parameters: ----- %n");
 	    consPrint("%n");
 	    consPrint(txtLen("version:",20)+" "+TAppVersion.AppVersion.toString().replaceAll("%", "")+" %n");
 	    consPrint(txtLen("program dir:",20)+" "+programDir.replaceAll("%", "")+" %n");
 	    consPrint(txtLen("defaultCharset:",20)+" "+charset + " ("+charset.aliases() + ") %n");
 	    consPrint(txtLen("file.encoding:",20)+" "+System.getProperty("file.encoding") + " %n");
 	    consPrint(txtLen("console charset:",20)+" "+consoleCharset + " ("+charset.aliases() + ") %n");
 	    Locale loc = Locale.getDefault();
	    consPrint(txtLen("default locale:",20)+" "+loc.getCountry().replaceAll("%", "") + " " +
	    										   loc.getDisplayCountry().replaceAll("%", "") + " " +
	    										   loc.getLanguage().replaceAll("%", "") + " " +
	    										   loc.getDisplayLanguage().replaceAll("%", "") + " " +
	    										   loc.getVariant().replaceAll("%", "") + " " +
	    										   loc.getDisplayVariant().replaceAll("%", "") + " " +
	    										   loc.getISO3Country().replaceAll("%", "") + " " +
	    										   loc.getISO3Language().replaceAll("%", "") + " " +
	    										   loc.getDisplayName().replaceAll("%", "")  +
	    										" %n");	 	 
        
 	    // Printed as-is; when remPolishChars is on, consPrint turns these letters into plain ASCII
 	    // ones.
 	    consPrint(txtLen("polish characters:",20)+" "+"ąśżźćęółńĄŚŻŹĆĘŃŁÓŻŹĆĘÓŁŃ" + " %n");
 	    consPrint(txtLen("polish charsets:",20)+"  %n");
 	    for(int i=0; i< polishCharsets.length; i++){
 	    	if(polishCharsets[i] == null) continue;
 	    	consPrint(" " + polishCharsets[i]);
 	    }
 	  
 	    consPrint("%n");
 	    consPrint("%n");
 	 	
 	    consPrint("----- BasicConfig: ----- %n");
 	    consPrint("%n");
 	    consPrint(txtLen("InstallationId:",20)+" "+bc.getInstallationId() + " %n");
 	    consPrint(txtLen("intaller.state:",20)+" "+installer.getState() + " %n");
	    consPrint(txtLen("OsUtils.getInfo:",20)+" "+OsUtils.getInfo() + "%n");
	    consPrint(txtLen("isOsWinsows:",20)+" "+OsUtils.isOsWindows() + "%n");
	    consPrint(txtLen("isOsLinux:",20)+" "+OsUtils.isOsLinux() + "%n");
	    consPrint(txtLen("isOsFreeBSD:",20)+" "+OsUtils.isOsFreeBSD() + "%n");
	    consPrint(txtLen("isOsArch32Bit:",20)+" "+OsUtils.isOs32Bit() + "%n");
	    consPrint(txtLen("isOsArch64Bit:",20)+" "+OsUtils.isOs64Bit() + "%n");
	    consPrint(txtLen("java.version:",20)+" "+System.getProperty("java.version") + "%n");
	    consPrint(txtLen("java.home:",20)+" "+System.getProperty("java.home") + "%n");
	    
	    String [] oper = { new String(bc.getDbfcGuardExeFile()), new String("-appversion")};	    
	    consPrint(txtLen("exeFile.guard:",20)+" "+DbfcCommon.callCommandRetOutput(oper) + "%n");
		
	    oper = new String[] { new String(bc.getDbfcServerExeFile()), new String("-appversion")};		    
	    consPrint(txtLen("exeFile.server:",20)+" "+DbfcCommon.callCommandRetOutput(oper) + "%n");
	    
	    oper = new String[] { new String(bc.getDbfcUpgraderExeFile()), new String("-appversion")};		    
	    consPrint(txtLen("exeFile.upgrader:",20)+" "+DbfcCommon.callCommandRetOutput(oper) + "%n");
	    
	    consPrint("%n");
	    pressEnter();
	}
 	
 	
 	/**
 	 * Stops a running service, waiting at most 5 s, and deletes the logs. It then calls start
 	 * whatever the earlier state was.
 	 */
 	private static void restartWithDeleteLogFiles(){
 		getState();
 		if(state == Status.STARTED_2){
 			installer.stop();
 			installer.waitForState(5000, Status.INSTALLED_1, Status.STOPPED_3);
 		}
 		deleteLogFiles();
 		installer.start();
 	}
 	
 	private static void deletingLogFiles(){
 		deleteLogFiles();
 		consPrint("%n");
 		pressEnter();
 	}
 	
 	/**
 	 * Deletes every regular file directly in programDir/log except names ending in .lck;
 	 * subdirectories are not touched. dir.list serves only as a check that the directory can be
 	 * listed. Each file that cannot be deleted is named and counted, and the totals are printed at
 	 * the end.
 	 */
 	private static void deleteLogFiles(){
 		try{
			File dir = new File(programDir+fileSep+"log");
	    	String[] children = dir.list();
	    	if (children != null) {
	    	    FilenameFilter filter = new FilenameFilter() {
	    	        @Override
                public boolean accept(File dir, String name) {
	    	        	if(name != null && name.trim().length() > 0){    	        	
	    	        		if(!name.endsWith(".lck")) return true;
	    	        		else return false;
	    	        	}
	    	        	return false;
	    	        }
	    	    };
	    	    
	    	    int okCnt = 0; int wrongCnt = 0;
	    	    File[] files = dir.listFiles(filter);
	    	    for (File f: files){
	    	    	if(f.isFile()){
	    	    		try{
	    	    			if(f.delete()){
	    	    				okCnt++;
	    	    			}else{
	    	    				wrongCnt++;
	    	    				consPrint("File not deleted: "+f.getName()+"%n");
	    	    			}
	    	    		}catch(Exception e){
	    	    			wrongCnt++;
	    	    			consPrint("File not deleted: "+f.getName()+"%n");
	    	    		}
	    	    	}
	    	    }
	    	    
	    	    consPrint("Log files DELETED. Ok: "+okCnt+" Wrong: "+wrongCnt+"%n");
	    	}
 		}catch(Exception e){
 			consPrint("Error: "+e.getMessage() + "%n");
 		}
 	}
	   
 	/**
 	 * Does nothing when RequiredLibs reports no missing libraries. Otherwise it builds one row per
 	 * library padded to 42 characters, passes the rows as the argument of the MISSING_LIBS text,
 	 * and waits for Enter.
 	 */
 	private static void showMissingLibs(){
 	    ArrayList<String> tab = RequiredLibs.getMissingLibs(programDir);
	 	
 	    if(tab.size() == 0) return;
	 	
 	    StringBuilder str = new StringBuilder();
 	    for(int i=0; i<tab.size(); i++) str.append("|   "+txtLen(tab.get(i),42) +"|\n");
	 	
 	    consPrint(T.MISSING_LIBS[lang], str.toString());
 	    pressEnter();
 	}
 	   
 	/**
 	 * Tests the connection with the values stored in bc, which setConfig writes through storeConf,
 	 * not with unsaved edits. On success it requests a parameter refresh without waiting. On
 	 * failure the elapsed time in ms is passed to the CONNECTION_WRONG text. While a
 	 * reconstruction holds PAUSE_CONNECTING_TO_DB, it returns before waiting for Enter.
 	 */
 	private static void showTestConnection(){
 		clearScreen();
 		
 		consPrint(T.TESTING_CONNECTION[lang] + "%n");
 	    boolean ok = false;
 	    if(PAUSE_CONNECTING_TO_DB) return;
 	    
 	    ConnParam connParam = new ConnParam();
 	    connParam.host = bc.getDbAddress();
 	    connParam.port = bc.getDbPort();
 	   	connParam.path = bc.getDbPath();
 	    connParam.username =  bc.getDbUser();
 	    connParam.password =  bc.getDbPassword();
 	    
 	    long tsStart = System.currentTimeMillis();
 	    FirebirdUtils.testConnection(connParam);
 	    long tsStop = System.currentTimeMillis();
 	    ok = connParam.result;
	 	
 	    if (ok) {
 	    	consPrint(T.CONNECTION_OK[lang] + "%n");
 	     	getParametersFromDb(false);
 	    }else{
 	    	consPrint(T.CONNECTION_WRONG[lang] + "%n", (int)(tsStop - tsStart));
 	    }
 	    
 	    if(connParam.resError != null && connParam.resError.length() > 0)
 	    	consPrint("%n"+T.ERROR[lang]+": " + connParam.resError.replaceAll("%", "")+ " %n");
 	    
 	    consPrint("%n");
 	    
 	    pressEnter();
 	}
	 
 	/**
 	 * Shows the working values, each padded with spaces to 46 characters; a longer value gets no
 	 * padding. The port is padded to 20 and hidden while it is -1, and the password is masked.
 	 * After Enter it checks whether a restart or reinstall is pending.
 	 */
 	private static void showConf(){
		clearScreen();		
		final int len = 46;
 			
		consPrint(T.CURRENT_CONFIGURATION[lang] + ":%n");
 	    consPrint(T.HOST_PROMPT[lang]+": %s", addressVal);
 	    for(int i=0; i<len-addressVal.length(); i++) consPrint(" ");
 	    consPrint("%n");
 	    if(portVal >= 0){
 	    	consPrint(T.PORT_PROMPT[lang]+": %s", String.valueOf(portVal));
	 	    for(int i=0; i<20-String.valueOf(portVal).length(); i++) consPrint(" ");
	 	    consPrint("%n");	        
 	    }
 	    consPrint(T.PATH_PROMPT[lang]+": %s", pathVal);
 	    for(int i=0; i<len-pathVal.length(); i++) consPrint(" ");
 	    consPrint("%n");
 	    consPrint(T.USER_PROMPT[lang]+": %s", userNameVal);
 	    for(int i=0; i<len-userNameVal.length(); i++) consPrint(" ");
 	    consPrint("%n");
 	    String passwd = hidePassword(passwordVal);
 	    consPrint(T.PASSWORD_PROMPT[lang]+": %s", passwd);
 	    for(int i=0; i<len-passwd.length(); i++) consPrint(" ");
 	    consPrint("%n");
 	    consPrint(T.DISPLAYNAME_PROMPT[lang]+": %s", displayNameVal);
 	    for(int i=0; i<len-displayNameVal.length(); i++) consPrint(" ");
 	    consPrint("%n");
 	    // startTypeVal and javaTypeVal must be 1 or 2 here, as loadConf and setConfig ensure; a 0
 	    // would index -1.
 	    consPrint(T.STARTTYPE_PROMPT[lang]+": %s", T.STARTTYPES[lang][startTypeVal-1]);
 	    consPrint("%n");
 	    consPrint(T.JAVATYPE_PROMPT[lang]+": %s", T.JAVATYPES[lang][javaTypeVal-1]);
 	    consPrint("%n");
 	    
 	    consPrint("%n");
 	    pressEnter(); 	   
 	    checkRestartOrReinstallIsRequired(); 
 	}   
	   
 	/**
 	 * Every console read must go through this method or refresh lastConsoleRead, otherwise
 	 * CheckStatus would close an active session after 20 minutes. End of input reads as an empty
 	 * line.
 	 */
 	private static String consReadLine(){
 		String retVal = console.readLine();
 		if (retVal == null) retVal = "";
 		lastConsoleRead = System.currentTimeMillis();
 		return retVal;
 	}
		
 	/**
 	 * Reads directly from the Console, so it refreshes lastConsoleRead itself. The typed text and
 	 * end of input are both ignored.
 	 */
 	public static void pressEnter(){	   
	  consPrint("%n");
	  consPrint(txtLen(T.PRESS_ENTER[lang], 70, false));
	  console.readLine();
	  lastConsoleRead = System.currentTimeMillis();
 	}
	
 	/**
 	 * True only while showMenu is blocked waiting for a number; CheckStatus redraws the menu only
 	 * then.
 	 */
 	private static boolean menuWaiting = false;
 	     
	/**
	 * @return  1 for Yes; -1 for No; 0 For incorrect answer.
	 */
 	public static int yesOrNo(int defaultVal){
 		String val = consReadLine();
 	    if (val == null) val = "";
 	
 	    val = val.toUpperCase().trim();
 	    if (val.length() == 0) {
 	         if (defaultVal == 1) return 1; 
 	         else if (defaultVal == -1) return -1;
 	    }
 	
 	    if (lang == 1 && (val.contains("TAK") || val.equals("T"))) return 1;
	    if (lang == 0 && (val.contains("YES") || val.equals("Y"))) return 1;
	    
 	    if (lang == 1 && (val.contains("NIE") || val.equals("N"))) return -1;
 	    if (lang == 0 && (val.contains("NO") || val.equals("N"))) return -1;
 	    
 	    return 0;
 	}
 	 
 	/**
 	 * Polls the installer at most once per 2 ms and otherwise returns the cached state. Both the
 	 * main thread and CheckStatus call it, and every poll stores its result in the shared state
 	 * field.
 	 */
 	public static Installer.Status getState(){
 		 
 		if(System.currentTimeMillis() - getStateLastCheck < 2) return state;
 		getStateLastCheck = System.currentTimeMillis();
 		
 		state = installer.getState();	    
 		return state;
 	}

	
     static int showMenuCnt = 0;
     /**
      * Draws the menu and blocks on a new Scanner over System.in until a token is entered. A
      * non-integer token leaves option at -1, which the main loop skips. menuWaiting is true
      * during the wait, so CheckStatus may redraw over the prompt.
      */
     private static void showMenu(){
    	 printMENU();
    	 
    	 option = -1;
    	 Scanner scaner = new Scanner(System.in);
    	 
    	 menuWaiting = true;
    	 
    	 try {
    		option = scaner.nextInt();
    	} catch (Exception e) {}

    	 lastConsoleRead = System.currentTimeMillis();
    	 
    	 menuWaiting = false;
    	 
    	 scaner = null;
    	 showMenuCnt ++;
     }
	
     
     /**
      * Starts at most one GetParametersFromDb worker. It returns at once when a fetch succeeded
      * less than 900 ms ago or a worker is still marked busy. The worker's constructor clears free
      * while this method holds the lock on GetParametersFromDb.class, so two callers cannot both
      * start one. With waitForFinalize it polls every 100 ms until the worker finishes or the
      * program is closing. After 5 s it marks the slot free and returns, so a later call may start
      * another worker.
      */
     private static void getParametersFromDb(boolean waitForFinalize){
    	 if(System.currentTimeMillis() - paramsFromDbFetchLast < 900) return;
    	 
    	 try{
			// Without bc there are no connection settings, so cached results are cleared.
			if( bc == null ) { clearParamsFromDb(); return; }
			
			synchronized(GetParametersFromDb.class){
				if(GetParametersFromDb.free == false) return;
				GetParametersFromDb gpfd = new GetParametersFromDb();
				gpfd.start();
				gpfd = null;
			}
			
			if(waitForFinalize){
			    long startTs = System.currentTimeMillis();
			    while(true){
			    	if(GetParametersFromDb.free == true) return;
			    	if(ZATRZYMYWANIE) return;
		    		Thread.sleep(100);
		    		if(System.currentTimeMillis() - startTs > 5000){
		    			GetParametersFromDb.free = true;
		    			System.out.println("Zbyt długie oczekiwanie na pobranie z bazy danych::GetParametersFromDb::Timeout after "+(System.currentTimeMillis() - startTs)+" [ms]");
		    			return;
			    	}
		    	}
			}
					
    	 }catch(Exception e){
    		 clearParamsFromDb();
    		 consPrint(e);
    	 }
     }
     
     /**
      * Time of the last fetch that parsed a parameter row. clearParamsFromDb resets it to 0, which
      * lets the next call bypass the 900 ms throttle.
      */
     private static long paramsFromDbFetchLast = 0;
     /**
      * Written by GetParametersFromDb and read by the main thread, printMENU and CheckStatus.
      * systemType is the first character of column 0 of the parameter row, blank when unknown. The
      * value 'D' exempts the program from the idle shutdown.
      */
     public static boolean validDBConn = false;
     public static char systemType = ' ';
     public static String firebirdEngineVersion = "";
     
     /**
      * Marks the database results as unknown. The menu then shows the no-connection lines and
      * hides the options that need a connection.
      */
     private static void clearParamsFromDb(){
    	 paramsFromDbFetchLast = 0;
            	 
		 validDBConn = false;
		 systemType = ' ';
		 firebirdEngineVersion = "";
     }
     
	 private static void webConfiguration(){
		
		clearScreen();		
				 
		if(PAUSE_CONNECTING_TO_DB) return;
 	    
 	    ConnParam connParam = new ConnParam();
 	    connParam.host = bc.getDbAddress();
 	    connParam.port = bc.getDbPort();
 	   	connParam.path = bc.getDbPath();
 	    connParam.username =  bc.getDbUser();
 	    connParam.password =  bc.getDbPassword();
 	    
 	    connParam.fetchTableName = "DBFC_SBC_GET_ADMIN_PORTS_1";     
 	    FirebirdUtils.fetchTable(connParam);
 	    
 	    // With no rows, it returns without a message or waiting for Enter.
 	    if(connParam.resultTab == null || connParam.resultTab.length <= 0) return;
 	    
 	    String [] addressTab = new String[connParam.resultTab.length];
 	    for(int i=0; i<connParam.resultTab.length; i++){
 	    	String address = ""; 	    	
 	    	try{
 		    	int sockType = Integer.valueOf(connParam.resultTab[i][1].trim());
 		    	int sockPort = Integer.valueOf(connParam.resultTab[i][0].trim());
 		    	
 		    	if(sockType == 1) address = "https://";else
		    	if(sockType == 2) address = "http://";
 		    	
 		    	address += "127.0.0.1:"+ sockPort + "/admin/";
 	    	}catch(Exception e){
 	    		address = "";
 	    	}
 	    	addressTab[i] = address;
 	    } 	      
 	        	
 		clearScreen();		
 		consPrint("+---------------------------------------------------------+%n");
 		consPrint("|"+ txtLen(T.RUN_ADMIN_SYSTEM[lang], 56)+" |%n");
 		consPrint("+---------------------------------------------------------+%n");
 		consPrint("|"+ txtLen(T.RUN_ADMIN_SYSTEM_INFO_1[lang], 56)+" |%n");
 		consPrint("|"+ txtLen(T.RUN_ADMIN_SYSTEM_INFO_2[lang], 56)+" |%n");
 		consPrint("|"+ txtLen(T.RUN_ADMIN_SYSTEM_INFO_3[lang], 56)+" |%n");
 		consPrint("+---------------------------------------------------------+%n");
 		for(int i=0; i<addressTab.length; i++){
 	 		if(addressTab[i].length() > 0){
 	 			consPrint("|  "+(i+1)+" - " + txtLen(addressTab[i], 50) +" |%n");
 	 		}
 	 	} 		
 	 	consPrint("+---------------------------------------------------------+%n");
 	        	
 		int opt = 1;        
 	    consPrint(T.CHOOSE_ADMIN_ADDRESS[lang]+" ["+opt+"]: ");
 	    
 	    String val = consReadLine();
 	    val = val.trim();
 	    try{ opt = Integer.decode(val); }catch(Exception e) { }
 		
 	    // Out-of-range choices, and choosing an empty entry, simply return to the menu.
 	    if(opt <= 0 || opt > addressTab.length) return;
 	    
 	    String address = addressTab[opt-1]; 
 		if(address.length() <= 0) return;
 		 
 	    OpenUrlInBrowser ouib = new OpenUrlInBrowser(address);
 	 	ouib.start();
 	 	ouib = null;
 	}
 	
	/**
	 * Runs stored procedure DBFC_SBC_ACCESS_USER_RESET_1 with the connection settings stored in
	 * bc. Returns true on success; otherwise it prints the error text and returns false. Any
	 * exception is swallowed and also gives false.
	 */
	private static boolean resetSuperuserPasswd(){
		try{
		   if(PAUSE_CONNECTING_TO_DB) return false;	    
		   
		   ConnParam connParam = new ConnParam();		   
		   connParam.host = bc.getDbAddress();
		   connParam.port = bc.getDbPort();
		   connParam.path = bc.getDbPath();
		   connParam.username =  bc.getDbUser();
		   connParam.password =  bc.getDbPassword();
		   
		   connParam.exeProcName = "DBFC_SBC_ACCESS_USER_RESET_1";		   
		   FirebirdUtils.executeProcedure(connParam);
		   
		   if(connParam.result) return true;
		   consPrint("Blad: "+connParam.resError.replaceAll("%", ""));
		   return false;
		}catch(Exception e){}
		
		return false;
	}
	
 	
	/**
	 * With console cleared, the shutdown hook's message is printed through System.out. The flag
	 * stops CheckStatus and the wait loop in getParametersFromDb. System.exit does not return.
	 */
	private static void closingApplication(){
		console = null;			
		ZATRZYMYWANIE = true;
		System.exit(0);
	}
	 
	   
	   
	/**
	 * Submenu where 21 runs otherConfigs_DefaultLogPasswd and 22 runs otherConfigs_Reconstruction.
	 * Any other input, including an empty line (default 0), returns to the main menu.
	 */
	private static void otherConfigs(){
      clearScreen();
		  
      consPrint("+--------------------------------------------------------------------+%n");
      consPrint("| "+txtLen(T.OTHER_CONF_OPT_TITLE[lang],66)+" |%n");
      consPrint("+--------------------------------------------------------------------+%n");
		  
      consPrint("| "+txtLen(T.OTHER_CONF_OPT_21[lang],66)+" |%n");
      consPrint("| "+txtLen(T.OTHER_CONF_OPT_22[lang],66)+" |%n");
      consPrint("| "+txtLen("",66)+" |%n");
      consPrint("| "+txtLen(T.OTHER_CONF_OPT_00[lang],66)+" |%n");
		  
      consPrint("+--------------------------------------------------------------------+%n");
		  
      int opt = 0;		
      consPrint(T.OTHER_CONF_OPT_CHOOSE_OPERATION[lang]+" ["+opt+"]: ");
      String val = consReadLine();
      val = val.trim();
      try{ opt = Integer.decode(val); }catch(Exception e) { }
			
      switch(opt){
			case 21: otherConfigs_DefaultLogPasswd(); break;
			case 22: otherConfigs_Reconstruction(); break;
			default:
				return;	 	
		}
	}
	
	/**
	 * Flushes pending console output, then pushes old text up with 14 blank lines; it needs a
	 * non-null console.
	 */
	private static void clearScreen(){
		console.flush();
		consPrint("%n%n%n%n%n%n%n%n%n%n%n%n%n%n");
	}
	
	/**
	 * Only an explicit yes proceeds. The success text is printed only when the procedure succeeds;
	 * resetSuperuserPasswd has already printed any failure.
	 */
	private static void otherConfigs_DefaultLogPasswd(){
		clearScreen();		
		consPrint(T.OTHER_CONF_OPT_21_QUESTION[lang]);
		int ret = yesOrNo(-1);
		if(ret == -1 || ret == 0) return;
		
		if(resetSuperuserPasswd()){
			consPrint(T.OTHER_CONF_OPT_21_OK[lang]);
		}
		pressEnter();						
	}
	   
	/**
	 * PAUSE_CONNECTING_TO_DB is held for the whole DbReconstruction run and cleared in finally
	 * even if it throws. Meanwhile the background fetch, the connection test and the other
	 * database calls stay idle. An empty error list from getErrors is reported as success.
	 */
	private static void otherConfigs_Reconstruction(){
		clearScreen();
		PAUSE_CONNECTING_TO_DB = true;
		try{	
			DbReconstruction dbr = new DbReconstruction();
			dbr.start();
			consPrint("%n----------------------------------------------------------------------%n");
			String [] err = dbr.getErrors();
			if ( err.length > 0 ) {
				consPrint("Rekonstrukcja bazy danych NIE POWIODŁA SIĘ !!!%n");
				consPrint("Wystąpiły błędy:%n");
				for(int i=0; i<err.length; i++){
					consPrint(err[i]+"%n");
				}
			}else{
				consPrint("%nRekonstrukcja POWIODŁA SIĘ. %n");
				consPrint("%nProszę uruchomić ServerDBfC i program TelkomBud, %n");
				consPrint("%na następnie wyrywkowo sprawdzić poprawność danych.%n");
			}
	 	    consPrint("%n----------------------------------------------------------------------%n");
	 	    dbr = null;
		}finally{
			PAUSE_CONNECTING_TO_DB = false;
		}
	 	 	
		consPrint("%n%n");
		
		System.gc();
		pressEnter();
	}
	   	   
	 /**
	  * Prompts for every setting with the current value in brackets, where an empty line keeps
	  * that value. Text fields repeat their prompt while the value is empty, at most three times,
	  * so a field that starts empty can stay empty. Each field is compared with its previous value
	  * to set confChanged. Always returns true.
	  */
	 private static boolean setConfig() {
		 clearScreen();
		 boolean confChanged = false;	 		 
		 
		 int cnt = 0;
		 String prevAddressVal = addressVal;		 		 
		 // The loop runs at least once (cnt == 0) and repeats only while the value is empty. The
		 // cnt > 2 check ends it after the third prompt.
		 for (cnt = 0; addressVal.length() == 0 || cnt == 0; cnt++) {		 		
	 		 if (cnt > 2) break;
	 		 consPrint(T.HOST_PROMPT[lang]+" [%s]: ", addressVal);
	 		 String val = consReadLine();
	 		 if (val.trim().length() > 0) addressVal = val;
	 	}
		if( !prevAddressVal.equals(addressVal) ) confChanged = true;
		
		int prevPortVal = portVal;
		cnt = 0; int val_i = -1;
		try{		 		 		
			String portStr = "";
			if(portVal >= 0) portStr = String.valueOf(portVal); 
	 		consPrint(T.PORT_PROMPT[lang]+" [%s]: ", portStr);
			String val = consReadLine();
	 		// Blank or non-numeric input makes Integer.decode throw and keeps the old port, and
	 		// out-of-range numbers are ignored too. For example, "3050" sets 3050 while "70000"
	 		// keeps the old value.
	 		val_i = Integer.decode(val);
	 		if(val_i >= 0 && val_i <= 65535) portVal = val_i;
		}catch(Exception e){}
		if( prevPortVal != portVal ) confChanged = true;
		
	 	
	 	String prevPathVal = pathVal;
 	 	for (cnt = 0; pathVal.length() == 0 || cnt == 0; cnt++) {
 	 		if (cnt > 2) break;
 	 		consPrint(T.PATH_PROMPT[lang]+" [%s]: ", pathVal);
 	 		String val = consReadLine();
 	 		if (val.trim().length() > 0) pathVal = val;
 	 	}
 	 	if( !prevPathVal.equals(pathVal) ) confChanged = true;
 	 	
 	 	
 	 	String prevUserNameVal = userNameVal;
	 	for (cnt = 0; userNameVal.length() == 0 || cnt == 0; cnt++) {
	 		if (cnt > 2) break;
	 		consPrint(T.USER_PROMPT[lang]+" [%s]: ", userNameVal);
	 		String val = consReadLine();
	 		if (val.trim().length() > 0) userNameVal = val;
	 	}
	 	if( !prevUserNameVal.equals(userNameVal) ) confChanged = true;
	 	 	
	 	//passwordVal
	 	String passwordInput = passwordVal;
	 	String prevPasswordVal = passwordVal;
	 	// Typed passwords are trimmed. A new value must be typed again, with up to three tries,
	 	// and is kept only when both entries match; otherwise the old password stays.
	 	for (cnt = 0; passwordInput.length() == 0 || cnt == 0; cnt++) {
	 		if (cnt > 2) break;
	 		consPrint(T.PASSWORD_PROMPT[lang]+" [%s]: ", hidePassword(passwordInput));
	 		String val = consReadLine();
	 		if (val == null) val = ""; else val = val.trim();
	 		if (val.trim().length() > 0) passwordInput = val;
	 	}
	 	//now repeated password
	 	String passwordRepeat = "";
	 	if( !prevPasswordVal.equals(passwordInput) ) {
	 	  for (cnt = 0; passwordRepeat.length() == 0 || cnt == 0; cnt++) {
	 		 if (cnt > 2) break;
	 		 consPrint(T.PASSWORD_PROMPT_2[lang]+" [%s]: ", hidePassword(passwordRepeat));
	 		 String val = consReadLine();
	 		 if (val == null) val = ""; else val = val.trim();
	 		 if (val.trim().length() > 0) passwordRepeat = val;
	 	  }
	 	  if(passwordInput.length() > 0 && passwordRepeat.length() > 0 && passwordRepeat.equals(passwordInput)){
	 		 passwordVal = passwordInput;
	 		 consPrint(T.PASSWORD_CHANGED[lang]);
	 	  }else{
	 		 consPrint(T.PASSWORD_NOT_EQUAL[lang]);
	 	  }
	 	}
	 	if( !prevPasswordVal.equals(passwordVal) ) confChanged = true;
	 	
	 	
	 	String prevDisplayNameVal = displayNameVal;
	 	for (cnt = 0; displayNameVal.length() == 0 || cnt == 0; cnt++) {
	 		if (cnt > 2) break;
	 		consPrint(T.DISPLAYNAME_PROMPT[lang]+" [%s]: ", displayNameVal);
	 		String val = consReadLine();
	 		if (val.trim().length() > 0) displayNameVal = val;
	 	}
	 	if( !prevDisplayNameVal.equals(displayNameVal) ) confChanged = true;
	 	
	 	
	 	int prevStartTypeVal = startTypeVal;
	 	consPrint(T.STARTTYPE_PROMPT[lang]+" (1-"+T.STARTTYPES[lang][0]+" 2-"+T.STARTTYPES[lang][1]+") [%s]: ", startTypeVal);
	 	String val = consReadLine();
	 	// A blank line keeps the current type; non-numbers and values outside 1..2 are ignored.
	 	if (val.trim().length() > 0) {
	 		try{ val_i = Integer.decode(val); }catch(Exception e) { val_i = -1; }
	 		if (val_i > 0 && val_i < 3) startTypeVal = val_i;
	 	}
	 	if( prevStartTypeVal != startTypeVal ) confChanged = true;
	 		 		 	
	 	
	 	int prevJavaTypeVal = javaTypeVal;
	 	consPrint(T.JAVATYPE_PROMPT[lang]+" (1-"+T.JAVATYPES[lang][0]+" 2-"+T.JAVATYPES[lang][1]+") [%s]: ", javaTypeVal);
	 	val = consReadLine();
	 	if (val.trim().length() > 0) {
	 		try{ val_i = Integer.decode(val); }catch(Exception e) { val_i = -1; }
	 		if (val_i > 0 && val_i < 3) javaTypeVal = val_i;
	 	}
	 	if( prevJavaTypeVal != javaTypeVal ) confChanged = true;
	 				
	 	// The installation mode is reset to the default every time, and confChanged is set only if
	 	// that actually changed the mode.
	 	int prevInstallationModeVal = instMode.get();
	 	instMode.setDefault();
	 	if( prevInstallationModeVal != instMode.get() ) confChanged  = true;
	 		
	 	// These are warnings only; the values are saved below whatever they contain.
	 	String noAscii = validateIfStrAscii(addressVal);
	 	if(noAscii != null && noAscii.length() > 0){
	 		consPrint("%n");
	 		consPrint("Wprowadzony adres zawiera znaki spoza zestawu ASCII.%n");
	 		consPrint("Proszę zmienić adres tak by zawierał tylko znaki ASCII i ponownie go wprowadzić !!!%n");
	 		consPrint("Nieprawidłowe znaki w adresie: "+noAscii.replaceAll("%", "")+"%n");
	 		consPrint("%n");
	  	}
	 		
	 	noAscii = validateIfStrAscii(pathVal);
	 	if(noAscii != null && noAscii.length() > 0){
	 		consPrint("%n");
	 		consPrint("Wprowadzona ścieżka zawiera znaki spoza zestawu ASCII.%n");
	 		consPrint("Proszę zmienić ścieżkę tak by zawierała tylko znaki ASCII i ponownie ją wprowadzić !!!%n");
	 		consPrint("Nieprawidłowe znaki w ścieżce: "+noAscii.replaceAll("%", "")+"%n");
	 		consPrint("%n");
	  	}	 		
	 		
	 	// saveBaseDbConfToDb works from the working values before they reach bc. The cached
	 	// results are cleared so the next fetch is not throttled.
	 	if(confChanged){
	 	   saveBaseDbConfToDb();	 	  
	 	   clearParamsFromDb();
	 	}
	 	
	 	// storeConf must come before the synchronous refetch because GetParametersFromDb reads the
	 	// connection settings from bc.
	 	storeConf();
	 	
 	   	getParametersFromDb(true);
	 	
 	   	// After a change, the installer is reinitialised with the updated bc, then any pending
 	   	// restart or reinstall is offered.
 	   	if(confChanged) installer.reinit();
 	   
	 	pressEnter();
	 	checkRestartOrReinstallIsRequired();
	 	
	 	return true; 
	 }
	 
	 /**
	  * Returns the characters outside 1..127 in their original order, or an empty string when all
	  * are ASCII; "dąb" gives "ą". A NUL character also counts as non-ASCII.
	  */
	 private static String validateIfStrAscii(String val){
		 String ret = "";
		 for(int i=0; i<val.length(); i++){
			 char ch = val.charAt(i);
			 if(ch > 0 && ch <= 127) continue;
			 ret += ch;
		 }
		 return ret;
	 }
	 
	 private static boolean isDirectory(String dir){
		 return isDirectory(dir, false); 
	 }
	   
	 /**
	  * True only when dirExists confirms a directory; with showMsgs it prints why the path is not
	  * one.
	  */
	 private static boolean isDirectory(String dir, boolean showMsgs){
		 
		    boolean ret = false;
		    if (dir == null || dir.length() == 0) {
		      if (showMsgs) consPrint(T.DIR_UNDEFINED[lang] + "%n");
		      ret = false;
		    } else{
		      if (!dirExists(dir)) {
		    	 if (showMsgs) consPrint(T.DIR[lang] + ": " + dir + " " + T.NOT_EXISTS[lang] + ".%n");
		         dir = "";
		         ret = false;
		      }else{
		    	 ret = true;
		      }
		    }
		    return ret;
		}
	   
	 /**
	  * Returns only asterisks, never fewer than 3. The count is the password length plus
	  * DbfcRand.nextInt(5) minus 2, so the real length is not shown exactly. For example, a
	  * 6-character password with nextInt returning 0 gives 4 asterisks.
	  */
	 private static String hidePassword(String password){
		StringBuilder passwdHide = new StringBuilder();
	 	int len = password.length() + DbfcRand.nextInt(5) - 2;
		if(len < 3) len = 3;
		for(int i=0; i<len; i++) passwdHide.append("*");
		return passwdHide.toString();
	 }
	 
	 // Doubles single quotes so the value can be placed inside an SQL string literal.
	 private static String sqlStr(String val){
		 // Null stays null; "O'Brien" becomes "O''Brien".
		 if(val == null) return null;
		 return val.replace("'", "''");
	 }
	 
	 /**
	  * Pushes the working connection values into the database through procedure
	  * DBFC_SBC_DB_BASE_SET_1, after a test connection with the same values succeeds. All four
	  * strings must be non-empty; otherwise cached results are cleared and nothing is sent. The
	  * call text has the form DBFC_SBC_DB_BASE_SET_1('host', port, 'path', 'user', 'password'),
	  * with quotes doubled by sqlStr, and an unset port is sent as -1. Success needs a first cell
	  * equal to 1, and the outcome is only logged to standard output.
	  */
	 private static void saveBaseDbConfToDb(){		 
		try{
			System.out.println("saveBaseDbConfToDb()");			
			if(PAUSE_CONNECTING_TO_DB) return;	    
			
			ConnParam   connParam = new ConnParam ();
			connParam.host = addressVal;
			connParam.port = portVal;
 			connParam.path = pathVal;
 			connParam.username =  userNameVal;
 			connParam.password =  passwordVal;
 			
 			if(	connParam.host == null || connParam.path == null || connParam.username == null|| connParam.password == null ||
 				connParam.host.length() == 0 || connParam.path.length() == 0 || connParam.username.length() == 0|| connParam.password.length() == 0){
 					clearParamsFromDb();
 					return;
 			}
 			
 			FirebirdUtils.testConnection(connParam);
 			
 			if(connParam.result){
 				System.out.println("EXE:===>DBFC_SBC_DB_BASE_SET_1");
 				
 				StringBuilder sql = new StringBuilder();
				sql.append("DBFC_SBC_DB_BASE_SET_1(");
					sql.append("'"+sqlStr(addressVal)+"', ");
					sql.append((portVal)+", ");
					sql.append("'"+sqlStr(pathVal)+"', ");
					sql.append("'"+sqlStr(userNameVal)+"', ");
					sql.append("'"+sqlStr(passwordVal)+"' ");
				sql.append(")");
	 	 	 	
	 	 	 	connParam.fetchTableName = sql.toString(); 
	 	 	 	FirebirdUtils.fetchTable(connParam);
	 	    
				if(connParam.resultTab == null || connParam.resultTab.length <= 0 || connParam.resultTab[0][0] == null || Integer.valueOf(connParam.resultTab[0][0].trim()) != 1){
					System.out.println("saveBaseDbConfToDb()::Error calling: DBFC_SBC_DB_BASE_SET");
				}else{
					System.out.println("saveBaseDbConfToDb()::SAVED::");
				}
 			}   
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	 
	/**
	 * Writes to System.out, never through the Console.
	 */
	private static void report(String txt){
		System.out.println(txt);
	}
	
	public static void consPrint(String txt, String txt2, String txt3){
		consPrint(txt, new Object[]{ txt2, txt3 } );		 
	}
	
	public static void consPrint(String txt, int int2){
		consPrint(txt, new Object[]{ int2 } );		 
	}
	
	public  static void consPrint(String txt, String txt2){
		consPrint(txt, new Object[]{ txt2 } );		 
	}
	
	public static void consPrint(String txt){
		consPrint(txt, new Object[] {} );		 
	}
	
	/**
	 * Prints only the message, or e==null when the exception or its message is null.
	 */
	public static void consPrint(Exception e){
		if(e!=null && e.getMessage()!=null)
			consPrint("exp="+e.getMessage());
		else
			consPrint("e==null");
	}
	
	/**
	 * Central output path. With remPolishChars it transliterates the format text and every String
	 * argument, replacing entries of the passed array in place. In mode 1 with a console, the text
	 * is a printf format, so callers must remove or escape any literal percent sign. Otherwise
	 * text and arguments are concatenated without formatting and printed with println, so %n and
	 * %s stay literal. A formatting error prints the stack trace and the raw text.
	 */
	public static void consPrint(String txt, Object []arg) {
		 if(arg == null) arg = new Object[]{};
		 if(txt == null) txt = "";
	     try{
	    	if(remPolishChars){    	 
	    		txt = removePolishChars(txt);
	    		
	    		if(arg != null && arg.length > 0){
			    	for(int i=0; i<arg.length; i++){			    		
			    		if(arg[i] == null) continue;			    		
			    		// Only exact String arguments are transliterated; numbers and other
			    		// objects pass through unchanged.
			    		if(arg[i].getClass().getName().equals(String.class.getName())){
			    			arg[i] = removePolishChars((String)arg[i]);
			    		}
			    	}
	    		}
	    	}
	    	if(mode == 1 && console != null) {
	    		console.printf(txt, arg);
	    	}else{
	    		 StringBuilder str = new StringBuilder();
	    		 str.append(txt);	    		 
	    		 if(arg != null){
	    		 	for(int i=0; i<arg.length; i++){
	    		 		if(arg[i] == null) continue;
	    		 		str.append(arg[i]+"");
	    		 	}
	    		 }
	    		 
	    		 System.out.println(str.toString());
	    	}	    		   
	      }catch(Exception e){
	    	  if(e != null) {
	    		  e.printStackTrace();	    	  
	    		  System.out.println("e.msg="+e.getMessage()+"\n");
	    	  }
	    	  System.out.println("  txt="+txt+"\n");	    
	      }
	}
	
    /**
     * Maps the 18 Polish diacritic letters to ASCII, so "Błąd" becomes "Blad"; other characters
     * are left alone. The patterns are plain letters, so replaceAll's regex matching acts as a
     * literal replacement.
     */
    private static String removePolishChars(String str){
    	str = str.replaceAll("ą", "a");
        str = str.replaceAll("ś", "s");
        str = str.replaceAll("ż", "z");
        str = str.replaceAll("ź", "z");
        str = str.replaceAll("ć", "c");
        str = str.replaceAll("ę", "e");
        str = str.replaceAll("ó", "o");
        str = str.replaceAll("ł", "l");
        str = str.replaceAll("ń", "n");
        
        str = str.replaceAll("Ą", "A");
        str = str.replaceAll("Ś", "S");
        str = str.replaceAll("Ż", "Z");
        str = str.replaceAll("Ź", "Z");
        str = str.replaceAll("Ć", "C");
        str = str.replaceAll("Ę", "E");
        str = str.replaceAll("Ó", "O");
        str = str.replaceAll("Ł", "L");
        str = str.replaceAll("Ń", "N");
    	return str;
    }
	
	/**
	 * Interruption and other exceptions end the pause early and are ignored.
	 */
	public static void sleep(long ms){
	  	 try{
	  		 Thread.sleep(ms);
	  	 }catch(Exception e){}  
	}
	
	
	
	/**
	 * Registered as a JVM shutdown hook in main. It prints the closing message padded to 56
	 * characters and ignores any failure.
	 */
	private static class ShutdownThread extends Thread{
		
		public ShutdownThread(){
			this.setName("thrd-ShutdownThread");			
		}
			
		public void run(){		 
			try{
				consPrint(txtLen(T.CLOSING_APPLICATION[lang],56)+ " %n" );				
			}catch(Exception e){				
			}
				
		}
	}
	
	/**
	 * Background loop that runs about once a second until ZATRZYMYWANIE is set. Each pass polls
	 * the installer state and requests a non-blocking parameter fetch. It ends the program after
	 * 20 idle minutes unless systemType is 'D'. It redraws the menu when the drawn snapshot is
	 * stale and the main thread is waiting at the menu prompt.
	 */
	public static class CheckStatus extends Thread{
		public CheckStatus(){
			this.setName("thrd-CheckStatus");
		}
		public void run(){
			while(ZATRZYMYWANIE == false){
				Shell.sleep(1000);
				
				Shell.getState(); 
				getParametersFromDb(false);
    					   
				if( System.currentTimeMillis() - lastConsoleRead > maxIdleProgramTimeMs ){
					if( Shell.systemType != 'D') 
						closingApplication(); // terminate application with no action because program was idle for long period.
				}
				
				DbfcCommon.systemGC(60);				  			
					
				// printMENU copies state and validDBConn into the printed fields, so after a
				// redraw this check passes until one of them changes again.
				if( printedState == state && printedValidDBConn == validDBConn ) continue;
				if(menuWaiting) printMENU();
			} 
		 }
	}
	
	/**
	 * Worker that reads parameters from the database into Shell's static fields. free is the
	 * single-worker flag that getParametersFromDb manages; it is volatile because the waiting
	 * thread polls it.
	 */
	public static class GetParametersFromDb extends Thread{
		public static volatile boolean free = true;
		public GetParametersFromDb(){
			this.setPriority(Thread.NORM_PRIORITY-1);
			this.setName("thrd-OpenUrlInBrowser");			
			// Clearing free here, while the starting caller holds the class lock, reserves the
			// slot before the thread runs.
			free = false;
		}
		
		/**
		 * Does nothing during reconstruction. When any connection setting in bc is empty, it only
		 * clears cached results. After a successful test connection it reads the parameter row,
		 * then sends pending temporary values; a shutdown request in the row ends the program. The
		 * finally block frees the slot when the run completes or throws.
		 */
		public void run(){

			free = false;
			try {
				if (PAUSE_CONNECTING_TO_DB)
					return;

		    	ConnParam connParam = new ConnParam();

		    	connParam.host = bc.getDbAddress();
		    	connParam.port = bc.getDbPort();
		    	connParam.path = bc.getDbPath();
		    	connParam.username = bc.getDbUser();
		    	connParam.password = bc.getDbPassword();

				if (connParam.host == null || connParam.path == null || connParam.username == null || connParam.password == null ||
					connParam.host.length() == 0 || connParam.path.length() == 0 || connParam.username.length() == 0 || connParam.password.length() == 0) {
					clearParamsFromDb();
					return;
				}

				FirebirdUtils.testConnection(connParam);
				boolean forceShutdown = false;

				if (connParam.result) {

					String sysName = bc.getDisplayName();
					if(sysName == null) sysName = "";

					// The display name from bc selects the row, with quotes doubled by sqlStr.
					connParam.fetchTableName = "DBFC_SBC_GET_PARAMETERS_1('" + sqlStr(sysName) + "')";
					FirebirdUtils.fetchTable(connParam);

					if (connParam.resultTab != null && connParam.resultTab.length > 0) {
						try {
							// Row 0 layout: column 0 holds the system type (its first character)
							// and column 1 is "1" to force a shutdown. Columns 2 and 3 hold the
							// last start and stop times as longs, read only when more than 3
							// columns exist. Column 4 holds the Firebird engine version. A blank
							// column 0 or non-numeric times throw, which clears all cached
							// results.
							if (connParam.resultTab[0][0] != null) {
								validDBConn = true;
								systemType = connParam.resultTab[0][0].trim().charAt(0);

								if (connParam.resultTab[0].length > 1 && connParam.resultTab[0][1].trim().length() > 0) {
									if (connParam.resultTab[0][1].trim().equals("1"))
										forceShutdown = true;
									else
										forceShutdown = false;
								}
								
								// Pobieranie ostatnich czasów
								if (connParam.resultTab[0].length > 3) {
									lastServerStart = Long.parseLong(connParam.resultTab[0][2]);
									lastServerStop = Long.parseLong(connParam.resultTab[0][3]);
								}
								else {
									lastServerStart = -1;
									lastServerStop = -1;
								}

								// Firebird engine version
								if(connParam.resultTab[0].length > 4 && connParam.resultTab[0][4] != null)
									firebirdEngineVersion = connParam.resultTab[0][4];
								
								// Set only after the whole row has parsed, so the 900 ms throttle
								// applies only to successful fetches.
								paramsFromDbFetchLast = System.currentTimeMillis();
							}
						} catch (Exception e) {
							clearParamsFromDb();
							consPrint(e);
						}

						
						if(systemType != ' ')
						  bc.setSystemType(systemType);
					}
					
					
               
					// Temporary values held in bc are sent through DBFC_SBC_SET_TEMP_VARS_1 when a
					// path or a positive port is pending, for example ('/tmp/p', 9000, '', '').
					// When the procedure returns 1 they are cleared in bc, so each set is sent
					// once. On any other result they stay and are sent again by a later fetch.
					String tmpPlikiPath = bc.getTmpPlikiPath();
					int tmpSocketPort = bc.getTmpSocketPort();
					String tmpArchDestPathBackup = bc.getTmpArchDestPathBackup();
					String tmpArchDestPathStore = bc.getTmpArchDestPathStore();
					
					if(tmpPlikiPath != null) tmpPlikiPath = tmpPlikiPath.trim(); else tmpPlikiPath = ""; 
					if(tmpArchDestPathBackup != null) tmpArchDestPathBackup = tmpArchDestPathBackup.trim(); else tmpArchDestPathBackup = "";
					if(tmpArchDestPathStore != null) tmpArchDestPathStore = tmpArchDestPathStore.trim(); else tmpArchDestPathStore = "";
					
					if(tmpPlikiPath.length() > 0 || tmpSocketPort > 0){
						try{
							connParam.fetchTableName = "DBFC_SBC_SET_TEMP_VARS_1('" + sqlStr(tmpPlikiPath) + "'," + tmpSocketPort + "," + "'" + sqlStr(tmpArchDestPathBackup) + "'," + "'" +  sqlStr(tmpArchDestPathStore) + "'" + ")";
							FirebirdUtils.fetchTable(connParam);
							if (connParam.resultTab != null && connParam.resultTab.length > 0 && connParam.resultTab[0][0] != null && Integer.valueOf(connParam.resultTab[0][0].trim()) == 1) {
								bc.setTmpPlikiPath("");
								bc.setTmpSocketPort(-1);
								bc.setTmpArchDestPathBackup("");								
								bc.setTmpArchDestPathStore("");
							}
						}catch(Exception e){													
							e.printStackTrace();
						}
					}            
					
				}							
				if(forceShutdown){ closingApplication(); return;} // request to shutdown application received. Shutdown application with no action (just exit).
			}catch (Exception e) {
				e.printStackTrace();							
			}finally{
				free = true;
			}	 	 
		}
	}

	/**
	 * Installed as the default handler in main. It prints the message, stack trace and thread,
	 * then exits with status 0, so a failure in any thread ends the whole program.
	 */
	public static class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler{

		public void uncaughtException(Thread t, Throwable e){
			 System.out.println("-------------- UncaughtExceptionHandler ------------------");
			 System.out.println("Throwable: "+ e.getMessage());
			 e.printStackTrace();
			 System.out.println("Thread:" + t.toString());
			 System.exit(0);			 
			 return;
		}
	}
	
	/**
	 * Holds the current installation mode and swaps the installer object when it changes. In set,
	 * mode 1 builds Installer_Yajsw, 2 builds Installer_WinSC and 3 builds Installer_NativeQt.
	 */
	public static class InstMode{
		private int _instMode = 0;
		private final int defaultInstMode = 3;
		
		InstMode(int instMode){
			_instMode = instMode;
		}
		
		public int get(){
			return _instMode;
		}
		
		public void setDefault(){
			set(defaultInstMode);
		}
		
		/**
		 * Validates the requested mode first, which may replace it. If the result is a positive
		 * mode different from before, the old service is stopped and uninstalled according to the
		 * cached state field. A new installer is then built, given programDir and bc, and
		 * initialised. Success closes the previous installer and records the mode in bc, while
		 * failure prints a message and restores the previous installer and mode. An unchanged mode
		 * does nothing.
		 */
		public void set(int newInstMode){
			int prevInstMode = _instMode;
			Installer prevInstaller = installer;
			installationModeValidation(newInstMode);
			if(_instMode > 0 && _instMode != prevInstMode){
				if(installer != null){
					if(state == Status.STARTED_2){
						installer.stop();
						installer.waitForState(10000, Status.INSTALLED_1, Status.STOPPED_3);
					}
					
					if(state == Status.INSTALLED_1 || state == Status.STOPPED_3){
						installer.uninstall();
						installer.waitForState(5000, Status.UNINSTALLED_4);
					}							
				}
    			
       			switch(_instMode){
    				case 1: installer = new Installer_Yajsw(); break;
    				case 2: installer = new Installer_WinSC(); break;
    				case 3: installer = new Installer_NativeQt(); break;
    				default: installer = new Installer_Yajsw(); 
    			}
    			
    			installer.setProgramDir(programDir);
    			installer.setBcPtr(bc);
    			// The previous installer is closed only after the new one has initialised.
    			if(installer.init()){
    				if(prevInstaller != null) prevInstaller.close();
    				bc.setInstallationMode(_instMode);
    			}else{
    				consPrint("Nie udało się zainicjalizować wybranego intalatora: "+installer.getInstallerName().replaceAll("%", "")+"%n");
    				installer = prevInstaller;
    				_instMode = prevInstMode;
    			}
    			
    		}   
    		prevInstaller = null;
		}
		
        /**
         * Stores the requested mode after correcting it. Values outside 1..3 become 3, modes 1 and
         * 3 are kept, and 2 becomes 3 unless the sc command exists, which is checked only on
         * Windows. For example, set(2) on Linux ends as 3, and so does set(7). A change is
         * announced unless the previous mode was 0, and every change is written to bc.
         */
        private void installationModeValidation(int newInstMode){
			
			boolean scCommandExists = false;
            boolean valid = false;
			
            final int installModeBefore = _instMode;
			_instMode = newInstMode;
			
			if(OsUtils.isOsWindows()) scCommandExists = Installer_WinSC.checkIfExists();

			if(_instMode < 1 || _instMode > 3) _instMode = 3;
			
			if(!valid && _instMode == 3){ valid = true;  } // Native installer: settings are correct.
			if(!valid && _instMode == 2 && scCommandExists == true){ valid = true;  } // "sc" command exists: settings are correct.
			if(!valid && _instMode == 2 && scCommandExists == false){ _instMode = 3; valid = true; } // "sc" command not found: installation mode changed to Native.
			if(!valid && _instMode == 0 && scCommandExists == true ){ _instMode = 2; valid = true; } // Default installation mode, "sc" command exists: installation mode changed to SC.
			if(!valid && _instMode == 0 && scCommandExists == false){ _instMode = 3; valid = true; } // Default installation mode, "sc" command not found: installation mode changed to Native.
			
			if( installModeBefore != _instMode && installModeBefore != 0) consPrint(T.INSTALLATIONMODE_CHANGE_TXT[lang], txtLen(T.INSTALLATIONMODES[lang][installModeBefore], 40), txtLen(T.INSTALLATIONMODES[lang][_instMode], 40));
			if( installModeBefore != _instMode ) bc.setInstallationMode(_instMode);			
		}
        
        
	}
	
}
