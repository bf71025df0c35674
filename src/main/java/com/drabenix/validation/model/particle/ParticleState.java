package com.drabenix.validation.model.particle;

import com.drabenix.util.BitVector;
import com.drabenix.util.IntStack;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ContentModelState;
import com.drabenix.validation.Element;

import java.util.Stack;

/**
 * State of the particle matching. Keeps the stack of scoped particles
 * and their occurrence counts while names are matched.
 */
public class ParticleState implements ContentModelState {

    /**
     * Stack of scope particles. m_count keeps two saved ints for each scope entered through
     * scope().
     */
    private final Stack m_stack;
    private final IntStack m_count;

    protected int m_occurrences;
    protected int m_sequenceCount;
    private final Particle m_root;
    protected final BitVector m_all;

    public ParticleState(Particle root) {
        assert root != null : "ParticleState(): root is null.";

        m_stack = new Stack();
        m_count = new IntStack();
        m_all = new BitVector();
        m_root = root;

        m_stack.push(m_root);
    }

    /**
     * Retrieves the processing model of the current scope particle.
     */
    public final int getProcessingModel() {
        return m_stack.isEmpty()
               ? 0
               : ((Particle)m_stack.peek()).getProcessingModel();
    }

    /**
     * Retrieves element associated with the current scope particle.
     */
    public final Element getCurrentScope() {
        return m_stack.isEmpty()
               ? null : ((Particle)m_stack.peek()).getElement();
    }

    /**
     * With increment, entering the child counts as one occurrence of the current scope before that
     * count is saved. Pushes the occurrences, then the sequence count plus one; unscope pops them
     * in reverse order, so the two methods must stay in step.
     */
    public final boolean scope(Particle particle, boolean increment) {
        if (increment) { m_occurrences++; }
        m_count.push(m_occurrences);
        m_count.push(++m_sequenceCount);
        m_stack.push(particle);
        if (particle.getClassId() == AllParticle.CLASS) { m_all.clear(); }
        m_occurrences = 0;
        m_sequenceCount = 0;
        return true;
    }

    public final void unscope(boolean decrement) {
        m_stack.pop();
        m_sequenceCount = m_count.pop();
        m_occurrences = m_count.pop();
        if (decrement) { m_occurrences--; }
    }

    /**
     * When the current scope cannot match, it is left only if it is complete; otherwise the name
     * is rejected. Emptying the stack also rejects the name.
     */
    public boolean matches(QName name) {
        assert name != null : "ParticleState::matches(): name is null.";

        Particle root = (Particle)m_stack.peek();
        boolean matched = root.matches(name, this);
        while (!matched) {
            if (!root.isComplete(this)) { return false; }
            unscope(false);
            if (m_stack.isEmpty()) { break; }
            root  = (Particle)m_stack.peek();
            matched = root.matches(name, this);
        }
        return matched;
    }

    /**
     * Consumes the stack: afterwards the state holds no scopes, whether the result is complete or
     * not.
     */
    public final boolean isComplete() {
        boolean complete = true;
        while (!m_stack.isEmpty()) {
            Particle root = (Particle)m_stack.pop();
            if (!root.isComplete(this)) {
                complete = false;
                m_stack.clear();
                m_count.clear();
                break;
            }
            m_sequenceCount = m_count.pop();
            m_occurrences = m_count.pop();
        }
        return complete;
    }

}
