package com.drabenix.validation.key;

import com.drabenix.error.ValidationException;
import com.drabenix.util.Stack;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.Element;
import com.drabenix.validation.KeyGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Unique identity constraint. Its key groups use isUnique true and one value slot per field.
 */
public class UniqueConstraint extends AbstractConstraint {
    public static final int CLASS = -411;
    public static final String NAME = "Unique";

    protected final Stack m_keyVerifiers;
    protected ArrayList m_references;
    private final boolean m_isKey;
    public UniqueConstraint(QName name, Element context) {
        this(name, context, false);
    }
    /**
     * A key (isKey true) reports a selected node that lacks one of its fields; a unique constraint
     * skips it.
     */
    public UniqueConstraint(QName name, Element context, boolean isKey) {
        super(name, context);
        m_keyVerifiers = new Stack();
        m_isKey = isKey;
    }
    public final boolean isKeyConstraint() {
        return true;
    }
    public String getType() {
        return NAME;
    }
    public ComponentVerifier getVerifier() {
        // A verifier left on the stack is reused. Otherwise a new one is built that allows empty
        // keys unless this is a key, and a multi-field verifier is used only when there is more
        // than one field.
        if (m_keyVerifiers.isEmpty() == true) {
            if (m_fieldCount > 1)
                return new MultiKeyVerifier(this, m_fieldCount, !m_isKey);
            else
                return new SingleKeyVerifier(this, !m_isKey);
        } else
            return (ComponentVerifier)m_keyVerifiers.pop();
    }
    public final void resolve(ValidationContext context, ValidationDocument document) throws ValidationException {}
    public Iterator getReferences() {
        // Falls back to the superclass until a reference has been added.
        return m_references != null ? m_references.iterator() : super.getReferences();
    }
    protected KeyGroup newKeyGroup() {
        return new UniqueKeyGroup(m_name.toString(), true, m_fieldCount);
    }
    /**
     * The reference list is created on first use.
     */
    public final void addReference(IdentityConstraint constraint) {
        assert constraint != null : "KeyConstraint::addReference(): identityConstraint is null.";
        if (m_references == null)
            m_references = new ArrayList();
        m_references.add(constraint);
    }
}
