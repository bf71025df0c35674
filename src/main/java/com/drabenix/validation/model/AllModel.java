package com.drabenix.validation.model;

import com.drabenix.error.ValidationException;
import com.drabenix.util.BitVector;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ContentModelState;
import com.drabenix.validation.Element;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.model.particle.AllParticle;
import com.drabenix.validation.model.particle.AtomicParticle;
import com.drabenix.validation.model.particle.Particle;

import java.util.Collection;

/**
 * Content model of an <em>xsd:all</em> group: each child element may occur
 * once, in any order, and the children with a non-zero minimum must all occur
 * unless the whole group is optional and empty.
 *
 * @see AllParticle
 */
public class AllModel extends AbstractContentModel
{

    //
    // Fields
    //

    /** The all group. */
    private final AllParticle m_particle;



    //
    // Constructors
    //

    /**
     * Constructor.
     *
     * @param particle Resolved all group.
     */
    public AllModel(final AllParticle particle)
    {
        assert particle != null : "AllModel(): particle is null.";
        m_particle = particle;
    } // <init>(AllParticle)



    //
    // ContentModel methods
    //

    /**
     * Accepts a child that is in the group and has not occurred yet.
     *
     * @throws ValidationException <em>cvc-complex-type.2.4</em> - illegal content model.
     */
    public void accept(final ValidationContext validationContext,
                       final SchemaComponent schemaComponent,
                       final ContentModelState context,
                       final QName element)
        throws ValidationException
    {
        State state = (State)context;
        Particle[] particles = m_particle.getParticles();
        int count = m_particle.getCount();

        state.m_element = null;
        for (int i = 0; i < count; i++) {
            Particle particle = particles[i];
            if (particle.getClassId() == AtomicParticle.CLASS &&
                !particle.isIgnorable() &&
                !state.m_seen.test(i) &&
                matches(((AtomicParticle)particle).getName(), element)) {

                state.m_seen.set(i);
                state.m_element = particle.getElement();
                return;
            } // if
        } // for

        validationContext.error(
            ValidationConstraint.illegalContentModel(
                schemaComponent.getName().toString(),
                element.toString()));
    } // accept(ValidationContext,SchemaComponent,ContentModelState,QName)

    /**
     * Checks that every required child occurred; an optional group may also
     * stay empty.
     *
     * @throws ValidationException <em>cvc-complex-type.2.4</em> - content incomplete.
     */
    public void complete(final ValidationContext validationContext,
                         final SchemaComponent schemaComponent,
                         final ContentModelState context)
        throws ValidationException
    {
        State state = (State)context;

        if (state.m_seen.isEmpty() && m_particle.getMinimum() == 0) {
            return;
        } // if

        Particle[] particles = m_particle.getParticles();
        int count = m_particle.getCount();
        for (int i = 0; i < count; i++) {
            if (particles[i].getMinimum() > 0 && !state.m_seen.test(i)) {
                validationContext.error(
                    ValidationConstraint.incompleteContentModel(
                        schemaComponent.toString()));
                return;
            } // if
        } // for
    } // complete(ValidationContext,SchemaComponent,ContentModelState)

    /**
     * Creates a state with no child seen.
     *
     * @return A new state.
     */
    public ContentModelState newContext()
    {
        return new State();
    } // newContext():ContentModelState

    /**
     * Finds the elements of the group that match the name.
     *
     * @return True if an element matched.
     */
    public boolean find(final Collection result,
                        final QName name,
                        final SchemaComponent schemaComponent)
    {
        return m_particle.find(result, name, schemaComponent);
    } // find(Collection,QName,SchemaComponent):boolean



    //
    // Private methods
    //

    /** Names match by identity, or by content across name tables. */
    private static boolean matches(final QName declared, final QName name)
    {
        return declared == name || (declared != null && declared.equals(name));
    } // matches(QName,QName):boolean



    //
    // Classes
    //

    /** Children seen so far, and the element of the last accepted child. */
    private static final class State implements ContentModelState
    {
        /** Bit i is set once child i occurred. */
        private final BitVector m_seen = new BitVector();

        /** Element of the last accepted child. */
        private Element m_element;

        public int getProcessingModel()
        {
            return ValidationDocument.STRICT;
        }

        public Element getCurrentScope()
        {
            return m_element;
        }
    } // class State

} // class AllModel
