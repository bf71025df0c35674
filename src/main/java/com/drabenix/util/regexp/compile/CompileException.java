package com.drabenix.util.regexp.compile;

/**
 * Thrown when a regular expression (XML Schema pattern) cannot be compiled.
 * It records the pattern and the position of the error.
 */
public class CompileException extends Exception
{
	/** The pattern that failed. */
	private final String	m_pattern;

	/** Index in the pattern where the error was found. */
	private final int	m_index;

	/**
	 * @param message what is wrong
	 * @param pattern the pattern that failed
	 * @param index index in the pattern where the error was found
	 */
	public CompileException( String message, String pattern, int index )
	{
		super( message );
		m_pattern = pattern;
		m_index = Math.max( 0, Math.min( index, pattern.length() ) );
	}

	/**
	 * Returns the pattern with the error position marked by "-->", e.g.
	 * "ab-->)c" for an unmatched parenthesis.
	 *
	 * @return the annotated pattern
	 */
	public String getAnnotatedForm()
	{
		return m_pattern.substring( 0, m_index ) + "-->" + m_pattern.substring( m_index );
	}
}
