/*
 * Declares the synchronous RPC contract served at the relative path DatabaseSrv: listing entries,
 * loading and saving one entry's parameters, deleting an entry by key, and testing a connection.
 */
package com.zenreren.dbfc.mng.base.client.database;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The client side stub for the database service.
 */
@RemoteServiceRelativePath("DatabaseSrv")
public interface DatabaseService extends RemoteService {
  DatabaseSerial.DatabaseItem[] getDbList();

  DatabaseSerial.DatabaseItem[] getDbParams(int idDbfcDatabase);
  DatabaseSerial.Result[] setDbParams(DatabaseSerial.DatabaseItem di);

  // del
  DatabaseSerial.Result[] deleteDatabase(int idDbfcDatabase);

  // test connection
  String[] testConnection(DatabaseSerial.DatabaseItem di);
}
