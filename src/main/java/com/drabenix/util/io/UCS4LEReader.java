package com.drabenix.util.io;

import java.io.InputStream;

/**
 * Reader for UCS-4 in 4321 byte order (little-endian).
 */
public class UCS4LEReader extends UCS4Reader
{
	/**
	 * @param in the byte source, positioned at the first character
	 */
	public UCS4LEReader( InputStream in )
	{
		super( in );
	}

	protected int assemble( int b0, int b1, int b2, int b3 )
	{
		return (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
	}
}
