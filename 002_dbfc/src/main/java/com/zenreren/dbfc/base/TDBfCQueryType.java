package com.zenreren.dbfc.base;

/**
 * Query types of a request to the server's communication canal; 0600 is a plain query and 0601
 * a compressed one.
 */
public enum TDBfCQueryType {
	CC_DBFC_QT_0000(0), CC_DBFC_QT_0011(11), CC_DBFC_QT_0012(12), CC_DBFC_QT_0013(13),
	CC_DBFC_QT_0111(111), CC_DBFC_QT_0211(211), CC_DBFC_QT_0311(311), CC_DBFC_QT_0411(411),
	CC_DBFC_QT_0501(501), CC_DBFC_QT_0600(600), CC_DBFC_QT_0601(601);

	private final int id;

	private TDBfCQueryType(int id) {
		this.id = id;
	}

	public int id() {
		return id;
	}
}
