/*
 * The GWT RPC contract for log files, served at the relative path LogFilesSrv: list the names,
 * fetch one file, clear one file.
 */
package com.zenreren.dbfc.mng.base.client.general;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath("LogFilesSrv")
public interface LogFilesService extends RemoteService {
  LogFilesSerial.LFItem[] getLogFilesList(boolean archived);
  LogFilesSerial.FileContent getFile(String fileName);
  String clearFile(String fileName);
}
