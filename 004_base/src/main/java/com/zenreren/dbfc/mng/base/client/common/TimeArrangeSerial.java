/*
 * Holds a schedule as five boolean tables, one per time unit (12 month, 7 week-day, 31 month-day,
 * 24 hour and 60 minute entries), plus an id, in a Serializable Item that GWT RPC can carry, and a
 * Result for the outcome of a save. set fills all tables from strings of '1' and '0', and the
 * string getters produce that same form, so a table round-trips as text. Each per-unit setter
 * keeps a matching "all" flag true exactly while every entry of its table is true.
 */
package com.zenreren.dbfc.mng.base.client.common;

import java.io.Serializable;

public class TimeArrangeSerial {
	
public static class Item implements Serializable {
	
	private static final long serialVersionUID = -5448791379760914952L;
	
	/**
	 * Starts at -1 while no id has been set.
	 */
	private int idDbfcTimeArrange = -1;
	private boolean[] months = new boolean[12];
	private boolean[] week_days = new boolean[7]; 
	private boolean[] month_days = new boolean[31];
	private boolean[] hours = new boolean[24];
	private boolean[] minutes = new boolean[60];
	
	/**
	 * Each flag mirrors whether its table is entirely true; only clear and the setters change it.
	 */
	private boolean monthsAll = false;
	private boolean weekDaysAll = false; 
	private boolean monthDaysAll = false;
	private boolean hoursAll = false;
	private boolean minutesAll = false;
	
	public Item() {
		clear();
	}
	
	/**
	 * Resets every entry and flag to false, so set always starts from an empty schedule.
	 */
	private void clear() {
		for (int i = 0; i < months.length; i++) {
			months[i] = false;
		}
		for (int i = 0; i < week_days.length; i++) {
			week_days[i] = false;
		}
		for (int i = 0; i < month_days.length; i++) {
			month_days[i] = false;
		}
		for (int i = 0; i < hours.length; i++) {
			hours[i] = false;
		}
		for (int i = 0; i < minutes.length; i++) {
			minutes[i] = false;
		}
		
		monthsAll = false;
	    weekDaysAll = false;
	    monthDaysAll = false;
	    hoursAll = false;
	    minutesAll = false;
	}
	
	/**
	 * Position i of each string sets entry i: '1' gives true and any other character false. A
	 * short string leaves the remaining entries false after clear, and the setter ignores
	 * characters beyond a table's size; for example, months "101" sets entries 0 and 2 only.
	 */
	public void set(String _months,
			String _week_days,
			String _month_days,
			String _hours,
			String _minutes) {
		clear();
		for (int i = 0; i < _months.length(); i++) {
			setMonths(i, _months.charAt(i) == '1' ? true : false);
		}
		for (int i = 0; i < _week_days.length(); i++) {
			setWeekDays(i, week_days[i] = _week_days.charAt(i) == '1' ? true : false);
		}
		for (int i = 0; i < _month_days.length(); i++) {
			setMonthDays(i, _month_days.charAt(i) == '1' ? true : false);
		}
		for (int i = 0; i < _hours.length(); i++) {
			setHours(i, hours[i] = _hours.charAt(i) == '1' ? true : false);
		}
		for (int i = 0; i < _minutes.length(); i++) {
			setMinutes(i, minutes[i] = _minutes.charAt(i) == '1' ? true : false);
		}
	}
	
	public int getIdDbfcTimeArrange() {
		return this.idDbfcTimeArrange;
	}
	
	public void setIdDbfcTimeArrange(int idDbfcTimeArrange) {
		this.idDbfcTimeArrange = idDbfcTimeArrange;
	}
	
	/**
	 * Ids at or past the table size read as false.
	 */
	public boolean getMonths(int id) {
		if (id < months.length) {
			return months[id];
		}
		return false;
	}
	/**
	 * Twelve characters, '1' or '0', in index order; this is the form that set accepts.
	 */
	public String getMonths() {
		String out = "";
		for (int i = 0; i < months.length; i++) {
			out += months[i] ? "1" : "0";
		}
		return out;
	}
	
	/**
	 * Ids at or past the size are ignored; a true value may turn monthsAll on, and a false one
	 * always turns it off.
	 */
	public void setMonths(int id, boolean val) {
		if (id < months.length) {
			months[id] = val;
			monthsAll = setValueAll(val, months, monthsAll);	
		}
	}
	
	public boolean getMonthsAll() {
		return this.monthsAll;
	}
	
	public boolean getWeekDays(int id) {
		if (id < week_days.length) {
			return week_days[id];
		}
		return false;
	}
	public String getWeekDays() {
		String out = "";
		for (int i = 0; i < week_days.length; i++) {
			out += week_days[i] ? "1" : "0";
		}
		return out;
	}
	public void setWeekDays(int id, boolean val) {
		if (id < week_days.length) {
			week_days[id] = val;
			weekDaysAll = setValueAll(val, week_days, weekDaysAll);
		}
	}
	public boolean getWeekDaysAll() {
		return this.weekDaysAll;
	}
	
	public boolean getMonthDays(int id) {
		if (id < month_days.length) {
			return month_days[id];
		}
		return false;
	}
	public String getMonthDays() {
		String out = "";
		for (int i = 0; i < month_days.length; i++) {
			out += month_days[i] ? "1" : "0";
		}
		return out;
	}
	public void setMonthDays(int id, boolean val) {
		if (id < month_days.length) {
			month_days[id] = val;
			monthDaysAll = setValueAll(val, month_days, monthDaysAll);
		}
	}
	public boolean getMonthDaysAll() {
		return this.monthDaysAll;
	}
	
	public boolean getHours(int id) {
		if (id < hours.length) {
			return hours[id];
		}
		return false;
	}
	public String getHours() {
		String out = "";
		for (int i = 0; i < hours.length; i++) {
			out += hours[i] ? "1" : "0";
		}
		return out;
	}
	public void setHours(int id, boolean val) {
		if (id < hours.length) {
			hours[id] = val;
			hoursAll = setValueAll(val, hours, hoursAll);
		}
	}
	
	public boolean getHoursAll() {
		return this.hoursAll;
	}
	
	public boolean getMinutes(int id) {
		if (id < minutes.length) {
			return minutes[id];
		}
		return false;
	}
	public String getMinutes() {
		String out = "";
		for (int i = 0; i < minutes.length; i++) {
			out += minutes[i] ? "1" : "0";
		}
		return out;
	}
	public void setMinutes(int id, boolean val) {
		if (id < minutes.length) {
			minutes[id] = val;
			minutesAll = setValueAll(val, minutes, minutesAll);
		}
	}
	public boolean getMinutesAll() {
		return this.minutesAll;
	}
	
	// Sets the "all" flag when every entry of the table is true, clears it when val is false
	private boolean setValueAll(boolean val, boolean[] tab, boolean valAll) {
		// The scan runs only while the flag is off, since a true flag stays true when a true value
		// is set. Example: with 23 hours set, setting the last one scans all 24 entries, i reaches
		// 24 and the flag becomes true.
		if (val == true && valAll == false) {
			int i = 0;
			for (i = 0; i < tab.length; i++) {
				if (tab[i] == false) {
					break;
				}
			}
			// i equals the length only when no false entry stopped the loop.
			if (i == tab.length) {
				valAll = true;
			}
		}
		if (val == false) {
			valAll = false;
		}
		return valAll;
	}
	
}

/**
 * Serializable reply with a boolean res, an error text that defaults to empty and a schedule id
 * that defaults to -1.
 */
public static class Result implements Serializable {
	private static final long serialVersionUID = 1223680346500270275L;
	public boolean res = false;
	public String error = "";
	private int idDbfcTimeArrange = -1;
	
	public int getIdDbfcTimeArrange() {
		return this.idDbfcTimeArrange;
	}
	public void setIdDbfcTimeArrange(int idDbfcTimeArrange) {
		this.idDbfcTimeArrange = idDbfcTimeArrange;
	}
}

}
