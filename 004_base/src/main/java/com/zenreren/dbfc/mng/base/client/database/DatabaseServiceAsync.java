/*
 * Mirrors each DatabaseService method as a void call taking an AsyncCallback typed to that
 * method's return value; DatabaseEdit obtains an implementation through GWT.create and handles
 * results only inside the callbacks.
 */
package com.zenreren.dbfc.mng.base.client.database;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The async counterpart of <code>DatabaseService</code>.
 */
public interface DatabaseServiceAsync {
  void getDbList(AsyncCallback<DatabaseSerial.DatabaseItem[]> callback);

  void getDbParams(int idDbfcDatabase, AsyncCallback<DatabaseSerial.DatabaseItem[]> callback);
  void setDbParams(DatabaseSerial.DatabaseItem di, AsyncCallback<DatabaseSerial.Result[]> callback);

  // del
  void deleteDatabase(int idDbfcDatabase, AsyncCallback<DatabaseSerial.Result[]> callback);

  // test connection
  void testConnection(DatabaseSerial.DatabaseItem di, AsyncCallback<String[]> callback);
}
