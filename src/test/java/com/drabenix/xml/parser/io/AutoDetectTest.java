package com.drabenix.xml.parser.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * AutoDetect picks the decoding from the byte order mark or the XML declaration, and its reader
 * looks ahead without consuming.
 */
public class AutoDetectTest
{
	private static String readAll(byte[] bytes, int peekAt, int expected) throws Exception
	{
		XMLReader reader = AutoDetect.autoDetect(new ByteArrayInputStream(bytes));
		assertEquals(expected, reader.peek(peekAt));
		StringBuilder text = new StringBuilder();
		for (int c = reader.read(); c >= 0; c = reader.read())
			text.append((char) c);
		return text.toString();
	}

	@Test
	public void decodesByMarkAndDeclaration() throws Exception
	{
		byte[] utf16 = "\uFEFF<a>\u00e9</a>".getBytes("UTF-16LE");
		assertEquals("<a>\u00e9</a>", readAll(utf16, 1, 'a'));

		ByteArrayOutputStream ucs4 = new ByteArrayOutputStream();
		ucs4.write(new byte[] { 0, 0, (byte) 0xFE, (byte) 0xFF });
		ucs4.write("<b/>".getBytes("UTF-32BE"));
		assertEquals("<b/>", readAll(ucs4.toByteArray(), 3, '>'));

		byte[] latin = "<?xml version='1.0' encoding='ISO-8859-1'?><c>\u00fc</c>".getBytes("ISO-8859-1");
		assertEquals("<?xml version='1.0' encoding='ISO-8859-1'?><c>\u00fc</c>", readAll(latin, 0, '<'));

		// The declaration's end falls in the last four of the 64 bytes scanned.
		String spaced = "<?xml version='1.0'                       encoding='ISO-8859-1'?><c>\u00fc</c>";
		assertEquals(spaced, readAll(spaced.getBytes("ISO-8859-1"), 0, '<'));
	}
}
