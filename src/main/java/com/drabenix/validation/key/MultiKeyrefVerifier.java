/*
 * Collects one typed value per field of a multi-field key reference for the current node and
 * records the tuple as a reference in a key group. It follows the same key(), verify(), clear()
 * cycle as the multi-field key verifier. The difference is that every missing field is reported as
 * an error, since the base class is given false and empty references are never accepted.
 */
package com.drabenix.validation.key;

import com.drabenix.error.ValidationException;
import com.drabenix.validation.KeyGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.xml.types.TypedValue;

public class MultiKeyrefVerifier extends KeyVerifier {
    protected TypedValue[] m_typedValues;
    protected int m_keyCount;
    public MultiKeyrefVerifier(KeyrefConstraint constraint, int fields) {
        super(constraint, false);
        assert fields > 1 : "MultiKeyVerifier(): use with more than one field.";
        m_keyCount = fields;
        m_typedValues = null;
    }
    public final void key(ValidationContext context, int field, TypedValue typedValue) throws ValidationException {
        assert typedValue != null : "MultiKeyVerifier::key(): typedValue is null.";
        assert field >= 0 && field < m_keyCount : "MultiKeyVerifier::key(): index out of range.";
        // The array is created lazily, so a node that supplies no field leaves it null, and
        // checkEmpty() then treats every field as missing.
        if (m_typedValues == null)
            m_typedValues = new TypedValue[m_keyCount];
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
            keyGroup.addReference(m_keyConstraint, context, m_typedValues);
    }
    /**
     * Reports each missing field unconditionally: with no array at all every field is reported,
     * for example two errors for a two-field reference. Returns true if any field is missing, in
     * which case verify() records nothing.
     */
    public final boolean checkEmpty(ValidationContext context) throws ValidationException {
        boolean result = m_typedValues == null ? true : false;
        for (int field = 0; field < m_keyCount; ++field) {
            if (result || m_typedValues[field] == null) {
                context.error(ValidationConstraint.missingKeyConstraint(m_keyConstraint.getName().toString(),
                                                                        m_keyConstraint.getField(field).toString()));
                result = true;
            }
        }
        return result;
    }
}
