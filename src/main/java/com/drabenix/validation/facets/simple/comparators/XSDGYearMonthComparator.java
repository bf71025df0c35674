/*
 * Wraps an XSDGYearMonth for Comparable ordering on top of BaseDateComparator, whose helpers
 * convert DateTimeInfo values to UTC calendars and bound zoneless values by ±14 hours.
 */
package com.drabenix.validation.facets.simple.comparators;

import com.drabenix.validation.facets.simple.XSDGYearMonth;

public class XSDGYearMonthComparator extends BaseDateComparator implements Comparable{
	private XSDGYearMonth m_xsdGYearMonth;
	
	public XSDGYearMonthComparator(XSDGYearMonth argXSDGYearMonth) {
		// The base initialisers snapshot the default time zone's offset and daylight saving amount
		// at this moment.
		super();
		m_xsdGYearMonth = argXSDGYearMonth;
	}
	
	public int compareTo(Object argObjectToCompare) {
		// The cast throws ClassCastException unless the argument is an XSDGYearMonthComparator.
		return this.compareTo((XSDGYearMonthComparator)argObjectToCompare);
	}
	
	public int compareTo(XSDGYearMonthComparator argGYearMonthToCompare) {
		int toReturn = 0;
		
		
		return toReturn;
	}
	
	public XSDGYearMonth getXSDGYearMonth() {
		return m_xsdGYearMonth;
	}
}
