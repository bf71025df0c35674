/*
 * Node of a doubly linked list of 64-byte blocks that ByteChain uses to hold bytes; setByte fills
 * this block and, once it is full, links and fills a new one.
 */
package com.drabenix.parser;

class ByteArray {
  
  static final int MAX = 64;

  ByteArray previous = null;
  ByteArray next = null;
  
  byte[] bytes;
  int current;
  
  public ByteArray(){
    current = 0;
    bytes = new byte[MAX];
  }

  public ByteArray setByte(byte b){
    
    if (current < MAX){
      
      bytes[current] = b;
      current++;
      return this;
      
    } else {
      
      next = new ByteArray();
      next.previous = this;
      return next.setByte(b);
    }
  }
  	
  public byte[] getByteArray(){
    
    if (current < MAX){
      
      byte[] temp = new byte[current];
      System.arraycopy(bytes, 0, temp, 0, current);
      return temp;
      
    } else {
      
      // A full block is returned as is, not copied.
      return bytes;
    }
  }

}
