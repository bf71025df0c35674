/*
 * Validates a whitespace-separated list by splitting the collapsed text into items and checking
 * each with an atomic item facet. The annotation is marked as a list and records the item count,
 * while each item is validated against a scratch annotation. Length facets apply to the list
 * itself through the base class, enumeration and pattern facets go to the item facet, and range or
 * whitespace facets are rejected for lists. The item facet must be set through setValidationFacet
 * before validation, naming or data type lookup.
 */
package com.drabenix.validation.facets;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.DataTypes;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.constraining.Enumeration;
import com.drabenix.validation.facets.constraining.LengthFacet;
import com.drabenix.validation.facets.constraining.MaxExclusive;
import com.drabenix.validation.facets.constraining.MaxInclusive;
import com.drabenix.validation.facets.constraining.MaxLength;
import com.drabenix.validation.facets.constraining.MinExclusive;
import com.drabenix.validation.facets.constraining.MinInclusive;
import com.drabenix.validation.facets.constraining.MinLength;
import com.drabenix.validation.facets.constraining.PatternFacet;
import com.drabenix.validation.facets.constraining.WhiteSpaceFacet;

public class ListFacet extends AbstractAtomicFacet
{
	public static final int CLASS = 5;
	/**
	 * Item facet; null until setValidationFacet succeeds, and most methods assume it is set.
	 */
	protected AbstractAtomicFacet	m_validationFacet;

	private static final CharArrayReference LIST_OF = new CharString( "list of " );

	public ListFacet( SchemaComponent schemaComponent )
	{
		super( schemaComponent );
	}

	/**
	 * The item facet is copied too, so the two lists can be restricted independently.
	 */
	protected ListFacet( SchemaComponent schemaComponent, ListFacet facet )
	{
		super( schemaComponent, facet );
		if ( facet.m_validationFacet != null )
			m_validationFacet = (AbstractAtomicFacet)facet.m_validationFacet.copy( schemaComponent );
	}

    public int getClassId()
    {
        return CLASS;
    }

	/**
	 * Scans for runs of non-whitespace characters. For example, "a  bc" has length 5: the first
	 * item is "a" (0 to 1), the scan skips the two spaces, and the trailing item "bc" (3 to 5)
	 * ends at the string's end and is validated after the loop, leaving index at 2.
	 */
	protected boolean validateType( ValidationContext context,
							   	    CharArrayReference value,
						  		    TypeAnnotation annotation,
						  		    boolean issueExceptions ) throws ValidationException
	{
		assert m_validationFacet != null : "ListFacet::validate(): m_validationFacet is null.";
		assert value != null : "ListFacet::validate(): value is null.";

		if ( annotation != null )
			annotation.makeListType();

		// Items share one scratch annotation, so the list's own annotation only receives the list
		// mark and the count.
		TypeAnnotation temp = new TypeAnnotation();
		boolean	result = false;

		int length = value.length();
		int startIndex = -1;
		int index = 0;

		for ( int i = 0; i < length ; i++)
		{
			if ( CharacterClasses.isWhitespace( value.charAt( i )))
				continue;

			startIndex = i;
			// Skips the first character of the item, which is already known not to be whitespace;
			// the outer loop's increment then steps past the space that ended it.
			i++;

			for ( ; i < length ; i++ )
			{
				if ( CharacterClasses.isWhitespace( value.charAt( i )))
				{
					m_validationFacet.validate( context, value.getSubSequence( startIndex , i ), temp );
					index++;
					startIndex = -1;
					break;
				}
			}
		}

		if ( startIndex >= 0 )
		{
			m_validationFacet.validate( context, value.getSubSequence( startIndex , length ), temp );
			index++;
		}

		// An empty or all-whitespace value has no items, so it fails, and it is reported only when
		// issueExceptions is set.
		if ( index != 0 )
		{
			result = true;

			if ( annotation != null )
				annotation.setListCount( index );
		}
		else if ( issueExceptions )
			context.error( ValidationConstraint.simpleTypeValidation( getSchemaComponent().toString(),
					 	value.toString(),
						DataTypes.NAMES[ getDataType()].toString()));

		return result;
	}

	/**
	 * Facet kinds not named below fall through and return false without reporting an error.
	 */
	public boolean merge( ValidationContext context, ValidationFacet facet, boolean isRestriction )
		throws ValidationException
	{
		switch ( facet.getClassId())
		{
    		// enumeration and pattern apply to the item type
    		case Enumeration.CLASS :
    		case PatternFacet.CLASS :
				return m_validationFacet.merge( context, facet, isRestriction );

    		case LengthFacet.CLASS :
    		case MaxLength.CLASS :
    		case MinLength.CLASS :
			    return super.merge( context, facet, isRestriction );

    		case MaxExclusive.CLASS :
    		case MaxInclusive.CLASS :
    		case MinExclusive.CLASS :
    		case MinInclusive.CLASS :
    		case WhiteSpaceFacet.CLASS :
			    context.error( SchemaComponentConstraint.listDerivationInvalid( facet.getName().toString(),
			    																getSchemaComponent().toString()));
				break;
		}
		return false;
	}
	
	public ValidationFacet copy( SchemaComponent schemaComponent )
	{
		return new ListFacet( schemaComponent, this );
	}

	protected int getDataType()
	{
		return m_validationFacet.getDataType();
	}

	/**
	 * Builds a new "list of <item name>" buffer on each call.
	 */
	public CharArrayReference getName()
	{
		return new UnsyncStringBuffer().append( LIST_OF ).append( m_validationFacet.getName());
	}

	protected int getWhiteSpace( boolean hasDTD )
	{
		return WhiteSpaceFacet.COLLAPSE;
	}

	/**
	 * A facet that is not atomic is reported as an error and leaves the current item facet
	 * unchanged.
	 */
	public final void setValidationFacet( ValidationContext context, ValidationFacet facet ) throws ValidationException
	{
		if ( !( facet instanceof AbstractAtomicFacet ) )
			context.error( SchemaComponentConstraint.listOfAtomic( getSchemaComponent().toString(),
					facet.toString()));
		else
			m_validationFacet = (AbstractAtomicFacet)facet;
	}
}
