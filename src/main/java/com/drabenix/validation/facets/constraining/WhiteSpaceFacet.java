/*
 * Represents the whiteSpace facet as one of three modes (preserve, replace, collapse) plus a fixed
 * flag. It is not a value check, since validate refuses to run, and callers read the mode through
 * getValue. Schema text is turned into a facet by parseValue and parseFixed. merge takes a derived
 * type's mode only when it is at least as strict as the current one. Three shared, unfixed
 * instances cover the built-in modes.
 */
package com.drabenix.validation.facets.constraining;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.Strings;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.exception.SchemaRepresentationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.simple.XSDBoolean;

public class WhiteSpaceFacet extends RestrictionFacet {
    // constants
    static public final int CLASS = 0x125;
    /**
     * Strictness does not follow the numeric order: merge treats COLLAPSE as strictest, then
     * REPLACE, then PRESERVE.
     */
    static public final int PRESERVE = 0;
    static public final int COLLAPSE = 1;
    static public final int REPLACE = 2;
    /**
     * Built through the two-argument constructor, so these shared instances have no schema
     * component.
     */
    static public final WhiteSpaceFacet PRESERVE_FACET = new WhiteSpaceFacet(
            PRESERVE,
            false);
    static public final WhiteSpaceFacet COLLAPSE_FACET = new WhiteSpaceFacet(
            COLLAPSE,
            false);
    static public final WhiteSpaceFacet REPLACE_FACET = new WhiteSpaceFacet(
            REPLACE,
            false);
    private static final CharArrayReference NAME = new CharString("whiteSpace");
    private static final CharArrayReference PRESERVE_LITERAL = new CharString(
            "preserve");
    private static final CharArrayReference COLLAPSE_LITERAL = new CharString(
            "collapse");
    private static final CharArrayReference REPLACE_LITERAL = new CharString(
            "replace");

    // instance data
    private int m_value;
    /**
     * Once true, merge rejects any incoming facet whose mode differs from m_value.
     */
    private boolean m_isFixed;

    public WhiteSpaceFacet(int value, boolean isFixed) {
        this(null, value, isFixed);
    }

    public WhiteSpaceFacet(SchemaComponent schemaComponent, int value, boolean isFixed) {
        super(schemaComponent);
        // Checked only when assertions are enabled; otherwise any int is stored.
        assert value == PRESERVE
                || value == COLLAPSE
                || value == REPLACE : "WhiteSpaceFacet(): value is not valid.";
        m_value = value;
        m_isFixed = isFixed;
    }

    /**
     * Errors from either parsing step go through the context, so if the context does not throw,
     * the facet is still built, with default fields where parsing failed.
     */
    public WhiteSpaceFacet(ValidationContext validationContext, SchemaComponent schemaComponent, CharArrayReference value, CharArrayReference fixed) throws ValidationException {
        super(schemaComponent);
        parseValue(validationContext, value);
        parseFixed(validationContext, fixed);
    }

    protected WhiteSpaceFacet(SchemaComponent schemaComponent, WhiteSpaceFacet whiteSpaceFacet) {
        super(schemaComponent);
        m_value = whiteSpaceFacet.m_value;
        m_isFixed = whiteSpaceFacet.m_isFixed;
    }

    public final void validate(ValidationContext validationContext,
            CharArrayReference value, TypeAnnotation typeAnnotation)
            throws ValidationException {
        // Always throws, because whitespace is a normalization mode rather than a test a value can
        // fail.
        throw new UnsupportedOperationException("validate");
    }

    public final int getClassId() {
        return CLASS;
    }

    public final boolean merge(ValidationContext validationContext,
            ValidationFacet facet, boolean isRestriction)
            throws ValidationException {
        boolean result;
        assert facet != null : "WhiteSpaceFacet::merge(): facet is null.";
        result = false;
        if (facet.getClassId() == CLASS) {
            WhiteSpaceFacet whiteSpaceFacet = (WhiteSpaceFacet) facet;
            // Once fixed, any further whiteSpace merge with a different value is an error.
            // It still counts as handled.
            if (m_isFixed && whiteSpaceFacet.m_value != m_value) {
                validationContext.error(SchemaComponentConstraint.fixedFacetModification(getSchemaComponent().toString(), getName().toString()));
                result = true;
            } else {
                // The incoming mode must be at least as strict: current COLLAPSE accepts only
                // COLLAPSE, current REPLACE rejects PRESERVE, and current PRESERVE accepts any
                // mode. For example, REPLACE merged with COLLAPSE leaves m_value as COLLAPSE,
                // while COLLAPSE merged with REPLACE is an error.
                if (m_value == WhiteSpaceFacet.COLLAPSE
                        && whiteSpaceFacet.m_value != WhiteSpaceFacet.COLLAPSE) {
                    validationContext.error(SchemaComponentConstraint.whiteSpaceValidRestriction(getName().toString(), getSchemaComponent().toString()));
                    result = true;
                } else if ((m_value == WhiteSpaceFacet.REPLACE)
                        && (whiteSpaceFacet.m_value == WhiteSpaceFacet.PRESERVE)) {
                    validationContext.error(SchemaComponentConstraint.whiteSpaceValidRestriction(getName().toString(), getSchemaComponent().toString()));
                    result = true;
                } else {
                    // Note: The behavior of this method can be summarized as
                    // setting value to whitespace and
                    // isFixed to true if either facet is fixed.
                    m_value = whiteSpaceFacet.m_value;
                    // A fixed flag on either facet is kept, so a fixed value blocks
                    // later merges that change it.
                    m_isFixed = m_isFixed || whiteSpaceFacet.m_isFixed;
                    result = true;
                }
            }
        }
        // Any whiteSpace facet counts as handled, including one that raised an error; false means
        // the facet is of another kind.
        return result;
    }

    public final ValidationFacet copy(SchemaComponent schemaComponent) {
        // The copy carries the mode and the fixed flag over to the given component.
        return new WhiteSpaceFacet(schemaComponent, this);
    }

    public final CharArrayReference getName() {
        return NAME;
    }

    public final int getValue() {
        return m_value;
    }
    
    protected void parseValue(ValidationContext validationContext, CharArrayReference value) throws ValidationException {
        CharArrayReference normalized;
        
        normalized = null;
        try {
            if (value != null) {
                // Surrounding whitespace is ignored, so " collapse " is accepted; the trimmed copy
                // is released in the finally block.
                normalized = Strings.trim(value);
                if (normalized.equals(PRESERVE_LITERAL)) {
                    m_value = PRESERVE;
                } else if (normalized.equals(REPLACE_LITERAL)) {
                    m_value = REPLACE;
                } else if (normalized.equals(COLLAPSE_LITERAL)) {
                    m_value = COLLAPSE;
                } else {
                    // The message shows the untrimmed text. If error returns, m_value keeps the
                    // int default 0, which is PRESERVE.
                    validationContext.error(SchemaRepresentationConstraint.whitespaceInvalid(getSchemaComponent().toString(), value.toString()));
                }
            } else {
                // A missing value is reported with the "{absent}" placeholder.
                validationContext.error(SchemaRepresentationConstraint.whitespaceInvalid(getSchemaComponent().toString(), RestrictionFacet.ABSENT.toString()));
            }
        } finally {
            if (normalized != null) {
                normalized.release();
                normalized = null;
            }
        }
    }

    protected void parseFixed(ValidationContext validationContext, CharArrayReference fixed) throws ValidationException {
        Boolean isFixed;
        
        // A null result means the text is not a boolean literal; that case is reported and
        // m_isFixed keeps its current value.
        isFixed = XSDBoolean.parse(fixed, false);
        if (isFixed != null) {
            m_isFixed = isFixed.booleanValue();
        } else {
            validationContext.error(
                    SchemaRepresentationConstraint.fixedValueInvalid(getSchemaComponent().toString(), getName().toString(), fixed.toString()));
        }
    }

}
