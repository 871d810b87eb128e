/*
 * A serializable debug row that pairs a string a with an integer b, with the no-argument
 * constructor GWT-RPC needs and plain accessors.
 */
package com.zenreren.dbfc.mng.base.client.test;

import java.io.Serializable;

/**
 * Debug row returned by XXXService.
 */
public class X implements Serializable {
	private static final long serialVersionUID = -6019870254387122350L;
	private String a = "";
	private int b = 0;

	public X() { }

	public X(String a, int b) {
		this.a = a;
		this.b = b;
	}

	public String getA() {
		return a;
	}
	public void setA(String a) {
		this.a = a;
	}
	public int getB() {
		return b;
	}
	public void setB(int b) {
		this.b = b;
	}
}
