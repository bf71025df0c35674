package com.drabenix.parser;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.buffer.BufferAllocator;
import com.drabenix.util.exception.ExceptionContext;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.OutputSequence;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * Host state for a <code>XMLParser</code>.
 */
public interface ParserContext extends ExceptionContext
{
	/**
	 * Returns the current name table.
	 *
	 * @return the current name table (non-null)
	 */
	QNameTable getNameTable();

	/**
	 * Returns the mapping of namespace prefixes to namespace URIs.
	 *
	 * @return mapping of namespace prefixes to namespace URIs
	 */
	PrefixMapping getPrefixMapping();

	/**
	 * Returns the current buffer allocator.
	 *
	 * @return the current buffer allocator
	 */
	BufferAllocator getBufferAllocator();

	/**
	 * Returns the value associated with the specified <code>option</code>.
	 *
	 * @param option an option (a qualified name)
	 * @return the value associated with <code>option</code> or <code>null</code>
	 */
	CharArrayReference getOption(QName option);

	/**
	 * Retrieves input text from a URI.
	 *
	 * @param uri URI identifying the document to be loaded
	 * @param outputSequence	consumer of loaded document
	 * @throws IOException	if the document can not be loaded for any reason
	 * @throws TLException
	 */
	void read(CharArrayReference uri, OutputSequence outputSequence)
		throws IOException
			, TLException
	;

	/**
	 * Retrieves input text from a URI contained in a list of URIs. The list of
	 * URIs are tried in order.  Once success, subsequent URIs are ignored.
	 *
	 * @param uri URI identifying the document to be loaded
	 * @param urls List of CharSequences
	 * @param outputSequence	consumer of loaded document
	 * @throws IOException	if the document can not be loaded for any reason
	 * @throws TLException
	 */
	void read(CharArrayReference uri, Iterator urls, OutputSequence outputSequence)
		throws IOException
			, TLException
	;

	/**
	 * Retrieves input stream from a URI.  In the event there is a problem, stream might be set to null.
	 *
	 * @param uri URI identifying the document to be loaded
	 * @return Reference to then requested inputStream; null if it couldn't be retrieved.
	 * @throws IOException	if the document can not be loaded for any reason
	 * @throws TLException
	 */
	InputStream read(CharArrayReference uri)
		throws IOException
			, TLException
	;

	/**
	 * Retrieves input stream from a URI.  In the event there is a problem, stream might be set to null.
	 *
	 * @param uri URI identifying the document to be loaded
	 * @param urls CharSequence iterator
	 * @return Reference to then requested inputStream; null if it couldn't be retrieved.
	 * @throws IOException	if the reference can not be opened
	 */
	InputStream read(CharArrayReference uri, Iterator urls)
		throws IOException
			, TLException
	;

	/**
	 * Returns the base URI against which relative URIs are resolved.
	 *
	 * @return the base URI or null
	 * @throws TLException
	 */
	CharArrayReference getBaseURI()
		throws TLException
	;
}
