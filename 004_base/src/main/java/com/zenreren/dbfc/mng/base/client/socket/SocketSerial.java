/*
 * Serializable data holders exchanged with the socket service over GWT RPC. Each class has a
 * no-argument constructor and plain fields, which the RPC serializer needs. Result reports the
 * outcome of a change request. Item carries one socket row in both directions: the client sends
 * form values, and the server returns rows told apart by mode. The remaining classes hold context
 * assignments and socket-wide configuration, with defaults of -1, false or an empty string so that
 * unset values are recognisable.
 */
package com.zenreren.dbfc.mng.base.client.socket;

import java.io.Serializable;

public class SocketSerial {
	/**
	 * Outcome of a change request. The defaults of false and an empty string make an unset result
	 * read as a failure with no message.
	 */
	public static class Result implements Serializable {
		private static final long serialVersionUID = -1554096102641655508L;
		/**
		 * SocketEdit closes the dialog when this is true and shows error when it is false.
		 */
		public boolean res = false;
		public String error = "";
		
		public Result(){ }
	}
	
	/**
	 * In responses from getSocketParams, SocketEdit reads certificate rows (mode 10) and the
	 * socket's own row (mode 20) from the same array.
	 */
	public static class Item implements Serializable{
		private static final long serialVersionUID = 4615071484247442054L;
		/**
		 * Stays -1 in items built by the client. SocketEdit acts only on 10 and 20.
		 */
		short mode = -1;
		/**
		 * -1 marks a socket that is not yet stored; SocketEdit sends its own id here when saving.
		 */
		int idDbfcSocket = -1;
		int socketID;
		/**
		 * 1 means HTTPS and 2 means HTTP, matching the list position plus one in SocketEdit.
		 */
		short socketType;
		String socketTypeStr;
		int port;
		boolean turnOn;
		boolean statsOn;
		boolean pingsOn;
		/**
		 * -1 means no certificate. SocketEdit selects a list entry only when this is above zero.
		 */
		int idDbfcMainCert = -1;
		String mainCertName = "";
		String otherParams = "";
		boolean enabled;
		/**
		 * Filled by the server. SocketEdit compares it with port to warn before the working port
		 * is changed.
		 */
		int requestLocalPort = -1;
		
		public Item(){ 
			
		};
		
		public short getMode() {
			return mode;
		}
		public void setMode(short mode) {
			this.mode = mode;
		}
		public int getIdDbfcSocket() {
			return idDbfcSocket;
		}
		public void setIdDbfcSocket(int idDbfcSocket) {
			this.idDbfcSocket = idDbfcSocket;
		}
		public int getPort() {
			return port;
		}
		public void setPort(int port) {
			this.port = port;
		}
		public int getSocketID() {
			return socketID;
		}
		public void setSocketID(int socketID) {
			this.socketID = socketID;
		}
		public short getSocketType() {
			return socketType;
		}
		public void setSocketType(short socketType) {
			this.socketType = socketType;
		}	
		
		public String getSocketTypeStr() {
			return socketTypeStr;
		}

		public void setSocketTypeStr(String socketTypeStr) {
			this.socketTypeStr = socketTypeStr;
		}

		public boolean isTurnOn() {
			return turnOn;
		}

		public void setTurnOn(boolean turnOn) {
			this.turnOn = turnOn;
		}

		public boolean isStatsOn() {
			return statsOn;
		}

		public void setStatsOn(boolean statsOn) {
			this.statsOn = statsOn;
		}

		public boolean isPingsOn() {
			return pingsOn;
		}

		public void setPingsOn(boolean pingsOn) {
			this.pingsOn = pingsOn;
		}

		public int getIdDbfcMainCert() {
			return idDbfcMainCert;
		}

		public void setIdDbfcMainCert(int idDbfcMainCert) {
			this.idDbfcMainCert = idDbfcMainCert;
		}

		public String getMainCertName() {
			return mainCertName;
		}

		public void setMainCertName(String mainCertName) {
			this.mainCertName = mainCertName;
		}

		public String getOtherParams() {
			return otherParams;
		}

		public void setOtherParams(String otherParams) {
			this.otherParams = otherParams;
		}


		public boolean isEnabled() {
			return enabled;
		}


		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public int getRequestLocalPort() {
			return requestLocalPort;
		}

		public void setRequestLocalPort(int requestLocalPort) {
			this.requestLocalPort = requestLocalPort;
		}		
	}
	
	/**
	 * Assignment of a socket to a context. The ids default to -1 and the flags to false until the
	 * server fills them.
	 */
	public static class SockForCnxtItem implements Serializable {
		private static final long serialVersionUID = 5088863682206702671L;
		
		int idDbfcSockForCnxt = -1;
		String name = "";	
		boolean turnOn = false;
		int contextId = -1;
		boolean enabled = false;
		
		public SockForCnxtItem(){
			
		};
		
		public int getIdDbfcSockForCnxt() {
			return idDbfcSockForCnxt;
		}
		public void setIdDbfcSockForCnxt(int idDbfcSockForCnxt) {
			this.idDbfcSockForCnxt = idDbfcSockForCnxt;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public boolean isTurnOn() {
			return turnOn;
		}
		public void setTurnOn(boolean turnOn) {
			this.turnOn = turnOn;
		}
		public int getContextId() {
			return contextId;
		}
		public void setContextId(int contextId) {
			this.contextId = contextId;
		}
		public boolean isEnabled() {
			return enabled;
		}
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
		
		
		
	}
	
	/**
	 * Context entry for a socket. Mode defaults to -1 like Item.mode, and possibleEditing starts
	 * false.
	 */
	public static class SockCnxtItem implements Serializable {
		private static final long serialVersionUID = 7877679968510577489L;
		
				
		short mode = -1;			
		int idDbfcSockCnxt = -1;
		int contextId = -1;
		String contextName = "";
		short contextType = -1;
		boolean enabled = false;
		boolean possibleEditing = false;
		boolean turnOn = false;
		String otherParams = "";
		
		public SockCnxtItem(){
			
		};
		
		public short getMode() {
			return mode;
		}
		public void setMode(short mode) {
			this.mode = mode;
		}
		public int getIdDbfcSockCnxt() {
			return idDbfcSockCnxt;
		}
		public void setIdDbfcSockCnxt(int idDbfcSockCnxt) {
			this.idDbfcSockCnxt = idDbfcSockCnxt;
		}
		public int getContextId() {
			return contextId;
		}
		public void setContextId(int contextId) {
			this.contextId = contextId;
		}
		public String getContextName() {
			return contextName;
		}
		public void setContextName(String contextName) {
			this.contextName = contextName;
		}
		public short getContextType() {
			return contextType;
		}
		public void setContextType(short contextType) {
			this.contextType = contextType;
		}
		public boolean isEnabled() {
			return enabled;
		}
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
		public boolean isTurnOn() {
			return turnOn;
		}
		public void setTurnOn(boolean turnOn) {
			this.turnOn = turnOn;
		}
		
		public String getOtherParams() {
			return otherParams;
		}

		public void setOtherParams(String otherParams) {
			this.otherParams = otherParams;
		}		
		
		public boolean isPossibleEditing() {
			return possibleEditing;
		}

		public void setPossibleEditing(boolean possibleEditing) {
			this.possibleEditing = possibleEditing;
		}
	}
	
	/**
	 * Socket-wide configuration holding only an external URL, which defaults to an empty string
	 * rather than null.
	 */
	public static class SocketConfItem implements Serializable {
		private static final long serialVersionUID = 8425946379721409020L;
		
		private String externalUrl = "";

		public SocketConfItem() {
			
		}
		
		public String getExternalUrl() {
			return externalUrl;
		}

		public void setExternalUrl(String externalUrl) {
			this.externalUrl = externalUrl;
		}
	}
}
