/*
 * Checks a gDay string of the form ---DD, optionally followed by 'Z' or a signed hh:mm offset, by
 * reading fixed character positions. The day must lie in 01 to 31, with no month to check it
 * against, and an offset may not exceed 14 hours. Only enumeration, range and pattern facets are
 * merged.
 */
package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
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

/**
 * The gDay datatype.
 */
public final class XSDGDay extends XDTAnyAtomicType {

	/**
	 * The facet class id.
	 */
	public static final int CLASS = 24;
	
	private static final char TIMEZONE_INDICATOR      = 'Z';
	/**
	 * Three dashes plus two day digits; testing this length first makes indexes 0 to 4 safe to
	 * read.
	 */
	private static final int MIN_LENGTH               = 5;
	private static final int MIN_DAYS                 = 1;
	private static final int MAX_DAYS                 = 31;
	/**
	 * ---DD followed by a six-character offset such as +05:30.
	 */
	private static final int LENGTH_WITH_TIMEZONE     = 11;
	/**
	 * Index just after the day digits, where any timezone starts.
	 */
	private static final int DAYS_LENGTH              = 5;


	/**
	 * Constructs a new <tt>XSDGDay</tt>.
	 */
	public XSDGDay(SchemaComponent schemaType) {
		super(schemaType);
	}

	/**
	 * Constructs a new <tt>XSDGDay</tt> as a copy of the
	 * <tt>facet</tt> passed in.
	 * 
	 * @param facet The <tt>XSDGDay</tt> to copy.
	 */
	protected XSDGDay(SchemaComponent schemaType, XSDGDay facet) {
		super(schemaType, facet);
	}

	//
	// ValidationFacet methods
	//

	protected boolean validateType(ValidationContext ctx, CharArrayReference value, TypeAnnotation targetType, 
		boolean returnXSValues) throws ValidationException {

        assert(value != null) : "XSDGDay::validate(): value is null.";

		// The length test runs first in the condition below, so the charAt calls on indexes 0 to 2
		// never run past the end.
		final int length = value.length();
		// Format is ---DD
		if (length < MIN_LENGTH || value.charAt(0) != '-' || value.charAt(1) != '-'
			|| value.charAt(2) != '-') {
            if (returnXSValues) { 
            	ctx.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
            			value.toString(), getDataTypeName()));
            }
			return false;
		}
		final char firstDigit = value.charAt(3);
		final char secondDigit = value.charAt(4);
		if (!CharacterClasses.isDigit(firstDigit) || !CharacterClasses.isDigit(secondDigit)) {
            if (returnXSValues) { 
            	ctx.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
            			value.toString(), getDataTypeName()));
            }
			return false;
		}

		// Two-digit day, e.g. '0','7' gives 7; values 00 and 32 to 99 fail below.
		final int temp = 10 * (firstDigit - '0') + secondDigit - '0';

		if (temp < MIN_DAYS || temp > MAX_DAYS) {
            if (returnXSValues) { 
            	ctx.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
            			value.toString(), getDataTypeName()));
            }
			return false;
		}

		// If there are more characters ensure the day ends with 'Z' and is the last char in the string
		if (length > DAYS_LENGTH) {
			// A single trailing 'Z' (length 6) skips the inner block; any other character or
			// length goes on to the offset checks.
			char timezone = value.charAt(DAYS_LENGTH);
			if (length > DAYS_LENGTH + 1 || timezone != TIMEZONE_INDICATOR) {
				// -06:00 style
				if (length == LENGTH_WITH_TIMEZONE && (timezone == '+' || timezone == '-')) {
					// Sign at index 5, digits at 6, 7, 9, 10, ':' at 8, minute tens at most '5',
					// total minutes at most 840. '+05:30' gives 0+300+30+0 = 330 and passes;
					// '+14:01' gives 600+240+0+1 = 841 and fails.
					if (value.charAt(DAYS_LENGTH + 3) != ':' || !CharacterClasses.isDigit(value.charAt(DAYS_LENGTH + 1)) ||
						!CharacterClasses.isDigit(value.charAt(DAYS_LENGTH + 2)) || 
						!CharacterClasses.isDigit(value.charAt(DAYS_LENGTH + 4)) ||
						!CharacterClasses.isDigit(value.charAt(DAYS_LENGTH + 5)) ||
						value.charAt(DAYS_LENGTH + 4) > '5' ||
						600 * (value.charAt(DAYS_LENGTH + 1) - '0') + 60 * (value.charAt(DAYS_LENGTH + 2) - '0') +
						10 * (value.charAt(DAYS_LENGTH + 4) - '0') + value.charAt(DAYS_LENGTH + 5) - '0' > 14 * 60) {
			            if (returnXSValues) { 
			            	ctx.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
			            			value.toString(), getDataTypeName()));
			            }
						return false;
					}
				}
				else {
		            // Any other suffix, such as a sign with the wrong length, fails.
		            if (returnXSValues) { 
		            	ctx.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
		            			value.toString(), getDataTypeName()));
		            }
					return false;
				}
			}
		}

		return true;
	}

	public final int getClassId() { return CLASS; }

	/**
	 * Enumeration, range and pattern facets go to super.merge; every other class id returns false.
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

	/**
	 * Returns a new facet bound to schemaType, built from this one by the copy constructor.
	 */
	public ValidationFacet copy(SchemaComponent schemaType) {
		return new XSDGDay(schemaType, this);
	}

	public int getDataType() { return 23; }
}
