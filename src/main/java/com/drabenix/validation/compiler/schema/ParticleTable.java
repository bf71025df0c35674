package com.drabenix.validation.compiler.schema;

import com.drabenix.util.xml.QName;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.model.particle.AtomicParticle;
import com.drabenix.validation.model.particle.GroupParticle;
import com.drabenix.validation.model.particle.NamedParticleResolver;
import com.drabenix.validation.model.particle.Particle;

/**
 * A Schema global particle symbol table. Maps <code>QName</code>s
 * to <code>Particle</code>s.
 */
public class ParticleTable implements NamedParticleResolver {
    /**
     * A returned atomic particle comes from the shared prototype registered under class ID 2. When
     * the context carries an annotation, the result of copy(membership) is returned instead of the
     * prototype itself.
     */
    public final Particle resolveAtomic(QName name, SchemaComponent context) {
        // class ID 2 identifies atomic particles
        final AtomicParticle atomicPrototype = (AtomicParticle) get(name, 2);

        final Object membership = context != null ? context.getAnnotation() : null;

        return (membership != null && atomicPrototype != null ? atomicPrototype.copy(membership) : atomicPrototype);
    }

    /**
     * Group and atomic particles may share a QName, because lookup also filters on the class ID.
     */
    public final Particle resolveGroup(QName name) {
        // class ID 6 identifies group particles
        return get(name, 6);
    }

    /**
     * Associate an identifier with an atomic particle. The pairing is stored in
     * the table.
     * 
     * @param name
     * @param particle
     */
    public final void addAtomic(QName name, AtomicParticle particle) {
        put(name, particle);
    }

    /**
     * Associate an identifier with a group particle. The pairing is stored in
     * the table.
     * 
     * @param name
     * @param particle
     */
    public final void addGroup(QName name, GroupParticle particle) {
        put(name, particle);
    }

    /**
     * Retrieve the particle associated with the specified identifier, or
     * <code>null</code> if the identifier is unbound.
     * 
     * @param name
     * @param expectedClassId
     * @return
     */
    private Particle get(QName name, int expectedClassId) {
        // Masking with m_modulus (table length minus one) keeps the bucket index in 0..length-1,
        // even for a negative hash code.
        final int hash = name.hashCode() & m_modulus;
        Entry entry = m_entries[hash];

        // Names are compared by reference (==), so only the same QName instance matches. An equal
        // but distinct instance is not found.
        while (entry != null) {
            // Match based on name identity and class ID
            if (name == entry.m_name && expectedClassId == entry.m_particle.getClassId())
                return (entry.m_particle);

            entry = entry.m_next;
        }

        return (null);
    }

    /**
     * Bind an identifier to a particle in the table.
     * 
     * @param name
     * @param particle
     */
    private void put(QName name, Particle particle) {
        // Growth happens before hashing, so the bucket index is taken with the current modulus.
        ensureCapacity();
        final int hash = name.hashCode() & m_modulus;

        final Entry entry = new Entry(name, particle);

        if (m_entries[hash] == null)
            m_entries[hash] = entry;
        else {
            // New entries are pushed at the chain head, and get() scans from the head. A later
            // binding for the same name and class ID therefore shadows an earlier one.
            entry.m_next = m_entries[hash];
            m_entries[hash] = entry;
        }
    }

    /**
     * Ensure the table is sized appropriately, grow it if necessary.
     */
    private void ensureCapacity() {
        if (m_count < m_density)
            return;

        // m_density is the entry count that triggers the next growth. It starts at 24 (32 * 0.75)
        // and doubles with the table.
        m_density <<= 1;

        // The shift binds after the addition: 31 becomes (32 << 1) - 1 = 63, the mask for the
        // doubled length of 64.
        m_modulus = (m_modulus + 1 << 1) - 1;

        final Entry[] newArray = new Entry[m_entries.length << 1];

        for (int i = 0; i < m_entries.length; i++) {
            Entry entry = m_entries[i];

            while (entry != null) {
                // Each entry is appended to the tail of its new bucket. Its old m_next is saved
                // and then cleared so it does not drag its former chain along.
                final int newHash = entry.hashCode() & m_modulus;
                Entry newEntry = newArray[newHash];

                if (newEntry != null) {
                    while (newEntry.m_next != null)
                        newEntry = newEntry.m_next;
                    newEntry.m_next = entry;
                } else
                    newArray[newHash] = entry;

                final Entry next = entry.m_next;
                entry.m_next = null;
                entry = next;
            }
        }

        m_entries = newArray;
    }

    private static final int DEFAULT_INITIAL_SIZE = 32;
    private static final float DEFAULT_LOAD_FACTOR = 0.75f;

    private int m_count;
    private int m_density;
    private int m_modulus;
    private Entry[] m_entries;

    private static final class Entry {
        /**
         * Construct a new node for the linked list chain with the specified
         * name and particle.
         * 
         * @param name
         * @param particle
         */
        public Entry(QName name, Particle particle) {
            m_name = name;
            m_particle = particle;
            m_next = null;
        }

        private final QName m_name;

        private final Particle m_particle;

        private Entry m_next;
    }

    /**
     * Construct a new <code>ParticleTable</code> with the default settings.
     */
    public ParticleTable() {
        m_count = 0;
        m_density = (int) (DEFAULT_INITIAL_SIZE * DEFAULT_LOAD_FACTOR);
        m_entries = new Entry[DEFAULT_INITIAL_SIZE];

        {
            // The loop yields the exponent such that (2 << expt) - 1 is the mask for
            // DEFAULT_INITIAL_SIZE. For 32, the shifts run 32..1 and leave expt at 4, giving 31.
            int expt = -2;
            int modulus = DEFAULT_INITIAL_SIZE;
            while (modulus > 0) {
                modulus >>= 1;
                expt++;
            }

            m_modulus = (2 << expt) - 1;
        }
    }
}
