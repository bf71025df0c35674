package com.drabenix.util.io;

import java.io.IOException;
import java.io.Reader;

/**
 * A reader that reads its first reader to the end, then its second.
 */
public class CompositeReader extends Reader
{
	/** The reader still being read first, or null once it is exhausted. */
	private Reader	m_first;

	/** The reader read after the first. */
	private final Reader	m_second;

	/**
	 * @param first the reader read first
	 * @param second the reader read after it
	 */
	public CompositeReader( Reader first, Reader second )
	{
		m_first = first;
		m_second = second;
	}

	public int read( char[] cbuf, int off, int len ) throws IOException
	{
		if (len <= 0)
			return 0;
		if (m_first != null)
		{
			int count = m_first.read( cbuf, off, len );
			if (count >= 0)
				return count;
			m_first.close();
			m_first = null;
		}
		return m_second.read( cbuf, off, len );
	}

	public void close() throws IOException
	{
		if (m_first != null)
			m_first.close();
		m_second.close();
	}
}
