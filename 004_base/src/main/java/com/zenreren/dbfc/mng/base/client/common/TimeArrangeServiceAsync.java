/*
 * Asynchronous GWT counterpart of TimeArrangeService: loading, saving and describing a schedule by
 * id, with each result handed to an AsyncCallback.
 */
package com.zenreren.dbfc.mng.base.client.common;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface TimeArrangeServiceAsync {

	void getTimeArrangeParams(int idDbfcTimeArrange, AsyncCallback<TimeArrangeSerial.Item[]> callback);
	void setTimeArrangeParams(TimeArrangeSerial.Item item, AsyncCallback<TimeArrangeSerial.Result[]> callback);
	void getTimeArrangeAsText(int idDbfcTimeArrange, AsyncCallback<String> callback);
	
}
