package com.drabenix.validation;

import com.drabenix.util.xml.QName;

/**
 * Element annotation.
 * 
 */
public class ElementAnnotation extends TypeAnnotation {

    /**
     * The qualified name from a <code>xsi:type</code>.
     */
    private QName m_xsiType;

    /**
     * Actual value read from an <code>xsi:nil</code> attribute. Values are
     * true or false (i.e., any value in the lexical space of the
     * <code>boolean</code> type). Default value is <code>null</code>.
     */
    private Boolean m_xsiNil;

    /**
     * Constructs a default element annotation, which is either empty or
     * contains defaulted values.
     */
    public ElementAnnotation() {
    }

    /**
     * Copy constructor.
     * 
     * @param annotation
     *            Element annotation to copy.
     */
    public ElementAnnotation(ElementAnnotation annotation) {
        // xsi:type and xsi:nil are shared by reference with the source annotation.
        super(annotation);
        m_xsiType = annotation.m_xsiType;
        m_xsiNil = annotation.m_xsiNil;
    }

    /**
     * Resets this object to its initial values.
     */
    public void reset() {
        super.reset();
        m_xsiType = null;
        // A null m_xsiNil means no xsi:nil value was recorded. It is distinct from Boolean.FALSE.
        m_xsiNil = null;
    }

    /**
     * Returns the substitution type defined by the <code>xsi:type</code>
     * attribute, if any
     * 
     * @return The substitution type, if any.
     */
    public final QName getXSIType() {
        return m_xsiType;
    }

    /**
     * Sets the <code>xsi:type</code> value for this element.
     * 
     * @param xsiType
     *            The <code>xsi:type</code> value.
     */
    public final void setXSIType(QName xsiType) {
        m_xsiType = xsiType;
    }

    /**
     * Returns the value of the <code>xsi:nil</code> attribute, in case the
     * element's declaration permits this.
     * 
     * @return The value of the <code>xsi:nil</code> attribute.
     */
    public final Boolean getXSINil() {
        return m_xsiNil;
    }

    /**
     * Sets the value of the <code>xsi:nil</code> attribute, in case the
     * element's declaration permits this.
     * 
     * @param xsiNil
     *            The value of the <code>xsi:nil</code> attribute.
     */
    public final void setXSINil(Boolean xsiNil) {
        m_xsiNil = xsiNil;
    }

    /**
     * Creates a copy of this annotation.
     * 
     * @return The newly allocated annotation.
     */
    public TypeAnnotation copy() {
        // Returns a new instance. copy(ElementAnnotation) instead overwrites this one.
        return new ElementAnnotation(this);
    }

    /**
     * Copies the content of a type annotation to this instance.
     * 
     * @param annotation
     *            The annotation to copy data from.
     * @return This annotation, containing the copied data.
     */
    public ElementAnnotation copy(ElementAnnotation annotation) {
        // Base fields are copied first, then the xsi fields. Returning this allows the call to be
        // chained.
        super.copy(annotation);
        m_xsiType = annotation.m_xsiType;
        m_xsiNil = annotation.m_xsiNil;
        return this;
    }
}
