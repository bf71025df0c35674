package com.drabenix.xml.parser;

import com.drabenix.error.TLException;
import com.drabenix.error.TLMessageEnabled;
import com.drabenix.parser.ParserContext;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharArraySequence;
import com.drabenix.util.CharString;
import com.drabenix.util.buffer.Buffer;
import com.drabenix.util.buffer.BufferAllocator;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.XSBoolean;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

/**
 * DefaultParserContext is the default implementation of the ParserContext
 * interface.
 */
public class DefaultParserContext implements ParserContext {
    //
    // members
    //
    private QNameTable m_qNameTable;
    private com.drabenix.parser.PrefixMapping m_prefixMapping;
    private BufferAllocator m_bufferAllocator;
    private String m_baseURI;

    /**
     * Shared by both single-argument read() overloads. hasNext() is always false, so only uri
     * itself (and, when a base URI is set, baseURI + '/' + uri) is tried. The iterator holds no
     * state, so one instance serves every call.
     */
    private static Iterator EMPTY_ITERATOR = new Iterator() {
        //
        // Iterator interface
        //
        public boolean hasNext() {
            return false;
        }

        public void remove() {
        }

        public Object next() {
            return null;
        }
    };

    /**
     * Basic Constructor.
     * New QNameTable created.
     * No baseURI set.  BaseURI would be needed for read operations with
     * relative paths.
     * 
     * @see #read
     */
    public DefaultParserContext() {
        // With no base URI, read() throws the MalformedURLException directly when uri is not an
        // absolute URL.
        this(new QNameTable(), null);
    }

    /**
     * Basic Constructor.  
     * Uses the submitted QNameTable, or a new one if it is null.
     * No baseURI set.  BaseURI would be needed for read operations with
     * relative paths.
     * 
     * @param qNameTable table used to cache QName instances for the parsing
     * session.
     * @see #read
     */
    public DefaultParserContext(QNameTable qNameTable) {
        // A null table is replaced here, so the protected constructor's assertion never fails
        // through this path.
        this((qNameTable != null) ? qNameTable : new QNameTable(), null);
    }

    /**
     * Basic Constructor.  Sets baseURI for read( ) operations. 
     * New QNameTable created.
     * 
     * @param baseURI Base URI for read operations.
     * @see #read
     */
    public DefaultParserContext(String baseURI) {
        this(new QNameTable(), baseURI);
    }

    /**
     * Base versatile constructor.
     * @param nameTable table used to cache QName instances for the parsing
     * session.
     * @param baseURI used by read( ) when locating input streams referenced by
     * a relative URI.
     * @see #read
     */
    protected DefaultParserContext(QNameTable nameTable, String baseURI) {
        // This is checked only when assertions are enabled; none of the public constructors pass
        // null.
        assert nameTable != null :
            "DefaultParserContext(): nameTable is null.";

        m_qNameTable = nameTable;
        m_baseURI = baseURI;
        // Every context gets its own prefix mapping and a non-pooling allocator, so contexts share
        // nothing except a QNameTable passed in by the caller.
        m_prefixMapping = new com.drabenix.parser.PrefixMapping();
        m_bufferAllocator = new DefaultBufferAllocator();
    }

    //
    // ErrorListener interface
    //

    /**
     * Returns false for fatal (1) and error (2) messages, so that they are
     * thrown; all other messages are accepted.
     */
    public boolean addMessage(int priority, TLMessageEnabled message) {
        // The priority codes used below are 1 fatal, 2 error, 4 warning, 8 info and 16 debug.
        // Returning false makes the reporting method rethrow the exception. The reporting methods
        // are final, so a subclass changes which levels throw only by overriding this method.
        return (priority != 2 && priority != 1);
    }

    /**
     * Throw the exception if addMessage( ) returns false for this TLException.
     */
    public final void fatal(TLException exception) throws TLException {
        if (!addMessage(1, exception)) {
            throw exception;
        }
    }

    /**
     * Throw the exception if addMessage( ) returns false for this TLException.
     */
    public final void error(TLException exception) throws TLException {
        if (!addMessage(2, exception)) {
            throw exception;
        }
    }

    /**
     * Throw the exception if addMessage( ) returns false for this TLException.
     */
    public final void warning(TLException exception) throws TLException {
        if (!addMessage(4, exception)) {
            throw exception;
        }
    }

    /**
     * Throw the exception if addMessage( ) returns false for this TLException.
     */
    public final void info(TLException exception) throws TLException {
        if (!addMessage(8, exception)) {
            throw exception;
        }
    }

    /**
     * Throw the exception if addMessage( ) returns false for this TLException.
     */
    public final void debug(TLException exception) throws TLException {
        if (!addMessage(16, exception)) {
            throw exception;
        }
    }

    //
    // ParserContext interface
    //

    /**
     * Get the table used to cache QName instances for the parsing session.
     */
    public final QNameTable getNameTable() {
        return m_qNameTable;
    }

    /**
     * Get the prefix mapping utility used during parsing.
     */
    public final com.drabenix.parser.PrefixMapping getPrefixMapping() {
        return m_prefixMapping;
    }

    /**
     * By default, DefaultParserContext has a BufferAllocator that does not pool
     * and reuse character buffers.
     */
    public BufferAllocator getBufferAllocator() {
        return m_bufferAllocator;
    }

    /**
     * The only supported option is TRACK_LINE_NUMBERS, which is always true.
     */
    public CharArrayReference getOption(QName option) {
        assert option != null :
            "DefaultParserContext::getOption(): option is null.";

        // Every other option yields null, including ParserOptions.XMLSPACE.
        return (option.equals(ParserOptions.TRACK_LINE_NUMBERS))
               ? XSBoolean.TRUE : null;
    }

    /**
     * Locates the resource at uri and parses it into outputSequence.
     * Leverages the read(uri, urlHints, outputSequence) method by providing 
     * it with an empty iterator.
     *
     * @param uri a CharArrayReference specifying a URI for a resource.
     * @param outputSequence an output sequence that captures the parse tree.
     * @exception TLException error occurred during parsing
     * @exception IOException an I/O error occurred when reading the resource.
     * @see OutputSequence
     * @see XMLParser
     */

    public void read(CharArrayReference    uri,
                     OutputSequence        outputSequence)
        throws IOException, TLException {
        // Leverage the alternate read( ) method with an empty Iterator.
        read(uri, EMPTY_ITERATOR, outputSequence);
    }

    /**
     * Locates a resource and parses it into outputSequence.
     * The URLs supplied by urlHints are tried first; then uri itself, and,
     * if uri is not a valid URL, baseURI + '/' + uri.
     * Errors are only reported for the attempt on uri.
     *
     * @param uri a CharArrayReference specifying a URI for a resource
     * @param urlHints an Iterator of objects whose string values are URLs
     * to try before uri.
     * @param outputSequence an output sequence that captures the parse
     * tree.
     * @exception IOException an I/O error occurred when reading the resource.
     * @exception TLException error occurred during parsing
     * @see OutputSequence
     * @see XMLParser
     */
    public void read(CharArrayReference    uri,              
                     Iterator              urlHints, 
                     OutputSequence        outputSequence)
               
        throws IOException, TLException {
            
         assert uri != null :         
            "DefaultParserContext::read(): uri is null.";
        assert outputSequence != null :
            "DefaultParserContext::read(): outputSequence is null.";
        

        InputStream  docIs            = null;
        URL          u                = null;
        IOException  ioEx             = null;
        boolean      done             = false;
        boolean      origSourceTried  = false; // whether 'uri' itself has been tried
        // urlHints is dereferenced without a check, so a null iterator fails here.
        boolean      urlsHasNext      = urlHints.hasNext();
        String sourceURL = null;

        // Each hint is tried in order, then uri last. The loop stops after the first candidate
        // that parses completely.
        while ((urlsHasNext || !origSourceTried) && !done) {

            // Procedure: 
            // (1) URL u from source designated by "next" member of urlHints list.
            // (2) URL u from "uri"
            // (3) URL u from (baseURI+'/'+uri)
            u = null;
            // uri is taken only once the hints are exhausted. After this pass urlsHasNext stays
            // false and origSourceTried is true, so the loop cannot run again.
            if (!urlsHasNext) {              // Assert: origSourceTried==false
                sourceURL = uri.toString(); // Initialize sourceURL
                origSourceTried = true;
            }
            else {
                sourceURL = ((urlHints.next()).toString());
                urlsHasNext = urlHints.hasNext();
            }

            try {
                u = new URL(sourceURL);
            }
            catch (MalformedURLException malFormedEx) {
                // A malformed hint is not reported. A malformed uri is thrown at once when there
                // is no base URI; otherwise the error is kept for the base-relative retry.
                if (origSourceTried) { 
                    if (m_baseURI == null) { 
                        throw malFormedEx;
                    }
                    else // remember the error of the direct attempt
                        ioEx = malFormedEx;
                }
            }

            if (u == null) {
                try {
                    u = new URL(m_baseURI + '/' + sourceURL);//try  (3)
                }
                catch (MalformedURLException malFormedEx) {
                    if (origSourceTried) {                             
                        // The caller sees the direct attempt's error, not the error from the
                        // base-relative form.
                        throw ioEx; // the error from the direct attempt (2)
                    }
                    else
                        continue;
                }
            }
            // A parse or I/O failure on a hint moves on to the next candidate. Failures are
            // propagated only for the attempt on uri.
            try {
                // read and parse the document
                docIs = u.openStream();
                XMLParser parser = new XMLParser(outputSequence, docIs, this);
                parser.parse();
                done = true;
            } // try
            catch (TLException parserEx) { 
                if (origSourceTried) {
                    throw parserEx;
                }
            } 
            catch (IOException inEx) { 
                if (origSourceTried) {
                    throw inEx;
                }
            } // catch // some other bad error occurred
            catch (Exception parserEx) {
                // For the attempt on uri, any other exception is wrapped so callers see only
                // IOException or TLException.
                if (origSourceTried) {
                    throw new TLException(parserEx);
                }
            } finally {
                // The stream is closed after every attempt, successful or not. A failure to close
                // is ignored so it cannot replace the parse outcome.
                if (docIs != null) {
                    try {
                        docIs.close();
                        docIs = null;
                    } catch (IOException ioEx2) { }
                }
            }

        } // while 
    }

    /**
     * Opens an input stream on the resource at uri.
     * Leverages the read(uri, urlHints) method by providing it with an
     * empty iterator.
     * @param uri URI specifying a resource
     * @return the input stream associated with uri.
     * @exception IOException an I/O error occurred when reading the resource.
     * @exception TLException error occurred during processing
     */
    
       public InputStream read(CharArrayReference uri)
       
                throws IOException, TLException {

            // Leverage the alternate read( ) method with an empty iterator.
        return read(uri, EMPTY_ITERATOR);
       }

    /**
     * Opens an input stream on a resource.
     * The URLs supplied by urlHints are tried first; then uri itself, and,
     * if uri is not a valid URL, baseURI + '/' + uri.
     * Errors are only reported for the attempt on uri.
     * @param uri a CharArrayReference specifying a resource.
     * @param urlHints an Iterator of objects whose string values are URLs
     * to try before uri.
     * @return the input stream associated with uri.
     * @exception IOException an I/O error occurred when reading the
     * resource.
     * @exception TLException error occurred during processing
     */
    public InputStream read( CharArrayReference uri, 
                              Iterator urlHints)
             
            throws IOException, TLException {



        assert uri != null : "DefaultParserContext::read(): uri is null.";
        assert urlHints != null : "DefaultParserContext::read(): urlList is null.";

        URL          u                = null;
        IOException  ioEx             = null;
        InputStream  is               = null;
        boolean      done             = false;
        boolean      origSourceTried  = false; 

        boolean      urlsHasNext      = urlHints.hasNext();
        String sourceURL = null;

        // The candidate order is the same as in the parsing read(). Here the stream is only opened
        // and returned, and the caller owns it and must close it.
        while ((urlsHasNext || !origSourceTried) && !done) {

            // Procedure: 
            // (1) TRY u from "next" member of urlHints
            // (2) TRY u from "uri"
            // (3) TRY u from (baseURI+'/'+uri)
            u = null;
            if (!urlsHasNext) {              // Assert: origSourceTried==false
                sourceURL = uri.toString(); // Initialize sourceURL
                origSourceTried = true;
            }
            else {
                sourceURL = ((urlHints.next()).toString());
                urlsHasNext = urlHints.hasNext();
            }

            try {
                u = new URL(sourceURL);
            }
            catch (MalformedURLException malFormedEx) {
                if (origSourceTried) {
                    if (m_baseURI == null) {
                        throw malFormedEx;
                    }
                    else // remember the error of the direct attempt
                        ioEx = malFormedEx;
                }
            }

            if (u == null) {
                try {
                    u = new URL(m_baseURI + '/' + sourceURL);//try  (3)
                }
                catch (MalformedURLException malFormedEx) {
                    if (origSourceTried) {                             
                        throw ioEx; // the error from the direct attempt (2)
                    }
                    else
                        continue;
                }
            }
            // Only opening can fail here. A failure on a hint falls through to the next candidate;
            // a failure on uri is thrown.
            try {
                is = u.openStream();
                done = true;
            }
            catch (IOException inEx) { 
                if (origSourceTried) {
                    throw inEx;
                }
            } 
        } // while
        // Reached only after a successful open, because a failure on uri throws before the loop
        // can exit.
        return is;
    }

    /**
     * Utility method that may be used to get the base URI.
     */
    public CharArrayReference getBaseURI() throws TLException {
        // A new CharString is built on every call.
        return (m_baseURI == null) ? null : new CharString(m_baseURI);
    }

    //
    // private utility classes
    //
    private static final class DefaultBufferAllocator implements BufferAllocator {
        //
        // constructor
        //
        public DefaultBufferAllocator() {
        }

        //
        // BufferAllocator interface
        //
        public final Buffer acquire(int size) {
            // Each acquire allocates a fresh array of exactly size chars. Nothing is pooled, so
            // the release methods have nothing to return.
            return new DefaultBuffer(size);
        }

        public final void release(Buffer buffer) {
        }

        public final void release() {
        }
    }

    /**
     * The buffer is never shared, so it always reports itself as unused with zero users.
     */
    private static final class DefaultBuffer extends CharArraySequence implements Buffer {
        //
        // constructor
        //
        public DefaultBuffer(int size) {
            super(new char[size]);
        }

        //
        // Buffer/CharArrayReference interfaces -- overrides
        //
        public void release() {
        }

        public final Buffer copyBuffer() {
            // The copy holds only the getLength() chars starting at this buffer's offset, not the
            // whole backing array.
            DefaultBuffer buffer = new DefaultBuffer(getLength());

            System.arraycopy(this.getArray(), this.getOffset(), buffer.getArray(), buffer.getOffset(), getLength());
            return buffer;
        }

        public final boolean isInUse() {
            return false;
        }

        public final int getNumberOfUsers() {
            return 0;
        }
    }
} // DefaultParserContext
