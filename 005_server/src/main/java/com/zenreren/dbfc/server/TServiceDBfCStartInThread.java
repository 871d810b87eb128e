/*
 * Engine start thread launched by main. It sets up paths from programDir and redirects output to
 * log/output.rep. It then replays buffered early output, registers the shutdown hook, and creates
 * and starts DbfcMain. A failed start calls shutdown with cp105.
 */
package com.zenreren.dbfc.server;

import com.zenreren.dbfc.common.TDBfCGetSysParam;
import com.zenreren.dbfc.common.TDBfCSysutils;
import com.zenreren.dbfc.server.base.DbfcMain;
import com.zenreren.dbfc.server.base.Reports;
import com.zenreren.dbfc.server.base.TDBfCGlobals;
import com.zenreren.dbfc.server.common.StdOutErr;

import java.io.IOException;

public class TServiceDBfCStartInThread extends Thread {

	public TServiceDBfCStartInThread() {
		setName("thrdTServiceDBfCStartInThread");
	}

	@Override
	public void run() {
		try {
			mainInNewClassLoader(TServiceDBfCInNewClassLoader.mainArgsForThread);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Cleared once startup returns, whether START succeeded or failed, or an IOException was
		// thrown.
		TServiceDBfCInNewClassLoader.mainArgsForThread = null;
	}

	public void mainInNewClassLoader(String[] mainArgs) throws IOException {
		// Relies on main having set programDir before starting this thread.
		TDBfCGlobals.setProgramDir(TServiceDBfCInNewClassLoader.programDir);
		
		Reports.setExecutionPath(TDBfCGlobals.getProgramDir());		
		
		TDBfCGetSysParam.setJavaClassPath(TDBfCGlobals.getProgramDir());
		
		TDBfCGetSysParam.setJavaLibraryPath(TDBfCGlobals.getProgramDir());		
		
		// Example: programDir "/opt/dbfc" with separator "/" gives "/opt/dbfc/log", and output
		// goes to "/opt/dbfc/log/output.rep".
		String dirPath = TDBfCGlobals.getProgramDir() + TDBfCGetSysParam
				.getFileSeparator() + "log";
		
		try {
			// Create dir log
			if(!TDBfCSysutils.DirectoryExists(dirPath)) {
				TDBfCSysutils.CreateDir(dirPath);
			}
			// redirect out to file
			StdOutErr.init(dirPath + TDBfCGetSysParam
					.getFileSeparator() + "output" + ".rep");
		} catch (Exception e) {
			// przekierowanie do pliku się nie udało - przywrócenie oryginalnych strumieni
			if(TServiceDBfCInNewClassLoader.orgOutStream != null) {
				System.setOut(TServiceDBfCInNewClassLoader.orgOutStream);
			}
			if(TServiceDBfCInNewClassLoader.orgErrStream != null) {
				System.setErr(TServiceDBfCInNewClassLoader.orgErrStream);
			}
			System.out.println(e.getMessage() + "");
		}
		
		try {
			// zrzut wyjścia zebranego przed przekierowaniem
			if(TServiceDBfCInNewClassLoader.beforeReadyOutStream != null 
					&& TServiceDBfCInNewClassLoader.beforeReadyOutStream.size() > 0) {
				// Goes to whichever System.out is current: the log file after a successful
				// redirect, otherwise the restored original stream.
				System.out.write(TServiceDBfCInNewClassLoader.beforeReadyOutStream.toByteArray());
				TServiceDBfCInNewClassLoader.beforeReadyOutStream.reset();
			}
			TServiceDBfCInNewClassLoader.beforeReadyPrintStream = null;
			TServiceDBfCInNewClassLoader.beforeReadyOutStream = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Registered after output is redirected and before the engine starts, so a Ctrl+C during
		// START already goes through shutdown(cp107).
		Runtime.getRuntime().addShutdownHook(
				new TServiceDBfCShutdown());

		boolean startOk = false;
		try {
			DbfcMain.objDBfC = new DbfcMain();
			// Uruchomienie "silnika"			
			startOk = DbfcMain.objDBfC.START();
		} catch(Exception e) {
			System.out.println(e.getMessage() + "");
		}		
		// startOk stays false if START returns false or the constructor or START throws;
		// shutdown(cp105) then ends the JVM with System.exit(0).
		if(!startOk) {
			// nie udało się uruchomić DBfC
			TServiceDBfCInNewClassLoader.shutdown(TServiceDBfCInNewClassLoader.ShutCallPoint.cp105);
		}
	}
}
