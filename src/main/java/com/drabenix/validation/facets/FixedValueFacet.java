/*
 * Checks that an element or attribute value equals a fixed value by comparing typed values of the
 * component's basic type. The fixed text is turned into a typed value lazily and cached, and the
 * incoming value comes from the annotation the caller supplies. A mismatch, or a comparison that
 * throws, is reported to the context as an invalid fixed value. It holds no constraining facets
 * and accepts no merges.
 */
package com.drabenix.validation.facets;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.constraining.ConstrainingFacet;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.TypedValueFactory;

public class FixedValueFacet implements ValidationFacet
{
	public static final int				CLASS = 3;

	private final SchemaComponent		m_schemaComponent;
	/**
	 * Copied on construction, so later changes to the caller's buffer do not alter the fixed
	 * value.
	 */
	private final CharArrayReference	m_fixedValue;
	/**
	 * Typed form of the fixed value, built on first use and rebuilt when the incoming value's type
	 * id differs from the component's basic type.
	 */
	private TypedValue					m_typedValue;

	public static final CharString		NAME = new CharString( "fixed" );

	public FixedValueFacet( SchemaComponent schemaComponent , CharArrayReference fixedValue )
	{
		m_schemaComponent = schemaComponent;
		m_fixedValue = fixedValue != null ? fixedValue.copy( true ) : null;
	}

	/**
	 * Copies share the fixed value reference; the cached typed form starts empty and is rebuilt on
	 * first validation.
	 */
	private FixedValueFacet( SchemaComponent schemaComponent, FixedValueFacet facet )
	{
		m_schemaComponent = schemaComponent;
		m_fixedValue = facet.m_fixedValue;
	}

	public final void validate( TypedValue value ) throws TLException
	{
		TypeAnnotation annotation = new TypeAnnotation();
		annotation.setTypedValue( value );
		validate( null, value, annotation );
	}

	public final ConstrainingFacet getConstraining()
	{
		return null;
	}

	public int getClassId()
	{
		return CLASS;
	}

	public CharArrayReference getFacetName()
	{
		return NAME;
	}

	public void validate( ValidationContext context,
						  CharArrayReference value,
						  TypeAnnotation annotation ) throws ValidationException
	{
		assert annotation != null : "FixedValueFacet::validate(): typeAnnotation is null";

		boolean result = true;
		TypedValue typedValue = annotation.getTypedValue();

		int type = m_schemaComponent.getBasicType();

		if ( m_typedValue == null || type != typedValue.getTypeId())
			m_typedValue = TypedValueFactory.typedValueFor( type, m_fixedValue );

		// An empty typed value gets the lexical text attached so the comparison sees the actual
		// value.
		if ( typedValue.isEmpty())
			typedValue.attach( value );

		try
		{
			// Equal means compare returns 0; a null typed form from the factory also counts as a
			// mismatch.
			result = m_typedValue != null && m_typedValue.compare( annotation.getTypedValue()) == 0;
		}
		catch ( TLException e )
		{
			result = false;
		}

		if ( !result )
			context.error( ValidationConstraint.invalidFixedValue( m_schemaComponent.toString(),
					(( CharSequence )value ).toString(), (( CharSequence )m_fixedValue ).toString()));
	}

	public ValidationFacet copy( SchemaComponent schemaComponent )
	{
		return new FixedValueFacet( schemaComponent, this );
	}

	public final CharArrayReference getName()
	{
		return NAME;
	}

	public final ValidationFacet resolve( ValidationContext context, ValidationDocument document ) throws ValidationException
	{
		return this;
	}

	/**
	 * A fixed value cannot be restricted further, so every facet is refused.
	 */
	public final boolean merge( ValidationContext context, ValidationFacet facet, boolean isRestriction )
		throws ValidationException
	{
		return false;
	}

	public final CharArrayReference getValue()
	{
		return m_fixedValue;
	};
}
