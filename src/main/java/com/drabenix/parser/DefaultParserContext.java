package com.drabenix.parser;

import com.drabenix.error.TLException;
import com.drabenix.error.TLMessageEnabled;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharArraySequence;
import com.drabenix.util.CharString;
import com.drabenix.util.buffer.Buffer;
import com.drabenix.util.buffer.BufferAllocator;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.parser.XMLParser;
import com.drabenix.xml.types.XSBoolean;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

/**
 * Default <code>ParserContext</code> implementation
 * @see ParserContext
 */
public class DefaultParserContext implements ParserContext
{
	/**
	 * Qualified name table
	 */
	private QNameTable m_qNameTable;

	/**
	 * Prefix mapping
	 */
	private PrefixMapping m_prefixMapping;

	/**
	 * Buffer allocator
	 */
	private BufferAllocator m_bufferAllocator;

	/**
	 * Base URI
	 */
	private String m_baseURI;

	/**
	 * Create context with system-provided name table. Equivalent to
	 * <code>DefaultParserContext(new QNameTable(), null)</code>.
	 */
	public DefaultParserContext()
	{
		// The context gets its own fresh name table and no base URI, so a malformed uri passed to
		// read fails with MalformedURLException.
		this(new QNameTable(), null);
	}

	/**
	 * Create context with a user provided name table. Equivalent to
	 * <code>DefaultParserContext(nameTable != null ? nameTable : new
	 * QNameTable(), null)</code>.
	 *
	 * @param nameTable	name table to use
	 */
	public DefaultParserContext(QNameTable nameTable)
	{
		// A null table is replaced here so the protected constructor's precondition holds for
		// every public constructor.
		this(nameTable != null ? nameTable : new QNameTable(), null);
	}

	/**
	 * Create context with system-provided name table and base URI.
	 * Equivalent to <code>DefaultParserContext(new QNameTable(),
	 * baseURI)</code>.
	 *
	 * @param baseURI	document source base URI
	 */
	public DefaultParserContext(String baseURI)
	{
		this(new QNameTable(), baseURI);
	}

	/**
	 * Protected constructor performing initialization and ensuring that
	 * a name table is always provided.
	 *
	 * @param nameTable	non-null name table
	 * @param baseURI	document source base URI
	 */
	protected DefaultParserContext(QNameTable nameTable, String baseURI)
	{
		// Checked only when assertions are enabled; subclasses calling this constructor directly
		// must pass a table themselves.
		assert nameTable != null
			: "DefaultParserContext(): nameTable is null.";

		m_qNameTable = nameTable;
		m_baseURI = baseURI;

		// The prefix mapping always starts with the "xml" prefix mapped, and the allocator never
		// pools buffers.
		m_prefixMapping = new PrefixMapping();
		m_bufferAllocator = new DefaultBufferAllocator();
	}

	/**
	 * Indicates whether the error identified by the specified message number
	 * should be recorded.
	 *
	 * @param messageNumber number identifying the error being reported
	 * @param message message to which this error pertains
	 * @return <code>false</code> for message numbers 1 and 2;
	 * <code>true</code> otherwise
	 */
	public boolean addMessage(int messageNumber, TLMessageEnabled message)
	{
		// Messages numbered 1 and 2 are dropped. Every other number, including zero and negatives,
		// is recorded. The message argument is not consulted.
		return messageNumber != 2 && messageNumber != 1;
	}

	/**
	 * Default implementation returns the name table provided during
	 * construction.
	 *
	 * @return the name table provided during construction
	 */
	public final QNameTable getNameTable()
	{
		return m_qNameTable;
	}

	/**
	 * Default implementation returns the prefix mapping created during
	 * construction.
	 *
	 * @return the prefix mapping created during construction
	 */
	public final PrefixMapping getPrefixMapping()
	{
		return m_prefixMapping;
	}

	/**
	 * Default implementation returns a DefaultBufferAllocator.
	 *
	 * @return a buffer allocator.
	 */
	public BufferAllocator getBufferAllocator()
	{
		return m_bufferAllocator;
	}

	/**
	 * Retrieves the value of an option.
	 *
	 * @param option name of the option
	 * @return <code>XSBoolean.TRUE</code> if option is
	 * <code>ParserOptions.TRACK_LINE_NUMBERS</code>; <code>null</code>,
	 * otherwise.
	 */
	public CharArrayReference getOption(QName option)
	{
		// Only TRACK_LINE_NUMBERS gets a value, so line tracking is always on. XMLSPACE and every
		// other option read as null.
		assert option != null
			: "DefaultParserContext::getOption(): option is null.";

		/*
		 * Always turn on line number tracking.
		 */
		return option.equals(ParserOptions.TRACK_LINE_NUMBERS)
			? XSBoolean.TRUE
			: null;
	}

	/**
	 * Retrieves input text from a URI. Delegates to equivalent method
	 * which resolves a URI from a list; passing an empty list.
	 */
	public void read(CharArrayReference uri, OutputSequence outputSequence)
		throws IOException
			, TLException
	{
		// Forward call to more general method.
		read(uri, EMPTY_ITERATOR, outputSequence);
	}

	/**
	 * Shared by both single-URI read methods. hasNext is always false, so the loop goes straight
	 * to the uri argument.
	 */
	private static Iterator EMPTY_ITERATOR = new Iterator()
	{
		public boolean hasNext() { return false; }
		public void remove() {}
		public Object next() { return null; }
	};


	/**
	 * Retrieves input text from a URI contained in a list of URIs.
	 * <br>
	 *
	 * Resolves a URI as follows:
	 * <ul>
	 * 	<li>
	 * 		URIs contained in urls are tried first and in order.
	 *	</li>
	 * 	<li>
	 * 		If none were successfully resolved, the original URI argument is tried.
	 *	</li>
	 *  <li>
	 * 		If a URI can not be turned into a URL, a URL is constructed from
	 * 		getBaseURI(), a "/" and the URI, and that is tried.
	 *	</li>
	 *	</ul>
	 *
	 * @param uri URI identifying the document to be loaded
	 * @param urls List of CharSequences
	 * @param outputSequence	consumer of loaded document
	 * @throws IOException	if the document can not be loaded for any reason
	 * @throws TLException
	 */
	public void read(CharArrayReference uri, Iterator urls, OutputSequence outputSequence)
		throws IOException
			, TLException
	{
		assert uri != null
			: "DefaultParserContext::read(): uri is null.";
		assert outputSequence != null
			: "DefaultParserContext::read(): outputSequence is null.";

		InputStream inputStream = null;

		URL url = null;
		IOException original_uri_malformed_exception = null;
		boolean success = false;

		// Set on the final pass, the one that uses uri itself. Failures on earlier passes are
		// swallowed so the next candidate is tried, and failures on this pass are thrown.
		boolean tried_orig_uri = false;

		// for each url in urls, then the original uri
		for (
			boolean hasNext = urls.hasNext();
			(hasNext || !tried_orig_uri) && !success;
			)
		{
			String urlString = null;

			if (! hasNext)
			{
				// uri must also be a CharSequence, or this cast throws ClassCastException.
				urlString = ((CharSequence) uri).toString();
				tried_orig_uri = true;
			}
			else
			{
				urlString = urls.next().toString();
				// Read again after consuming, so the pass after the last list entry switches to
				// uri.
				hasNext = urls.hasNext();
			}

			// try url
			try
			{
				url = new URL(urlString);
			}
			catch(MalformedURLException exception)
			{
				url = null;
				if (tried_orig_uri)
				{
					// A malformed uri with no base URI to fall back on is thrown as is.
					if (getBaseURI() == null) throw exception;
					// Kept so that, if the base-relative form also fails, the caller sees the
					// error for uri rather than for the joined string.
					original_uri_malformed_exception = exception;
				}
			}

			// With no URL built yet, the string is retried against the base URI with one '/'
			// between. For example, base "file:/docs" and "a.xml" give "file:/docs/a.xml".
			if (url == null)
			{
				if (getBaseURI() == null) continue;
				try
				{
					url = new URL(((CharSequence) getBaseURI()).toString() + '/' + urlString);
				}
				catch(MalformedURLException exception)
				{
					// For uri, the first parse error is rethrown. For a list entry, the next
					// candidate is tried.
					if (tried_orig_uri) throw original_uri_malformed_exception;
					continue;
				}
			}

			try
			{
				// A candidate counts as resolved only if it both opens and parses without an
				// exception.
				inputStream = url.openStream();

				// making a parser then passing inputStream to consume
				XMLParser parser = new XMLParser(outputSequence, inputStream, this);
				parser.parse();

				// If parsing succeeded without exception then consider the "url" resolved.
				success = true;
			}
			catch(TLException e)
			{
				// On the last pass, TLException and IOException propagate unchanged, and any other
				// exception is wrapped in a TLException.
				if (tried_orig_uri) throw e; 	// else  (there are more to try)
			}
			catch(IOException e)
			{
				if (tried_orig_uri) throw e;
			}
			catch(Exception e)
			{
				if (tried_orig_uri) throw new TLException(e);
			}
			finally
			{
				// Runs on every pass, success or not, so no stream outlives this method. Resetting
				// to null keeps a later pass whose open fails from closing this stream again.
				// Close errors are ignored so they do not replace the parse outcome.
				if (inputStream != null)
				{
					try
					{
						inputStream.close();
						inputStream=null;
					}
					catch(IOException e2)
					{
						// ignore
					}
				}
			}
		}
	}

	/**
	 * Retrieves input stream from a URI.  In the event there is a problem, stream might be set to null.
	 *
	 * @param uri URI identifying the document to be loaded
	 * @return Reference to then requested inputStream; null if it couldn't be retrieved.
	 * @throws IOException	if the document can not be loaded for any reason
	 * @throws TLException
	 */
	public InputStream read(CharArrayReference uri)
		throws IOException
			, TLException
	{
		// forward call to a more general method that takes a list of urls to resolve and tries them in order.
		return read(uri, EMPTY_ITERATOR);
	}

	/**
	 * Retrieves input stream from a URI.  In the event there is a problem, stream might be set to null.
	 * <br>
	 * <br>
	 *
	 * Resolves a URI as follows:
	 * <ul>
	 * 	<li>
	 * 		URIs contained in urls are tried first and in order.
	 *	</li>
	 * 	<li>
	 * 		If none were successfully resolved, the original URI argument is tried.
	 *	</li>
	 *  <li>
	 * 		If a URI can not be turned into a URL, a URL is constructed from
	 * 		getBaseURI(), a "/" and the URI, and that is tried.
	 *	</li>
	 *	</ul>
	 *
	 * @param uri URI identifying the document to be loaded
	 * @param urls CharSequence iterator
	 * @return reference to the input stream.
	 * @throws IOException	if the reference can not be opened
	 */
	public InputStream read(CharArrayReference uri, Iterator urls)
		throws IOException
			, TLException
	{
		// Same candidate order and base-URI fallback as the parsing read, but the stream is
		// returned open instead of parsed. The caller owns it and must close it.
		assert uri != null
			: "DefaultParserContext::read(): uri is null.";
		assert urls != null
			: "DefaultParserContext::read(): urlList is null.";

		URL url = null;
		IOException original_uri_malformed_exception = null;
		InputStream stream = null;

		boolean success = false;

		boolean tried_orig_uri = false;

		// for each url in urls, then the original uri
		for (
			boolean hasNext = urls.hasNext();
			(hasNext || !tried_orig_uri) && !success;
			)
		{
			String urlString = null;

			if (! hasNext)
			{
				urlString = ((CharSequence) uri).toString();
				tried_orig_uri = true;
			}
			else
			{
				urlString = urls.next().toString();
				hasNext = urls.hasNext();
			}

			// try url
			try
			{
				url = new URL(urlString);
			}
			catch(MalformedURLException malformed)
			{
				url = null;
				if (tried_orig_uri)
				{
					if (getBaseURI() == null) throw malformed;
					original_uri_malformed_exception = malformed;
				}
			}


			if (url == null)
			{
				if (getBaseURI() == null) continue;
				try
				{
					url = new URL(((CharSequence) getBaseURI()).toString() + '/' +urlString);
				}
				catch(MalformedURLException malformed)
				{
					if (tried_orig_uri) throw original_uri_malformed_exception;
					continue;
				}
			}

			try
			{
				// Only opening is tested; a stream that opens counts as resolved whatever its
				// content.
				stream = url.openStream();

				// If opening succeeded without exception then consider the "url" resolved.
				success = true;
			}
			catch(IOException e)
			{
				// Failures on list entries are swallowed so the next candidate is tried.
				if (tried_orig_uri) throw e;
			}
		}

		// Reached only after a successful open, since a failure on uri throws instead.
		return stream;
	}

	public CharArrayReference getBaseURI() throws TLException
	{
		// A new CharString on each call; null when the context was built without a base URI.
		return m_baseURI == null ? null : new CharString(m_baseURI);
	}

	/**
	 * The default buffer allocator is used by the validators. <br>
	 * This current implementation does not reuse Buffers.
	 */
	private static final class DefaultBufferAllocator implements BufferAllocator {

		public DefaultBufferAllocator() {}

		/* (non-Javadoc)
		 * @see com.drabenix.util.buffer.BufferAllocator#acquire(int)
		 */
		public final Buffer acquire(int length) {
			// Every acquire allocates a new array, and both release methods do nothing, so buffers
			// are left to the garbage collector.
			return new DefaultBuffer(length);
		}

		/* (non-Javadoc)
		 * @see com.drabenix.util.buffer.BufferAllocator#release(com.drabenix.util.buffer.Buffer)
		 */
		public final void release(Buffer buffer) {}

		/* (non-Javadoc)
		 * @see com.drabenix.util.buffer.BufferAllocator#release()
		 */
		public final void release() {}
	}

	/**
	 * Buffer backed by its own character array.
	 */
	private static final class DefaultBuffer extends CharArraySequence implements Buffer {
		public DefaultBuffer(int length) {
			super(new char[length]);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.drabenix.util.buffer.Buffer#release()
		 */
		public void release() {
			// no op!!!
		}

		/* 
		 * (non-Javadoc)
		 * @see com.drabenix.util.buffer.Buffer.copyBuffer()
		 */
		public final Buffer copyBuffer() {
			// constructor allocates another array
			DefaultBuffer buffer = new DefaultBuffer(getLength());
			// Copies getLength() characters from this buffer's offset into the new buffer's own
			// array, so the two share no storage.
			System.arraycopy(getArray(), getOffset(), buffer.getArray(), buffer.getOffset(), getLength());
			return buffer;
		}

			
		/*
		 * (non-Javadoc)
		 * 
		 * @see com.drabenix.util.buffer.Buffer#isInUse()
		 */
		public final boolean isInUse() {
			// Buffers are never pooled, so none is reported in use or shared.
			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.drabenix.util.buffer.Buffer#getNumberOfUsers()
		 */
		public final int getNumberOfUsers() {
			return 0;
		}
		

	}


}
