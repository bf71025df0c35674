/*
 * Base for facets that check one simple value, first against a built-in data type and then against
 * its constraining facets. validate normalizes whitespace in the lexical value and fills the
 * caller's annotation with the schema type and a typed value from the context. It then asks the
 * subclass's validateType for the lexical check and runs the held ConstrainingFacet only if that
 * check passes. merge screens each incoming facet by kind and checks every enumerated value
 * against this type before handing the facet to the ConstrainingFacet. Subclasses supply
 * validateType and getDataType, and may choose a different whitespace mode.
 */
package com.drabenix.validation.facets;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.Attribute;
import com.drabenix.validation.Element;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.facets.constraining.ConstrainingFacet;
import com.drabenix.validation.facets.constraining.Enumeration;
import com.drabenix.validation.facets.constraining.FractionDigits;
import com.drabenix.validation.facets.constraining.LengthFacet;
import com.drabenix.validation.facets.constraining.MaxExclusive;
import com.drabenix.validation.facets.constraining.MaxInclusive;
import com.drabenix.validation.facets.constraining.MaxLength;
import com.drabenix.validation.facets.constraining.MinExclusive;
import com.drabenix.validation.facets.constraining.MinInclusive;
import com.drabenix.validation.facets.constraining.MinLength;
import com.drabenix.validation.facets.constraining.PatternFacet;
import com.drabenix.validation.facets.constraining.TotalDigits;
import com.drabenix.validation.facets.constraining.WhiteSpaceFacet;
import com.drabenix.xml.types.TypedValue;

public abstract class AbstractAtomicFacet implements ValidationFacet
{
	private SchemaComponent						m_schemaComponent;
	/**
	 * Holds the range, length, pattern, enumeration and whitespace rules; merge recreates it if a
	 * subclass has set it to null.
	 */
	protected ConstrainingFacet					m_restrictions;
	/**
	 * One scratch annotation reused by the typed-value validate and by the enumeration checks in
	 * merge; merge resets it after each value.
	 */
	private final TypeAnnotation				m_emptyTypeAnnotation;

	public AbstractAtomicFacet( SchemaComponent schemaComponent )
	{
		m_schemaComponent = schemaComponent;
		m_restrictions = new ConstrainingFacet( schemaComponent );
		m_emptyTypeAnnotation = new TypeAnnotation();
	}

	/**
	 * Copy constructor: the constraining rules are copied and rebound to the new component, so
	 * restricting the copy leaves the source unchanged.
	 */
	protected AbstractAtomicFacet( SchemaComponent schemaComponent, AbstractAtomicFacet facet )
	{
		m_schemaComponent = schemaComponent;
		m_restrictions = (ConstrainingFacet)facet.m_restrictions.copy( schemaComponent );
		m_emptyTypeAnnotation = new TypeAnnotation();
	}

	/**
	 * Returns null when there is no component; elements and attributes report their base type's
	 * name rather than their own.
	 */
	public final QName getTypeName()
	{
		QName result = null;

		if ( m_schemaComponent != null )
		{
			int classId = m_schemaComponent.getClassId();

			// component classes 1 and 2 report the name of their base type
			if ( classId == Element.CLASS || classId == Attribute.CLASS )
				result = m_schemaComponent.getBase().getName();
			else
				result = m_schemaComponent.getName();
		}

		return result;
	}

	/**
	 * Checks an already typed value against the constraining facets only, with no context; the
	 * typed value itself is passed as the lexical value.
	 */
	public final void validate( TypedValue typedValue ) throws TLException
	{
		m_emptyTypeAnnotation.setTypedValue( typedValue );
		validateSemantic( null, typedValue, m_emptyTypeAnnotation );
	}

	public final ConstrainingFacet getConstraining()
	{
		return m_restrictions;
	}

	/**
	 * A null lexValue counts as an empty value: it skips normalization and the type check but
	 * still goes through the constraining facets.
	 */
	public void validate( ValidationContext context,
						  CharArrayReference lexValue,
						  TypeAnnotation annotation ) throws ValidationException
	{
		assert context != null : "AbstractAtomicFacet::validate(): validationContext is null.";

		CharArrayReference	value = null;
		TypedValue			typedValue = null;

		try
		{
			// whiteSpace normalization occurs on a lexical level

			value = lexValue != null ? m_restrictions.normalize( lexValue, getWhiteSpace( context.isDTDBased())) : null;

			if ( annotation != null )
			{
				annotation.setSchemaType( getSchemaComponent());

				// Normalization returns a different reference only when it changed the text, so
				// identity shows whether the value needed it.
				if ( value != lexValue )
					annotation.noteValueRequiredNormalization();

				int type = getDataType();
				// A negative data type means no typed value is built, and the annotation's typed
				// value is left untouched.
				if ( type >= 0 )
				{
					typedValue = context.getTypedValue( type );
					annotation.setTypedValue( typedValue );
					if ( lexValue != null )
						typedValue.attach( value );
					else
						typedValue.makeEmpty();
				}
			}

			// The type check runs with errorOnFailure true, so a lexical failure is reported and
			// the constraining facets are skipped.
			if ( lexValue == null || validateType( context, value, annotation, true ))
				validateSemantic( context, value, annotation );
		}
		finally
		{
			// Releases the normalized reference on every exit, including when validation throws.
			if ( value != null )
			{
				value.release();
				value = null;
			}
		}
	}

	/**
	 * Returns whether the lexical form is valid for the data type; when errorOnFailure is true, a
	 * failure is also reported through the context.
	 */
	protected abstract boolean validateType( ValidationContext context,
											 CharArrayReference value,
											 TypeAnnotation annotation,
											 boolean errorOnFailure ) throws ValidationException;

	/**
	 * The data type id used to fetch a typed value from the context; callers treat negative values
	 * as none.
	 */
	protected abstract int getDataType();

	protected void validateSemantic( ValidationContext context,
									 CharArrayReference value,
									 TypeAnnotation annotation ) throws ValidationException
	{
		if ( m_restrictions != null )
			m_restrictions.validate( context, value, annotation );
	}

	/**
	 * Collapse is the default whatever the DTD flag is; subclasses override this to keep more
	 * whitespace.
	 */
	protected int getWhiteSpace( boolean isDTD )
	{
		return WhiteSpaceFacet.COLLAPSE;
	}

	/**
	 * Returns false only for an unrecognized facet kind; once the kind is accepted it returns
	 * true, even when the ConstrainingFacet rejects the combination and an error is reported.
	 */
	public boolean merge( ValidationContext context, ValidationFacet facet, boolean isRestriction )
		throws ValidationException
	{
		if ( m_restrictions == null )
			m_restrictions = new ConstrainingFacet( m_schemaComponent );

		switch( facet.getClassId())
		{
			case FractionDigits.CLASS:
			case LengthFacet.CLASS:
			case MaxExclusive.CLASS:
			case MaxInclusive.CLASS:
			case MaxLength.CLASS:
			case MinExclusive.CLASS:
			case MinInclusive.CLASS:
			case MinLength.CLASS:
			case PatternFacet.CLASS:
			case TotalDigits.CLASS:
			case WhiteSpaceFacet.CLASS:
				break;

			// enumeration: every enumerated value must be valid for this type
			case Enumeration.CLASS:
			{
				Enumeration	enums = (Enumeration)facet;
				int 		size = enums.getSize();
				CharArrayReference	enum_v;
				// Forces errors to be thrown so each enumerated value's failure can be caught
				// below; the previous setting is returned and restored in the outer finally.
				boolean emptyOK = context.forceExceptions( true );

				try
				{
				for ( int i = 0; i < size; i++ )
				{
					enum_v = enums.getEnumeratedValue( i );
					try
					{
						// ID validation is turned off while an enumeration value is checked and
						// turned back on afterwards, even if the check throws.
						context.enableIDValidation( false );
						validate( context, enum_v, m_emptyTypeAnnotation );
					}
					catch ( ValidationException e )
					{
						// The type failure is wrapped as the cause of an enumeration-restriction
						// error, so the report names both the value and this component.
						SchemaComponentConstraint c = SchemaComponentConstraint.enumerationValidRestriction( enum_v.toString(),
			    						getSchemaComponent().toString() );
						c.initCause( e );
						context.error( c );
					}
					finally
					{
						// Clears what the value's validation left in the shared annotation before
						// the next value is checked.
						m_emptyTypeAnnotation.reset();
						context.enableIDValidation( true );
					}
				}
				}
				finally
				{
					context.forceExceptions( emptyOK );
				}
				break;
			}

			default:
				assert false : "AbstractAtomicFacet::merge(): unknown facet.";
				return false;
		}

		// The kind check above only screens the facet; the ConstrainingFacet decides whether it
		// can be combined with the rules already held.
		if ( !m_restrictions.merge( context, facet, isRestriction ))
		{
			context.error( SchemaComponentConstraint.applicableFacets( getName().toString(),
																	   facet.getName().toString()));

			return true;
		}
		return true;
	}

	/**
	 * Atomic facets refer to no other named types, so resolving yields the facet itself.
	 */
	public ValidationFacet resolve( ValidationContext context, ValidationDocument document ) throws ValidationException
	{
		return this;
	}

	public final SchemaComponent getSchemaComponent()
	{
		return m_schemaComponent;
	}

	protected void setWhiteSpace( int value )
	{
		// Only collapse, replace and preserve are accepted, and only when assertions are enabled.
		assert value == WhiteSpaceFacet.COLLAPSE ||
		       value == WhiteSpaceFacet.REPLACE ||
		       value == WhiteSpaceFacet.PRESERVE : "AbstractAtomicFacet::setWhiteSpace(): unknown whiteSpace type.";
		m_restrictions.setWhiteSpace( value );
	}
}
