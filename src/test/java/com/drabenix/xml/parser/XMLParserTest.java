package com.drabenix.xml.parser;

import static org.junit.Assert.assertEquals;

import com.drabenix.tools.CommandLineParserContext;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * Parses a document holding each kind of node the way the xmlparser program does (XMLParser with a
 * CommandLineParserContext, the same parser used twice) and checks the events stored.
 */
public class XMLParserTest
{
	static final String DOCUMENT =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<!DOCTYPE r [<!ENTITY e \"E\"><!ENTITY m \"<b>&e;</b>\">]>\n"
		+ "<?pi data?>"
		+ "<r xmlns=\"urn:d\" xmlns:p=\"urn:p\" a='1' p:b=\"&lt;&e;&#65;\">"
		+ "<p:c/> t&amp;&e; <![CDATA[<x>]]>&m;<!--c-->"
		+ "</r>";

	@Test
	public void storesEveryKindOfNode() throws Exception
	{
		RecordingOutputSequence first = new RecordingOutputSequence();
		XMLParser parser = new XMLParser(first, new ByteArrayInputStream(DOCUMENT.getBytes("UTF-8")), new CommandLineParserContext());
		parser.parse();

		assertEquals(Arrays.asList(
			"document",
			"1 xmldecl 1.0 UTF-8",
			"2 ws 0 1",
			"3 doctype r - <!ENTITY e \"E\"><!ENTITY m \"<b>&e;</b>\">",
			"4 ws 0 1",
			"5 pi 0 pi data",
			"6 element 0 {urn:d}r",
			"7 ns 0 -=urn:d",
			"8 ns 0 p=urn:p",
			"9 attr 0 a=1",
			"10 attr 0 {urn:p}b=<EA",
			"11 element 1 {urn:p}c empty",
			"12 text 1  t&E ",
			"13 cdata 1 <x>",
			"14 element 1 {urn:d}b",
			"15 text 2 E",
			"16 comment 1 c",
			"complete"), first.m_events);

		// The program's second pass: same parser, new stream and output sequence.
		RecordingOutputSequence second = new RecordingOutputSequence();
		parser.setStream(new ByteArrayInputStream(DOCUMENT.getBytes("UTF-8")));
		parser.setOutputSequence(second);
		parser.parse();
		assertEquals(first.m_events, second.m_events);
	}

	/**
	 * The internal subset's ATTLISTs supply defaults (a #FIXED namespace declaration included, the
	 * first declaration binding, references expanded) and collapse the spaces of non-CDATA values.
	 */
	@Test
	public void appliesDeclaredAttributes() throws Exception
	{
		String document = "<!DOCTYPE r [<!ENTITY e \"E\">"
			+ "<!ATTLIST r xmlns:p CDATA #FIXED 'urn:p' p:a CDATA 'x&e;' t NMTOKENS #IMPLIED>"
			+ "<!ATTLIST r p:a CDATA 'ignored'>]><r t='  m   n '/>";
		RecordingOutputSequence events = new RecordingOutputSequence();
		new XMLParser(events, new ByteArrayInputStream(document.getBytes("UTF-8")), new CommandLineParserContext()).parse();

		assertEquals(Arrays.asList("2 element 0 r empty", "3 attr 0 t=m n",
			"4 ns 0 p=urn:p", "5 attr 0 {urn:p}a=xE", "complete"), events.m_events.subList(2, 7));
	}
}
