package com.zenreren.dbfc.base;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The header of the server's answer to an HTTP query, before the response pack: two start
 * codes, the server version, the run and call numbers and the CRC32 of the payload (28 bytes,
 * big-endian).
 */
public class TDBfCResponseElem {
	public long start_1 = 0;
	public long start_2 = 0;
	public TAppVersion.Numbers version = new TAppVersion.Numbers();
	public int numerUruchomienia = 0;
	public int numerWywolania = 0;
	public long crc32 = 0;

	/** Reads the header; short or empty input leaves the rest unset. */
	public void transmission_LoadFromStream(InputStream in) {
		try {
			DataInputStream din = new DataInputStream(in);
			start_1 = din.readInt() & 0xFFFFFFFFL;
			start_2 = din.readInt() & 0xFFFFFFFFL;
			version.setA(din.readUnsignedShort());
			version.setB(din.readUnsignedShort());
			version.setC(din.readUnsignedShort());
			version.setD(din.readUnsignedShort());
			numerUruchomienia = din.readInt();
			numerWywolania = din.readInt();
			crc32 = din.readInt() & 0xFFFFFFFFL;
		} catch (IOException e) {
		}
	}

	public void transmission_SaveToStream(OutputStream out) throws IOException {
		DataOutputStream dout = new DataOutputStream(out);
		dout.writeInt((int) start_1);
		dout.writeInt((int) start_2);
		dout.writeShort(version.getA());
		dout.writeShort(version.getB());
		dout.writeShort(version.getC());
		dout.writeShort(version.getD());
		dout.writeInt(numerUruchomienia);
		dout.writeInt(numerWywolania);
		dout.writeInt((int) crc32);
		dout.flush();
	}
}
