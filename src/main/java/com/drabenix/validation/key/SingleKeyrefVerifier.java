/*
 * Holds the one value of a single-field key reference for the current node and records it as a
 * reference in a key group, where a reference left without a matching key is reported when the
 * group is verified. The base class is given false, so a node without a value is always reported.
 */
package com.drabenix.validation.key;

import com.drabenix.error.ValidationException;
import com.drabenix.validation.KeyGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.xml.types.TypedValue;

public class SingleKeyrefVerifier extends KeyVerifier {
    protected TypedValue m_typedValue;
    public SingleKeyrefVerifier(IdentityConstraint constraint) {
        super(constraint, false);
    }
    public final void key(ValidationContext context, int field, TypedValue typedValue) throws ValidationException {
        assert field == 0 : "SingleKeyVerifier::key(): index is not zero.";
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
        // checkEmpty() here always returns false, so this null test is what keeps a missing value
        // out of the group.
        if (checkEmpty(context) == false && m_typedValue != null)
            keyGroup.addReference(m_keyConstraint, context, m_typedValue);
    }
    public final void clear() {
        m_typedValue = null;
    }
    /**
     * Reports a missing value but still returns false, so callers need their own null check, as
     * verify() has.
     */
    public final boolean checkEmpty(ValidationContext context) throws ValidationException {
        if (m_typedValue == null)
            context.error(ValidationConstraint.missingKeyConstraint(m_keyConstraint.getName().toString(),
                                                                    m_keyConstraint.getField(0).toString()));
        return false;
    }
}
