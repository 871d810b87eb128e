/*
 * Serves remote calls that list, read, save and delete scheduled procedures and list their run
 * records. Each method runs a stored procedure through a fresh TDBfCInterClient and copies the
 * result columns into CronSerial objects. Every method first marks user activity on the inherited
 * session. Readers size their arrays from the row count, and they return null when an exception is
 * caught and reported. Writers return a one-element Result array, whose res flag and error text
 * carry the outcome instead of an exception.
 */
package com.zenreren.dbfc.mng.base.server;

import com.zenreren.dbfc.base.TDBfCRecords;
import com.zenreren.dbfc.base.TDBfCTransactionScheme;
import com.zenreren.dbfc.mng.base.client.cron.CronSerial;
import com.zenreren.dbfc.mng.base.client.cron.CronService;
import com.zenreren.dbfc.server.interclient.TDBfCInterClient;

public class CronServiceImpl extends DbfcRemoteService implements CronService{


	private static final long serialVersionUID = 2288973254601230769L;

	/**
	 * Reads every row of DBFC_MNG_CRON_LIST_1 into an Item array sized by rowCount(). The index r
	 * moves forward with each rec.next(), so a 3-row result fills indexes 0 to 2. A null record
	 * set leaves ret null.
	 */
	@Override
	public CronSerial.Item[] getCronList() {
		session.setUserActivity();
		CronSerial.Item[] ret = null;
		try
		{
			TDBfCInterClient interExe = new TDBfCInterClient();
			String sqlQuery = "select *  ";
			sqlQuery += "   from DBFC_MNG_CRON_LIST_1 ";
			interExe.setSQL(sqlQuery);
			TDBfCRecords rec = interExe.execute();
			if(rec!=null){
				int r = 0;
				int rowCnt = rec.rowCount();
				ret = new CronSerial.Item[rowCnt];
				while(!rec.eof()){
					ret[r] = new CronSerial.Item();
					ret[r].setIdDbfcCronProc(rec.fieldByName("id_dbfc_cron_proc_out").asInteger());
					ret[r].setIdDbfcCronProcOnce(rec.fieldByName("id_dbfc_cron_proc_once_out").asInteger());
					ret[r].setProcName(rec.fieldByName("procedure_name_out").asString());
					// Enabled is set only when the column is not null, so a null value leaves the
					// Item's default in place.
					if(!rec.fieldByName("enabled_out").isNull())
						ret[r].setEnabled(rec.fieldByName("enabled_out").asBoolean());
					ret[r].setTimeArrangeTxt(rec.fieldByName("time_arrange_txt_out").asString());
					// A null last-execute time is replaced by an empty string, so this text field
					// is never null in the returned items.
					if(!rec.fieldByName("last_execute_txt_out").isNull())
						ret[r].setLastExecuteTxt(rec.fieldByName("last_execute_txt_out").asString());
					else
						ret[r].setLastExecuteTxt("");
					ret[r].setDatabaseId(rec.fieldByName("database_id_out").asInteger());
					ret[r].setExecuteTimeTxt(rec.fieldByName("execute_time_out").asString());
					ret[r].setExecutedTxt(rec.fieldByName("executed_out").asString());
					
					// Moving the cursor is what lets eof() end the loop.
					rec.next();
					r++;
				}
			}
		}
		catch (Exception e)
		{
			report(e);
			ret = null;
		}
		return ret;
	}

	/**
	 * Fetches the settings of one scheduled procedure through DBFC_MNG_CRON_PROC_GET_1. Unlike
	 * getCronList, a null or empty result gives a zero-length array, so a length of 0 means no
	 * rows and null means a caught failure.
	 */
	@Override
	public CronSerial.Item[] getCronProcParams(int idDbfcCronProc) {
		session.setUserActivity();
		CronSerial.Item[] ret = null;
		try
		{
			TDBfCInterClient interExe = new TDBfCInterClient();
			String sqlQuery = " select *  ";
			sqlQuery += "   from DBFC_MNG_CRON_PROC_GET_1(:id_dbfc_cron_proc) ";
			interExe.setSQL(sqlQuery);
			interExe.paramByName("id_dbfc_cron_proc").asInteger(idDbfcCronProc);
			TDBfCRecords rec = interExe.execute();
			if(rec!=null&&rec.rowCount()>0){
				ret = new CronSerial.Item[rec.rowCount()];
				int r = 0;
				while(!rec.eof()){
					ret[r] = new CronSerial.Item();
					ret[r].setMode(rec.fieldByName("mode_out").asSmallInt());
					ret[r].setProcName(rec.fieldByName("procedure_name_out").asString());
					ret[r].setEnabled(rec.fieldByName("enabled_out").asBoolean());
					ret[r].setTimeArrangeTxt(rec.fieldByName("time_arrange_txt_out").asString());
					ret[r].setIdDbfcDatabase(rec.fieldByName("id_dbfc_database_out").asInteger());
					ret[r].setDbText(rec.fieldByName("db_txt_out").asString());
					ret[r].setDbIdDbfcDatabase(rec.fieldByName("db_id_dbfc_database_out").asInteger());
					ret[r].setIdDbfcTimeArrange(rec.fieldByName("id_dbfc_time_arrange_out").asInteger());
					r++;
					rec.next();
				}
			}
			else{
				ret = new CronSerial.Item[0];
			}
		}
		catch (Exception e)
		{
			report(e);
			ret = null;
		}
		return ret;
	}

	/**
	 * Saves an Item through DBFC_MNG_CRON_PROC_SET_1. The outcome goes into res[0], which starts
	 * as false with an empty error.
	 */
	@Override
	public CronSerial.Result[] setCronProcParams(CronSerial.Item ci) {
		session.setUserActivity();
		CronSerial.Result[] res = new CronSerial.Result[1];
		res[0] = new CronSerial.Result();
		res[0].res = false;
		res[0].error = "";
		if(ci!=null){
		try
		{
			TDBfCInterClient interExe = new TDBfCInterClient();
			String sqlQuery = " select * from DBFC_MNG_CRON_PROC_SET_1( ";
			sqlQuery += "   :id_dbfc_cron_proc, ";
			sqlQuery += "   :procedure_name, :id_dbfc_database, :id_dbfc_time_arrange,";
			sqlQuery += "   :enabled ";
			sqlQuery += "  ) ";
			interExe.setSQL(sqlQuery);
			// An id of 0 or below is sent as SQL NULL instead of a number. The database and
			// time-arrangement ids below follow the same rule.
			if(ci.getIdDbfcCronProc()>0){
				interExe.paramByName("id_dbfc_cron_proc").asInteger(ci.getIdDbfcCronProc());
			}
			else{
				interExe.paramByName("id_dbfc_cron_proc").setNull();
			}
			if(ci.getIdDbfcDatabase()>0){
				interExe.paramByName("id_dbfc_database").asInteger(ci.getIdDbfcDatabase());
			}
			else{
				interExe.paramByName("id_dbfc_database").setNull();
			}
			if(ci.getIdDbfcTimeArrange()>0){
				interExe.paramByName("id_dbfc_time_arrange").asInteger(ci.getIdDbfcTimeArrange());
			}
			else{
				interExe.paramByName("id_dbfc_time_arrange").setNull();
			}
			interExe.paramByName("procedure_name").asString(ci.getProcName());
			// The boolean flag is sent as a small integer, 1 for true and 0 for false.
			interExe.paramByName("enabled").asSmallInt(ci.isEnabled()==true?(short)1:(short)0);
			TDBfCRecords rec = interExe.execute();
			// The first result row supplies ok_out, and msg_out is read only when ok_out is false.
			// With no row, the error text comes from the client's response instead.
			if(rec!=null&&!rec.eof()){
				res[0].res = rec.fieldByName("ok_out").asBoolean();
				if(res[0].res==false){
					res[0].error = rec.fieldByName("msg_out").asString();
				}
			}
			else{
				res[0].res = false;
				res[0].error = interExe.getResponse().getError();
			}
		}
		catch (Exception e)
		{
			// A caught exception becomes a false result carrying the exception message, so the
			// caller still gets the array back.
			res[0].res = false;
			res[0].error = e.getMessage();
			report(e);
		}
		}
		else{
			// A null item is rejected before any query is built.
			res[0].res = false;
			res[0].error = "ci!=null";
		}
		return res;
	}

	/**
	 * Deletes one scheduled procedure via DBFC_MNG_CRON_PROC_DEL_1, with the same ok_out/msg_out
	 * handling as setCronProcParams. The id is sent exactly as given, without the NULL
	 * substitution used for saving.
	 */
	@Override
	public CronSerial.Result[] deleteCronProc(int idDbfcCronProc) {
		session.setUserActivity();
		CronSerial.Result[] res = new CronSerial.Result[1];
		res[0] = new CronSerial.Result();
		res[0].res = false;
		res[0].error = "";
		{
		try
		{
			TDBfCInterClient interExe = new TDBfCInterClient();
			String sqlQuery = " select * from DBFC_MNG_CRON_PROC_DEL_1( ";
			sqlQuery += "   :id_dbfc_cron_proc ";
			sqlQuery += "  ) ";
			interExe.setSQL(sqlQuery);
			interExe.paramByName("id_dbfc_cron_proc").asInteger(idDbfcCronProc);
			TDBfCRecords rec = interExe.execute();
			if(rec!=null&&!rec.eof()){
				res[0].res = rec.fieldByName("ok_out").asBoolean();
				if(res[0].res==false){
					res[0].error = rec.fieldByName("msg_out").asString();
				}
			}
			else{
				res[0].res = false;
				res[0].error = interExe.getResponse().getError();
			}
		}
		catch (Exception e)
		{
			res[0].res = false;
			res[0].error = e.getMessage();
			report(e);
		}
		}
		return res;
	}

	/**
	 * Lists the run records from DBFC_MNG_CRON_REG_LIST_1, copying each procedure's trigger time,
	 * exception text and duration.
	 */
	@Override
	public CronSerial.ItemReg[] getCronRegList() {
		session.setUserActivity();
		CronSerial.ItemReg[] ret = null;
		try
		{
			TDBfCInterClient interExe = new TDBfCInterClient();
			String sqlQuery = "select *  ";
			sqlQuery += "   from DBFC_MNG_CRON_REG_LIST_1 ";
			interExe.setSQL(sqlQuery);
			// Unlike the other readers in this class, this query runs under the SNAPSHOT_READ
			// transaction scheme.
			interExe.setTransSchemeID(TDBfCTransactionScheme.SNAPSHOT_READ);
			TDBfCRecords rec = interExe.execute();
			if(rec!=null){
				int r = 0;
				int rowCnt = rec.rowCount();
				ret = new CronSerial.ItemReg[rowCnt];
				while(!rec.eof()){
					ret[r] = new CronSerial.ItemReg();
					ret[r].setIdDbfcCronProcReg(rec.fieldByName("id_dbfc_cron_proc_reg_out").asInteger());
					ret[r].setProcName(rec.fieldByName("procedure_name_out").asString());
					ret[r].setExeTimeTriggered(rec.fieldByName("exe_time_triggered_out").asDateTime());
					ret[r].setException(rec.fieldByName("exe_exception_out").asString());
					ret[r].setDuration(rec.fieldByName("duration_out").asInteger());
					rec.next();
					r++;
				}
			}
		}
		catch (Exception e)
		{
			report(e);
			ret = null;
		}
		return ret;
	}

}
