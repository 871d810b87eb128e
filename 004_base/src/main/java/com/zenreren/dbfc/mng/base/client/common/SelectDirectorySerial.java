package com.zenreren.dbfc.mng.base.client.common;

import java.io.Serializable;

/**
 * Transfer type exchanged with SelectDirectoryService over GWT-RPC.
 */
public class SelectDirectorySerial {

	/**
	 * One directory on the server. parentPath stays "" when the directory has no parent (a root),
	 * because both sides trim it.
	 */
	public static class Item implements Serializable {
		private static final long serialVersionUID = -2208364317527391925L;
		private String path = "";
		private String dir = "";
		private String parentPath = "";
		private boolean subDirsExist = false;

		public Item() { }

		public String getPath() {
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
		public String getDir() {
			return dir;
		}
		public void setDir(String dir) {
			this.dir = dir;
		}
		public String getParentPath() {
			return parentPath;
		}
		public void setParentPath(String parentPath) {
			this.parentPath = parentPath;
		}
		public boolean isSubDirsExist() {
			return subDirsExist;
		}
		public void setSubDirsExist(boolean subDirsExist) {
			this.subDirsExist = subDirsExist;
		}
	}
}
