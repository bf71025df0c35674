package com.drabenix.validation.facets.constraining;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.exception.SchemaRepresentationConstraint;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.simple.XSDBoolean;
import com.drabenix.validation.facets.simple.XSDPositiveInteger;
import com.drabenix.xml.types.XSBase64Binary;

/**
 *
 * LengthFacet implements the "length" facet and holds the shared minimum/maximum length logic
 * that MinLength and MaxLength build on. It checks list item counts, base64 and hexBinary octet
 * counts, and the character length of other values.
 *
 */
public class LengthFacet extends RestrictionFacet {
	////////// static form of the object's class id //////////////
	public final static int CLASS = 63;
		
	//////////////////////// data ///////////////////////
	protected int m_maxLength; // minLength and maxLength are assumed to be positive integers,so we
	protected int m_minLength; // can set minLength to something <0 and do faster integer comparisons.
	protected boolean m_isMaxFixed;
	protected boolean m_isMinFixed;

	/**
	 * INFINITY means "no maximum". Every "length > m_maxLength" test must also check != INFINITY,
	 * or -1 would reject every length as too long.
	 */
	protected static final int INFINITY = -1;
	/**
	 * NEG_INFINITY means "no minimum". It is a different value from INFINITY, so merge can tell an
	 * absent min from an absent max.
	 */
	protected static final int NEG_INFINITY = -2;

	/**
	 * Local name of the "length" facet.
	 */
	protected static final CharArrayReference LENGTH_NAME = new CharString("length");

	/**
	 * Local name of the "maxLength" facet.
	 */
	protected static final CharArrayReference MAX_LENGTH_NAME = new CharString("maxLength");

	/**
	 * Local name of the "minLength" facet.
	 */
	protected static final CharArrayReference MIN_LENGTH_NAME = new CharString("minLength");

	//////////////////// constructors ////////////////////
	/**
	 * @param schemaComponent		is the attached schema component that provide the context for this facet.
	 * @param length				is the string containing the length XML schema attribute. The value must be a
	 *								nonNegativeInteger.
	 * @param fixed					is the string containing whether the length is fixed or not.
	 * @throws ValidationException 
	 */
	public LengthFacet(ValidationContext context, SchemaComponent schemaComponent,
					   CharArrayReference length, CharArrayReference fixed) 
	throws ValidationException
	{
		super(schemaComponent);
		
		// The max is parsed before it is copied into the min, so both limits hold the same value
		// and validate() accepts only exactly that length. If the value is missing or invalid and
		// the error report returns, both stay at their int default of 0.
		parseMaxLengthValue(context, length);
		parseMaxLengthFixed(context, fixed);
		
		// code for minLength, in the constructor, rather than parsing. Note the m_isMinFixed is
		// assigned identical to m_isMaxFixed to help simplify further code.
		m_minLength = m_maxLength;
		m_isMinFixed = m_isMaxFixed;
	}

	/** Builds a facet from already known limits.
	 */
	protected LengthFacet(SchemaComponent schemaComponent, int minLength, int maxLength, boolean isMinFixed, boolean isMaxFixed)
	{
		super( schemaComponent );

		m_minLength  = minLength;
		m_maxLength  = maxLength;
		m_isMinFixed = isMinFixed;
		m_isMaxFixed = isMaxFixed;
	}

	/**
	 * @param	schemaComponent		is the facet's hosting schema component
	 * @param   facet				is the actual LengthFacet to copy
	 */
	protected LengthFacet(SchemaComponent schemaComponent, LengthFacet facet)
	{
		super(schemaComponent);

		// Copies the limits and fixed flags only. The new facet reports against the given schema
		// component, not the source's.
		m_minLength  = facet.m_minLength;
		m_isMinFixed = facet.m_isMinFixed;
		m_maxLength  = facet.m_maxLength;
		m_isMaxFixed = facet.m_isMaxFixed;
	}

	/////////////////// RestrictionFacet /////////////////
	public void validate(ValidationContext 	context, 
						 CharArrayReference lexicalValue,
						 TypeAnnotation 	typeAnnotation)
	throws ValidationException
	{
		// Asserts run only with -ea. The final branch still treats a null lexicalValue as length
		// 0.
		assert lexicalValue != null : "LengthFacet::validate(): length is null.";
		assert typeAnnotation != null : "LengthFacet::validate(): typeAnnotation is null.";
		// List types are measured by item count, not characters, and use the list-specific error
		// report.
		if (typeAnnotation.isListType())
		{
			int length = typeAnnotation.getListCount();
			// The min is tested first, so a value gets at most one length error.
			if (m_minLength!=NEG_INFINITY && length < m_minLength)
				listMinLengthInvalid(context, lexicalValue, length);
			else if (m_maxLength!=INFINITY && length > m_maxLength)
				listMaxLengthInvalid(context, lexicalValue, length);
		}
		else if (typeAnnotation.getBasicType() == 11)
		{
			// base64 gets special treatment.
			XSBase64Binary base64 = (XSBase64Binary) typeAnnotation.getTypedValue();
			// The length comes from the typed value rather than the lexical text, because base64
			// does not map one character to one octet (4 characters encode 3 octets).
			int length = base64.getComputedLength();
			if (m_minLength!=NEG_INFINITY && length < m_minLength)
				minLengthInvalid(context, lexicalValue, length);
			else if (m_maxLength!=INFINITY && length > m_maxLength)
				maxLengthInvalid(context, lexicalValue, length);
		}
		else if (typeAnnotation.getBasicType() == 28)
		{
			// a hexBinary is 2 digits per byte, need to shift one for octets
			int length = lexicalValue.length()>>1;
			// Halving the character count gives octets: "0A1B" has 4 characters and is 2 octets.
			// An odd count rounds down, so 5 characters count as 2.
			if (m_minLength!=NEG_INFINITY && length < m_minLength)
				minLengthInvalid(context, lexicalValue, length);
			else if (m_maxLength!=INFINITY && length > m_maxLength)
				maxLengthInvalid(context, lexicalValue, length);
		}
		else
		{
			// The null check only matters when assertions are disabled. A null value then counts
			// as length 0.
			int length = lexicalValue==null ? 0 : lexicalValue.length();
			if (length < m_minLength && m_minLength!=NEG_INFINITY)
				minLengthInvalid(context, lexicalValue, length);
			else if (length > m_maxLength && m_maxLength!=INFINITY)
				maxLengthInvalid(context, lexicalValue, length);
		}
	}

	/**
	 * Only length-family facets are merged. Any other facet returns false and this facet is left
	 * unchanged.
	 */
	public boolean merge(ValidationContext 	context, 
						 ValidationFacet	facet, 
						 boolean			validRestriction)
	throws ValidationException
	{
		assert facet!=null : "LengthFacet::merge(): facet is null";

		// Dispatch uses class ids rather than instanceof, so each subclass must return its own
		// CLASS from getClassId().
		switch ( facet.getClassId() )
		{
		case CLASS              : // LengthFacet
		case MaxLength.CLASS    : // MaxLength
		case MinLength.CLASS    : // MinLength
			mergeLength(context, (LengthFacet)facet);
			return true;
		default 			 	: // unknown
			return false;
		}
	}

	public ValidationFacet copy(SchemaComponent schemaComponent) 
	{
		return new LengthFacet(schemaComponent, this);
	}

	/**
	 * @return Returns the classId.
	 */
	public int getClassId() 
	{
		return CLASS;
	}

	public CharArrayReference getName()
	{
		return LENGTH_NAME;
	}

	/**
	 * Reads into m_maxLength only. A missing or unparsable value reports an error and leaves the
	 * current max untouched.
	 */
	protected void parseMaxLengthValue(ValidationContext context, CharArrayReference max)
	throws ValidationException
	{
		if (max!=null)
		{
			Integer value = XSDPositiveInteger.parse(max);
			if (value!=null)
			{
				m_maxLength = value.intValue();
			}
			else
			{
				ValidationException exception;
				// LengthFacet reuses this parser, so it reports the error under the "length" name
				// rather than "maxLength".
				if ( getClassId() == LengthFacet.CLASS )
					exception = SchemaRepresentationConstraint.lengthInvalidValue(getSchemaComponent().toString(), max.toString());
				else
					exception = SchemaRepresentationConstraint.maxLengthInvalidValue(getSchemaComponent().toString(), max.toString());
				context.error(exception);
			}
		}
		else
		{
			ValidationException exception = SchemaRepresentationConstraint.maxLengthMissingValue(getSchemaComponent().toString());
			context.error(exception);
		}
	}

	/**
	 * Same as parseMaxLengthValue, but it sets m_minLength and reports minLength errors.
	 */
	protected void parseMinLengthValue(ValidationContext context, CharArrayReference min)
	throws ValidationException
	{
		if (min!=null)
		{
			Integer value = XSDPositiveInteger.parse(min);
			if (value!=null)
			{
				m_minLength= value.intValue();
			}
			else
			{
				ValidationException exception;
				if ( getClassId() == LengthFacet.CLASS )
					exception = SchemaRepresentationConstraint.lengthInvalidValue(getSchemaComponent().toString(), min.toString());
				else
					exception = SchemaRepresentationConstraint.minLengthInvalidValue(getSchemaComponent().toString(), min.toString());
				context.error(exception);
			}
		}
		else
		{
			ValidationException exception = SchemaRepresentationConstraint.minLengthMissingValue(getSchemaComponent().toString());
			context.error(exception);
		}
	}

	protected void parseMaxLengthFixed(ValidationContext context, CharArrayReference fixed) 
	throws ValidationException
	{
		// A null result means the fixed text is not a valid boolean. That case reports an error
		// and keeps the current flag.
		Boolean parsedFixed = XSDBoolean.parse(fixed, false);
		if ( parsedFixed != null )
		{
			m_isMaxFixed = parsedFixed.booleanValue();
		}
		else {
			ValidationException exception = SchemaRepresentationConstraint.
											fixedValueInvalid(getSchemaComponent().toString(), 
											                  getMaxFacetName().toString(), 
											                  fixed.toString());
			context.error(exception);
		}
	}

	protected void parseMinLengthFixed(ValidationContext context, CharArrayReference fixed) 
	throws ValidationException
	{
		Boolean parsedFixed = XSDBoolean.parse(fixed, false);
		if ( parsedFixed != null )
		{
			m_isMinFixed = parsedFixed.booleanValue();
		}
		else {
			ValidationException exception = SchemaRepresentationConstraint.
			fixedValueInvalid(getSchemaComponent().toString(), 
			getMinFacetName().toString(), 
			fixed.toString());
			context.error(exception);
		}
	}

	/**
	 * The list error reports the min bound that was violated, while listMaxLengthInvalid reports
	 * the max.
	 */
	protected void listMinLengthInvalid(ValidationContext context, CharArrayReference value, int actualLength)
	throws ValidationException
	{
		ValidationException exception = ValidationConstraint.
										listLengthInvalid(getSchemaComponent().toString(),
				    				                      value!=null?value.toString():"{empty}",
				    				                      actualLength, m_minLength);
		context.error(exception);
	}

	protected void listMaxLengthInvalid(ValidationContext context, CharArrayReference value, int actualLength)
	throws ValidationException
	{
		ValidationException exception = ValidationConstraint.
										listLengthInvalid(getSchemaComponent().toString(),
				    				                      value!=null?value.toString():"{empty}",
				    				                      actualLength, m_maxLength);
		context.error(exception);
	}

	protected void minLengthInvalid(ValidationContext context, CharArrayReference value, int actualLength)
	throws ValidationException
	{
		ValidationException exception = ValidationConstraint.
										lengthInvalid(getSchemaComponent().toString(),
									                  value!=null?value.toString():"{empty}",
									                  actualLength, m_minLength);
		context.error(exception);
	}

	protected void maxLengthInvalid(ValidationContext context, CharArrayReference value, int actualLength)
	throws ValidationException
	{
		ValidationException exception = ValidationConstraint.
										lengthInvalid(getSchemaComponent().toString(),
											          value!=null?value.toString():"{empty}",
											          actualLength, m_maxLength);
		context.error(exception);
	}

	/**
	 * Merges a length-family facet from a derived restriction into this one. Limits change only
	 * when every check passes.
	 */
	protected void mergeLength(ValidationContext context, LengthFacet facet)
	throws ValidationException
	{
		int oldId = getClassId();
		int newId = facet.getClassId();

		// first check for user mixed up length and minLength and/or maxLength in form:
		//        <facet name="length" .../>
		//        <facet name={minLength} .../>
		if ( oldId == CLASS )
		{
			// With length already present, a minLength or maxLength is reported and this method
			// returns before any limit can change.
			if (newId == MinLength.CLASS )
			{
				ValidationException exception =	SchemaComponentConstraint.
												lengthMinLengthMaxLength(getSchemaComponent().toString(),
										 						         MIN_LENGTH_NAME.toString(), LENGTH_NAME.toString());
				context.error(exception);
				return;
			}
			if ( newId == MaxLength.CLASS )
			{
				ValidationException exception =	SchemaComponentConstraint.
				lengthMinLengthMaxLength(getSchemaComponent().toString(),
						MAX_LENGTH_NAME.toString(), LENGTH_NAME.toString());
				context.error(exception);
				return;
			}
		}
		else if ( newId == CLASS )
		{
			if (oldId == MinLength.CLASS )
			{
				ValidationException exception =	SchemaComponentConstraint.
												lengthMinLengthMaxLength(getSchemaComponent().toString(),
					                                                     LENGTH_NAME.toString(), MIN_LENGTH_NAME.toString());
				context.error(exception);
			}
			else
			{
				ValidationException exception =	SchemaComponentConstraint.
				lengthMinLengthMaxLength(getSchemaComponent().toString(),
						LENGTH_NAME.toString(), MAX_LENGTH_NAME.toString());
				context.error(exception);
			}
			return;
		}

		// a fixed facet may not be modified
		if ( m_isMinFixed )
		{
			ValidationException exception =	SchemaComponentConstraint.
											fixedFacetModification(getSchemaComponent().toString(),
							   				getMinFacetName().toString());
			context.error(exception);
		} 
		else if ( m_isMaxFixed )
		{
			ValidationException exception =	SchemaComponentConstraint.
											fixedFacetModification(getSchemaComponent().toString(),
							   				getMaxFacetName().toString());
			context.error(exception);
		}
		else
		{
			// assuming that the existing, new constraints on min/max are valid (by previous constraints	
			// and the code above), just need to ensure that value being merged in doesn't cause problems. 
			int newMinLength = facet.m_minLength;
			int newMaxLength = facet.m_maxLength;
			// Example: an existing max of 5 and a new min of 8 make an empty range, so this is
			// rejected.
			if ( newMinLength > m_maxLength && m_maxLength != INFINITY )
			{
				// minLengthLessThanEqualToMaxLength error: new min would be bigger than existing max
				ValidationException exception =	SchemaComponentConstraint.
												minLengthLessThanEqualToMaxLength(getSchemaComponent().toString(),
												newMinLength, m_maxLength);
				context.error(exception);
			}

			else if ( newMinLength != NEG_INFINITY && m_minLength > newMinLength )
			{
				// minLengthValidRestriction error: new min is less restrictive (smaller) than existing min
				ValidationException exception =	SchemaComponentConstraint.
												minLengthValidRestriction(getSchemaComponent().toString(),
							 					newMinLength, m_minLength);
				context.error(exception);
			}

			else if ( m_maxLength != INFINITY && m_maxLength < newMaxLength )
			{
				// maxLengthValidRestriction error: new max is less restrictive (larger) than existing max
				ValidationException exception =	SchemaComponentConstraint.
												maxLengthValidRestriction(getSchemaComponent().toString(),
						 				        newMaxLength, m_maxLength);
				context.error(exception);
			}
			else
			{
				// all the error cases have been checked, so now just need to correct the current limits
				if ( newMinLength != NEG_INFINITY )
				{
					m_minLength = newMinLength;
					m_isMinFixed = facet.m_isMinFixed;
				}
				if ( newMaxLength != INFINITY )
				{
					m_maxLength = newMaxLength;
					m_isMaxFixed = facet.m_isMaxFixed;
				}
			}
		}
	}

	/**
	 * The function to obtain the maximum facet name.
	 * @return the string <i>maxLength</i> or <i>length</i> depending on the classId.
	 */
	private final CharArrayReference getMaxFacetName()
	{
		// A length facet holds min and max together, so both names resolve to "length" in its
		// error messages.
		return (getClassId() == CLASS) ? LENGTH_NAME : MAX_LENGTH_NAME;
	}

	/**
	 * The function to obtain the minimum facet name.
	 * @return the string <i>minLength</i> or <i>length</i> depending on the classId.
	 */
	private final CharArrayReference getMinFacetName()
	{
		return (getClassId() == CLASS) ? LENGTH_NAME : MIN_LENGTH_NAME;
	}
}
