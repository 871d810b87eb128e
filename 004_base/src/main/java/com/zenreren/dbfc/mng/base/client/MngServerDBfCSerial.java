/*
 * Serializable result objects for the two RPC calls; their public fields are read directly by the
 * entry point.
 */
package com.zenreren.dbfc.mng.base.client;

import java.io.Serializable;

public class MngServerDBfCSerial {
	
	public static class RequestResult implements Serializable {
		private static final long serialVersionUID = 1060255654708300194L;
		/**
		 * When false, the client shows error and closes.
		 */
		public boolean result = false;
		public String error = ""; 
		public char systemType = ' ';  
		public String systemShortName = ""; 
		public boolean withoutLogging = false;
	}

	public static class TestServerRunningResult	implements Serializable {
		private static final long serialVersionUID = -1294236750771042534L;
		public boolean result;
		/**
		 * A value above zero marks a successful poll. toLogout goes to the status line, and
		 * ifLogout ends the session.
		 */
		public long longVal;
		public String status;
		public boolean ifLogout = false;
		public String toLogout = "";
	}

}
