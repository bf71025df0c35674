/*
 * Adds a parallel array of AttributeMarkup, one per slot, to the attribute list. Each records the
 * whitespace around an attribute's name and equals sign and its quote character, so the original
 * markup can be written back. The array grows with the base storage through reallocate, and markup
 * objects are reused across clear calls.
 */
package com.drabenix.xml.parser;

import com.drabenix.parser.markup.AttributeMarkup;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.parser.common.Attributes;

public class RoundTrippedAttributes extends Attributes
{
	private AttributeMarkup[] m_attributeMarkup;

	public RoundTrippedAttributes()
	{
		this(16);
	}

	public RoundTrippedAttributes(int initialSize)
	{
		super(initialSize);

		m_attributeMarkup = new AttributeMarkup[initialSize];
	}

	public void clear()
	{
		// Read before super.clear so the loop still covers every slot filled since the last clear.
		// The markup objects stay for reuse, and only their whitespace references are released.
		int count = m_count;

		super.clear();

		for (int j = 0; j < count; ++j)
		{
			AttributeMarkup markup = m_attributeMarkup[j];

			markup.getWhiteSpaceAfterEquals().release();
			markup.getWhiteSpaceBeforeEquals().release();
			markup.getWhiteSpaceBeforeName().release();
		}
	}

	public final AttributeMarkup getAttributeMarkup(int index)
	{
		if (index >= m_count)
			throw new ArrayIndexOutOfBoundsException(index);

		return (m_attributeMarkup[index]);
	}

	public void add(CharArrayReference prefix, CharArrayReference localName, CharArrayReference value, int depth, char quoteType,
		CharArrayReference whiteSpaceBeforeName, CharArrayReference whiteSpaceAfterName, CharArrayReference whiteSpaceAfterEquals, boolean forNamespace)
	{
		super.add(prefix, localName, value, depth, quoteType, forNamespace);

		AttributeMarkup markup = m_attributeMarkup[m_count - 1];

		if (markup == null)
		{
			markup = new AttributeMarkup();
			m_attributeMarkup[m_count - 1] = markup;
		}

		markup.setWhiteSpaceBeforeName(whiteSpaceBeforeName);
		// The whitespace after the name is the whitespace before the equals sign.
		markup.setWhiteSpaceBeforeEquals(whiteSpaceAfterName);
		markup.setWhiteSpaceAfterEquals(whiteSpaceAfterEquals);
		markup.setQuoteType(quoteType);
	}

	protected void reallocate(int oldBufferSize, int newBufferSize)
	{
		super.reallocate(oldBufferSize, newBufferSize);

		AttributeMarkup[] markup = new AttributeMarkup[newBufferSize];

		System.arraycopy(m_attributeMarkup, 0, markup, 0, oldBufferSize);

		m_attributeMarkup = markup;
	}
}
