/*
 * Chooses a UCS-4 decoder for a byte stream from the ending of the encoding name, and wraps it in
 * a buffered XMLReader; one shared instance serves every call.
 */
package com.drabenix.xml.parser.io;

import com.drabenix.util.io.UCS4BEReader;
import com.drabenix.util.io.UCS4LEReader;
import com.drabenix.util.io.UCS4Unusual2143Reader;
import com.drabenix.util.io.UCS4Unusual3412Reader;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Makes XMLReaders for the four UCS-4 byte orders under the names AutoDetect gives them:
 * "UCS-4LE", "UCS4-BE", "UCS4-2143" and "UCS4-3412".
 */
public final class UCS4Factory implements XMLReaderFactory
{
	private static final UCS4Factory INSTANCE = new UCS4Factory();

	private UCS4Factory()
	{
	}

	public static XMLReaderFactory getInstance()
	{
		return INSTANCE;
	}

	public XMLReader newInstance(InputStream inStream, String encoding, int bufferSize) throws IOException
	{
		Reader reader;
		// Only the ending of the name is tested, so any spelling that ends in LE, BE, 2143 or 3412
		// picks that byte order; for example "UCS-4LE" gives a UCS4LEReader, and a name with any
		// other ending throws UnsupportedEncodingException.
		if (encoding.endsWith("LE"))
			reader = new UCS4LEReader(inStream);
		else if (encoding.endsWith("BE"))
			reader = new UCS4BEReader(inStream);
		else if (encoding.endsWith("2143"))
			reader = new UCS4Unusual2143Reader(inStream);
		else if (encoding.endsWith("3412"))
			reader = new UCS4Unusual3412Reader(inStream);
		else
			throw new java.io.UnsupportedEncodingException(encoding);
		return new XMLReader(reader, bufferSize);
	}
}
