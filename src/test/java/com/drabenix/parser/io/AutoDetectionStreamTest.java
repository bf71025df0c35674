package com.drabenix.parser.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.drabenix.parser.ParserException;
import com.drabenix.util.CharArraySequence;
import com.drabenix.util.buffer.Buffer;
import com.drabenix.util.buffer.BufferAllocator;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Encoding detection of AutoDetectionStream: a stream is begun on raw bytes
 * and its characters are read back through the BufferingStream.
 */
public class AutoDetectionStreamTest
{
	/**
	 * The two é characters are outside ASCII, so reading with the wrong encoding would change the
	 * text and fail the comparison.
	 */
	private static final String BODY = "<a>\u00e9t\u00e9</a>";

	/** Hands out plain, unshared buffers. */
	private static final BufferAllocator ALLOCATOR = new BufferAllocator()
	{
		// Each request gets a new buffer of the asked size; the release methods do nothing,
		// because these buffers are never pooled or shared.
		public Buffer acquire( int size )
		{
			return new PlainBuffer( size );
		}

		public void release( Buffer buffer )
		{
		}

		public void release()
		{
		}
	};

	/**
	 * Reports no users and is never in use; copyBuffer throws, so any attempt by the stream to
	 * copy a buffer fails the test.
	 */
	private static final class PlainBuffer extends CharArraySequence implements Buffer
	{
		PlainBuffer( int size )
		{
			super( new char[size] );
		}

		public Buffer copyBuffer()
		{
			throw new UnsupportedOperationException();
		}

		public boolean isInUse()
		{
			return false;
		}

		public int getNumberOfUsers()
		{
			return 0;
		}
	}

	/** Begins a stream on the bytes and reads it to the end. */
	private static String read( AutoDetectionStream stream ) throws Exception
	{
		stream.begin();
		StringBuilder text = new StringBuilder();
		for ( char c = stream.next(); c != '\uffff'; c = stream.next() )
		{
			text.append( c );
		}
		return text.toString();
	}

	private static AutoDetectionStream streamOf( byte[] bytes )
	{
		// Every stream in these tests except the line-end one is built here with the test
		// allocator and false as the third argument.
		return new AutoDetectionStream( ALLOCATOR, new ByteArrayInputStream( bytes ), false );
	}

	private static byte[] concat( byte[] head, byte[] tail )
	{
		byte[] all = new byte[head.length + tail.length];
		System.arraycopy( head, 0, all, 0, head.length );
		System.arraycopy( tail, 0, all, head.length, tail.length );
		return all;
	}

	@Test
	public void detectsUtf8WithoutAndWithByteOrderMark() throws Exception
	{
		String document = "<?xml version=\"1.0\"?>" + BODY;
		AutoDetectionStream plain = streamOf( document.getBytes( StandardCharsets.UTF_8 ) );
		assertEquals( document, read( plain ) );
		assertEquals( "UTF-8", plain.getEncoding() );

		// The UTF-8 byte order mark is not returned as text: only BODY is read back.
		byte[] bom = { (byte) 0xef, (byte) 0xbb, (byte) 0xbf };
		AutoDetectionStream marked = streamOf( concat( bom, BODY.getBytes( StandardCharsets.UTF_8 ) ) );
		assertEquals( BODY, read( marked ) );
		assertEquals( "UTF-8", marked.getEncoding() );
	}

	@Test
	public void detectsUtf16ByteOrderMark() throws Exception
	{
		// FF FE is the little-endian UTF-16 mark; the body bytes are encoded to match, and the
		// mark is left out of the text read back.
		byte[] bom = { (byte) 0xff, (byte) 0xfe };
		AutoDetectionStream stream = streamOf( concat( bom, BODY.getBytes( StandardCharsets.UTF_16LE ) ) );
		assertEquals( BODY, read( stream ) );
		assertEquals( "UTF-16LE", stream.getEncoding() );
	}

	@Test
	public void readsTheDeclaredEncoding() throws Exception
	{
		String document = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" + BODY;
		AutoDetectionStream stream = streamOf( document.getBytes( StandardCharsets.ISO_8859_1 ) );
		assertEquals( document, read( stream ) );
		assertEquals( "ISO-8859-1", stream.getEncoding() );
	}

	@Test
	public void readsAnEncodingInSingleQuotesOrSpacedAroundTheEquals() throws Exception
	{
		for ( String declaration : new String[] { "<?xml version='1.0' encoding='ISO-8859-1'?>",
												  "<?xml version=\"1.0\" encoding = \"ISO-8859-1\"?>" } )
		{
			AutoDetectionStream stream = streamOf( ( declaration + BODY ).getBytes( StandardCharsets.ISO_8859_1 ) );
			assertEquals( declaration + BODY, read( stream ) );
		}
	}

	@Test
	public void normalizesLineEndsSplitBetweenReads() throws Exception
	{
		// One byte per read: every "\r\n" and lone '\r' falls on a read boundary.
		byte[] bytes = "<a>1\r\n2\r3\r\r\n4\r</a>\r".getBytes( StandardCharsets.UTF_8 );
		// The input stream is wrapped so that each read call returns at most one byte.
		AutoDetectionStream stream = new AutoDetectionStream( ALLOCATOR, new ByteArrayInputStream( bytes )
		{
			public synchronized int read( byte[] b, int off, int len )
			{
				return super.read( b, off, Math.min( len, 1 ) );
			}
		}, false );
		// CRLF and a lone CR each become one line feed, so "3\r\r\n4" gives two line feeds between
		// 3 and 4.
		assertEquals( "<a>1\n2\n3\n\n4\n</a>\n", read( stream ) );
	}

	@Test
	public void rejectsAnUnknownDeclaredEncoding() throws Exception
	{
		String document = "<?xml version=\"1.0\" encoding=\"no-such-code\"?>" + BODY;
		try
		{
			read( streamOf( document.getBytes( StandardCharsets.ISO_8859_1 ) ) );
			fail( "an unknown encoding was accepted" );
		}
		catch ( ParserException e )
		{
			// The exception's first argument carries the unknown encoding name exactly as it was
			// declared.
			assertEquals( "no-such-code", e.getArgs()[0] );
		}
	}
}
