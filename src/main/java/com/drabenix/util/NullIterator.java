package com.drabenix.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 *  An iterator over nothing; one shared instance serves everyone.
 */
public class NullIterator implements Iterator {

    /** The shared instance. */
    private static final NullIterator INSTANCE = new NullIterator();

    private NullIterator() {}

    /**
     *  @return  the shared empty iterator
     */
    public static NullIterator getInstance() {
        return INSTANCE;
    }

    public boolean hasNext() {
        return false;
    }

    public Object next() {
        throw new NoSuchElementException();
    }
}
