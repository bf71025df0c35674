package com.drabenix.parser;

import com.drabenix.error.TLException;

/**
 * An object that may be registered to receive errors that occur during the
 * parsing process.
 */
public interface ErrorListener
{
	/**
	 * <b>Fatal record.</b>
	 *
	 * @param exception a <code>TLException</code> describing the fatal error.
	 * @throws TLException an exception thrown as a result of the error.
	 */
	void fatal(TLException exception) throws TLException;

	/** <b>Error record.</b>
	 *
	 * @param e		   a <code>TLException</code> describing the error.
	 * @throws TLException an exception thrown as a result of the error.
	 */
	void error(TLException e) throws TLException;

	/**
	 * <b>Warning record.</b>
	 * Possible problem.
	 *
	 * @param e		   a <code>TLException</code> describing the warning.
	 * @throws TLException an exception thrown as a result of the warning.
	 */
	void warning(TLException e) throws TLException;

	/**
	 * <b>Info record.</b>
	 *
	 * @param e		   a <code>TLException</code> describing the message.
	 * @throws TLException an exception thrown as a result of the error.
	 */
	void info(TLException e) throws TLException;

	/**
	 * <b>Debug record.</b>
	 *
	 * @param e		   a <code>TLException</code> describing the message.
	 * @throws TLException an exception thrown as a result of the error.
	 */
	void debug(TLException e) throws TLException;
}
