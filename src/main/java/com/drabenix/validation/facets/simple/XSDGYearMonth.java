package com.drabenix.validation.facets.simple;

import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * The gYearMonth datatype: -?YYYY-MM with an optional time zone, such as "1999-05".
 * The month runs from 01 to 12.
 */
public final class XSDGYearMonth extends AbstractDateTimeType {

	/**
	 * The facet class id.
	 */
	public static final int CLASS = 28;


	/**
	 * Constructs a new <tt>XSDGYearMonth</tt>.
	 */
	public XSDGYearMonth(SchemaComponent schemaType) {
		super(schemaType);
	}

	/**
	 * Constructs a new <tt>XSDGYearMonth</tt> as a copy of the
	 * <tt>facet</tt> passed in.
	 * 
	 * @param facet The <tt>XSDGYearMonth</tt> to copy.
	 */
	protected XSDGYearMonth(SchemaComponent schemaType, XSDGYearMonth facet) {
		super(schemaType, facet);
	}

	public int getClassId() { return CLASS; }

	/**
	 * The copy is bound to the schema component passed in, not to this facet's own component.
	 */
	public ValidationFacet copy(SchemaComponent schemaType) {
		return new XSDGYearMonth(schemaType, this);
	}
	
	public int getDataType() { return 27; }

}
