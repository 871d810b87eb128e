/*
 * Synchronous GWT RPC contract of the meter module, served at MeterSrv relative to the module base
 * URL. Its save and delete calls answer with a Result array, and callers read the first element.
 */
package com.zenreren.dbfc.mng.base.client.meter;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath("MeterSrv")
public interface MeterService extends RemoteService {
	MeterSerial.StartResult startModule();
	
	MeterSerial.ScheduleItem[] getMeterScheduleList();
	MeterSerial.ScheduleItem[] getMeterScheduleParams(int id);
	MeterSerial.Result[] setMeterScheduleParams(MeterSerial.ScheduleItem si);
	MeterSerial.Result[] deleteMeterSchedule(int id);
	
	MeterSerial.DeviceItem[] getMeterDeviceList();
	MeterSerial.DeviceItem[] getMeterDeviceParams(int id);
	MeterSerial.Result[] setMeterDeviceParams(MeterSerial.DeviceItem di);
	MeterSerial.Result[] deleteMeterDevice(int id);
}
