package com.drabenix.validation.compiler.schema;

import com.drabenix.error.ValidationException;
import com.drabenix.parser.PrefixMapping;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharArraySequence;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.Strings;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.key.IdentityConstraint;
import com.drabenix.validation.key.KeyPattern;

import java.text.ParseException;

/**
 * Hand-built recursive-descent for parsing the restricted XPath expressions
 * from identity constraints.
 * 
 * <br>
 * The restricted grammar is defined as follows:
 * 
 * <pre>
 * Selector ::= Path ( '|' Path )*
 * 
 * Field ::= Path ( '|' Path )*
 * 
 * Path ::= ('.//')? Step ( '/' Step )*
 * 
 * Step ::= '.' | NameTest
 * 
 * NameTest ::= QName | '*' | NCName ':' '*'
 * 
 * </pre> *
 * 
 */
public class RestrictedXPathParser {
    /**
     * @param validationContext
     */
    public RestrictedXPathParser(ValidationContext validationContext) {
        // initialize() must run before the first parse, because parsing writes into m_keyPattern.
        assert validationContext != null : "RestrictedXPathParser::initialize(): validationContext is null.";

        m_validationContext = validationContext;

        // A single reusable view that is retargeted over the expression's chars for each name
        // lookup.
        m_sequence = new CharArraySequence(null, 0, 0);
    }

    public final void initialize() {
        m_keyPattern = new KeyPattern();
    }

    /**
     * Parse a restricted XPath expression as a Selector as described in Section
     * 3.11.6 of the Schema specification, "Identity-Constraint Definition
     * Schema Component". <br>
     * Synactically, a Selector consists of a vertical-bar separated set of
     * XPath paths.
     * 
     * @param selector
     * @throws ValidationException
     */
    public void parseSelector(CharArrayReference selector) throws ValidationException {
        assert selector != null : "RestrictedXPathParser::parseSelector(): selector is null.";

        final char[] chars = selector.getArray();
        int position = selector.getOffset();
        final int end = position + selector.getLength();

        try {
            // Each '|' alternative opens its own selector in the key pattern before its path is
            // parsed.
            m_keyPattern.newSelector();

            // parse first/only selector path
            position = parsePath(true, chars, position, end);
            while (true) {
                // skip optional whitespace
                while (position < end && CharacterClasses.isWhitespace(chars[position]))
                    position++;

                if (position >= end)
                    return;

                // After a path, only whitespace or a '|' may follow. Anything else is reported as
                // an invalid selector value.
                if (chars[position] == '|') {
                    m_keyPattern.newSelector();
                    position = parsePath(true, chars, position + 1, end);

                    continue;
                }

                m_validationContext.error(SchemaComponentConstraint.selectorValueOk(selector.toString()));
                return;
            }
        } catch (ParseException e) {
            m_validationContext.error(SchemaComponentConstraint.selectorValueOk(selector.toString()));
        }
    }

    /**
     * Parse a restricted XPath expression as a Field as described in Section
     * 3.11.6 of the Schema specification, "Identity-Constraint Definition
     * Schema Component" <br>
     * Syntactically, a Field consists of a vertical-bar separated set of XPath
     * paths.
     * 
     * @param index
     * @param field
     * @throws ValidationException
     */
    public void parseField(int index, CharArrayReference field) throws ValidationException {
        assert field != null : "RestrictedXPathParser::parseSelector(): field is null.";

        final char[] chars = field.getArray();
        int position = field.getOffset();
        final int end = position + field.getLength();

        try {
            // Every alternative of the field is registered under the same key-field index.
            m_keyPattern.newKeyField(index);

            // parse first/only field path
            position = parsePath(false, chars, position, end);
            while (true) {
                // skip optional whitespace
                while (position < end && CharacterClasses.isWhitespace(chars[position]))
                    position++;

                if (position >= end)
                    return;

                if (chars[position] == '|') {
                    m_keyPattern.newKeyField(index);
                    position = parsePath(false, chars, position + 1, end);

                    continue;
                }

                m_validationContext.error(SchemaComponentConstraint.fieldsValueOk(field.toString()));
                return;
            }
        } catch (ParseException e) {
            m_validationContext.error(SchemaComponentConstraint.fieldsValueOk(field.toString()));
        }
    }

    /**
     * @param identityConstraint
     */
    public final void associate(IdentityConstraint identityConstraint) {
        assert identityConstraint != null : "RestrictedXPathParser::associate(): identityConstraint is null.";
        assert m_keyPattern != null : "RestrictedXPathParser::associate(): m_keyPattern is null.";

        // The key pattern is handed over and the reference cleared. initialize() must be called
        // again before the next parseSelector or parseField.
        identityConstraint.associate(m_keyPattern);
        m_keyPattern = null;
    }

    /**
     * Parse an XPath path. <br>
     * The grammar rule for paths is <br>
     * <code><pre>Path ::= ('.//')? Step ( '/' Step )* </pre></code>
     * 
     * @param isSelector
     * @param chars
     * @param position
     * @param end
     * @return
     * @throws ParseException
     */
    protected int parsePath(boolean isSelector, char[] chars, int position, int end) throws ParseException {
        // skip whitespace
        while (position < end && CharacterClasses.isWhitespace(chars[position]))
            position++;

        // A leading ".//" switches the pattern to descendant matching. A '.' not followed by '/'
        // is put back so parseStep reads it as a self step.
        if (position < end && chars[position] == '.') {
            position++;

            if (position < end && chars[position] == '/') {
                position++;

                if (position < end && chars[position] == '/') {
                    m_keyPattern.matchDescendant();
                    position++;
                }
            } else
                position--;
        }

        position = parseStep(isSelector, chars, position, end);
        while (true) {
            // skip whitespace
            while (position < end && CharacterClasses.isWhitespace(chars[position]))
                position++;

            if (position >= end || chars[position] != '/')
                break;

            position = parseStep(isSelector, chars, position + 1, end);
        }

        return (position);
    }

    /**
     * Parse an XPath step. <br>
     * The grammar rule for steps is <br>
     * <code><pre>Step ::= '.' | NameTest </pre></code>
     * 
     * @param isSelector
     * @param chars
     * @param position
     * @param end
     * @return
     * @throws ParseException
     */
    protected int parseStep(boolean isSelector, char[] chars, int position, int end) throws ParseException {
        // skip whitespace
        while (position < end && CharacterClasses.isWhitespace(chars[position]))
            position++;

        // '.' is a self step and adds nothing to the key pattern.
        if (position >= end)
            throw new ParseException("Step", position);
        if (chars[position] == '.') {
            // self-step
            return (position + 1);
        } else
            return parseNameTest(isSelector, chars, position, end);
    }

    /**
     * Parse an XPath NameTest. <br>
     * The grammar rule for NameTest is <br>
     * <code><pre>NameTest ::= QName | '*' | NCName ':' '*'</pre></code>
     * 
     * @param isSelector
     *            Boolean that reflects whether this NameTest is being parsed in
     *            the context of a Selector (in which case it is illegal to have
     *            the <code>attribute::</code> axis).
     * @param chars
     * @param position
     * @param end
     * @throws ParseException
     * @return
     */
    protected int parseNameTest(boolean isSelector, char[] chars, int position, int end) throws ParseException {
        assert chars != null : "RestrictedXPathParser::parseNameTest(): array is null.";
        assert position >= 0 && position < chars.length : "RestrictedXPathParser::parseNameTest(): start out of range.";

        boolean isAttributeTest = false;

        // Only fields may test attributes, written as '@' or "attribute::". Selectors never set
        // isAttributeTest.
        if (!isSelector) {
            // check for the required axis
            if (!(isAttributeTest = position < end && chars[position] == '@')) {
                if (end - position >= ATTRIBUTE_AXIS.length
                        && Strings.equalsSubsequence(chars, position, position + ATTRIBUTE_AXIS.length, ATTRIBUTE_AXIS)) {
                    position += ATTRIBUTE_AXIS.length;

                    isAttributeTest = true;
                }
            } else
                position++;
        }

        // get rid of optional axis spec
        if (!isAttributeTest && end - position >= CHILD_AXIS.length
                && Strings.equalsSubsequence(chars, position, position + CHILD_AXIS.length, CHILD_AXIS))
            position += CHILD_AXIS.length;

        final int start = position;
        final QNameTable nameTable = m_validationContext.getNameTable();

        if (position < end) {
            if (chars[position] == '*') {
                // '*' alone matches any namespace and any local name.
                m_keyPattern.select(isAttributeTest, nameTable.get(ANY, ANY));

                return (position + 1);
            } else if (CharacterClasses.isLegalNameStart(chars[position])) {
                int colon = -1;

                while (++position < end)
                    if (CharacterClasses.isNameCharacter(chars[position])) {
                        // colon rules are not part of the character classes
                        if (chars[position] == ':') {
                            // A second colon makes the QName invalid.
                            if (colon >= 0)
                                throw new ParseException("NameTest", position);
                            colon = position;
                        }
                    } else
                        break;

                final PrefixMapping prefixMapping = m_validationContext.getInScopePrefixes();

                // The name ended right after its colon, for example "p:*". The '*' is required and
                // the prefix is resolved to a namespace.
                if (colon == position - 1) {
                    // this is an "NCName:*" partially qualified name
                    if (position >= end || chars[position] != '*')
                        throw new ParseException("NameTest", position);

                    m_sequence.retarget(chars);
                    m_sequence.reposition(start, colon - start);

                    final CharArrayReference namespaceURI = prefixMapping.get(m_sequence);

                    // An unbound prefix is a parse error positioned at the start of the name.
                    if (namespaceURI == null)
                        throw new ParseException(m_sequence.toString(), start);

                    m_keyPattern.select(isAttributeTest, nameTable.get(namespaceURI, ANY));

                    return (position + 1);
                } else if (colon >= 0) {
                    // this is a "NCName:NCName" name. This is a fully-qualified
                    // name
                    m_sequence.retarget(chars);
                    m_sequence.reposition(start, colon - start);

                    final CharArrayReference namespaceURI = prefixMapping.get(m_sequence);

                    if (namespaceURI == null)
                        throw new ParseException(m_sequence.toString(), start);

                    // The view is repositioned from the prefix to the local part. For "ns:item":
                    // start=0, colon=2, position=7 gives prefix [0,2) and local part [3,7).
                    m_sequence.reposition(colon + 1, position - colon - 1);
                    m_keyPattern.select(isAttributeTest, nameTable.get(namespaceURI, m_sequence));

                    return (position);
                } else {
                    // this is plain ol' NCName. Attributes named in this form
                    // have
                    // no namespace.
                    m_sequence.retarget(chars);
                    m_sequence.reposition(start, position - start);

                    CharArrayReference namespaceURI = null;
                    // Unprefixed element names take the default namespace (prefix null).
                    // Unprefixed attribute names have no namespace.
                    if (!isAttributeTest)
                        namespaceURI = prefixMapping.get(null);

                    m_keyPattern.select(isAttributeTest, nameTable.get(namespaceURI, m_sequence));

                    return (position);
                }
            }
        }

        throw new ParseException("NameTest", position);
    }

    protected final ValidationContext m_validationContext;

    protected KeyPattern m_keyPattern;

    protected final CharArraySequence m_sequence;

    /**
     * Used as both namespace and local name to build the wildcard entries in the name table.
     */
    private static final CharArrayReference ANY = new CharString("*");

    private static final char[] ATTRIBUTE_AXIS = "attribute::".toCharArray();

    private static final char[] CHILD_AXIS = "child::".toCharArray();

}
