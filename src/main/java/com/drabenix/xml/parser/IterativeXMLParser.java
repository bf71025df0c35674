package com.drabenix.xml.parser;

import com.drabenix.error.TLException;
import com.drabenix.xml.parser.semtex.NullOutputSequence;
import com.drabenix.util.Stack;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.parser.nodes.CaptureSequence;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Iterative XMLParser.
 * Presents a pull interface to parsing.
 */
public class IterativeXMLParser extends XMLParser {

    /**
     * The default 0 is START_DOCUMENT, so the first next() calls startDocument().
     */
    private int m_state;
    private Stack m_parseState;
    private int m_markDepth;
    private int m_peekState;
    private CaptureSequence m_captureSequence;
    
    /**
     * The states follow document order. PEEKING means one item has already been parsed and is held
     * in m_captureSequence.
     */
    private static final int START_DOCUMENT = 0;
    private static final int XML_DECL       = 1;
    private static final int DOCTYPE_DECL   = 2;
    private static final int PROLOG         = 3;
    private static final int BODY           = 4;
    private static final int POSTLOG        = 5;
    private static final int PEEKING        = 6;
    private static final int END_DOCUMENT   = -1;

    /**
     * Basic constructor
     */
    public IterativeXMLParser(OutputSequence outputSequence) {
        super(outputSequence);
    }

    /**
     * Basic constructor
     * @param context a context for error reporting, interning QNames,
     * resolving entities, mapping prefixes to namespaces URI's, etc.
     */
    public IterativeXMLParser(OutputSequence outputSequence,
                              com.drabenix.parser.ParserContext context) {
        super(outputSequence, context);
    }

    /**
     * Basic constructor
     * @param is an InputStream to read (for example FileInputStream or
     * URL.openConnection().getInputStream())
     */
    public IterativeXMLParser(OutputSequence outputSequence,
                              InputStream is) {
        super(outputSequence, is);
    }

    /**
     * Basic constructor
     * @param reader an Reader to read (for example FileReader)
     */
    public IterativeXMLParser(OutputSequence outputSequence,
                              Reader reader) {
        super(outputSequence, reader);
    }

    /**
     * Basic constructor
     * @param is an InputStream to read (for example FileInputStream or
     * URL.openConnection().getInputStream())
     * @param context a context for error reporting, interning QNames,
     * resolving entities, mapping prefixes to namespaces URI's, etc.
     */
    public IterativeXMLParser(OutputSequence outputSequence,
                              InputStream is,
                              com.drabenix.parser.ParserContext context) {
        super(outputSequence, is, context);
    }

    /**
     * Basic constructor
     * @param reader an Reader to read (for example FileReader)
     * @param context a context for error reporting, interning QNames,
     * resolving entities, mapping prefixes to namespaces URI's, etc.
     */
    public IterativeXMLParser(OutputSequence outputSequence,
                              Reader reader,
                              com.drabenix.parser.ParserContext context) {
        super(outputSequence, reader, context);
    }

    /**
     * Parse the next item in the document.
     * @return true if a item was matched, false at the end of the document.
     * @exception IOException an I/O error occurred on the XMLReader.
     * @exception TLException error occurred during document processing
     */
    public final boolean next() throws IOException, TLException {
        boolean moreItems = true;
        
        // The fall-through cases handle optional parts: if the XML or DOCTYPE declaration is
        // absent, the following state is tried in the same call.
        switch (m_state) {
            case START_DOCUMENT:
                startDocument();
                m_state = XML_DECL;                
                break;
            case XML_DECL:
                if (matchXMLDeclaration(true)) {
                    m_state = DOCTYPE_DECL;
                    break;
                }
                // otherwise fall through to the next state
            case DOCTYPE_DECL:
                if (matchDocTypeDeclaration(true)) {
                    m_state = PROLOG;
                    break;
                }
                // otherwise fall through to the next state
            case PROLOG:
                // The state stays PROLOG, so any number of comments and processing instructions
                // can precede the root element.
                if (matchCommentOrProcessingInstruction())
                    break;
                // otherwise fall through to the body
            case BODY:
                // matchElements returns false once the root element is finished, which moves
                // parsing to trailing comments and processing instructions.
                moreItems = matchElements(false);
                m_state = (moreItems) ? BODY : POSTLOG;
                break;
            case POSTLOG:
                if (matchMisc(false))
                    break;
                // The state stays POSTLOG, so later calls keep returning false.
                moreItems = false;
                break;
            case PEEKING:
                // This replays the item captured by peek() into the current output, then resumes
                // the state that next() had reached.
                moreItems = m_captureSequence.store(m_outputSequence);
                m_state = m_peekState;
                break;
            case END_DOCUMENT:
                moreItems = false;
                break;
            default:
                break;
        }
        return moreItems;
    }

    /**
     * Parse the next item in the document and send it to the current
     * output sequence; the item is kept so that the following call to
     * peek() or next() delivers it again.
     * @return true if a item was matched, false at the end of the document.
     * @exception IOException an I/O error occurred on the XMLReader.
     * @exception TLException error occurred during document processing
     */
    public final boolean peek() throws IOException, TLException {
        boolean moreItems = false;
        // Repeated peek() calls replay the same item without advancing.
        if (m_state == PEEKING) {
            moreItems = m_captureSequence.store(m_outputSequence);
        } else {
            OutputSequence saveOutputSequence = m_outputSequence;
            try {
                // The item is parsed into the capture sequence and copied to the real output. It
                // is kept so the following next() delivers it again.
                setOutputSequence(getCaptureSequence());
                moreItems = next();
                if (moreItems)
                    m_captureSequence.store(saveOutputSequence);
            } finally {
                // The state changes to PEEKING only when an item was captured. The output sequence
                // is restored even if parsing throws.
                if (moreItems) {
                    m_peekState = m_state; // state after next()
                    m_state = PEEKING;
                }
                setOutputSequence(saveOutputSequence);
            }
        }
        return moreItems;
    }

    /**
     * Parse complete document.
     * @exception IOException an I/O error occurred on the XMLReader.
     * @exception TLException error occurred during document processing
     */
    public final void parse() throws IOException, TLException {
        while (next())
            ;
    }

    /**
     * Mark the current position for later backtracking.
     * Should only be called immediately after parsing a start element.
     */
    public final void mark() {
        if (m_parseState == null)
            m_parseState = new Stack();

        // This saves what unmark() must restore. The saved depth is -1 for the first mark, and the
        // outer mark's depth for nested marks.
        m_parseState.push(
            new ParseState(
                m_outputSequence,
                m_parserContext,
                m_parseState.isEmpty() ? -1 : m_markDepth,
                m_state));
            
        m_markDepth = m_depth;
        m_checkDepth = m_depth;  
        // For example, marking at depth 3 sets the depth offset to -3.
        setDepthOffset(-m_depth);
    }

    /**
     * Unmark parse section and discard parsed items.
     * Should only be called immediately after parsing the end element
     * that matches the start element saved earlier with mark( ).
     */
    public final void unmark() {
        // unmark() without a matching mark() is caught only when assertions are enabled.
        assert(m_parseState != null && !m_parseState.isEmpty());

        Exception parseError = null;
        if (m_depth >= m_markDepth) {
            // If the parser is still inside the marked section, the remainder is parsed into
            // NullOutputSequence so it produces no output.
            setOutputSequence(NullOutputSequence.getInstance());
            try {
                // parse discarded section
                parse();
            } catch (Exception e) {
                parseError = e;
            }
        }
        ParseState parseState = (ParseState)m_parseState.pop();

        setOutputSequence(parseState.m_outputSequence);
        setParserContext(parseState.m_parserContext);
        m_markDepth = parseState.m_depth;
        // With no marks left, the check depth drops to Integer.MIN_VALUE; otherwise it returns to
        // the enclosing mark's depth.
        m_checkDepth = m_parseState.isEmpty() ? Integer.MIN_VALUE : m_markDepth;
        m_state = parseState.m_state;
        // max(0, ...) turns the -1 stored by the first mark into offset 0. For example, with marks
        // at depths 2 and 5, undoing the inner mark restores the offset to -2.
        setDepthOffset(-Math.max(0, m_markDepth));
        if (parseError != null)
            throw new IllegalStateException("discarded section could not be parsed", parseError);
    }

    /**
     * Skip prolog and move to first element.
     */
    public final void skipProlog() throws IOException, TLException {
        OutputSequence saveOutputSequence = m_outputSequence;
        try {
            // Prolog items are parsed but not delivered.
            setOutputSequence(NullOutputSequence.getInstance());
            matchProlog();
        } finally {
            setOutputSequence(saveOutputSequence);
            // Set in finally, so the state is BODY even if matchProlog throws.
            m_state = BODY;
        }
    }

    private boolean matchCommentOrProcessingInstruction()
      throws IOException, TLException {
        boolean matched = false;
        
        // check for comment or processing instruction
        int ch = m_bufferingStream.lookahead(0);
        // This is a two-character lookahead: "<!" goes to matchComment and "<?" to a processing
        // instruction. Anything else, such as an element start, matches nothing.
        if (ch == '<') {
            ch = m_bufferingStream.lookahead(1);
            if (ch == '!')
                matched = matchComment();
            else if (ch == '?')
                matched = matchProcessingInstruction();
        }
        return matched;
    }

    /**
     * The capture sequence is created once and reset on each later peek, discarding the previous
     * item.
     */
    private CaptureSequence getCaptureSequence() {
        if (m_captureSequence == null) {
            m_captureSequence = new CaptureSequence(m_parserContext);
        } else {
            m_captureSequence.reset();
        }
        return m_captureSequence;
    }

    /**
     * The capture sequence gets the same offset, so items replayed after peek() carry the same
     * depth adjustment as direct output.
     */
    private void setDepthOffset(int offset) {
        m_depthOffset = offset;

        // adjust offset in output sequence if peek( ) has been called
        if (m_captureSequence != null)
            m_captureSequence.offsetDepth(offset);
    }

    /**
     * This is a snapshot of parser settings pushed by mark() and restored by unmark().
     */
    private static final class ParseState {
        //
        // members
        //
        private final OutputSequence m_outputSequence;
        private final com.drabenix.parser.ParserContext m_parserContext;
        private final int m_depth;
        private final int m_state;

        private ParseState(
          OutputSequence outputSequence,
          com.drabenix.parser.ParserContext parserContext,
          int depth,
          int state) {
            m_outputSequence = outputSequence;
            m_parserContext = parserContext;
            m_depth = depth;
            m_state = state;
        }
    }
}
