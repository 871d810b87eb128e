/*
 * Declares the synchronous GWT RPC contract for managing sockets, their connection links and a
 * socket configuration, served under the relative path in the annotation. Lookups take integer
 * ids, single-item writes report through Result arrays, and SocketServiceAsync must mirror every
 * method.
 */
package com.zenreren.dbfc.mng.base.client.socket;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.zenreren.dbfc.mng.base.client.socket.SocketSerial.Item;
import com.zenreren.dbfc.mng.base.client.socket.SocketSerial.Result;
import com.zenreren.dbfc.mng.base.client.socket.SocketSerial.SockCnxtItem;
import com.zenreren.dbfc.mng.base.client.socket.SocketSerial.SockForCnxtItem;
import com.zenreren.dbfc.mng.base.client.socket.SocketSerial.SocketConfItem;

@RemoteServiceRelativePath("SocketSrv")
public interface SocketService extends RemoteService {

	public Item[]	getSocketList();
	public Item[]	getSocketParams(int idDbfcSocket);
	public Result[]	setSocketParams(Item si);
	public Result[]	deleteSocket(int idDbfcSocket);
	public String[]	testPort(Item si);
	
	public Item[]	getSocketListForCnxt();
	public SockForCnxtItem[] getSockForCnxtListForSocket(int idDbfcSocket);
	/**
	 * Takes a whole list in one call and answers with a single String instead of Result objects.
	 */
	public String	setSockForCnxtListForSocket(SockForCnxtItem[] sfsLst);

	public SockCnxtItem[] 	getSockCnxtList();
	public SockCnxtItem[]	getSockCnxtParams(int idDbfcSockCnxt);
	public Result[]			setSockCnxtParams(SockCnxtItem si);

	public SocketConfItem	getSocketConf();
	public Boolean	setSocketConf(SocketConfItem sci);

}
