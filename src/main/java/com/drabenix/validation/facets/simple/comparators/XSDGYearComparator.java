/*
 * Wraps an XSDGYear for Comparable ordering, inheriting BaseDateComparator's UTC conversion and
 * zoneless range helpers.
 */
package com.drabenix.validation.facets.simple.comparators;

import com.drabenix.validation.facets.simple.XSDGYear;

public class XSDGYearComparator extends BaseDateComparator implements Comparable{
	private XSDGYear m_xsdYear;
	
	public XSDGYearComparator(XSDGYear argXSDGYear) {
		// The inherited offset fields are computed from the default time zone as construction
		// runs.
		super();
		m_xsdYear = argXSDGYear;
	}
	
	public int compareTo(Object argObjectToCompare) {
		// Narrows to XSDGYearComparator, throwing ClassCastException for other types, then calls
		// the typed overload.
		return this.compareTo((XSDGYearComparator)argObjectToCompare);
	}
	
	public int compareTo(XSDGYearComparator argGYearToCompare) {
		int toReturn = 0;
		
		
		return toReturn;
	}
	
	public XSDGYear getXSDGYear() {
		return m_xsdYear;
	}
	
}
