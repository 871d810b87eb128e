/*
 * Synchronous GWT RPC contract for upgrade packages: listing, status, install, remove and start.
 * It also covers uploads from a URL or a server path and a query for download progress.
 */
package com.zenreren.dbfc.mng.base.client.upgrader;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.zenreren.dbfc.mng.base.client.upgrader.UpgraderSerial.DownloadingStatus;
import com.zenreren.dbfc.mng.base.client.upgrader.UpgraderSerial.Result;
import com.zenreren.dbfc.mng.base.client.upgrader.UpgraderSerial.StartResult;
import com.zenreren.dbfc.mng.base.client.upgrader.UpgraderSerial.UpgraderItem;

@RemoteServiceRelativePath("UpgraderSrv")
public interface UpgraderService extends RemoteService {

	/**
	 * The flag selects whether the list is built from packages on the server disk.
	 */
	public UpgraderItem[] getPackageList(boolean packageOnServerDisk);
	public UpgraderItem[] getStatus(int idUpgraderPack);
	public Result installPack(int idUpgraderPack);
	public Result removePack(int idUpgraderPack);
	public StartResult start();
	
	public Result uploadFromUrl(String b64Url);
	public Result uploadFromServerDisk(String b64Filename);
	public DownloadingStatus getDownloadingStatus();
}
