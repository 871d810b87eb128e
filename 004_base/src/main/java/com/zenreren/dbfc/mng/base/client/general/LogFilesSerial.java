package com.zenreren.dbfc.mng.base.client.general;

import java.io.Serializable;

/**
 * Transfer types exchanged with LogFilesService over GWT-RPC.
 */
public class LogFilesSerial {

	/**
	 * One log file, by its plain file name.
	 */
	public static class LFItem implements Serializable {
		private static final long serialVersionUID = -7327411596215468410L;
		private String name = "";

		public LFItem() { }

		public LFItem(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * The text of one log file. size is -1 when the file was not read.
	 */
	public static class FileContent implements Serializable {
		private static final long serialVersionUID = 2915538170432791062L;
		public String content = "";
		public int size = -1;

		public FileContent() { }

		public FileContent(String content, int size) {
			this.content = content;
			this.size = size;
		}
	}
}
