package com.drabenix.xml.parser;

import com.drabenix.error.TLException;

/**
 * ErrorListener is an interface for classes that communicate information
 * during parsing.
 */
public interface ErrorListener {
    /**
     * Report a fatal error.
     * @param exception exception describing the fatal error.
     * @exception TLException error occurred during processing
     */
    void fatal(TLException exception) throws TLException;

    /**
     * Report a non-fatal error.
     * @param exception exception describing the non-fatal error.
     * @exception TLException error occurred during processing
     */
    void error(TLException exception) throws TLException;

    /**
     * Report a warning
     * @param exception exception describing the warning.
     * @exception TLException error occurred during processing
     */
    void warning(TLException exception) throws TLException;

    /**
     * Report an informational message.
     * @param exception exception describing the informational message.
     * @exception TLException error occurred during processing
     */
    void info(TLException exception) throws TLException;

    /**
     * Report a debugging message.
     * @param exception exception describing the debug message.
     * @exception TLException error occurred during processing
     */
    void debug(TLException exception) throws TLException;
}    //ErrorListener
