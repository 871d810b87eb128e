/*
 * Runs Firebird operations for callers that pass one mutable ConnParam, which carries the
 * connection settings and inputs and receives the outputs result, resError and resultTab. Each
 * public operation resets its outputs and opens a connection through prepareDataSource. That
 * method builds a JDBC URL and caches one configured FBWrappingDataSource per URL in a static map.
 * The operation then runs its SQL, records the outcome and finally calls closeConn. Failures
 * append the exception message plus an errNo tag naming the failing step.
 */
package com.zenreren.dbfc.server.common;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.firebirdsql.jdbc.FirebirdConnection;
import org.firebirdsql.pool.FBWrappingDataSource;

public class FirebirdUtils {
	private static final String type= "type4";
	private static final int connectTimeout= 5;
	
	/**
	 * Keyed by the URL string alone, so calls with the same host, port and path share one data
	 * source whatever their credentials; entries are added here and never removed.
	 */
	private static final Map<String,FBWrappingDataSource> driverTab= new HashMap<String,FBWrappingDataSource>();//źródła danych zapamiętane wg ścieżki bazy
	/**
	 * Carries both inputs and outputs; the private JDBC handles are set by prepareDataSource and
	 * the operations, and are reachable only from the enclosing class.
	 */
	public static class ConnParam {
		public String host= "";
		public int port=-1;
		public String path= "";
		public String username= "";
		public String password= "";

		public String fetchTableName= "";

		public String exeProcName= "";
		public Object[] exeProcParams= null;

		public boolean result= false;//wynik ostatniej operacji
		public String resError= "";//log
		public String[][] resultTab= null;//tabela otrzymana po wykonaniu fetch
		private FirebirdConnection IB_Con= null;
		private Statement IB_St= null;
		private ResultSet IB_RS= null;
	}
	/**
	 * Turns a missing or unloadable driver class into false instead of an exception, so
	 * prepareDataSource can report errNo=1002.
	 */
	private static boolean fbClassExists() {
		try {
			Class.forName("org.firebirdsql.pool.FBWrappingDataSource");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	private static boolean prepareDataSource(ConnParam connPar) {
		try {
			String jdbcUrl= "";
			// With host "db", port 3050 and path "/d.fdb" this gives "db/3050:/d.fdb"; a port of
			// zero or less gives "db:/d.fdb".
			if (connPar.port>0) jdbcUrl+= connPar.host+"/"+connPar.port+":"+connPar.path;
			else jdbcUrl+= connPar.host+":"+connPar.path;
			FBWrappingDataSource driver= driverTab.get(jdbcUrl);
			if (driver==null) {
				if (!fbClassExists()) {
					connPar.resError+= "Class FBWrappingDataSource not exists. Problem with loading driver for Firebird::errNo=1002::";
					connPar.result= false;
					return connPar.result;
				}
				driver= new FBWrappingDataSource();
				driver.setDatabase(jdbcUrl);
				driver.setDescription("Connection to fb database: "+jdbcUrl);
				driver.setTimestampUsesLocalTimezone(false);
				driver.setConnectTimeout(connectTimeout);
				driver.setType(type);
				driver.setKeepStatements(false);
				driver.setPooling(false);
				driver.setMinPoolSize(0);
				driver.setMaxPoolSize(0);
				driver.setCharSet("NONE");
				driverTab.put(jdbcUrl, driver);
			}
			// Credentials go in per call, not into the cached data source. Auto-commit means each
			// statement commits without an explicit commit.
			connPar.IB_Con = (FirebirdConnection) driver.getConnection(connPar.username, connPar.password);    	
	    	connPar.IB_Con.setAutoCommit(true);
	    	driver = null;
	    	return true;
		} catch (Exception e) {
			// A null exception message is appended as the text "null".
			connPar.resError+= e.getMessage()+"::errNo=1003::";
			connPar.result= false;
			return connPar.result;
		}
	}

	/**
	 * Clears resError before starting, unlike the other operations, which only append to it.
	 */
	public static void testConnection(ConnParam connPar) {
		connPar.result= false;
		connPar.resError= "";
		
		if (!prepareDataSource(connPar)) return;
		
		try {
			String sqlStr = "SELECT COUNT( RDB$RELATION_NAME ) FROM RDB$RELATION_FIELDS";
			connPar.IB_St = connPar.IB_Con.createStatement();
			connPar.IB_RS = connPar.IB_St.executeQuery(sqlStr);
			// Starting at -1 keeps result false when the query returns no row; a count of zero
			// also fails.
			int cnt= -1;
			if (connPar.IB_RS.next()) {
				cnt = connPar.IB_RS.getInt(1);
			}
			if (cnt > 0) {
				connPar.result= true;
			}
		} catch (Exception e) {
			connPar.resError+= e.getMessage()+"::errNo=1004::";
			connPar.result= false;
		}
		closeConn(connPar);
	}

	/**
	 * resError is not cleared here, so messages from earlier calls on the same ConnParam remain.
	 */
	public static void fetchTable(ConnParam connPar) {
		connPar.result= false;
		connPar.resultTab= null;
		
		if (!prepareDataSource(connPar)) return;

		try {
			// fetchTableName is inserted into the SQL text exactly as given.
			String sqlStr = "SELECT * FROM "+connPar.fetchTableName;
			connPar.IB_St = connPar.IB_Con.createStatement();
			connPar.IB_RS = connPar.IB_St.executeQuery(sqlStr);
			
			int rowCnt= 0;
			int colCnt= -1;
			// Set before reading rows, so an empty table still succeeds, with resultTab left null.
			connPar.result= true;
			
			ArrayList<String[]> rows= new ArrayList<String[]>(); 
			
			while(connPar.IB_RS.next()) {
				rowCnt++;
				// The column count is read from the metadata once, on the first row, and reused
				// for every row.
				if(colCnt==-1) colCnt= connPar.IB_RS.getMetaData().getColumnCount();
				
				String[] row= new String[colCnt];
				for(int i=0;i<colCnt;i++) {
					row[i]= connPar.IB_RS.getString(i+1);
				}
				rows.add(row);
			}
			if(rowCnt>0) {
				connPar.resultTab= new String[rowCnt][];
				for (int i= 0;i<rows.size();i++) connPar.resultTab[i]= rows.get(i);
			}
			rows.clear();
		} catch (Exception e) {
			connPar.resError+= e.getMessage()+"::errNo=1005::";
			connPar.result= false;
			e.printStackTrace();
		}
		closeConn(connPar);
	}

	/**
	 * Closes only the connection and nulls it; close errors are printed, not added to resError or
	 * result.
	 */
	private static void closeConn(ConnParam connPar) {
		if (connPar.IB_Con == null) return;
		try {
			if(!connPar.IB_Con.isClosed())connPar.IB_Con.close();
			connPar.IB_Con = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void executeProcedure(ConnParam connPar) {
		connPar.result= false;
		connPar.resultTab= null;
		
		if (connPar.exeProcName==null||connPar.exeProcName.equals("")) {
			connPar.result= false;
			connPar.resError+= "Brak nazwy procedury::exeProcName==null";
			return;
		}
		if (!prepareDataSource(connPar)) return;

		try {
			String sqlStr = "execute procedure "+connPar.exeProcName;
			
			// For three parameters and the name P this yields "execute procedure P(?, ?, ?)"; with
			// none, no parentheses are added.
			int paramCnt= (connPar.exeProcParams!=null) ? connPar.exeProcParams.length : 0;
			if (paramCnt>0) {
				sqlStr+= "(";
				for(int i=0;i<paramCnt;i++) {
					if (i>0) sqlStr+= ", ";
					sqlStr+= "?";
				}
				sqlStr+= ")";
			}
			PreparedStatement ps= connPar.IB_Con.prepareStatement(sqlStr);
			connPar.IB_St = ps;
			for(int i=0;i<paramCnt;i++) {
				Object obj= connPar.exeProcParams[i];
				// Binds by runtime class: null becomes SQL NULL, Boolean becomes the integer 1 or
				// 0, Integer, String and Double use their typed setters, and any other class is
				// logged and passed to setObject.
				if (obj==null) ps.setNull(i+1, java.sql.Types.NULL);
				else if (obj.getClass()==int.class||obj.getClass()==Integer.class) ps.setInt(i+1, (int) obj);
				else if (obj.getClass()==String.class) ps.setString(i+1, (String)obj);
				else if (obj.getClass()==Boolean.class||obj.getClass()==boolean.class) ps.setInt(i+1, ((boolean)obj) ? 1 : 0);
				else if (obj.getClass()==double.class||obj.getClass()==Double.class) ps.setDouble(i+1, (double)obj);
				else {
					System.out.println("FirebirdUtils::executeProcedure::niezdefiniowany typ parametru::"+i+"::"+obj.getClass().getName()+"::");
					ps.setObject(i+1, obj);
				}
			}
			// Output values of the procedure are not read; result becomes true only once execution
			// returns without an exception.
			ps.execute();
			connPar.result= true;
		} catch (Exception e) {
			connPar.resError+= e.getMessage()+"::errNo=1015::";
			connPar.result= false;
			e.printStackTrace();
		}
		closeConn(connPar);
	}
}
