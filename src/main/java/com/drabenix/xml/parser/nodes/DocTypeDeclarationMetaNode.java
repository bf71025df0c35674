/*
 * Holds a document type declaration's name, external ID and markup, plus the whitespace before
 * each of them and before the closing tag. The two shorter constructors fill the whitespace with
 * defaults and pass everything on to the full constructor. setDepth never changes the depth.
 */
package com.drabenix.xml.parser.nodes;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

public class DocTypeDeclarationMetaNode
	extends BaseMetaNode  {

	private CharArrayReference m_name;
	private CharArrayReference m_externalId;
	private CharArrayReference m_markup;
	private boolean m_isCompleteB;

	private CharArrayReference m_whiteSpaceBeforeName;
	private CharArrayReference m_whiteSpaceBeforeExternalId;
	private CharArrayReference m_whiteSpaceBeforeMarkup;
	/**
	 * Empty by default, unlike the other three gaps, which default to one space.
	 */
	private CharArrayReference m_whiteSpaceBeforeClosingtag;
	
//---- <constructors> ---------------------------------------------------------
	
	public DocTypeDeclarationMetaNode() {
	// Defaults are one space before the name, external ID and markup, nothing before the closing
	// tag, a null name, external ID and markup, and incomplete; each call creates new CharString
	// objects, so no two nodes start out sharing one.
	this(new CharString(" "), null, new CharString(" "),
			null, new CharString(" "), null, new CharString(""), false);
	}
	
	public DocTypeDeclarationMetaNode(CharArrayReference a_name, CharArrayReference a_externalId,
									  CharArrayReference a_markup, boolean a_isCompleteB) {
		// Uses the same whitespace defaults as the no-argument constructor, with the given
		// content.
		this(new CharString(" "), a_name, new CharString(" "), a_externalId, new CharString(" "),
				a_markup, new CharString(""), a_isCompleteB);
	}

	public DocTypeDeclarationMetaNode(CharArrayReference a_whiteSpaceBeforeName, 
									  CharArrayReference a_name,
									  CharArrayReference a_whiteSpaceBeforeExternalId,
									  CharArrayReference a_externalId,
									  CharArrayReference a_whiteSpaceBeforeMarkup,
									  CharArrayReference a_markup,
									  CharArrayReference a_whiteSpaceBeforeClosingtag,
									  boolean a_isCompleteB)
	{
		// No depth or unique ID is passed up, so these stay as the base class's no-argument
		// constructor sets them.
		m_whiteSpaceBeforeName = a_whiteSpaceBeforeName;
		m_name = a_name;
		m_whiteSpaceBeforeExternalId = a_whiteSpaceBeforeExternalId;
		m_externalId = a_externalId;
		m_whiteSpaceBeforeMarkup = a_whiteSpaceBeforeMarkup;
		m_markup = a_markup;
		m_whiteSpaceBeforeClosingtag = a_whiteSpaceBeforeClosingtag;
		m_isCompleteB = a_isCompleteB;
	}

//---- </constructors> --------------------------------------------------------	

	public CharArrayReference getName() {
		return m_name;
	}

	public void setName(CharArrayReference a_name) {
		m_name = a_name;
	}
	
	public CharArrayReference getExternalId() {
		return m_externalId;
	}

	public void setExternalId(CharArrayReference a_externalId) {
		m_externalId = a_externalId;
	}

	public CharArrayReference getMarkup() {
		return m_markup;
	}

	public void setMarkup(CharArrayReference a_markup) {
		m_markup = a_markup;
	}

	public boolean isComplete() {
		return m_isCompleteB;
	}

	public void setIsComplete(boolean a_isCompleteB) {
		m_isCompleteB = a_isCompleteB;
	}

	public CharArrayReference getWhiteSpaceBeforeName() {
		return m_whiteSpaceBeforeName;
	}

	public void setWhiteSpaceBeforeName(CharArrayReference a_whiteSpaceBeforeName) {
		m_whiteSpaceBeforeName = a_whiteSpaceBeforeName;
	}

	public CharArrayReference getWhiteSpaceBeforeExternalId() {
		return m_whiteSpaceBeforeExternalId;
	}

	public void setWhiteSpaceBeforeExternalId(CharArrayReference a_whiteSpaceBeforeExternalId) {
		m_whiteSpaceBeforeExternalId = a_whiteSpaceBeforeExternalId;
	}

	public CharArrayReference getWhiteSpaceBeforeClosingtag() {
		return m_whiteSpaceBeforeClosingtag;
	}

	/**
	 * Pairs with getWhiteSpaceBeforeClosingtag, although the capital T in Tag differs.
	 */
	public void setWhiteSpaceBeforeClosingTag(CharArrayReference a_whiteSpaceBeforeClosingtag) {
		m_whiteSpaceBeforeClosingtag = a_whiteSpaceBeforeClosingtag;
	}


	public CharArrayReference getWhiteSpaceBeforeMarkup() {
		return m_whiteSpaceBeforeMarkup;
	}

	public void setWhiteSpaceBeforeMarkup(CharArrayReference a_whiteSpaceBeforeMarkup) {
		m_whiteSpaceBeforeMarkup = a_whiteSpaceBeforeMarkup;
	}


	public void setDepth(int a_depth) {
		// With assertions enabled every call fails; without them the call does nothing.
		assert false : "Unable to set the depth for DocType Declaration as they are always -1";
	}
}
