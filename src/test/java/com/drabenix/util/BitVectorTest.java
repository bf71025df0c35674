/*
 * Checks that BitVector equality and hashing depend only on the members and not on the capacity
 * passed in, and that the iterator, assume, unionLocal, copy and clear behave as the set
 * operations expect.
 */
package com.drabenix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 *  Tests the set operations StateTable and the particles rely on.
 */
public class BitVectorTest {

    @Test
    public void equalityAndHashIgnoreCapacityAndIterationAscends() {
        BitVector small = new BitVector(8);
        BitVector large = new BitVector(1000);
        small.set(3);
        small.set(130);   // grows
        large.set(130);
        large.set(3);
        // Both hold {3, 130}, set in different orders and with different capacities.
        assertEquals(small, large);
        assertEquals(small.hashCode(), large.hashCode());
        // Testing an index far beyond either capacity answers false rather than failing.
        assertFalse(small.test(5000));

        BitVector.Iterator iterator = large.iterator();
        assertEquals(3, iterator.next());
        assertEquals(130, iterator.next());
        // Members come back in ascending order whatever order they were set in, then -1 once none
        // remain.
        assertEquals(-1, iterator.next());

        large.unset(130);
        assertNotEquals(small, large);
    }

    @Test
    public void assumeReplacesAndUnionMerges() {
        BitVector target = new BitVector(512);
        target.set(400);
        BitVector source = new BitVector(8);
        source.set(1);
        // assume makes the target equal to the source, so 400 is dropped even though the source's
        // capacity is smaller.
        target.assume(source);
        assertEquals(source, target);
        assertFalse(target.test(400));

        BitVector other = new BitVector();
        other.set(200);
        // The union adds 200 and keeps 1.
        target.unionLocal(other);
        assertTrue(target.test(1) && target.test(200));
        // The copy is separate: clearing the target leaves 200 in the copy.
        BitVector copy = target.copy();
        target.clear();
        assertTrue(target.isEmpty());
        assertTrue(copy.test(200));
    }
}
