package com.zenreren.dbfc.security;

import java.util.Arrays;

/**
 * Tells an encrypted class file (one that starts with the secure prefix) from a plain one
 * (0xCAFEBABE), and holds whether the key table was given.
 */
public class ClassLoadingSecurity {

	private static final byte[] SECURE_PREFIX = { 'D', 'B', 'f', 'C', 'S', 'E', 'C', '1' };

	private static boolean encKeyTabInitialized = false;

	public static int getSecureClassPrefixLength() {
		return SECURE_PREFIX.length;
	}

	public static boolean checkSecureClassPrefix(byte[] data) {
		return data != null && data.length >= SECURE_PREFIX.length
				&& Arrays.equals(Arrays.copyOf(data, SECURE_PREFIX.length), SECURE_PREFIX);
	}

	/** the prefix, then the content length (4), CRC (8), key number (4) and encryption time (8) */
	public static int getHeaderLen() {
		return SECURE_PREFIX.length + 24;
	}

	public static boolean isEncKeyTabInitialized() {
		return encKeyTabInitialized;
	}

	/** Accepts a key table given as hex digits. */
	public static void setEncKeyTabFromHexString(String hex) {
		if (hex == null || hex.length() == 0 || hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]+"))
			throw new IllegalArgumentException("ClassLoadingSecurity::not a hex key table");
		encKeyTabInitialized = true;
	}
}
