/*
 * Wraps one cell of the current row and converts it on read; the integer getters share number(),
 * which turns the value into a Number before narrowing it.
 */
package com.zenreren.dbfc.base;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * A value of the current row; NULL reads as 0, false, "" or a null Timestamp.
 */
public class TDBfCField {
	private final Object value;

	TDBfCField(Object value) {
		this.value = value;
	}

	/**
	 * Booleans count as 1 or 0, and null or blank text as 0. Other text is parsed as a BigDecimal,
	 * so "12.7" gives asInteger 12, and non-numeric text throws NumberFormatException.
	 */
	private Number number() {
		if (value instanceof Number)
			return (Number) value;
		if (value instanceof Boolean)
			return ((Boolean) value) ? 1 : 0;
		if (value == null || value.toString().trim().length() == 0)
			return 0;
		return new BigDecimal(value.toString().trim());
	}

	public int asInteger() {
		return number().intValue();
	}

	public short asSmallInt() {
		return number().shortValue();
	}

	public long asLargeInt() {
		return number().longValue();
	}

	/**
	 * Only the text "1" or "true" (trimmed, any case) is true; other values are true when their
	 * number is non-zero, e.g. Short 2.
	 */
	public boolean asBoolean() {
		if (value instanceof String)
			return "1".equals(((String) value).trim()) || "true".equalsIgnoreCase(((String) value).trim());
		return number().doubleValue() != 0;
	}

	public String asString() {
		return value == null ? "" : value.toString();
	}

	public Timestamp asDateTime() {
		return value instanceof Timestamp ? (Timestamp) value : null;
	}

	public boolean isNull() {
		return value == null;
	}
}
