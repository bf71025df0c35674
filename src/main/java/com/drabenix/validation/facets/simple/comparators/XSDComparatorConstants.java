/*
 * Millisecond conversion factors and marker values shared by the date comparators and
 * BaseDateComparator.
 */
package com.drabenix.validation.facets.simple.comparators;

public class XSDComparatorConstants {
	public final static int MILLISECONDS_PER_SECOND = 1000;
	public final static int MILLISECONDS_PER_MINUTE = 60000;
	public final static int MILLISECONDS_PER_HOUR = 3600000;
	public final static int MILLISECONDS_IN_DAY = 86400000;
	/**
	 * Fourteen hours, 50,400,000 ms, the widest offset XML Schema allows for a time zone.
	 */
	public final static int UNDETERMINATE_TIME_ZONE = 14 * XSDComparatorConstants.MILLISECONDS_PER_HOUR;  
	/**
	 * Returned in place of -1, 0 or 1 when a zoneless value's ±14 hour range leaves the order
	 * open.
	 */
	public final static int UNDETERMINANT = -2;
	/**
	 * Marks a time zone field that holds no value; containsTimeZone tests against it.
	 */
	public final static int UNDEFINED_TIMEZONE_SPECIFIER = -25;
	
	private XSDComparatorConstants() {}
}
