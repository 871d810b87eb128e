/*
 * Serves the main-module screen over RPC by running database queries and procedures through a new
 * TDBfCInterClient on each call and copying result fields into MMItem objects. Each method first
 * marks user activity on the inherited session. It then builds the SQL, binds named parameters,
 * executes, and reads fields by column name. Failures go to report and come back as a null result
 * or a false flag rather than being thrown to the caller.
 */
package com.zenreren.dbfc.mng.base.server;

import com.zenreren.dbfc.base.TDBfCRecords;
import com.zenreren.dbfc.mng.base.client.main.MainModuleSerial.MMItem;
import com.zenreren.dbfc.mng.base.client.main.MainModuleService;
import com.zenreren.dbfc.server.interclient.TDBfCInterClient;

/**
 * The server-side implementation of the RPC service.
 */
public class MainModuleServiceImpl extends DbfcRemoteService implements MainModuleService {
	
	private static final long serialVersionUID = -2247546578555759406L;



	@Override
	public MMItem[] getMainModuleList() {
		session.setUserActivity();
		
	    MMItem [] ret=null;

		try {

			TDBfCInterClient     interExe = new TDBfCInterClient();
			
			String sqlQuery=" select *  ";
			
			sqlQuery+="   from DBFC_MNG_MAIN_MODULE_LIST_1 ";

			interExe.setSQL(sqlQuery);

			TDBfCRecords rec=interExe.execute();

			if (rec != null) {
				// The array is sized from rowCount before the cursor walk, and the loop fills one
				// slot per row. So rowCount must equal the number of rows that eof/next visit; a
				// longer walk would overrun the index, and the catch would return null.
				int rowCnt=rec.rowCount();
				ret = new MMItem[rowCnt];

				int r=0;
				
				while (!rec.eof()) {
					
					ret[r] = new MMItem();
					ret[r].setIdDbfcMainModule(rec.fieldByName("id_dbfc_main_module_out").asInteger());
					ret[r].setModID(rec.fieldByName("mod_id_out").asInteger());
					ret[r].setEnabled(rec.fieldByName("enabled_out").asBoolean());
					ret[r].setTurnOn(rec.fieldByName("turn_on_out").asBoolean());
					ret[r].setName(rec.fieldByName("name_out").asString());
					ret[r].setTimerOffset(rec.fieldByName("timer_offset_out").asLargeInt());
					
					rec.next();
					++r;
				}
				
				return ret;
			}

		} catch (Exception e) {
			report(e);
			ret = null;
		}

		return ret;
	}



	@Override
	public MMItem[] getMainModuleParams(int idDbfcMainModule) {
		session.setUserActivity();
		
		MMItem [] ret=null;

		try {
			TDBfCInterClient     interExe = new TDBfCInterClient();
			
			String sqlQuery=" select *  ";
			
			sqlQuery+="   from DBFC_MNG_MAIN_MODULE_GET_1(:id_dbfc_main_module) ";

			interExe.setSQL(sqlQuery);
			
			interExe.paramByName("id_dbfc_main_module").asInteger(idDbfcMainModule);
			
			TDBfCRecords rec=interExe.execute();

			// Only the first row is read. If rec is null or the procedure returns no row, the
			// caller gets null rather than an empty array.
			if (rec !=null && !rec.eof()) {
				
				ret = new MMItem[1];
				ret[0] = new MMItem();
				
				// The id is copied from the argument, not read from the result row.
				ret[0].setIdDbfcMainModule(idDbfcMainModule);
				ret[0].setModID(rec.fieldByName("mod_id_out").asInteger());
				ret[0].setEnabled(rec.fieldByName("enabled_out").asBoolean());
				ret[0].setTurnOn(rec.fieldByName("turn_on_out").asBoolean());
				ret[0].setName(rec.fieldByName("name_out").asString());
				ret[0].setTimerOffset(rec.fieldByName("timer_offset_out").asLargeInt());
			}
			
		} catch (Exception e) {
			report(e);
		}
		return ret;
	}



	@Override
	public boolean[] setMainModuleParams(MMItem mmi) {
		session.setUserActivity();
		
		boolean[] res=new boolean[1];
		res[0]=false;

		if (mmi!=null) {
			try {
				TDBfCInterClient     interExe = new TDBfCInterClient();
				
				String sqlQuery=" execute procedure DBFC_MNG_MAIN_MODULE_SET_1( ";
				
				sqlQuery+="   :id_dbfc_main_module, ";
				sqlQuery+="   :turn_on, ";
				sqlQuery+="   :timer_offset ";

				sqlQuery+="  ) ";
				
				interExe.setSQL(sqlQuery);
				
				interExe.paramByName("id_dbfc_main_module").asInteger(mmi.getIdDbfcMainModule());

				// The flag is sent to the database as 1 or 0. Name, mod id and enabled are not
				// sent, so this call can change only turn-on and timer offset.
				interExe.paramByName("turn_on").asSmallInt(mmi.isTurnOn() ? (short)1:(short)0);					
				interExe.paramByName("timer_offset").asLargeInt(mmi.getTimerOffset());

				interExe.execute();

				// True means only that execute returned without throwing; nothing the procedure
				// returns is inspected.
				res[0]=true;
				
			} catch (Exception e) {
				report(e);
				res[0]=false;
			}
		}
		
		 return res;
	}

}
