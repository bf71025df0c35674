package com.drabenix.validation.facets.simple;

import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * The dateTime datatype: a date, 'T' and a time, such as "2002-10-10T12:00:00-05:00".
 * The date part follows the date rules and the time part hh:mm:ss with optional fractional
 * seconds; 24:00:00 is accepted as the end of the day. A time zone may follow.
 */
public class XSDDateTime extends AbstractDateTimeType {

	/**
	 * The facet class id.
	 */
	public static final int CLASS = 17;


	/**
	 * Constructs a new <tt>XSDDateTime</tt>.
	 */
	public XSDDateTime(SchemaComponent schemaType) {
		super(schemaType);
	}

	/**
	 * Constructs a new <tt>XSDDateTime</tt> as a copy of the
	 * <tt>facet</tt> passed in.
	 * 
	 * @param facet The <tt>XSDDateTime</tt> to copy.
	 */
	protected XSDDateTime(SchemaComponent schemaType, XSDDateTime facet) {
		super(schemaType, facet);
	}

	public int getClassId() { return CLASS; }

	/**
	 * The copy is bound to the schema component passed in, not to this facet's own component.
	 */
	public ValidationFacet copy(SchemaComponent schemaType) {
		return new XSDDateTime(schemaType, this);
	}
	
	public int getDataType() { return 15; }

}
