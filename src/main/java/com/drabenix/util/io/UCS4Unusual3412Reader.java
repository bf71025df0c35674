package com.drabenix.util.io;

import java.io.InputStream;

/**
 * Reader for UCS-4 in 3412 byte order (unusual order).
 */
public class UCS4Unusual3412Reader extends UCS4Reader
{
	/**
	 * @param in the byte source, positioned at the first character
	 */
	public UCS4Unusual3412Reader( InputStream in )
	{
		super( in );
	}

	protected int assemble( int b0, int b1, int b2, int b3 )
	{
		return (b2 << 24) | (b3 << 16) | (b0 << 8) | b1;
	}
}
