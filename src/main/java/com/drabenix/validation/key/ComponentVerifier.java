package com.drabenix.validation.key;

import com.drabenix.error.ValidationException;
import com.drabenix.validation.KeyGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.xml.types.TypedValue;

/**
 * Collects the field values of one node selected by an identity constraint,
 * then adds them as a key or a reference to a key group.
 */
public interface ComponentVerifier
{
    /** Records the value of one field. */
    void key(ValidationContext context, int field, TypedValue value) throws ValidationException;

    /** Adds the collected values to the key group. */
    void verify(ValidationContext context, KeyGroup keyGroup) throws ValidationException;

    /** Forgets the collected values. */
    void clear();

    /** Reports missing fields; true if the values are incomplete. */
    boolean checkEmpty(ValidationContext context) throws ValidationException;
}
