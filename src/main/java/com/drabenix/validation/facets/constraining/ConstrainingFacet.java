package com.drabenix.validation.facets.constraining;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.Strings;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.xml.types.TypedValue;

/**
 * Holds at most one facet of each kind: whitespace, length, min/max, enumeration, digits and
 * pattern. merge routes each incoming facet into the matching slot by its class id.
 */
public class ConstrainingFacet implements ValidationFacet
{
    public static final int CLASS = 333;

    private WhiteSpaceFacet m_whiteSpaceFacet;

    private SchemaComponent m_schemaComponent;
    private LengthFacet m_lengthFacet;

    private MinMaxFacet m_minMaxFacet;
    private Enumeration m_enumeration;

    private DigitsFacet m_digitsFacet;

    private PatternFacet m_patternFacet;

    //
    //
    // Constructor
    //
    //
    static Class classConstrainingFacet;

    public ConstrainingFacet(SchemaComponent schemaComponent)
    {
        m_schemaComponent = schemaComponent;
    }

    /**
     * Each contained facet that is present is copied against the new schema component, so the
     * copy's facets belong to that component. Absent facets stay null.
     */
    protected ConstrainingFacet(SchemaComponent schemaComponent, ConstrainingFacet constrainingFacet)
    {
        m_schemaComponent = schemaComponent;
        m_whiteSpaceFacet = (constrainingFacet.m_whiteSpaceFacet != null) ?
                            (WhiteSpaceFacet) constrainingFacet.m_whiteSpaceFacet.copy(schemaComponent) :
                            null;
        m_lengthFacet = (constrainingFacet.m_lengthFacet != null) ? (LengthFacet) constrainingFacet.m_lengthFacet.copy(
            schemaComponent) : null;
        m_minMaxFacet = (constrainingFacet.m_minMaxFacet != null) ? (MinMaxFacet) constrainingFacet.m_minMaxFacet.copy(
            schemaComponent) : null;
        m_enumeration = (constrainingFacet.m_enumeration != null) ? (Enumeration) constrainingFacet.m_enumeration.copy(
            schemaComponent) : null;
        m_digitsFacet = (constrainingFacet.m_digitsFacet != null) ? (DigitsFacet) constrainingFacet.m_digitsFacet.copy(
            schemaComponent) : null;
        m_patternFacet = (constrainingFacet.m_patternFacet != null) ?
                         (PatternFacet) constrainingFacet.m_patternFacet.copy(schemaComponent) :
                         null;
    }

    //
    //
    // Public Interface Methods
    //
    //
    /**
     * Evaluates the {@code str} input with respect to the lexical restrictions specified by this {@code ConstrainingFacet}.
     * This is a convenient shorthand method for the alternate {@code validate} method that passes null context and
     * schema type.
     *
     * @param str the string to be validated.
     * @exception TLException thrown if {@code str} does not fulfill the contraints of the facet.
     */
    public final void validate(TypedValue str) throws TLException
    {
        // The cast requires str to also be a CharArrayReference, or a ClassCastException is
        // thrown.
        validate((ValidationContext) null, (CharArrayReference) str, null);
    }

    /**
     * Always returns null (a ConstrainingFacet is not a ConstrainingFacet).
     *
     * @return null
     */
    public final ConstrainingFacet getConstraining()
    {
        return null;
    }

    /**
     * Returns the integer identifier for the subclass of the ValidationFacet interface
     * that this object implements.
     *
     * @return the value of {@code CLASS}.
     */
    public int getClassId()
    {
        return CLASS;
    }

    /**
     * Creates a copy of this object, given a handle to the schema component that is to own it,
     * in the context of the new schema component.
     *
     * @param schemaComponent the schema component that the copy will belong to.
     * @return a reference to the copy.
     */
    public ValidationFacet copy(SchemaComponent schemaComponent)
    {
        return new ConstrainingFacet(schemaComponent, this);
    }

    /**
     * Validates the input value against each of the contained length, min/max, enumeration,
     * digits and pattern facets that are present.
     *
     * @exception ValidationException thrown if the value does not fulfill the constraints of a contained facet.
     */

    public void validate(ValidationContext vc, CharArrayReference inputNode, TypeAnnotation ta) throws ValidationException
    {
        // Contained facets run in a fixed order: length, min/max, enumeration, digits, pattern.
        // Whitespace is not checked here; it is applied through normalize.
        if (m_lengthFacet != null)
        {
            m_lengthFacet.validate(vc, inputNode, ta);
        }

        if (m_minMaxFacet != null)
        {
            m_minMaxFacet.validate(vc, inputNode, ta);
        }

        if (m_enumeration != null)
        {
            m_enumeration.validate(vc, inputNode, ta);
        }

        if (m_digitsFacet != null)
        {
            m_digitsFacet.validate(vc, inputNode, ta);
        }
        if (m_patternFacet != null)
        {
            m_patternFacet.validate(vc, inputNode, ta);
        }
    }

    /**
     * Merges the input facet into this object according to the rules
     * defined by the specific subclass.
     */
    public boolean merge(ValidationContext vc, ValidationFacet f, boolean baseIsRoot) throws ValidationException
    {
        assert f != null : "ConstrainingFacet::merge(): facet is null.";

        // The first facet of a kind is stored as a copy owned by this facet's schema component.
        // Later facets of that kind are merged into the stored one. An unrecognised class id
        // returns false and leaves this facet unchanged.
        switch (f.getClassId())
        {
            case Enumeration.CLASS:
                if (m_enumeration != null)
                {
                    return m_enumeration.merge(vc, f, baseIsRoot);
                }

                // Storing a copy rather than f means later merges into this slot never alter the
                // caller's facet.
                m_enumeration = (Enumeration) f.copy(getSchemaComponent());
                return true;

            case LengthFacet.CLASS:
            case MaxLength.CLASS:
            case MinLength.CLASS:
                if (m_lengthFacet != null)
                {
                    return m_lengthFacet.merge(vc, f, baseIsRoot);
                }

                m_lengthFacet = (LengthFacet) f.copy(getSchemaComponent());
                return true;

            case MaxExclusive.CLASS:
            case MaxInclusive.CLASS:
            case MinExclusive.CLASS:
            case MinInclusive.CLASS:
                if (m_minMaxFacet != null)
                {
                    return m_minMaxFacet.merge(vc, f, baseIsRoot);
                }

                m_minMaxFacet = (MinMaxFacet) f.copy(getSchemaComponent());
                return true;

            case PatternFacet.CLASS:
                if (m_patternFacet != null)
                {
                    return m_patternFacet.merge(vc, f, baseIsRoot);
                }

                m_patternFacet = (PatternFacet) f.copy(getSchemaComponent());
                return true;

            case TotalDigits.CLASS:
            // Three ids share the digits slot; DigitsFacet.merge tells them apart again by class
            // id.
            case DigitsFacet.CLASS:
            case FractionDigits.CLASS:
                if (m_digitsFacet != null)
                {
                    return m_digitsFacet.merge(vc, f, baseIsRoot);
                }

                m_digitsFacet = (DigitsFacet) f.copy(getSchemaComponent());
                return true;

            case WhiteSpaceFacet.CLASS:
                if (m_whiteSpaceFacet != null)
                {
                    return m_whiteSpaceFacet.merge(vc, f, baseIsRoot);
                }

                m_whiteSpaceFacet = (WhiteSpaceFacet) f.copy(getSchemaComponent());
                return true;

            default:
                return false;
        }
    }

    /**
     * Attempts to resolve all schema components and circular references attached to this ConstrainingFacet
     * in the context of the input document.
     *
     * @param vdoc the document paramemter used to look up references and form schema components.
     * @return this ConstrainingFacet.
     */
    public ValidationFacet resolve(ValidationContext vc, ValidationDocument vdoc) throws ValidationException
    {
        // There is nothing to resolve here; the contained facets are left untouched.
        return this;
    }

    //
    //
    // Accessor Methods
    //
    //
    /**
     * Always returns the non-null NULL_REFERENCE.
     *
     * @return NULL_REFERENCE.
     */
    public final CharArrayReference getName()
    {
        return CharArrayReference.NULL_REFERENCE;
    }

    public CharArrayReference normalize(CharArrayReference s, int whiteSpace)
    {
        // A whitespace facet set on this object overrides the caller's whiteSpace argument.
        if (m_whiteSpaceFacet != null)
        {
            whiteSpace = m_whiteSpaceFacet.getValue();
        }

        // 0 = preserve, 1 = collapse, 2 = replace
        switch (whiteSpace)
        {
            case WhiteSpaceFacet.PRESERVE:
                return s.copy(false);
            case WhiteSpaceFacet.REPLACE:
                // Each tab, line feed and carriage return becomes a space; nothing is removed.
                char[] replaced = new char[s.length()];
                for (int i = 0; i < replaced.length; i++)
                {
                    replaced[i] = CharacterClasses.isWhitespace(s.charAt(i)) ? ' ' : s.charAt(i);
                }
                return new CharString(replaced, 0, replaced.length);
            case WhiteSpaceFacet.COLLAPSE:
                return Strings.normalize(s);
            default:
                assert false : "WhiteSpaceFacet::normalize(): unknown whiteSpace type.";
        }

        // Reached only for an unknown whitespace value when assertions are disabled, in which case
        // the caller gets null.
        return null;
    }

    /**
     * Returns the schema component to which this constrained type belongs.
     *
     * @return the schema component to which this constrained type belongs.
     */
    public final SchemaComponent getSchemaComponent()
    {
        return m_schemaComponent;
    }

    public final PatternFacet getPatternFacet()
    {
        return m_patternFacet;
    }

    public final Enumeration getEnumeration()
    {
        return m_enumeration;
    }

    public final MinMaxFacet getMinMaxFacet()
    {
        return m_minMaxFacet;
    }

    public final LengthFacet getLengthFacet()
    {
        return m_lengthFacet;
    }

    public final DigitsFacet getDigitsFacet()
    {
        return m_digitsFacet;
    }

    /**
     * Values other than 0, 1 and 2 are ignored and keep the current whitespace facet. The shared
     * constant facets are assigned, not copies.
     */
    public final void setWhiteSpace(int whiteSpace)
    {
        switch (whiteSpace)
        {
            case WhiteSpaceFacet.PRESERVE:
                m_whiteSpaceFacet = WhiteSpaceFacet.PRESERVE_FACET;
                break;
            case WhiteSpaceFacet.REPLACE:
                m_whiteSpaceFacet = WhiteSpaceFacet.REPLACE_FACET;
                break;
            case WhiteSpaceFacet.COLLAPSE:
                m_whiteSpaceFacet = WhiteSpaceFacet.COLLAPSE_FACET;
                break;
        }
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so callers
     * need not declare it.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
