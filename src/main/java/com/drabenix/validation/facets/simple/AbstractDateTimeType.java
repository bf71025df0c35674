package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.Enumeration;
import com.drabenix.validation.facets.constraining.MaxExclusive;
import com.drabenix.validation.facets.constraining.MaxInclusive;
import com.drabenix.validation.facets.constraining.MinExclusive;
import com.drabenix.validation.facets.constraining.MinInclusive;
import com.drabenix.validation.facets.constraining.PatternFacet;
import com.drabenix.xml.types.XSDateTime;

/**
 * Base of the date types whose lexical form {@link XSDateTime} checks for the
 * data type of the subclass (date, dateTime, gYear, gYearMonth, gMonthDay).
 * A subclass gives only its class id, its data type and its copy.
 */
public abstract class AbstractDateTimeType extends XDTAnyAtomicType {

	/**
	 * Constructs a new date type.
	 */
	protected AbstractDateTimeType(SchemaComponent schemaType) {
		super(schemaType);
	}

	/**
	 * Constructs a new date type as a copy of the
	 * <tt>facet</tt> passed in.
	 * 
	 * @param facet The facet to copy.
	 */
	protected AbstractDateTimeType(SchemaComponent schemaType, AbstractDateTimeType facet) {
		super(schemaType, facet);
	}

	//
	// ValidationFacet methods
	//

	protected boolean validateType(ValidationContext ctx, CharArrayReference value, TypeAnnotation targetType, 
		boolean returnXSValues) throws ValidationException {

        assert(value != null) : getClass().getSimpleName() + "::validate(): value is null.";

		// The rules of each type are those of XSDateTime for getDataType().
		if (!XSDateTime.validate(getDataType(), value)) {
            if (returnXSValues) { 
            	ctx.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
            			value.toString(), getDataTypeName()));
            }
			return false;
		}
		return true;
	}

	/**
	 * Only facets whose class id is in this list go to the superclass merge. Any other facet is
	 * refused and false is returned.
	 */
	public boolean merge(ValidationContext ctx, ValidationFacet facet, boolean inherit) throws ValidationException {
		switch (facet.getClassId()) {
		case Enumeration.CLASS:
		case MaxExclusive.CLASS:
		case MaxInclusive.CLASS:
		case MinExclusive.CLASS:
		case MinInclusive.CLASS:
		case PatternFacet.CLASS:
			return super.merge(ctx, facet, inherit);

		default:
			return false;
		}
	}

}
