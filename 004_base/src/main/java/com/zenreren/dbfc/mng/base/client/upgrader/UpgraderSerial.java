package com.zenreren.dbfc.mng.base.client.upgrader;

import java.io.Serializable;

/**
 * Transfer types exchanged with UpgraderService over GWT-RPC.
 */
public class UpgraderSerial {

	/**
	 * One upgrade package, in the package list or in a status reply.
	 */
	public static class UpgraderItem implements Serializable {
		private static final long serialVersionUID = -3457712930154087021L;
		private int idDbfcUpgraderPack = -1;
		private String name = "";
		private String fileName = "";
		private short status;
		private String statusName = "";
		private String statusText = "";
		private String tkbVersion = "";

		public UpgraderItem() { }

		public int getIdDbfcUpgraderPack() {
			return idDbfcUpgraderPack;
		}
		public void setIdDbfcUpgraderPack(int idDbfcUpgraderPack) {
			this.idDbfcUpgraderPack = idDbfcUpgraderPack;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getFileName() {
			return fileName;
		}
		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
		public short getStatus() {
			return status;
		}
		public void setStatus(short status) {
			this.status = status;
		}
		public String getStatusName() {
			return statusName;
		}
		public void setStatusName(String statusName) {
			this.statusName = statusName;
		}
		public String getStatusText() {
			return statusText;
		}
		public void setStatusText(String statusText) {
			this.statusText = statusText;
		}
		public String getTkbVersion() {
			return tkbVersion;
		}
		public void setTkbVersion(String tkbVersion) {
			this.tkbVersion = tkbVersion;
		}
	}

	/**
	 * res is true on success. Otherwise error holds the message; it may be null.
	 */
	public static class Result implements Serializable {
		private static final long serialVersionUID = 5529934077318820656L;
		public boolean res = false;
		public String error = "";

		public Result() { }
	}

	/**
	 * Reply of start(). A non-empty warning is shown even when res is true.
	 */
	public static class StartResult implements Serializable {
		private static final long serialVersionUID = -8016424418590136305L;
		public boolean res = false;
		public String error = "";
		public String warning = "";

		public StartResult() { }
	}

	/**
	 * Progress of the current package upload: progress in percent, count in bytes received so
	 * far, and a text describing the current step.
	 */
	public static class DownloadingStatus implements Serializable {
		private static final long serialVersionUID = 1702894160318925471L;
		private int progress = 0;
		private int count = 0;
		private String state = "";

		public DownloadingStatus() { }

		public int getProgress() {
			return progress;
		}
		public void setProgress(int progress) {
			this.progress = progress;
		}
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public String getState() {
			return state;
		}
		public void setState(String state) {
			this.state = state;
		}
	}
}
