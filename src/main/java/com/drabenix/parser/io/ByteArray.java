/*
 * One node of a doubly linked list of 64-byte blocks that ByteChain uses to hold any number of
 * bytes.
 */
package com.drabenix.parser.io;

class ByteArray 
{
	  static final int MAX = 64;
	  ByteArray previous = null;
	  ByteArray next     = null;
	  byte[]     bytes;
	  int    current = 0;

	  public ByteArray() 
	  {
		    bytes = new byte[MAX];
	  }

	  /**
	   * Returns the node that took the byte: either this one or, when this one is full, a new node
	   * linked after it, so the caller must keep the returned node as the tail.
	   */
	  public ByteArray setByte(byte b) 
	  {
		    if (current < MAX) 
		    {
		    	bytes[current] = b;
		      current++;
		      return this;
		    }
		    else 
		    {
		    	next = new ByteArray();
		    	next.previous = this;
		    	return next.setByte(b);
		    }
	  }

	  /** get the byte array filled in this instance */
	  public byte[] getByteArray() 
	  {
		    // A partly filled node gives a trimmed copy, while a full node hands out its own
		    // array.
		    if (current < MAX) 
		    {
		        byte[] temp = new byte[current];
		        System.arraycopy(bytes, 0, temp, 0, current);
		        return temp;
		    }
		    else
		    {
		    	return bytes;
		    }
	  }
}
