/*
 * Asynchronous counterpart of UpgraderService for client code. Each method takes the same
 * arguments followed by an AsyncCallback typed with the synchronous return type. The two
 * interfaces must stay in step for GWT RPC to bind them.
 */
package com.zenreren.dbfc.mng.base.client.upgrader;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.zenreren.dbfc.mng.base.client.upgrader.UpgraderSerial.DownloadingStatus;
import com.zenreren.dbfc.mng.base.client.upgrader.UpgraderSerial.Result;
import com.zenreren.dbfc.mng.base.client.upgrader.UpgraderSerial.StartResult;
import com.zenreren.dbfc.mng.base.client.upgrader.UpgraderSerial.UpgraderItem;

public interface UpgraderServiceAsync {
	void getPackageList(boolean packageOnServerDisk, AsyncCallback<UpgraderItem[]> callback);
	void getStatus(int idUpgraderPack, AsyncCallback<UpgraderItem[]> callback);
	void installPack(int idUpgraderPack, AsyncCallback<Result> callback);
	void removePack(int idUpgraderPack, AsyncCallback<Result> callback);
	/**
	 * start takes no arguments; only its callback receives the StartResult.
	 */
	void start(AsyncCallback<StartResult> callback);

	void	uploadFromUrl(String b64Url, AsyncCallback<Result> async);
	void	uploadFromServerDisk(String b64Filename, AsyncCallback<Result> async);
	void	getDownloadingStatus(AsyncCallback<DownloadingStatus> async);
	
}
