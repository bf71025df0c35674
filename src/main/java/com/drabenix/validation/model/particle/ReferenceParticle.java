package com.drabenix.validation.model.particle;

import com.drabenix.error.ValidationException;
import com.drabenix.util.BitVector;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.Element;
import com.drabenix.validation.ElementRef;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SubstitutionGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.exception.ValidationRule;

import java.util.Collection;
import java.util.Iterator;

/**
 * <b>String representation: <code>ref(</code>{@link #m_reference}<code>)</code>
 * or <code>group(</code>{@link #m_reference}<code>)</code></b>
 */
public class ReferenceParticle extends Particle {
    public static final int CLASS = 3;

    private final boolean m_isAtomic;
    private final QName m_reference;
    private final ElementRef m_elementRef;

    public static ReferenceParticle newAtomicReference(QName reference,
                                                       ElementRef elementRef) {
        return new ReferenceParticle(true, reference, elementRef);
    }

    public static ReferenceParticle newGroupReference(QName reference) {
        return new ReferenceParticle(false, reference, null);
    }

    /**
     * With no reference name, resolve returns this particle unchanged.
     */
    public ReferenceParticle() {
        this(true, null, null);
    }

    /**
     * Private constructor.
     *
     * @param isAtomic <code>true</code> for an atomic reference;
     * <code>false</code> for a group reference.
     * @param reference a qualified name of the referenced particle.
     * @param elementRef the element reference of an atomic reference.
     */
    private ReferenceParticle(boolean isAtomic, QName reference,
                              ElementRef elementRef) {
        m_isAtomic = isAtomic;
        m_reference = reference;
        m_elementRef = elementRef;
    }

    /**
     * Reports the class id of the particle.
     *
     * @return the class id of the reference particle.
     */
    /* (non-Javadoc: Overrides the method declared in Particle.) */
    public final int getClassId() { return CLASS; }

    /**
     * Resolves the reference particle.
     *
     * @param  context context for error reporting.
     * @param  resolver the unit to resolve the reference particles.
     * @return the resolved particle, or the reference particle
     * if the group reference is cyclic.
     * @throws ValidationException if an error is reported.
     */
    /* (non-Javadoc: Overrides the method declared in Particle.) */
    public Particle resolve(ValidationContext context,
                                  NamedParticleResolver resolver,
                                  SubstitutionGroup substitutionGroup,
                                  BitVector visitedGroups)
        throws ValidationException {

        // only named references are resolved
        if (m_reference != null) {
            Particle resolvedParticle = null;

            // The element reference is passed as the scope for the atomic lookup.
            if (m_isAtomic) {
                Particle resolved =
                    resolver.resolveAtomic(m_reference, m_elementRef);
                // The resolver's particle is copied so that setting this reference's occurrence
                // below leaves the shared definition unchanged.
                resolvedParticle = resolved != null
                    ? resolved.copy()
                    : null;
            } else {
                // The group is already being resolved further up, so following the reference again
                // would recurse without end. The cycle is reported and the reference itself is
                // returned.
                if (visitedGroups.test(m_reference.getUniqueId())) {
                    context.error(SchemaComponentConstraint.
                                  groupCyclic(m_reference.toString()));
                    return this;
                }
                Particle resolved = resolver.resolveGroup(m_reference);
                if (resolved != null) {
                    resolvedParticle = resolved.copy();
                }
            }

            // The reference's own occurrence replaces that of the copy. For a group,
            // GroupParticle.resolve then multiplies it into the member's occurrence.
            if (resolvedParticle != null) {
                assert m_isAtomic || resolvedParticle instanceof GroupParticle
                : "ReferenceParticle:;resolve(): not a group particle.";
                // set occurrence of the resolved particle
                resolvedParticle.setMinimum(m_minimum);
                resolvedParticle.setMaximum(m_maximum);
                // scope the particle
                resolvedParticle =
                    resolvedParticle.resolve(context,
                                             resolver,
                                             substitutionGroup,
                                             visitedGroups);
            } else {
                // An unknown name is reported and replaced by an atomic particle of the same name,
                // so resolution of the enclosing model can go on.
                context.error(ValidationRule.
                              elementAbsent(m_reference.toString()));
                resolvedParticle = new AtomicParticle(m_reference);
            }
            return resolvedParticle;
        }
        return this;
    }

    /**
     * Reports the number of states/positions required for this
     * particle.
     *
     * @return number of states/positions required.
     */
    /* (non-Javadoc: Overrides the method declared in Particle.) */
    public final int getStateCount() { return 0; }

    /**
     * Makes a copy of the particle.
     *
     * @return the copy of the particle.
     */
    /* (non-Javadoc: Overrides the method declared in Particle.) */
    public final Particle copy() {
        ReferenceParticle copy =
            new ReferenceParticle(m_isAtomic, m_reference, m_elementRef);
        copy.m_minimum = m_minimum;
        copy.m_maximum = m_maximum;
        return copy;
    }

    /* Overrides the method declared in Particle without a Javadoc comment. */
    public final void validateRestriction(ValidationContext context,
                                                Particle baseParticle,
                                                SchemaComponent scope) {
        // nothing to do
    }

    /**
     * Calculates the total minimum of the atomic reference.
     *
     * @return  the total minimum of the model group: the product of the
     * particle's minimum occurrence and atomic's minimum occurrence
     * (same as the particle's minimum occurrence).
     */
    /* (non-Javadoc: Overrides the method declared in Particle.) */
    public final int getEffectiveTotalMinimum() {
        // atomic occurrence is 1..1
        return m_minimum;
    }

    /**
     * Calculates the total max of the atomic reference
     *
     * @return  the total maximum of the model group: the product of the
     * particle's maximum occurrence and atomic's maximum occurrence
     * (same as the particle's maximum occurrence).
     */
    /* (non-Javadoc: Overrides the method declared in Particle.) */
    public final int getEffectiveTotalMaximum() {
        // atomic occurrence is 1..1
        return m_maximum;
    }

    /**
     * Returns an iterator over this particle alone.
     *
     * @return the iterator returning this particle once.
     */
    /* (non-Javadoc: Overrides the method declared in Particle.) */
    public final Iterator iterator() {
        // Lets code that walks groups treat a single reference like a one-member group.
        return new AtomicIterator(this);
    }

    /* (non-Javadoc: Overrides the method declared in Particle.) */
    public final boolean matches(QName name, ParticleState context) {
        // An unresolved reference matches no names.
        return false;
    }

    /* Overrides the method declared in Particle without a Javadoc comment. */
    protected final void profile(BitVector inconsistent, BitVector scan) {
        ;
    }

    /* (non-Javadoc: Overrides the method declared in Particle.) */
    protected final Element find(QName name, Element exclude) {
        return null;
    }

    /* (non-Javadoc: Overrides the method declared in Particle.) */
    public final boolean find(Collection particles, QName name,
                              SchemaComponent scope) {
        return false;
    }

    /**
     * Retrieves the string representation of the particle.
     *
     * @return a string representation of the reference particle.
     */
    /* (non-Javadoc: Overrides the method declared in Particle.) */
    public String toString() {
        return (m_isAtomic ? "ref(" : "group(") + m_reference + ")";
    }

    /**
     * Retrieves the reference value for the particle.
     *
     * @return the reference value.
     */
    public final QName getReference() { return m_reference; }

    /**
     * A reference must be resolved before Particle.compile, which calls this method.
     */
    public boolean calculateNullability() {
        throw new UnsupportedOperationException("isNullable");
    }

    /**
     * Has the same one-element form as GroupParticle.getParticles.
     */
    public Particle[] getParticles() {
        Particle[] particles = new Particle[1];
        particles[0] = (Particle)this;
        return particles;
    }


    // private stuff


    /**
     * Iterator returning a single particle once, so that a
     * non-group particle can work with code expecting an iterator.
     */
    private static final class AtomicIterator implements Iterator {
        /**
         * m_isFirst turns true once the particle has been returned.
         */
        private Particle m_atomic;
        private boolean m_isFirst;

        private AtomicIterator(Particle particle) {
            m_atomic = particle;
            m_isFirst = false;
        }

        public final boolean hasNext() { return !m_isFirst; }

        public final Object next() {
            // After the first call, next returns null instead of the particle.
            Object particle = !m_isFirst ? (Object)m_atomic : null;
            m_isFirst = true;
            return particle;
        }

        /**
         * Removal is ignored and the particle stays.
         */
        public final void remove() { ; }
    }

}
