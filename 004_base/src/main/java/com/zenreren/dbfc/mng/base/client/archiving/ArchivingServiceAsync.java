/*
 * Client-side mirror of ArchivingService that GWT pairs with it by name. Each method takes the
 * same arguments plus an AsyncCallback for the result type and returns void, so both interfaces
 * must be changed together.
 */
package com.zenreren.dbfc.mng.base.client.archiving;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface ArchivingServiceAsync {
  public void getArchivingList(AsyncCallback<ArchivingSerial.Item[]> callback);

  public void getArchivingDbParams(int idDbfcArchivingDb, AsyncCallback<ArchivingSerial.Item[]> callback);

  public void setArchivingDbParams(ArchivingSerial.Item item,
                                   AsyncCallback<ArchivingSerial.Result[]> callback);

  public void deleteArchivingDb(int idDbfcArchivingDb, AsyncCallback<ArchivingSerial.Result[]> callback);

  public void getArchivingRegList(AsyncCallback<ArchivingSerial.ItemReg[]> callback);

}
