/*
 * Wraps an XSDTime for Comparable ordering, inheriting BaseDateComparator's UTC conversion and ±14
 * hour range helpers.
 */
package com.drabenix.validation.facets.simple.comparators;

import com.drabenix.validation.facets.simple.XSDTime;

public class XSDTimeComparator extends BaseDateComparator implements Comparable{
	private XSDTime m_xsdTime;
	
	public XSDTimeComparator(XSDTime argXSDTime) {
		// Construction fixes the inherited offset fields from the default time zone at this
		// moment.
		super();
		m_xsdTime = argXSDTime;
	}
	
	public int compareTo(Object argObjectToCompare) {
		// Narrows to XSDTimeComparator, throwing ClassCastException otherwise, and delegates to
		// the typed overload.
		return this.compareTo((XSDTimeComparator) argObjectToCompare);		
	}
	
	public int compareTo(XSDTimeComparator argTimeToCompare) {
		int toReturn = 0;
		
		
		return toReturn;
	}
	
	public XSDTime getXSDTime() {
		return m_xsdTime;
	}

}
