package com.zenreren.dbfc.base;

import java.util.List;

/**
 * The rows of a query's result, all held here; just after the query the cursor is on the first
 * row. Column names are matched without regard to case.
 */
public class TDBfCRecords {
	private final List<String> columns;
	private final List<Object[]> rows;
	private int pos = 0;

	TDBfCRecords(TDBfCTransportPack rs) {
		columns = rs.columns;
		rows = rs.rows;
	}

	public int rowCount() {
		return rows.size();
	}

	public boolean eof() {
		return pos >= rows.size();
	}

	public void next() {
		pos++;
	}

	public boolean headerExists(String name) {
		return columns.indexOf(name.toUpperCase()) >= 0;
	}

	public TDBfCField fieldByName(String name) {
		int col = columns.indexOf(name.toUpperCase());
		if (col < 0)
			throw new RuntimeException("TDBfCRecords::no such column::" + name);
		if (eof())
			throw new RuntimeException("TDBfCRecords::no current row::" + name);
		return new TDBfCField(rows.get(pos)[col]);
	}
}
