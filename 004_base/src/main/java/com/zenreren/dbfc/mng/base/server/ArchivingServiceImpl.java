/*
 * Server side of the archiving RPC service. Each method records user activity on the session,
 * builds one SQL statement, runs it through a new TDBfCInterClient and maps the returned records
 * into serializable client items. The list reads return arrays sized from the row count, or null
 * when the query gives no record set or throws. Writes and deletes return a one-element Result
 * array whose res flag and error text carry the outcome, whether it came from the procedure, an
 * empty reply or an exception.
 */
package com.zenreren.dbfc.mng.base.server;

import com.zenreren.dbfc.base.TDBfCRecords;
import com.zenreren.dbfc.mng.base.client.archiving.ArchivingSerial.Item;
import com.zenreren.dbfc.mng.base.client.archiving.ArchivingSerial.ItemReg;
import com.zenreren.dbfc.mng.base.client.archiving.ArchivingSerial.Result;
import com.zenreren.dbfc.mng.base.client.archiving.ArchivingService;
import com.zenreren.dbfc.server.interclient.TDBfCInterClient;

public class ArchivingServiceImpl extends	DbfcRemoteService 
                                  	 implements ArchivingService {
	private static final long serialVersionUID = 2288973254601230769L;

	@Override
	public Item[] getArchivingList() {
		// Called before any database work, so activity is recorded even when the query later
		// fails.
		session.setUserActivity();
		Item[] ret = null;
		try {
			TDBfCInterClient interExe=new TDBfCInterClient(); 
			String sqlQuery="select *  ";
			sqlQuery+="   from DBFC_MNG_ARCHIV_DB_LIST_1 ";
			interExe.setSQL(sqlQuery);
			TDBfCRecords rec=interExe.execute(); 
			if (rec!=null) {
				int rowCnt=rec.rowCount();
				// The array length comes from rowCount, and the loop fills index r until eof. With
				// 3 rows, r runs 0, 1, 2 and ends at 3.
				ret=new Item[rowCnt];
				int r=0;
				while (!rec.eof()) {
					ret[r]=new Item();
					ret[r].setidDbfcArchivingDb( rec.fieldByName("id_dbfc_archiving_db_out").asInteger() );
					// enabled_out is read only when it is not NULL, so a NULL column leaves the
					// Item's own default for enabled.
					if (!rec.fieldByName("enabled_out").isNull()) {
						ret[r].setEnabled( rec.fieldByName("enabled_out").asBoolean() );
					}
					ret[r].setTimeArrangeTxt( rec.fieldByName("time_arrange_txt_out").asString() );
					ret[r].setDatabaseID( rec.fieldByName("database_id_out").asInteger() );				
					ret[r].setArchivingID( rec.fieldByName("archiving_id_out").asInteger() );
					ret[r].setMaxStoredFiles( rec.fieldByName("max_stored_files_out").asInteger() );
					ret[r].setDestPathBackup( rec.fieldByName("dest_path_backup_out").asString() );
					ret[r].setDestPathStore( rec.fieldByName("dest_path_store_out").asString() );
					rec.next();
					r++;
				} // endwhile
				// Returning here means the final return below yields null in every case it is
				// reached. That happens when rec was null, or when an exception was reported and
				// ret cleared, discarding any partly filled array.
				return ret;
			} // endif
		} catch (Exception e) { report(e); ret = null; } 
		return ret;
	}
	
	@Override
	public  Item[]	getArchivingDbParams(
			int idDbfcArchivingDb ) {
		session.setUserActivity();
		Item[] ret=null;
		try {
			TDBfCInterClient interExe=new TDBfCInterClient(); 
			String sqlQuery=" select *  ";
			sqlQuery+="   from DBFC_MNG_ARCHIV_DB_GET_1(:id_dbfc_archiving_db) ";
			interExe.setSQL(sqlQuery);
			interExe.paramByName("id_dbfc_archiving_db").asInteger(idDbfcArchivingDb);
			TDBfCRecords rec=interExe.execute(); 
			if (rec!=null && rec.rowCount()>0) {
				ret=new Item[rec.rowCount()];
				// The for header advances both the array index and the cursor, so each pass maps
				// exactly one row.
				for (int r=0; !rec.eof(); r++, rec.next() ) {
					ret[r]=new Item();
					ret[r].setMode( rec.fieldByName("mode_out").asSmallInt() );
					ret[r].setEnabled( rec.fieldByName("enabled_out").asBoolean() );
					ret[r].setTimeArrangeTxt( rec.fieldByName("time_arrange_txt_out").asString() );
					ret[r].setIdDbfcDatabase( rec.fieldByName("id_dbfc_database_out").asInteger() );
					ret[r].setDbText( rec.fieldByName("db_txt_out").asString() );
					ret[r].setDbIdDbfcDatabase( rec.fieldByName("db_id_dbfc_database_out").asInteger() );
					ret[r].setIdDbfcTimeArrange( rec.fieldByName("id_dbfc_time_arrange_out").asInteger() );
					ret[r].setArchivingID( rec.fieldByName("archiving_id_out").asInteger() );
					ret[r].setMaxStoredFiles( rec.fieldByName("max_stored_files_out").asInteger() );
					ret[r].setDestPathBackup( rec.fieldByName("dest_path_backup_out").asString() );
					ret[r].setDestPathStore( rec.fieldByName("dest_path_store_out").asString() );
				} // endfor
				return ret;
			} // endif
			// Reached when rec is null or has no rows. The client can then tell nothing found
			// (length 0) from an error (null set by the catch).
			ret=new Item[0];
		} catch (Exception e) { report(e); ret = null; }
		return ret;
	} // end func

	@Override
	public Result[] setArchivingDbParams(Item ci) {
		session.setUserActivity();
		// The result starts as a failure with empty error text, so each path below only overwrites
		// what it learns.
		Result[] res=new Result[1];
		res[0]=new Result();
		res[0].res=false;
		res[0].error="";
		if (ci!=null) { 
			try {
				TDBfCInterClient interExe=new TDBfCInterClient(); 
				String sqlQuery="";
				sqlQuery+=" select * from DBFC_MNG_ARCHIV_DB_SET_1( ";
				sqlQuery+="   :id_dbfc_archiving_db, ";
				sqlQuery+="   :id_dbfc_database, :id_dbfc_time_arrange,";
				sqlQuery+="   :enabled, ";
				sqlQuery+="   :max_stored_files, :dest_path_backup, :dest_path_store ";
				sqlQuery+="  ) ";
				interExe.setSQL(sqlQuery);
				// Ids of zero or less are sent as SQL NULL: an Item with id 0 passes NULL for
				// id_dbfc_archiving_db, while 12 passes 12. The same rule applies to the database
				// and time-arrangement ids.
				if (ci.getidDbfcArchivingDb()>0) {
					interExe.paramByName("id_dbfc_archiving_db").asInteger( ci.getidDbfcArchivingDb() );
				} else {
					interExe.paramByName("id_dbfc_archiving_db").setNull();
				}
				if (ci.getIdDbfcDatabase()>0) {
					interExe.paramByName("id_dbfc_database").asInteger( ci.getIdDbfcDatabase() );
				} else {
					interExe.paramByName("id_dbfc_database").setNull();
				}
				if (ci.getIdDbfcTimeArrange()>0) {
					interExe.paramByName("id_dbfc_time_arrange").asInteger( ci.getIdDbfcTimeArrange() );
				} else {
					interExe.paramByName("id_dbfc_time_arrange").setNull();
				}
				// The boolean is sent as a smallint, with true as 1 and false as 0.
				interExe.paramByName("enabled").asSmallInt(ci.isEnabled()?(short)1:0);
				interExe.paramByName("max_stored_files").asInteger(ci.getMaxStoredFiles());
				interExe.paramByName("dest_path_backup").asString(ci.getDestPathBackup());
				interExe.paramByName("dest_path_store").asString(ci.getDestPathStore());
				TDBfCRecords rec=interExe.execute();
				// Only the first returned row is read: ok_out gives the outcome, and msg_out is
				// fetched only when ok_out is false.
				if (rec!=null && !rec.eof()) {
					res[0].res=rec.fieldByName("ok_out").asBoolean();
					if (!res[0].res) {
						res[0].error=rec.fieldByName("msg_out").asString();
					}
				} else {
					// With no row at all, the error text is taken from the client's response
					// instead.
					res[0].res=false;
					res[0].error=interExe.getResponse().getError();
				}


			} catch (Exception e) { 
				// The exception's message becomes the error text before the exception is reported.
				res[0].res=false;
				res[0].error=e.getMessage();
				report(e); 
			}
		} else {
			// A null item fails at once, without creating a database client.
			res[0].res=false;
			res[0].error="ci!=null";
		}
		return res;
	} // end func

	@Override
	public Result[] deleteArchivingDb(int idDbfcArchivingDb) {
		session.setUserActivity();
		// Uses the same one-element Result pattern as setArchivingDbParams: failure by default,
		// then overwritten from ok_out and msg_out, from the response error or from the exception.
		Result[] res=new Result[1];
		res[0]=new Result();
		res[0].res=false;
		res[0].error="";
		try {
			TDBfCInterClient interExe=new TDBfCInterClient(); 
			String sqlQuery="";
			sqlQuery+=" select * from DBFC_MNG_ARCHIV_DB_DEL_1( ";
			sqlQuery+="   :id_dbfc_archiving_db ";
			sqlQuery+="  ) ";
			interExe.setSQL(sqlQuery);
			// The id is always bound as an integer; here zero is not turned into NULL.
			interExe.paramByName("id_dbfc_archiving_db").asInteger(idDbfcArchivingDb);
			TDBfCRecords rec=interExe.execute();
			if (rec!=null && !rec.eof()) {
				res[0].res=rec.fieldByName("ok_out").asBoolean();
				if (!res[0].res) {
					res[0].error=rec.fieldByName("msg_out").asString();
				}
			} else {
				res[0].res=false;
				res[0].error=interExe.getResponse().getError();
			}
		} catch (Exception e) { 
			res[0].res=false;
			res[0].error=e.getMessage();
			report(e); 
		}
		return res;
	} // end func
	//----------------------------------------------
	@Override
	public ItemReg[] getArchivingRegList() {
		session.setUserActivity();
		// Follows the shape of getArchivingList: null when there is no record set or on exception,
		// otherwise one ItemReg per row.
		ItemReg[] ret = null;
		try {
			TDBfCInterClient interExe=new TDBfCInterClient(); 
			String sqlQuery="select * ";
			sqlQuery+="  from DBFC_MNG_ARCHIV_DB_REG_LIST_1 ";
			interExe.setSQL(sqlQuery);
			TDBfCRecords rec=interExe.execute(); 
			if (rec!=null) {
				int rowCnt=rec.rowCount();
				ret=new ItemReg[rowCnt];
				int r=0;
				while (!rec.eof()) {
					ret[r]=new ItemReg();
					ret[r].setIdDbfcArchivingDbReg( rec.fieldByName("id_dbfc_archiving_db_reg_out").asInteger() );
					ret[r].setDatabaseID( rec.fieldByName("database_id_out").asInteger() );
					ret[r].setExeTimeTriggered( rec.fieldByName("exe_time_triggered_out").asDateTime() );
					ret[r].setException( rec.fieldByName("exe_exception_out").asString() );
					ret[r].setDuration(rec.fieldByName("duration_out").asInteger()) ;
					rec.next();
					r++;
				} // endwhile
				return ret;
			} // endif
		} catch (Exception e) { report(e); ret = null; } 
		return ret;
	}

	
}
