package com.drabenix.parser.io;

import com.drabenix.error.TLException;
import com.drabenix.parser.Entity;
import com.drabenix.parser.ErrorListener;

/**
 * Checks the characters of an attribute value: the rules of character data, plus entity text is
 * included in the literal (its quotes do not close the value), references to external entities
 * are errors, and '&lt;' is a fatal error reported with the stream's position.
 */
public class AttributeValueValidator extends CharacterDataValidator
{
	/**
	 * @param errorListener receives the errors.
	 * @param bufferingStream gives the position of an error.
	 */
	public AttributeValueValidator(ErrorListener errorListener, BufferingStream bufferingStream)
	{
		super(errorListener, bufferingStream);
	}

	/**
	 * References to unparsed or external entities may not appear in attribute values.
	 */
	public boolean escapeEntity(Entity entity, boolean isInCharacterData) throws TLException
	{
		return entity.isExternal() ? rejectEntity(entity) : super.escapeEntity(entity, isInCharacterData);
	}

	public boolean includeInLiteral(Entity entity)
	{
		return true;
	}

	public void validate(char c, boolean inCharacterData, boolean lastInEntity) throws TLException
	{
		// BufferingStream passes whether the text comes from a final entity such as &lt; as the
		// third argument: a '<' from one is data.
		if (c == '<' && !(inCharacterData && lastInEntity))
		{
			illegalCharacter(c);
		}
		else
		{
			super.validate(c, inCharacterData, lastInEntity);
		}
	}
}
