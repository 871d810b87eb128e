package com.zenreren.dbfc.mng.base.client.test;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The async counterpart of <code>XXXService</code>.
 */
public interface XXXServiceAsync {

	/**
	 * The callback type mirrors the X[] return of XXXService.getX, so the two must change
	 * together.
	 */
	public void getX(AsyncCallback<X[]> callback);
}
