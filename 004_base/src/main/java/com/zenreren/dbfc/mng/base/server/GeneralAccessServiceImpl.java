/*
 * Serves the remote calls that list, read, save and delete login users and allowed hosts. Each
 * call runs one SQL statement through a new TDBfCInterClient against a database function. Every
 * method first calls session.setUserActivity(). Readers turn the result rows into item arrays and
 * return null on a client error or an exception. Writers return a one-element Result array whose
 * flag and text come from the ok_out and msg_out columns, or from the client response when no row
 * comes back. The methods share no state except the inherited session.
 */
package com.zenreren.dbfc.mng.base.server;

import com.zenreren.dbfc.base.TDBfCRecords;
import com.zenreren.dbfc.mng.base.client.general.AccessSerial.HostItem;
import com.zenreren.dbfc.mng.base.client.general.AccessSerial.Result;
import com.zenreren.dbfc.mng.base.client.general.AccessSerial.UserItem;
import com.zenreren.dbfc.mng.base.client.general.AccessService;
import com.zenreren.dbfc.server.interclient.TDBfCInterClient;

/**
* Obsluga access
* 
*/

public class GeneralAccessServiceImpl extends DbfcRemoteService implements AccessService {
	
	private static final long serialVersionUID = -5473907003018434163L;
	
	// User
	
	/**
	 * Odczyt listy uzytkownikow logowania
	 * @return
	 */
	public UserItem[] getAccessUserList() {
		
		session.setUserActivity();

		UserItem[] ret = null;
		
		try {
			TDBfCInterClient interExe = new TDBfCInterClient();
			String sqlQuery = " select *  ";
			sqlQuery += "   from DBFC_MNG_ACCESS_USER_LIST_1 ";
			interExe.setSQL(sqlQuery);
			// A null record set skips the mapping, so the method returns null, while an empty one
			// gives a zero-length array.
			TDBfCRecords rec = interExe.execute();
			
			if (rec!=null) {
				int rowCnt = rec.rowCount();
				// The array is sized from rowCount before the cursor is walked, and r fills it in
				// cursor order, one slot for each row read.
				ret = new UserItem[rowCnt];
				int r = 0;
				while (!rec.eof()) {
					ret[r] = new UserItem();
					ret[r].setIdDbfcMngAccessUser(rec.fieldByName("id_dbfc_mng_access_user_out").asInteger());
					ret[r].setLogin(rec.fieldByName("login_out").asString());
					ret[r].setLastLogin(rec.fieldByName("last_login_out").asString());
					ret[r].setDescription(rec.fieldByName("description_out").asString());
					rec.next();
					r++;
				}
				return ret;
			}
		} catch (Exception e) {
			// An exception is reported and null returned, so the caller gets the same null as when
			// no record set came back.
			report(e);
			ret = null;
		}
		
		return ret;
	} 

	
	/**
	 * Odczytanie danych uzytkownika logowania
	 * @param idDbfcMngAccessUser
	 * @return
	 */
	public UserItem[] getAccessUserParams(int idDbfcMngAccessUser) {
		
		session.setUserActivity();

		UserItem[] ret = null;
		
		try {
			TDBfCInterClient interExe = new TDBfCInterClient();
			String sqlQuery = " select *  ";
			// The id is bound as a named parameter instead of being pasted into the SQL text.
			sqlQuery += "   from DBFC_MNG_ACCESS_USER_GET_1(:id_dbfc_mng_access_user) ";
			interExe.setSQL(sqlQuery);
			interExe.paramByName("id_dbfc_mng_access_user").asInteger(idDbfcMngAccessUser);
			TDBfCRecords rec = interExe.execute();
			
			if (rec!=null) {
				int rowCnt = rec.rowCount();
				ret = new UserItem[rowCnt];
				int r = 0;
				while (!rec.eof()) {
					ret[r] = new UserItem();
					// Every row carries a mode, and the other columns are read according to it.
					ret[r].setMode(rec.fieldByName("mode_out").asSmallInt());
					// Only mode 20 reads login_out. Rows with any other mode keep just the mode
					// and leave the login unset.
					switch (ret[r].getMode()) {
						case 20:
							ret[r].setLogin(rec.fieldByName("login_out").asString());
							break;
						default: 
							break;
						}
					rec.next();
					r++;
				}
				return ret;
			}
		} catch (Exception e) {
			report(e);
			ret = null;
		}
		
		return ret;
	} 

	
	/**
	 * Zapis danych uzytkownika logowania
	 * @param item
	 * @return
	 */
	public Result[] setAccessUserParams(UserItem item) {
		
		session.setUserActivity();
		
		// The result starts as failed with empty error text, and each branch below overwrites it.
		Result[] res = new Result[1];
		res[0] = new Result();
		res[0].res = false;
		res[0].error = "";
		
		if (item!=null) {

			try {
				
				TDBfCInterClient interExe = new TDBfCInterClient();
				String sqlQuery = " select * from DBFC_MNG_ACCESS_USER_SET_1( ";
				sqlQuery += "   :id_dbfc_mng_access_user, ";
				sqlQuery += "   :login, ";
				sqlQuery += "   :passwd ";
				sqlQuery += "  ) ";
				interExe.setSQL(sqlQuery);
				// A positive id is bound as an integer. Zero or a negative id, e.g. 0, is sent as
				// SQL NULL instead of a number.
				if (item.getIdDbfcMngAccessUser()>0) {
					interExe.paramByName("id_dbfc_mng_access_user").asInteger(item.getIdDbfcMngAccessUser());
				} else {
					interExe.paramByName("id_dbfc_mng_access_user").setNull();
				}
				interExe.paramByName("login").asString(item.getLogin());
				// The password goes through Functions.encryptPasswd before it is bound, so the
				// plain value from the item is not passed to the query.
				interExe.paramByName("passwd").asString(Functions.encryptPasswd(item.getPasswd()));
				
				TDBfCRecords rec = interExe.execute();
				
				// The first row decides the outcome: ok_out is the flag, and msg_out is read only
				// when that flag is false.
				if (rec!=null && !rec.eof()) {
					res[0].res = rec.fieldByName("ok_out").asBoolean();
					if (res[0].res==false) { 
						res[0].error = rec.fieldByName("msg_out").asString();
					}
				} else {
					res[0].res = false;
					// When no row comes back, the error text is taken from the client's response
					// instead.
					res[0].error = interExe.getResponse().getError();
				}
				
			} catch (Exception e) {
				res[0].res = false;
				// An exception's message becomes the error text, and the exception is also
				// reported.
				res[0].error = e.getMessage();
				report(e);
			}
			
		} else {
			res[0].res = false;
			// A null item fails at once with fixed text and runs no query.
			res[0].error = "di!=null";
		}
		
		return res;
	}

	
	/**
	 * Usuniecie uzytkownika logowania
	 * @param idDbfcMngAccessUser
	 * @return
	 */
	public Result[] deleteAccessUser(int idDbfcMngAccessUser) {
		
		session.setUserActivity();
		
		Result[] res = new Result[1];
		res[0] = new Result();
		res[0].res = false;
		res[0].error = "";
		
		try {
			
			TDBfCInterClient interExe = new TDBfCInterClient();
			String sqlQuery = " select * from DBFC_MNG_ACCESS_USER_DEL_1( ";
			sqlQuery += "   :id_dbfc_mng_access_user ";
			sqlQuery += "  ) ";
			interExe.setSQL(sqlQuery);
			// The id is bound as given, with no NULL mapping, unlike the save methods.
			interExe.paramByName("id_dbfc_mng_access_user").asInteger(idDbfcMngAccessUser);
			
			TDBfCRecords rec = interExe.execute();
			
			if (rec!=null && !rec.eof()) {
				res[0].res = rec.fieldByName("ok_out").asBoolean();
				if (res[0].res==false) { 
					res[0].error = rec.fieldByName("msg_out").asString();
				}
			} else {
				res[0].res = false;
				res[0].error = interExe.getResponse().getError();
			}
			
		} catch (Exception e) {
			res[0].res = false;
			res[0].error = e.getMessage();
			report(e);
		}
		
		return res;
	}

	
	// Host
	
	/**
	 * Odczyt listy hostow z dostepem 
	 * @return
	 */
	public HostItem[] getAccessHostList() {
		
		session.setUserActivity();

		HostItem[] ret = null;
		
		try {
			TDBfCInterClient interExe = new TDBfCInterClient();
			String sqlQuery = " select *  ";
			// Reads the same way as the user list, with host columns.
			sqlQuery += "   from DBFC_MNG_ACCESS_HOST_LIST_1 ";
			interExe.setSQL(sqlQuery);
			TDBfCRecords rec = interExe.execute();
			
			if (rec!=null) {
				int rowCnt = rec.rowCount();
				ret = new HostItem[rowCnt];
				int r = 0;
				while (!rec.eof()) {
					ret[r] = new HostItem();
					ret[r].setIdDbfcMngAccessHost(rec.fieldByName("id_dbfc_mng_access_host_out").asInteger());
					ret[r].setIp(rec.fieldByName("ip_out").asString());
					rec.next();
					r++;
				}
				return ret;
			}
		} catch (Exception e) {
			report(e);
			ret = null;
		}
		
		return ret;
	} 

	
	/**
	 * Odczytanie danych hosta
	 * @param idDbfcMngAccessHost
	 * @return
	 */
	public HostItem[] getAccessHostParams(int idDbfcMngAccessHost) {
		
		session.setUserActivity();

		HostItem[] ret = null;
		
		try {
			TDBfCInterClient interExe = new TDBfCInterClient();
			String sqlQuery = " select *  ";
			sqlQuery += "   from DBFC_MNG_ACCESS_HOST_GET_1(:id_dbfc_mng_access_host) ";
			interExe.setSQL(sqlQuery);
			interExe.paramByName("id_dbfc_mng_access_host").asInteger(idDbfcMngAccessHost);
			TDBfCRecords rec = interExe.execute();
			
			if (rec!=null) {
				int rowCnt = rec.rowCount();
				ret = new HostItem[rowCnt];
				int r = 0;
				while (!rec.eof()) {
					ret[r] = new HostItem();
					// As with users, the ip column is read only when the row's mode is 20.
					ret[r].setMode(rec.fieldByName("mode_out").asSmallInt());
					switch (ret[r].getMode()) {
						case 20:
							ret[r].setIp(rec.fieldByName("ip_out").asString());
							break;
						default: 
							break;
						}
					rec.next();
					r++;
				}
				return ret;
			}
		} catch (Exception e) {
			report(e);
			ret = null;
		}
		
		return ret;
	} 

	
	/**
	 * Zapis danych hosta
	 * @param item
	 * @return
	 */
	public Result[] setAccessHostParams(HostItem item) {
		
		session.setUserActivity();
		
		Result[] res = new Result[1];
		res[0] = new Result();
		res[0].res = false;
		res[0].error = "";
		
		if (item!=null) {

			try {
				
				TDBfCInterClient interExe = new TDBfCInterClient();
				String sqlQuery = " select * from DBFC_MNG_ACCESS_HOST_SET_1( ";
				sqlQuery += "   :id_dbfc_mng_access_host, ";
				sqlQuery += "   :ip ";
				sqlQuery += "  ) ";
				interExe.setSQL(sqlQuery);
				// The same id-to-NULL rule as for users applies: only a positive host id is bound
				// as a number.
				if (item.getIdDbfcMngAccessHost()>0) {
					interExe.paramByName("id_dbfc_mng_access_host").asInteger(item.getIdDbfcMngAccessHost());
				} else {
					interExe.paramByName("id_dbfc_mng_access_host").setNull();
				}
				interExe.paramByName("ip").asString(item.getIp());
				
				TDBfCRecords rec = interExe.execute();
				
				// Maps the outcome exactly as setAccessUserParams does.
				if (rec!=null && !rec.eof()) {
					res[0].res = rec.fieldByName("ok_out").asBoolean();
					if (res[0].res==false) { 
						res[0].error = rec.fieldByName("msg_out").asString();
					}
				} else {
					res[0].res = false;
					res[0].error = interExe.getResponse().getError();
				}
				
			} catch (Exception e) {
				res[0].res = false;
				res[0].error = e.getMessage();
				report(e);
			}
			
		} else {
			res[0].res = false;
			res[0].error = "di!=null";
		}
		
		return res;
	}

	
	/**
	 * Usuniecie danych hosta
	 * @param idDbfcMngAccessHost
	 * @return
	 */
	public Result[] deleteAccessHost(int idDbfcMngAccessHost) {
		
		session.setUserActivity();
		
		Result[] res = new Result[1];
		res[0] = new Result();
		res[0].res = false;
		res[0].error = "";
		
		try {
			
			TDBfCInterClient interExe = new TDBfCInterClient();
			String sqlQuery = " select * from DBFC_MNG_ACCESS_HOST_DEL_1( ";
			sqlQuery += "   :id_dbfc_mng_access_host ";
			sqlQuery += "  ) ";
			interExe.setSQL(sqlQuery);
			// Deletes by the id as given. The outcome comes from ok_out and msg_out, or from the
			// response error when there is no row.
			interExe.paramByName("id_dbfc_mng_access_host").asInteger(idDbfcMngAccessHost);
			
			TDBfCRecords rec = interExe.execute();
			
			if (rec!=null && !rec.eof()) {
				res[0].res = rec.fieldByName("ok_out").asBoolean();
				if (res[0].res==false) { 
					res[0].error = rec.fieldByName("msg_out").asString();
				}
			} else {
				res[0].res = false;
				res[0].error = interExe.getResponse().getError();
			}
			
		} catch (Exception e) {
			res[0].res = false;
			res[0].error = e.getMessage();
			report(e);
		}
		
		return res;
	}


	
}
