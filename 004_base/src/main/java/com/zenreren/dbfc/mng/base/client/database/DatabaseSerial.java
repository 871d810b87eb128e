package com.zenreren.dbfc.mng.base.client.database;

import java.io.Serializable;

/**
 * Serializable transfer types for the database RPC service. Each one has a no-argument
 * constructor, which GWT RPC needs to rebuild it.
 */
public class DatabaseSerial {

	/**
	 * res is true only on success. error is shown to the user after "Błąd:" when res is false.
	 */
	public static class Result implements Serializable {
		private static final long serialVersionUID = 3866120857462173412L;
		public boolean res = false;
		public String error = "";

		public Result() { }
	}

	/**
	 * One database configuration, used both as a request and as a response row.
	 */
	public static class DatabaseItem implements Serializable {
		private static final long serialVersionUID = -4132868409862937107L;
		/**
		 * -1 until set. DatabaseEdit sends zero or below when adding.
		 */
		int idDbfcDatabase = -1;
		/**
		 * 0 is the server's own database, which DatabaseEdit does not let the user save or delete.
		 */
		int databaseID;
		/**
		 * 1 is direct access and 2 access through ClientDBfC (the DatabaseEdit list order, 1-based).
		 */
		short accessType = 1;
		String host = "";
		int port;
		String path = "";
		String username = "";
		String passwd = "";
		boolean enabled;

		public DatabaseItem() { }

		public int getIdDbfcDatabase() {
			return idDbfcDatabase;
		}
		public void setIdDbfcDatabase(int idDbfcDatabase) {
			this.idDbfcDatabase = idDbfcDatabase;
		}
		public int getDatabaseID() {
			return databaseID;
		}
		public void setDatabaseID(int databaseID) {
			this.databaseID = databaseID;
		}
		public short getAccessType() {
			return accessType;
		}
		public void setAccessType(short accessType) {
			this.accessType = accessType;
		}
		public String getHost() {
			return host;
		}
		public void setHost(String host) {
			this.host = host;
		}
		public int getPort() {
			return port;
		}
		public void setPort(int port) {
			this.port = port;
		}
		public String getPath() {
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
		public String getUsername() {
			return username;
		}
		public void setUsername(String username) {
			this.username = username;
		}
		public String getPasswd() {
			return passwd;
		}
		public void setPasswd(String passwd) {
			this.passwd = passwd;
		}
		public boolean getEnabled() {
			return enabled;
		}
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
	}
}
