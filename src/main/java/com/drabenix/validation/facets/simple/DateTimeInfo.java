/*
 * Exposes a date/time value as separate integer fields, year through fraction seconds, plus time
 * zone hour and minute.
 */
package com.drabenix.validation.facets.simple;

public interface DateTimeInfo {
	public int getYearValue();
	public int getMonthValue();
	public int getDayValue();
	public int getHour();
	public int getMinutes();
	public int getSeconds();
	public int getFractionSeconds();
	public int getTimeZoneHour();
	public int getTimeZoneMinute();
} // end of interface DateTimeInfo
