package com.zenreren.dbfc.security;

import java.util.zip.CRC32;

/**
 * Conversions used when reading the header of a class file (big-endian numbers, CRC32).
 */
public class EncryptClass {

	public static int byteArrayToInt(byte[] b) {
		return (int) byteArrayToLong(b);
	}

	public static long byteArrayToLong(byte[] b) {
		long v = 0;
		for (byte x : b)
			v = (v << 8) | (x & 0xFF);
		return v;
	}

	/** CRC32 of the data; -1 for null. */
	public static long getCrc32(byte[] data) {
		if (data == null)
			return -1;
		CRC32 crc = new CRC32();
		crc.update(data);
		return crc.getValue();
	}
}
