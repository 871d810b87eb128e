package com.zenreren.dbfc.mng.base.client.test;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The client-side stub for the RPC service.
 */
@RemoteServiceRelativePath("xxxRemSrv")
public interface XXXService extends RemoteService {

	/**
	 * X must be GWT-serializable for an array of it to cross the RPC boundary.
	 */
	public X[] getX();
	
}
