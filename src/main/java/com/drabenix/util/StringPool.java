package com.drabenix.util;

import java.util.HashMap;
import java.util.Map;

/**
 *  Interns character references by content: equal contents yield the same pooled, permanent
 *  reference. The pool keeps its own copies, so callers may reuse their buffers afterwards.
 */
public class StringPool {

    /** Pooled references, each mapped to itself. */
    private final Map<CharArrayReference, CharArrayReference> m_pool = new HashMap<>();

    /**
     *  Creates an empty pool.
     */
    public StringPool() {}

    /**
     *  @param reference  characters to intern
     *  @return  the pooled reference equal to reference
     */
    public CharArrayReference get(CharArrayReference reference) {
        CharArrayReference pooled = m_pool.get(reference);
        if (pooled == null) {
            pooled = reference.copy(true);
            m_pool.put(pooled, pooled);
        }
        return pooled;
    }

    /**
     *  @param reference  characters to intern part of
     *  @param offset  first index in reference
     *  @param length  number of characters
     *  @return  the pooled reference equal to reference[offset, offset + length)
     */
    public CharArrayReference get(CharArrayReference reference, int offset, int length) {
        // The part is a user of reference's buffer until released; the pool keeps its own copy.
        CharArrayReference part = reference.getSubSequence(offset, offset + length);
        CharArrayReference pooled = get(part);
        part.release();
        return pooled;
    }
}
