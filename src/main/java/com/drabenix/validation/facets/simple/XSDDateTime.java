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
 * The dateTime datatype: a date, 'T' and a time, such as "2002-10-10T12:00:00-05:00".
 */
public class XSDDateTime extends XDTAnyAtomicType {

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

	//
	// ValidationFacet methods
	//

	protected boolean validateType(ValidationContext ctx, CharArrayReference value, TypeAnnotation targetType, 
		boolean returnXSValues) throws ValidationException {

        assert(value != null) : "XSDDateTime::validate(): value is null.";

		// The date part follows the date rules and the time part hh:mm:ss with optional fractional
		// seconds; 24:00:00 is accepted as the end of the day. A time zone may follow.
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
		return new XSDDateTime(schemaType, this);
	}
	
	public int getDataType() { return 15; }

}
