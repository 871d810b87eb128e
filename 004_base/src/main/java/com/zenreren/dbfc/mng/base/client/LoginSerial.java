/*
 * Holds the two serializable records exchanged by the login RPC: credentials sent by the dialog
 * and the verdict the server returns.
 */
package com.zenreren.dbfc.mng.base.client;

import java.io.Serializable;

public class LoginSerial {
	
	public static class LogElemIn implements Serializable {

		private static final long serialVersionUID = 5119302699369959469L;

		/**
		 * The public no-argument constructor lets GWT RPC rebuild the record; both fields start
		 * empty.
		 */
		public LogElemIn() {
		}
		
		public String username = "";
		public String password = "";
	}
	
	public static class LogElemOut implements Serializable {

		private static final long serialVersionUID = 1312693061611974055L;

		public LogElemOut() {
		}
		
		/**
		 * Defaults to false, so a record the server leaves unset reads as a rejected login.
		 */
		public boolean result = false;
		public String resultTxt = "";
		
	}
	
}
