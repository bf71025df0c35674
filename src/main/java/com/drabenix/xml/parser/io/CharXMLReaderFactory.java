package com.drabenix.xml.parser.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Makes XMLReaders for the encodings that the Java platform decodes (UTF-8, UTF-16, ISO-8859-1, ...).
 */
public final class CharXMLReaderFactory implements XMLReaderFactory
{
	private static final CharXMLReaderFactory INSTANCE = new CharXMLReaderFactory();

	private CharXMLReaderFactory()
	{
	}

	public static XMLReaderFactory getInstance()
	{
		return INSTANCE;
	}

	public XMLReader newInstance(InputStream inStream, String encoding, int bufferSize) throws IOException
	{
		return new XMLReader(new InputStreamReader(inStream, encoding), bufferSize);
	}
}
