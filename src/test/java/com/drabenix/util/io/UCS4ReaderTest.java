package com.drabenix.util.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;

import org.junit.Test;

/**
 * The four UCS-4 byte orders, including a character above U+FFFF.
 */
public class UCS4ReaderTest
{
	private static String readAll( Reader reader ) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		char[] one = new char[1];
		// one char at a time, so the surrogate pair is split across reads
		while (reader.read( one, 0, 1 ) > 0)
			sb.append( one[0] );
		return sb.toString();
	}

	@Test
	public void decodesEachByteOrder() throws IOException
	{
		// '<' then U+1F600, big-endian
		byte[] be = { 0, 0, 0, 0x3C, 0, 0x01, (byte) 0xF6, 0x00 };
		String expected = "<" + new String( Character.toChars( 0x1F600 ) );
		int[][] orders = { { 0, 1, 2, 3 }, { 3, 2, 1, 0 }, { 1, 0, 3, 2 }, { 2, 3, 0, 1 } };
		for (int o = 0; o < orders.length; o++)
		{
			byte[] bytes = new byte[be.length];
			for (int i = 0; i < be.length; i++)
				bytes[i] = be[(i & ~3) + orders[o][i & 3]];
			ByteArrayInputStream in = new ByteArrayInputStream( bytes );
			Reader reader = (o == 0) ? new UCS4BEReader( in ) : (o == 1) ? (Reader) new UCS4LEReader( in )
				: (o == 2) ? (Reader) new UCS4Unusual2143Reader( in ) : new UCS4Unusual3412Reader( in );
			assertEquals( "order " + o, expected, readAll( reader ) );
		}
	}
}
