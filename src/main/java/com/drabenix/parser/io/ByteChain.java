/*
 * Append-only byte store that is emptied from the end: autoDetect adds each scanned byte, then
 * takes the 64-byte blocks back newest first to unread them into a pushback stream.
 */
package com.drabenix.parser.io;

class ByteChain
	{
	  ByteArray last  = new ByteArray(); // used for adding new bytes
	  /**
	   * Bytes added minus bytes handed out by getLastByteSubArray.
	   */
	  int       count;

	  public ByteChain() 
	  {
	  }

	  public void addByte(byte b) 
	  {
		  last = last.setByte(b);
	    count++;
	  }

	  public void addBytes(byte[] b) 
	  {
		    for (int i = 0; i < b.length; i++) 
		    {
		    	last = last.setByte(b[i]);
		    }
		    count += b.length;
	  }

	  public byte[] getLastByteSubArray()
	  {
		  // Returns null once the first node has been taken, because its previous is null.
		  if(last == null)
			  return null;
		  byte[] temp = last.getByteArray();
		  last = last.previous;
		  count -= temp.length;
		  return temp;
	  }

	  public int getCount()
	  {
		  return count;
	  }
  }
