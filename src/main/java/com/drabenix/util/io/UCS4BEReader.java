package com.drabenix.util.io;

import java.io.InputStream;

/**
 * Reader for UCS-4 in 1234 byte order (big-endian).
 */
public class UCS4BEReader extends UCS4Reader
{
	/**
	 * @param in the byte source, positioned at the first character
	 */
	public UCS4BEReader( InputStream in )
	{
		super( in );
	}

	protected int assemble( int b0, int b1, int b2, int b3 )
	{
		return (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
	}
}
