package com.drabenix.validation.model.particle;

import com.drabenix.util.xml.QName;
import com.drabenix.validation.SchemaComponent;

/**
 * A common resolver interface used resolving particles.
 */
public interface NamedParticleResolver {
    public Particle resolveAtomic(QName name, SchemaComponent scope);
    /**
     * The result must be a GroupParticle; ReferenceParticle.resolve asserts it.
     */
    public Particle resolveGroup(QName name);
}
