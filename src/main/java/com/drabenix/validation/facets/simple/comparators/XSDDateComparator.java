/*
 * Wraps an XSDDate so it can be ordered through Comparable, inheriting from BaseDateComparator the
 * helpers that turn DateTimeInfo values into UTC calendars and bound zoneless values by ±14 hours.
 */
package com.drabenix.validation.facets.simple.comparators;

import com.drabenix.validation.facets.simple.XSDDate;

public class XSDDateComparator extends BaseDateComparator implements Comparable{
	private XSDDate m_xsdDate;
	
	public XSDDateComparator(XSDDate argXSDDate) {
		// Runs the base field initialisers, which read the default time zone's offset and daylight
		// saving amount at this moment, so each instance holds its own snapshot.
		super();
		m_xsdDate = argXSDDate;
	}
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object argObjectToCompare) {
		// The cast throws ClassCastException for any argument that is not an XSDDateComparator;
		// otherwise the typed overload is chosen.
		return this.compareTo((XSDDateComparator)argObjectToCompare);
	}
	
	public int compareTo(XSDDateComparator argDateToCompare) {
		int toReturn = 0;
		
		
		return toReturn;
	}
	
	public XSDDate getXSDDate() {
		return m_xsdDate;
	}

}
