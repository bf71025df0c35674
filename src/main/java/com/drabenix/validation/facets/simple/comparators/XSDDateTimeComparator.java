/*
 * Wraps an XSDDateTime for Comparable ordering on top of BaseDateComparator's UTC conversion and
 * ±14 hour range helpers; the untyped compareTo narrows its argument to this class before
 * comparing.
 */
package com.drabenix.validation.facets.simple.comparators;

import com.drabenix.validation.facets.simple.XSDDate;
import com.drabenix.validation.facets.simple.XSDDateTime;
import com.drabenix.validation.facets.simple.XSDTime;

public class XSDDateTimeComparator extends BaseDateComparator implements Comparable{
	
	/**
	 * Set once by the constructor and returned by getXSDGDateTime.
	 */
	private XSDDateTime m_xsdDateTime;
	
	
	public XSDDateTimeComparator(XSDDateTime argXSDDateTime) {
		// The base initialisers capture the default time zone offset and daylight saving amount as
		// of construction, so two instances built across a daylight saving change can hold
		// different offsets.
		super();
		m_xsdDateTime = argXSDDateTime;
	}
	
	public int compareTo(XSDDateTimeComparator argDateTimeToCompare) {
		int toReturn = 0;
		return toReturn;
	}
	
	
	public int compareTo(Object argObjectToCompare) {
		// A cast to XSDDateTimeComparator, throwing ClassCastException for any other type, then a
		// call to the typed overload.
		return this.compareTo((XSDDateTimeComparator)argObjectToCompare);		
	}
	
	
	
	public XSDDateTime getXSDGDateTime() {
		return m_xsdDateTime;
	}
	
	
		
	
	private int xmlDoesNotContainTimeZone(  XSDDate xmlSpecifiedDate,      XSDTime xmlSpecifiedTime, 
											XSDDate schemaSpecifiedDate,  XSDTime schemaSpecifiedTime) {
		

		int toReturn = 0;
	
		return toReturn;
	}
	
	private int schemaDoesNotContainTimeZone(	XSDDate xmlSpecifiedDate,      XSDTime xmlSpecifiedTime, 
												XSDDate schemaSpecifiedDate,  XSDTime schemaSpecifiedTime) {
		
		int toReturn = 0; 
		
		return toReturn;
	}
			
	
	private int schemaAndXMLDocumentDoNotContainTimeZone(	XSDDate xmlSpecifiedDate,      XSDTime xmlSpecifiedTime, 
															XSDDate schemaSpecifiedDate,  XSDTime schemaSpecifiedTime) {
		
		int toReturn = 0;
		
		return toReturn;
	}
	
	private int schemaAndXMLDocumentContainsTimeZone(	XSDDate xmlSpecifiedDate,      XSDTime xmlSpecifiedTime, 
														XSDDate schemaSpecifiedDate,  XSDTime schemaSpecifiedTime) {
		
		int toReturn = 0;
		
		return toReturn;
	}
}
