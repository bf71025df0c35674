package com.drabenix.validation.compiler.relaxng;

import com.drabenix.error.TLException;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.PrefixMapping;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;

/**
 * Records the state of the processing for a RelaxNG schema. This is used during
 * compilation.
 */
public final class RelaxNGState {
    /**
     * Ids start at 1 because mapLocalNames skips index 0. An unmapped slot in the int array holds
     * 0, which matches no constant.
     */
    private static final int NAME_BASE = 1;

    /**
     * The order of these constants must match the order in which the static block registers names,
     * since each id is a LOCAL_NAMES index.
     */
    public static final int ANY_NAME = NAME_BASE + 0;

    public static final int ATTRIBUTE = NAME_BASE + 1;

    public static final int CHOICE = NAME_BASE + 2;

    public static final int DATA = NAME_BASE + 3;

    public static final int DEFINE = NAME_BASE + 4;

    public static final int DIV = NAME_BASE + 5;

    public static final int ELEMENT = NAME_BASE + 6;

    public static final int EMPTY = NAME_BASE + 7;

    public static final int EXCEPT = NAME_BASE + 8;

    public static final int EXTERNAL_REF = NAME_BASE + 9;

    public static final int GRAMMAR = NAME_BASE + 10;

    public static final int GROUP = NAME_BASE + 11;

    public static final int INCLUDE = NAME_BASE + 12;

    public static final int INTERLEAVE = NAME_BASE + 13;

    public static final int LIST = NAME_BASE + 14;

    public static final int MIXED = NAME_BASE + 15;

    public static final int NAME = NAME_BASE + 16;

    public static final int NS_NAME = NAME_BASE + 17;

    public static final int NOT_ALLOWED = NAME_BASE + 18;

    public static final int ONE_OR_MORE = NAME_BASE + 19;

    public static final int OPTIONAL = NAME_BASE + 20;

    public static final int PARAM = NAME_BASE + 21;

    public static final int PARENT_REF = NAME_BASE + 22;

    public static final int REF = NAME_BASE + 23;

    public static final int START = NAME_BASE + 24;

    public static final int TEXT = NAME_BASE + 25;

    public static final int VALUE = NAME_BASE + 26;

    public static final int ZERO_OR_MORE = NAME_BASE + 27;

    /**
     * LOCAL_NAMES index of the unqualified name attribute, for use with getAttribute.
     */
    public static final int ATTRIBUTE_NAME;

    private final QNameTable m_nameTable;

    private final PrefixMapping m_prefixMapping;

    private CharArrayReference m_namespace;

    private final RelaxNGSymbolTable m_symbolTable;

    private final int[] m_nameMap;

    private static final QNameTable LOCAL_NAMES;

    static {
        LOCAL_NAMES = new QNameTable();

        // Registration order defines the ids. A name inserted or moved here shifts every constant
        // after it.
        LOCAL_NAMES.get(RelaxNG.RELAXNG_URI, "anyName");
        LOCAL_NAMES.get(RelaxNG.RELAXNG_URI, "attribute");
        LOCAL_NAMES.get(RelaxNG.RELAXNG_URI, "choice");
        LOCAL_NAMES.get(RelaxNG.RELAXNG_URI, "data");
        LOCAL_NAMES.get(RelaxNG.RELAXNG_URI, "define");
        LOCAL_NAMES.get(RelaxNG.RELAXNG_URI, "div");
        LOCAL_NAMES.get(RelaxNG.RELAXNG_URI, "element");
        LOCAL_NAMES.get(RelaxNG.RELAXNG_URI, "empty");
        LOCAL_NAMES.get(RelaxNG.RELAXNG_URI, "except");
        LOCAL_NAMES.get(RelaxNG.RELAXNG_URI, "externalRef");
        LOCAL_NAMES.get(RelaxNG.RELAXNG_URI, "grammar");
        LOCAL_NAMES.get(RelaxNG.RELAXNG_URI, "group");
        LOCAL_NAMES.get(RelaxNG.RELAXNG_URI, "include");
        LOCAL_NAMES.get(RelaxNG.RELAXNG_URI, "interleave");
        LOCAL_NAMES.get(RelaxNG.RELAXNG_URI, "list");
        LOCAL_NAMES.get(RelaxNG.RELAXNG_URI, "mixed");
        LOCAL_NAMES.get(RelaxNG.RELAXNG_URI, "name");
        LOCAL_NAMES.get(RelaxNG.RELAXNG_URI, "nsName");
        LOCAL_NAMES.get(RelaxNG.RELAXNG_URI, "notAllowed");
        LOCAL_NAMES.get(RelaxNG.RELAXNG_URI, "oneOrMore");
        LOCAL_NAMES.get(RelaxNG.RELAXNG_URI, "optional");
        LOCAL_NAMES.get(RelaxNG.RELAXNG_URI, "param");
        LOCAL_NAMES.get(RelaxNG.RELAXNG_URI, "parentRef");
        LOCAL_NAMES.get(RelaxNG.RELAXNG_URI, "ref");
        LOCAL_NAMES.get(RelaxNG.RELAXNG_URI, "start");
        LOCAL_NAMES.get(RelaxNG.RELAXNG_URI, "text");
        LOCAL_NAMES.get(RelaxNG.RELAXNG_URI, "value");
        LOCAL_NAMES.get(RelaxNG.RELAXNG_URI, "zeroOrMore");

        // Registered last, so its index falls after ZERO_OR_MORE. mapLocalNames still gives it a
        // slot in the name map.
        ATTRIBUTE_NAME = LOCAL_NAMES.get(null, "name").getUniqueId();
    }

    /**
     * Initializes the compilation state for a RelaxNG schema.
     * 
     * @param parserContext
     *            the {@link ParserContext} for this state -- this must not be
     *            <code>null</code>.
     * 
     */
    public RelaxNGState(ParserContext parserContext) {
        assert parserContext != null : "RelaxNGState(): parserContext is null.";

        m_nameTable = parserContext.getNameTable();
        m_prefixMapping = parserContext.getPrefixMapping();
        m_symbolTable = new RelaxNGSymbolTable(parserContext.getNameTable());
        // Must run after m_nameTable is set, because the map is built from ids in the parser's
        // table.
        m_nameMap = mapLocalNames();
    }

    // ---------------------- Internal use methods ----------------------

    /**
     * Returns the {@link RelaxNGSymbolTable} for this schema.
     * 
     * <p>
     * Once the schema has been fully parsed the <code>compile</code>
     * method of the {@link RelaxNGSymbolTable} should be called in order to
     * complete compilation.
     */
    public final RelaxNGSymbolTable getSymbolTable() {
        return m_symbolTable;
    }

    /**
     * Returns the current default namespace for the schema.
     * 
     * <p>
     * The namespace may be <code>null</code>, indicating that the specified
     * RelaxNG elements have no namespace.
     * 
     * @return the current default namespace for the document.
     */
    public final CharArrayReference getNamespace() {
        return m_namespace;
    }

    /**
     * Sets the RelaxNG default namespace.
     * 
     * <p>
     * It is suggested that clients of this namespace call <code>getNamespace</code>
     * prior to setting the namespace as the previous value should be retained.
     * 
     * @param namespace
     *            the namespace of the current RelaxNG schema fragment.
     * 
     * @see #getNamespace
     */
    void setNamespace(final CharArrayReference namespace) {
        // Stores the reference as given, without copying it.
        m_namespace = namespace;
    }

    /**
     * Sets the scope for a namespace.
     * 
     * <p>
     * This is a wrapper for <code>PrefixMapping.put</code>.
     * 
     * @param prefix
     *            the prefix of the namespace.
     * @param uri
     *            the URI of the namespace.
     * @param depth
     *            the depth level for <code>prefix</code> and <code>uri</code>.
     */
    void scopeNamespace(final CharArrayReference prefix,
            final CharArrayReference uri, final int depth) {
        m_prefixMapping.put(this, prefix, uri, depth);
    }

    /**
     * Unwinds all the mappings to <code>depth</code> levels.
     * 
     * @param depth
     *            the depth to unwind.
     */
    void unwindNamespaces(final int depth) {
        m_prefixMapping.unwind(this, depth);
    }

    /**
     * Returns a resolved {@link QName}.
     * 
     * <p>
     * At this time in the relax-ng schema document any prefixes will not have
     * been resolved so this resolution needs to take the existing namespaces
     * into consideration before calling the name table.
     * 
     * @param validationContext
     *            the context to be used in any error processing.
     * @param name
     *            the element name that needs to be resolved to a namespace.
     * 
     * @return a fully resolved name.
     * 
     * @throws TLException
     *             when there is an error in the name.
     */
    public final QName resolve(final ValidationContext validationContext,
            final CharArrayReference name) throws TLException {
        assert name != null : "RelaxNGState::resolve(): name is null.";

        final QName ret;
        // Example: "a:b" with prefix a mapped to U resolves to b in U, while "b" resolves in the
        // current namespace, which may be null. A leading colon (colonPos 0) does not count as a
        // prefix.
        final int colonPos = name.indexOf(':');

        if (colonPos > 0) {
            CharArrayReference prefix = null;
            CharArrayReference localName = null;

            try {
                prefix = name.getSubSequence(0, colonPos);
                localName = name.getSubSequence(colonPos + 1, name.length());

                final CharArrayReference uri = m_prefixMapping.get(this, prefix, Integer.MAX_VALUE);

                // An unknown prefix is reported through the context. If error returns, the local
                // name is looked up with a null namespace.
                if (uri == null) {
                    validationContext.error(ValidationConstraint.invalidQnamePrefix(prefix
                            .toString(), name.toString()));
                }

                ret = m_nameTable.get(uri, localName);
            } finally {
                if (prefix != null) {
                    prefix.release();
                }

                if (localName != null) {
                    localName.release();
                }
            }
        } else {
            ret = m_nameTable.get(m_namespace, name);
        }

        return ret;
    }

    /**
     * Maps an element name to a one of the `known' strings handled by RelaxNG.
     * 
     * @param element
     *            the element to be mapped.
     * 
     * @return the mapped element name value; if <code>-1</code> is returned
     *         the element is not part of the RelaxNG schema.
     */
    public final int mapElement(final QName element) {
        assert element != null : "RelaxNGState::mapElement(): element is null.";

        final int key = element.getUniqueId();

        assert (key < 0) || (key >= m_nameMap.length) || (m_nameMap[key] == 0)
                || LOCAL_NAMES.get(m_nameMap[key]).equals(element) : new StringBuffer()
                .append("RelaxNGState::mapElement(): name mismatch -- ")
                .append(element)
                .append(" != ")
                .append(LOCAL_NAMES.get(m_nameMap[key]).equals(element))
                .toString();

        // Ids beyond the map give -1. Ids inside the map that are not RelaxNG names give 0, which
        // matches no constant.
        return ((key >= 0) && (key < m_nameMap.length)) ? m_nameMap[key] : -1;
    }

    /**
     * Returns the {@link QName} for the specified "id".
     * 
     * @param attribute
     *            the "id" of the attribute, such as
     *            <code>ATTRIBUTE_NAME</code>.
     * 
     * @return the {@link QName} for <code>attribute</code>.
     */
    public final QName getAttribute(final int attribute) {
        // The name is added to the parser's table, so the result can be compared by identity with
        // parsed names.
        return m_nameTable.add(LOCAL_NAMES.get(attribute));
    }

    // ---------------------- Internal support methods ----------------------

    private int[] mapLocalNames() {
        // Builds an array indexed by each name's unique id in the parser's name table. Each slot
        // holds that name's LOCAL_NAMES index, which equals its constant. Index 0 is skipped in
        // both loops.
        final int localNamesSize = LOCAL_NAMES.size();
        int maxValue = 0;

        for (int i = 1; i < localNamesSize; ++i) {
            final int value = m_nameTable.add(LOCAL_NAMES.get(i)).getUniqueId();

            if (value > maxValue) {
                maxValue = value;
            }
        }

        final int[] nameMap = new int[maxValue + 1];

        for (int i = 1; i < localNamesSize; ++i) {
            final QName name = m_nameTable.add(LOCAL_NAMES.get(i));

            nameMap[name.getUniqueId()] = i;
        }

        return nameMap;
    }

}
