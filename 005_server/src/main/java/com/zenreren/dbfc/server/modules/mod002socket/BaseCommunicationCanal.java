/*
 * Handles POSTs from TClientDBfC. It reads the whole body, uncompresses it for QueryType 0601,
 * loads the request pack and runs it through Execute_5. It then writes a response header followed
 * by the saved response pack, compressed again when the request was compressed. Any error before
 * the writing stage goes into the response pack's error, so the client still gets a header and a
 * pack.
 */
package com.zenreren.dbfc.server.modules.mod002socket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.zenreren.dbfc.base.TAppVersion;
import com.zenreren.dbfc.base.TDBfCCompression;
import com.zenreren.dbfc.base.TDBfCQueryType;
import com.zenreren.dbfc.base.TDBfCResponseElem;
import com.zenreren.dbfc.base.TDBfCTransportPack;
import com.zenreren.dbfc.server.base.Connections;
import com.zenreren.dbfc.server.base.TDBfCExecuteElem;
import com.zenreren.dbfc.server.base.TDBfCGlobals;

/**
 * The communication canal of TClientDBfC: a request pack posted with QueryType 0600 (plain) or
 * 0601 (compressed) runs on the engine; the answer is the response header and the response pack.
 */
public class BaseCommunicationCanal extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * This counter is shared by all requests. Its next value becomes the header's call number,
	 * which is 1 for the first call after the class loads.
	 */
	private static final AtomicInteger calls = new AtomicInteger();

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		boolean compressed = false;
		TDBfCTransportPack rs = new TDBfCTransportPack();
		// Set to 1 before anything can fail, as Execute_5 also does. On the request side, a count
		// of 0 after loading means the load failed.
		rs.count = 1;
		try {
			int queryType = Integer.parseInt(request.getParameter("QueryType"));
			// The compression flag is set before the QueryType is checked. An unparsable or
			// unknown QueryType leaves it false, so the error pack goes back uncompressed.
			compressed = queryType == TDBfCQueryType.CC_DBFC_QT_0601.id();
			if (!compressed && queryType != TDBfCQueryType.CC_DBFC_QT_0600.id())
				throw new IllegalArgumentException("QueryType not supported: " + queryType);
			InputStream body = new ByteArrayInputStream(request.getInputStream().readAllBytes());
			TDBfCTransportPack rq = new TDBfCTransportPack();
			rq.transmission_LoadFromStream(2, compressed ? TDBfCCompression.Compression_Uncompress(body) : body);
			if (rq.count == 0)
				throw new IllegalArgumentException(rq.error);
			Connections.getObjConn().Execute_5(rq, new TDBfCExecuteElem(), rs);
		} catch (Exception e) {
			rs.error = "BaseCommunicationCanal::" + e;
		}
		OutputStream payload = new ByteArrayOutputStream();
		rs.transmission_SaveToStream(2, payload);
		if (compressed)
			payload = TDBfCCompression.Compression_Compress(payload);
		byte[] bytes = ((ByteArrayOutputStream) payload).toByteArray();

		TDBfCResponseElem header = new TDBfCResponseElem();
		header.start_1 = 2587234594L;
		header.start_2 = 4111999911L;
		header.version = TAppVersion.AppVersion.getABCD();
		header.numerUruchomienia = TDBfCGlobals.getIdDbfcMainRun();
		header.numerWywolania = calls.incrementAndGet();
		// The CRC covers exactly the bytes written after the header, that is, the pack after any
		// compression.
		CRC32 crc = new CRC32();
		crc.update(bytes);
		header.crc32 = crc.getValue();
		response.setContentType("application/octet-stream");
		header.transmission_SaveToStream(response.getOutputStream());
		response.getOutputStream().write(bytes);
	}
}
