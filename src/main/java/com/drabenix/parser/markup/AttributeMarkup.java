/*
 * Holds the layout details of one attribute that are not part of its name or value: the quote
 * character, the whitespace before the name, and the whitespace on each side of the equals sign.
 * The no-argument constructor gives one space before the name, no whitespace around the equals
 * sign and single quotes. The other constructor takes all four values as given.
 */
package com.drabenix.parser.markup;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

public class AttributeMarkup
{
	/**
	 * Default whitespace before an attribute name. AttributeMetaNode passes this same instance
	 * too, so every defaulted attribute refers to one shared object.
	 */
	public static final CharArrayReference SPACE = new CharString(" ");
	
	public AttributeMarkup()
	{
		// Defaults to a single quote, so an attribute built this way is written as name='value'.
		m_quoteType = '\'';
		m_whiteSpaceBeforeName = SPACE;
		m_whiteSpaceBeforeEquals = CharArrayReference.NULL_REFERENCE;
		m_whiteSpaceAfterEquals = CharArrayReference.NULL_REFERENCE;
	}

	public AttributeMarkup ( char quoteType, CharArrayReference whiteSpaceBeforeName, CharArrayReference whiteSpaceBeforeEquals, CharArrayReference whiteSpaceAfterEquals )
	{
		m_whiteSpaceBeforeName = whiteSpaceBeforeName;
		m_quoteType = quoteType;
		m_whiteSpaceBeforeEquals = whiteSpaceBeforeEquals;
		m_whiteSpaceAfterEquals = whiteSpaceAfterEquals;
	}
	
	public final CharArrayReference getWhiteSpaceBeforeName ()
	{
		return m_whiteSpaceBeforeName;
	}

	public final void setWhiteSpaceBeforeName (CharArrayReference whiteSpaceBeforeName)
	{
		m_whiteSpaceBeforeName = whiteSpaceBeforeName;
	}

	public final CharArrayReference getWhiteSpaceBeforeEquals()
	{
		return m_whiteSpaceBeforeEquals;
	}

	public final void setWhiteSpaceBeforeEquals(CharArrayReference whiteSpaceBeforeEquals)
	{
		m_whiteSpaceBeforeEquals = whiteSpaceBeforeEquals;
	}

	public final CharArrayReference getWhiteSpaceAfterEquals()
	{
		return m_whiteSpaceAfterEquals;
	}

	public final void setWhiteSpaceAfterEquals(CharArrayReference whiteSpaceAfterEquals)
	{
		m_whiteSpaceAfterEquals = whiteSpaceAfterEquals;
	}
	
	public final char getQuoteType()
	{
		return m_quoteType;
	}

	public final void setQuoteType(char quoteType)
	{
		// Only a single or double quote passes, and only when assertions are enabled; the
		// four-argument constructor does not make this check.
		assert (quoteType == '\'' || quoteType == '"');
		m_quoteType = quoteType;
	}
	
	private char m_quoteType;

	private CharArrayReference m_whiteSpaceBeforeName;
	private CharArrayReference m_whiteSpaceBeforeEquals;
	private CharArrayReference m_whiteSpaceAfterEquals;
}
