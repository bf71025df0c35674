/*
 * Holds the one value of a single-field unique or key constraint for the current node and passes
 * it to a key group when the node is verified. key() stores the first value and reports any later
 * one, verify() adds the value unless it is missing, and clear() resets for the next node.
 */
package com.drabenix.validation.key;

import com.drabenix.error.ValidationException;
import com.drabenix.validation.KeyGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.xml.types.TypedValue;

class SingleKeyVerifier extends KeyVerifier {
    protected TypedValue m_typedValue;
    public SingleKeyVerifier(UniqueConstraint constraint, boolean isEmptyAllowed) {
        super(constraint, isEmptyAllowed);
    }
    /**
     * The field index is not used for storage; messages always name field 0.
     */
    public final void key(ValidationContext context, int field, TypedValue typedValue) throws ValidationException {
        assert typedValue != null : "SingleKeyVerifier::key(): typedValue is null.";
        if (m_typedValue != null)
            context.error(ValidationConstraint.keyFieldNotSingular(m_keyConstraint.getName().toString(),
                                                                   m_keyConstraint.getField(0).toString(),
                                                                   m_typedValue.toString(),
                                                                   typedValue.toString()));
        else
            m_typedValue = typedValue.copyValue(true);
    }
    public final void verify(ValidationContext context, KeyGroup keyGroup) throws ValidationException {
        assert keyGroup != null : "SingleKeyVerifier::verify(): keyGroup is null.";
        // addKey is called with issue set to true, so a value already in the group is reported as
        // a duplicate.
        if (checkEmpty(context) == false)
            keyGroup.addKey(true, context, m_typedValue);
    }
    public final void clear() {
        m_typedValue = null;
    }
    /**
     * A missing value is an error only when empty keys are not allowed; true is returned in both
     * cases so that verify() skips it.
     */
    public final boolean checkEmpty(ValidationContext context) throws ValidationException {
        if (m_typedValue == null) {
            if (m_isEmptyAllowed == false)
                context.error(ValidationConstraint.missingKeyConstraint(m_keyConstraint.getName().toString(),
                                                                        m_keyConstraint.getField(0).toString()));
            return true;
        } else
            return false;
    }
}
