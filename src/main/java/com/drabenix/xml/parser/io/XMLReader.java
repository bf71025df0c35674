package com.drabenix.xml.parser.io;

import java.io.IOException;
import java.io.Reader;

/**
 * A buffered character reader over a decoded document, as AutoDetect hands it out: it reads
 * like any Reader and can look ahead of the current position with peek.
 */
public class XMLReader extends Reader
{
	private final Reader m_reader;
	private char[]       m_buffer;
	private int          m_offset;
	private int          m_end;

	/**
	 * @param reader		the decoded characters
	 * @param bufferSize	the initial size of the lookahead buffer
	 */
	public XMLReader(Reader reader, int bufferSize)
	{
		m_reader = reader;
		m_buffer = new char[Math.max(bufferSize, 16)];
	}

	/**
	 * Returns a character ahead of the current position without consuming it.
	 *
	 * @param offset	0 for the next character, 1 for the one after it, ...
	 * @return the character, or -1 past the end of the document
	 * @exception IOException Thrown if the underlying reader fails.
	 */
	public int peek(int offset) throws IOException
	{
		while (m_offset + offset >= m_end)
		{
			if (m_offset > 0)
			{
				System.arraycopy(m_buffer, m_offset, m_buffer, 0, m_end - m_offset);
				m_end -= m_offset;
				m_offset = 0;
			}
			else if (m_end == m_buffer.length)
			{
				char[] buffer = new char[m_buffer.length * 2];
				System.arraycopy(m_buffer, 0, buffer, 0, m_end);
				m_buffer = buffer;
			}
			int count = m_reader.read(m_buffer, m_end, m_buffer.length - m_end);
			if (count < 0)
			{
				return -1;
			}
			m_end += count;
		}
		return m_buffer[m_offset + offset];
	}

	public int read(char[] cbuf, int off, int len) throws IOException
	{
		if (len == 0)
		{
			return 0;
		}
		if (m_offset == m_end && peek(0) < 0)
		{
			return -1;
		}
		int count = Math.min(len, m_end - m_offset);
		System.arraycopy(m_buffer, m_offset, cbuf, off, count);
		m_offset += count;
		return count;
	}

	public void close() throws IOException
	{
		m_reader.close();
	}
}
