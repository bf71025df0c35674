package com.drabenix.validation.compiler.relaxng;

import com.drabenix.error.ValidationException;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.Element;
import com.drabenix.validation.ElementRef;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.model.particle.AllParticle;
import com.drabenix.validation.model.particle.AtomicParticle;
import com.drabenix.validation.model.particle.ContainerParticle;
import com.drabenix.validation.model.particle.Particle;
import com.drabenix.validation.model.particle.ReferenceParticle;
import com.drabenix.validation.model.particle.SequenceParticle;

import java.util.ArrayList;
import java.util.List;

/**
 * The object a compositor pattern (group, choice, interleave, optional, zeroOrMore, oneOrMore,
 * mixed, list), an attribute pattern or a name class hands to its nested patterns. It collects the
 * nested particles in its container particle, remembers the element whose attributes nested
 * attribute patterns extend, and collects the names of a name class.
 */
public final class PatternGroup implements Relaxed {
    /**
     * Collects the particles of nested patterns; null for attribute, list and name class patterns.
     */
    private final ContainerParticle m_particle;

    /**
     * The element or attribute (or list) whose value nested data, value, text and empty patterns
     * describe.
     */
    private final SchemaComponent m_component;

    /**
     * The element that nested attribute patterns belong to; null at grammar level.
     */
    private final Element m_owner;

    /**
     * True when the nested patterns may be absent, so nested attributes are optional.
     */
    private final boolean m_isOptional;

    /**
     * True for a name class (choice of names, anyName, nsName, except): name calls are collected.
     */
    private final boolean m_isNameClass;

    /**
     * Names collected by a name class.
     */
    private final List m_names;

    /**
     * Names collected by the except of an anyName or nsName.
     */
    private List m_excepted;

    private PatternGroup(final ContainerParticle particle, final SchemaComponent component,
            final Element owner, final boolean isOptional, final boolean isNameClass) {
        m_particle = particle;
        m_component = component;
        m_owner = owner;
        m_isOptional = isOptional;
        m_isNameClass = isNameClass;
        m_names = new ArrayList();
    }

    /**
     * Creates the group of a compositor pattern nested in parent.
     * 
     * @param parent
     *            the object of the enclosing pattern.
     * @param particle
     *            the container collecting the nested particles.
     * @param isOptional
     *            true when the compositor may match nothing.
     */
    public static PatternGroup newGroup(final Object parent, final ContainerParticle particle,
            final boolean isOptional) {
        return new PatternGroup(particle, getComponent(parent), getOwner(parent), isOptional
                || isOptional(parent), false);
    }

    /**
     * Creates the object of a pattern that describes the value of component (an attribute or a
     * list) rather than element content.
     */
    public static PatternGroup newValue(final Object parent, final SchemaComponent component) {
        return new PatternGroup(null, component, getOwner(parent), isOptional(parent), false);
    }

    /**
     * Creates a name class collecting names for the element or attribute of parent.
     */
    public static PatternGroup newNameClass(final Object parent) {
        return new PatternGroup(null, getComponent(parent), getOwner(parent), isOptional(parent),
                true);
    }

    /**
     * Returns the element or attribute whose value the patterns in parent describe, or null.
     */
    public static SchemaComponent getComponent(final Object parent) {
        if (parent instanceof PatternGroup) {
            return ((PatternGroup) parent).m_component;
        }

        return (parent instanceof SchemaComponent) ? (SchemaComponent) parent : null;
    }

    /**
     * Returns the element that attribute patterns in parent belong to, or null at grammar level.
     */
    public static Element getOwner(final Object parent) {
        if (parent instanceof PatternGroup) {
            return ((PatternGroup) parent).m_owner;
        }

        return (parent instanceof Element) ? (Element) parent : null;
    }

    /**
     * Returns true when patterns in parent may be absent.
     */
    public static boolean isOptional(final Object parent) {
        return (parent instanceof PatternGroup) && ((PatternGroup) parent).m_isOptional;
    }

    /**
     * Returns true when parent is a name class, so a name or choice nested in it is a name class
     * too.
     */
    public static boolean isNameClass(final Object parent) {
        return (parent instanceof PatternGroup) && ((PatternGroup) parent).m_isNameClass;
    }

    public ContainerParticle getParticle() {
        return m_particle;
    }

    public List getNames() {
        return m_names;
    }

    public List getExcepted() {
        return m_excepted;
    }

    public void setExcepted(final List excepted) {
        m_excepted = excepted;
    }

    /**
     * Adds an element as an atomic particle, or a reference to a definition as a reference
     * particle.
     */
    public void associate(final ValidationContext validationContext,
            final SchemaComponent component) throws ValidationException {
        associate(validationContext, toParticle(component));
    }

    public void associate(final ValidationContext validationContext, final Particle particle)
            throws ValidationException {
        if (m_particle != null) {
            m_particle.add(validationContext, particle);
        }
    }

    /**
     * Hands the collected particle to the pattern enclosing this one, unless nothing but
     * attributes, values or empty patterns were collected.
     */
    public void end(final ValidationContext validationContext, final Object parent)
            throws ValidationException {
        if (m_particle != null && !m_particle.isEmpty()) {
            Particle particle = m_particle;

            final Particle only = m_particle.isSingular() ? m_particle.getParticles()[0] : null;

            // A single pattern made optional or repeated goes on as its own particle with these
            // occurrences; an interleave takes single particles that occur at most once.
            if (only != null && only.getMinimum() == 1 && only.getMaximum() == 1
                    && (m_particle.getMaximum() == 1 || !(parent instanceof PatternGroup
                            && ((PatternGroup) parent).m_particle instanceof AllParticle))) {
                only.setMinimum(m_particle.getMinimum());
                only.setMaximum(m_particle.getMaximum());
                particle = only;
            }

            // An element adds later particles into a sequence at the root of its content, so a
            // repeated or optional sequence goes there inside a sequence of its own.
            if (parent instanceof Element && particle.getClassId() == SequenceParticle.CLASS
                    && (particle.getMinimum() != 1 || particle.getMaximum() != 1)) {
                final SequenceParticle sequence = new SequenceParticle();

                sequence.add(validationContext, particle);
                particle = sequence;
            }

            ((Relaxed) parent).associate(validationContext, particle);
        }
    }

    /**
     * Collects a name of a name class; for an attribute pattern the first name names the
     * attribute.
     */
    public void name(final QName name) {
        if (!m_isNameClass && m_component != null && m_component.getName() == null) {
            m_component.setName(name);
        } else {
            m_names.add(name);
        }
    }

    /**
     * Turns an element, or a reference to a definition, into the particle that stands for it.
     */
    static Particle toParticle(final SchemaComponent component) {
        return (component.getClassId() == ElementRef.CLASS) ? (Particle) ReferenceParticle
                .newAtomicReference(component.getName(), (ElementRef) component)
                : new AtomicParticle(component.getName(), (Element) component);
    }
}
