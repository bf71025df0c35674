package com.drabenix.validation;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;

/**
 * Reference to an element declaration.
 */
public class ElementRef extends SchemaComponentRef {

    /**
     * Class number for ElementRef, as returned by <code>getClassId</code>.
     */
    public static final int CLASS = 99;

    /**
     * Constructs a new <code>element</code> reference.
     * 
     * @param validationDocument
     *            The validationDocument that is currently in effect.
     * @param elementName
     *            Qualified name of the referenced element.
     */
    public ElementRef(ValidationDocument validationDocument, QName elementName) {
        super(validationDocument, elementName);
    }

    /**
     * Returns the class number of this declaration.
     * 
     * @return The integer representing this declaration.
     */
    public final int getClassId() {
        return CLASS;
    }

    /**
     * Not supported for element references.
     * 
     * @param validationContext
     *            Validation context.
     * @return Never returns normally.
     * @throws UnsupportedOperationException
     *             Always.
     */
    public final CharArrayReference defaultValue(
            ValidationContext validationContext) throws TLException {
        // A reference has no default value of its own. Use getElement first and ask the element
        // instead.
        throw new UnsupportedOperationException("ElementRef::defaultValue");
    }

    public Element getElement() {
        // Looks the element up by name on every call; nothing is cached here.
        return m_validationDocument.getElement(getName(), null);
    }
}
