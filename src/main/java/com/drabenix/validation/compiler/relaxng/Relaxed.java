package com.drabenix.validation.compiler.relaxng;

import com.drabenix.error.ValidationException;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.model.particle.Particle;

/**
 * Defines the interface for callback activity which is unique to a RelaxNG schema.
 *
 */
public interface Relaxed {

    // -----------------------------------------------------------------------------
    /**
     * 
     * Adds a component to an enclosing construct.
     * 
     * @param validationContext
     *            the <code>ValidationContext</code> to be used for validation.
     * @param component
     *            the schema component to be associated.
     * 
     * @throws ValidationException
     *             when the component cannot be properly associated with the current 
     *             construct (fatal).
     */
    public abstract void associate(final ValidationContext validationContext,
            final SchemaComponent component) throws ValidationException;

    // -----------------------------------------------------------------------------
    /**
     * Adds a particle to an enclosing group construct.
     * 
     * @param validationContext
     *          the <code>ValidationContext</code> to be used for validation.
     * @param particle
     *          the particle to be associated with the group.
     * 
     * @throws ValidationException
     *          when the particle cannot properly be associated with
     *          the group.
     */
    public abstract void associate(final ValidationContext validationContext,
            final Particle particle) throws ValidationException;

    // -----------------------------------------------------------------------------
    /**
     * Sets the target name for the current structure component.
     * 
     * @param name
     *            the target name for the current structure component.
     */
    public abstract void name(final QName name);

    // -----------------------------------------------------------------------------
}
