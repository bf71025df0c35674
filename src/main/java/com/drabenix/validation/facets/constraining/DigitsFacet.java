/*
 * Holds the totalDigits and fractionDigits limits of a numeric simple type, each with a fixed
 * flag, and checks numeric typed values against them. The parse methods fill the limits and flags
 * from schema attribute text. merge folds a derived type's digits facet into this one through
 * mergeTotalDigits and mergeFractionDigits. validate later compares a value's digit counts with
 * the stored limits. Integer.MAX_VALUE in either limit means the limit is unset, so it passes
 * every value and is skipped when a combined facet is merged; reported errors leave the fields
 * unchanged.
 */
package com.drabenix.validation.facets.constraining;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.exception.SchemaRepresentationConstraint;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.simple.XSDBoolean;
import com.drabenix.validation.facets.simple.XSDPositiveInteger;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSNumeric;

public abstract class DigitsFacet extends RestrictionFacet
{
    /**
     * The integer identifier of this class of validation facet.
     */
    public static final int CLASS = 197;

    /**
     * Maximum count of integer plus fractional digits; it is Integer.MAX_VALUE (INFINITY) until a
     * value is parsed, merged or passed in.
     */
    private int m_totalDigits;

    private int m_fractionDigits;

    /**
     * When true, a later merge may only restate the current totalDigits, and any different value
     * is reported as a fixed-facet modification.
     */
    private boolean m_isTotalDigitsFixed;

    private boolean m_isFractionDigitsFixed;

    /**
     * Same value as the unset default set in the first constructor and the sentinel tested in
     * merge.
     */
    protected static final int INFINITY = Integer.MAX_VALUE;

    protected static final CharArrayReference TOTAL_DIGITS = new CharString("totalDigits");

    protected static final CharArrayReference FRACTION_DIGITS = new CharString("fractionDigits");

    //
    //
    // Constructors
    //
    //
    static Class classDigitsFacet;

    /**
     * Both limits start unset and unfixed, so validate accepts any digit counts until a value is
     * parsed or merged.
     */
    public DigitsFacet(SchemaComponent schemaComponent)
    {
        super(schemaComponent);
        m_totalDigits = Integer.MAX_VALUE;
        m_fractionDigits = Integer.MAX_VALUE;
        m_isTotalDigitsFixed = false;
        m_isFractionDigitsFixed = false;
    }

    public DigitsFacet(SchemaComponent schemaComponent, int totalDigits, int fracDigits, boolean totalDigitsIsFixed, boolean fracDigitsIsFixed)
    {
        super(schemaComponent);
        m_totalDigits = totalDigits;
        m_fractionDigits = fracDigits;
        m_isTotalDigitsFixed = totalDigitsIsFixed;
        m_isFractionDigitsFixed = fracDigitsIsFixed;
    }

    /**
     * Copies both limits and both fixed flags from the given facet and attaches the copy to the
     * new schema component.
     */
    public DigitsFacet(SchemaComponent schemaComponent, DigitsFacet fractionalDigitsFacet)
    {
        super(schemaComponent);
        m_totalDigits = fractionalDigitsFacet.m_totalDigits;
        m_fractionDigits = fractionalDigitsFacet.m_fractionDigits;
        m_isTotalDigitsFixed = fractionalDigitsFacet.m_isTotalDigitsFixed;
        m_isFractionDigitsFixed = fractionalDigitsFacet.m_isFractionDigitsFixed;
    }

    //
    //
    // Public Interface Methods
    //
    //
    /**
     * Evaluates the typed value of {@code annotation} against the total and fraction digits limits of this facet.
     *
     * @param annotation the type annotation holding the numeric value to be validated.
     * @exception ValidationException thrown if the value does not fulfill the contraints of the facet.
     */

    public void validate(ValidationContext vc, CharArrayReference inputNode, TypeAnnotation annotation) throws ValidationException
    {
        assert annotation != null : "DigitsFacet::validate(): typeAnnotation is null.";

        TypedValue typedValue = annotation.getTypedValue();
        assert typedValue instanceof XSNumeric : "DigitsFacet::validate(): typedValue non-numeric.";

        XSNumeric value = (XSNumeric) typedValue;
        // The checks run only when a lexical input is present. The two tests are independent, so
        // one value can report both errors. For example, an integer length of 3 and a fractional
        // length of 2 against totalDigits 4 and fractionDigits 2 gives 5 > 4 in the first test,
        // while 2 > 2 is false in the second.
        if (inputNode != null)
        {
            if (((value.getIntegerLength() + value.getFractionalLength()) > m_totalDigits))
            {
                vc.error(
                    ValidationConstraint.totalDigitsExceeded(
                        getSchemaComponent().toString(), typedValue.toString(), m_totalDigits));
            }
            if (value.getFractionalLength() > m_fractionDigits)
            {
                vc.error(
                    ValidationConstraint.fractionDigitsExceeded(
                        getSchemaComponent().toString(), typedValue.toString(), m_fractionDigits));
            }
        }
    }

    /**
     * Returns the integer identifier for the subclass of the ValidationFacet interface
     * that this object implements.
     *
     * @return the value for CLASS..
     */
    public int getClassId()
    {
        return CLASS;
    }

    /**
     * ConstrainingFacet routes facets with the three digits class ids here. Those ids return true
     * even when a merge reported an error; any other facet returns false so the caller can tell it
     * was not handled.
     */
    public boolean merge(ValidationContext vc, ValidationFacet f, boolean baseIsRoot) throws ValidationException
    {
        switch (f.getClassId())
        {
            case FractionDigits.CLASS:
                mergeFractionDigits(vc, (DigitsFacet) f);
                return true;

            case TotalDigits.CLASS:
                mergeTotalDigits(vc, (DigitsFacet) f);
                return true;

            // A combined facet carries both limits, and only those set away from Integer.MAX_VALUE
            // are merged. Fraction is merged first, so mergeTotalDigits then checks the total
            // against the fraction value just adopted.
            case DigitsFacet.CLASS:
                DigitsFacet df = (DigitsFacet) f;
                if (df.m_fractionDigits != Integer.MAX_VALUE)
                {
                    mergeFractionDigits(vc, df);
                }

                if (df.m_totalDigits != Integer.MAX_VALUE)
                {
                    mergeTotalDigits(vc, df);
                }

                return true;

            default:
        }

        return false;
    }

    //
    //
    // Protected Methods
    //
    //
    protected void parseTotalDigitsValue(ValidationContext vc, CharArrayReference str) throws ValidationException
    {
        // A missing value, or a null result from XSDPositiveInteger.parse, is reported as an
        // error, and m_totalDigits keeps its previous value.
        if (str == null) // not specified
        {
            vc.error(SchemaRepresentationConstraint.totalDigitsMissingValue());
        }
        else
        {
            Integer pi = XSDPositiveInteger.parse(str);
            if (pi != null)
            {
                m_totalDigits = pi.intValue();
            }
            else
            {
                vc.error(SchemaRepresentationConstraint.totalDigitsInvalidValue(str.toString()));
            }
        }
    }

    protected void parseFractionDigitsValue(ValidationContext vc, CharArrayReference str) throws ValidationException
    {
        if (str == null) // not specified
        {
            vc.error(SchemaRepresentationConstraint.fractionDigitsMissingValue(getSchemaComponent().toString()));
        }
        else
        {
            // Uses the same positive-integer parser as totalDigits; a null result reports the text
            // as invalid and keeps the old limit.
            Integer pi = XSDPositiveInteger.parse(str);
            if (pi != null)
            {
                m_fractionDigits = pi.intValue();
            }
            else
            {
                vc.error(
                    SchemaRepresentationConstraint.fractionDigitsInvalidValue(getSchemaComponent().toString(), str.toString()));
            }
        }
    }

    protected void parseTotalDigitsFixed(ValidationContext vc, CharArrayReference str) throws ValidationException
    {
        // A null result from XSDBoolean.parse is reported as an invalid fixed value and leaves the
        // flag as it was.
        Boolean fixed = XSDBoolean.parse(str, false);
        if (fixed == null)
        {
            vc.error(
                SchemaRepresentationConstraint.fixedValueInvalid(
                    getSchemaComponent().toString(), TOTAL_DIGITS.toString(), str.toString()));
        }
        else
        {
            m_isTotalDigitsFixed = fixed.booleanValue();
        }
    }

    protected void parseFractionDigitsFixed(ValidationContext vc, CharArrayReference str) throws ValidationException
    {
        Boolean fixed = XSDBoolean.parse(str, false);
        if (fixed == null)
        {
            vc.error(
                SchemaRepresentationConstraint.fixedValueInvalid(
                    getSchemaComponent().toString(), FRACTION_DIGITS.toString(), str.toString()));
        }
        else
        {
            m_isFractionDigitsFixed = fixed.booleanValue();
        }
    }

    protected void mergeTotalDigits(ValidationContext vc, DigitsFacet derivedFacet) throws ValidationException
    {
        // There are three error outcomes, and each leaves this facet unchanged: a fixed limit
        // changed to another value, a derived limit wider than the current one, or a derived limit
        // below an already set fraction limit. For example, with current total 5 and fraction 4, a
        // derived 7 fails the widening test, a derived 3 fails because 4 > 3, and a derived 4 is
        // adopted.
        if (m_isTotalDigitsFixed && (derivedFacet.m_totalDigits != m_totalDigits))
        {
            vc.error(
                SchemaComponentConstraint.fixedFacetModification(
                    getSchemaComponent().toString(), TOTAL_DIGITS.toString()));
        }
        else
        {
            int baseTotalDigits = derivedFacet.m_totalDigits;
            if (m_totalDigits < baseTotalDigits)
            {
                vc.error(
                    SchemaComponentConstraint.totalDigitsValidRestriction(
                        getSchemaComponent().toString(), baseTotalDigits, m_totalDigits));
            }
            else if ((m_fractionDigits != Integer.MAX_VALUE) && (m_fractionDigits > baseTotalDigits))
            {
                vc.error(
                    SchemaComponentConstraint.fractionExceedsTotalDigits(
                        getSchemaComponent().toString(), m_fractionDigits, baseTotalDigits));
            }
            else
            {
                m_totalDigits = baseTotalDigits;
                // A fixed flag on either facet is kept, so a fixed value blocks later total merges
                // that change it.
                m_isTotalDigitsFixed = m_isTotalDigitsFixed || derivedFacet.m_isTotalDigitsFixed;
            }
        }
    }

    protected void mergeFractionDigits(ValidationContext vc, DigitsFacet derivedFacet) throws ValidationException
    {
        // Mirrors mergeTotalDigits for the fraction limit. The total is compared without an unset
        // test, because an unset total of Integer.MAX_VALUE is never exceeded by an int. For
        // example, with fraction unset and total 5, a derived fraction of 6 reports the fraction
        // exceeding the total, and a derived 2 is adopted.
        if (m_isFractionDigitsFixed && (derivedFacet.m_fractionDigits != m_fractionDigits))
        {
            vc.error(
                SchemaComponentConstraint.fixedFacetModification(
                    getSchemaComponent().toString(), FRACTION_DIGITS.toString()));
        }
        else
        {
            int baseFractionDigits = derivedFacet.m_fractionDigits;
            if (m_fractionDigits < baseFractionDigits)
            {
                vc.error(
                    SchemaComponentConstraint.fractionDigitsValidRestriction(
                        getSchemaComponent().toString(), baseFractionDigits, m_fractionDigits));
            }
            else if (baseFractionDigits > m_totalDigits)
            {
                vc.error(
                    SchemaComponentConstraint.fractionExceedsTotalDigits(
                        getSchemaComponent().toString(), baseFractionDigits, m_totalDigits));
            }
            else
            {
                m_fractionDigits = baseFractionDigits;
                // As with totalDigits, a fixed flag from either facet stays set.
                m_isFractionDigitsFixed = m_isFractionDigitsFixed || derivedFacet.m_isFractionDigitsFixed;
            }
        }
    }

    /**
     * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so
     * callers need no throws clause.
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
