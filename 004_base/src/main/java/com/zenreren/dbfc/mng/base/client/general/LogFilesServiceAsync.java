/*
 * The asynchronous form of LogFilesService. Each call returns at once and delivers its result or
 * failure to the given callback.
 */
package com.zenreren.dbfc.mng.base.client.general;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface LogFilesServiceAsync {
void getLogFilesList(boolean archived,AsyncCallback<LogFilesSerial.LFItem[]> callback);
void getFile(String fileName,AsyncCallback<LogFilesSerial.FileContent> callback);
void clearFile(String fileName,AsyncCallback<String> callback);
}
