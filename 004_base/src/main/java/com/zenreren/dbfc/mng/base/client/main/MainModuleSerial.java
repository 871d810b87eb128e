/*
 * Carries one main module's settings between the administration client and MainModuleService as a
 * GWT-RPC bean. The public no-argument constructor lets RPC rebuild it, and each field has a plain
 * getter and setter.
 */
package com.zenreren.dbfc.mng.base.client.main;

import java.io.Serializable;

/**
 * Transfer type exchanged with MainModuleService over GWT-RPC.
 */
public class MainModuleSerial {

	/**
	 * One main module. A timer offset of zero or less means the module is not run periodically.
	 */
	public static class MMItem implements Serializable {
		private static final long serialVersionUID = 6185627359023611440L;
		/**
		 * Both ids hold -1 until a setter is called, the flags start false, the name empty and the
		 * timer offset 0.
		 */
		private int idDbfcMainModule = -1;
		private int modID = -1;
		private boolean enabled = false;
		private boolean turnOn = false;
		private String name = "";
		private long timerOffset = 0;

		/**
		 * GWT-RPC rebuilds the object through this constructor, so the field initialisers supply
		 * every default.
		 */
		public MMItem() { }

		public int getIdDbfcMainModule() {
			return idDbfcMainModule;
		}
		public void setIdDbfcMainModule(int idDbfcMainModule) {
			this.idDbfcMainModule = idDbfcMainModule;
		}
		public int getModID() {
			return modID;
		}
		public void setModID(int modID) {
			this.modID = modID;
		}
		public boolean isEnabled() {
			return enabled;
		}
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
		public boolean isTurnOn() {
			return turnOn;
		}
		public void setTurnOn(boolean turnOn) {
			this.turnOn = turnOn;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public long getTimerOffset() {
			return timerOffset;
		}
		public void setTimerOffset(long timerOffset) {
			this.timerOffset = timerOffset;
		}
	}
}
