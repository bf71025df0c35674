package com.drabenix.validation.compiler.relaxng;

import com.drabenix.error.TLException;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.markup.AttributeMarkup;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Stack;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SymbolTable;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.compiler.relaxng.pattern.AttributeHandler;
import com.drabenix.validation.compiler.relaxng.pattern.ChoiceHandler;
import com.drabenix.validation.compiler.relaxng.pattern.DataHandler;
import com.drabenix.validation.compiler.relaxng.pattern.DefineHandler;
import com.drabenix.validation.compiler.relaxng.pattern.ElementHandler;
import com.drabenix.validation.compiler.relaxng.pattern.EmptyHandler;
import com.drabenix.validation.compiler.relaxng.pattern.ExceptHandler;
import com.drabenix.validation.compiler.relaxng.pattern.ExternalRefHandler;
import com.drabenix.validation.compiler.relaxng.pattern.GrammarHandler;
import com.drabenix.validation.compiler.relaxng.pattern.GroupHandler;
import com.drabenix.validation.compiler.relaxng.pattern.IgnoreHandler;
import com.drabenix.validation.compiler.relaxng.pattern.InterleaveHandler;
import com.drabenix.validation.compiler.relaxng.pattern.ListHandler;
import com.drabenix.validation.compiler.relaxng.pattern.MixedHandler;
import com.drabenix.validation.compiler.relaxng.pattern.NameClassHandler;
import com.drabenix.validation.compiler.relaxng.pattern.NameHandler;
import com.drabenix.validation.compiler.relaxng.pattern.NotAllowedHandler;
import com.drabenix.validation.compiler.relaxng.pattern.OneOrMoreHandler;
import com.drabenix.validation.compiler.relaxng.pattern.OptionalHandler;
import com.drabenix.validation.compiler.relaxng.pattern.ParentRefHandler;
import com.drabenix.validation.compiler.relaxng.pattern.RefHandler;
import com.drabenix.validation.compiler.relaxng.pattern.StartHandler;
import com.drabenix.validation.compiler.relaxng.pattern.TextHandler;
import com.drabenix.validation.compiler.relaxng.pattern.ValueHandler;
import com.drabenix.validation.compiler.relaxng.pattern.ZeroOrMoreHandler;
import com.drabenix.xml.io.AbstractOutputSequence;
import com.drabenix.parser.common.Attributes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Compiles a RelaxNG schema.
 * 
 * <p>
 * The compiler internally uses a <code>SymbolTable</code> which handles the
 * management of reference resolutions within the schema. Once the schema has
 * been fully parsed it will perform any remaining resolutions.
 * 
 * 
 */
public class RelaxNGCompiler extends AbstractOutputSequence {
    private final RelaxNGState m_relaxNGState;

    private final ParserContext m_parserContext;

    private final ValidationContext m_validationContext;

    /**
     * The start tag is pending here because its attributes and namespaces arrive after the name.
     * The handler is started only when the next event calls closeElements.
     */
    private QName m_element;

    /**
     * The namespace in effect before the pending element's ns attribute, restored when it ends.
     */
    private CharArrayReference m_elementNamespace;

    private final Attributes m_attributes;

    private final Stack m_stack;

    /**
     * Shared by all chunked values: URIs, attribute values and text. Only one value collects at a
     * time, and the buffer is cleared once that value is complete.
     */
    private final UnsyncStringBuffer m_buffer;

    private final QName m_nsAttribute;

    private final QName m_dataTypeLibraryAttribute;

    private final QName m_hrefAttribute;

    private CharArrayReference m_currentURI;

    private final Map m_included;

    private int m_baseDepth;

    /**
     * The state last ended, so that include finds the root of a document it read.
     */
    private State m_lastState;

    private static final String NS_ATTRIBUTE = "ns";

    private static final String DATATYPE_LIBRARY_ATTRIBUTE = "datatypeLibrary";

    private static final String HREF_ATTRIBUTE = "href";

    /**
     * Initialises this output sequence for the parser.
     * 
     * <p>
     * This constructor will allow this <code>RelaxNGCompiler<code> object 
     * to be utilised by an <code>XMLParser<code> object.
     * 
     * @param parserContext
     *            the {@link ParserContext} for this compiler; this must not be
     *            <code>null</code>.
     * 
     */
    public RelaxNGCompiler(ParserContext parserContext) {
        assert parserContext != null : "RelaxNGCompiler(): parserContext is null.";

        m_parserContext = parserContext;

        m_validationContext = new ValidationContext(m_parserContext);
        m_attributes = new Attributes();
        m_stack = new Stack();
        m_buffer = new UnsyncStringBuffer();
        m_relaxNGState = new RelaxNGState(m_parserContext);
        m_included = new HashMap();

        final QNameTable nameTable = m_parserContext.getNameTable();

        // Both names come from the parser's name table, so storeAttribute can compare attribute
        // names by identity.
        m_nsAttribute = nameTable.get(null, NS_ATTRIBUTE);
        m_dataTypeLibraryAttribute = nameTable.get(null, DATATYPE_LIBRARY_ATTRIBUTE);
        m_hrefAttribute = nameTable.get(null, HREF_ATTRIBUTE);
    }

    // ---------------------- Internal use methods ----------------------

    /**
     * Returns the {@link QNameTable} in use.
     * 
     * <p>
     * This is the table used by the <code>ParserContext</code> which is
     * managing the parser to which this RelaxNG compiler is bound.
     * 
     * @return the name table used by the bound parser context.
     */
    public final QNameTable getNameTable() {
        return m_parserContext.getNameTable();
    }

    /**
     * Stores the URI of the document currently being compiled.
     * 
     * @param uri
     *            the URI of the document set to be compiled.
     * 
     * @throws TLException
     *             when the <code>CompilerHandler</code>was unable to process
     *             this input data (fatal).
     */
    public void storeDocument(final CharArrayReference uri)
            throws TLException {
        // A copy is kept, not the caller's reference.
        m_currentURI = (uri != null) ? uri.copy(true) : null;
    }

    /**
     * Stores the start of an element.
     * 
     * @param prevId
     *            the node id.
     * @param prefix
     *            the parsed prefix; this may be <code>null</code>.
     * @param name
     *            the name of the element.
     * @param depth
     *            the nesting depth.
     * @param annotation
     *            any type annotation found as part of a canonical data set;
     *            this will be <code>null</code> if the data source is in text
     *            format.
     * @param isNil
     *            <code>true</code> when this element is nil.
     * 
     * @throws TLException
     *             when the <code>CompilerHandler</code> was unable to
     *             process this input data (fatal).
     */
    public void storeElement(final int prevId,
            CharArrayReference prefix, final QName name,
            final int depth, final ElementAnnotation annotation,
            final boolean isNil) throws TLException {
        // The previous pending element is started and deeper elements are ended before this name
        // becomes pending.
        closeElements(depth + m_baseDepth);

        m_element = name;
        m_elementNamespace = m_relaxNGState.getNamespace();
    }

    /**
     * Stores the scoping of a namespace for the current element.
     * 
     * <p>
     * This is a short-cut method to adding a name space to the static context
     * for this task. This method may be called numerous times for the same
     * namespace. Both the <code>prefix</code> and the <code>uri</code> may
     * never be <code>null</code>.
     * 
     * @param prevId
     *            the node id.
     * @param prefix
     *            the prefix of the namespace; this may be
     *            <code>XMLConstants.DEFAULT_NS_PREFIX</code> to indicate the
     *            default namespace (i.e., this attribute is
     *            <code>xmlns</code> and not <code>xmlns:<i>prefix</i>)</code>.
     *            This cannot be <code>null</code> in order to allow
     *            translation into an expanded name.
     * @param uri
     *            the URI of this namespace; this cannot be <code>null</code>.
     * @param depth
     *            the nesting depth.
     * @param attrMarkup
     *            the {@link AttributeMarkup} in the markup buffer which
     *            applies to this attribute.
     * @param isComplete
     *            when <code>true</code>, this is the last call from Parser
     *            for <code>uri</code>; otherwise the value is buffered until
     *            the last call.
     * 
     * @throws TLException
     *             when the <code>CompilerHandler</code> was unable to
     *             process this input data (fatal).
     */
    public void storeNamespace(final int prevId,
            final CharArrayReference prefix, final CharArrayReference uri,
            final int depth, final AttributeMarkup attrMarkup,
            final boolean isComplete) throws TLException {
        // Partial URI chunks accumulate until the final chunk arrives.
        if (!isComplete) {
            m_buffer.append(uri);
        } else {
            final CharArrayReference value;

            // A combined copy is made when earlier chunks were buffered; a single-chunk URI
            // is copied too, because the namespace scope keeps it.
            if (m_buffer.length() > 0) {
                value = m_buffer.append(uri).copy(false);
                m_buffer.clear();
            } else {
                value = uri.copy(false);
            }

            m_relaxNGState.scopeNamespace(prefix, value, depth + m_baseDepth);
        }
    }

    /**
     * Stores an attribute.
     * 
     * <p>
     * The <code>ns</code> attribute sets the current RelaxNG namespace, the
     * <code>datatypeLibrary</code> attribute is dropped, and all other
     * attributes are collected for the pattern handler of the current element.
     * 
     * @param prevId
     *            the node id.
     * @param prefix
     *            the prefix of the given attribute.
     * @param name
     *            the name of this attribute.
     * @param value
     *            the value for <code>name</code>; this <b>cannot</b> be
     *            <code>null</code> as per the XML specification.
     * @param depth
     *            the nesting depth.
     * @param annotation
     *            any type annotation found as part of a canonical data set;
     *            this will be <code>null</code> if the data source is in text
     *            format.
     * @param attrMarkup
     *            the {@link AttributeMarkup} in the markup buffer which
     *            applies to this attribute.
     * @param isComplete
     *            when <code>true</code>, this is the last call from Parser
     *            for these values; otherwise the value is buffered until
     *            the last call.
     * 
     * @throws TLException
     *             when the <code>CompilerHandler</code> was unable to
     *             process this input data (fatal).
     */
    public void storeAttribute(final int prevId,
            final CharArrayReference prefix, final QName name,
            final CharArrayReference value, final int depth,
            final TypeAnnotation annotation,
            final AttributeMarkup attrMarkup, final boolean isComplete)
            throws TLException {
        // Same chunk buffering as storeNamespace, sharing m_buffer.
        if (!isComplete) {
            m_buffer.append(value);
        } else {
            final CharArrayReference s;

            if (m_buffer.length() > 0) {
                s = m_buffer.append(value).copy(false);
                m_buffer.clear();
            } else {
                // A single chunk is still copied, because the value is kept afterwards as the
                // namespace or in the attribute list.
                s = value.copy(false);
            }

            // Identity comparison relies on both names coming from the same name table.
            if (name == m_nsAttribute) {
                // An empty ns value sets the namespace to null, and the unused copy is released.
                if (s.length() > 0) {
                    m_relaxNGState.setNamespace(s);
                } else {
                    m_relaxNGState.setNamespace(null);
                    s.release();
                }
            } else if (name != m_dataTypeLibraryAttribute) {
                // Collected until closeElements hands them to the handler's start and then clears
                // them.
                m_attributes.add(null, name, s, depth + m_baseDepth, null, '"');
            }
        }
    }

    public void storeBinary(final int prevId,
            final CharArrayReference contentType, final byte[] data,
            final int offset, final int length, final int depth,
            final boolean isComplete) throws TLException {
        // Non-text content only serves to start the pending element and end elements deeper than
        // depth.
        closeElements(depth + m_baseDepth);
    }

    public void storeCData(final int prevId,
            final CharArrayReference data, final int depth,
            final boolean isComplete) throws TLException {
        closeElements(depth + m_baseDepth);
    }

    public void storeComment(final int prevId,
            final CharArrayReference data, final int depth,
            final boolean isComplete) throws TLException {
        closeElements(depth + m_baseDepth);
    }

    public void storePI(final int prevId,
            final CharArrayReference target, final CharArrayReference data,
            final int depth, final CharArrayReference init,
            final boolean isComplete) throws TLException {
        closeElements(depth + m_baseDepth);
    }

    public void storeText(final int prevId,
            final CharArrayReference data, final int depth,
            final boolean isComplete) throws TLException {
        closeElements(depth + m_baseDepth);

        // After closeElements, the top of the stack is the element containing this text.
        final State state = (State) m_stack.peek();
        final PatternHandler handler = state.m_patternHandler;

        // For handlers that need whole text, chunks are buffered and only the final call reaches
        // the handler.
        if (handler.isCompleteTextRequired()) {
            if (!isComplete) {
                m_buffer.append(data);
            } else {
                final CharArrayReference s;

                if (m_buffer.length() > 0) {
                    m_buffer.append(data);
                    s = m_buffer.copy(true);
                    m_buffer.clear();
                } else {
                    s = data;
                }

                handler.text(m_parserContext, m_relaxNGState,
                        m_validationContext,
                        (m_stack.getSize() < 2) ? null : ((State) m_stack
                                .peek(1)).m_object, state.m_object, s, true);
            }
        } else {
            handler.text(m_parserContext, m_relaxNGState, m_validationContext,
                    (m_stack.getSize() < 2) ? null : ((State) m_stack.peek(1)).m_object, state.m_object,
                    data, isComplete);
        }
    }

    public void storeWhiteSpace(final int prevId,
            final CharArrayReference data, final int depth,
            final boolean isComplete) throws TLException {
        closeElements(depth + m_baseDepth);
    }

    public void setComplete() throws TLException {
        // Depth 0 ends every open element, so every started handler also gets its end call. An
        // included document ends only its own elements.
        closeElements(m_baseDepth);
    }

    /**
     * Completes the compilation process.
     * 
     * <p>
     * This method must be called after the document has been parsed or an error
     * condition has been returned.
     * 
     * @return the compiled schema as a <code>ValidationDocument</code>.
     * 
     * @throws TLException
     *             when the compilation cannot be completed or a condition
     *             warants abortion of the process.
     */
    public final ValidationDocument compile() throws TLException {
        // Must follow setComplete, so that every end call has been made before references are
        // resolved.
        final SymbolTable symbolTable = m_relaxNGState.getSymbolTable();

        // Run the symbol table process which convert the refererences into
        // resolved qualified references.

        symbolTable.compile(m_validationContext);

        return symbolTable;
    }

    /**
     * First starts the pending element, if any, then ends every element whose stack position is at
     * depth or deeper. For example, with three open elements and depth 1, the two innermost are
     * ended, innermost first. Returns the last State pushed or popped, or null if the stack did
     * not change.
     */
    private State closeElements(final int depth) throws TLException {
        State ret = null;
        if (m_element != null) {
            final PatternHandler handler = getPatternHandler(m_element);

            // A schema that is a bare pattern has the symbol table as parent, as a start would.
            final Object parentObj = m_stack.isEmpty() ? m_relaxNGState.getSymbolTable()
                    : ((State) m_stack.peek()).m_object;

            final Object obj = handler.start(m_parserContext, m_relaxNGState,
                    m_validationContext, m_attributes, parentObj);

            final int key = m_relaxNGState.mapElement(m_element);
            final CharArrayReference href = (key == RelaxNGState.INCLUDE
                    || key == RelaxNGState.EXTERNAL_REF) ? m_attributes.getValue(m_hrefAttribute)
                    : null;

            // Cleared so that the next element's attributes do not pile onto these.
            m_attributes.clear();

            // The namespace in effect before this element's ns attribute is saved so that it can
            // be restored when this element ends.
            ret = new State(handler, m_elementNamespace, obj, m_element);
            m_stack.push(ret);

            m_element = null;

            // The referenced schema is read now, its patterns nested in this element.
            if (href != null) {
                include(href, key == RelaxNGState.EXTERNAL_REF, m_stack.getSize() - 1);
            }
        }

        while (depth < m_stack.getSize()) {
            final State s = (State) m_stack.pop();

            s.m_patternHandler.end(m_parserContext, m_relaxNGState,
                    m_validationContext, m_stack.isEmpty() ? m_relaxNGState.getSymbolTable()
                            : ((State) m_stack.peek()).m_object, s.m_object);

            // Undoes any ns attribute this element set, restoring the namespace of its parent.
            m_relaxNGState.setNamespace(s.m_namespace);
            ret = s;
            m_lastState = s;
        }

        // Drops prefix mappings scoped deeper than depth.
        m_relaxNGState.unwindNamespaces(depth);

        return ret;
    }

    /**
     * Elements not listed (div, param) get the IgnoreHandler. That includes -1 for names outside
     * the map and 0 for names inside it that are not RelaxNG names.
     */
    private PatternHandler getPatternHandler(final QName element) {
        final PatternHandler handler;

        switch (m_relaxNGState.mapElement(element)) {
        case RelaxNGState.ANY_NAME:
            handler = NameClassHandler.getInstance(true);
            break;

        case RelaxNGState.ATTRIBUTE:
            handler = AttributeHandler.getInstance();
            break;

        case RelaxNGState.CHOICE:
            handler = ChoiceHandler.getInstance();
            break;

        case RelaxNGState.DATA:
            handler = DataHandler.getInstance();
            break;

        case RelaxNGState.DEFINE:
            handler = DefineHandler.getInstance();
            break;

        case RelaxNGState.ELEMENT:
            handler = ElementHandler.getInstance();
            break;

        case RelaxNGState.EMPTY:
            handler = EmptyHandler.getInstance();
            break;

        case RelaxNGState.EXCEPT:
            handler = ExceptHandler.getInstance();
            break;

        case RelaxNGState.EXTERNAL_REF:
            handler = ExternalRefHandler.getInstance();
            break;

        // An include holds grammar content, like a grammar.
        case RelaxNGState.INCLUDE:
        case RelaxNGState.GRAMMAR:
            handler = GrammarHandler.getInstance();
            break;

        case RelaxNGState.GROUP:
            handler = GroupHandler.getInstance();
            break;

        case RelaxNGState.INTERLEAVE:
            handler = InterleaveHandler.getInstance();
            break;

        case RelaxNGState.LIST:
            handler = ListHandler.getInstance();
            break;

        case RelaxNGState.MIXED:
            handler = MixedHandler.getInstance();
            break;

        case RelaxNGState.NAME:
            handler = NameHandler.getInstance();
            break;

        case RelaxNGState.NS_NAME:
            handler = NameClassHandler.getInstance(false);
            break;

        case RelaxNGState.NOT_ALLOWED:
            handler = NotAllowedHandler.getInstance();
            break;

        case RelaxNGState.ONE_OR_MORE:
            handler = OneOrMoreHandler.getInstance();
            break;

        case RelaxNGState.OPTIONAL:
            handler = OptionalHandler.getInstance();
            break;

        case RelaxNGState.PARENT_REF:
            handler = ParentRefHandler.getInstance();
            break;

        case RelaxNGState.REF:
            handler = RefHandler.getInstance();
            break;

        case RelaxNGState.START:
            handler = StartHandler.getInstance();
            break;

        case RelaxNGState.TEXT:
            handler = TextHandler.getInstance();
            break;

        case RelaxNGState.VALUE:
            handler = ValueHandler.getInstance();
            break;

        case RelaxNGState.ZERO_OR_MORE:
            handler = ZeroOrMoreHandler.getInstance();
            break;

        default:
            handler = IgnoreHandler.getInstance();
            break;
        }

        return handler;
    }

    // ---------------------- Internal support methods ----------------------

    /**
     * Reads the schema that an include or externalRef at depth refers to, nested in that element,
     * and returns the object of its root pattern. A schema read before is not read again; the
     * pattern of an externalRef to it is added to the enclosing pattern once more.
     */
    private Object include(final CharArrayReference href,
            final boolean isReference, final int depth) throws TLException {
        assert href != null : "RelaxNGCompiler::include(): href is null.";

        if (m_currentURI != null && href.equals(m_currentURI)) {
            return ((State) m_stack.peek(m_stack.getSize() - 1)).m_object;
        }

        final String key = href.toString();

        if (m_included.containsKey(key)) {
            final Object included = m_included.get(key);

            if (isReference && included instanceof SchemaComponent) {
                ((Relaxed) ((State) m_stack.peek()).m_object).associate(m_validationContext,
                        (SchemaComponent) included);
            }

            return included;
        }

        final CharArrayReference saveURI = m_currentURI;
        final int saveBase = m_baseDepth;

        try {
            m_baseDepth = depth + 1;
            m_lastState = null;
            m_parserContext.read(href, this);
        } catch (final IOException x) {
            throw new TLException(x);
        } finally {
            m_baseDepth = saveBase;
            m_currentURI = saveURI;
        }

        // The included document's end has normally ended its root already.
        State s = closeElements(depth + 1);

        if (s == null) {
            s = m_lastState;
        }

        Object ret = null;

        // An externalRef yields its pattern; an included grammar has merged into this one.
        if (s != null && (isReference || (m_relaxNGState.mapElement(s.m_element) != RelaxNGState.GRAMMAR))) {
            ret = s.m_object;
        }

        m_included.put(key, ret);

        return ret;
    }

    // ---------------------- Private support class ----------------------
    private static final class State {
        private final PatternHandler m_patternHandler;

        private final Object m_object;

        private final CharArrayReference m_namespace;

        private final QName m_element;

        private State(final PatternHandler patternHandler,
                final CharArrayReference namespace, final Object object,
                final QName element) {
            m_patternHandler = patternHandler;
            m_namespace = namespace;
            m_object = object;
            m_element = element;
        }
    }
}
