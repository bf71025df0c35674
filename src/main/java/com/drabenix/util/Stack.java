package com.drabenix.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 *  An unsynchronised object stack whose elements are indexed from the top (0 is the newest).
 *  Null elements are allowed.
 */
public class Stack {

    /** Elements, oldest first; the top is at m_size - 1. */
    private Object[] m_elements;

    /** Number of elements. */
    private int m_size;

    /**
     *  Creates an empty stack.
     */
    public Stack() {
        this(16);
    }

    /**
     *  Creates an empty stack.
     *
     *  @param initialCapacity  number of elements it holds before growing
     */
    public Stack(int initialCapacity) {
        m_elements = new Object[Math.max(initialCapacity, 1)];
    }

    /**
     *  @param element  element to push, may be null
     */
    public void push(Object element) {
        if (m_size == m_elements.length) {
            m_elements = Arrays.copyOf(m_elements, m_size * 2);
        }
        m_elements[m_size++] = element;
    }

    /**
     *  @return  the top element, which is removed
     */
    public Object pop() {
        if (m_size == 0) {
            throw new java.util.EmptyStackException();
        }
        Object element = m_elements[--m_size];
        m_elements[m_size] = null;
        return element;
    }

    /**
     *  @return  the top element
     */
    public Object peek() {
        return peek(0);
    }

    /**
     *  @param index  position counted from the top (0 is the top)
     *  @return  the element at that position
     */
    public Object peek(int index) {
        if (index < 0 || index >= m_size) {
            throw new IndexOutOfBoundsException(index);
        }
        return m_elements[m_size - 1 - index];
    }

    /**
     *  Removes an element; the older ones move up so that the next older one takes its index.
     *
     *  @param index  position counted from the top (0 is the top)
     */
    public void delete(int index) {
        if (index < 0 || index >= m_size) {
            throw new IndexOutOfBoundsException(index);
        }
        int position = m_size - 1 - index;
        System.arraycopy(m_elements, position + 1, m_elements, position, index);
        m_elements[--m_size] = null;
    }

    /**
     *  @return  the number of elements
     */
    public int getSize() {
        return m_size;
    }

    /**
     *  @return  true if the stack holds no element
     */
    public boolean isEmpty() {
        return m_size == 0;
    }

    /**
     *  @return  an iterator over the elements from the top down (newest first); remove() is
     *      not supported
     */
    public Iterator iterator() {
        return new Iterator() {
            private int m_index;

            public boolean hasNext() {
                return m_index < m_size;
            }

            public Object next() {
                if (m_index >= m_size) {
                    throw new NoSuchElementException();
                }
                return peek(m_index++);
            }
        };
    }
}
