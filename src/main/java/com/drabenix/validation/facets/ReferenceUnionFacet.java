/*
 * Placeholder for a union whose member types are given only by name and must be resolved against a
 * document before use. Until resolved, any validation attempt reports the component as unresolved.
 * It collects pattern and enumeration restrictions as they are merged, and resolve builds a
 * UnionFacet from the named types found, then applies those restrictions. Other facet kinds are
 * refused.
 */
package com.drabenix.validation.facets;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.constraining.ConstrainingFacet;
import com.drabenix.validation.facets.constraining.Enumeration;
import com.drabenix.validation.facets.constraining.PatternFacet;
import com.drabenix.xml.types.TypedValue;

public class ReferenceUnionFacet implements ValidationFacet
{
	public static final int								CLASS = 56;

	private SchemaComponent		m_schemaComponent;
	/**
	 * Member type names in declaration order; resolve looks each one up in the document.
	 */
	private QName[]						m_facetNames;
	/**
	 * First pattern merged, with later patterns folded into it; null if none.
	 */
	private PatternFacet				m_patternFacet;
	private Enumeration					m_enumeration;

	public ReferenceUnionFacet(
		SchemaComponent schemaComponent ,
		QName[] facetNames
	)
	{
		m_schemaComponent = schemaComponent;
		m_facetNames = facetNames;
		m_patternFacet = null;
		m_enumeration = null;
	}

	public ReferenceUnionFacet( SchemaComponent schemaComponent, ReferenceUnionFacet facet )
	{
		m_schemaComponent = schemaComponent;
		// Copies share the name array and take their own copies of any pattern and enumeration already collected.
		m_facetNames = facet.m_facetNames;
		m_patternFacet = facet.m_patternFacet == null ? null : ( PatternFacet )facet.m_patternFacet.copy( schemaComponent );
		m_enumeration = facet.m_enumeration == null ? null : ( Enumeration )facet.m_enumeration.copy( schemaComponent );
	}

	/**
	 * Both validate methods report the component as unresolved, because only the UnionFacet
	 * returned by resolve can validate.
	 */
	public final void validate( TypedValue value ) throws TLException
	{
		throw ValidationConstraint.unresolvedComponent( m_schemaComponent.toString());
	}

	public final ConstrainingFacet getConstraining()
	{
		return null;
	}

	public void validate(
		ValidationContext context,
		CharArrayReference value,
		TypeAnnotation annotation
	) throws ValidationException
	{
		context.error( ValidationConstraint.unresolvedComponent( m_schemaComponent.toString()));
	}

	public ValidationFacet resolve(
		ValidationContext context,
		ValidationDocument document
	) throws ValidationException
	{
		UnionFacet unionFacet = new UnionFacet( m_schemaComponent );

		for ( int i = 0; i < m_facetNames.length; i++ )
		{
			// Names not found in the document are skipped without an error, so the union can end
			// up with fewer members than names.
			SchemaComponent stype = document.getType( m_facetNames[ i ]);
			if ( stype != null )
				unionFacet.add( stype.getValidationFacet());
		}


		// Member types are added before the pattern and enumeration are merged, so the union holds
		// all its members when the restrictions are applied.
		if ( m_patternFacet != null )
			unionFacet.merge( context, m_patternFacet, false );


		if ( m_enumeration != null )
			unionFacet.merge( context, m_enumeration, false );

		return unionFacet;
	}

	/**
	 * The first facet of each kind is stored as given, not copied, so later merges of that kind
	 * modify the caller's facet object.
	 */
	public boolean merge(
		ValidationContext context,
		ValidationFacet facet,
		boolean isRestriction
	) throws ValidationException
	{
		switch ( facet.getClassId())
		{
			// enumeration
			case Enumeration.CLASS :
				if ( m_enumeration != null )
					m_enumeration.merge( context, facet, false );
				else m_enumeration = ( Enumeration )facet;
				break;
			// pattern
			case PatternFacet.CLASS :
				if ( m_patternFacet != null )
					m_patternFacet.merge( context, facet, false );
				else m_patternFacet = ( PatternFacet )facet;	
				break;
			// Only pattern and enumeration can restrict a union here; anything else returns false.
			default :
				return false;
		}
		return true;
	}

	public ValidationFacet copy( SchemaComponent schemaComponent )
	{
		return new ReferenceUnionFacet( schemaComponent, this );
	}

	public int getClassId()
	{
		return CLASS;
	}

	public final CharArrayReference getName()
	{
		return NAME;
	}

	private static final CharArrayReference NAME = new CharString( "union" );
}
