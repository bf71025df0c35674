/*
 * Checks the lexical form of a duration string in one left-to-right pass, without computing its
 * value. After an optional '-' and the required 'P', it finds the first 'T' and then scans runs of
 * digits, each closed by a designator letter. The local max holds the rank of the last component
 * seen, so components must come in rising order, and 'M' is read as months or minutes from that
 * rank and the 'T' position. isComponentSupported is asked before years, months or minutes, hours
 * and seconds are accepted, and merge limits the facets that may be attached.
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
 * The duration datatype implementation.
 */
public class XSDDuration extends XDTAnyAtomicType {

	/**
	 * The facet class id.
	 */
	public static final int CLASS = 20;


	/**
	 * Required designator, optionally preceded by a single '-' sign.
	 */
	private final static char DURATION_INDICATOR = 'P';

	/**
	 * Ranks stored in max during the scan; a component fails when max already equals or exceeds
	 * its rank, so each rank appears at most once and in this order. These are also the values
	 * passed to isComponentSupported.
	 */
	protected final static int YEAR_COUNTER = 1;
	protected final static int MONTH_COUNTER = 2;
	protected final static int DAY_COUNTER = 3;
	protected final static int HOUR_COUNTER = 4;
	protected final static int MINUTE_COUNTER = 5;
	protected final static int SECOND_COUNTER = 6;

	/**
	 * 'M' has no minute constant because the same letter serves both months and minutes.
	 */
	private final static char YEAR_COMPONENT = 'Y';
	private final static char MONTH_COMPONENT = 'M';
	private final static char DAY_COMPONENT = 'D';
	private final static char HOUR_COMPONENT = 'H';
	private final static char SECOND_COMPONENT = 'S';
	private final static char TIME_SEPARATOR = 'T';

	//
	// Public constructors
	//

	/**
	 * Constructs a new <tt>XSDDuration</tt>.
	 */
	public XSDDuration(SchemaComponent schemaType) {
		super(schemaType);
	}

	/**
	 * Constructs a new <tt>XSDDuration</tt> as a copy of the
	 * <tt>facet</tt> passed in.
	 * 
	 * @param facet The <tt>XSDDuration</tt> to copy.
	 */
	protected XSDDuration(SchemaComponent schemaType, XSDDuration facet) {
		super(schemaType, facet);
	}

	//
	// ValidationFacet methods
	//

	protected boolean validateType(ValidationContext ctx, CharArrayReference value, TypeAnnotation targetType, 
		boolean returnXSValues) throws ValidationException {

        assert(value != null) : "XSDDuration::validate(): value is null.";

		int length = value.length();

		// Length check
		if (length == 0) {
            if (returnXSValues) { 
            	ctx.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
            			value.toString(), getDataTypeName()));
            }
			return false;
		}

		int i = 0;
		// i now indexes the character that must be 'P'; a lone '-' makes i equal length and fails
		// below.
		if (value.charAt(i) == '-') i++;

		// Ensure correct starting duration indicator
		if (i == length || value.charAt(i) != DURATION_INDICATOR) {
            if (returnXSValues) { 
            	ctx.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
            			value.toString(), getDataTypeName()));
            }
			return false;
		}
		// i points just past 'P'; a character must follow, so 'P' and '-P' alone fail.
		i++;

		// Non empty duration
		if (i == length) {
            if (returnXSValues) { 
            	ctx.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
            			value.toString(), getDataTypeName()));
            }
			return false;
		}

		// Locate the time separator
		int timeSep = value.indexOf(TIME_SEPARATOR,i);
		// indexOf searches from past 'P', so timeSep is at least 1 and charAt(timeSep-1) stays in
		// range; a 'T' as last character fails.
		if (timeSep >= 0) {

			// Non empty duration
			if ((timeSep + 1) == length) {
	            if (returnXSValues) { 
	            	ctx.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
	            			value.toString(), getDataTypeName()));
	            }
				return false;
			}

			// T not too early
			char tmpC = value.charAt(timeSep-1);
			// The character before 'T' must be 'P' or a date designator, so a digit run cut by the
			// 'T', as in 'P1T2H' (timeSep 2, previous char '1'), fails.
			if ((tmpC != DURATION_INDICATOR) && (tmpC != YEAR_COMPONENT) && (tmpC != MONTH_COMPONENT) && 
				(tmpC != DAY_COMPONENT)) {

	            if (returnXSValues) { 
	            	ctx.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
	            			value.toString(), getDataTypeName()));
	            }

				return false;
			}
		}

		// max starts at 0, below every rank, so the first component passes the ordering tests.
		int max = 0;
		int currMax;
		// Start of the current number
		int i0 = i;
		for (;i < length; i++) {
			char c = value.charAt(i);
			// Digits only extend the current run; i0 moves past each non-digit at the end of the
			// iteration.
			if (CharacterClasses.isDigit(c)) continue;

			switch (c) {

			case YEAR_COMPONENT:
				// (i-1) == (i0-1) is simply i == i0: the designator has no digits before it, as in
				// 'PY'.
				if (!isComponentSupported(YEAR_COUNTER) || (max >= YEAR_COUNTER) || ((i-1) == (i0 - 1))) {
		            if (returnXSValues) { 
		            	ctx.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
		            			value.toString(), getDataTypeName()));
		            }
					return false;
				}
				max = YEAR_COUNTER;
				break;

			// For 'P1MT2M' (timeSep 3) the 'M' at index 2 sees max 0 and becomes months (2); the
			// 'M' at index 5 sees max 2, lies after the 'T', and becomes minutes (5).
			case MONTH_COMPONENT:
				// 'M' means months until something after months has been seen, and minutes from
				// then on. Once max reaches MONTH_COUNTER, an 'M' before the 'T', or without one, is rejected.
				currMax = (max < MONTH_COUNTER) ? MONTH_COUNTER : MINUTE_COUNTER;
				// MINUTE/MONTH disambiguation
				if (!isComponentSupported(currMax) || ((max >= MONTH_COUNTER) && (timeSep < 0 || i < timeSep)) || (max >= MINUTE_COUNTER) || ((i-1) == (i0 - 1))) {
		            if (returnXSValues) { 
		            	ctx.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
		            			value.toString(), getDataTypeName()));
		            }
					return false;
				}

				// Stores the same rank chosen for currMax above.
				max = (max < MONTH_COUNTER) ? MONTH_COUNTER : MINUTE_COUNTER;
				break;


			// Days are checked only for order and a non-empty digit run; isComponentSupported and
			// the 'T' position are not consulted.
			case DAY_COMPONENT:
				if ((max >= DAY_COUNTER) || ((i-1) == (i0 - 1))) {
		            if (returnXSValues) { 
		            	ctx.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
		            			value.toString(), getDataTypeName()));
		            }
					return false;
				}
				max = DAY_COUNTER;
				break;

			case HOUR_COMPONENT:
				// Hours and seconds are rejected when they appear before the 'T' separator, or without one.
				if (!isComponentSupported(HOUR_COUNTER) || (timeSep < 0 || i < timeSep) || (max >= HOUR_COUNTER) || ((i-1) == (i0 - 1))) {
		            if (returnXSValues) { 
		            	ctx.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
		            			value.toString(), getDataTypeName()));
		            }
					return false;
				}
				max = HOUR_COUNTER;
				break;

			case SECOND_COMPONENT:
				if (!isComponentSupported(SECOND_COUNTER) || (timeSep < 0 || i < timeSep) || (max >= SECOND_COUNTER) || ((i-1) == (i0 - 1))) {
		            if (returnXSValues) { 
		            	ctx.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
		            			value.toString(), getDataTypeName()));
		            }
					return false;
				}
				max = SECOND_COUNTER;
				break;

			case TIME_SEPARATOR:

				// Only if T present
				if (timeSep <= 0) {
		            if (returnXSValues) { 
		            	ctx.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
		            			value.toString(), getDataTypeName()));
		            }
					return false;
				}
				// A 'T' closes no digit run; passing it only moves i0 past it, so the next time
				// component needs its own digits.
				break;

			default:

				// Any other character splits the digit run without changing max. In 'PT1.5S' the
				// '.' at index 3 follows '1' (i0 2), then '5' feeds the 'S', which lies after the
				// 'T' and sets max to 6.
				if ((max >= SECOND_COUNTER) || ((i-1) == (i0 - 1))) {
		            if (returnXSValues) { 
		            	ctx.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
		            			value.toString(), getDataTypeName()));
		            }
					return false;
				}
			}

			i0 = i+1;
		}

		// Can not end with number
		if (CharacterClasses.isDigit(value.charAt(length-1))) {
            if (returnXSValues) { 
            	ctx.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
            			value.toString(), getDataTypeName()));
            }
			return false;
		}

		// Every digit run ended with a designator; 'P1Y2' fails the check above because its last
		// character is a digit.
		return true;
	}

	/*
	 * @see com.drabenix.validation.facets.ValidationFacet#getClassId()
	 */
	public final int getClassId() {
		return CLASS;
	}

	/**
	 * Enumeration, range and pattern facets go to super.merge; digit facets and any other class id
	 * return false.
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
		return new XSDDuration(schemaType, this);
	}
	
	public int getDataType() { return 19; }

	/**
	 * Asked with a counter rank before a designator is accepted; this class accepts every rank,
	 * and an override returning false makes that designator invalid.
	 */
	protected boolean isComponentSupported(int comp) {
		return true;
	}
}
