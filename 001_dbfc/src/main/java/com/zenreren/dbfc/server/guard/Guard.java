package com.zenreren.dbfc.server.guard;

import com.zenreren.dbfc.common.DbfcCommon;
import com.zenreren.dbfc.server.common.StdOutErr;

import java.io.File;

/**
 * 
 * Oprócz bezpośrednich "służb" związanych z działaniem w tle serwera DBfC
 * klasa udośrednia: <br>
 * A) redirection std/err output to file, <br>
 * B) shutdown hook.
 */
public class Guard {

	/** separator of directories for actual running OS.*/
	private static final String fileSep = File.separator;

	private static boolean toFile = true;

	public static GuardMain gM = null;

	/**
	 * Główna metoda, wejście programu
	 * 
	 * @param mainArgs
	 *            <br>
	 *            progDir=actualDirectory
	 */
	public static void main(String[] mainArgs) {
		System.getProperties().setProperty("org.firebirdsql.jdbc.processName", "DBfC_Guard");
		// The hook is registered first so that the server started by this Guard is stopped on JVM
		// exit, even if startup fails later.
		Runtime.getRuntime().addShutdownHook(new GuardShutdown());
		boolean runByServerDBfC = false;
		// parsing command-line parameters
		if (mainArgs != null) {
			String arg = "";
			for (int i = 0; i < mainArgs.length; i++) {
				arg = mainArgs[i];

				if (arg != null) {
					arg = arg.trim();

					if (arg.startsWith("progDir=")) {
						// 8 is the length of "progDir=", so "progDir=/opt/dbfc" sets "/opt/dbfc".
						GuardMain.setProgramDir(arg.substring(8));
					}
				}
			}// for
		}

		// not given prog dir, set using relative dir "."
		if (GuardMain.getProgramDir().trim().length() == 0) {
			File directory = new File(".");
			// The absolute path of "." ends in a separator and a dot, which setProgramDir strips,
			// so "/opt/dbfc/." becomes "/opt/dbfc".
			GuardMain.setProgramDir(directory.getAbsolutePath());
		}

		// launched by server DBfC
		if (runByServerDBfC) {
			toFile = true;
		}

		if (toFile) {
			try {
				// The log goes to <programDir>/log/guard.rep. A failure here is only reported, and
				// startup continues.
				StdOutErr.init(GuardMain.getProgramDir() + fileSep + "log"
						+ fileSep + "guard" + ".rep");
			} catch (Exception e) {
				e.printStackTrace();
				if (e != null)
					report(e.getMessage());
			}
		}

		StringBuilder txt = new StringBuilder();
		txt.append("\n\n");
		txt.append("+------------------------------------------------------------+\n");
		txt.append("|     GUARD::start   "
				+ DbfcCommon.stringMinLen(DbfcCommon.nowDateAndTimeAsString(),
						35) + "     |\n");
		txt.append("+------------------------------------------------------------+\n");
		txt.append("Guard.getProgramDir()=" + GuardMain.getProgramDir() + "\n");
		report(txt.toString());

		try {
			gM = new GuardMain();
		} catch (Exception e) {
			e.printStackTrace();
			report(e.getMessage());
			return;
		}

		try {
			gM.START();
		} catch (Exception e) {
			report(e.getMessage());
		}

		// START returns after scheduling a non-daemon timer, so main ends here while the JVM keeps
		// running.
		report("Guard::main()::stop::" + DbfcCommon.nowDateAndTimeAsString());
	}

	/**
	 * Zamyka wszystko co działa pod kontrolą <code>Guard</code>.
	 */
	public static void shutdown() {
		try {
			report("Guard::shutdown()::start::"
					+ DbfcCommon.nowDateAndTimeAsString());
			if (gM != null) {
				gM.STOP();
				// Clearing gM makes a second call a no-op. It happens only after STOP has
				// cancelled the timer that reads gM.
				gM = null;
			}
			report("Guard::shutdown()::stop::"
					+ DbfcCommon.nowDateAndTimeAsString());
		} catch (Exception e) {
		}
	}

	/**
	 * Shutdown hook zamykający <code>Guard</code>.
	 */
	private static class GuardShutdown extends Thread {

		/**
		 * Creates a new instance of GuardShutdown
		 */
		public GuardShutdown() {
			this.setName("thrd-GuardShutdown");
		}

		@Override
		public void run() {
			report("Guard::GuardShutdown::run()::"
					+ DbfcCommon.nowDateAndTimeAsString());
			try {
				Guard.shutdown();
			} catch (Exception e) {
			}
		}
	}// GuardShutdown

	/**
	 * Walidacja; zwraca kod 111.
	 */
	public static int validation() {
		int retVal = -1;

		try {
			retVal = 111;

		} catch (Exception e) {
		}

		return retVal;
	}

	public static void report(Exception e) {
		if (e != null)
			report(e.getMessage());
	}

	public static void report(String msg) {
		System.out.println(msg);
	}
}// class Guard
