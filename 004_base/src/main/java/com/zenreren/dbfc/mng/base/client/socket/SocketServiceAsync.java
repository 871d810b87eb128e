/*
 * Client-side asynchronous twin of SocketService. Each method keeps the same parameters and adds a
 * trailing AsyncCallback whose type argument matches the synchronous return type, so results
 * arrive later through onSuccess or onFailure instead of as return values. GWT pairs the two
 * interfaces by these signatures, so any change to one must be repeated in the other.
 */
package com.zenreren.dbfc.mng.base.client.socket;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.zenreren.dbfc.mng.base.client.socket.SocketSerial.Item;
import com.zenreren.dbfc.mng.base.client.socket.SocketSerial.Result;
import com.zenreren.dbfc.mng.base.client.socket.SocketSerial.SockCnxtItem;
import com.zenreren.dbfc.mng.base.client.socket.SocketSerial.SockForCnxtItem;
import com.zenreren.dbfc.mng.base.client.socket.SocketSerial.SocketConfItem;

public interface SocketServiceAsync {
	void getSocketList(AsyncCallback<Item[]> callback);
	void getSocketParams(int idDbfcSocket, AsyncCallback<Item[]> callback);
	void setSocketParams(Item si, AsyncCallback<Result[]> callback);
	void deleteSocket(int idDbfcSocket, AsyncCallback<Result[]> callback);
	void testPort(Item si,  AsyncCallback<String[]> callback);
	
	public void	getSocketListForCnxt(AsyncCallback<Item[]> callback);
	public void getSockForCnxtListForSocket(int idDbfcSocket, AsyncCallback<SockForCnxtItem[]> callback);
	public void	setSockForCnxtListForSocket(SockForCnxtItem[] sfsLst, AsyncCallback<String> callback);

	public void getSockCnxtList( AsyncCallback<SockCnxtItem[]> callback );
	public void getSockCnxtParams( int idSockCnxt, AsyncCallback<SockCnxtItem[]> callback );
	public void setSockCnxtParams( SockCnxtItem sci, AsyncCallback<Result[]> callback );

	/**
	 * The callback type uses the wrapper Boolean because setSocketConf returns Boolean.
	 */
	public void	getSocketConf(AsyncCallback<SocketConfItem> async);
	public void	setSocketConf(SocketConfItem sci, AsyncCallback<Boolean> async);

}
