package com.drabenix.util.log;

/**
 * Severity of a notification passed to an output sequence.  The level uses
 * the message codes of the exception contexts (1 fatal, 2 error, 4 warning,
 * 8 info, 16 debug).
 */
public class Priority
{
	/** The severity code. */
	private final int	m_level;

	/** The severity name. */
	private final String	m_name;

	/**
	 * @param level the severity code
	 * @param name the severity name
	 */
	protected Priority( int level, String name )
	{
		m_level = level;
		m_name = name;
	}

	public String toString()
	{
		return m_name;
	}
}
