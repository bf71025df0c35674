/*
 * Checks double values by asking the typed value already held by the type annotation to validate
 * itself; the characters are not scanned here. merge admits only enumeration, digit, range and
 * pattern facets and hands them to the superclass. copy builds a new facet bound to another schema
 * component through the copy constructor.
 */
package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.Enumeration;
import com.drabenix.validation.facets.constraining.FractionDigits;
import com.drabenix.validation.facets.constraining.MaxExclusive;
import com.drabenix.validation.facets.constraining.MaxInclusive;
import com.drabenix.validation.facets.constraining.MinExclusive;
import com.drabenix.validation.facets.constraining.MinInclusive;
import com.drabenix.validation.facets.constraining.PatternFacet;
import com.drabenix.validation.facets.constraining.TotalDigits;
import com.drabenix.xml.types.XSDouble;

/**
 * The double datatype implementation.
 */
public class XSDDouble extends XDTAnyAtomicType {

	/**
	 * The facet class id.
	 */
	public static final int CLASS = 19;


	//
	// Public constructors
	//

	/**
	 * Constructs a new <tt>XSDDouble</tt>.
	 */
	public XSDDouble(SchemaComponent schemaType) {
		// Passes the schema component to the superclass; this class declares no instance fields of
		// its own.
		super(schemaType);
	}

	/**
	 * Constructs a new <tt>XSDDouble</tt> as a copy of the
	 * <tt>facet</tt> passed in.
	 * 
	 * @param facet The <tt>XSDDouble</tt> to copy.
	 */
	public XSDDouble(SchemaComponent schemaType, XSDDouble facet) {
		// Used by copy(); every copied field lives in the superclass.
		super(schemaType, facet);
	}

	//
	// ValidationFacet methods
	//

	protected boolean validateType(ValidationContext ctx, CharArrayReference value, TypeAnnotation targetType, 
		boolean returnXSValues) throws ValidationException {

        assert(value != null) : "XSDDouble::validate(): value is null.";

		// targetType must be non-null and hold an XSDouble typed value, or this call or the cast
		// throws before any check runs.
		XSDouble typedValue = (XSDouble)targetType.getTypedValue();
        if (!typedValue.validate()) {
            // The error goes to the context only when returnXSValues is set; either way the method
            // answers false.
            if (returnXSValues) { 
            	ctx.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
            			value.toString(), getDataTypeName()));
            }
            return false;
        }

		return true;
	}

	public int getClassId() { return CLASS; }

	/**
	 * Only the eight listed facet class ids reach super.merge; any other facet returns false
	 * without being merged.
	 */
	public boolean merge(ValidationContext ctx, ValidationFacet facet, boolean inherit) throws ValidationException {
		switch (facet.getClassId()) {
		case Enumeration.CLASS:
		case FractionDigits.CLASS:
		case MaxExclusive.CLASS:
		case MaxInclusive.CLASS:
		case MinExclusive.CLASS:
		case MinInclusive.CLASS:
		case PatternFacet.CLASS:
		case TotalDigits.CLASS:
			return super.merge(ctx, facet, inherit);

		default:
			return false;
		}
	}

	/**
	 * Returns a new facet bound to schemaType, built from this one by the copy constructor.
	 */
	public ValidationFacet copy(SchemaComponent schemaType) {
		return new XSDDouble(schemaType, this);
	}
	
	public int getDataType() { return 18; }

}
