/*
 * Synchronous GWT RPC contract for cron procedures, served at the relative path CronSrv: list,
 * read, save and delete procedures, and list run records.
 */
package com.zenreren.dbfc.mng.base.client.cron;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath("CronSrv")
public interface CronService extends RemoteService {

	CronSerial.Item[] getCronList();

	CronSerial.Item[] getCronProcParams(int idDbfcCronProc);

	CronSerial.Result[] setCronProcParams(CronSerial.Item ci);

	CronSerial.Result[] deleteCronProc(int idDbfcCronProc);

	CronSerial.ItemReg[] getCronRegList();
	
}
