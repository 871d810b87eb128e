/*
 * Runs as a maximum-priority watchdog thread that, once started, waits out 20 one-second sleeps.
 * It then makes up to three passes interrupting every other RUNNABLE thread, pausing a second
 * between passes. Finally it calls System.exit(0), and the finally block makes the JVM exit on
 * every path out of run.
 */
package com.zenreren.dbfc.server;

import java.util.Set;

/**
 * CheckSystemExiting - waits a fixed time, interrupts running threads and terminates the application.
 */
public class CheckSystemExiting extends Thread {

	private static boolean alreadyRunning = false;

	CheckSystemExiting() {
		super();
		setPriority(Thread.MAX_PRIORITY);
		setName("thrd-" + "CheckSystemExiting");
	}

	private final int systemExitTimeOffsetSec = 20;

	@Override
	public void run() {

		// The flag is static, so only the first started instance does the countdown and later ones
		// return at once.
		if (alreadyRunning) {
			return;
		}
		alreadyRunning = true;

		try {

			report("___start");
			int cnt = 0;
			while (cnt < systemExitTimeOffsetSec) {
				report("___" + cnt);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					report("" + e1.getMessage());
					// Returning here still runs the finally block, so an interrupt skips the rest
					// of the wait and exits immediately.
					return;
				}

				cnt++;
			}
			report("___stop");

			report("ABSOLUTE APPLICATION TERMINATION");
			int interuptCnt = 0;
			int iter = 0;
			// A pass that finds no other RUNNABLE thread ends the loop early.
			while (iter < 3) {
				boolean jestCos = false;
				Set<Thread> ts = Thread.getAllStackTraces().keySet();
				for (Thread t : ts) {
					if (t.getState() == Thread.State.RUNNABLE) {
						if (t.getId() != getId()) {
							try {
								jestCos = true;
								t.interrupt();
								++interuptCnt;
							} catch (Exception e) {
							}
						}
					}
				}
				if (jestCos) {
					Thread.sleep(1000);
				} else {
					break;
				}
				++iter;
			}
			report("ABSOLUTE APPLICATION TERMINATION" + "::---interrupting threads ENDED--::" + "interuptCnt="
					+ interuptCnt + "::");

		} catch (Exception ignore) {

		} finally {
			// SERVER ENDING!!!
			System.exit(0);
		}
	}

	private void report(String txt) {
		if (txt == null) {
			return;
		}
		txt = "CheckSystemExiting" + "::" + txt;
		System.out.println(txt);
	}

	public static void loadClassForShutdown() {

	}

}
