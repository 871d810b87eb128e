package com.zenreren.dbfc.server.base;

import com.zenreren.dbfc.base.TDBfCClient;
import com.zenreren.dbfc.base.TDBfCTransportPack;

/**
 * The client of code that runs inside the server: requests go straight to the engine.
 */
public class TDBfCInternalExecute extends TDBfCClient {

	@Override
	protected boolean _SendToServer(TDBfCTransportPack _TR_RQST_PACK, TDBfCTransportPack _TR_RESP_PACK) {
		Connections conn = Connections.getObjConn();
		if (conn == null) {
			_TR_RESP_PACK.error = "TDBfCInternalExecute::the DBfC engine is not started";
			return false;
		}
		conn.Execute_5(_TR_RQST_PACK, new TDBfCExecuteElem(), _TR_RESP_PACK);
		return true;
	}
}
