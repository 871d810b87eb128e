/*
 * Serves remote calls that manage socket definitions, their context attachments, socket contexts
 * and an external URL setting. Each call builds a SQL string that selects from or executes a
 * stored procedure through a fresh TDBfCInterClient, binds named parameters, executes it and maps
 * the columns ending in _out onto SocketSerial items. Every public method first calls
 * session.setUserActivity() on the inherited session. Read methods return null when no record set
 * comes back or a call throws, after passing the exception to report. Write methods return a
 * one-element Result array, an error string or a Boolean instead of throwing.
 */
package com.zenreren.dbfc.mng.base.server;

import com.zenreren.dbfc.base.TDBfCRecords;
import com.zenreren.dbfc.mng.base.client.socket.SocketSerial;
import com.zenreren.dbfc.mng.base.client.socket.SocketService;
import com.zenreren.dbfc.server.interclient.TDBfCInterClient;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;

import javax.servlet.http.HttpServletRequest;

public class SocketServiceImpl extends DbfcRemoteService implements SocketService {
	private static final long serialVersionUID = 3797590044284162607L;
	/**
	 * Lists every socket definition from DBFC_MNG_SOCKET_LIST_1, one Item per row, with its
	 * identity, port, type label, switch flags and free-form extra parameters.
	 */
	@Override
	public SocketSerial.Item[] getSocketList() {
		session.setUserActivity();
		SocketSerial.Item[] ret = null;
		try {
			TDBfCInterClient interExe = new TDBfCInterClient();
			String sqlQuery = " select *  ";
			sqlQuery += "   from DBFC_MNG_SOCKET_LIST_1 ";
			
			interExe.setSQL(sqlQuery);
								
			TDBfCRecords rec = interExe.execute();
			if(rec!=null){
				// The array is sized from rowCount, so the loop relies on eof becoming true after
				// exactly that many next() calls; an empty result gives a zero-length array rather
				// than null.
				int rowCnt =rec.rowCount();
				ret = new SocketSerial.Item[rowCnt];
				int r=0;
				while(!rec.eof()){
					ret[r] = new SocketSerial.Item();
					ret[r].setIdDbfcSocket(rec.fieldByName("id_dbfc_socket_out").asInteger());
					ret[r].setSocketID(rec.fieldByName("socket_id_out").asInteger());
					ret[r].setTurnOn(rec.fieldByName("turn_on_out").asBoolean());
					ret[r].setOtherParams(rec.fieldByName("other_params_out").asString());
					ret[r].setPort(rec.fieldByName("socket_port_out").asInteger());
					ret[r].setSocketTypeStr(rec.fieldByName("socket_type_str_out").asString());
					ret[r].setEnabled(rec.fieldByName("enabled_out").asBoolean());
					
					rec.next();
					r++;
				}
				return ret;
			}
		}
		catch (Exception e) {
			report(e);
			// Setting null discards any partly filled array, so callers see null both for a failed
			// query and for a missing record set.
			ret = null;
		}

		return ret;
	}
	
	/**
	 * Loads the settings of one socket; each row carries a mode_out that decides which of the
	 * other columns are read.
	 */
	@Override
	public SocketSerial.Item[] getSocketParams(int  idDbfcSocket) {
		session.setUserActivity();
		SocketSerial.Item[] ret = null;
		try {
			TDBfCInterClient interExe = new TDBfCInterClient();
			String sqlQuery = " select *  ";
			sqlQuery += "   from DBFC_MNG_SOCKET_GET_1(:id_dbfc_socket) ";
			
			interExe.setSQL(sqlQuery);
			
				interExe.paramByName("id_dbfc_socket").asInteger(idDbfcSocket);
					
			
			TDBfCRecords rec = interExe.execute();
			if(rec!=null){
				int rowCnt =rec.rowCount();
				ret = new SocketSerial.Item[rowCnt];
				int r=0;
				while(!rec.eof()){
					ret[r] = new SocketSerial.Item();

				
					ret[r].setMode(rec.fieldByName("mode_out").asSmallInt());
					
					// Mode 10 fills only the main certificate name and id, and mode 20 fills the
					// socket's own settings plus the local port of the current HTTP request. Any
					// other mode leaves an Item with only its mode set. For example, a result
					// whose two rows have modes 10 and 20 gives a two-element array: the first
					// item holds only certificate data, and the second holds the port, type and
					// flags.
					switch (ret[r].getMode()){
						case(10): 
							ret[r].setMainCertName(rec.fieldByName("main_cert_name_out").asString());
							ret[r].setIdDbfcMainCert(rec.fieldByName("id_dbfc_main_cert_out").asInteger());
							break;
						case(20):
							ret[r].setSocketID(rec.fieldByName("socket_id_out").asInteger());
							ret[r].setTurnOn(rec.fieldByName("turn_on_out").asBoolean());
							ret[r].setPort(rec.fieldByName("socket_port_out").asInteger());
							ret[r].setSocketType(rec.fieldByName("socket_type_out").asSmallInt());
							ret[r].setIdDbfcMainCert(rec.fieldByName("id_dbfc_main_cert_out").asInteger());
							ret[r].setStatsOn(rec.fieldByName("stats_on_out").asBoolean());
							ret[r].setPingsOn(rec.fieldByName("pings_on_out").asBoolean());
							// getLocalPort returns -1 when no request is bound to the thread, so
							// callers must treat -1 as an unknown port.
							ret[r].setRequestLocalPort(getLocalPort());
							break;
					}
					rec.next();
					r++;
				}
				return ret;
			}
		}
		catch (Exception e) {
			report(e);
			ret = null;
		}
		
		return ret;
	}
	
	/**
	 * Reads the local port of the servlet request bound to the current thread through the
	 * inherited get___ThreadLocalRequest, returning -1 when there is no request or the lookup
	 * throws.
	 */
	private int getLocalPort() {
		session.setUserActivity();
		try {
			HttpServletRequest reqst = get___ThreadLocalRequest();
			if(reqst==null)return -1;
			return reqst.getLocalPort();
			
		}
		catch (Exception e){
			return -1;
		}
		
	}
	
	/**
	 * Saves a socket through DBFC_MNG_SOCKET_SET_1. The single Result starts as failed with an
	 * empty error, and whichever branch runs overwrites it.
	 */
	@Override
	public SocketSerial.Result[] setSocketParams(SocketSerial.Item item) {
		session.setUserActivity();
		SocketSerial.Result[] res = new SocketSerial.Result[1];
			res[0] = new SocketSerial.Result();
			res[0].res = false;
			res[0].error = "";
		if(item!=null){
			try {
				TDBfCInterClient interExe = new TDBfCInterClient();
				String sqlQuery = " select * from DBFC_MNG_SOCKET_SET_1( ";
				sqlQuery += "   :id_dbfc_socket, ";	
				sqlQuery += "   :socket_id, ";			
				sqlQuery += "   :port, ";				
				sqlQuery += "   :socket_type, ";		
				sqlQuery += "   :id_dbfc_main_cert, ";	
				sqlQuery += "   :turn_on, ";	
				sqlQuery += "   :pings_on, ";
				sqlQuery += "   :stats_on ";
				sqlQuery += "  ) ";
				
				interExe.setSQL(sqlQuery);
				// An id of zero or below is sent as SQL NULL; only positive ids are bound as
				// numbers.
				if(item.getIdDbfcSocket()>0){
				interExe.paramByName("id_dbfc_Socket").asInteger(item.getIdDbfcSocket());
				}else{
					interExe.paramByName("id_dbfc_Socket").setNull();
				}	
				interExe.paramByName("socket_id").asInteger(item.getSocketID());
				interExe.paramByName("port").asInteger(item.getPort());
				interExe.paramByName("socket_type").asSmallInt(item.getSocketType());
				interExe.paramByName("id_dbfc_main_cert").asInteger(item.getIdDbfcMainCert());
				interExe.paramByName("turn_on").asBoolean(item.isTurnOn());
				interExe.paramByName("pings_on").asBoolean(item.isPingsOn());
				interExe.paramByName("stats_on").asBoolean(item.isStatsOn());
				
				TDBfCRecords rec = interExe.execute();
				// A returned row decides success through ok_out, and msg_out is read only when
				// ok_out is false. When there is no record set or no row, the error text comes
				// from the client's response instead.
				if(rec!=null && !rec.eof()){
					res[0].res = rec.fieldByName("ok_out").asBoolean();
					if(!res[0].res){
						res[0].error = rec.fieldByName("msg_out").asString();
					}
				}else{
					res[0].res = false;
					res[0].error = interExe.getResponse().getError();
				}
				
			}catch (Exception e) {
				res[0].res = false;
				// e.getMessage() may be null, so callers can receive a failed Result whose error
				// is null.
				res[0].error = e.getMessage();
				report(e);
			}
			
		}else{res[0].res = false;res[0].error = "di!=null";}
	
		return res;
	}

	/**
	 * Reports whether the item's port can be bound on this host, as a one-element array holding
	 * one of two fixed messages. The item must be non-null, because its port is read without a
	 * check.
	 */
	@Override
	public String[] testPort(SocketSerial.Item item) {
		session.setUserActivity();
		String[] ret = new String[1]; 
		if(availablePort(item.getPort()))
		{
			ret[0] = new String("Port WOLNY");
		}
		else{
			ret[0] = new String("Port ZAJ\u0118TY");
		}
	
		return ret;
	}
	
	/**
	 * Deletes one socket through DBFC_MNG_SOCKET_DEL_1 and maps ok_out, msg_out and failures into
	 * a single Result, by the same rules as the socket save.
	 */
	@Override
	public SocketSerial.Result[] deleteSocket(int  idDbfcSocket) {
		session.setUserActivity();
		SocketSerial.Result[] res = new SocketSerial.Result[1];
			res[0] = new SocketSerial.Result();
			res[0].res = false;
			res[0].error = "";
	
		try {
				TDBfCInterClient interExe = new TDBfCInterClient();
				String sqlQuery = " select * from DBFC_MNG_SOCKET_DEL_1( ";
				sqlQuery += "   :id_dbfc_socket ";				
				sqlQuery += "  ) ";
				
				interExe.setSQL(sqlQuery);
				interExe.paramByName("id_dbfc_socket").asInteger(idDbfcSocket);
				
				TDBfCRecords rec = interExe.execute();
				if(rec!=null && !rec.eof()){
					res[0].res = rec.fieldByName("ok_out").asBoolean();
					if(!res[0].res){
						res[0].error = rec.fieldByName("msg_out").asString();
					}
				}else{
					res[0].res = false;
					res[0].error = interExe.getResponse().getError();
				}
				
			}catch (Exception e) {
				res[0].res = false;
				res[0].error = e.getMessage();
				report(e);
			}
					
	
		return res;
	}
	
	 /**
	  * Binds both a TCP server socket and a UDP socket on the port. The result is true only when
	  * both binds succeed; any IOException falls through to false.
	  */
	 private static boolean availablePort(int port) {

		    ServerSocket ss = null;
		    DatagramSocket ds = null;
		    try {
		        ss = new ServerSocket(port);
		        ss.setReuseAddress(true);
		        ds = new DatagramSocket(port);
		        ds.setReuseAddress(true);
		        return true;
		    } catch (IOException e) {
		    } finally {
		        // The finally block runs on both paths, including after return true, so both probe
		        // sockets are released and the port is left unbound again.
		        if (ds != null) {
		            ds.close();
		        }

		        if (ss != null) {
		            try {
		                ss.close();
		            } catch (IOException e) {
		                /* should not be thrown */
		            }
		        }
		    }

		    return false;
	 }

	 /**
	  * Lists sockets for use in context assignments, filling only id, socket id and port from
	  * DBFC_MNG_SOCK_FOR_CNXT_SLIST_1.
	  */
	 @Override
		public SocketSerial.Item[] getSocketListForCnxt() {
			session.setUserActivity();
			SocketSerial.Item[] ret = null;
			try {
				TDBfCInterClient interExe = new TDBfCInterClient();
				String sqlQuery = " select *  ";
				sqlQuery += "   from DBFC_MNG_SOCK_FOR_CNXT_SLIST_1 ";
				
				interExe.setSQL(sqlQuery);
									
				TDBfCRecords rec = interExe.execute();
				if(rec!=null){
					int rowCnt =rec.rowCount();
					ret = new SocketSerial.Item[rowCnt];
					int r=0;
					while(!rec.eof()){
						ret[r] = new SocketSerial.Item();
						ret[r].setIdDbfcSocket(rec.fieldByName("id_dbfc_socket_out").asInteger());
						ret[r].setSocketID(rec.fieldByName("socket_id_out").asInteger());
						ret[r].setPort(rec.fieldByName("socket_port_out").asInteger());
						
						rec.next();
						r++;
					}
					return ret;
				}
			}
			catch (Exception e) {
				report(e);
				ret = null;
			}

			return ret;
		}
	 /**
	  * Lists the context attachments of one socket, one SockForCnxtItem per row, with the
	  * context's name, id, turn_on and enabled flags.
	  */
	 @Override
		public SocketSerial.SockForCnxtItem[] getSockForCnxtListForSocket(int  idDbfcSocket) {
			session.setUserActivity();
			SocketSerial.SockForCnxtItem[] ret = null;
			try {
				TDBfCInterClient interExe = new TDBfCInterClient();
				String sqlQuery = " select *  ";
				sqlQuery += "   from DBFC_MNG_SOCK_FOR_CNXT_GET_1(:id_dbfc_socket) ";
				
				interExe.setSQL(sqlQuery);
				interExe.paramByName("id_dbfc_socket").asInteger(idDbfcSocket);
									
				TDBfCRecords rec = interExe.execute();
				if(rec!=null){
					int rowCnt =rec.rowCount();
					ret = new SocketSerial.SockForCnxtItem[rowCnt];
					int r=0;
					while(!rec.eof()){
						ret[r] = new SocketSerial.SockForCnxtItem();
						ret[r].setIdDbfcSockForCnxt(rec.fieldByName("id_dbfc_sock_for_cnxt_out").asInteger());
						ret[r].setName(rec.fieldByName("context_name_out").asString());
						ret[r].setTurnOn(rec.fieldByName("turn_on_out").asBoolean());
						ret[r].setContextId(rec.fieldByName("context_id_out").asInteger());
						ret[r].setEnabled(rec.fieldByName("enabled_out").asBoolean());
						rec.next();
						r++;
					}
					return ret;
				}
			}
			catch (Exception e) {
				report(e);
				ret = null;
			}

			return ret;
		}
		/**
		 * Saves the turn_on flag of each attachment with one procedure call per element, in array
		 * order. Returns an empty string when every call succeeds or the array is null or empty.
		 * Otherwise it returns the first non-empty error text, and the calls for earlier elements
		 * have already run. For example, with three items where the second fails, the first is
		 * executed, the second's error is returned and the third is never sent.
		 */
		@Override
		public String setSockForCnxtListForSocket(SocketSerial.SockForCnxtItem[] toSetTab) {
			session.setUserActivity();
			try{
				if(toSetTab!=null && toSetTab.length>0){
					for(int i=0;i<toSetTab.length;i++){
						SocketSerial.SockForCnxtItem item = toSetTab[i];
						TDBfCInterClient interExe = new TDBfCInterClient();
						String sqlQuery = " execute procedure  ";
						sqlQuery += "   DBFC_MNG_SOCK_FOR_CNXT_SET_1(:id_dbfc_sock_for_cnxt,:turn_on) ";
						
					interExe.setSQL(sqlQuery);
						interExe.paramByName("id_dbfc_sock_for_cnxt").asInteger(item.getIdDbfcSockForCnxt());
						interExe.paramByName("turn_on").asBoolean(item.isTurnOn());
						interExe.execute();
						String err = interExe.getAllErrorMessages();
						if(err!=null && err.length()>0)return err;
				}
				return "";
				}else{
					return "";
				}
			}catch (Exception e) {
				report(e);
				// A null element or a client failure ends up here, and its message, possibly null,
				// is returned as the outcome.
				return e.getMessage();
			}
			
		}
		
		/**
		 * Lists every socket context from DBFC_MNG_SOCK_CNXT_LIST_1, with its name, type, switch
		 * flags, extra parameters and an editability flag.
		 */
		@Override
		public SocketSerial.SockCnxtItem[] getSockCnxtList() {
			session.setUserActivity();
			SocketSerial.SockCnxtItem[] ret = null;
			try {
				TDBfCInterClient interExe = new TDBfCInterClient();
				String sqlQuery = " select *  ";
				sqlQuery += "   from DBFC_MNG_SOCK_CNXT_LIST_1 ";
				
				interExe.setSQL(sqlQuery);
									
				TDBfCRecords rec = interExe.execute();
				if(rec!=null){
					int rowCnt =rec.rowCount();
					ret = new SocketSerial.SockCnxtItem[rowCnt];
					int r=0;
					while(!rec.eof()){
						ret[r] = new SocketSerial.SockCnxtItem();
						ret[r].setIdDbfcSockCnxt(rec.fieldByName("id_dbfc_sock_cnxt_out").asInteger());
						ret[r].setContextId(rec.fieldByName("context_id_out").asInteger());
						ret[r].setTurnOn(rec.fieldByName("turn_on_out").asBoolean());
						ret[r].setEnabled(rec.fieldByName("enabled_out").asBoolean());
						ret[r].setOtherParams(rec.fieldByName("other_params_out").asString());
						ret[r].setContextName(rec.fieldByName("context_name_out").asString());
						ret[r].setContextType(rec.fieldByName("context_type_out").asSmallInt());
						ret[r].setPossibleEditing(rec.fieldByName("possible_editing_out").asBoolean());
						
						rec.next();
						r++;
					}
					return ret;
				}
			}
			catch (Exception e) {
				report(e);
				ret = null;
			}

			return ret;
		}
		
		
		/**
		 * Loads one socket context; as in the socket lookup, each row's mode_out selects what is
		 * read.
		 */
		@Override
		public SocketSerial.SockCnxtItem[] getSockCnxtParams(int  idDbfcSockCnxt) {
			session.setUserActivity();
			SocketSerial.SockCnxtItem[] ret = null;
			try {
				TDBfCInterClient interExe = new TDBfCInterClient();
				String sqlQuery = " select * ";
				sqlQuery += "   from DBFC_MNG_SOCK_CNXT_GET_1(:id_dbfc_sock_cnxt) ";
				
				interExe.setSQL(sqlQuery);
				
					interExe.paramByName("id_dbfc_sock_cnxt").asInteger(idDbfcSockCnxt);
						
				
				TDBfCRecords rec = interExe.execute();
				if(rec!=null){
					int rowCnt =rec.rowCount();
					ret = new SocketSerial.SockCnxtItem[rowCnt];
					int r=0;
					while(!rec.eof()){
						ret[r] = new SocketSerial.SockCnxtItem();

					
						ret[r].setMode(rec.fieldByName("mode_out").asSmallInt());
						
						// Only mode 20 fills the context id, turn_on and name; a row of any other
						// mode yields an item with only its mode set.
						switch (ret[r].getMode()){
						
							case(20):
								ret[r].setContextId(rec.fieldByName("context_id_out").asInteger());
								ret[r].setTurnOn(rec.fieldByName("turn_on_out").asBoolean());
								ret[r].setContextName(rec.fieldByName("context_name_out").asString());
								break;
						}
						rec.next();
						r++;
					}
					return ret;
				}
			}
			catch (Exception e) {
				report(e);
				ret = null;
			}
			
			return ret;
		}
		
		/**
		 * Switches one socket context on or off through DBFC_MNG_SOCK_CNXT_SET_1 and reports the
		 * outcome in a single Result, using the same ok_out, msg_out and response-error rules as
		 * the socket save.
		 */
		@Override
		public SocketSerial.Result[] setSockCnxtParams(SocketSerial.SockCnxtItem item) {
			session.setUserActivity();
			SocketSerial.Result[] res = new SocketSerial.Result[1];
				res[0] = new SocketSerial.Result();
				res[0].res = false;
				res[0].error = "";
			if(item!=null){
				try {
					TDBfCInterClient interExe = new TDBfCInterClient();
					String sqlQuery = " select * from DBFC_MNG_SOCK_CNXT_SET_1( ";
					sqlQuery += "   :id_dbfc_sock_cnxt, ";	
					sqlQuery += "   :turn_on ";			
					sqlQuery += "  ) ";
					
					interExe.setSQL(sqlQuery);					
					interExe.paramByName("id_dbfc_sock_cnxt").asInteger(item.getIdDbfcSockCnxt());					
					interExe.paramByName("turn_on").asBoolean(item.isTurnOn());
					
					TDBfCRecords rec = interExe.execute();
					if(rec!=null && !rec.eof()){
						res[0].res = rec.fieldByName("ok_out").asBoolean();
						if(!res[0].res){
							res[0].error = rec.fieldByName("msg_out").asString();
						}
					}else{
						res[0].res = false;
						res[0].error = interExe.getResponse().getError();
					}
					
				}catch (Exception e) {
					res[0].res = false;
					res[0].error = e.getMessage();
					report(e);
				}
				
			}else{res[0].res = false;res[0].error = "item!=null";}
		
			return res;
		}
		
		
		/**
		 * Always returns a non-null SocketConfItem. The external URL is set from the procedure's
		 * result only when a record set arrives, and on any exception the item keeps its defaults.
		 */
		@Override
		public SocketSerial.SocketConfItem getSocketConf() {
			session.setUserActivity();
			SocketSerial.SocketConfItem ret = new SocketSerial.SocketConfItem();

			try {
				TDBfCInterClient interExe = new TDBfCInterClient();
				String sqlQuery = " select * ";
				sqlQuery += "   from DBFC_MNG_SOCKET_PARAM_GET_1 ";
				
				interExe.setSQL(sqlQuery);
									
				TDBfCRecords rec = interExe.execute();
				if(rec!=null){											
					ret.setExternalUrl(rec.fieldByName("external_url_out").asString());						
				}
			}
			catch (Exception e) {
				report(e);
			}

			return ret;
		}
		


		/**
		 * Stores the external URL through DBFC_MNG_SOCKET_PARAM_SET_1. It returns true only when
		 * the client's error text is empty after trimming; a null item, a thrown exception or any
		 * error message gives false.
		 */
		@Override
		public Boolean setSocketConf(SocketSerial.SocketConfItem item) {
			session.setUserActivity();
			
			
			try {		
					TDBfCInterClient interExe = new TDBfCInterClient();
					String sqlQuery = " execute procedure ";
					sqlQuery += "   DBFC_MNG_SOCKET_PARAM_SET_1(:external_url) ";
				
					interExe.setSQL(sqlQuery);
					interExe.paramByName("external_url").asString(item.getExternalUrl());
					interExe.execute();
					if(interExe.getAllErrorMessages().trim().length()==0)return true;
					
			}catch (Exception e) {
					report(e);
			}
			return false;
		}

}
