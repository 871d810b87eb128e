/*
 * Declares the synchronous archiving RPC contract served at the ArchivingSrv path relative to the
 * module base URL: list, read, save and delete archiving configurations, and list register
 * entries. Every method returns an array, even the single-record read.
 */
package com.zenreren.dbfc.mng.base.client.archiving;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath("ArchivingSrv")
public interface ArchivingService extends RemoteService {
  public ArchivingSerial.Item[] getArchivingList();

  public ArchivingSerial.Item[] getArchivingDbParams(int idDbfcArchivingDb);

  public ArchivingSerial.Result[] setArchivingDbParams(ArchivingSerial.Item item);

  public ArchivingSerial.Result[] deleteArchivingDb(int idDbfcArchivingDb);

  public ArchivingSerial.ItemReg[] getArchivingRegList();

}
