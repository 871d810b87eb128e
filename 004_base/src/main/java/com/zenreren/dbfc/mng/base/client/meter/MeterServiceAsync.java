/*
 * Browser-side twin of MeterService that GWT.create(MeterService.class) returns. Each method takes
 * the same arguments plus an AsyncCallback typed with the synchronous return type, returns at
 * once, and later passes the reply to onSuccess or the error to onFailure.
 */
package com.zenreren.dbfc.mng.base.client.meter;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface MeterServiceAsync {
	void startModule(AsyncCallback<MeterSerial.StartResult> callback);
	
	void getMeterScheduleList(AsyncCallback<MeterSerial.ScheduleItem[]> callback);
	void getMeterScheduleParams(int id, AsyncCallback<MeterSerial.ScheduleItem[]> callback);
	void setMeterScheduleParams(MeterSerial.ScheduleItem si, AsyncCallback<MeterSerial.Result[]> callback);
	void deleteMeterSchedule(int id, AsyncCallback<MeterSerial.Result[]> callback);
	
	void getMeterDeviceList(AsyncCallback<MeterSerial.DeviceItem[]> callback);
	void getMeterDeviceParams(int id, AsyncCallback<MeterSerial.DeviceItem[]> callback);
	void setMeterDeviceParams(MeterSerial.DeviceItem di, AsyncCallback<MeterSerial.Result[]> callback);
	void deleteMeterDevice(int id, AsyncCallback<MeterSerial.Result[]> callback);
	
}
