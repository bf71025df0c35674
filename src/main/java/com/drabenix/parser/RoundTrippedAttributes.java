/*
 * Extends the attribute list with a parallel array of markup that records each attribute's
 * surrounding whitespace and quote character. add stores the markup at the same index as the base
 * entry, reallocate grows this array alongside the base arrays, and clear releases the whitespace
 * while keeping the markup objects for reuse.
 */
package com.drabenix.parser;

import com.drabenix.parser.common.Attributes;
import com.drabenix.parser.markup.AttributeMarkup;
import com.drabenix.util.CharArrayReference;

/**
 * An extension of Attributes with space markup
 */
public class RoundTrippedAttributes 
	extends Attributes 
{
	/**
	 * Indexed like the base attribute arrays; slots at or past m_count may hold stale markup from
	 * before a clear.
	 */
	private AttributeMarkup[] m_attributeMarkup;

	/**
	 * Instantiate with default size of 16.
	 */
	public RoundTrippedAttributes() {
		this(16);
	}

	/**
	 * Instantiate with size of <code>initialSize</code>.
	 */
	public RoundTrippedAttributes(int initialSize) {
		super(initialSize);
		m_attributeMarkup = new AttributeMarkup[initialSize];
	}


	public void clear() {
		// m_count is read before super.clear() so the loop still covers every attribute that was
		// added.
		int count = m_count;
		super.clear();
		for (int i = 0; i < count; ++i) {
			AttributeMarkup markup = m_attributeMarkup[i];
			markup.getWhiteSpaceAfterEquals().release();
			markup.getWhiteSpaceBeforeEquals().release();
			markup.getWhiteSpaceBeforeName().release();
		}
	}

	public final AttributeMarkup getAttributeMarkup(int index) {
		// Checked against m_count rather than the array length, so stale slots are never returned.
		if (index >= m_count) {
			throw new ArrayIndexOutOfBoundsException(index);
		}

		return m_attributeMarkup[index];
	}


	public void add(
		CharArrayReference uri
		, CharArrayReference qName
		, CharArrayReference value
		, int lineNumber
		, char quoteChar
		, CharArrayReference whiteSpaceBeforeName
		, CharArrayReference whiteSpaceBeforeEquals
		, CharArrayReference whiteSpaceAfterEquals
		, boolean isNamespace )
	{
		super.add(uri, qName, value, lineNumber, quoteChar, isNamespace);
		// The base add has just filled slot m_count - 1; existing markup there is reused rather
		// than reallocated.
		AttributeMarkup markup = m_attributeMarkup[m_count - 1];
		if (markup == null) {
			markup = new AttributeMarkup();
			m_attributeMarkup[m_count - 1] = markup;
		}
		markup.setWhiteSpaceBeforeName(whiteSpaceBeforeName);
		markup.setWhiteSpaceBeforeEquals(whiteSpaceBeforeEquals);
		markup.setWhiteSpaceAfterEquals(whiteSpaceAfterEquals);
		markup.setQuoteType(quoteChar);
	}

	/**
	 * Reallocate arrays...
	 */
	protected void reallocate(int oldSize, int newSize) {
		super.reallocate(oldSize, newSize);
		AttributeMarkup[] oldAttributeMarkup = m_attributeMarkup;
		m_attributeMarkup = new AttributeMarkup[newSize];
		// Copying oldSize entries keeps the markup of attributes already added when the arrays
		// grow.
		System.arraycopy(oldAttributeMarkup, 0, m_attributeMarkup, 0, oldSize);
	}



}
