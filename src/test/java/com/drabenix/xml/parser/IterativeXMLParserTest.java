package com.drabenix.xml.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Arrays;

import org.junit.Test;

/**
 * Pulls a document item by item: peek delivers the next item, and the following next delivers
 * the same item again.
 */
public class IterativeXMLParserTest
{
	@Test
	public void nextAndPeek() throws Exception
	{
		RecordingOutputSequence output = new RecordingOutputSequence();
		IterativeXMLParser parser = new IterativeXMLParser(output, new StringReader("<r><a>x</a><!--c--></r>"),
														   new DefaultParserContext());

		assertTrue(parser.next());	// document
		assertTrue(parser.next());	// <r>
		assertTrue(parser.peek());	// <a>, delivered now...
		assertTrue(parser.next());	// ...and again
		assertTrue(parser.next());	// x
		assertTrue(parser.next());	// </a> and the comment
		assertFalse(parser.next());	// </r> ends the body

		assertEquals(Arrays.asList(
			"document",
			"1 element 0 r",
			"2 element 1 a",
			"2 element 1 a",
			"3 text 2 x",
			"4 comment 1 c"), output.m_events);
	}

	@Test
	public void unmarkSkipsTheRestOfTheSectionAndTheEpilogFollows() throws Exception
	{
		RecordingOutputSequence output = new RecordingOutputSequence();
		IterativeXMLParser parser = new IterativeXMLParser(output, new StringReader("<r><a><b/>x</a><c/></r>\n<!--e-->"),
														   new DefaultParserContext());

		assertTrue(parser.next());	// document
		assertTrue(parser.next());	// <r>
		assertTrue(parser.next());	// <a>
		parser.mark();
		assertTrue(parser.next());	// <b/>, at depth 0 inside the section
		parser.unmark();			// x and </a> are skipped
		assertTrue(parser.next());	// <c/>
		assertFalse(parser.next());	// </r> ends the body
		assertTrue(parser.next());	// the newline after the root
		assertTrue(parser.next());	// the comment

		assertEquals(Arrays.asList(
			"document",
			"1 element 0 r",
			"2 element 1 a",
			"3 element 0 b empty",
			"5 element 1 c empty",
			"6 ws 0 1",
			"7 comment 0 e"), output.m_events);
	}
}
