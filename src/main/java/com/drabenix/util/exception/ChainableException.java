package com.drabenix.util.exception;

/**
 * Base of the toolkit's coded exceptions.  The message is a
 * {@link java.text.MessageFormat} pattern whose <code>{n}</code> placeholders
 * are filled from {@link #getArgs()}; the code identifies the message.
 * It is unchecked, and leaves the cause unset so that callers can chain with
 * {@link Throwable#initCause(Throwable)}.
 */
public class ChainableException extends RuntimeException
{
	private static final Object[]	NO_ARGS = new Object[0];

	/** The message code. */
	private final String	m_code;

	/** The arguments of the message pattern. */
	private final Object[]	m_args;

	/**
	 * Creates an exception with a coded message pattern and its arguments.
	 *
	 * @param code the message code
	 * @param message a MessageFormat pattern
	 * @param args the pattern arguments (may be null)
	 */
	public ChainableException( String code, String message, Object[] args )
	{
		super( message );
		m_code = code;
		m_args = (args == null) ? NO_ARGS : args;
	}

	/**
	 * Returns the message code.
	 *
	 * @return the message code
	 */
	public String getCode()
	{
		return m_code;
	}

	/**
	 * Returns the arguments that fill the message pattern.
	 *
	 * @return the pattern arguments, never null
	 */
	public Object[] getArgs()
	{
		return m_args;
	}
}
