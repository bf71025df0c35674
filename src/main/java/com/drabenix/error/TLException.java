package com.drabenix.error;

import com.drabenix.util.exception.ChainableException;

/**
 * The toolkit's general exception: a coded MessageFormat message with
 * arguments, that can be reported through an exception context.
 */
public class TLException extends ChainableException implements TLMessageEnabled
{
	/** True once the message has been raised to error severity. */
	private boolean	m_promoted;

	/**
	 * Creates an exception with a coded message pattern and its arguments.
	 *
	 * @param code the message code
	 * @param message a MessageFormat pattern
	 * @param args the pattern arguments (may be null)
	 */
	public TLException( String code, String message, Object[] args )
	{
		super( code, message, args );
	}

	/**
	 * Wraps another exception; the message is "{0}" filled with the cause.
	 *
	 * @param cause the wrapped exception
	 */
	public TLException( Exception cause )
	{
		super( null, "{0}", new Object[] { String.valueOf( cause ) } );
		initCause( cause );
	}

	/**
	 * Raises the message to error severity (ValidationContext calls this
	 * before reporting the exception as an error or a fatal error).
	 */
	public void promote()
	{
		m_promoted = true;
	}

	/**
	 * @return true if {@link #promote()} was called
	 */
	public boolean isPromoted()
	{
		return m_promoted;
	}
}
