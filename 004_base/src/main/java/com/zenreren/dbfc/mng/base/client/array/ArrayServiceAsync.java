/*
 * Callback-based twin of ArrayService; its methods must stay matched with that interface.
 */
package com.zenreren.dbfc.mng.base.client.array;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface ArrayServiceAsync {
  public void getRootDir(AsyncCallback<ArraySerial.Item[]> callback);

  public void setRootDir(String rootDir, AsyncCallback<boolean[]> callback);

}
