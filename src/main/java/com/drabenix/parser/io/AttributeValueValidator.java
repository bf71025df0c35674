package com.drabenix.parser.io;

import com.drabenix.error.TLException;
import com.drabenix.parser.Entity;
import com.drabenix.parser.ErrorListener;
import com.drabenix.parser.WellFormedException;
import com.drabenix.util.CharacterClasses;

/**
 * Checks the characters of an attribute value: '&amp;' starts a reference, entity text is
 * included in the literal (its quotes do not close the value), and '&lt;' or a character that is
 * not an XML character is a fatal error reported with the stream's position.
 */
public class AttributeValueValidator implements CharacterValidator
{
	private final ErrorListener m_errorListener;
	private final BufferingStream m_bufferingStream;

	/**
	 * @param errorListener receives the errors.
	 * @param bufferingStream gives the position of an error.
	 */
	public AttributeValueValidator(ErrorListener errorListener, BufferingStream bufferingStream)
	{
		m_errorListener = errorListener;
		m_bufferingStream = bufferingStream;
	}

	public boolean isEntityEscape(char c)
	{
		return c == '&';
	}

	/**
	 * References to unparsed or external entities may not appear in attribute values.
	 */
	public boolean escapeEntity(Entity entity, boolean isInCharacterData) throws TLException
	{
		if (entity.isExternal() || (entity.isResolved() && !entity.isParsed()))
		{
			m_errorListener.error(WellFormedException.illegalEntity(String.valueOf(entity.getName()),
																	m_bufferingStream.getLineNumber(),
																	m_bufferingStream.getLineOffset()));
			return false;
		}
		return true;
	}

	public boolean includeInLiteral(Entity entity)
	{
		return true;
	}

	public void validate(char c, boolean inCharacterData, boolean lastInEntity) throws TLException
	{
		// BufferingStream passes whether the text comes from a final entity such as &lt; as the
		// third argument: a '<' from one is data.
		if ((c == '<' && !(inCharacterData && lastInEntity)) || !CharacterClasses.isSimpleStringCharacter(c))
		{
			m_errorListener.fatal(WellFormedException.illegalCharacter(c, m_bufferingStream.getLineNumber(),
																	   m_bufferingStream.getLineOffset()));
		}
	}
}
