package com.drabenix.validation.facets.simple;

import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * The date datatype: -?YYYY-MM-DD with an optional time zone, such as "2002-10-10" or "2002-10-10+13:00".
 * The day must exist in its month and year (2001-02-29 is rejected); the year has at least four
 * digits and is not 0000; a time zone is Z or +hh:mm/-hh:mm up to 14:00.
 */
public final class XSDDate extends AbstractDateTimeType {

	/**
	 * The facet class id.
	 */
	public static final int CLASS = 16;


	/**
	 * Constructs a new <tt>XSDDate</tt>.
	 */
	public XSDDate(SchemaComponent schemaType) {
		super(schemaType);
	}

	/**
	 * Constructs a new <tt>XSDDate</tt> as a copy of the
	 * <tt>facet</tt> passed in.
	 * 
	 * @param facet The <tt>XSDDate</tt> to copy.
	 */
	protected XSDDate(SchemaComponent schemaType, XSDDate facet) {
		super(schemaType, facet);
	}

	public int getClassId() { return CLASS; }

	/**
	 * The copy is bound to the schema component passed in, not to this facet's own component.
	 */
	public ValidationFacet copy(SchemaComponent schemaType) {
		return new XSDDate(schemaType, this);
	}
	
	public int getDataType() { return 14; }

}
