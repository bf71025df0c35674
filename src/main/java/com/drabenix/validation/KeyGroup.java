package com.drabenix.validation;

import com.drabenix.error.ValidationException;
import com.drabenix.validation.key.IdentityConstraint;
import com.drabenix.xml.types.TypedValue;

/**
 * Keeps track of the unique keys of an element. Each subtree rooted in the same
 * element has its own key group.
 */
public interface KeyGroup {

    /**
     * Adds a new key, expressed as a simple value, to the group.
     * @param required A flag that specifies whether the key is required.
     * @param validationContext Validation context.
     * @param simpleValue A simple value to contribute to the key.
     * @return True if the key remains valid with this new contribution.
     * @throws ValidationException
     */
    boolean addKey(boolean required,
                   ValidationContext validationContext,
                   TypedValue simpleValue)
        throws ValidationException;

    /**
     * Adds a new reference to the group.
     * @param key A reference to a key.
     * @param validationContext Validation context.
     * @param simpleValue A simple value to contribute to the key.
     * @throws ValidationException If the key has an invalid value.
     */
    void addReference(IdentityConstraint key,
                      ValidationContext validationContext,
                      TypedValue simpleValue)
        throws ValidationException;

    /**
     * Adds a new key, expressed as a composite value, to the group.
     * @param validationContext Validation context.
     * @param value Composite value of the key.
     * @throws ValidationException If the key has an invalid value.
     */
    void addKey(ValidationContext validationContext, TypedValue[] value)
        throws ValidationException;

    /**
     * Adds a new reference, expressed as a composite value, to the group.
     * @param key A reference to a key.
     * @param validationContext Validation context.
     * @param value Composite value of the key.
     * @throws ValidationException If the key has an invalid value.
     */
    void addReference(IdentityConstraint key,
                      ValidationContext validationContext,
                      TypedValue[] value)
        throws ValidationException;

    /**
     * Verifies the key group at end element.
     * @param validationContext Validation context.
     * @throws ValidationException
     */
    void verify(ValidationContext validationContext)
        throws ValidationException;

    /**
     * Flushes the key group.
     */
    void flush();
}
