package com.zenreren.dbfc.security;

/**
 * Class files with the secure prefix hold code that is hidden from a reader; this build does
 * not decode them, and only plain class files load.
 */
public class CryptoUtils {

	public static byte[] decrypt(byte[] data, int keyNo) {
		throw new UnsupportedOperationException("CryptoUtils::decrypt::encrypted classes are not supported");
	}
}
