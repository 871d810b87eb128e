package com.zenreren.dbfc.mng.base.client.general;

import java.io.Serializable;

/**
 * Transfer type exchanged with SystemInfoService over GWT-RPC.
 */
public class SystemInfoSerial {

	/**
	 * Either a section header (only category set) or a name/value row (category stays null).
	 * SystemInfo decides what to draw from which fields are null.
	 */
	public static class SIItem implements Serializable {
		private static final long serialVersionUID = -1890523466143251170L;
		private String category = null;
		private String name = null;
		private String value = null;

		public SIItem() { }

		public SIItem(String category) {
			this.category = category;
		}

		/**
		 * A null value is stored as "", because SystemInfo trims the value of every row.
		 */
		public SIItem(String name, String value) {
			this.name = name;
			this.value = (value == null ? "" : value);
		}

		public String getCategory() {
			return category;
		}
		public String getName() {
			return name;
		}
		public String getValue() {
			return value;
		}
	}
}
