package com.drabenix.validation.facets.simple;

import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * The gMonthDay datatype: --MM-DD with an optional time zone, such as "--12-25".
 * The day must exist in the month; --02-29 is accepted.
 */
public final class XSDGMonthDay extends AbstractDateTimeType {

	/**
	 * The facet class id.
	 */
	public static final int CLASS = 26;


	/**
	 * Constructs a new <tt>XSDGMonthDay</tt>.
	 */
	public XSDGMonthDay(SchemaComponent schemaType) {
		super(schemaType);
	}

	/**
	 * Constructs a new <tt>XSDGMonthDay</tt> as a copy of the
	 * <tt>facet</tt> passed in.
	 * 
	 * @param facet The <tt>XSDGMonthDay</tt> to copy.
	 */
	protected XSDGMonthDay(SchemaComponent schemaType, XSDGMonthDay facet) {
		super(schemaType, facet);
	}

	public int getClassId() { return CLASS; }

	/**
	 * The copy is bound to the schema component passed in, not to this facet's own component.
	 */
	public ValidationFacet copy(SchemaComponent schemaType) {
		return new XSDGMonthDay(schemaType, this);
	}
	
	public int getDataType() { return 25; }

}
