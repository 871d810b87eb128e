/*
 * Serves remote calls that manage registered database connections: reading one or all entries,
 * saving, deleting and testing a connection. Reads and writes go through fresh TDBfCInterClient
 * instances that run DBFC_MNG_DATABASE_* stored procedures. The connection test skips these and
 * passes the item's host, port, path and credentials straight to FirebirdUtils. Each method first
 * marks user activity on the inherited session. Writers return a single Result with a res flag and
 * error text, and readers return null after reporting an exception.
 */
package com.zenreren.dbfc.mng.base.server;

import com.zenreren.dbfc.base.TDBfCRecords;
import com.zenreren.dbfc.mng.base.client.database.DatabaseSerial;
import com.zenreren.dbfc.mng.base.client.database.DatabaseSerial.DatabaseItem;
import com.zenreren.dbfc.mng.base.client.database.DatabaseSerial.Result;
import com.zenreren.dbfc.mng.base.client.database.DatabaseService;
import com.zenreren.dbfc.server.common.FirebirdUtils;
import com.zenreren.dbfc.server.common.FirebirdUtils.ConnParam;
import com.zenreren.dbfc.server.interclient.TDBfCInterClient;

public class DatabaseServiceImpl extends DbfcRemoteService implements DatabaseService{


	private static final long serialVersionUID = 507143077643193559L;

	/**
	 * Builds at most one item, from the first row only. When no row comes back ret stays null, so
	 * null stands for both not found and failed.
	 */
	@Override
	public DatabaseItem[] getDbParams(int idDbfcDatabase) {
		session.setUserActivity();
		DatabaseItem[] ret = null;
		try
		{
			TDBfCInterClient interExe = new TDBfCInterClient();
			String sqlQuery = " select *  ";
			sqlQuery += "   from DBFC_MNG_DATABASE_GET_1(:id_dbfc_database) ";
			interExe.setSQL(sqlQuery);
			interExe.paramByName("id_dbfc_database").asInteger(idDbfcDatabase);
			TDBfCRecords rec = interExe.execute();
			if(rec!=null&&!rec.eof()){
				ret = new DatabaseSerial.DatabaseItem[1];

				ret[0] = new DatabaseSerial.DatabaseItem();
				ret[0].setDatabaseID(rec.fieldByName("database_id_out").asInteger());
				ret[0].setAccessType(rec.fieldByName("access_type_out").asSmallInt());
				ret[0].setHost(rec.fieldByName("address_out").asString());
				ret[0].setPort(rec.fieldByName("port_out").asInteger());
				ret[0].setPath(rec.fieldByName("path_out").asString());
				ret[0].setUsername(rec.fieldByName("username_out").asString());
				ret[0].setPasswd(rec.fieldByName("passwd_out").asString());
				ret[0].setEnabled(rec.fieldByName("enabled_out").asBoolean());

			}
		}
		catch (Exception e)
		{
			report(e);
		}
		return ret;
	}

	/**
	 * Saves a database entry through DBFC_MNG_DATABASE_SET_1 and reports the outcome in res[0],
	 * which starts as false with an empty error.
	 */
	@Override
	public Result[] setDbParams(com.zenreren.dbfc.mng.base.client.database.DatabaseSerial.DatabaseItem di) {
		session.setUserActivity();
		Result[] res = new Result[1];
		res[0] = new Result();
		res[0].res = false;
		res[0].error = "";
		if(di!=null){
			try
			{

				TDBfCInterClient interExe = new TDBfCInterClient();
				String sqlQuery = " select * from DBFC_MNG_DATABASE_SET_1( ";
				sqlQuery += "   :id_dbfc_database, ";
				sqlQuery += "   :database_id, ";
				sqlQuery += "   :access_type, ";
				sqlQuery += "   :address, ";
				sqlQuery += "   :port, ";
				sqlQuery += "   :path, ";
				sqlQuery += "   :username, ";
				sqlQuery += "   :passwd, ";
				sqlQuery += "   :enabled ";
				sqlQuery += "  ) ";
				interExe.setSQL(sqlQuery);
				// An id of 0 or below is sent as SQL NULL. Every other field is passed exactly as
				// held in the item.
				if(di.getIdDbfcDatabase()>0){
					interExe.paramByName("id_dbfc_database").asInteger(di.getIdDbfcDatabase());
				}
				else{
					interExe.paramByName("id_dbfc_database").setNull();
				}
				interExe.paramByName("database_id").asInteger(di.getDatabaseID());
				interExe.paramByName("access_type").asSmallInt(di.getAccessType());
				interExe.paramByName("address").asString(di.getHost());
				interExe.paramByName("port").asInteger(di.getPort());
				interExe.paramByName("path").asString(di.getPath());
				interExe.paramByName("username").asString(di.getUsername());
				interExe.paramByName("passwd").asString(di.getPasswd());
				// Enabled is sent as small integer 1 for true and 0 for false.
				interExe.paramByName("enabled").asSmallInt(di.getEnabled()==true?(short)1:(short)0);
				TDBfCRecords rec = interExe.execute();
				// Success is decided by ok_out in the first row, and msg_out is read only when
				// ok_out is false. A missing row falls back to the error in the client's response.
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
				// A caught exception becomes a false result carrying the exception's message.
				res[0].res = false;
				res[0].error = e.getMessage();
				report(e);
			}
		}
		else{
			// A null item is rejected without any database call.
			res[0].res = false;
			res[0].error = "di!=null";
		}
		return res;
	}

	/**
	 * Reads every row of DBFC_MNG_DATABASE_LIST_1 into an array sized by rowCount(). Unlike
	 * getDbParams, each element here also receives its id_dbfc_database value.
	 */
	@Override
	public DatabaseItem[] getDbList() {
		session.setUserActivity();
		DatabaseItem[] ret = null;
		try
		{
			TDBfCInterClient interExe = new TDBfCInterClient();
			String sqlQuery = " select *  ";
			sqlQuery += "   from DBFC_MNG_DATABASE_LIST_1 ";
			interExe.setSQL(sqlQuery);
			TDBfCRecords rec = interExe.execute();
			if(rec!=null){
				int r = 0;
				int rowCnt = rec.rowCount();
				ret = new DatabaseSerial.DatabaseItem[rowCnt];
				while(!rec.eof()){
					ret[r] = new DatabaseSerial.DatabaseItem();
					ret[r].setIdDbfcDatabase(rec.fieldByName("id_dbfc_database_out").asInteger());
					ret[r].setDatabaseID(rec.fieldByName("database_id_out").asInteger());
					ret[r].setAccessType(rec.fieldByName("access_type_out").asSmallInt());
					ret[r].setHost(rec.fieldByName("address_out").asString());
					ret[r].setPort(rec.fieldByName("port_out").asInteger());
					ret[r].setPath(rec.fieldByName("path_out").asString());
					ret[r].setUsername(rec.fieldByName("username_out").asString());
					ret[r].setPasswd(rec.fieldByName("passwd_out").asString());
					ret[r].setEnabled(rec.fieldByName("enabled_out").asBoolean());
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

	/* (non-Javadoc)
	 * @see com.zenreren.dbfc.mng.base.client.database.DatabaseService#testConnection(com.zenreren.dbfc.mng.base.client.database.DatabaseSerial.DatabaseItem)
	 */
	@Override
	public String[] testConnection(DatabaseItem di) {
		// Returns a one-element array holding the outcome of the test. It is OK on success,
		// otherwise FirebirdUtils' error text, or a fixed fallback message when no error text was
		// given.
		session.setUserActivity();
		String[] ret = new String[1];
		try{
			// only access type 1 is tested; other types leave the result empty
			if(di.getAccessType()==1){
				ConnParam connParam = new ConnParam();
				connParam.host = di.getHost();
				connParam.port = di.getPort();
				connParam.path = di.getPath();
				connParam.username = di.getUsername();
				connParam.password = di.getPasswd();
				// The outcome is read back from connParam's result and resError fields after this
				// call, not from a return value.
				FirebirdUtils.testConnection(connParam);
				if(connParam.result==true){
					ret[0] = new String("OK");
				}
				else if(connParam.resError!=null&&connParam.resError.length()>0){
					ret[0] = new String(connParam.resError);
				}
				else{
					ret[0] = new String("Brak połączenia");
				}
			}
		}
		catch (Exception e){
			System.out.println(e.getMessage());
			// If the exception has no message, its toString() is used so the caller still gets
			// text. A null item also ends up here, because di is dereferenced inside the try.
			ret[0] = e.getMessage()!=null ? e.getMessage() : e.toString();
			report(e);
		}
		return ret;
	}

	/**
	 * Deletes one entry via DBFC_MNG_DATABASE_DEL_1, with the same ok_out/msg_out handling as
	 * setDbParams. The id is sent unchanged, even when it is 0 or negative.
	 */
	@Override
	public Result[] deleteDatabase(int idDbfcDatabase) {
		session.setUserActivity();
		Result[] res = new Result[1];
		res[0] = new Result();
		res[0].res = false;
		res[0].error = "";
		{
		try
		{
			TDBfCInterClient interExe = new TDBfCInterClient();
			String sqlQuery = " select * from DBFC_MNG_DATABASE_DEL_1( ";
			sqlQuery += "   :id_dbfc_database ";
			sqlQuery += "  ) ";
			interExe.setSQL(sqlQuery);
			interExe.paramByName("id_dbfc_database").asInteger(idDbfcDatabase);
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

}
