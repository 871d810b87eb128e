/*
 * RPC contract at path ArraySrv: read the root directory settings, or store a new root directory.
 */
package com.zenreren.dbfc.mng.base.client.array;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath("ArraySrv")
public interface ArrayService extends RemoteService {
  public ArraySerial.Item[] getRootDir();

  public boolean[] setRootDir(String rootDir);

}
