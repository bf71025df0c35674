package com.drabenix.util.buffer;

/**
 *  Hands out {@link Buffer}s and takes them back.
 */
public interface BufferAllocator {

    /**
     *  @param size  number of characters the buffer must hold
     *  @return  a buffer of at least that size
     */
    Buffer acquire(int size);

    /**
     *  Takes back one buffer.
     *
     *  @param buffer  buffer no longer needed
     */
    void release(Buffer buffer);

    /**
     *  Takes back every buffer handed out.
     */
    void release();
}
