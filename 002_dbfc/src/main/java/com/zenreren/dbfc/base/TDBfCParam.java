package com.zenreren.dbfc.base;

/**
 * A named parameter (<code>:name</code>) of a query; NULL until a value is set.
 */
public class TDBfCParam {
	final String name;
	Object value = null;

	TDBfCParam(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void asString(String v) {
		value = v;
	}

	public void asInteger(int v) {
		value = v;
	}

	public void asSmallInt(short v) {
		value = v;
	}

	/** Sent as SMALLINT 1/0. */
	public void asBoolean(boolean v) {
		value = (short) (v ? 1 : 0);
	}

	public void asLargeInt(long v) {
		value = v;
	}

	public void setNull() {
		value = null;
	}
}
