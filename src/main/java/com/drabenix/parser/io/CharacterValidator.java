/*
 * Declares checks on single characters and on entities, each able to fail with TLException, for
 * implementations to supply.
 */
package com.drabenix.parser.io;

import com.drabenix.error.TLException;
import com.drabenix.parser.Entity;

public interface CharacterValidator 
{
	public boolean isEntityEscape(char c) throws TLException;

	public boolean escapeEntity(Entity entity, boolean isInCharacterData)
		throws TLException;

	public boolean includeInLiteral(Entity entity);

	public void validate(char c, boolean inCharacterData, boolean lastInEntity) throws TLException;
	
}
