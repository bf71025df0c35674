/*
 * Hash table of key tuples for one identity constraint, used both to catch duplicate key values
 * and to match key references against keys. Keys enter through addKey and references through
 * addReference, in either order. A reference with no matching key is stored as a flagged entry, a
 * later matching key clears the flag, and verify() reports every entry still flagged. Chains hang
 * off a power-of-two slot array indexed by hash & m_modulo, which ensureCapacity() doubles as
 * entries accumulate, and flush() empties the table for reuse.
 */
package com.drabenix.validation.key;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.validation.KeyGroup;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeProperties;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.xml.types.TypedValue;

public class UniqueKeyGroup implements KeyGroup {
    private String m_name;
    private boolean m_isUnique;
    private int m_keySize;
    /**
     * The slot array length is always a power of two, so m_modulo (length minus one) works as a
     * bit mask on the hash.
     */
    private Entry[] m_entries;
    /**
     * Total entries across all chains, compared against the slot count to decide when to grow.
     */
    private int m_count;
    private int m_modulo;

    private static final int DEFAULT_INITIAL_SIZE = 64;
    public UniqueKeyGroup(String name, boolean isUnique, int keySize) {
        assert name != null : "UniqueKeyGroup(): name is null.";
        assert keySize >= 1 : "UniqueKeyGroup(): keySize invalid.";
        m_name = name;
        m_isUnique = isUnique;
        m_keySize = keySize;
        m_entries = new Entry[DEFAULT_INITIAL_SIZE];
        m_count = 0;
        m_modulo = DEFAULT_INITIAL_SIZE - 1;

    }
    /**
     * Single-value form. Returns true when the value is new or claims a pending reference entry,
     * and false when it duplicates an existing key; issue decides whether that duplicate is also
     * reported as an error.
     */
    public final boolean addKey(boolean issue, ValidationContext context, TypedValue typedValue) throws ValidationException {
        assert m_keySize == 1 : "UniqueKeyGroup::addKey(): key size mismatch.";
        assert context != null : "UniqueKeyGroup::addKey(): validationContext is null.";
        assert typedValue != null : "UniqueKeyGroup::addKey(): typedValue is null.";
        int hashCode = typedValue.hashCode();
        int index = hashCode & m_modulo;
        Entry entry = m_entries[index];
        while (entry != null) {
            if (compare(context, typedValue, entry.m_values[0]) == true) {
                // A matching entry left by addReference becomes an ordinary key here, so verify()
                // no longer reports it.
                if (entry.m_isReference) {
                    entry.m_isReference = false;
                    return true;
                }
                if (issue) {
                    ValidationException exception = m_isUnique ? ValidationConstraint.keyConstraintViolated(m_name, typedValue.toString())  :
                        ValidationConstraint.uniqueKeyConstraint(m_name, typedValue.toString());
                    context.error(exception);
                }
                return false;
            }
            entry = entry.m_next;
        }
        // ensureCapacity() may double the table and change m_modulo, so the slot index is
        // recomputed afterwards.
        ensureCapacity();
        index = hashCode & m_modulo;
        entry = m_entries[index];
        // New entries are pushed onto the head of the chain.
        m_entries[index] = new Entry(null, typedValue, hashCode);
        m_entries[index].m_next = entry;
        ++m_count;
        return true;
    }
    /**
     * Records a single-value reference. If any entry, key or pending reference, already matches,
     * nothing is added; otherwise a flagged entry keeps the constraint so verify() can name it.
     */
    public void addReference(IdentityConstraint constraint, ValidationContext context, TypedValue typedValue) throws ValidationException {
        assert m_keySize == 1 : "UniqueKeyGroup::addReference(): key size mismatch.";
        assert context != null : "UniqueKeyGroup::addReference(): validationContext is null.";
        assert typedValue != null : "UniqueKeyGroup::addReference(): typedValue is null.";
        int hashCode = typedValue.hashCode();
        int index = hashCode & m_modulo;
        Entry entry = m_entries[index];
        while (entry != null) {
            if (compare(context, typedValue, entry.m_values[0]) == true)
                return;
            entry = entry.m_next;
        }
        ensureCapacity();
        index = hashCode & m_modulo;
        entry = m_entries[index];
        m_entries[index] = new Entry(constraint, typedValue, hashCode);
        m_entries[index].m_next = entry;
        m_entries[index].m_isReference = true;
        ++m_count;
    }
    /**
     * Tuple form of addKey: two tuples match only if compare() succeeds field by field. A
     * duplicate key is always reported, while matching a pending reference just clears its flag.
     */
    public final void addKey(ValidationContext context, TypedValue[] typedValues) throws ValidationException {
        assert context != null : "UniqueKeyGroup::addKey(): validationContext is null.";
        assert typedValues != null : "UniqueKeyGroup::addKey(): typedValues is null.";
        int hashCode = hashCode(typedValues);
        int index = hashCode & m_modulo;
        Entry entry = m_entries[index];
        while (entry != null) {
            boolean result = true;
            for (int field = 0; field < typedValues.length; ++field) {
                if (compare(context, typedValues[field], entry.m_values[field]) == false) {
                    result = false;
                    break;
                }
            }
            if (result == true) {
                if (entry.m_isReference)
                    entry.m_isReference = false;
                else {
                    ValidationException exception = m_isUnique ? ValidationConstraint.keyConstraintViolated(m_name, lexical(typedValues)) :
                        ValidationConstraint.uniqueKeyConstraint(m_name, lexical(typedValues));
                    context.error(exception);
                }
                return;
            }
            entry = entry.m_next;
        }
        ensureCapacity();
        index = hashCode & m_modulo;
        entry = m_entries[index];
        m_entries[index] = new Entry(null, typedValues, hashCode);
        m_entries[index].m_next = entry;
        ++m_count;
    }
    /**
     * Tuple form of addReference; the loop breaks on a match so that entry stays non-null and
     * nothing is inserted.
     */
    public final void addReference(IdentityConstraint constraint, ValidationContext context, TypedValue[] typedValues) throws ValidationException {
        assert m_keySize == typedValues.length : "UniqueKeyGroup::addReference(): key size mismatch.";
        assert context != null : "UniqueKeyGroup::addReference(): validationContext is null.";
        assert typedValues != null : "UniqueKeyGroup::addReference(): typedValue is null.";
        int hashCode = hashCode(typedValues);
        int index = hashCode & m_modulo;
        Entry entry = m_entries[index];
        while (entry != null) {
            boolean result = true;
            for (int field = 0; field < typedValues.length; ++field) {
                if (compare(context, typedValues[field], entry.m_values[field]) == false) {
                    result = false;
                    break;
                }
            }
            if (result == true)
                break;
            entry = entry.m_next;
        }
        if (entry == null) {
            ensureCapacity();
            index = hashCode & m_modulo;
            entry = m_entries[index];
            m_entries[index] = new Entry(constraint, typedValues, hashCode);
            m_entries[index].m_next = entry;
            m_entries[index].m_isReference = true;
            ++m_count;
        }
    }
    /**
     * Meant to run after all keys and references are added: each entry whose flag is still set
     * never met a matching key and is reported under the name of the constraint that referenced
     * it.
     */
    public final void verify(ValidationContext context) throws ValidationException {
        Entry entry;
        for (int index = 0; index < m_entries.length; ++index) {
            entry = m_entries[index];
            while (entry != null) {
                if (entry.m_isReference) {
                    assert entry.m_identityConstraint != null : "UniqueKeyGroup::verify(): no constraint associated with entry.";
                    context.error(ValidationConstraint.keyrefConstraintViolated(entry.m_identityConstraint.getName().toString(), lexical(entry.m_values)));
                }
                entry = entry.m_next;
            }
        }
    }
    /**
     * Empties every slot but keeps the current table size and mask.
     */
    public final void flush() {
        m_count = 0;
        for (int index = 0; index < m_entries.length; ++index)
            m_entries[index] = null;
    }
    /**
     * Renders a tuple for error messages, for example values a and b give "[a,b]" and an empty
     * array gives "[]".
     */
    protected String lexical(TypedValue[] typedValues) {
        assert typedValues != null : "UniqueKeyGroup::lexical(): typedValues is null.";
        StringBuffer lexical = new StringBuffer();
        lexical.append('[');
        for (int field = 0; field < typedValues.length; ) {
            lexical.append((Object)typedValues[field]);
            if (++field < typedValues.length)
                lexical.append(',');
        }
        lexical.append(']');
        return lexical.toString();
    }
    /**
     * Combines field hashes with XOR, shifting each by four more bits than the last and wrapping
     * at 32: hashes h0, h1, h2 give h0 ^ (h1 << 4) ^ (h2 << 8), and the ninth value is shifted by
     * 0 again.
     */
    protected static int hashCode(TypedValue[] values) {
        assert values != null : "UniqueKeyGroup::hashCode(): values is null.";
        int hashCode = 0;
        for (int index = 0, shift = 0; index < values.length; ++index) {
            assert values[index] != null : "UniqueKeyGroup::hashCode(): values " + index + " is null.";
            hashCode ^= values[index].hashCode() << shift;
            shift = (shift + 4) & 0x0000001F;
        }
        return hashCode;
    }
    /**
     * Grows only once the entry count reaches twice the slot count, an average chain length of
     * two: with 64 slots the table doubles to 128 when 128 entries are already held.
     */
    protected void ensureCapacity() {
        Entry[] entries;
        int capacity = m_entries.length << 1;
        if (m_count < capacity)
            return;
        else
            entries = new Entry[capacity];
        // The mask is updated first because every entry is rehashed with it into the new array.
        m_modulo = capacity - 1;
        for (int index = 0; index < m_entries.length; ++index) {
            Entry entry = m_entries[index];
            while (entry != null) {
                // Each entry keeps its stored hash code, so moving it needs no new call to
                // hashCode() on its values.
                int entryIndex = entry.m_hashCode & m_modulo;
                Entry next = entries[entryIndex];
                entries[entryIndex] = entry;
                // The old m_next is read before being overwritten, which relinks the entry at the
                // head of its new chain.
                entry = entry.m_next;
                entries[entryIndex].m_next = next;
            }
        }
        m_entries = entries;
    }
    /**
     * Two values are equal only if their type ids are comparable and left.compare(right) returns
     * 0; incomparable types and a TLException both count as a mismatch rather than an error.
     */
    protected boolean compare(ValidationContext context, TypedValue left, TypedValue right) {
        assert context != null : "UniqueKeyGroup::compare(): validationContext is null.";
        assert left != null : "UniqueKeyGroup::compare(): left is null.";
        assert right != null : "UniqueKeyGroup::compare(): right is null.";

        boolean result = false;
        int leftId = left.getTypeId();
        int rightId = right.getTypeId();
        if (TypeProperties.areComparable(leftId, rightId) == true) {
            if (leftId != rightId) {
                ValidationDocument document = context.getValidationDocument();
                SchemaComponent component1 = document.get(leftId);
                SchemaComponent component2 = document.get(rightId);
                // convert the left value to the common ancestor type before comparing
                if (rightId == 2 || (component1.isDerivedFrom(component2) || component2.isDerivedFrom(component1)) == false) {
                    SchemaComponent basicType = TypeProperties.lowestCommonAncestor(component1, component2);
                    // The holder for the converted value comes from the context by the ancestor's
                    // basic type, and attach() binds the original left value to it.
                    TypedValue typedValue = context.getTypedValue(basicType.getBasicType());
                    typedValue.attach(left);
                    left = typedValue;
                }
            }
            try {
                result = left.compare(right) == 0;
            } catch (TLException exception) {
                result = false;
            }
        }
        return result;
    }
    /**
     * Chain node; m_identityConstraint is set only for entries made by addReference and is read by
     * verify() to name the failing reference.
     */
    private static class Entry {
        protected IdentityConstraint m_identityConstraint;
        protected boolean m_isReference;
        /**
         * Always an array, of length one for single-value keys, filled through copyValue(true) in
         * the constructors.
         */
        protected TypedValue[] m_values;
        protected int m_hashCode;
        protected Entry m_next;
        protected Entry(IdentityConstraint constraint, TypedValue value, int hashCode) {
            assert value != null : "Entry(): value is null.";
            m_identityConstraint = constraint;
            m_values = new TypedValue[1];
            m_values[0] = value.copyValue(true);
            m_hashCode = hashCode;
        }
        protected Entry(IdentityConstraint constraint, TypedValue[] values, int hashCode) {
            assert values != null : "Entry(): values is null.";
            m_identityConstraint = constraint;
            m_hashCode = hashCode;
            m_values = new TypedValue[values.length];
            for (int index = 0; index < m_values.length; ++index) {
                assert values[index] != null : "Entry(): values " + index + " is null.";
                m_values[index] = values[index].copyValue(true);
            }
        }
    }
}
