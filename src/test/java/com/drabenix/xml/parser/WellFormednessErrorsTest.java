/*
 * Parses small malformed documents with XMLParser and checks which well-formedness codes reach the
 * context. parse records each reported message as "priority code line:column". It also asserts
 * that a TLException was thrown exactly when the case is expected to be fatal. code reduces a
 * one-message list to its code. The surrogate reference case uses a default context and expects
 * the WellFormedException itself to escape the parse.
 */
package com.drabenix.xml.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.drabenix.error.TLException;
import com.drabenix.error.TLMessageEnabled;
import com.drabenix.parser.WellFormedException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * One malformed document per well-formedness check: each error reaches the context as a
 * WellFormedException with its priority and position, and a fatal one stops the parse.
 */
public class WellFormednessErrorsTest
{
	/** Records "priority code line column" per message; only fatal messages are thrown. */
	private static final class Context extends DefaultParserContext
	{
		/**
		 * Messages in the order the parser reported them.
		 */
		final List<String> m_messages = new ArrayList<String>();

		/**
		 * Casts every message to WellFormedException, so any other message type fails the test.
		 * The last two arguments are taken as line and column: "<a><b></a></b>" gives "1 WF21
		 * 1:7". It returns false only for priority 1, the priority of every case expected to
		 * throw; priority 2 returns true.
		 */
		public boolean addMessage(int priority, TLMessageEnabled message)
		{
			WellFormedException e = (WellFormedException) message;
			Object[] args = e.getArgs();
			m_messages.add(priority + " " + e.getCode() + " " + args[args.length - 2] + ":" + args[args.length - 1]);
			return priority != 1;
		}
	}

	private static List<String> parse(String document, boolean isFatal) throws Exception
	{
		Context context = new Context();
		try
		{
			new XMLParser(new RecordingOutputSequence(), new StringReader(document), context).parse();
			// Reaching this line means the parse finished, which is an error when a fatal case was
			// expected.
			assertTrue("no fatal error", !isFatal);
		}
		catch (TLException e)
		{
			assertTrue("fatal error thrown", isFatal);
		}
		// Returned on both paths, so a fatal run still shows the one message it reported.
		return context.m_messages;
	}

	@Test
	public void reportsEachError() throws Exception
	{
		assertEquals("[1 WF21 1:7]", parse("<a><b></a></b>", true).toString());
		assertEquals("[1 WF15 2:2]", parse("<a>\n <!-- x </a>", true).toString());
		assertEquals("[2 WF06 1:5]", parse("<a>&nope;</a>", false).toString());
		assertEquals("[2 WF22 1:10]", parse("<a x='1' x='2'/>", false).toString());
		assertEquals("[2 WF23 1:4]", parse("<a p:x='1'/>", false).toString());
	}

	@Test
	public void rejectsMalformedDeclarationsNamesAndReferences() throws Exception
	{
		assertEquals("WF02", code(parse("<a b='1'c='2'/>", true)));
		assertEquals("WF02", code(parse("<?xml version='1.0'encoding='UTF-8'?><a/>", true)));
		assertEquals("WF12", code(parse("<?xml version='2.0'?><a/>", true)));
		assertEquals("WF12", code(parse("<?xml version='1.0' standalone='maybe'?><a/>", true)));
		assertEquals("WF02", code(parse("<a xmlns:p='u'><p:b:c/></a>", true)));
		assertEquals("WF02", code(parse("<a xmlns:p='u' p:='1'/>", true)));
		// The parse should end with a WellFormedException specifically, not just any TLException.
		try
		{
			new XMLParser(new RecordingOutputSequence(), new StringReader("<a>&#xD800;</a>"), new DefaultParserContext()).parse();
			fail("a surrogate character reference was accepted");
		}
		catch (WellFormedException e)
		{
			assertEquals("WF18", e.getCode());
		}
	}

	private static String code(List<String> messages)
	{
		// Exactly one message is required, so a document that trips a second check fails here.
		assertEquals(1, messages.size());
		// Splitting "priority code line:column" on spaces puts the code at index 1.
		return messages.get(0).split(" ")[1];
	}
}
