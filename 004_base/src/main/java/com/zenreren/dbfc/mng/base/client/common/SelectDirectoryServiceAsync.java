/*
 * Asynchronous GWT counterpart of SelectDirectoryService: the same calls, with results handed to
 * an AsyncCallback instead of returned.
 */
package com.zenreren.dbfc.mng.base.client.common;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface SelectDirectoryServiceAsync {

	void getSubdirectories(SelectDirectorySerial.Item path, boolean viewRootDrives, AsyncCallback<SelectDirectorySerial.Item[]> callback);
	void ifDirectoryOnServerExists(String path, AsyncCallback<String[]> callback);
	
}
