/*
 * Collects one typed value per field of a multi-field unique or key constraint for the node
 * currently selected, then hands the whole tuple to a key group. Values arrive through key() in
 * any field order, verify() checks that the tuple is complete and adds it, and clear() resets the
 * verifier for the next node. The value array is state shared by these calls, so clear() has to
 * run between nodes or later values would land on fields already filled.
 */
package com.drabenix.validation.key;

import com.drabenix.error.ValidationException;
import com.drabenix.validation.KeyGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.xml.types.TypedValue;

class MultiKeyVerifier extends KeyVerifier {
    /**
     * Null until the first key() after construction or clear(); slot i holds the value for field
     * i.
     */
    protected TypedValue[] m_typedValues;
    protected int m_keyCount;
    public MultiKeyVerifier(UniqueConstraint constraint, int fields, boolean isEmptyAllowed) {
        super(constraint, isEmptyAllowed);
        assert fields > 1 : "MultiKeyVerifier(): use with more than one field.";
        m_keyCount = fields;
        m_typedValues = null;
    }
    public final void key(ValidationContext context, int field, TypedValue typedValue) throws ValidationException {
        assert typedValue != null : "MultiKeyVerifier::key(): typedValue is null.";
        assert field >= 0 && field < m_keyCount : "MultiKeyVerifier::key(): index out of range.";
        if (m_typedValues == null)
            m_typedValues = new TypedValue[m_keyCount];
        // A second value for the same field is reported, and the first value stays in place.
        if (m_typedValues[field] != null)
            context.error(ValidationConstraint.keyFieldNotSingular(m_keyConstraint.getName().toString(),
                                                                   m_keyConstraint.getField(field).toString(),
                                                                   m_typedValues[field].toString(),
                                                                   typedValue.toString()));
        else
            m_typedValues[field] = typedValue.copyValue(true);
    }
    public final void clear() {
        m_typedValues = null;
    }
    public final void verify(ValidationContext context, KeyGroup keyGroup) throws ValidationException {
        assert keyGroup != null : "SingleKeyVerifier::verify(): keyGroup is null.";
        if (checkEmpty(context) == false)
            keyGroup.addKey(context, m_typedValues);
    }
    /**
     * With no array, result starts true, so every field is reported as missing; otherwise only the
     * null slots are. Errors are raised only when empty keys are not allowed, but true is returned
     * either way, so verify() skips the tuple. Example: three fields with field 1 unset gives one
     * error and returns true.
     */
    public final boolean checkEmpty(ValidationContext context) throws ValidationException {
        boolean result = m_typedValues == null ? true : false;
        for (int field = 0; field < m_keyCount; ++field)
            if (result || m_typedValues[field] == null) {
                if (m_isEmptyAllowed == false)
                    context.error(ValidationConstraint.missingKeyConstraint(m_keyConstraint.getName().toString(),
                                                                            m_keyConstraint.getField(field).toString()));
                result = true;
            }
        return result;
    }
}
