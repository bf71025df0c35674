package com.drabenix.util.buffer;

import com.drabenix.util.CharArrayReference;

/**
 *  A parse buffer obtained from a {@link BufferAllocator}: a character reference whose storage
 *  may be pooled. Sub-sequences taken from it count as users of the buffer, and
 *  {@link #release()} gives a use back.
 */
public interface Buffer extends CharArrayReference {

    /**
     *  @return  a new buffer holding a copy of this buffer's characters, sharing no storage
     */
    Buffer copyBuffer();

    /**
     *  @return  true if the buffer is currently handed out by its allocator
     */
    boolean isInUse();

    /**
     *  @return  the number of users of this buffer (more than 1 means someone still holds a
     *      part of it)
     */
    int getNumberOfUsers();
}
