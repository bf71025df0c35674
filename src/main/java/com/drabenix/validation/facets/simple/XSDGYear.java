package com.drabenix.validation.facets.simple;

import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.facets.ValidationFacet;

/**
 * The gYear datatype: -?YYYY with an optional time zone, such as "1999" or "-0044Z".
 * At least four digits, no leading zero beyond four, and not 0000.
 */
public final class XSDGYear extends AbstractDateTimeType {

	/**
	 * The facet class id.
	 */
	public static final int CLASS = 27;


	/**
	 * Constructs a new <tt>XSDGYear</tt>.
	 */
	public XSDGYear(SchemaComponent schemaType) {
		super(schemaType);
	}

	/**
	 * Constructs a new <tt>XSDGYear</tt> as a copy of the
	 * <tt>facet</tt> passed in.
	 * 
	 * @param facet The <tt>XSDGYear</tt> to copy.
	 */
	protected XSDGYear(SchemaComponent schemaType, XSDGYear facet) {
		super(schemaType, facet);
	}

	public int getClassId() { return CLASS; }

	/**
	 * The copy is bound to the schema component passed in, not to this facet's own component.
	 */
	public ValidationFacet copy(SchemaComponent schemaType) {
		return new XSDGYear(schemaType, this);
	}
	
	public int getDataType() { return 26; }

}
