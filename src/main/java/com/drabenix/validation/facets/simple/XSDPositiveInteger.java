package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.FractionDigits;
import com.drabenix.validation.facets.constraining.MinExclusive;

/**
 * <p>
 * <code>com.drabenix.validation.facets.simple.XSDPositiveInteger</code> validates values of the XML Schema
 * <code>positiveInteger</code> datatype.
 * </p>
 */
public class XSDPositiveInteger extends XSDNonNegativeInteger {

    /**
     * <p>
     * The integer returned by <code>ValidationFacet.getClassId()</code> for an instance of
     * <code>XSDPositiveInteger</code>.
     * </p>
     */
    public static final int CLASS = 0x002e;

    /**
     * <p>
     * Constructs an <code>ValidationFacet</code> object.
     * </p>
     */
    public XSDPositiveInteger(SchemaComponent schemaComponent) {

        super(schemaComponent);

    } // XSDPositiveInteger(SchemaComponent)


    protected XSDPositiveInteger(SchemaComponent schemaComponent, XSDPositiveInteger temp) { super(schemaComponent, temp); }


    /**
     * <p>
     * Returns the integer that is returned by <code>ValidationFacet.getClassId()</code>.
     * </p>
     */
    public int getClassId() {

        return XSDPositiveInteger.CLASS;

    } // getClassId()


    public ValidationFacet copy(SchemaComponent schemaComponent) { return new XSDPositiveInteger(schemaComponent, this); }


    public int getDataType() { return 45; }

    /**
     * Adds fractionDigits 0 and minExclusive 0, so only whole numbers above zero pass: "0" fails,
     * "1" passes. Both facets are merged with isRestriction false.
     */
    protected void setLimits(ValidationContext validationContext) throws ValidationException {
        SchemaComponent schemaComponent = getSchemaComponent();

        merge(validationContext,
              new FractionDigits(schemaComponent,
                                 0),
              false);
        merge(validationContext,
              new MinExclusive(validationContext,
                               schemaComponent,
                               new CharString("0"),
                               null,
                               45),
              false);
    }


    /**
     * <p>
     * Returns <code>true</code> if <code>literal</code>, with surrounding whitespace removed, consists of one or more digits.
     * </p>
     */
    public static boolean validate(CharSequence literal) {

        assert literal != null : "XSDPositiveInteger::parse(): charArrayReference is null.";

        // Trim leading and trailing whitespace, if any.
        int start = 0;
        int limit = literal.length();
        while (start < limit && CharacterClasses.isWhitespace(literal.charAt(start))) { ++start; }
        // This loop stops at start, so an all-whitespace literal leaves start == limit and the
        // index never goes below start.
        while (start < limit && CharacterClasses.isWhitespace(literal.charAt(limit - 1))) { --limit; }

        // Only digits are checked here. A literal of "0" returns true; one that is empty or all
        // whitespace returns false.
        for (int i = limit - 1; i >= start; --i) {
            if (!CharacterClasses.isDigit(literal.charAt(i))) return false;
        }

        return start < limit;

    } // validate(CharSequence)


    /**
     * <p>
     * Returns the <code>Integer</code> whose decimal representation is <code>literal</code>, or <code>null</code> if
     * <code>literal</code> is empty or contains a non-digit. A value past <code>Integer.MAX_VALUE</code> gives
     * <code>Integer.MAX_VALUE</code>.
     * </p>
     */
    public static Integer parse(CharSequence literal) {

        assert literal != null : "XSDPositiveInteger::parse(): charArrayReference is null.";

        // Trim leading and trailing whitespace, if any.
        int start = 0;
        int limit = literal.length();
        while (start < limit && CharacterClasses.isWhitespace(literal.charAt(start))) { ++start; }
        while (start < limit && CharacterClasses.isWhitespace(literal.charAt(limit - 1))) { --limit; }

        // Determine the absolute value.
        int absolute = 0;
        // Digits are read right to left and place grows tenfold per digit: "305" gives 5*1 + 0*10
        // + 3*100 = 305.
        long place = 1;

        for (int i = limit - 1; i >= start; --i) {
            char c = literal.charAt(i);
            if (!CharacterClasses.isDigit(c)) return null;
            // A value past Integer.MAX_VALUE saturates there.
            absolute = (int) Math.min(absolute + (c - '0') * place, Integer.MAX_VALUE);
            // place *= 10
            if (place <= Integer.MAX_VALUE) place = (place << 3) + (place << 1);
        }

        // start equals limit for an empty or all-whitespace literal, which yields null.
        return limit != start ? new Integer(absolute) : null;

    } // parse(CharSequence)

} // XSDPositiveInteger
