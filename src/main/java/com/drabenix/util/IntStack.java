package com.drabenix.util;

import java.util.Arrays;

/**
 *  An unsynchronised stack of ints whose elements are indexed from the top (0 is the newest).
 */
public class IntStack {

    /** Elements, oldest first; the top is at m_size - 1. */
    private int[] m_elements = new int[16];

    /** Number of elements. */
    private int m_size;

    /**
     *  Creates an empty stack.
     */
    public IntStack() {}

    /**
     *  @param value  value to push
     */
    public void push(int value) {
        if (m_size == m_elements.length) {
            m_elements = Arrays.copyOf(m_elements, m_size * 2);
        }
        m_elements[m_size++] = value;
    }

    /**
     *  @return  the top value, which is removed, or 0 when the stack is empty (ParticleState
     *           leaves its root scope, which saved no values, this way)
     */
    public int pop() {
        if (m_size == 0) {
            return 0;
        }
        return m_elements[--m_size];
    }

    /**
     *  @return  the top value
     */
    public int peek() {
        return peek(0);
    }

    /**
     *  @param index  position counted from the top (0 is the top)
     *  @return  the value at that position
     */
    public int peek(int index) {
        if (index < 0 || index >= m_size) {
            throw new IndexOutOfBoundsException(index);
        }
        return m_elements[m_size - 1 - index];
    }

    /**
     *  @return  the number of values
     */
    public int getSize() {
        return m_size;
    }

    /**
     *  Removes every value.
     */
    public void clear() {
        m_size = 0;
    }
}
