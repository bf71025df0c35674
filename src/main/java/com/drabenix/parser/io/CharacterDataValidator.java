package com.drabenix.parser.io;

import com.drabenix.error.TLException;
import com.drabenix.parser.Entity;
import com.drabenix.parser.ErrorListener;
import com.drabenix.parser.WellFormedException;
import com.drabenix.util.CharacterClasses;

/**
 * Checks the characters of character data, comments, PIs and CDATA sections: '&amp;' starts a
 * reference, entity text is not part of a literal (its markup is parsed), and a character that is
 * not an XML character is a fatal error reported with the stream's position.
 */
public class CharacterDataValidator implements CharacterValidator
{
	private final ErrorListener m_errorListener;
	private final BufferingStream m_bufferingStream;

	/**
	 * @param errorListener receives the errors.
	 * @param bufferingStream gives the position of an error.
	 */
	public CharacterDataValidator(ErrorListener errorListener, BufferingStream bufferingStream)
	{
		m_errorListener = errorListener;
		m_bufferingStream = bufferingStream;
	}

	public boolean isEntityEscape(char c)
	{
		return c == '&';
	}

	/**
	 * References to unparsed entities may not appear in content.
	 */
	public boolean escapeEntity(Entity entity, boolean isInCharacterData) throws TLException
	{
		if (entity.isResolved() && !entity.isParsed())
		{
			return rejectEntity(entity);
		}
		return true;
	}

	public boolean includeInLiteral(Entity entity)
	{
		return false;
	}

	public void validate(char c, boolean inCharacterData, boolean lastInEntity) throws TLException
	{
		if (!CharacterClasses.isSimpleStringCharacter(c))
		{
			illegalCharacter(c);
		}
	}

	/**
	 * Reports a reference to an entity that may not appear here as an error.
	 *
	 * @return false: the entity is not expanded.
	 */
	protected boolean rejectEntity(Entity entity) throws TLException
	{
		m_errorListener.error(WellFormedException.illegalEntity(String.valueOf(entity.getName()),
																m_bufferingStream.getLineNumber(),
																m_bufferingStream.getLineOffset()));
		return false;
	}

	/**
	 * Reports a character that may not appear here as a fatal error.
	 */
	protected void illegalCharacter(char c) throws TLException
	{
		m_errorListener.fatal(WellFormedException.illegalCharacter(c, m_bufferingStream.getLineNumber(),
																   m_bufferingStream.getLineOffset()));
	}
}
