/*
 * Groups the serializable value types exchanged by the archiving RPC service. Item carries one
 * archiving configuration with its database and schedule references. Result reports a success flag
 * and an error text for a save or delete. ItemReg carries one register entry of an archiving run.
 * All three are plain beans with no logic: every numeric field starts at -1, strings at the empty
 * string, enabled at false and the trigger time at null, so a client sees these values for
 * anything the server did not set.
 */
package com.zenreren.dbfc.mng.base.client.archiving;

import java.io.Serializable;
import java.sql.Timestamp;

public class ArchivingSerial {
  /**
   * Implements Serializable so GWT RPC can send it, and relies on the implicit no-argument
   * constructor, which GWT RPC needs to rebuild the object on the other side.
   */
  public static class Item implements Serializable {

    public int getMaxStoredFiles() {
      return maxStoredFiles;
    }

    public void setMaxStoredFiles(int maxStoredFiles) {
      this.maxStoredFiles = maxStoredFiles;
    }

    private int maxStoredFiles = -1;

    public String getDestPathBackup() {
      return destPathBackup;
    }

    public void setDestPathBackup(String destPathBackup) {
      this.destPathBackup = destPathBackup;
    }

    public String getDestPathStore() {
      return destPathStore;
    }

    public void setDestPathStore(String destPathStore) {
      this.destPathStore = destPathStore;
    }

    private String destPathBackup = "";
    private String destPathStore = "";

    public int getArchivingID() {
      return archivingID;
    }

    public void setArchivingID(int archivingID) {
      this.archivingID = archivingID;
    }

    private int archivingID = -1;

    public int getidDbfcArchivingDb() {
      return idDbfcArchivingDb;
    }

    public void setidDbfcArchivingDb(int idDbfcArchivingDb) {
      this.idDbfcArchivingDb = idDbfcArchivingDb;
    }

    private int idDbfcArchivingDb = -1;


    public boolean isEnabled() {
      return enabled;
    }

    public void setEnabled(boolean enabled) {
      this.enabled = enabled;
    }

    private boolean enabled = false;


    public String getTimeArrangeTxt() {
      return timeArrangeTxt;
    }

    public void setTimeArrangeTxt(String timeArrangeTxt) {
      this.timeArrangeTxt = timeArrangeTxt;
    }

    private String timeArrangeTxt = "";


    public int getMode() {
      return mode;
    }

    public void setMode(int mode) {
      this.mode = mode;
    }

    private int mode = -1;

    public String getDbText() {
      return dbText;
    }

    public void setDbText(String dbText) {
      this.dbText = dbText;
    }

    private String dbText = "";


    public int getIdDbfcDatabase() {
      return idDbfcDatabase;
    }

    public void setIdDbfcDatabase(int idDbfcDatabase) {
      this.idDbfcDatabase = idDbfcDatabase;
    }

    /**
     * dbIdDbfcDatabase, idDbfcDatabase and databaseID are three independent fields; setting one
     * leaves the others at their own value, which is -1 by default.
     */
    public int getDbIdDbfcDatabase() {
      return dbIdDbfcDatabase;
    }

    public void setDbIdDbfcDatabase(int dbIdDbfcDatabase) {
      this.dbIdDbfcDatabase = dbIdDbfcDatabase;
    }

    private int dbIdDbfcDatabase = -1;

    private int idDbfcDatabase = -1;

    public int getIdDbfcTimeArrange() {
      return idDbfcTimeArrange;
    }

    public void setIdDbfcTimeArrange(int idDbfcTimeArrange) {
      this.idDbfcTimeArrange = idDbfcTimeArrange;
    }

    private int idDbfcTimeArrange = -1;

    public int getDatabaseID() {
      return databaseID;
    }

    public void setDatabaseID(int databaseID) {
      this.databaseID = databaseID;
    }

    private int databaseID = -1;


    private static final long serialVersionUID = -8997173411991738724L;
  }
// --------- Result ----------

  public static class Result implements Serializable {
    /**
     * res defaults to false and error to empty, so a Result the server leaves untouched reads as
     * failed with no message; both fields are public and have no accessors.
     */
    public boolean res = false;
    public String error = "";

    private static final long serialVersionUID = -5163433032904061433L;
  }

  // --------- ItemReg ----------

  public static class ItemReg implements Serializable {


    public int getDuration() {
      return duration;
    }

    public void setDuration(int duration) {
      this.duration = duration;
    }

    private int duration = -1;

    public int getIdDbfcArchivingDbReg() {
      return idDbfcArchivingDbReg;
    }

    public void setIdDbfcArchivingDbReg(int idDbfcArchivingDbReg) {
      this.idDbfcArchivingDbReg = idDbfcArchivingDbReg;
    }

    private int idDbfcArchivingDbReg = -1;

    public int getDatabaseID() {
      return databaseID;
    }

    public void setDatabaseID(int databaseID) {
      this.databaseID = databaseID;
    }

    private int databaseID = -1;

    public Timestamp getExeTimeTriggered() {
      return exeTimeTriggered;
    }

    public void setExeTimeTriggered(Timestamp exeTimeTriggered) {
      this.exeTimeTriggered = exeTimeTriggered;
    }

    /**
     * Unlike the other fields, which have non-null defaults, this one stays null until set, so
     * callers must check for null before formatting the time.
     */
    private Timestamp exeTimeTriggered = null;

    public String getException() {
      return exception;
    }

    public void setException(String exception) {
      this.exception = exception;
    }

    /**
     * Holds the exception as text rather than as a Throwable, so it crosses RPC as a plain string;
     * empty by default.
     */
    private String exception = "";


    private static final long serialVersionUID = -2269511953862266000L;
  }
}
