package com.drabenix.parser;

import static org.junit.Assert.assertEquals;

import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.xml.parser.RecordingOutputSequence;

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
}
