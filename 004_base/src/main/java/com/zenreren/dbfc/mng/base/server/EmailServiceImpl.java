/*
 * Exposes the email server and account settings to remote clients by running database selectable
 * procedures and mapping their rows onto ServerItem and AccountItem objects. Each method builds
 * its own TDBfCInterClient, sets the SQL text, binds named parameters, executes, and reads output
 * columns by name, so no query state is shared between calls. List and get methods return arrays,
 * or null when no record set comes back or anything throws. Set and delete methods always return a
 * one-element Result array whose res flag and error text report the outcome.
 */
package com.zenreren.dbfc.mng.base.server;

import com.zenreren.dbfc.base.TDBfCRecords;
import com.zenreren.dbfc.mng.base.client.email.EmailSerial.AccountItem;
import com.zenreren.dbfc.mng.base.client.email.EmailSerial.Result;
import com.zenreren.dbfc.mng.base.client.email.EmailSerial.ServerItem;
import com.zenreren.dbfc.mng.base.client.email.EmailService;
import com.zenreren.dbfc.server.interclient.TDBfCInterClient;

public class EmailServiceImpl extends DbfcRemoteService implements EmailService {
	private static final long serialVersionUID = -4597418146536788891L;
		
	// SERVERS

	@Override
	public ServerItem[] getServerList(int InputOutput){
		// Runs first in every method and sits outside the try, so anything it throws reaches the
		// caller instead of going to report(e).
		session.setUserActivity();	
		ServerItem[] ret=null;
		try{
			TDBfCInterClient interExe=new TDBfCInterClient();
			
			String sqlQuery=" select *  ";
			sqlQuery+="   from DBFC_MNG_EMAIL_SERVER_LIST_1(:input_output) ";
			interExe.setSQL(sqlQuery);
			
			// The int is narrowed to short for the smallint parameter, so values outside the short
			// range wrap; for example 70000 becomes 4464.
			interExe.paramByName("input_output").asSmallInt((short)InputOutput);
			
			// A null record set skips the block and the method returns null rather than an empty
			// array.
			TDBfCRecords rec=interExe.execute();
			if( rec!=null){
				int rowCnt=rec.rowCount();
				// The array is sized from rowCount() and filled by walking the cursor to eof; if
				// more rows were read than counted, the index error is caught below and null is
				// returned.
				ret=new ServerItem[rowCnt];
				int r=0;
				while(!rec.eof()){
					ret[r]=new ServerItem();
					ret[r].setIdDbfcEmailServer(rec.fieldByName("id_dbfc_email_server_out").asInteger());
					ret[r].setAddress(rec.fieldByName("address_out").asString());
					ret[r].setPort(rec.fieldByName("port_out").asInteger());
					ret[r].setIdDbfcEmailProtocol(rec.fieldByName("id_dbfc_email_protocol_out").asInteger());
					ret[r].setProtocolName(rec.fieldByName("protocol_name_out").asString());
					ret[r].setOtherParams(rec.fieldByName("other_params_out").asString());
					// Advancing the cursor before the index keeps r in step with the row; without
					// next() eof never turns true and the loop never ends.
					rec.next();
					r++;
				};
				return ret;
			};			
		}catch(Exception e){ report(e); ret=null; };
		return ret;
	}

	/**
	 * Each returned row carries a mode that decides which columns it holds, so one call can return
	 * rows of different shapes.
	 */
	@Override
	public ServerItem[] getServerParams(int IdDbfcEmailServer, int inputOutput){
		session.setUserActivity();	
		ServerItem[] ret=null;
		try{
			TDBfCInterClient interExe=new TDBfCInterClient();
			
			String sqlQuery=" select *  ";
			sqlQuery+="   from DBFC_MNG_EMAIL_SERVER_GET_1(:id_dbfc_email_server,:input_output) ";
			interExe.setSQL(sqlQuery);
			
			interExe.paramByName("id_dbfc_email_server").asInteger(IdDbfcEmailServer);
			// Here inputOutput is bound as an integer, while the list methods bind it as a
			// smallint.
			interExe.paramByName("input_output").asInteger(inputOutput);

			TDBfCRecords rec=interExe.execute();
			if( rec!=null){
				int rowCnt=rec.rowCount();
				ret=new ServerItem[rowCnt];
				int r=0;
				while(!rec.eof()){
					ret[r]=new ServerItem();
					// The mode must be read before the switch because it selects which output
					// columns are read for this row.
					ret[r].setMode(rec.fieldByName("mode_out").asSmallInt());
					
					// A row with mode 10 fills only protocol name, protocol id and input-output;
					// mode 20 fills address, port, protocol id, IMAP4 settings, SSL trust and both
					// timeouts; any other mode leaves an item holding just its mode.
					switch(ret[r].getMode()){
						case 10:{
							ret[r].setProtocolName(rec.fieldByName("protocol_out").asString());
							ret[r].setIdDbfcEmailProtocol(rec.fieldByName("id_dbfc_email_protocol_out").asInteger());
							ret[r].setInputOutput(rec.fieldByName("input_output_out").asSmallInt());
						}; break;
						
						case 20:{
							ret[r].setAddress(rec.fieldByName("address_out").asString());
							ret[r].setPort(rec.fieldByName("port_out").asInteger());
							ret[r].setIdDbfcEmailProtocol(rec.fieldByName("id_dbfc_email_protocol_out").asInteger());
							ret[r].setImap4MbSeparator(rec.fieldByName("imap4_mb_separator_out").asString());
							ret[r].setImap4InboxName(rec.fieldByName("imap4_inbox_name_out").asString());
							ret[r].setSslTrust(rec.fieldByName("ssl_trust_out").asString());
							ret[r].setConnectinTimeout(rec.fieldByName("connectiontimeout_out").asInteger());
							ret[r].setTimeout(rec.fieldByName("timeout_out").asInteger());
						}; break;						
					};
					
					rec.next();
					r++;
				};
				return ret;
			};			
		}catch(Exception e){ report(e); ret=null; };
		return ret;
	}

	
	@Override
	public Result[] setServerParams(ServerItem item){
		session.setUserActivity();		
		// Starts as failure with an empty error, so every path below only has to overwrite these
		// two fields.
		Result[] res=new Result[1];
		res[0]=new Result();
		res[0].res=false;
		res[0].error="";
		if(item != null){
			try{
				TDBfCInterClient interExe=new TDBfCInterClient();
							
		    	String sqlQuery=" select * from DBFC_MNG_EMAIL_SERVER_SET_1( ";
		    	
		    	sqlQuery+="   :id_dbfc_email_server, ";
		    	sqlQuery+="   :address, ";
		    	sqlQuery+="   :port, ";
		    	sqlQuery+="   :id_dbfc_email_protocol, ";
		    	sqlQuery+="   :imap4_mb_separator, ";
		    	sqlQuery+="   :imap4_inbox_name, ";
		    	sqlQuery+="   :ssl_trust, ";
		    	sqlQuery+="   :connectiontimeout, ";
		    	sqlQuery+="   :timeout ";
		    	
		    	sqlQuery+="  ) ";
		    
		    	interExe.setSQL(sqlQuery);
		    	
		    	// An id of 0 or below is sent as SQL NULL rather than as a number; for example id
		    	// 0 reaches the procedure as NULL, id 7 as 7.
		    	if(item.getIdDbfcEmailServer()>0)interExe.paramByName("id_dbfc_email_server").asInteger(item.getIdDbfcEmailServer());
		    		else interExe.paramByName("id_dbfc_email_server").setNull();
		    	interExe.paramByName("address").asString(item.getAddress());
		    	interExe.paramByName("port").asInteger(item.getPort());
		    	interExe.paramByName("id_dbfc_email_protocol").asInteger(item.getIdDbfcEmailProtocol());
		    	interExe.paramByName("imap4_mb_separator").asString(item.getImap4MbSeparator());
		    	interExe.paramByName("imap4_inbox_name").asString(item.getImap4InboxName());
		    	interExe.paramByName("ssl_trust").asString(item.getSslTrust());
		    	interExe.paramByName("connectiontimeout").asInteger(item.getConnectinTimeout());
		    	interExe.paramByName("timeout").asInteger(item.getTimeout());
		    	
		    	TDBfCRecords rec=interExe.execute();
				// With no record set or no row, the error text comes from the client's response
				// instead of from the procedure.
				if(rec==null || rec.eof()){
					res[0].res=false;
					res[0].error=interExe.getResponse().getError();
				}else{
					// Only the first row is read; msg_out is taken only when ok_out is false, so a
					// successful call keeps an empty error.
					res[0].res=rec.fieldByName("ok_out").asBoolean();
					if(!res[0].res){
						res[0].error=rec.fieldByName("msg_out").asString();
					};
				};
			}catch(Exception e){
				// The exception message becomes the error text, and the exception is also passed
				// to report.
				res[0].res=false;
				res[0].error=e.getMessage();
				report(e);
			};			
		}else{
			res[0].res=false;
			// A null item never reaches the database; the result carries this fixed error text.
			res[0].error="di!=null";
		};	
		return res;
	}
	
	@Override
	public Result[] serverDelete(int IdDbfcEmailServer){
		// Follows the same result pattern as setServerParams, but binds the id as given with no
		// NULL substitution for 0.
		session.setUserActivity();		
		Result[] res=new Result[1];
		res[0]=new Result();
		res[0].res=false;
		res[0].error="";
		try{
			TDBfCInterClient interExe=new TDBfCInterClient();
						
	    	String sqlQuery=" select * from DBFC_MNG_EMAIL_SERVER_DEL_1( ";
	    	sqlQuery+="   :id_dbfc_email_server ";
	    	sqlQuery+="  ) ";
	    
	    	interExe.setSQL(sqlQuery);
	    	
	    	interExe.paramByName("id_dbfc_email_server").asInteger(IdDbfcEmailServer);
	    	
	    	TDBfCRecords rec=interExe.execute();
			if(rec==null || rec.eof()){
				res[0].res=false;
				res[0].error=interExe.getResponse().getError();
			}else{
				res[0].res=rec.fieldByName("ok_out").asBoolean();
				if(!res[0].res){
					res[0].error=rec.fieldByName("msg_out").asString();
				};
			};
		}catch(Exception e){
			res[0].res=false;
			res[0].error=e.getMessage();
			report(e);
		};			
		return res;		
	}

	
	// ACCOUNTS

	@Override
	public AccountItem[] getAccountList(int InputOutput){
		// Mirrors getServerList for accounts, with the same null-on-failure and cursor rules.
		session.setUserActivity();	
		AccountItem[] ret=null;
		try{
			TDBfCInterClient interExe=new TDBfCInterClient();
			
			String sqlQuery=" select *  ";
			sqlQuery+="   from DBFC_MNG_EMAIL_ACCOUNT_LIST_1(:input_output) ";
			interExe.setSQL(sqlQuery);
			
			// Narrowed to short the same way as in getServerList.
			interExe.paramByName("input_output").asSmallInt((short)InputOutput);
			
			TDBfCRecords rec=interExe.execute();
			if( rec!=null){
				int rowCnt=rec.rowCount();
				ret=new AccountItem[rowCnt];
				int r=0;
				while(!rec.eof()){
					ret[r]=new AccountItem();
					ret[r].setIdDbfcEmailAccount(rec.fieldByName("id_dbfc_email_account_out").asInteger());
					ret[r].setServerName(rec.fieldByName("server_name_out").asString());
					ret[r].setUsername(rec.fieldByName("username_out").asString());
					ret[r].setEnabled(rec.fieldByName("enabled_out").asBoolean());
					ret[r].setOtherParams(rec.fieldByName("other_params_out").asString());
					// The column is read as a smallint, matching the smallint binding used when
					// the value is saved.
					ret[r].setMaxFetchCntSingleConn(rec.fieldByName("max_fetch_cnt_single_conn_out").asSmallInt());
					rec.next();
					r++;
				};
				return ret;
			};			
		}catch(Exception e){ report(e); ret=null; };
		return ret;
	}
	
	/**
	 * Rows are keyed by mode just as in getServerParams; both mode 10 and mode 20 rows set the
	 * server id.
	 */
	@Override
	public AccountItem[] getAccountParams(int IdDbfcEmailAccount, int inputOutput){
		session.setUserActivity();	
		AccountItem[] ret=null;
		try{
			TDBfCInterClient interExe=new TDBfCInterClient();
			
			String sqlQuery=" select *  ";
			sqlQuery+="   from DBFC_MNG_EMAIL_ACCOUNT_GET_1(:id_dbfc_email_account,:input_output) ";
			interExe.setSQL(sqlQuery);
			
			interExe.paramByName("id_dbfc_email_account").asInteger(IdDbfcEmailAccount);
			interExe.paramByName("input_output").asInteger(inputOutput);

			TDBfCRecords rec=interExe.execute();
			if( rec!=null){
				int rowCnt=rec.rowCount();
				ret=new AccountItem[rowCnt];
				int r=0;
				while(!rec.eof()){
					ret[r]=new AccountItem();
					ret[r].setMode(rec.fieldByName("mode_out").asSmallInt());
					
					// Mode 10 rows carry the server name and input-output; mode 20 rows carry the
					// credentials and fetch settings; other modes leave only the mode set.
					switch(ret[r].getMode()){
						case 10:{
							ret[r].setServerName(rec.fieldByName("server_name_out").asString());
							ret[r].setIdDbfcEmailServer(rec.fieldByName("id_dbfc_email_server_out").asInteger());
							ret[r].setInputOutput(rec.fieldByName("input_output_out").asSmallInt());
						}; break;
						
						case 20:{
							ret[r].setUsername(rec.fieldByName("username_out").asString());
							// The password column is read back as a string and placed in the item.
							ret[r].setPassword(rec.fieldByName("password_out").asString());
							ret[r].setMaxFetchCntSingleConn(rec.fieldByName("max_fetch_cnt_single_conn_out").asSmallInt());
							ret[r].setIdDbfcEmailServer(rec.fieldByName("id_dbfc_email_server_out").asInteger());
							ret[r].setEnabled(rec.fieldByName("enabled_out").asBoolean());
							ret[r].setLeaveCopyOnServer(rec.fieldByName("leave_copy_on_server_out").asBoolean());
							ret[r].setMaxFetchSizeBytes(rec.fieldByName("max_fetch_size_bytes_out").asInteger());
							ret[r].setAddressFrom(rec.fieldByName("address_from_out").asString());
						}; break;						
					};
					
					rec.next();
					r++;
				};
				return ret;
			};			
		}catch(Exception e){ report(e); ret=null; };
		return ret;
	}

	
	/**
	 * Uses the same one-element result and outcome rules as setServerParams.
	 */
	@Override
	public Result[] setAccountParams(AccountItem item){
		session.setUserActivity();		
		Result[] res=new Result[1];
		res[0]=new Result();
		res[0].res=false;
		res[0].error="";
		if(item != null){
			try{
				TDBfCInterClient interExe=new TDBfCInterClient();
							
		    	String sqlQuery=" select * from DBFC_MNG_EMAIL_ACCOUNT_SET_1( ";
		    	
		    	sqlQuery+="   :id_dbfc_email_account, ";
		    	sqlQuery+="   :username, ";
		    	sqlQuery+="   :passwd, ";
		    	sqlQuery+="   :id_dbfc_email_server, ";
		    	sqlQuery+="   :address_from, ";
		    	sqlQuery+="   :enabled, ";
		    	sqlQuery+="   :leave_copy_on_server, ";
		    	sqlQuery+="   :max_fetch_cnt_single_conn, ";		    	
		    	sqlQuery+="   :max_fetch_size_bytes ";
		    	
		    	sqlQuery+="  ) ";
		    
		    	interExe.setSQL(sqlQuery);
		    	
		    	// An account id of 0 or below is sent as NULL, just as the server id is in
		    	// setServerParams.
		    	if(item.getIdDbfcEmailAccount()>0)interExe.paramByName("id_dbfc_email_account").asInteger(item.getIdDbfcEmailAccount());
		    		else interExe.paramByName("id_dbfc_email_account").setNull();
		    	interExe.paramByName("username").asString(item.getUsername());
		    	// The password is bound straight from the item's getter, with no conversion in
		    	// this method.
		    	interExe.paramByName("passwd").asString(item.getPassword());
		    	interExe.paramByName("id_dbfc_email_server").asInteger(item.getIdDbfcEmailServer());
		    	interExe.paramByName("address_from").asString(item.getAddressFrom());
		    	interExe.paramByName("enabled").asBoolean(item.isEnabled());
		    	interExe.paramByName("leave_copy_on_server").asBoolean(item.isLeaveCopyOnServer());
		    	// Bound as a smallint, matching how getAccountList and getAccountParams read this
		    	// column.
		    	interExe.paramByName("max_fetch_cnt_single_conn").asSmallInt(item.getMaxFetchCntSingleConn());
		    	interExe.paramByName("max_fetch_size_bytes").asInteger(item.getMaxFetchSizeBytes());
		    	
		    	TDBfCRecords rec=interExe.execute();
				if(rec==null || rec.eof()){
					res[0].res=false;
					res[0].error=interExe.getResponse().getError();
				}else{
					res[0].res=rec.fieldByName("ok_out").asBoolean();
					if(!res[0].res){
						res[0].error=rec.fieldByName("msg_out").asString();
					};
				};
			}catch(Exception e){
				res[0].res=false;
				res[0].error=e.getMessage();
				report(e);
			};			
		}else{
			res[0].res=false;
			res[0].error="di!=null";
		};	
		return res;
	}
	
	@Override
	public Result[] accountDelete(int IdDbfcEmailAccount){
		// Same result pattern as serverDelete; the id is bound as given, so 0 is sent as 0, not
		// NULL.
		session.setUserActivity();		
		Result[] res=new Result[1];
		res[0]=new Result();
		res[0].res=false;
		res[0].error="";
		try{
			TDBfCInterClient interExe=new TDBfCInterClient();
						
	    	String sqlQuery=" select * from DBFC_MNG_EMAIL_ACCOUNT_DEL_1( ";
	    	sqlQuery+="   :id_dbfc_email_account ";
	    	sqlQuery+="  ) ";
	    
	    	interExe.setSQL(sqlQuery);
	    	
	    	interExe.paramByName("id_dbfc_email_account").asInteger(IdDbfcEmailAccount);
	    	
	    	TDBfCRecords rec=interExe.execute();
			// With no record set or no row, the error text comes from the client's response.
			if(rec==null || rec.eof()){
				res[0].res=false;
				res[0].error=interExe.getResponse().getError();
			}else{
				res[0].res=rec.fieldByName("ok_out").asBoolean();
				if(!res[0].res){
					res[0].error=rec.fieldByName("msg_out").asString();
				};
			};
		}catch(Exception e){
			res[0].res=false;
			res[0].error=e.getMessage();
			report(e);
		};			
		return res;		
	}	

}
