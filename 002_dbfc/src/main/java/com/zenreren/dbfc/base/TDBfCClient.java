package com.zenreren.dbfc.base;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;

/**
 * The base of the DBfC clients: a query with named parameters (<code>:name</code>), a file to
 * store in or delete from the server's file store. Subclasses carry the request to the server
 * in <code>_SendToServer</code>. Errors never throw: they come back in the response.
 */
public abstract class TDBfCClient {

	protected int _DefaultDatabaseId = 0;
	protected String _SqlScript_Delimiter = ";";
	protected TDBfCResponseElem _ResponseElem = new TDBfCResponseElem();
	protected TAppVersion _ServerDBfCVersion = new TAppVersion();
	protected long _crc32_ResponseElem = 0;
	protected long _crc32_StrumienIn = 0;

	private int databaseId = -1;
	private int charsetId = -1;
	private TDBfCTransactionScheme transScheme = null;
	private String sql = "";
	private final LinkedHashMap<String, TDBfCParam> params = new LinkedHashMap<String, TDBfCParam>();
	private TDBfCTransportPack response = null;

	/** -1 or null keep the defaults. */
	protected void initInternalExecute(int databaseId, int charsetId, TDBfCTransactionScheme transScheme) {
		this.databaseId = databaseId;
		this.charsetId = charsetId;
		this.transScheme = transScheme;
	}

	/**
	 * Sends the request and loads the response into the given pack.
	 * @return true when the response pack was loaded
	 */
	protected abstract boolean _SendToServer(TDBfCTransportPack _TR_RQST_PACK, TDBfCTransportPack _TR_RESP_PACK);

	protected void toReport(Exception e, String msg) {
		Reports.add(null, "dbfcClient", msg, e);
	}

	protected void report(String msg) {
		toReport(null, msg);
	}

	protected void report(Exception e) {
		toReport(e, null);
	}

	protected void report(Exception e, String msg) {
		toReport(e, msg);
	}

	/** A new statement; the parameters of the previous one are dropped. */
	public void setSQL(String sql) {
		this.sql = sql;
		params.clear();
	}

	/** The parameter <code>:name</code> (the name without regard to case). */
	public TDBfCParam paramByName(String name) {
		String key = name.toUpperCase();
		TDBfCParam p = params.get(key);
		if (p == null)
			params.put(key, p = new TDBfCParam(key));
		return p;
	}

	public void setCharsetID(int charsetId) {
		this.charsetId = charsetId;
	}

	public void setTransSchemeID(TDBfCTransactionScheme transScheme) {
		this.transScheme = transScheme;
	}

	/** The records of the query (positioned on the first row), or null after an error. */
	public TDBfCRecords execute() {
		TDBfCTransportPack rq = request(TDBfCTransportPack.KIND_QUERY);
		rq.sql = sql;
		rq.params.addAll(params.values());
		return send(rq) ? new TDBfCRecords(response) : null;
	}

	/**
	 * Stores the file at <code>path</code> (on this machine) in the file-store directory.
	 * @return the new file's id, or -1
	 */
	public int fileUpload(int idDir, String path, String fileName) {
		TDBfCTransportPack rq = request(TDBfCTransportPack.KIND_FILE_UPLOAD);
		rq.fileDirId = idDir;
		rq.filePath = path;
		rq.fileName = fileName;
		return send(rq) ? response.newFileId : -1;
	}

	public int fileUpload(int idDir, byte[] data, String fileName) {
		File tmp = null;
		try {
			tmp = File.createTempFile("dbfc-upload", ".tmp");
			Files.write(tmp.toPath(), data);
			return fileUpload(idDir, tmp.getPath(), fileName);
		} catch (Exception e) {
			report(e);
			response = new TDBfCTransportPack();
			response.error = "fileUpload::" + e.getMessage();
			return -1;
		} finally {
			if (tmp != null)
				tmp.delete();
		}
	}

	public void fileDelete(int idFile) {
		TDBfCTransportPack rq = request(TDBfCTransportPack.KIND_FILE_DELETE);
		rq.fileId = idFile;
		send(rq);
	}

	public TDBfCTransportPack getResponse() {
		return response;
	}

	/** The error of the last call ("" when it succeeded). */
	public String getErrorMsg() {
		return response == null ? "" : response.error;
	}

	/** The error of the last call and every message that came with it, one a line. */
	public String getAllErrorMessages() {
		StringBuilder sb = new StringBuilder(getErrorMsg());
		if (response != null)
			for (String m : response.messages)
				sb.append(sb.length() > 0 ? "\n" : "").append(m);
		return sb.toString();
	}

	private TDBfCTransportPack request(int kind) {
		TDBfCTransportPack rq = new TDBfCTransportPack();
		rq.count = 1;
		rq.kind = kind;
		rq.databaseId = databaseId >= 0 ? databaseId : _DefaultDatabaseId;
		rq.charsetId = charsetId;
		rq.transSchemeId = transScheme == null ? -1 : transScheme.getId();
		rq.delimiter = _SqlScript_Delimiter;
		rq.clientVersion = TAppVersion.AppVersion.getHex();
		return rq;
	}

	private boolean send(TDBfCTransportPack rq) {
		response = new TDBfCTransportPack();
		boolean sent = false;
		try {
			sent = _SendToServer(rq, response);
		} catch (Exception e) {
			report(e);
		}
		if (!sent || response.count == 0) {
			String err = response.error;
			response = new TDBfCTransportPack();
			response.error = "Brak połączenia z serwerem DBfC" + (err.length() > 0 ? "::" + err : "");
		}
		return response.error.length() == 0;
	}
}
