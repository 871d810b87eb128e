package com.zenreren.dbfc.base;

/**
 * Transaction schemes a request may ask for. Without one the server runs a read-write,
 * read-committed transaction.
 */
public enum TDBfCTransactionScheme {
	/** read-only snapshot (Firebird concurrency) */
	SNAPSHOT_READ(1);

	private final int id;

	private TDBfCTransactionScheme(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/** The scheme with this id; null (the default scheme) for an unknown id. */
	public static TDBfCTransactionScheme id(int id) {
		for (TDBfCTransactionScheme ts : values())
			if (ts.id == id)
				return ts;
		return null;
	}
}
