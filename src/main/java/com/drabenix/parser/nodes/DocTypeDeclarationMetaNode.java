/*
 * Describes a document type declaration: its name, external id and internal markup, the whitespace
 * before each of these and before the closing tag, and a completeness flag. Unlike DocTypeMarkup,
 * it stores the whitespace fields itself. The shorter constructors put a fresh one-space string in
 * each whitespace slot and an empty string in the closing one, so no two nodes share whitespace
 * objects. Depth stays at the base default of -1 because setDepth is overridden.
 */
package com.drabenix.parser.nodes;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

public class DocTypeDeclarationMetaNode extends BaseMetaNode
{
	public DocTypeDeclarationMetaNode()
	{
		// Leaves the name, external id and markup null and marks the node incomplete.
		this( new CharString(" "), null, new CharString(" "), null, new CharString(" "), null, new CharString(""), false );
	}

	public DocTypeDeclarationMetaNode( CharArrayReference a_name, CharArrayReference a_externalId, CharArrayReference a_markup, boolean a_isCompleteB )
	{
		// The whitespace defaults match those of the no-argument form; only the content fields and
		// the flag come from the caller.
		this( new CharString(" "), a_name, new CharString(" "), a_externalId, new CharString(" "), a_markup, new CharString(""), a_isCompleteB );
	}

	/**
	 * Uses the implicit BaseMetaNode constructor, so depth is -1 and the unique id is null. No
	 * constructor here takes an id, so setUniqueId is the only way to assign one.
	 */
	public DocTypeDeclarationMetaNode( CharArrayReference a_whiteSpaceBeforeName, CharArrayReference a_name, CharArrayReference a_whiteSpaceBeforeExternalId, CharArrayReference a_externalId, CharArrayReference a_whiteSpaceBeforeMarkup, CharArrayReference a_markup, CharArrayReference a_whiteSpaceBeforeClosingtag, boolean a_isCompleteB)
	{
		m_whiteSpaceBeforeName = a_whiteSpaceBeforeName;
		m_name = a_name;
		m_whiteSpaceBeforeExternalId = a_whiteSpaceBeforeExternalId;
		m_externalId = a_externalId;
		m_whiteSpaceBeforeMarkup = a_whiteSpaceBeforeMarkup;
		m_markup = a_markup;
		m_whiteSpaceBeforeClosingtag = a_whiteSpaceBeforeClosingtag;
		m_isCompleteB = a_isCompleteB;
	}	
	
	
	public CharArrayReference getName()
	{
		return m_name;
	}

	public void setName( CharArrayReference a_name )
	{
		m_name = a_name;
	}

	public CharArrayReference getExternalId()
	{
		return m_externalId;
	}

	public void setExternalId( CharArrayReference a_externalId )
	{
		m_externalId = a_externalId;
	}

	public CharArrayReference getMarkup()
	{
		return m_markup;
	}

	public void setMarkup( CharArrayReference a_markup )
	{
		m_markup = a_markup;
	}

		
	public boolean isComplete()
	{
		return m_isCompleteB;
	}
   
   
	public void setIsComplete( boolean a_isCompleteB )
	{
		m_isCompleteB = a_isCompleteB;
	}

	
	public CharArrayReference getWhiteSpaceBeforeName ()
	{
		return m_whiteSpaceBeforeName;
	}

	public void setWhiteSpaceBeforeName ( CharArrayReference a_whiteSpaceBeforeName )
	{
		m_whiteSpaceBeforeName = a_whiteSpaceBeforeName;
	}


	public CharArrayReference getWhiteSpaceBeforeExternalId ()
	{
		return m_whiteSpaceBeforeExternalId;
	}

	public void setWhiteSpaceBeforeExternalId ( CharArrayReference a_whiteSpaceBeforeExternalId )
	{
		m_whiteSpaceBeforeExternalId = a_whiteSpaceBeforeExternalId;
	}

	public CharArrayReference getWhiteSpaceBeforeClosingtag ()
	{
		return m_whiteSpaceBeforeClosingtag;
	}

	public void setWhiteSpaceBeforeClosingTag ( CharArrayReference a_whiteSpaceBeforeClosingtag )
	{
		m_whiteSpaceBeforeClosingtag = a_whiteSpaceBeforeClosingtag;
	}


	public CharArrayReference getWhiteSpaceBeforeMarkup ()
	{
		return m_whiteSpaceBeforeMarkup;
	}

	public void setWhiteSpaceBeforeMarkup ( CharArrayReference a_whiteSpaceBeforeMarkup )
	{
		m_whiteSpaceBeforeMarkup = a_whiteSpaceBeforeMarkup;
	}


	/**
	 * Fails only when assertions are enabled. Otherwise the call has no effect and the depth stays
	 * -1.
	 */
	public void setDepth( int a_depth )
	{
		assert (false): "Unable to set the depth for DocType Declaration as they are always -1";
	}
	

	private CharArrayReference m_name;
	private CharArrayReference m_externalId;
	private CharArrayReference m_markup;
	private boolean m_isCompleteB;
	private CharArrayReference m_whiteSpaceBeforeName;
	private CharArrayReference m_whiteSpaceBeforeExternalId;
	private CharArrayReference m_whiteSpaceBeforeMarkup;
	private CharArrayReference m_whiteSpaceBeforeClosingtag;

}
