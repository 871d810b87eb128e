/*
 * Serializes one request or response into binary format 2 and back. Save and load walk the same
 * fields in the same order, so the two must change together. Every pack carries both request and
 * response fields, and only count decides whether anything follows the header. Parameter and row
 * values travel as tagged entries from writeValue and readValue.
 */
package com.zenreren.dbfc.base;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * What travels between a client and the server: the request (a query with its parameters, a
 * file to store or a file to delete) and the response (the error text, messages, a new file id
 * and the records). Format 2 is the binary form that both ends share.
 */
public class TDBfCTransportPack {

	public static final int KIND_QUERY = 0;
	public static final int KIND_FILE_UPLOAD = 1;
	public static final int KIND_FILE_DELETE = 2;

	/**
	 * Load rejects input whose first int is not this or whose second int differs from the format
	 * it was asked for.
	 */
	private static final int MAGIC = 0x44424643;

	/** the element count; 0 = the pack is empty (nothing came back) */
	public int count = 0;
	public int kind = KIND_QUERY;
	public int databaseId = -1;
	public int charsetId = -1;
	public int transSchemeId = -1;
	public String sql = "";
	public String delimiter = ";";
	public String clientVersion = "";
	public List<TDBfCParam> params = new ArrayList<TDBfCParam>();
	public int fileDirId = -1;
	public int fileId = -1;
	public String fileName = "";
	public String filePath = "";

	/**
	 * An empty string marks success; the client's send() judges the call by its length.
	 */
	public String error = "";
	public List<String> messages = new ArrayList<String>();
	public int newFileId = -1;
	public List<String> columns = new ArrayList<String>();
	public List<Object[]> rows = new ArrayList<Object[]>();

	public void setCount(int count) {
		this.count = count;
	}

	/** the engine's error for the call; "" when it succeeded */
	public String getError() {
		return error;
	}

	/**
	 * Writes magic, format and count, then the other fields only when count is above zero, so a
	 * pack with count 0 is 12 bytes.
	 */
	public void transmission_SaveToStream(int format, OutputStream out) {
		try {
			DataOutputStream d = new DataOutputStream(out);
			d.writeInt(MAGIC);
			d.writeInt(format);
			d.writeInt(count);
			if (count > 0) {
				d.writeInt(kind);
				d.writeInt(databaseId);
				d.writeInt(charsetId);
				d.writeInt(transSchemeId);
				writeString(d, sql);
				writeString(d, delimiter);
				writeString(d, clientVersion);
				d.writeInt(params.size());
				for (TDBfCParam p : params) {
					writeString(d, p.name);
					writeValue(d, p.value);
				}
				d.writeInt(fileDirId);
				d.writeInt(fileId);
				writeString(d, fileName);
				writeString(d, filePath);
				writeString(d, error);
				d.writeInt(messages.size());
				for (String m : messages)
					writeString(d, m);
				d.writeInt(newFileId);
				d.writeInt(columns.size());
				for (String c : columns)
					writeString(d, c);
				d.writeInt(rows.size());
				// Rows carry no length prefix: load reads columns.size() values per row, so each
				// row must hold exactly one value per column or the rest of the stream is misread.
				for (Object[] row : rows)
					for (Object v : row)
						writeValue(d, v);
			}
			d.flush();
		} catch (IOException e) {
			throw new RuntimeException("TDBfCTransportPack::save::" + e.getMessage(), e);
		}
	}

	/** Loads a pack; input that is short, empty or not a pack leaves an empty pack with the error. */
	public void transmission_LoadFromStream(int format, InputStream in) {
		try {
			DataInputStream d = new DataInputStream(in);
			if (d.readInt() != MAGIC || d.readInt() != format)
				throw new IOException("not a pack of format " + format);
			// A count of zero or below stops here and leaves every other field as it was.
			count = d.readInt();
			if (count > 0) {
				kind = d.readInt();
				databaseId = d.readInt();
				charsetId = d.readInt();
				transSchemeId = d.readInt();
				sql = readString(d);
				delimiter = readString(d);
				clientVersion = readString(d);
				// Lists are cleared first, so loading into a reused pack replaces entries rather
				// than appending.
				params.clear();
				for (int i = d.readInt(); i > 0; i--) {
					TDBfCParam p = new TDBfCParam(readString(d));
					p.value = readValue(d);
					params.add(p);
				}
				fileDirId = d.readInt();
				fileId = d.readInt();
				fileName = readString(d);
				filePath = readString(d);
				error = readString(d);
				messages.clear();
				for (int i = d.readInt(); i > 0; i--)
					messages.add(readString(d));
				newFileId = d.readInt();
				columns.clear();
				for (int i = d.readInt(); i > 0; i--)
					columns.add(readString(d));
				rows.clear();
				for (int i = d.readInt(); i > 0; i--) {
					// Row width comes from the columns just read, which is why columns precede
					// rows in the stream.
					Object[] row = new Object[columns.size()];
					for (int c = 0; c < row.length; c++)
						row[c] = readValue(d);
					rows.add(row);
				}
			}
		} catch (Exception e) {
			// Count 0 makes the client's send() treat the call as unanswered; fields read before
			// the failure keep their new values.
			count = 0;
			error = "TDBfCTransportPack::load::" + e.getMessage();
		}
	}

	/**
	 * The prefix is the UTF-8 byte count, not the char count, so "zł" writes length 3 and then 3
	 * bytes. Null goes out as -1, so it comes back as null rather than "".
	 */
	private static void writeString(DataOutputStream d, String s) throws IOException {
		if (s == null) {
			d.writeInt(-1);
			return;
		}
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		d.writeInt(b.length);
		d.write(b);
	}

	private static String readString(DataInputStream d) throws IOException {
		int len = d.readInt();
		if (len < 0)
			return null;
		byte[] b = new byte[len];
		d.readFully(b);
		return new String(b, StandardCharsets.UTF_8);
	}

	/**
	 * Each value is a tag byte plus its payload. Float is widened and comes back as Double. Any
	 * type not listed here, String included, is sent as its toString text under tag 4 and reads
	 * back as a String.
	 */
	private static void writeValue(DataOutputStream d, Object v) throws IOException {
		if (v == null) {
			d.writeByte(0);
		} else if (v instanceof Integer) {
			d.writeByte(1);
			d.writeInt((Integer) v);
		} else if (v instanceof Short) {
			d.writeByte(2);
			d.writeShort((Short) v);
		} else if (v instanceof Long) {
			d.writeByte(3);
			d.writeLong((Long) v);
		} else if (v instanceof Timestamp) {
			d.writeByte(5);
			// getTime holds only whole milliseconds, and getNanos holds the full fraction. On
			// load, setNanos overwrites the fraction, so 1500 ms with 500000123 nanos comes back
			// exactly.
			d.writeLong(((Timestamp) v).getTime());
			d.writeInt(((Timestamp) v).getNanos());
		} else if (v instanceof Double || v instanceof Float) {
			d.writeByte(6);
			d.writeDouble(((Number) v).doubleValue());
		} else if (v instanceof Boolean) {
			d.writeByte(7);
			d.writeBoolean((Boolean) v);
		} else if (v instanceof BigDecimal) {
			d.writeByte(8);
			writeString(d, v.toString());
		} else {
			d.writeByte(4);
			writeString(d, v.toString());
		}
	}

	private static Object readValue(DataInputStream d) throws IOException {
		switch (d.readByte()) {
		case 0: return null;
		case 1: return d.readInt();
		case 2: return d.readShort();
		case 3: return d.readLong();
		case 5:
			Timestamp t = new Timestamp(d.readLong());
			t.setNanos(d.readInt());
			return t;
		case 6: return d.readDouble();
		case 7: return d.readBoolean();
		case 8: return new BigDecimal(readString(d));
		// Tag 4 and any unrecognized tag are read as a string.
		default: return readString(d);
		}
	}
}
