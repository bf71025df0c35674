package com.drabenix.parser;

/**
 * Invalid encoding exceptions indicate that a suitable converter could not
 * be found for the specified encoding.
 */
public class InvalidEncodingException
	extends RuntimeException
{
	/**
	 * Actual encoding.
	 */
	private final String m_actual;

	/**
	 * Expected encoding.
	 */
	private final String m_expected;

	/**
	 * Unknown encoding.
	 */
	public static final String UNKNOWN_ENCODING = "unknown";

	/**
	 * Creates a new exception to report that the specified <code>encoding</code>
	 * was not found.
	 *
	 * @param encoding encoding causing problem
	 */
	public InvalidEncodingException(String encoding)
	{
		// The argument is reported as the expected encoding, with UNKNOWN_ENCODING as the actual
		// one.
		this(encoding, UNKNOWN_ENCODING);
	}

	/**
	 * Creates a new exception to report that while a converter was obtained
	 * for the specified <code>expected</code> encoding, the converter assumed
	 * another encoding (<code>actual</code>).
	 *
	 * @param expected expected encoding
	 * @param actual actual encoding
	 */
	public InvalidEncodingException(String expected, String actual)
	{
		// Parameters are (expected, actual), the reverse of the field order. Swapping them at a
		// call site swaps what the getters return.
		m_expected = expected;
		m_actual = actual;
	}

	/**
	 * Returns the expected encoding.
	 *
	 * @return the expected encoding
	 */
	public final String getExpectedEncoding()
	{
		return m_expected;
	}

	/**
	 * Returns the actual encoding.
	 *
	 * @return the actual encoding
	 */
	public final String getActualEncoding()
	{
		return m_actual;
	}
}
