/*
 * Stores bytes in order in linked ByteArray blocks and hands them back newest block first, so
 * unreading each block into a pushback stream restores the original order; count tracks the bytes
 * still held.
 */
package com.drabenix.parser;

class ByteChain {
  
  ByteArray last = new ByteArray();
  int count;
  
  public ByteChain(){}
  
  public void addByte(byte b){
    
    last = last.setByte(b);
    count++;
  }
  
  public void addBytes(byte[] b){
    
    for (int i = 0; i < b.length; i++){
      
      last = last.setByte(b[i]);
    }
    
    count += b.length;
  }
  
  public byte[] getLastByteSubArray(){
    
    if (last == null){
      
      return null;
    }
    
    byte[] temp = last.getByteArray();
    last = last.previous;
    
    count -= temp.length;
    
    return temp;
  }
  
  public int getCount(){
    
    return count;
  }
}
