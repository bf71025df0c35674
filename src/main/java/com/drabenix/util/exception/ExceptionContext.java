package com.drabenix.util.exception;

import com.drabenix.error.TLMessageEnabled;

/**
 * Receiver of prioritised messages (1 fatal, 2 error, 4 warning, 8 info,
 * 16 debug).
 */
public interface ExceptionContext
{
	/**
	 * Records a message.
	 *
	 * @param priority the priority code
	 * @param message the message to record
	 * @return false if the message exceeded the threshold, in which case the
	 * caller must throw it
	 */
	boolean addMessage( int priority, TLMessageEnabled message );
}
