package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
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

/**
 * The decimal datatype, and the base of the integer types: a subclass adds
 * its fixed facets (fractionDigits 0, the range of the type...) in
 * {@link #setLimits(ValidationContext)}, which runs once, the first time a
 * validation context reaches the facet.
 */
public class XSDDecimal extends XDTAnyAtomicType {

	/**
	 * The facet class id.
	 */
	public static final int CLASS = 18;

	/**
	 * True once setLimits has run; copies carry the merged limits, so they
	 * carry the flag too.
	 */
	private boolean m_limitsSet;


	/**
	 * Constructs a new <tt>XSDDecimal</tt>.
	 */
	public XSDDecimal(SchemaComponent schemaType) {
		super(schemaType);
	}

	/**
	 * Constructs a new <tt>XSDDecimal</tt> as a copy of the
	 * <tt>facet</tt> passed in.
	 * 
	 * @param facet The <tt>XSDDecimal</tt> to copy.
	 */
	protected XSDDecimal(SchemaComponent schemaType, XSDDecimal facet) {
		super(schemaType, facet);
		m_limitsSet = facet.m_limitsSet;
	}

	//
	// ValidationFacet methods
	//

	/**
	 * Checks the form [+-]?(d+(.d*)?|.d+). The integer types allow no decimal
	 * point, and those for which {@link #allowsLeadingPlusSign()} is false no
	 * leading '+'.
	 */
	protected boolean validateType(ValidationContext ctx, CharArrayReference value, TypeAnnotation targetType, 
		boolean returnXSValues) throws ValidationException {

        assert(value != null) : "XSDDecimal::validate(): value is null.";

		ensureLimits(ctx);

		final int length = value.length();
		int index = 0;
		int digits = 0;

		if (index < length && (value.charAt(index) == '-' ||
				(value.charAt(index) == '+' && allowsLeadingPlusSign()))) {
			index++;
		}
		for (; index < length && CharacterClasses.isDecimalDigit(value.charAt(index)); index++) {
			digits++;
		}
		// Only decimal itself has a fraction part; its subclasses are the integer types.
		if (index < length && value.charAt(index) == '.' && getClass() == XSDDecimal.class) {
			for (index++; index < length && CharacterClasses.isDecimalDigit(value.charAt(index)); index++) {
				digits++;
			}
		}

		if (digits == 0 || index != length) {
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
	 * Only facets whose class id appears in this list reach the superclass merge. Any other facet
	 * is refused with false and this facet is left unchanged.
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
			// The limits of the type go in before the facets of a restriction.
			ensureLimits(ctx);
			return super.merge(ctx, facet, inherit);

		default:
			return false;
		}
	}

	public ValidationFacet resolve(ValidationContext context, ValidationDocument document) throws ValidationException {
		ensureLimits(context);
		return this;
	}

	/**
	 * The copy is bound to the schema component passed in, not to this facet's own component.
	 */
	public ValidationFacet copy(SchemaComponent schemaType) {
		return new XSDDecimal(schemaType, this);
	}
	
	public int getDataType() { return 17; }

	/**
	 * Adds the fixed facets of the type. Decimal has none.
	 * 
	 * @param context the current validation context
	 * @exception ValidationException if a limit cannot be merged
	 */
	protected void setLimits(ValidationContext context) throws ValidationException {
	}

	/**
	 * Tells whether a leading '+' is allowed in the lexical form.
	 * 
	 * @return true
	 */
	protected boolean allowsLeadingPlusSign() {
		return true;
	}

	/**
	 * Runs setLimits once. The flag is set first, because setLimits merges
	 * through {@link #merge(ValidationContext, ValidationFacet, boolean)}.
	 */
	private void ensureLimits(ValidationContext context) throws ValidationException {
		if (!m_limitsSet && context != null) {
			m_limitsSet = true;
			setLimits(context);
		}
	}

}
