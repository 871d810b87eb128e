/*
 * Serves meter schedules and meter devices over RPC, with list, fetch, save and delete calls for
 * each, plus a module start that runs only once. Every method marks user activity on the inherited
 * session, then builds SQL against a stored procedure, binds named parameters on a new
 * TDBfCInterClient, and reads result fields by column name. Readers copy rows into ScheduleItem or
 * DeviceItem arrays sized from rowCount. Writers return a one-element Result array holding a
 * success flag and error text. Exceptions go to report and become either a null array or a false
 * Result carrying the exception message.
 */
package com.zenreren.dbfc.mng.base.server;

import com.zenreren.dbfc.base.TDBfCRecords;
import com.zenreren.dbfc.mng.base.client.meter.MeterSerial.DeviceItem;
import com.zenreren.dbfc.mng.base.client.meter.MeterSerial.Result;
import com.zenreren.dbfc.mng.base.client.meter.MeterSerial.ScheduleItem;
import com.zenreren.dbfc.mng.base.client.meter.MeterSerial.StartResult;
import com.zenreren.dbfc.mng.base.client.meter.MeterService;
import com.zenreren.dbfc.server.interclient.TDBfCInterClient;

/**
 * The server-side implementation of the RPC service.
 */
public class MeterServiceImpl extends DbfcRemoteService implements MeterService {

	private static final long serialVersionUID = -6161058786148280703L;

	@Override
	public ScheduleItem[] getMeterScheduleList() {
		session.setUserActivity();

		ScheduleItem [] ret=null;
		
		try {
			TDBfCInterClient  interExe = new TDBfCInterClient();
			
			String sqlQuery=" select *  ";
			
			sqlQuery+="   from DBFC_MNG_METER_SCHEDULE_LIST_1 ";

			interExe.setSQL(sqlQuery);
			
			TDBfCRecords rec=interExe.execute();
			
			if (rec!=null){
				
				// The slot count comes from rowCount, so it must match the number of rows the
				// eof/next walk visits. An overrun throws, and the catch then returns null.
				int rowCnt=rec.rowCount();
				
				ret=new ScheduleItem[rowCnt];
				
				int r=0;
				
				while (!rec.eof()){
					
					ret[r]=new ScheduleItem();
					
					ret[r].setIdDbfcMeterSchedule(rec.fieldByName("id_dbfc_meter_schedule_out").asInteger());
					ret[r].setDevName(rec.fieldByName("dev_name_out").asString());
					ret[r].setTypeName(rec.fieldByName("type_name_out").asString());
					ret[r].setTimeArrangeTxt(rec.fieldByName("time_arrange_txt_out").asString());
					ret[r].setTurnOn(rec.fieldByName("turn_on_out").asBoolean());
					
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
	public ScheduleItem[] getMeterScheduleParams(int idDbfcMeterSchedule) {
	
		session.setUserActivity();
		
		ScheduleItem [] ret=null;
		
		try {
			TDBfCInterClient  interExe = new TDBfCInterClient();
			
			String sqlQuery=" select *  ";
			
			sqlQuery+="   from DBFC_MNG_METER_SCHEDULE_GET_1(:id_dbfc_meter_schedule) ";

			interExe.setSQL(sqlQuery);
			
			interExe.paramByName("id_dbfc_meter_schedule").asInteger(idDbfcMeterSchedule);
			
			TDBfCRecords rec=interExe.execute();
			
			// Unlike the list readers, a null or empty result here gives an empty array. Callers
			// of this method therefore see null only after an exception.
			if (rec!=null && rec.rowCount()>0){

				ret=new ScheduleItem[rec.rowCount()];
				
				int r=0;

				while(!rec.eof()){
					ret[r]=new ScheduleItem();
					
					// The schedule's own id is not read back into the items, so callers must keep
					// the id they passed in.
					ret[r].setMode(rec.fieldByName("mode_out").asSmallInt());
					ret[r].setDevName(rec.fieldByName("dev_name_out").asString());
					
					ret[r].setTurnOn(rec.fieldByName("turn_on_out").asBoolean());
					ret[r].setTimeArrangeTxt(rec.fieldByName("time_arrange_txt_out").asString());
					ret[r].setIdDbfcMeterDev(rec.fieldByName("id_dbfc_meter_dev_out").asInteger());
					ret[r].setIdDbfcTimeArrange(rec.fieldByName("id_dbfc_time_arrange_out").asInteger());
					
					++r;
					rec.next();
				}
				
				return ret;
			}else{
				ret = new ScheduleItem[0];
			}
		} catch (Exception e) {
			report(e);
			ret = null;
		}
		
		return ret;
	}

	@Override
	public Result[] setMeterScheduleParams(ScheduleItem item) {
		session.setUserActivity();

		Result[] res = new Result[1];
		res[0] = new Result();
		
		// res starts as false with an empty error. Each path below sets its own flag and text, and
		// the caller always receives exactly one Result.
		res[0].res=false;
		res[0].error="";
		
		if (item !=null) {
			
			try {
				TDBfCInterClient     interExe = new TDBfCInterClient();
				
				String sqlQuery=" select * from DBFC_MNG_METER_SCHEDULE_SET_1( ";
				
				sqlQuery+="   :id_dbfc_meter_schedule, ";
				sqlQuery+="   :id_dbfc_meter_dev, ";
				sqlQuery+="   :turn_on ";

				sqlQuery+="  ) ";
				
				interExe.setSQL(sqlQuery);
				
				// A non-positive id is bound as SQL NULL rather than as a number, so an item with
				// id 0 reaches the procedure as NULL. The device id below follows the same rule.
				if (item.getIdDbfcMeterSchedule()>0)
					interExe.paramByName("id_dbfc_meter_schedule").asInteger(item.getIdDbfcMeterSchedule());
				else
					interExe.paramByName("id_dbfc_meter_schedule").setNull();
				
				if (item.getIdDbfcMeterDev()>0)
					interExe.paramByName("id_dbfc_meter_dev").asInteger(item.getIdDbfcMeterDev());
				else
					interExe.paramByName("id_dbfc_meter_dev").setNull();

				// Turn-on is sent here as a smallint 1 or 0, whereas setMeterDeviceParams binds it
				// with asBoolean.
				interExe.paramByName("turn_on").asSmallInt(item.isTurnOn() ? (short)1:(short)0);					

				TDBfCRecords rec =interExe.execute();

				// If no row comes back, the error text is taken from the client's response.
				// Otherwise ok_out decides success, and msg_out is read only when ok_out is false.
				if (rec==null || rec.eof()){
					
					res[0].res=false;
					res[0].error=interExe.getResponse().getError();
				}else{
					res[0].res=rec.fieldByName("ok_out").asBoolean();
					if (!res[0].res) {
						res[0].error=rec.fieldByName("msg_out").asString();
					}
				}
			} catch (Exception e) {
				res[0].res=false;
				// getMessage can return null for an exception without a message, so error may be
				// null here even though it starts as an empty string.
				res[0].error=e.getMessage();
				report(e);
			}
		} else {
			res[0].res=false;
			// A null item never reaches the database; the caller gets false with this fixed text.
			res[0].error="item!=null";
		}
		return res;
	}

	
	
	@Override
	public Result[] deleteMeterSchedule(int idDbfcMeterSchedule) {

		session.setUserActivity();
		
		Result[] res = new Result[1];
		res[0] = new Result();
		
		res[0].res=false;
		res[0].error="";
		
		try {
			TDBfCInterClient     interExe = new TDBfCInterClient();
			
			String sqlQuery=" select * from DBFC_MNG_METER_SCHEDULE_DEL_1( ";
			
			sqlQuery+="   :id_dbfc_meter_schedule ";

			sqlQuery+="  ) ";
			
			interExe.setSQL(sqlQuery);
			
			interExe.paramByName("id_dbfc_meter_schedule").asInteger(idDbfcMeterSchedule);
			
			TDBfCRecords rec = interExe.execute();
			
			// Deletion follows the same rule as the save calls: success comes only from ok_out,
			// and an empty result falls back to the client's response error.
			if (rec==null || rec.eof()){
				res[0].res=false;
				res[0].error=interExe.getResponse().getError();
			}else{
				res[0].res=rec.fieldByName("ok_out").asBoolean();
				if (!res[0].res){
					res[0].error=rec.fieldByName("msg_out").asString();
				}
			}
		} catch (Exception e) {
			res[0].res=false;
			res[0].error=e.getMessage();
			report(e);
		}
		return res;
	}

	@Override
	public DeviceItem[] getMeterDeviceList() {
		session.setUserActivity();
		
		DeviceItem [] ret=null;

		try {
			TDBfCInterClient     interExe = new TDBfCInterClient();
			
			String sqlQuery=" select *  ";
			
			sqlQuery+="   from DBFC_MNG_METER_DEV_LIST_1 ";

			interExe.setSQL(sqlQuery);
			
			TDBfCRecords rec=interExe.execute();

			// If execute returns null, the method falls through to the final return and yields
			// null, the same result as after an exception.
			if (rec !=null){
				int rowCnt=rec.rowCount();
				
				ret=new DeviceItem[rowCnt];
				
				int r=0;
				
				while (!rec.eof()){
					ret[r]=new DeviceItem();
					
					ret[r].setIdDbfcMeterDev(rec.fieldByName("id_dbfc_meter_dev_out").asInteger());
					ret[r].setName(rec.fieldByName("name_out").asString());
					ret[r].setTypeName(rec.fieldByName("type_out").asString());
					ret[r].setTurnOn(rec.fieldByName("turn_on_out").asBoolean());
					ret[r].setOtherParams(rec.fieldByName("other_params_out").asString());
					ret[r].setLastDataFetch(rec.fieldByName("last_data_fetch_out").asDateTime());
					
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
	public DeviceItem[] getMeterDeviceParams(int idDbfcMeterDev) {
		session.setUserActivity();
		
		DeviceItem [] ret=null;

		try {
			TDBfCInterClient     interExe = new TDBfCInterClient();
			
			String sqlQuery=" select * ";
			
			sqlQuery+="   from DBFC_MNG_METER_DEV_GET_1(:id_dbfc_meter_dev) ";

			interExe.setSQL(sqlQuery);
			
			interExe.paramByName("id_dbfc_meter_dev").asInteger(idDbfcMeterDev);
			
			TDBfCRecords rec=interExe.execute();

			// Several rows may come back here, and each one is filled according to its own mode.
			if (rec != null) {
				int rowCnt=rec.rowCount();
				ret = new DeviceItem[rowCnt];

				int r=0;
				
				while (!rec.eof()) {
					
					ret[r] = new DeviceItem();
					
					ret[r].setMode(rec.fieldByName("mode_out").asSmallInt());
					
					// The fields read depend on the mode. Mode 10 gives name and device type. Mode
					// 20 adds server address, port, turn-on and unit id, so all six fields are
					// filled. Any other mode leaves the item holding only its mode.
					switch (ret[r].getMode()){
					case 10:
						ret[r].setName(rec.fieldByName("name_out").asString());
						ret[r].setIdDbfcMeterDevType(rec.fieldByName("id_dbfc_meter_dev_type_out").asInteger());
						break;
					case 20:
						ret[r].setName(rec.fieldByName("name_out").asString());
						ret[r].setIdDbfcMeterDevType(rec.fieldByName("id_dbfc_meter_dev_type_out").asInteger());
						ret[r].setServerAddress(rec.fieldByName("server_address_out").asString());
						ret[r].setServerPort(rec.fieldByName("server_port_out").asInteger());
						ret[r].setTurnOn(rec.fieldByName("turn_on_out").asBoolean());
						ret[r].setUnitId(rec.fieldByName("unit_id_out").asInteger());
						break;
					default:
						break;
					}
					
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
	public Result[] setMeterDeviceParams(DeviceItem item) {
		session.setUserActivity();

		Result[] res = new Result[1];
		res[0] = new Result();
		
		res[0].res=false;
		res[0].error="";
		
		if (item !=null){
			
			try {
				TDBfCInterClient     interExe = new TDBfCInterClient();
				
				String sqlQuery=" select * ";
				
				sqlQuery+="   from DBFC_MNG_METER_DEV_SET_1( ";
				
				sqlQuery+="  :id_dbfc_meter_dev, ";
				sqlQuery+="  :name, ";
				sqlQuery+="  :id_dbfc_meter_dev_type, ";
				sqlQuery+="  :server_address, ";
				sqlQuery+="  :server_port, ";
				sqlQuery+="  :turn_on, ";
				sqlQuery+="  :unit_id ";
							
				sqlQuery+="  ) ";
				
				interExe.setSQL(sqlQuery);
				
				// As for schedules, a non-positive device id is bound as NULL. The other six
				// parameters are bound from the item exactly as they are.
				if (item.getIdDbfcMeterDev()>0)
					interExe.paramByName("id_dbfc_meter_dev").asInteger(item.getIdDbfcMeterDev());
				else
					interExe.paramByName("id_dbfc_meter_dev").setNull();
				
				interExe.paramByName("name").asString(item.getName());
				interExe.paramByName("id_dbfc_meter_dev_type").asInteger(item.getIdDbfcMeterDevType());
				interExe.paramByName("server_address").asString(item.getServerAddress());
				interExe.paramByName("server_port").asInteger(item.getServerPort());
				interExe.paramByName("turn_on").asBoolean(item.isTurnOn());
				interExe.paramByName("unit_id").asInteger(item.getUnitId());
					
				TDBfCRecords rec =interExe.execute();

				if (rec==null || rec.eof()){
					
					res[0].res=false;
					res[0].error=interExe.getResponse().getError();
				}else{
					res[0].res=rec.fieldByName("ok_out").asBoolean();
					if (!res[0].res) {
						res[0].error=rec.fieldByName("msg_out").asString();
					}
				}
			} catch (Exception e) {
				res[0].res=false;
				res[0].error=e.getMessage();
				report(e);
			}
		} else {
			res[0].res=false;
			res[0].error="item!=null";
		}
		return res;
	}

	@Override
	public Result[] deleteMeterDevice(int idDbfcMeterDev) {
		session.setUserActivity();
		
		Result[] res = new Result[1];
		res[0] = new Result();
		
		res[0].res=false;
		res[0].error="";
		
		try {
			TDBfCInterClient     interExe = new TDBfCInterClient();
			
			String sqlQuery=" select * from DBFC_MNG_METER_DEV_DEL_1( ";
			
			sqlQuery+="   :id_dbfc_meter_dev ";

			sqlQuery+="  ) ";
			
			interExe.setSQL(sqlQuery);
			
			interExe.paramByName("id_dbfc_meter_dev").asInteger(idDbfcMeterDev);
			
			TDBfCRecords rec = interExe.execute();
			
			// Same ok_out/msg_out rule as the other writers, keyed on the device id alone.
			if (rec==null || rec.eof()){
				res[0].res=false;
				res[0].error=interExe.getResponse().getError();
			}else{
				res[0].res=rec.fieldByName("ok_out").asBoolean();
				if (!res[0].res){
					res[0].error=rec.fieldByName("msg_out").asString();
				}
			}
		} catch (Exception e) {
			res[0].res=false;
			res[0].error=e.getMessage();
			report(e);
		}
		return res;
	}

	// set once the init procedure has run successfully
	private static boolean initLaunched=false;
		
	/**
	 * The flag is static, so it is shared by every instance of this service in the loaded class.
	 * Once init has succeeded, later calls skip the procedure and return res set to true.
	 */
	@Override
	public StartResult startModule() {
		session.setUserActivity();
		
		StartResult res = new StartResult();

		// Locking on the class object means concurrent first calls run the init procedure only
		// once. A second caller waits, then finds the flag already set.
		synchronized (MeterServiceImpl.class) {
		if (!initLaunched){
		
			try {
				TDBfCInterClient	interExe = new TDBfCInterClient();
				
				String sqlQuery=" execute procedure dbfc_mng_meter_init_1 ";
				
				interExe.setSQL(sqlQuery);
				interExe.execute();		
				// The flag is set only after execute returns, so a failed init leaves it false and
				// the next call tries again. On that failure, res.res keeps whatever value the new
				// StartResult was created with.
				initLaunched=true;
				res.res=true;
			} catch (Exception e) {
				report(e);
			}
		} else {
			res.res=true;
		}
		}
		return res;
	}
}
