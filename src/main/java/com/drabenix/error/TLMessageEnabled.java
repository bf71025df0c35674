package com.drabenix.error;

/**
 * A message that can be handed to an exception context.
 */
public interface TLMessageEnabled
{
	/**
	 * @return the message text
	 */
	String getMessage();
}
