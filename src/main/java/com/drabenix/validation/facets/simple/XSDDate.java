package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.xml.types.XSDateTime;

/**
 * The date datatype: -?YYYY-MM-DD with an optional time zone, such as "2002-10-10" or "2002-10-10+13:00".
 */
public final class XSDDate extends XDTAnyAtomicType {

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

	//
	// ValidationFacet methods
	//

	protected boolean validateType(ValidationContext ctx, CharArrayReference value, TypeAnnotation targetType, 
		boolean returnXSValues) throws ValidationException {

        assert(value != null) : "XSDDate::validate(): value is null.";

		// The day must exist in its month and year (2001-02-29 is rejected); the year has at least four
		// digits and is not 0000; a time zone is Z or +hh:mm/-hh:mm up to 14:00.
		if (!XSDateTime.validate(getDataType(), value)) {
            if (returnXSValues) { 
            	ctx.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
            			((CharSequence)value).toString(), getDataTypeName()));
            }
			return false;
		}
		return true;
	}

	public int getClassId() { return CLASS; }

	/**
	 * Only facets whose class id is in this list go to the superclass merge. Any other facet is
	 * refused and false is returned.
	 */
	public boolean merge(ValidationContext ctx, ValidationFacet facet, boolean inherit) throws ValidationException {
		switch (facet.getClassId()) {
		case 61:
		case 64:
		case 65:
		case 67:
		case 68:
		case 70:
			return super.merge(ctx, facet, inherit);

		default:
			return false;
		}
	}

	/**
	 * The copy is bound to the schema component passed in, not to this facet's own component.
	 */
	public ValidationFacet copy(SchemaComponent schemaType) {
		return new XSDDate(schemaType, this);
	}
	
	public int getDataType() { return 14; }

}
