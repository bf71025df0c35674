package com.drabenix.validation.key;

import com.drabenix.error.ValidationException;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.KeyGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;

import java.util.Iterator;

/**
 * An identity constraint (xs:unique, xs:key or xs:keyref) declared on an
 * element: a selector and fields, given as a KeyPattern, and the verifiers
 * and key group that check the values found in an instance.
 */
public interface IdentityConstraint
{
    /** The constraint name. */
    QName getName();

    /** A readable name of the constraint kind. */
    String getType();

    /** Number of fields. */
    int getFieldCount();

    /** The XPath text of a field, for messages. */
    String getField(int field);

    /** True for key and unique constraints, false for keyrefs. */
    boolean isKeyConstraint();

    /** True if this keyref refers to the given key constraint. */
    boolean refersTo(IdentityConstraint constraint);

    /** Sets the selector and fields. */
    void associate(KeyPattern keyPattern);

    /** The selector and fields. */
    KeyPattern getKeyPattern();

    /** A verifier collecting the field values of one selected node. */
    ComponentVerifier getVerifier();

    /** The keyrefs referring to this key. */
    Iterator getReferences();

    /** A new, empty key group for one scope of this key. */
    KeyGroup createKeyGroup();

    /** Resolves references to other components. */
    void resolve(ValidationContext context, ValidationDocument document) throws ValidationException;
}
