/*
 * Holds the serializable data objects passed between the client panels and the access RPC service:
 * a user entry, a host entry and an operation result. Each has a public no-argument constructor,
 * which GWT RPC needs to rebuild objects.
 */
package com.zenreren.dbfc.mng.base.client.general;

import java.io.Serializable;

public class AccessSerial {

	
	public static class UserItem implements Serializable {
		private static final long serialVersionUID = 4944916416436884207L;
		/**
		 * Numbers default to -1 and text to empty strings, so an object built on the client
		 * carries id -1 until set.
		 */
		short mode = -1;
		int idDbfcMngAccessUser = -1;
		String login = ""; 
		String passwd = ""; 
		String lastLogin = "";
		String description = "";
		public UserItem() {
			super();
		}
		public short getMode() {
			return mode;
		}
		public void setMode(short mode) {
			this.mode = mode;
		}
		public int getIdDbfcMngAccessUser() {
			return idDbfcMngAccessUser;
		}
		public void setIdDbfcMngAccessUser(int idDbfcMngAccessUser) {
			this.idDbfcMngAccessUser = idDbfcMngAccessUser;
		}
		public String getLogin() {
			return login;
		}
		public void setLogin(String login) {
			this.login = login;
		}
		public String getPasswd() {
			return passwd;
		}
		public void setPasswd(String passwd) {
			this.passwd = passwd;
		}
		public String getLastLogin() {
			return lastLogin;
		}
		public void setLastLogin(String lastLogin) {
			this.lastLogin = lastLogin;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
	} // class UserItem

	
	public static class HostItem implements Serializable {
		private static final long serialVersionUID = -3574892068215552506L;
		/**
		 * Same defaults as UserItem; AccessHostEdit sends id -1 when adding a host and reads mode
		 * from entries it loads.
		 */
		short mode = -1;
		int idDbfcMngAccessHost = -1;
		String ip = ""; 
		public HostItem() {
			super();
		}
		public short getMode() {
			return mode;
		}
		public void setMode(short mode) {
			this.mode = mode;
		}
		public int getIdDbfcMngAccessHost() {
			return idDbfcMngAccessHost;
		}
		public void setIdDbfcMngAccessHost(int idDbfcMngAccessHost) {
			this.idDbfcMngAccessHost = idDbfcMngAccessHost;
		}
		public String getIp() {
			return ip;
		}
		public void setIp(String ip) {
			this.ip = ip;
		}
	} // class HostItem

	
	public static class Result implements Serializable {
		private static final long serialVersionUID = -5379470013747465989L;
		/**
		 * Callers read only the first Result of a returned array: res true counts as success,
		 * otherwise error is shown to the user.
		 */
		public boolean res = false;
		public String error = "";
		public Result() {
			super();
		}
	} // class Result
	
	
} // class AccessSerial
