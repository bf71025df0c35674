package com.drabenix.validation.compiler.schema;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.Strings;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;

import java.text.ParseException;

/**
 * Contextual information to a Schema document.
 */
public class SchemaContext {
    /**
     * Default construction
     */
    public SchemaContext() {
        // Top-level context with no inherited target namespace. The form flags and block/final
        // defaults keep Java's false/0.
        m_defaultTargetNamespace = null;
    }

    /**
     * Construct a <code>SchemaContext</code> based on an enclosing context.
     * 
     * @param enclosingSchemaContext -- An enclosing <code>SchemaContext</code>.
     */
    public SchemaContext(SchemaContext enclosingSchemaContext) {
        assert enclosingSchemaContext != null : "SchemaContext(): schemaContext is null.";

        // targetNamespace of this context is inherited by enclosed components.
        m_isElementFormQualified = false; // Per default. Schema 3.3.2
        m_isAttributeFormQualified = false; // Per default. Schema 3.3.2

        m_targetNamespace = null;

        m_blockDefault = 0;
        m_finalDefault = 0;

        // The enclosing namespace is only a fallback. A namespace set locally takes precedence in
        // getTargetNamespace().
        m_defaultTargetNamespace = enclosingSchemaContext.getTargetNamespace();
    }

    /**
     * Set the default [block tokens] for ct/e definitions.
     * <p>
     * [derivation constraint] constraint:
     * <code>(substitution) = substitution</code>
     * </p> <br>
     * <p>
     * {element declaration} prohibits clause:
     * 
     * <pre>
     *         substitution / extension + restriction
     * </pre>
     * 
     * </p> <br>
     * <p>
     * {type definition} prohibits clause:
     * 
     * <pre>
     *         extension / restriction
     * </pre>
     * 
     * </p> <br>
     * 
     * @param tokens
     * @throws ParseException
     */
    public void setBlockDefault(CharArrayReference tokens) throws ParseException {
        m_blockDefault = parseBlock(tokens, true);
    }

    /**
     * Set the default [final tokens] for st/ct definitions.
     * <p>
     * [derivation constraint] constraint: <code>(final) = final</code>
     * </p>
     * 
     * @param tokens
     * @throws ParseException
     */
    public void setFinalDefault(CharArrayReference tokens) throws ParseException {
        m_finalDefault = parseFinal(tokens);
    }

    /**
     * Returns the block spec.
     * 
     * @param tokens
     * @param isElement -- Allows the distinction between an e/at/ct description
     *            as the only difference is that substitution references are
     *            invalid for ct/at.
     * @return
     * @throws ParseException
     */
    public int blockSpec(CharArrayReference tokens, boolean isElement) throws ParseException {
        // A null value falls back to the schema default. An empty value is parsed and yields 0,
        // not the default.
        if (tokens != null)
            return (parseBlock(tokens, isElement));
        else
            return (m_blockDefault);
    }

    /**
     * Returns the final spec.
     * 
     * @param tokens
     * @return
     * @throws ParseException
     */
    public int finalSpec(CharArrayReference tokens) throws ParseException {
        if (tokens != null)
            return (parseFinal(tokens));
        else
            return (m_finalDefault);
    }

    /**
     * Set the default <code>Schema</code> element-form defaulting.
     * 
     * @param validationContext
     * @param formAttr -- legal Schema 'formAttr'.
     * @throws ValidationException -- When the 'formAttr' reference is set to an
     *             illegal value.
     */
    public void setElementForm(ValidationContext validationContext, CharArrayReference formAttr)
            throws ValidationException {
        if (formAttr != null) {
            // A null value leaves the current setting unchanged. An invalid value is reported and
            // also leaves it unchanged.
            if (formAttr.equals(QUALIFIED))
                m_isElementFormQualified = true;

            else if (formAttr.equals(UNQUALIFIED))
                m_isElementFormQualified = false;
            else
                validationContext.error(SchemaComponentConstraint.invalidElementFormDefault(formAttr.toString()));
        }
    }

    /**
     * Set the default <code>Schema</code> attribute-form defaulting.
     * 
     * @param validationContext
     * @param formAttr
     * @throws ValidationException
     */
    public void setAttributeForm(ValidationContext validationContext, CharArrayReference formAttr)
            throws ValidationException {
        if (formAttr != null) {
            if (formAttr.equals(QUALIFIED))
                m_isAttributeFormQualified = true;

            else if (formAttr.equals(UNQUALIFIED))
                m_isAttributeFormQualified = false;
            else
                validationContext.error(SchemaComponentConstraint.invalidAttributeFormDefault(formAttr.toString()));
        }
    }

    /**
     * Sets the target namespace definition at this level (document element) of
     * the context.
     * 
     * @param targetNamespace
     */
    public final void setTargetNamespace(CharArrayReference targetNamespace) {
        m_targetNamespace = targetNamespace != null ? targetNamespace.copy(true) : null;
    }

    /**
     * Returns the locally-defined or defaulted (if the Schema is lacking in
     * definition, and has a parent) target namespace.
     * 
     * @return
     */
    public final CharArrayReference getTargetNamespace() {
        return (m_targetNamespace != null ? m_targetNamespace : m_defaultTargetNamespace);
    }

    /**
     * Returns the appropriate form qualification for an element, taking into
     * consideration any element[@form] override.
     * 
     * @param validationContext
     * @param formAttr -- element[form]
     * @return
     * @throws ValidationException
     */
    public final boolean elementForm(ValidationContext validationContext, CharArrayReference formAttr)
            throws ValidationException {
        // An invalid per-element form is reported, then the schema-wide setting is returned.
        if (formAttr != null) {
            if (formAttr.equals(QUALIFIED))
                return true;

            if (formAttr.equals(UNQUALIFIED))
                return false;
            validationContext.error(SchemaComponentConstraint.invalidElementForm(formAttr.toString()));
        }

        return (m_isElementFormQualified);
    }

    /**
     * Returns the appropriate form qualification for an attribute, taking into
     * consideration any attr[@form] override.
     * 
     * @param validationContext
     * @param formAttr
     * @return
     * @throws ValidationException
     */
    public final boolean attributeForm(ValidationContext validationContext, CharArrayReference formAttr)
            throws ValidationException {
        if (formAttr != null) {
            if (formAttr.equals(QUALIFIED))
                return true;

            if (formAttr.equals(UNQUALIFIED))
                return false;
            validationContext.error(SchemaComponentConstraint.invalidAttributeForm(formAttr.toString()));
        }

        return (m_isAttributeFormQualified);
    }

    /**
     * Legal values for <attribute use=" optional " ... />
     * 
     * @param use -- An 'use' attribute.
     * @return Returns the cardinality associated with the 'use' attribute.
     */
    public final int interpretUse(ValidationContext validationContext, CharArrayReference use)
            throws ValidationException {
        int cardinality;

        // Cardinality codes: optional=1, prohibited=2, required=3. A missing value or a reported
        // invalid value falls back to 1.
        if (use != null) {
            if (use.equals(USE_OPTIONAL))
                cardinality = 1;
            else if (use.equals(USE_PROHIBITED))
                cardinality = 2;
            else if (use.equals(USE_REQUIRED))
                cardinality = 3;
            else {
                validationContext.error(SchemaComponentConstraint.invalidAttributeUse(use.toString()));

                // Set cardinality to the 'optional' default
                cardinality = 1;
            }
        } else
            // Set to the default 'optional'
            cardinality = 1;

        return (cardinality);
    }

    /**
     * Returns if the target namespace context is an inherited (concatentation)
     * one.
     * 
     * @return
     */
    public final boolean isTargetNamespaceInherited() {
        // True only when this level declares no namespace and the enclosing context supplied one.
        return (m_targetNamespace == null && m_defaultTargetNamespace != null);
    }

    /**
     * Parse the 'final' attribute of an <schema/> or <simpleType/>. Reduces the
     * attribute value to an bit-vector. This method also initiates default
     * 'final' property for the Schema.
     * 
     * @param finalAttr : The 'final' attribute of an <schema/> or
     *            <simpleType/>.
     * @return An bit-vector presentation of the argument.
     * @throws ParseException
     */
    private static int parseFinal(CharArrayReference finalAttr) throws ParseException {
        int result;

        // Bit vector: extension=1, restriction=2, union=4, list=8. "#all" is all four (15). For
        // example, "restriction list" gives 2|8 = 10.
        if (finalAttr == null)
            result = 0;
        else if (Strings.trim(finalAttr).equals(ALL))
            result = 15;
        else {
            result = 0;

            int start;
            int end;

            for (start = 0, end = finalAttr.length(); start < end; start++)
                if (finalAttr.charAt(start) != ' ') {
                    int to = start + 1;
                    while (to < end && finalAttr.charAt(to) != ' ')
                        to++;

                    if (Strings.equalsSubsequence(finalAttr, start, to, EXTENSION))
                        result |= 1;
                    else if (Strings.equalsSubsequence(finalAttr, start, to, RESTRICTION))
                        result |= 2;
                    else if (Strings.equalsSubsequence(finalAttr, start, to, UNION))
                        result |= 4;
                    else if (Strings.equalsSubsequence(finalAttr, start, to, LIST))
                        result |= 8;
                    else
                        throw new ParseException(finalAttr.toString(), start);

                    start = to;
                }
        }

        return (result);
    }

    /**
     * Parse the 'block' attribute of an <schema/>. Reduces the attribute value
     * to an bit-vector. This method also initiates default 'block' property for
     * the Schema.
     * 
     * @param blockAttr : the 'block' attribute of an <schema/>.
     * @param forElementDefinition ? Do we parse for e/ct member definition ?
     * @return an bit-vector presentation of the argument.
     * @throws ParseException
     */
    private static int parseBlock(CharArrayReference blockAttr, boolean forElementDefinition) throws ParseException {
        int result;

        if (blockAttr == null)
            result = 0;
        else {
            int start = 0;
            int end = blockAttr.length();
            // Whitespace is trimmed at both ends only to recognise "#all". The token loop below
            // skips spaces itself.
            while (start < end && CharacterClasses.isWhitespace(blockAttr.charAt(start)))
                start++;
            while (end > start && CharacterClasses.isWhitespace(blockAttr.charAt(end - 1)))
                end--;

            // "#all" sets all three block bits (0x70), whether or not forElementDefinition is set.
            if (Strings.equalsSubsequence(blockAttr, start, end, ALL))
                result = 0x70;
            else {
                result = 0;

                // The token scan restarts at the trimmed start and runs to the untrimmed end.
                end = blockAttr.length();

                for (; start < end; start++)
                    if (blockAttr.charAt(start) != ' ') {
                        int to = start + 1;
                        while (to < end && blockAttr.charAt(to) != ' ')
                            to++;

                        // Block bits: extension=0x10, restriction=0x20, substitution=0x40. For
                        // example, "extension restriction" gives 0x30.
                        if (Strings.equalsSubsequence(blockAttr, start, to, EXTENSION))
                            result |= 0x10;
                        else if (Strings.equalsSubsequence(blockAttr, start, to, RESTRICTION))
                            result |= 0x20;
                        else if (forElementDefinition && Strings.equalsSubsequence(blockAttr, start, to, SUBSTITUTION))
                            result |= 0x40;
                        else
                            throw new ParseException(blockAttr.toString(), start);

                        start = to;
                    }
            }
        }

        return (result);
    }

    /**
     * Returns the boolean value that <code>reference</code> represents, or
     * <code>defaultValue</code> if reference is <code>null</code> reference.
     * 
     * @param reference -- A character sequence that represents a boolean.
     * @param defaultValue -- The default boolean value used when
     *            <code>reference</code> is <code>null</code>.
     * @return the boolean value <code>reference</code> represents, or
     *         <code>defaultValue</code> if <code>reference</code> is
     *         <code>null</code>.
     */
    public static boolean parseBoolean(CharArrayReference reference, boolean defaultValue) throws ParseException {
        final boolean result;

        if (reference != null) {
            // Exactly "true"/"1" and "false"/"0" are accepted. Any other value fails at offset 0,
            // and null yields defaultValue.
            if (reference.equals(TRUE[0]) || reference.equals(TRUE[1]))
                result = true;
            else if (reference.equals(FALSE[0]) || reference.equals(FALSE[1]))
                result = false;
            else
                throw new ParseException(reference.toString(), 0);
        } else
            result = defaultValue;

        return (result);
    }

    /** Element form qualification flag. */
    private boolean m_isElementFormQualified;

    /** Attribute form qualification flag. */
    private boolean m_isAttributeFormQualified;

    /** The target namespace defined at this level. */
    private CharArrayReference m_targetNamespace;

    /** the value of 'block'. */
    private int m_blockDefault;

    /** the value of 'final'. */
    private int m_finalDefault;

    /** Target namespace inherited from the enclosing context. */
    private final CharArrayReference m_defaultTargetNamespace;

    private static final String[] TRUE = { "true", "1" }, FALSE = { "false", "0" };

    public static final CharString QUALIFIED = new CharString("qualified");

    private static final String USE_OPTIONAL = "optional";

    private static final String USE_PROHIBITED = "prohibited";

    private static final String USE_REQUIRED = "required";

    public static final CharString UNQUALIFIED = new CharString("unqualified");

    private static final String EXTENSION = "extension", RESTRICTION = "restriction", SUBSTITUTION = "substitution",
            UNION = "union", LIST = "list", ALL = "#all";
}
