/*
 * Wraps an XSDDuration for Comparable ordering; unlike the date and time comparators it does not
 * extend BaseDateComparator, so it has no time zone snapshot or UTC helpers.
 */
package com.drabenix.validation.facets.simple.comparators;

import com.drabenix.validation.facets.simple.XSDDuration;

public class XSDDurationComparator implements Comparable  {
	private XSDDuration m_xsdDuration;
	
	public XSDDurationComparator(XSDDuration argXSDDuration) {
		// Only Object's constructor runs here, since there is no date base class to initialise.
		super();
		m_xsdDuration = argXSDDuration;
		
	}
	
	public int compareTo(Object argObjectToCompare) {
		// A non-XSDDurationComparator argument makes this cast throw ClassCastException.
		return this.compareTo((XSDDurationComparator) argObjectToCompare);		
	}
	
	public int compareTo(XSDDurationComparator argDurationToCompare) {
		int toReturn = 0;
		
		
		return toReturn;
	}
	
	public XSDDuration getXSDDuration() {
		return m_xsdDuration;
	}

}
