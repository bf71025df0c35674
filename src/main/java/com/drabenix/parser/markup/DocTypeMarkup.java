/*
 * Keeps the whitespace around the parts of a document type declaration: before the name, the
 * external id, the markup and the closing tag. By default the first three each hold one space and
 * the closing tag holds NULL_REFERENCE. clear calls release on each non-null piece and then nulls
 * the field, so every getter returns null afterwards until a setter runs again.
 */
package com.drabenix.parser.markup;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

public class DocTypeMarkup
{
	/**
	 * One instance shared by the three defaulted fields of every object built with the no-argument
	 * constructor.
	 */
	private static final CharArrayReference DEFAULT_WHITESPACE = new CharString(" ");
	
	public DocTypeMarkup ()
	{
		m_whiteSpaceBeforeName         = DEFAULT_WHITESPACE;
		m_whiteSpaceBeforeExternalId   = DEFAULT_WHITESPACE;
		m_whiteSpaceBeforeMarkup       = DEFAULT_WHITESPACE;
		// The closing tag gets no whitespace by default, unlike the other three parts.
		m_whiteSpaceBeforeClosingTag   = CharArrayReference.NULL_REFERENCE;
	}

	public DocTypeMarkup ( CharArrayReference whiteSpaceBeforeName,
						   CharArrayReference whiteSpaceBeforeExternalId,
						   CharArrayReference whiteSpaceBeforeMarkup,
						   CharArrayReference whiteSpaceBeforeClosingtag )
	{
		m_whiteSpaceBeforeName         = whiteSpaceBeforeName;
		m_whiteSpaceBeforeExternalId   = whiteSpaceBeforeExternalId;
		m_whiteSpaceBeforeMarkup       = whiteSpaceBeforeMarkup;
		m_whiteSpaceBeforeClosingTag   = whiteSpaceBeforeClosingtag;
	}

	
	
	public final CharArrayReference getWhiteSpaceBeforeName ()
	{
		return m_whiteSpaceBeforeName;
	}

	public final void setWhiteSpaceBeforeName (CharArrayReference whiteSpaceBeforeName)
	{
		m_whiteSpaceBeforeName = whiteSpaceBeforeName;
	}

	public CharArrayReference getWhiteSpaceBeforeExternalId ()
	{
		return m_whiteSpaceBeforeExternalId;
	}

	public void setWhiteSpaceBeforeExternalId (CharArrayReference whiteSpaceBeforeExternalId)
	{
		m_whiteSpaceBeforeExternalId = whiteSpaceBeforeExternalId;
	}

	public CharArrayReference getWhiteSpaceBeforeClosingtag ()
	{
		return m_whiteSpaceBeforeClosingTag;
	}

	public void setWhiteSpaceBeforeClosingTag (CharArrayReference whiteSpaceBeforeClosingtag)
	{
		m_whiteSpaceBeforeClosingTag = whiteSpaceBeforeClosingtag;
	}

	public CharArrayReference getWhiteSpaceBeforeMarkup ()
	{
		return m_whiteSpaceBeforeMarkup;
	}

	public void setWhiteSpaceBeforeMarkup (CharArrayReference whiteSpaceBeforeMarkup)
	{
		m_whiteSpaceBeforeMarkup = whiteSpaceBeforeMarkup;
	}
   
	
	/**
	 * Releases and drops each whitespace piece in turn and skips fields that are already null, so
	 * a second call to clear does nothing.
	 */
	public void clear()
	{
		if (m_whiteSpaceBeforeMarkup != null)
		{
			m_whiteSpaceBeforeMarkup.release();
			m_whiteSpaceBeforeMarkup = null;
		}
		
		if (m_whiteSpaceBeforeClosingTag != null)
		{
			m_whiteSpaceBeforeClosingTag.release();
			m_whiteSpaceBeforeClosingTag = null;
		}
		
		if (m_whiteSpaceBeforeExternalId != null)
		{
			m_whiteSpaceBeforeExternalId.release();
			m_whiteSpaceBeforeExternalId = null;
		}
		
		if (m_whiteSpaceBeforeName != null)
		{
			m_whiteSpaceBeforeName.release();
			m_whiteSpaceBeforeName = null;
		}
	}
	
	private CharArrayReference m_whiteSpaceBeforeName;
	private CharArrayReference m_whiteSpaceBeforeExternalId;
	private CharArrayReference m_whiteSpaceBeforeMarkup;
	private CharArrayReference m_whiteSpaceBeforeClosingTag;
}
