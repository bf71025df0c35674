package com.drabenix.xml.parser.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Makes the XMLReader for a byte stream whose encoding AutoDetect has found.
 */
public interface XMLReaderFactory
{
	/**
	 * @param inStream		the bytes, positioned after any byte order mark
	 * @param encoding		the encoding name
	 * @param bufferSize	the reader's initial buffer size
	 * @return a reader of the decoded characters
	 * @exception IOException Thrown if the encoding is not supported.
	 */
	public XMLReader newInstance(InputStream inStream, String encoding, int bufferSize) throws IOException;
}
