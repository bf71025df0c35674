/*
 * Wraps an XSDGMonthDay for Comparable ordering on top of BaseDateComparator, whose helpers
 * convert DateTimeInfo values to UTC calendars and bound zoneless values by fourteen hours either
 * way.
 */
package com.drabenix.validation.facets.simple.comparators;

import com.drabenix.validation.facets.simple.XSDGMonthDay;

public class XSDGMonthDayComparator  extends BaseDateComparator implements Comparable{
	private XSDGMonthDay m_xsdMonthDay;
	
	
	public XSDGMonthDayComparator(XSDGMonthDay argXSDGMonthDay) {
		// The base initialisers snapshot the default time zone offset and daylight saving amount
		// here.
		super();
		
		m_xsdMonthDay = argXSDGMonthDay;
	}
	
	public int compareTo(Object argObjectToCompare) {
		// The cast throws ClassCastException for anything but an XSDGMonthDayComparator.
		return this.compareTo((XSDGMonthDayComparator)argObjectToCompare);
	}
	
	public int compareTo(XSDGMonthDayComparator argGMonthDayToCompare) {
		int toReturn = 0;
		
		
		return toReturn;
	}

	public XSDGMonthDay getXSDGMonthDay() {
		return m_xsdMonthDay;
	}

}
