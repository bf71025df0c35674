/*
 * Pushes four entries, one of them null, and checks that peek counts down from the top, that
 * delete takes a top-relative index and closes the gap, and that IntStack peeks the same way.
 */
package com.drabenix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 *  Tests the top-relative indexing PrefixMapping and BufferingStream rely on.
 */
public class StackTest {

    @Test
    public void indicesCountFromTheTopAndDeleteShiftsOlderDown() {
        Stack stack = new Stack(1);
        stack.push("a");
        stack.push(null);
        stack.push("c");
        stack.push("d");
        // Index 0 is the top, and index 3 is the oldest of four.
        assertEquals("d", stack.peek(0));
        assertEquals("a", stack.peek(3));

        // After this, the stack holds a, null and d from bottom to top.
        stack.delete(1);                  // "c"
        assertEquals(3, stack.getSize());
        assertNull(stack.peek(1));        // the older one takes index 1
        assertEquals("d", stack.pop());
        assertNull(stack.pop());

        IntStack ints = new IntStack();
        ints.push(10);
        ints.push(20);
        ints.push(30);
        // Index 2 from the top of 10, 20, 30 is 10.
        assertEquals(10, ints.peek(2));
        ints.pop();
        ints.pop();
        assertEquals(10, ints.peek());
    }
}
