package com.drabenix.parser;

import static org.junit.Assert.assertEquals;

import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.xml.parser.RecordingOutputSequence;

import com.drabenix.xml.io.OutputSequenceSerializer;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.Arrays;

import org.junit.Test;

/**
 * A round-tripping parse keeps each attribute's quote character.
 */
public class RoundTrippingXMLParserTest
{
	@Test
	public void keepsQuoteCharacters() throws Exception
	{
		RecordingOutputSequence output = new RecordingOutputSequence();
		new RoundTrippingXMLParser(output, new StringReader("<r a='1' b=\"2\"/>"), new DefaultParserContext()).parse();

		assertEquals(Arrays.asList(
			"document",
			"1 element 0 r empty",
			"2 attr 0 a=1 '",
			"3 attr 0 b=2 \"",
			"complete"), output.m_events);
	}

	@Test
	public void keepsNamesAndPrefixesAroundReferences() throws Exception
	{
		// A value starting with a reference must not disturb the attribute name; a namespace entry
		// carries its declared prefix, so it is written back as xmlns:x.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new RoundTrippingXMLParser(new OutputSequenceSerializer(bytes, "UTF-8"),
								   new StringReader("<r xmlns:x='urn:x' x:a='&apos;1' b='&lt;2'/>"), new DefaultParserContext()).parse();

		assertEquals("<r xmlns:x=\"urn:x\" x:a=\"'1\" b=\"&lt;2\"/>", bytes.toString("UTF-8"));
	}
}
