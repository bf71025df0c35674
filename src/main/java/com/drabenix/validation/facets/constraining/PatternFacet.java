/*
 * Checks character values against a regular expression and can hold several patterns in two ways.
 * The public constructor compiles the pattern at once and reports a bad expression through the
 * validation context. validate matches the value and then passes it down a singly linked chain of
 * further patterns, so every pattern in the chain is checked. merge either appends a copy to the
 * end of that chain for a restriction, or joins the two source texts into one alternation and
 * recompiles it.
 */
package com.drabenix.validation.facets.constraining;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.regexp.RegularExpression;
import com.drabenix.util.regexp.compile.CompileException;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaRepresentationConstraint;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;

public class PatternFacet extends RestrictionFacet {
    // constants
    static public final int CLASS = 0x46;
    public static final CharArrayReference NAME = new CharString("pattern");

    // instance data
    private CharArrayReference m_original;
    /**
     * Compiled form of m_original; merge replaces the two together so they keep describing the
     * same expression.
     */
    private RegularExpression m_pattern;
    /**
     * Next pattern in the restriction chain, or null at the tail; validate checks each facet in
     * the chain in turn.
     */
    private PatternFacet m_next;

    public PatternFacet(ValidationContext validationContext, SchemaComponent schemaComponent, CharArrayReference pattern) throws ValidationException {
        super(schemaComponent);
        m_original = pattern;
        m_pattern = new RegularExpression(pattern);
        compile(validationContext);
    }

    /**
     * Used by copy: it shares the given text and compiled expression without recompiling, and the
     * new facet starts with an empty chain, so chained patterns are not carried over.
     */
    protected PatternFacet(SchemaComponent schemaComponent, CharArrayReference original, RegularExpression pattern) {
        super(schemaComponent);
        m_original = original;
        m_pattern = pattern;
    }

    public int getClassId() {
        return CLASS;
    }
    
    public void validate(ValidationContext validationContext, CharArrayReference value, TypeAnnotation typeAnnotation) throws ValidationException {
        assert value != null : "PatternFacet:;validate(): value is null.";
        // With assertions off, a null value is still reported as a pattern mismatch and is never
        // passed to the matcher.
        if (value == null
            || !m_pattern.match(value)) {
            validationContext.error(ValidationConstraint.patternInvalid((value != null) ? value.toString() : null, m_original.toString()));
        }
        // Runs even after a mismatch, so one value can produce one error for each failing pattern
        // in the chain.
        if (m_next != null) {
            m_next.validate(validationContext, value, typeAnnotation);
        }
    }

    public boolean merge(ValidationContext validationContext, ValidationFacet facet, boolean isRestriction) throws ValidationException {
        boolean result;
        result = false;
        if (facet.getClassId() == CLASS) {
            if (isRestriction) {
                // The recursion walks to the tail, so a third restriction pattern ends up after
                // the second.
                if (m_next == null) {
                    m_next = (PatternFacet)facet.copy(getSchemaComponent());
                } else {
                    m_next.merge(validationContext, facet, isRestriction);
                }
                result = true;
            } else {
                // append the patterns as alternatives
                PatternFacet patternFacet = (PatternFacet)facet;
                // Room for both texts plus "(", "|" and ")"; for "a" and "b" that is 1 + 1 + 3 =
                // 5, giving "(a|b)".
                int length = m_original.length() + patternFacet.m_original.length() + 3;
                UnsyncStringBuffer unsyncStringBuffer = new UnsyncStringBuffer(length);
                unsyncStringBuffer.append('(');
                unsyncStringBuffer.append(m_original);
                unsyncStringBuffer.append('|');
                unsyncStringBuffer.append(patternFacet.m_original);
                unsyncStringBuffer.append(')');
                m_original = unsyncStringBuffer;
                m_pattern = new RegularExpression(m_original);
                compile(validationContext);
                result = true;
            }
        }
        // False only when the other facet is not a pattern, which leaves the caller to handle it.
        return result;
    }

    public ValidationFacet copy(SchemaComponent schemaComponent) {
        return new PatternFacet(schemaComponent, m_original, m_pattern);
    }

    public final CharArrayReference getName() {
        return NAME;
    }

    
    // private methods
    private void compile(ValidationContext validationContext) throws ValidationException {
        try {
            m_pattern.compile();
        } catch (CompileException compileException) {
            // The failure goes to the context instead of being rethrown, with the schema component
            // and the annotated expression text for the message.
            validationContext.error(SchemaRepresentationConstraint.invalidPattern(compileException, getSchemaComponent().toString(), compileException.getAnnotatedForm()));
        }
    }

}
