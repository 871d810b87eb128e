/*
 * Serializable transfer objects exchanged with CronService. Result reports the outcome of a save
 * or delete, Item carries either a procedure's settings or one selectable database depending on
 * its mode, and ItemReg describes one recorded run. Every data field starts at -1, an empty
 * string, false or null, and CronEdit treats only ids above zero as real records.
 */
package com.zenreren.dbfc.mng.base.client.cron;

import java.io.Serializable;
import java.sql.Timestamp;

public class CronSerial {

	/**
	 * Outcome of a write call; CronEdit reads only the first element of the returned array.
	 */
	public static class Result implements Serializable {
		private static final long serialVersionUID = 2467386760599985307L;
		/**
		 * res stays false unless set; error holds the text CronEdit shows to the user when res is
		 * false.
		 */
		public boolean res=false;
		public String error="";
	}

	/**
	 * One row of the procedure responses. In getCronProcParams replies, mode 1 carries procedure
	 * settings (name, enabled flag, database id, time range id and text) and mode 10 carries a
	 * database option through dbText and dbIdDbfcDatabase.
	 */
	public static class Item implements Serializable {
		private static final long serialVersionUID = 4393867081320656667L;
		/**
		 * Row kind selector; the default -1 matches neither case CronEdit handles.
		 */
		private int mode=-1;
		private int idDbfcCronProc=-1;
		private int idDbfcCronProcOnce=-1;
		private int idDbfcTimeArrange=-1;
		private String procName="";
		/**
		 * databaseId and idDbfcDatabase are separate fields; CronEdit reads and writes only
		 * idDbfcDatabase for the procedure's database.
		 */
		private int databaseId=-1;
		private int idDbfcDatabase=-1;
		private boolean enabled=false;
		private String timeArrangeTxt="";
		private String lastExecuteTxt="";
		private String dbText="";
		/**
		 * Database id of a mode 10 option row, kept apart from idDbfcDatabase above.
		 */
		private int dbIdDbfcDatabase=-1;
		private String executeTimeTxt="";
		private String executedTxt="";
		
		public int getIdDbfcCronProc() {
			return idDbfcCronProc;
		}
		public void setIdDbfcCronProc(int idDbfcCronProc) {
			this.idDbfcCronProc = idDbfcCronProc;
		}
		public int getIdDbfcCronProcOnce() {
			return idDbfcCronProcOnce;
		}
		public void setIdDbfcCronProcOnce(int idDbfcCronProcOnce) {
			this.idDbfcCronProcOnce = idDbfcCronProcOnce;
		}
		public String getProcName() {
			return procName;
		}
		public void setProcName(String procName) {
			this.procName = procName;
		}
		public boolean isEnabled() {
			return enabled;
		}
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
		public String getTimeArrangeTxt() {
			return timeArrangeTxt;
		}
		public void setTimeArrangeTxt(String timeArrange) {
			this.timeArrangeTxt = timeArrange;
		}
		public String getLastExecuteTxt() {
			return lastExecuteTxt;
		}
		public void setLastExecuteTxt(String lastExecute) {
			this.lastExecuteTxt = lastExecute;
		}
		public int getMode() {
			return mode;
		}
		public void setMode(int mode) {
			this.mode = mode;
		}
		public String getDbText() {
			return dbText;
		}
		public void setDbText(String dbText) {
			this.dbText = dbText;
		}
		public int getIdDbfcDatabase() {
			return idDbfcDatabase;
		}
		public void setIdDbfcDatabase(int idDbfcDatabase) {
			this.idDbfcDatabase = idDbfcDatabase;
		}
		public int getDbIdDbfcDatabase() {
			return dbIdDbfcDatabase;
		}
		public void setDbIdDbfcDatabase(int dbIdDbfcDatabase) {
			this.dbIdDbfcDatabase = dbIdDbfcDatabase;
		}
		public int getIdDbfcTimeArrange() {
			return idDbfcTimeArrange;
		}
		public void setIdDbfcTimeArrange(int idDbfcTimeArrange) {
			this.idDbfcTimeArrange = idDbfcTimeArrange;
		}
		public int getDatabaseId() {
			return databaseId;
		}
		public void setDatabaseId(int databaseId) {
			this.databaseId = databaseId;
		}
		public String getExecuteTimeTxt() {
			return executeTimeTxt;
		}
		public void setExecuteTimeTxt(String executeTimeTxt) {
			this.executeTimeTxt = executeTimeTxt;
		}
		public String getExecutedTxt() {
			return executedTxt;
		}
		public void setExecutedTxt(String executedTxt) {
			this.executedTxt = executedTxt;
		}
	}

	/**
	 * Record of one procedure run as returned by getCronRegList; its trigger time is a
	 * java.sql.Timestamp that defaults to null, not to -1 or an empty string.
	 */
	public static class ItemReg implements Serializable {
		private static final long serialVersionUID = -7075610221777418364L;
		private int idDbfcCronProcReg=-1;
		private String procName="";
		private Timestamp exeTimeTriggered=null;
		private String exception="";
		private int duration=-1;
		public int getIdDbfcCronProcReg() {
			return idDbfcCronProcReg;
		}
		public void setIdDbfcCronProcReg(int idDbfcCronProcReg) {
			this.idDbfcCronProcReg = idDbfcCronProcReg;
		}
		public String getProcName() {
			return procName;
		}
		public void setProcName(String procName) {
			this.procName = procName;
		}
		public Timestamp getExeTimeTriggered() {
			return exeTimeTriggered;
		}
		public void setExeTimeTriggered(Timestamp exeTimeTriggered) {
			this.exeTimeTriggered = exeTimeTriggered;
		}
		public String getException() {
			return exception;
		}
		public void setException(String exception) {
			this.exception = exception;
		}
		public int getDuration() {
			return duration;
		}
		public void setDuration(int duration) {
			this.duration = duration;
		}
	}
}
