/*
 * Checks a gMonth string by position: two dashes, two month digits, an optional '--' that is
 * skipped, then nothing, 'Z' or a signed hh:mm offset. start marks where the timezone begins and
 * is advanced across the offset characters, so the final length test catches any trailing text.
 * The month must be 01 to 12, and the offset hour may reach 14 only with minutes 00. Only
 * enumeration, range and pattern facets are merged.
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
 * The GMonth datatype.
 */
public final class XSDGMonth extends XDTAnyAtomicType {

	/**
	 * The facet class id.
	 */
	public static final int CLASS = 25;


	private static final int MIN_MONTHS = 1;
	private static final int MAX_MONTHS = 12;
	/**
	 * Length of '--MM'; testing it first makes indexes 0 to 3 safe to read.
	 */
	private static final int MIN_LENGTH = 4;
	/**
	 * Length of '--MM--', needed before indexes 4 and 5 are read.
	 */
	private static final int OLD_STYLE_LENGTH = 6;
	private static final int MONTHS_LENGTH = 4;


	/**
	 * Constructs a new <tt>XSDGMonth</tt>.
	 */
	public XSDGMonth(SchemaComponent schemaType) {
		super(schemaType);
	}

	/**
	 * Constructs a new <tt>XSDGMonth</tt> as a copy of the
	 * <tt>facet</tt> passed in.
	 * 
	 * @param facet The <tt>XSDGMonth</tt> to copy.
	 */
	protected XSDGMonth(SchemaComponent schemaType, XSDGMonth facet) {
		super(schemaType, facet);
	}

	//
	// ValidationFacet methods
	//

	protected boolean validateType(ValidationContext ctx, CharArrayReference value, TypeAnnotation targetType, 
		boolean returnXSValues) throws ValidationException {

        assert(value != null) : "XSDGMonth::validate(): value is null.";

		// Overwritten below before its first read.
		int start = 0;
		// A '-' after the month followed by neither '-' nor a digit is rejected at once;
		// '--12-05:00' passes this test because index 5 holds '0'.
		final int length = value.length();

		// Format is --MM--zz:zz or --MM or --MM-zz:zz or --MM--
		if (length < MIN_LENGTH || value.charAt(0) != '-' || value.charAt(1) != '-' ||
		    (length >= OLD_STYLE_LENGTH && value.charAt(MONTHS_LENGTH) == '-' && 
		    	value.charAt(MONTHS_LENGTH + 1) != '-' &&
		    	!CharacterClasses.isDecimalDigit(value.charAt(MONTHS_LENGTH + 1)))) {
            if (returnXSValues) { 
            	ctx.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
            			value.toString(), getDataTypeName()));
            }
			return false;
		}

		// Skip the old style "--" suffix
		start = (length >= OLD_STYLE_LENGTH && value.charAt(MONTHS_LENGTH) == '-' &&
			value.charAt(MONTHS_LENGTH + 1) == '-') ? MONTHS_LENGTH + 2 : MONTHS_LENGTH;

		// start is now 6 for '--12--...' and 4 otherwise; the month digits are always at indexes 2
		// and 3.
		final char firstDigit = value.charAt(2);
		final char secondDigit = value.charAt(3);
		if (!CharacterClasses.isDigit(firstDigit) || !CharacterClasses.isDigit(secondDigit)) {
            if (returnXSValues) { 
            	ctx.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
            			value.toString(), getDataTypeName()));
            }
			return false;
		}

		// Two-digit month, e.g. '1','2' gives 12; 00 and 13 to 99 fail below.
		final int temp = 10 * (firstDigit - '0') + secondDigit - '0';
		if (temp < MIN_MONTHS || temp > MAX_MONTHS) {
            if (returnXSValues) { 
            	ctx.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
            			value.toString(), getDataTypeName()));
            }
			return false;
		}

		// If there are more characters ensure the month ends with 'Z' and is the last char in the string
		if (start < length) {
			// Reached only when characters remain past start; '--12' and '--12--' skip this block
			// and pass.
			char timezone = value.charAt(start);
			if (timezone == 'Z') {
				// 'Z' must be the last character, so '--12--Z' passes and '--12ZZ' fails.
				if (length > start + 1) {
		            if (returnXSValues) { 
		            	ctx.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
		            			value.toString(), getDataTypeName()));
		            }
					return false;				
				}
			}
			// -06:00 style
			else if (timezone == '-' || timezone == '+') {
				// Each step advances start and yields '\0' past the end, so a short offset such as
				// '--12-05' fails the separator test instead of throwing.
				timezone = ++start < length ? value.charAt(start) : '\0';
				final char tzHour1 = timezone;
				timezone = ++start < length ? value.charAt(start) : '\0';
				final char tzHour2 = timezone;
				timezone = ++start < length ? value.charAt(start) : '\0';
				final char tzSep = timezone;
				timezone = ++start < length ? value.charAt(start) : '\0';
				final char tzMin1 = timezone;
				timezone = ++start < length ? value.charAt(start) : '\0';
				final char tzMin2 = timezone;

				// Validate the timezone
				boolean timezoneKO = false;
				// Form is checked before range: the separator and the second hour digit.
				if (tzSep != ':') {
					timezoneKO = true;
				}
				else if (tzHour2 < '0' || tzHour2 > '9') {
					timezoneKO = true;
				}

				// tzHour1 needs no separate digit test, since only '0', or '1' with a second digit
				// up to '4', passes.
				if (!timezoneKO) {
					// The hour must be 00 to 13, or 14 with minute 00.
					if (!(tzHour1 == '0' || (tzHour1 == '1' && tzHour2 <= '4'))) {
						timezoneKO = true;
					}
					else if (tzMin1 < '0' || tzMin1 > '5' || tzMin2 < '0' || tzMin2 > '9') {
						timezoneKO = true;
					}
					else if (tzHour1 == '1' && tzHour2 == '4' && (tzMin1 != '0' || tzMin2 != '0')) {
						timezoneKO = true;
					}
				} 

				if (!timezoneKO) {
					// start now indexes the last offset character, so anything beyond it fails;
					// '--12-05:00' ends at index 9 with length 10 and passes.
					if (length > start + 1) timezoneKO = true;
				}
							
				if (timezoneKO) {
		            if (returnXSValues) { 
		            	ctx.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
		            			value.toString(), getDataTypeName()));
		            }
					return false;
				}
			}
			// Anything else is error
			else {
	            if (returnXSValues) { 
	            	ctx.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
	            			value.toString(), getDataTypeName()));
	            }
				return false;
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
		return new XSDGMonth(schemaType, this);
	}
	
	public int getDataType() { return 24; }
}
