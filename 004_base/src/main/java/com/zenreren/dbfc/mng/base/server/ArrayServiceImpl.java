/*
 * Server side of the array RPC service, reading and writing a root directory setting through
 * database calls made with TDBfCInterClient.
 */
package com.zenreren.dbfc.mng.base.server;

import com.zenreren.dbfc.base.TDBfCRecords;
import com.zenreren.dbfc.mng.base.client.array.ArraySerial.Item;
import com.zenreren.dbfc.mng.base.client.array.ArrayService;
import com.zenreren.dbfc.server.interclient.TDBfCInterClient;

/**
 * The server-side implementation of the RPC service.
 */
public class ArrayServiceImpl extends	DbfcRemoteService 
                              	 implements ArrayService {
	private static final long serialVersionUID = 5376317218406590357L;
	@Override
	public Item[] getRootDir() {
		session.setUserActivity();
		// The one-element array and its Item exist before the query, so the client always gets a
		// result. With no row or an exception, its fields stay at their defaults.
		Item[] ret = new Item[1];
		ret[0] = new Item();
		try {
			TDBfCInterClient interExe=new TDBfCInterClient(); 
			String sqlQuery=" select *  ";
			sqlQuery+="   from DBFC_MNG_ARRAY_GET_1 ";
			interExe.setSQL(sqlQuery);
			TDBfCRecords rec=interExe.execute(); 
			// Only the first row is read, giving the root directory and the file separator.
			if (rec!=null && !rec.eof() ) {
				ret[0].setRootDir(rec.fieldByName("ROOT_DIR_OUT").asString());
				ret[0].setFileSeparator(rec.fieldByName("file_separator_out").asString());
			}
		} catch (Exception e) { report(e); } 
		return ret;
	}
	
	@Override
	public boolean[] setRootDir( String rootDir ) {
		session.setUserActivity();
		boolean[] ret = new boolean[1];
		ret[0] = false;
		try {
			TDBfCInterClient interExe=new TDBfCInterClient(); 
			String sqlQuery=" execute procedure DBFC_MNG_ARRAY_SET_1( ";
			sqlQuery+="   :root_dir ";
			sqlQuery+="  ) ";
			interExe.setSQL(sqlQuery);
			interExe.paramByName("root_dir").asString(rootDir);
			interExe.execute();
			// ret[0] becomes true once execute returns without throwing, while an exception leaves
			// it false.
			ret[0] = true;
		} catch (Exception e) { report(e); } 
		return ret;
	}

}
