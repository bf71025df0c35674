package com.drabenix.validation.key;

import com.drabenix.error.ValidationException;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.Element;
import com.drabenix.validation.KeyGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;

/**
 * An xs:keyref constraint: its field values must match a key of the
 * referred key or unique constraint. Its values are added as references to
 * the key group of that key.
 */
public class KeyrefConstraint extends AbstractConstraint
{
    public static final String NAME = "Keyref";

    /** Name of the referred key. */
    private final QName m_refer;

    /**
     * @param name    The constraint name.
     * @param element The declaring element.
     * @param refer   Name of the referred key.
     */
    public KeyrefConstraint(QName name, Element element, QName refer)
    {
        super(name, element);
        m_refer = refer;
    }

    public final boolean isKeyConstraint()
    {
        return false;
    }

    public String getType()
    {
        return NAME;
    }

    public final boolean refersTo(IdentityConstraint constraint)
    {
        return constraint != null && constraint != this && m_refer != null && m_refer.equals(constraint.getName());
    }

    public ComponentVerifier getVerifier()
    {
        if (m_fieldCount > 1)
            return new MultiKeyrefVerifier(this, m_fieldCount);
        else
            return new SingleKeyrefVerifier(this);
    }

    public final void resolve(ValidationContext context, ValidationDocument document) throws ValidationException
    {
    }

    /**
     * A keyref keeps no keys of its own; its values go to the referred key's group.
     *
     * @throws UnsupportedOperationException always.
     */
    protected KeyGroup newKeyGroup()
    {
        throw new UnsupportedOperationException("KeyrefConstraint::newKeyGroup");
    }
}
