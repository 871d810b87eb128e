package com.zenreren.dbfc.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import com.zenreren.dbfc.common.ByteUtils;

/**
 * Compression (deflate) of the bodies sent to and from the server, and their CRC32.
 */
public class TDBfCCompression {

	/** Compresses what was written to the ByteArrayOutputStream into a new one. */
	public static OutputStream Compression_Compress(OutputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (DeflaterOutputStream def = new DeflaterOutputStream(out)) {
			def.write(((ByteArrayOutputStream) in).toByteArray());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out;
	}

	/** Uncompresses the stream from its current position to the end. */
	public static InputStream Compression_Uncompress(InputStream in) {
		try (InflaterInputStream inf = new InflaterInputStream(in)) {
			return new ByteArrayInputStream(inf.readAllBytes());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** CRC32 of the bytes from the current position to the end; the position does not move. */
	public static long Compression_GetCrc32(InputStream in) {
		CRC32 crc = new CRC32();
		try {
			crc.update(ByteUtils.inStreamCnvToByteArr(in));
		} catch (Exception e) {
			return 0;
		}
		return crc.getValue();
	}
}
