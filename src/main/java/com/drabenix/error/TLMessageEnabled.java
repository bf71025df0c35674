package com.drabenix.error;

/**
 * A message that can be handed to an exception context.
 */
public interface TLMessageEnabled
{
	/**
	 * @return the message text, a MessageFormat pattern
	 */
	String getMessage();

	/**
	 * @return the arguments that fill the message pattern
	 */
	Object[] getArgs();
}
