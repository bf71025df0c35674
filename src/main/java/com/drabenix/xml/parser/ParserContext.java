package com.drabenix.xml.parser;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.buffer.BufferAllocator;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.OutputSequence;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * ParserContext is the interface to the context in which a Parser is running.
 */
public interface ParserContext extends com.drabenix.parser.ParserContext {
    /**
     * Get the table used to cache QName instances for the parsing session.
     */
    QNameTable getNameTable();

    /**
     * Get the prefix mapping utility used during parsing.
     */
    com.drabenix.parser.PrefixMapping getPrefixMapping();

    /**
     * Get the BufferAllocator to provide text buffers for parsed nodes.
     */
    BufferAllocator getBufferAllocator();

    /**
     * Get the parser option, if any, specified by an option qualified name.
     * @param option option qualified name
     *
     * @return the value of the parser option, or null if there is none.
     */
    CharArrayReference getOption(QName option);

    /**
     * Locates the resource at uri and parses it into outputSequence.
     *
     * @param uri a CharArrayReference specifying a URI for a resource.
     *
     * @param outputSequence an output sequence that captures the parse tree.
     * @exception TLException error occurred during parsing
     * @exception IOException an I/O error occurred when reading the resource.
     * @see OutputSequence
     * @see XMLParser
     */

    void read(CharArrayReference    uri,
                     OutputSequence        outputSequence)
        throws IOException, TLException;

    /**
     * Locates a resource and parses it into outputSequence, using the
     * urlList "hints" to decide how to locate the resource.
     *
     * @param uri a CharArrayReference specifying a URI for a resource
     * @param urlList an Iterator of "hints" as to how to find the resource
     * at the specified URI.
     * @param outputSequence an output sequence that captures the parse
     * tree.
     * @exception IOException an I/O error occurred when reading the resource.
     * @exception TLException error occurred during parsing
     * @see OutputSequence
     * @see XMLParser
     */
    void read(CharArrayReference    uri,              
                     Iterator              urlList, 
                     OutputSequence        outputSequence)
               
        throws IOException, TLException;

    /**
     * Opens an input stream on the resource at uri.
     * @param uri URI specifying a resource
     * @return the input stream associated with uri.
     * @exception IOException an I/O error occurred when reading the resource.
     * @exception TLException error occurred during processing
     */

    InputStream read(CharArrayReference uri)
        throws IOException, TLException;
    
    /**
     * Opens an input stream on a resource, using the urlList "hints" to
     * decide how to locate the resource.
     * @param uri a CharArrayReference specifying a resource.
     * @param urlList an Iterator of "hints" as to how to find a resource
     * specified by uri.
     * @return the input stream associated with uri.
     * @exception IOException an I/O error occurred when reading the
     * resource.
     * @exception TLException error occurred during processing
     */
    InputStream read( CharArrayReference uri, 
                              Iterator urlList)
             
            throws IOException, TLException;
    
    /**
     * Utility method that may be used to get the base URI.
     */
    CharArrayReference getBaseURI() throws TLException;
}
