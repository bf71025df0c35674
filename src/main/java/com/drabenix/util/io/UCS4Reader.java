package com.drabenix.util.io;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Common part of the UCS-4 readers: decodes 4-byte code units from a byte
 * stream into chars, emitting a surrogate pair for characters above U+FFFF.
 * Subclasses give the byte order.
 */
abstract class UCS4Reader extends Reader
{
	/** The byte source. */
	private final InputStream	m_in;

	/** Undecoded bytes read from the source. */
	private final byte[]	m_bytes = new byte[4096];

	/** Index of the first undecoded byte in m_bytes. */
	private int	m_position;

	/** Index after the last undecoded byte in m_bytes. */
	private int	m_limit;

	/** A low surrogate still to be returned, or -1. */
	private int	m_pendingLow = -1;

	/**
	 * @param in the byte source
	 */
	protected UCS4Reader( InputStream in )
	{
		m_in = in;
	}

	/**
	 * Assembles a code point from four bytes in stream order (each 0..255).
	 */
	protected abstract int assemble( int b0, int b1, int b2, int b3 );

	public int read( char[] cbuf, int off, int len ) throws IOException
	{
		if (len <= 0)
			return 0;
		int n = 0;
		if (m_pendingLow >= 0)
		{
			cbuf[off + n++] = (char) m_pendingLow;
			m_pendingLow = -1;
		}
		while (n < len)
		{
			if (m_limit - m_position < 4)
			{
				// Only block for more bytes when nothing has been decoded yet.
				if (n > 0 || !fill())
					break;
				continue;
			}
			byte[] b = m_bytes;
			int p = m_position;
			int c = assemble( b[p] & 0xFF, b[p + 1] & 0xFF, b[p + 2] & 0xFF, b[p + 3] & 0xFF );
			m_position = p + 4;
			if (c < 0 || c > 0x10FFFF)
				throw new CharConversionException( "Invalid UCS-4 character 0x" + Integer.toHexString( c ) );
			if (c < 0x10000)
			{
				cbuf[off + n++] = (char) c;
			}
			else
			{
				cbuf[off + n++] = Character.highSurrogate( c );
				if (n < len)
					cbuf[off + n++] = Character.lowSurrogate( c );
				else
					m_pendingLow = Character.lowSurrogate( c );
			}
		}
		return (n == 0) ? -1 : n;
	}

	/**
	 * Reads more bytes, keeping the undecoded rest.
	 *
	 * @return false at the end of the stream
	 */
	private boolean fill() throws IOException
	{
		int rest = m_limit - m_position;
		System.arraycopy( m_bytes, m_position, m_bytes, 0, rest );
		m_position = 0;
		m_limit = rest;
		int count = m_in.read( m_bytes, rest, m_bytes.length - rest );
		if (count < 0)
		{
			if (rest != 0)
				throw new CharConversionException( "Truncated UCS-4 character at end of input" );
			return false;
		}
		m_limit += count;
		return true;
	}

	public void close() throws IOException
	{
		m_in.close();
	}
}
