package com.drabenix.validation.key;

/**
 * Base of the verifiers: the constraint whose values are collected and
 * whether a node may lack field values.
 */
public abstract class KeyVerifier implements ComponentVerifier
{
    /** The constraint verified. */
    protected final IdentityConstraint m_keyConstraint;

    /** True if a node may have no field value. */
    protected final boolean m_isEmptyAllowed;

    /**
     * @param constraint     The constraint verified.
     * @param isEmptyAllowed True if missing fields are allowed.
     */
    public KeyVerifier(IdentityConstraint constraint, boolean isEmptyAllowed)
    {
        assert constraint != null : "KeyVerifier(): constraint is null.";
        m_keyConstraint = constraint;
        m_isEmptyAllowed = isEmptyAllowed;
    }
}
