/*
 * Wraps an XSDGDay for Comparable ordering, inheriting BaseDateComparator's UTC conversion and
 * zoneless range helpers.
 */
package com.drabenix.validation.facets.simple.comparators;

import com.drabenix.validation.facets.simple.XSDGDay;

public class XSDGDayComparator extends BaseDateComparator implements Comparable{
	private XSDGDay m_xsdDay;
	
	public XSDGDayComparator(XSDGDay argXSDGDay) {
		// The base fields read the default time zone's offset and daylight saving amount when this
		// runs.
		super();
		m_xsdDay = argXSDGDay;
	}
	
	
	public int compareTo(Object argObjectToCompare) {
		// The cast throws ClassCastException unless the argument is an XSDGDayComparator.
		return this.compareTo((XSDGDayComparator)argObjectToCompare);
	}
	
	public int compareTo(XSDGDayComparator argGDayToCompare) {
		int toReturn = 0;
		
		
		return toReturn;
	}
	
	public XSDGDay getXSDGDay() {
		return m_xsdDay;
	}
}
