package com.zenreren.dbfc.mng.base.client.common;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * Interfejs do dostępu do usługi do
 * ustawiania harmonogramu do wykonywania zadań
 *
 */
@RemoteServiceRelativePath ("TimeArrangeSrv")
public interface TimeArrangeService extends RemoteService {

	TimeArrangeSerial.Item[] getTimeArrangeParams(int idDbfcTimeArrange);
	// Replies with an array of Result, each holding the outcome and the arrangement id.
	TimeArrangeSerial.Result[] setTimeArrangeParams(TimeArrangeSerial.Item item);
	String getTimeArrangeAsText(int idDbfcTimeArrange);
	
}
