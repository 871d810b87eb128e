/*
 * Serializable data holders that the meter RPC service exchanges with the browser client; GWT RPC
 * can carry them because each one implements Serializable and has the implicit no-argument
 * constructor. Result and StartResult have the same shape: a success flag that defaults to false,
 * plus error text. ScheduleItem and DeviceItem are getter/setter records whose id fields default
 * to -1.
 */
package com.zenreren.dbfc.mng.base.client.meter;

import java.io.Serializable;
import java.sql.Timestamp;

public class MeterSerial {
	/**
	 * Outcome of a schedule or device save or delete; callers read only the first array element
	 * and show error when res is false.
	 */
	public static class Result implements Serializable {
		private static final long serialVersionUID = -5953786166754729855L;
		
		public boolean res = false;
		public String error = "";
	}
	
	/**
	 * Reply to startModule, with the same flag-plus-error pair as Result.
	 */
	public static class StartResult implements Serializable {
		private static final long serialVersionUID = 1630905915175212883L;
		
		public boolean res = false;
		public String error = "";
	}
	
	public static class ScheduleItem implements Serializable {
		private static final long serialVersionUID = -126469457678727062L;

		/**
		 * The schedule edit dialog treats 1 as the schedule's own settings and 10 as a selectable
		 * device, and skips any other value.
		 */
		short mode = -1;
		int idDbfcMeterSchedule = -1;
		/**
		 * -1 means no device, and the edit dialog sends -1 when no list position maps to a
		 * positive id.
		 */
		int idDbfcMeterDev = -1;
		int idDbfcTimeArrange = -1;
		
		String devName = "";
		String typeName = "";
		/**
		 * Ready-made display text of the time range, put straight into the edit dialog's label.
		 */
		String timeArrangeTxt = "";
		boolean turnOn = false;

		public short getMode() {
			return mode;
		}
		public void setMode(short mode) {
			this.mode = mode;
		}
		public int getIdDbfcMeterSchedule() {
			return idDbfcMeterSchedule;
		}
		public void setIdDbfcMeterSchedule(int idDbfcMeterSchedule) {
			this.idDbfcMeterSchedule = idDbfcMeterSchedule;
		}
		public int getIdDbfcMeterDev() {
			return idDbfcMeterDev;
		}
		public void setIdDbfcMeterDev(int idDbfcMeterDev) {
			this.idDbfcMeterDev = idDbfcMeterDev;
		}
		public int getIdDbfcTimeArrange() {
			return idDbfcTimeArrange;
		}
		public void setIdDbfcTimeArrange(int idDbfcTimeArrange) {
			this.idDbfcTimeArrange = idDbfcTimeArrange;
		}
		public String getDevName() {
			return devName;
		}
		public void setDevName(String devName) {
			this.devName = devName;
		}
		public String getTypeName() {
			return typeName;
		}
		public void setTypeName(String typeName) {
			this.typeName = typeName;
		}
		
		public String getTimeArrangeTxt() {
			return timeArrangeTxt;
		}
		
		public void setTimeArrangeTxt(String timeArrangeTxt) {
			this.timeArrangeTxt = timeArrangeTxt;
		}
		public boolean isTurnOn() {
			return turnOn;
		}
		public void setTurnOn(boolean turnOn) {
			this.turnOn = turnOn;
		}
	}
	
	/**
	 * Settings of one meter device: server address and port, unit id, on/off flag, free-form extra
	 * parameters and time of the last data fetch.
	 */
	public static class DeviceItem implements Serializable {
		private static final long serialVersionUID = -8667251422639676253L;
		
		short mode = -1;
		int idDbfcMeterDev = -1;
		String name = "";
		String typeName = "";
		int idDbfcMeterDevType = -1;
		String serverAddress = "";
		int serverPort = -1;
		int unitId = -1;
		boolean turnOn = false;
		String otherParams = "";
		/**
		 * Starts at time 0, the epoch, rather than null.
		 */
		Timestamp lastDataFetch = new Timestamp(0);
		
		public int getIdDbfcMeterDevType() {
			return idDbfcMeterDevType;
		}
		public void setIdDbfcMeterDevType(int idDbfcMeterDevType) {
			this.idDbfcMeterDevType = idDbfcMeterDevType;
		}
		public String getTypeName() {
			return typeName;
		}
		public void setTypeName(String typeName) {
			this.typeName = typeName;
		}
		public short getMode() {
			return mode;
		}
		public void setMode(short mode) {
			this.mode = mode;
		}
		public int getIdDbfcMeterDev() {
			return idDbfcMeterDev;
		}
		public void setIdDbfcMeterDev(int idDbfcMeterDev) {
			this.idDbfcMeterDev = idDbfcMeterDev;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getServerAddress() {
			return serverAddress;
		}
		public void setServerAddress(String serverAddress) {
			this.serverAddress = serverAddress;
		}
		public int getServerPort() {
			return serverPort;
		}
		public void setServerPort(int serverPort) {
			this.serverPort = serverPort;
		}
		public int getUnitId() {
			return unitId;
		}
		public void setUnitId(int unitId) {
			this.unitId = unitId;
		}
		public boolean isTurnOn() {
			return turnOn;
		}
		public void setTurnOn(boolean turnOn) {
			this.turnOn = turnOn;
		}
		public String getOtherParams() {
			return otherParams;
		}
		public void setOtherParams(String otherParams) {
			this.otherParams = otherParams;
		}
		public Timestamp getLastDataFetch() {
			return lastDataFetch;
		}
		public void setLastDataFetch(Timestamp lastDataFetch) {
			this.lastDataFetch = lastDataFetch;
		}
	}
}
