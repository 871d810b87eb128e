/*
 * Starts the server process. main sets a JDBC process-name property, installs a default
 * uncaught-exception handler and initialises StdOutErr with log/output-x.rep under the program
 * directory. It also applies any "encKey=" argument, then loads TServiceDBfCInNewClassLoader
 * through a DbfcClassLoader and calls its main by reflection with the same arguments. shutdown and
 * checkState reach that class the same way, through the stored loader.
 */
package com.zenreren.dbfc.server;

import com.zenreren.dbfc.common.TDBfCGetSysParam;
import com.zenreren.dbfc.common.TDBfCSysutils;
import com.zenreren.dbfc.security.ClassLoadingSecurity;
import com.zenreren.dbfc.server.common.StdOutErr;

import java.io.IOException;
import java.lang.reflect.Method;


public class TServiceDBfC {
	
	
	/**
	 * Any uncaught throwable prints a banner and stack trace, then starts shutdown on a separate
	 * thread.
	 */
	public static class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        public void uncaughtException(Thread t, Throwable e) {
        	
        	System.out.println("+------------- UNCAUGHT EXCEPTION HANDLER -----------------+");
        	System.out.println("|  Throwable->getMessage(): "+e.getMessage());
        	System.out.println("|  Thread->toString():"+t.toString());
        	System.out.println("+----------------------------------------------------------+");
        	
        	e.printStackTrace();
			
			try { shutdown(); } catch(Exception exp){exp.printStackTrace();}
        }
    };
	
	
    
    /**
     * Null until main runs; main, Shutdown and checkState all use it.
     */
    private static DbfcClassLoader startAppLoader=null;
	
    
    
	public static void main(String[] mainArgs) throws IOException {

		System.getProperties().setProperty("org.firebirdsql.jdbc.processName", "DBfC_Server");
		
		//Set UncaughtExceptionHandler
		UncaughtExceptionHandler handler = new UncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(handler);

		String programDir = CommonFunctions.getProgramDir();
		
	    String dirPath = programDir+TDBfCGetSysParam.getFileSeparator()+"log";
		// The log directory is created if missing. Failures here are ignored, so startup
		// continues.
		try {
			if ( !TDBfCSysutils.DirectoryExists(dirPath) ) {
				 TDBfCSysutils.CreateDir(dirPath);
			}
			StdOutErr.init(dirPath+TDBfCGetSysParam.getFileSeparator()+"output-x"+".rep");
		}
		catch (Exception e) {}

		
		

		//Check & Set encKey
		if (mainArgs!=null) {
			for (int i=0; i<mainArgs.length; i++) {
				String arg=mainArgs[i];
				if (arg!=null) {
					arg=arg.trim();
					// The prefix is 7 characters long, so substring(7) keeps everything after
					// "encKey=". A bad key is printed and skipped.
					if ( arg.startsWith("encKey=") ) {
						String encKey=arg.substring(7);
						try {
							ClassLoadingSecurity.setEncKeyTabFromHexString(encKey);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		
        startAppLoader = DbfcClassLoader.createStartClassLoader();		
        try {
    		// Passing true initialises the class, so its static setup runs under startAppLoader.
    		Class cl = Class.forName("com.zenreren.dbfc.server.TServiceDBfCInNewClassLoader", true, startAppLoader);
    		
    		
    		Class[] paramType = new Class[1];
    		paramType[0] = String[].class;  //java.lang.String[].class
    		Method method = cl.getDeclaredMethod("main", paramType);
    		
    		Object[] methodArgs = new Object[1];
    		methodArgs[0]=mainArgs;
    		
    		// main is static, so the receiver passed to invoke is ignored.
    		method.invoke(cl, methodArgs);
    		
        }
        catch (Exception e) {
        	System.out.println(e.getMessage()+"");
        	e.printStackTrace();
        }

	}
	
	/**
	 * Calls shutdown(int) reflectively on the class from startAppLoader, passing the cp120 call
	 * point as its int id.
	 */
	static class Shutdown extends Thread {
		@Override
	    public void run() {
	    	try {
	    		Class cl = Class.forName("com.zenreren.dbfc.server.TServiceDBfCInNewClassLoader", true, startAppLoader);
	    		Class[] paramType = new Class[1];
	    		paramType[0] = int.class;
	    		Method method = cl.getDeclaredMethod("shutdown", paramType);
	    		int callingPoint = TServiceDBfCInNewClassLoader.ShutCallPoint.cp120.id();
	    		Object[] methodArgs = new Object[1];
	    		methodArgs[0]=callingPoint;
	    		method.invoke(cl, methodArgs);
	    	}
	    	catch (Exception e) {
	    		System.out.println("Error no 84jha09::"+e.getMessage()+"");
	    		e.printStackTrace();
	    	}
		}
	}
	
	
	/**
	 * Returns at once; the shutdown itself runs on a new thread.
	 */
	public static void shutdown() throws IOException {
		Shutdown s = new Shutdown();
		s.start();
		s=null;
	}
	
	
	/**
	 * Returns -1 if the class cannot be reached or the call fails.
	 */
	public static int checkState() {
		int checkStateRetCode=-1;
		
		
		
		try {
    		Class cl = Class.forName("com.zenreren.dbfc.server.TServiceDBfCInNewClassLoader", true, startAppLoader);
    		Method method = cl.getDeclaredMethod("checkState");
            Object ret = method.invoke(cl);
            checkStateRetCode = ((Integer) ret).intValue();
    	}
    	catch (Exception e) {
    		System.out.println(e.getMessage()+"");
    		e.printStackTrace();
    	}
		
		
		
		return checkStateRetCode;
	}

	
	/**
	 * Always returns 111.
	 */
	public static int validation() {
		int retVal=-1;
		try {
			retVal = 111;
		}
		catch (Exception e) {
			
		}
		return retVal;
	}	
	

}
