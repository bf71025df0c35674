package com.drabenix.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 *  Iterates the first elements of an array, in order. remove() is not supported.
 */
public class ArrayIterator implements Iterator {

    /** The array iterated. */
    private final Object[] m_array;

    /** Number of elements iterated. */
    private final int m_count;

    /** Index of the next element. */
    private int m_index;

    /**
     *  @param array  the elements
     *  @param count  number of elements, from index 0, to iterate
     */
    public ArrayIterator(Object[] array, int count) {
        m_array = array;
        m_count = count;
    }

    public boolean hasNext() {
        return m_index < m_count;
    }

    public Object next() {
        if (m_index >= m_count) {
            throw new NoSuchElementException();
        }
        return m_array[m_index++];
    }
}
