package com.drabenix.validation;

import com.drabenix.xml.types.TypedValue;

/**
 * The type information that validation attaches to an attribute or to the
 * text of an element: the schema type that validated the value, its typed
 * value, list information, and flags for whitespace normalization and for
 * namespace, special (xsi or namespace) and defaulted attributes.
 *
 * @see ElementAnnotation
 */
public class TypeAnnotation
{

    //
    // Constants
    //

    /** The value had to be whitespace normalized. */
    private static final int NORMALIZED = 1 << 0;

    /** The value is a list. */
    private static final int LIST = 1 << 1;

    /** The attribute is a namespace declaration. */
    private static final int NAMESPACE = 1 << 2;

    /** The attribute is special (xsi:* or namespace). */
    private static final int SPECIAL = 1 << 3;

    /** The attribute was added from a default value. */
    private static final int DEFAULT = 1 << 4;

    /** Basic type reported when no schema type is known (anyType). */
    private static final int ANY_TYPE = 1;



    //
    // Fields
    //

    /** Schema type that validated the value. */
    private SchemaComponent m_schemaType;

    /** Typed value. */
    private TypedValue m_typedValue;

    /** Number of list items. */
    private int m_listCount;

    /** Flag bits. */
    private int m_flags;



    //
    // Constructors
    //

    /** Creates an empty annotation. */
    public TypeAnnotation()
    {
    } // <init>()

    /**
     * Copy constructor; the schema type and typed value are shared.
     *
     * @param annotation Annotation to copy.
     */
    public TypeAnnotation(TypeAnnotation annotation)
    {
        copy(annotation);
    } // <init>(TypeAnnotation)



    //
    // TypeAnnotation methods
    //

    /** Resets this annotation to its initial, empty state. */
    public void reset()
    {
        m_schemaType = null;
        m_typedValue = null;
        m_listCount = 0;
        m_flags = 0;
    } // reset()

    /**
     * Creates a copy of this annotation.
     *
     * @return The new annotation.
     */
    public TypeAnnotation copy()
    {
        return new TypeAnnotation(this);
    } // copy():TypeAnnotation

    /**
     * Copies the content of another annotation into this one.
     *
     * @param annotation Annotation to copy from.
     * @return This annotation.
     */
    public TypeAnnotation copy(TypeAnnotation annotation)
    {
        m_schemaType = annotation.m_schemaType;
        m_typedValue = annotation.m_typedValue;
        m_listCount = annotation.m_listCount;
        m_flags = annotation.m_flags;
        return this;
    } // copy(TypeAnnotation):TypeAnnotation

    /** Sets the schema type that validated the value. */
    public void setSchemaType(SchemaComponent schemaType)
    {
        m_schemaType = schemaType;
    } // setSchemaType(SchemaComponent)

    /** Gets the schema type that validated the value, or null. */
    public SchemaComponent getSchemaType()
    {
        return m_schemaType;
    } // getSchemaType():SchemaComponent

    /** Sets the typed value. */
    public void setTypedValue(TypedValue typedValue)
    {
        m_typedValue = typedValue;
    } // setTypedValue(TypedValue)

    /** Gets the typed value, or null. */
    public TypedValue getTypedValue()
    {
        return m_typedValue;
    } // getTypedValue():TypedValue

    /**
     * Basic (built-in) type code of the value: that of the schema type, else
     * that of the typed value, else anyType.
     *
     * @return The basic type code.
     */
    public int getBasicType()
    {
        if (m_schemaType != null) {
            return m_schemaType.getBasicType();
        } // if
        if (m_typedValue != null) {
            return m_typedValue.getTypeId();
        } // if
        return ANY_TYPE;
    } // getBasicType():int

    /** Notes that the value was changed by whitespace normalization. */
    public void noteValueRequiredNormalization()
    {
        m_flags |= NORMALIZED;
    } // noteValueRequiredNormalization()

    /** True if the value was changed by whitespace normalization. */
    public boolean isWhiteSpaceNormalized()
    {
        return (m_flags & NORMALIZED) != 0;
    } // isWhiteSpaceNormalized():boolean

    /** Marks the value as a list. */
    public void makeListType()
    {
        m_flags |= LIST;
    } // makeListType()

    /** True if the value is a list. */
    public boolean isListType()
    {
        return (m_flags & LIST) != 0;
    } // isListType():boolean

    /** Sets the number of list items. */
    public void setListCount(int count)
    {
        m_listCount = count;
    } // setListCount(int)

    /** Number of list items. */
    public int getListCount()
    {
        return m_listCount;
    } // getListCount():int

    /** Marks the attribute as a namespace declaration, which is also special. */
    public void makeNamespaceAttribute()
    {
        m_flags |= NAMESPACE | SPECIAL;
    } // makeNamespaceAttribute()

    /** True for a namespace declaration. */
    public boolean isNamespaceAttribute()
    {
        return (m_flags & NAMESPACE) != 0;
    } // isNamespaceAttribute():boolean

    /** Marks the attribute as special (an xsi:* attribute). */
    public void makeSpecialAttribute()
    {
        m_flags |= SPECIAL;
    } // makeSpecialAttribute()

    /** True for an xsi:* or namespace attribute. */
    public boolean isSpecialAttribute()
    {
        return (m_flags & SPECIAL) != 0;
    } // isSpecialAttribute():boolean

    /** Marks the attribute as added from its declared default value. */
    public void makeDefaultAttribute()
    {
        m_flags |= DEFAULT;
    } // makeDefaultAttribute()

    /** True for an attribute added from its declared default value. */
    public boolean isDefaultAttribute()
    {
        return (m_flags & DEFAULT) != 0;
    } // isDefaultAttribute():boolean

} // class TypeAnnotation
