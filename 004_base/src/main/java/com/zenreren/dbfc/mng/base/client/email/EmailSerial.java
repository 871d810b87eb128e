/*
 * Serializable value holders carry email server settings, email account settings and a success or
 * error result between the service and the GUI screens. ServerItem describes one mail server and
 * AccountItem one mailbox account. An account refers to its server through idDbfcEmailServer,
 * which matches the server's own id field. Each class holds only plain state behind getters and
 * setters, so it can be serialized and sent across the call. Numeric ids and codes start at -1 and
 * keep that value until a caller sets them.
 */
package com.zenreren.dbfc.mng.base.client.email;

import java.io.Serializable;

public class EmailSerial {
	
	/**
	 * Outcome of a service call. res is false and error is empty until the service fills them in,
	 * so an untouched instance reads as a failure with no message.
	 */
	public static class Result implements Serializable {
		// klasa używana do przekazania wyników do GUI
		private static final long serialVersionUID = 4929961274330900631L;
		public boolean res=false;
		public String error="";
	}
	
	/**
	 * One mail server row: address and port, protocol id and name, IMAP mailbox separator and
	 * inbox name, SSL trust text, two timeouts and free-form extra parameters. EmailServer reads
	 * only the id, protocol name, address, port and extra parameters when it builds its table.
	 */
	public static class ServerItem implements Serializable {
		// klasa używana do przekazania wiersza do GUI
		private static final long serialVersionUID = 6647816725263775227L;
		short mode=-1;
			public
			short getMode() {
				return mode;
			}
			public
			void setMode(short mode) {
				this.mode = mode;
			}
		/**
		 * Key of the server row. EmailServer keeps it per table row and passes it to the edit
		 * dialog; it stays -1 until set.
		 */
		int idDbfcEmailServer=-1;
			public
			int getIdDbfcEmailServer() {
				return idDbfcEmailServer;
			}
			public
			void setIdDbfcEmailServer(int idDbfcEmailServer) {
				this.idDbfcEmailServer = idDbfcEmailServer;
			}
		String address;
			public
			String getAddress() {
				return address;
			}
			public
			void setAddress(String address) {
				this.address = address;
			}
		int port;
			public
			int getPort() {
				return port;
			}
			public
			void setPort(int port) {
				this.port = port;
			}
		int idDbfcEmailProtocol=-1;
			public
			int getIdDbfcEmailProtocol() {
				return idDbfcEmailProtocol;
			}
			public
			void setIdDbfcEmailProtocol(int idDbfcEmailProtocol) {
				this.idDbfcEmailProtocol = idDbfcEmailProtocol;
			}
		/**
		 * The separator starts as an empty string, while the other strings in this class stay null
		 * until set.
		 */
		String imap4MbSeparator="";
			public
			String getImap4MbSeparator() {
				return imap4MbSeparator;
			}
			public
			void setImap4MbSeparator(String imap4MbSeparator) {
				this.imap4MbSeparator = imap4MbSeparator;
			}
		String imap4InboxName;
			public
			String getImap4InboxName() {
				return imap4InboxName;
			}
			public
			void setImap4InboxName(String imap4InboxName) {
				this.imap4InboxName = imap4InboxName;
			}
		String sslTrust;
			public
			String getSslTrust() {
				return sslTrust;
			}
			public
			void setSslTrust(String sslTrust) {
				this.sslTrust = sslTrust;
			}
		int connectinTimeout;
			public
			int getConnectinTimeout() {
				return connectinTimeout;
			}
			public
			void setConnectinTimeout(int connectinTimeout) {
				this.connectinTimeout = connectinTimeout;
			}
		int timeout;
			public
			int getTimeout() {
				return timeout;
			}
			public
			void setTimeout(int timeout) {
				this.timeout = timeout;
			}
		String protocolName;
			public
			String getProtocolName() {
				return protocolName;
			}
			public
			void setProtocolName(String protocolName) {
				this.protocolName = protocolName;
			}
		String otherParams;
			public
			String getOtherParams() {
				return otherParams;
			}
			public
			void setOtherParams(String otherParams) {
				this.otherParams = otherParams;
			}
		short inputOutput=-1;
			public
			short getInputOutput() {
				return inputOutput;
			}
			public
			void setInputOutput(short inputOutput) {
				this.inputOutput = inputOutput;
			}
			
	}

	/**
	 * One mailbox account row. It holds the login, the enabled flag, fetch limits, the sender
	 * address and the link to its server. serverName is held as text alongside the numeric
	 * idDbfcEmailServer link.
	 */
	public static class AccountItem implements Serializable {
		// klasa używana do przekazania wiersza do GUI
		private static final long serialVersionUID = 6647816725263775227L;
		short mode=-1;
			public
			short getMode() {
				return mode;
			}
			public
			void setMode(short mode) {
				this.mode = mode;
			}
		int idDbfcEmailAccount=-1;
			public
			int getIdDbfcEmailAccount() {
				return idDbfcEmailAccount;
			}
			public
			void setIdDbfcEmailAccount(int idDbfcEmailAccount) {
				this.idDbfcEmailAccount = idDbfcEmailAccount;
			}
		/**
		 * The getter and setter for serverName come further down, after inputOutput.
		 */
		String serverName;
		String username;
			public
			String getUsername() {
				return username;
			}
			public
			void setUsername(String username) {
				this.username = username;
			}
		String password;
			public
			String getPassword() {
				return password;
			}
			public
			void setPassword(String passwd) {
				this.password = passwd;
			}
		boolean enabled=false;
			public
			boolean isEnabled() {
				return enabled;
			}
			public
			void setEnabled(boolean enabled) {
				this.enabled = enabled;
			}
			
		int idDbfcEmailServer=-1;
			public
			int getIdDbfcEmailServer() {
				return idDbfcEmailServer;
			}
			public
			void setIdDbfcEmailServer(int idDbfcEmailServer) {
				this.idDbfcEmailServer = idDbfcEmailServer;
			}
		String otherParams;
			public
			String getOtherParams() {
				return otherParams;
			}
			public
			void setOtherParams(String otherParams) {
				this.otherParams = otherParams;
			}
		short inputOutput=-1;
			public
			short getInputOutput() {
				return inputOutput;
			}
			public
			void setInputOutput(short inputOutput) {
				this.inputOutput = inputOutput;
			}
			public
			String getServerName() {
				return serverName;
			}
			public
			void setServerName(String serverName) {
				this.serverName = serverName;
			}
		/**
		 * Both fetch limits start at -1 until set. maxFetchCntSingleConn is a short, so it cannot
		 * hold values above 32767.
		 */
		int maxFetchSizeBytes=-1;
			public
			int getMaxFetchSizeBytes() {
				return maxFetchSizeBytes;
			}
			public
			void setMaxFetchSizeBytes(int maxFetchSizeBytes) {
				this.maxFetchSizeBytes = maxFetchSizeBytes;
			}
		short maxFetchCntSingleConn=-1;
			public
			short getMaxFetchCntSingleConn() {
				return maxFetchCntSingleConn;
			}
			public
			void setMaxFetchCntSingleConn(short maxFetchCntSingleConn) {
				this.maxFetchCntSingleConn = maxFetchCntSingleConn;
			}
		boolean leaveCopyOnServer=false;
			public
			boolean isLeaveCopyOnServer() {
				return leaveCopyOnServer;
			}
			public
			void setLeaveCopyOnServer(boolean leaveCopyOnServer) {
				this.leaveCopyOnServer = leaveCopyOnServer;
			}
		/**
		 * The sender address starts as an empty string rather than null.
		 */
		String addressFrom="";
			public
			String getAddressFrom() {
				return addressFrom;
			}
			public
			void setAddressFrom(String addressFrom) {
				this.addressFrom = addressFrom;
			}
	}

}
