/*
 * Asynchronous counterpart of CronService for GWT RPC: each method mirrors one service method,
 * returns nothing and delivers its result array to the callback.
 */
package com.zenreren.dbfc.mng.base.client.cron;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface CronServiceAsync {
	void getCronList(AsyncCallback<CronSerial.Item[]> callback);

	void getCronProcParams(int idDbfcCronProc,AsyncCallback<CronSerial.Item[]> callback);
	
	void setCronProcParams(CronSerial.Item ci,AsyncCallback<CronSerial.Result[]> callback);
	
	void deleteCronProc(int idDbfcCronProc,AsyncCallback<CronSerial.Result[]> callback);

	void getCronRegList(AsyncCallback<CronSerial.ItemReg[]> callback);

}
