package com.drabenix.util.io;

import java.io.InputStream;

/**
 * Reader for UCS-4 in 2143 byte order (unusual order).
 */
public class UCS4Unusual2143Reader extends UCS4Reader
{
	/**
	 * @param in the byte source, positioned at the first character
	 */
	public UCS4Unusual2143Reader( InputStream in )
	{
		super( in );
	}

	protected int assemble( int b0, int b1, int b2, int b3 )
	{
		return (b1 << 24) | (b0 << 16) | (b3 << 8) | b2;
	}
}
