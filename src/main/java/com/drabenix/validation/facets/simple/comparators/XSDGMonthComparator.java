/*
 * Wraps an XSDGMonth for Comparable ordering, inheriting BaseDateComparator's UTC conversion and
 * ±14 hour helpers.
 */
package com.drabenix.validation.facets.simple.comparators;

import com.drabenix.validation.facets.simple.XSDGMonth;

public class XSDGMonthComparator  extends BaseDateComparator implements Comparable{
	private XSDGMonth m_gMonth;
	
	public XSDGMonthComparator(XSDGMonth argXSDGMonth) {
		// Construction fixes the inherited offset fields from the default time zone at this
		// moment.
		super();
		m_gMonth = argXSDGMonth;
	}
	
	public int compareTo(Object argObjectToCompare) {
		// Narrows to XSDGMonthComparator, throwing ClassCastException for any other type, and
		// delegates to the typed overload.
		return this.compareTo((XSDGMonthComparator)argObjectToCompare);
	}
	
	public int compareTo(XSDGMonthComparator argGDayToCompare) {
		int toReturn = 0;
		
		
		return toReturn;
	}
	
	public XSDGMonth getXSDGMonth() {
		return m_gMonth;
	}
}
