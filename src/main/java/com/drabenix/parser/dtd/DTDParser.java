/*
 * Parses a DTD one character at a time and reports each declaration to an optional delegate
 * through protected hook methods, which subclasses may override. parse reads an optional XML
 * declaration and then markup declarations until end of input. parseInternal skips the XML
 * declaration and reads declarations until a closing ']', as for an internal subset.
 * matchDeclarations looks at the first few characters of each construct, pushes them back, and
 * calls a matcher that re-reads the whole keyword; INCLUDE sections call back into it recursively.
 * Element and notation names are tracked so duplicates are rejected, and NDATA notation references
 * are checked at the end of each declaration run.
 */
package com.drabenix.parser.dtd;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.parser.AutoDetectionXMLStream;
import com.drabenix.parser.EntityResolver;
import com.drabenix.parser.ExternalEntity;
import com.drabenix.parser.WellFormedException;
import com.drabenix.parser.XMLParserConstants;
import com.drabenix.parser.XMLPatternMatcher;
import com.drabenix.parser.XMLStream;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.model.particle.AtomicParticle;
import com.drabenix.validation.model.particle.ChoiceParticle;
import com.drabenix.validation.model.particle.ContainerParticle;
import com.drabenix.validation.model.particle.Particle;
import com.drabenix.validation.model.particle.SequenceParticle;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * DTDParser implements a simple non-validating DTD parser using a
 * XMLStream.  The parser sends fairly raw data out through setDelegate().
 * To parse the data into objects, a subclass should be implemented.
 *
 * @see XMLStream
 */
public class DTDParser extends XMLPatternMatcher
{
    /**
     * Holds element and notation declarations under keys with a kind prefix ("!E-" or "!N-") plus
     * the name. A notation and an element with the same name therefore do not collide, but a
     * second element or notation with a given name is rejected.
     */
    private final HashMap m_uniqueSet;
    /**
     * Holds NDATA references from unparsed entity declarations. postValidate checks these against
     * the declared notations once a declaration run finishes.
     */
    private final ArrayList m_notations;
    /**
     * A single instance reused for every ATTLIST. It is cleared at the start of each one and then
     * passed to attributeList, so a receiver must copy anything it keeps before the next ATTLIST
     * is parsed.
     */
    private final AttributeSpec m_attributeSpec;
    /**
     * May stay null, in which case every hook below does nothing and the parse only checks the
     * syntax.
     */
    private DTDParserDelegate m_delegate;
    /**
     * Supplies the QName objects for element names that appear in content models and mixed
     * content.
     */
    protected QNameTable m_nameTable;
    /**
     * Used only by resolve, which reads the text of external parameter entities. Without a
     * resolver, declaring such an entity throws an IOException.
     */
    protected EntityResolver m_entityResolver;

    /**
     * Wraps the byte stream in an AutoDetectionXMLStream with both boolean options set, then
     * continues through the XMLStream constructor.
     */
    public DTDParser(InputStream in)
        throws IOException
    {
        this(new AutoDetectionXMLStream(in, true, true));
    }
    
    /**
     * Wraps the reader in a plain XMLStream with both boolean options set.
     */
    public DTDParser(Reader reader)
    {
        this(new XMLStream(reader, true, true));
    }

    /**
     * Builds a parser with no entity resolver; one can be added later with setEntityResolver.
     */
    public DTDParser(XMLStream xmlStream)
    {
        this(xmlStream, null);
    }

    /**
     * Configures the stream for DTD rules: parameter entity references are expanded and general
     * entity references are not. The scratch structures start empty, so each parser instance keeps
     * its own duplicate and notation state across calls.
     */
    public DTDParser(XMLStream xmlStream, EntityResolver entityResolver)
    {
        super(xmlStream);
        m_entityResolver = entityResolver;
        // The order matters for later parsing: the matchers turn parameter entities off and back
        // on around names, comments and literals, and they expect expansion to be on when they
        // start.
        m_stream.enableParameterEntities();
        m_stream.disableGeneralEntities();
        m_uniqueSet = new HashMap();
        m_attributeSpec = new AttributeSpec();
        m_notations = new ArrayList();
        m_delegate = null;
        m_nameTable = new QNameTable();
    }

    /**
     * Reads a complete external DTD. A leading XML declaration is optional, but the first
     * non-whitespace character must be '<', so empty input fails with illegalCharacterInProlog.
     * Declarations are then read until end of input.
     */
    public void parse() throws Exception, IOException, WellFormedException
    {
        try 
        {
            // The events fire in this order: startDocument, the optional xmlDeclaration, one event
            // per declaration, endDocument. If AbortException is thrown, endDocument is skipped.
            startDocument();
            matchXMLDeclaration();
            matchDeclarations(false);
            endDocument();
        } 
        catch (AbortException abort)
        {
            // parsing was aborted; stop silently
        }
    }

    /**
     * Reads declarations as for an internal subset. There is no XML declaration step, and
     * matchDeclarations(true) stops at the first ']' at declaration level, consuming it. Reaching
     * end of input before that ']' is an unexpectedEndOfFile error.
     */
    public void parseInternal() throws Exception, IOException, WellFormedException
    {
        try 
        {
            startDocument();
            matchDeclarations(true);
            endDocument();
        } 
        catch (AbortException abort)
        {
            // parsing was aborted; stop silently
        }
    }
    
    /**
     * Replaces the receiver of all later events; passing null turns the events off.
     */
    public final void setDelegate(DTDParserDelegate delegate)
    {
        m_delegate = delegate;
    }
    
    /**
     * Takes effect for external parameter entities declared after this call.
     */
    public final void setEntityResolver(EntityResolver resolver)
    {
        m_entityResolver = resolver;
    }

    /**
     * The hooks from here to generalEntityDeclaration forward their arguments to the delegate
     * unchanged when one is set. Subclasses can override them to build objects instead.
     */
    protected void startDocument() throws Exception
    {
        if (m_delegate != null)
        {
            m_delegate.startDocument();
        }
    }

    protected void endDocument() throws Exception
    {
        if (m_delegate != null)
        {
            m_delegate.endDocument();
        }
    }

    protected void processingInstruction(CharArrayReference target,
                                         CharArrayReference data)
        throws Exception
    {
        if (m_delegate != null)
        {
            m_delegate.processingInstruction(target, data);
        }
    }

    protected void comment(CharArrayReference data)
        throws Exception
    {
        if (m_delegate != null)
        {
            m_delegate.comment(data);
        }
    }

    protected void xmlDeclaration(CharArrayReference version,
                                  CharArrayReference encoding,
                                  CharArrayReference standalone)
        throws Exception
    {
        if (m_delegate != null)
        {
            m_delegate.xmlDeclaration(version, encoding, standalone);
        }
    }

    protected void elementDeclaration(CharArrayReference name,
                                      ContentSpec contentSpec)
        throws Exception
    {
        if (m_delegate != null)
        {
            m_delegate.elementDeclaration(name, contentSpec);
        }
    }

    /**
     * attributeSpec is the shared m_attributeSpec, and its contents are replaced at the next
     * ATTLIST.
     */
    protected void attributeList(CharArrayReference name,
                                 AttributeSpec attributeSpec)
        throws Exception
    {
        if (m_delegate != null)
        {
            m_delegate.attributeList(name, attributeSpec);
        }
    }

    /**
     * isPublic is true when the notation was declared with PUBLIC. In that case systemId may be
     * null; with SYSTEM, publicId is always null.
     */
    protected void notationDeclaration(CharArrayReference name,
                                       boolean  isPublic,
                                       CharArrayReference publicId,
                                       CharArrayReference systemId)
        throws Exception
    {
        if (m_delegate != null)
        {
            m_delegate.notationDeclaration(name, isPublic, publicId, systemId);
        }
    }

    protected void parameterEntityDeclaration(CharArrayReference name,
                                              CharArrayReference value)
        throws Exception
    {
        if (m_delegate != null)
        {
            m_delegate.parameterEntityDeclaration(name, value);
        }
    }

    /**
     * Reports an external parameter entity. publicId is null for the SYSTEM form, and the resolved
     * text is handed only to the stream, not to this hook.
     */
    protected void parameterEntityDeclaration(CharArrayReference name,
                                              CharArrayReference publicId,
                                              CharArrayReference systemId)
        throws Exception
    {
        if (m_delegate != null)
        {
            m_delegate.parameterEntityDeclaration(name, publicId, systemId);
        }
    }

    protected void generalEntityDeclaration(CharArrayReference name,
                                            CharArrayReference value)
        throws Exception
    {
        if (m_delegate != null)
        {
            m_delegate.generalEntityDeclaration(name, value);
        }
    }

    /**
     * ndata is null unless the declaration ends with an NDATA clause; publicId is null for the
     * SYSTEM form.
     */
    protected void generalEntityDeclaration(CharArrayReference name,
                                            CharArrayReference publicId,
                                            CharArrayReference systemId,
                                            CharArrayReference ndata)
        throws Exception
    {
        if (m_delegate != null)
        {
            m_delegate.generalEntityDeclaration(name, publicId, systemId, ndata);
        }
    }

    /**
     * Main dispatch loop. Each pass skips whitespace, classifies the construct by its first two to
     * four characters, and pushes back exactly the characters it read so the chosen matcher can
     * match the full opening text. With conditional true, a ']' at declaration level ends the
     * loop, consumed, and end of input is an error; with conditional false, only end of input ends
     * it.
     */
    private void matchDeclarations(boolean conditional) 
        throws Exception, IOException, WellFormedException
    {
        char ch;

        for (;;)
        {
            while (CharacterClasses.isWhitespace((ch = getNextChar())));
            if (ch == '\uffff')
            {
                if (conditional)
                {
                    throw WellFormedException.unexpectedEndOfFile(
                        m_stream.getLineNumber(), m_stream.getLineOffset());
                }
                break;
            }
            else if (conditional && ch == ']')
            {
                break;
            }

            if (ch != '<') 
            {
                throw illegalCharacter(ch);
            }
            
            ch = getNextChar();
            if (ch == '!')
            {
                ch = getNextChar();
                if (ch == '-')
                {
                    // Pushes back "<!-" so matchComment can check all four opening characters
                    // itself.
                    pushBackChar(3);
                    matchComment();
                }
                else if (ch == XMLParserConstants.ELEMENT[0])
                {
                    ch = getNextChar();
                    if (ch == XMLParserConstants.ELEMENT[1])
                    {
                        pushBackChar(4);
                        matchElementDeclaration();
                    }
                    else if (ch == XMLParserConstants.ENTITY[1])
                    {
                        pushBackChar(4);
                        matchEntityDeclaration();
                    }
                    else 
                    {
                        throw illegalCharacter(ch);
                    }
                }
                else if (ch == XMLParserConstants.ATTLIST[0])
                {
                    pushBackChar(3);
                    matchAttList();
                }
                else if (ch == XMLParserConstants.NOTATION[0])
                {
                    pushBackChar(3);
                    matchNotation();
                }
                else if (ch == '[')
                {
                    pushBackChar(3);
                    matchConditionalSection();
                }
                else
                {
                    throw illegalCharacter(ch);
                }
            }
            else if (ch == '?')
            {
                // Pushes back "<?" for matchProcessingInstruction, which reads the target name
                // from the start.
                pushBackChar(2);
                matchProcessingInstruction();
            }
            else
            {
                throw illegalCharacter(ch);
            }
        }
        // Runs at the end of every call, including each nested INCLUDE section. The check
        // therefore covers every NDATA reference collected so far, against the notations declared
        // so far.
        postValidate();
    }

    /**
     * Throws notationDoesNotExist at the position of the first NDATA reference whose name has no
     * NOTATION entry in m_uniqueSet. The list is not emptied, so references already checked are
     * checked again on later runs.
     */
    private final void postValidate() throws WellFormedException
    {
        Iterator ids = m_notations.iterator();
        Declaration notation;
        Declaration reference;

        while (ids.hasNext())
        {
            reference = (Declaration) ids.next();
            notation = getNotation(reference.getName());
            if (notation == null)
            {
                throw WellFormedException.notationDoesNotExist(
                    reference.getName().toString(),
                    reference.getLineNumber(), 
                    reference.getLineOffset());
            }
        }
    }
    
    /**
     * Parses "<![ keyword [ ... ]]>". IGNORE and INCLUDE share their first letter, so the second
     * letter picks the branch. An IGNORE body is skipped without parsing until a ']' followed
     * directly by "]>" is found. An INCLUDE body is parsed by a recursive matchDeclarations(true),
     * which consumes the first ']' and leaves "]>" to be checked here.
     */
    private void matchConditionalSection() 
        throws Exception, IOException, WellFormedException
    {
        char ch;
        
        match("<![");
        // Allows at most one whitespace character between "<![" and the keyword; a non-whitespace
        // character is returned to the stream.
        if (!CharacterClasses.isWhitespace((ch = getNextChar())))
        {
            pushBackChar();
        }
        if ((ch = getNextChar()) != "IGNORE".charAt(0)) 
        {
            throw illegalCharacter(ch);
        }
        if ((ch = getNextChar()) == "IGNORE".charAt(1)) 
        {
            // Returns the two letters already read so match checks the whole IGNORE keyword.
            pushBackChar(2);
            match("IGNORE");
            ch = getNextChar();
            // After IGNORE, either one whitespace character followed directly by '[' or '[' itself
            // must follow.
            if (CharacterClasses.isWhitespace(ch))
            {
                ch = getNextChar();
                if (ch == '[')
                {
                    for (;;)
                    {
                        ch = getNextChar();
                        if (ch == '\uffff')
                        {
                            throw WellFormedException.unexpectedEndOfFile(
                                m_stream.getLineNumber(), m_stream.getLineOffset());
                        }
                        else if (ch == ']')
                        {
                            // Reads the next two characters after a ']'. Only "]]>" ends the
                            // section; if they do not match, both characters are discarded and
                            // scanning continues after them.
                            char test = getNextChar();
                            char test2 = getNextChar();
                            if (test == ']' && test2 == '>')
                            {
                                return;
                            }
                        }
                    }
                }
                else
                {
                    throw illegalCharacter(ch);
                }
            }
            else if (ch == '[')
            {
                for (;;)
                {
                    ch = getNextChar();
                    if (ch == '\uffff')
                    {
                        throw WellFormedException.unexpectedEndOfFile(
                            m_stream.getLineNumber(), m_stream.getLineOffset());
                    }
                    else if (ch == ']')
                    {
                        char test = getNextChar();
                        char test2 = getNextChar();
                        if (test == ']' && test2 == '>')
                        {
                            return;
                        }
                    }
                }
            }
            else
            {
                throw illegalCharacter(ch);
            }
        }
        else
        {
            // Any second letter other than IGNORE's is treated as INCLUDE, and match throws if the
            // full keyword is not there.
            pushBackChar(2);
            match("INCLUDE");
            ch = getNextChar();
            if (CharacterClasses.isWhitespace(ch))
            {
                ch = getNextChar();
                if (ch != '[')
                {
                    throw illegalCharacter(ch);
                }
            }
            else if (ch != '[')
            {
                throw illegalCharacter(ch);
            }
            // Example: for "<![INCLUDE[<!ELEMENT a EMPTY>]]>" the nested call reports element a,
            // consumes the first ']', and leaves "]>" for the two checks that follow.
            matchDeclarations(true);
            char test = getNextChar();
            char test2 = getNextChar();
            if (test != ']')
            {
                throw illegalCharacter(test);
            }
            if (test2 != '>')
            {
                throw illegalCharacter(test2);
            }
        }
    }

    /**
     * Parses "<!ELEMENT name contentspec>". The element is registered before its content model is
     * read, so a repeated name fails even when the first declaration came from another run on this
     * parser. The position is captured before match so the duplicate error points at the start of
     * the declaration.
     */
    private void matchElementDeclaration() 
        throws Exception, IOException, WellFormedException
    {
        int lineNumber = m_stream.getLineNumber();
        int lineOffset = m_stream.getLineOffset();
        char ch;
        
        match("<!ELEMENT");
        CharArrayReference elementName = matchName();

        Declaration elem = getElement(elementName);
        if (elem != null)
        {
            throw WellFormedException.duplicateElement(elementName.toString(), 
                                                       lineNumber,
                                                       lineOffset);
        }
        addElement(elementName, lineNumber, lineOffset);

        // Any whitespace after the content spec is allowed, but the next other character must be
        // '>' or the declaration is rejected before the event fires.
        ContentSpec contentSpec = matchContentSpec();
        while (CharacterClasses.isWhitespace((ch = getNextChar())));
        if (ch != '>')
        {
            throw illegalCharacter(ch);
        }
        else
        {
            elementDeclaration(elementName, contentSpec);
        }
    }

    /**
     * Returns a new ContentSpec for a parenthesised model, or the shared ContentSpec.EMPTY or
     * ContentSpec.ANY constants for those keywords, checked letter by letter against the keyword
     * constants. Any other first character is consumed and null is returned.
     */
    private ContentSpec matchContentSpec() 
        throws IOException, WellFormedException
    {
        char ch;
        
        while (CharacterClasses.isWhitespace((ch = getNextChar())));
        ContentSpec contentSpec = null;
        if (ch == '(')
        {
            while (CharacterClasses.isWhitespace((ch = getNextChar())));
            // '#' can only start #PCDATA, so the group is treated as mixed content; anything else
            // is a children model. The character is returned to the stream for either matcher.
            if (ch == '#')
            {
                pushBackChar();
                contentSpec = matchMixedContent();
            }
            else
            {
                pushBackChar();
                contentSpec = matchChildContent();
            }
        }
        else if (ch == XMLParserConstants.EMPTY[0])
        {
            for (int i = 1; i < XMLParserConstants.EMPTY.length; i++)
            {
                if ((ch = getNextChar()) != XMLParserConstants.EMPTY[i])
                {
                    throw illegalCharacter(ch);
                }
            }
            contentSpec = ContentSpec.EMPTY;
        }
        else if (ch == XMLParserConstants.ANY[0])
        {
            for (int i = 1; i < XMLParserConstants.ANY.length; i++)
            {
                if ((ch = getNextChar()) != XMLParserConstants.ANY[i])
                {
                    throw illegalCharacter(ch);
                }
            }
            contentSpec = ContentSpec.ANY;
        }
        return contentSpec;
    }

    /**
     * Parses "#PCDATA ( '|' name )* ')' ['*']" after the opening '(' has been read. Example:
     * "(#PCDATA|a|b)*" gives a mixed spec whose root is a choice of a and b with minimum 0 and
     * maximum "unbounded". "(#PCDATA)" gives a mixed spec with a null root.
     */
    private ContentSpec matchMixedContent()
        throws IOException, WellFormedException
    {
        char ch;
        ContentSpec contentSpec = new ContentSpec();
        match("#PCDATA");
        contentSpec.setIsMixed(true);
        ChoiceParticle choiceParticle = new ChoiceParticle();
        while (CharacterClasses.isWhitespace((ch = getNextChar())));
        while (ch != ')') 
        {
            if (ch == '|')
            {
                // matchName is expected to consume any whitespace between '|' and the name.
                CharArrayReference element = matchName();
                QName child = m_nameTable.get(null, element);
                try
                {
                    // ValidationException from add is discarded, so a name that add refuses is
                    // silently left out of the choice.
                    choiceParticle.add(null, new AtomicParticle(child));
                }
                catch (ValidationException validationException) {}
            }
            else
            {
                throw illegalCharacter(ch);
            }
            while (CharacterClasses.isWhitespace((ch = getNextChar())));
        }
        // Only '*' is recognised after the closing parenthesis; any other character is pushed back
        // for the caller's '>' check.
        ch = getNextChar();
        if (ch == '*')
        {
            choiceParticle.setMinimum(0);
            choiceParticle.setMaximum("unbounded");
        }
        else
        {
            pushBackChar();
        }
        contentSpec.setRoot(
            (choiceParticle.isEmpty()) ? null : choiceParticle);
        return contentSpec;
    }

    /**
     * Builds a non-mixed spec whose root is the particle tree from matchParticle(true). Whitespace
     * is skipped and pushed back here because the opening '(' was already consumed by
     * matchContentSpec.
     */
    private ContentSpec matchChildContent()
        throws IOException, WellFormedException
    {
        ContentSpec contentSpec = new ContentSpec();
        contentSpec.setIsMixed(false);
        
        while (CharacterClasses.isWhitespace(getNextChar()));
        pushBackChar();
        Particle root = matchParticle(true);
        contentSpec.setRoot(root);
        return contentSpec;
    }

    /**
     * Recursive descent over a children content model. start true means the caller has already
     * consumed the opening '('; start false means a particle begins at the next non-whitespace
     * character, either a nested '(' group or a name. The first separator in a group fixes it as a
     * sequence or a choice, and a later different separator throws mixedChoiceAndSequence. Each
     * member is added when the separator after it is read, and the last member only after ')'.
     */
    private Particle matchParticle(boolean start) 
        throws IOException, WellFormedException
    {
        char ch = 0;
        if (!start)
        {
            while (CharacterClasses.isWhitespace((ch = getNextChar())));
        }

        if (start || ch == '(')
        {
            while (CharacterClasses.isWhitespace(getNextChar()));
            // Returns the first non-whitespace character to the stream so the recursive
            // matchParticle(false) sees it.
            pushBackChar();
            ContainerParticle topParticle = null;
            for (;;)
            {
                Particle parsedParticle = matchParticle(false);
                
                while (CharacterClasses.isWhitespace((ch = getNextChar())));
                if (ch == ',')
                {
                    if (topParticle == null)
                    {
                        // A ',' after the first member creates the sequence. Later ',' separators
                        // must find the same container type.
                        topParticle = new SequenceParticle();
                    }
                    // 4 is the class id of a sequence
                    else if (topParticle.getClassId() != SequenceParticle.CLASS)
                    {
                        throw WellFormedException.mixedChoiceAndSequence(
                            m_stream.getLineNumber(), m_stream.getLineOffset());
                    }
                    try
                    {
                        topParticle.add(null, parsedParticle);
                    }
                    catch (ValidationException validationException) {}
                }
                else if (ch == '|')
                {
                    if (topParticle == null)
                    {
                        topParticle = new ChoiceParticle();
                    }
                    // 5 is the class id of a choice
                    else if (topParticle.getClassId() != ChoiceParticle.CLASS)
                    {
                        throw WellFormedException.mixedChoiceAndSequence(
                            m_stream.getLineNumber(), m_stream.getLineOffset());
                    }
                    try
                    {
                        topParticle.add(null, parsedParticle);
                    }
                    catch (ValidationException validationException) {}
                }
                else if (ch == '\uffff')
                {
                    throw WellFormedException.unexpectedEndOfFile(
                        m_stream.getLineNumber(), m_stream.getLineOffset());
                }
                else if (ch == ')')
                {
                    ch = getNextChar();
                    // A group with one member and no separators returns that member itself. For
                    // "(a)*", the atomic particle a gets minimum 0 and maximum "unbounded".
                    Particle retval = (topParticle != null) ? topParticle : parsedParticle;
                    // Trailing occurrence markers map as follows: '*' to 0..unbounded, '?' to 0..1
                    // and '+' to 1..unbounded. Anything else is pushed back for the enclosing
                    // level.
                    if (ch == '*')
                    {
                        retval.setMinimum(0);
                        retval.setMaximum("unbounded");
                    }
                    else if (ch == '?')
                    {
                        retval.setMinimum(0);
                        retval.setMaximum(1);
                    }
                    else if (ch == '+')
                    {
                        retval.setMinimum(1);
                        retval.setMaximum("unbounded");
                    }
                    else
                    {
                        pushBackChar();
                    }
                    // The last member is added after the occurrence is set. Example: for "(a,
                    // b)*", a is added on ',', then b is parsed, and at ')' the sequence is set to
                    // 0..unbounded before b is added to it.
                    if (topParticle != null)
                    {
                        try { topParticle.add(null, parsedParticle); }
                        catch (ValidationException validationException) {}
                    }
                    return retval;
                }
                else
                {
                    throw illegalCharacter(ch);
                }
            }
        }
        else
        {
            // Builds the name in the scratch buffer from a legal name start and then name
            // characters. The character that ends the name is checked as an occurrence marker or
            // pushed back.
            if (CharacterClasses.isLegalNameStart(ch))
            {
                m_stringBuffer1.append(ch);
                while (CharacterClasses.isNameCharacter((ch = getNextChar())))
                {
                    m_stringBuffer1.append(ch);
                }
                QName name = m_nameTable.get(null, m_stringBuffer1);
                AtomicParticle atomic = new AtomicParticle(name);
                // The buffer is cleared only after the QName has been obtained from it, so the
                // shared scratch buffer is empty again for the next particle.
                m_stringBuffer1.clear();
                if (ch == '*')
                {
                    atomic.setMinimum(0);
                    atomic.setMaximum("unbounded");
                }
                else if (ch == '?')
                {
                    atomic.setMinimum(0);
                    atomic.setMaximum(1);
                }
                else if (ch == '+')
                {
                    atomic.setMinimum(1);
                    atomic.setMaximum("unbounded");
                }
                else
                {
                    pushBackChar();
                }
                return atomic;
            }
            else
            {
                throw illegalCharacter(ch);
            }
        }
    }
    
    /**
     * Parses internal, PUBLIC and SYSTEM entity declarations, with an optional NDATA clause for
     * external general entities. Each form must end in '>' before it is registered with the stream
     * or addEntity and reported to the hooks.
     */
    private void matchEntityDeclaration()
        throws Exception, IOException, WellFormedException
    {
        match("<!ENTITY");
        // Expansion is switched off so a '%' after the keyword is read as the parameter entity
        // marker instead of starting a reference. It is switched back on once the name is read, so
        // references inside the literal are expanded.
        m_stream.disableParameterEntities();
        char ch;
        boolean parameterEntity;
        while (CharacterClasses.isWhitespace((ch = getNextChar())));
        if (ch == '%')
        {
            parameterEntity = true;
        }
        else
        {
            pushBackChar();
            parameterEntity = false;
        }
        CharArrayReference entityName = matchName();
        m_stream.enableParameterEntities();
        while (CharacterClasses.isWhitespace((ch = getNextChar())));
        if (ch == '\'' || ch == '"')  
        {
            char quoteChar = ch;
            ch = getNextChar();
            // A quote character that came from an expanded entity does not end the literal; only a
            // literal quote in the source does.
            while (ch != quoteChar || m_stream.lastCharacterWasEntity()) 
            {
                if (ch == '\uffff')
                {
                    throw WellFormedException.unexpectedEndOfFile(
                        m_stream.getLineNumber(),
                        m_stream.getLineOffset());
                }
                m_stringBuffer1.append(ch);
                ch = getNextChar();
            }
            // The value is copied before the scratch buffer is cleared, because the stream and the
            // hooks keep it after this method returns.
            CharArrayReference resolvedValue = 
                m_stringBuffer1.copy(false);
            m_stringBuffer1.clear();
            while (CharacterClasses.isWhitespace((ch = getNextChar())));
            if (ch == '>')
            {
                if (parameterEntity) 
                {
                    // The stream records the replacement text so later '%name;' references expand
                    // to it; the hook only reports the declaration.
                    m_stream.addParameterEntity(entityName, resolvedValue);
                    parameterEntityDeclaration(entityName, resolvedValue);
                }
                else 
                {
                    // addEntity is given the literal value, and for the external forms below the
                    // public or system identifier.
                    addEntity(entityName, resolvedValue);
                    generalEntityDeclaration(entityName,
                                             resolvedValue);
                }
            }
            else
            {
                throw illegalCharacter(ch);
            }
        }
        else if (ch == XMLParserConstants.PUBLIC[0]) 
        {
            pushBackChar();
            match("PUBLIC");
            CharArrayReference publicId = matchPublicId();
            CharArrayReference systemId = matchSystemLiteral();
            CharArrayReference ndata = null;
            if (!parameterEntity)
            {
                while (CharacterClasses.isWhitespace((ch = getNextChar())));
                pushBackChar();
                // The first letter of the NOTATION keyword is the cue for NDATA; match("NDATA")
                // then requires the full keyword. The position recorded before the keyword is used
                // by postValidate's error.
                if (ch == XMLParserConstants.NOTATION[0])
                {
                    int lineNumber = m_stream.getLineNumber();
                    int lineOffset = m_stream.getLineOffset();
                    match("NDATA");
                    ndata = matchName();
                    // 2 marks a notation declaration
                    m_notations.add(
                        new Declaration(2,
                                        ndata,
                                        lineNumber, 
                                        lineOffset));
                }
            }
            while (CharacterClasses.isWhitespace((ch = getNextChar())));
            if (ch == '>')
            {
                CharArrayReference value;
                if (parameterEntity) 
                {
                    // An external parameter entity is read at declaration time through resolve, so
                    // a missing resolver or unreadable entity fails here before any event fires.
                    value = resolve(systemId);
                    m_stream.addParameterEntity(entityName, value);
                    parameterEntityDeclaration(entityName, 
                                               publicId, 
                                               systemId);
                }
                else 
                {
                    addEntity(entityName, publicId);
                    generalEntityDeclaration(entityName, 
                                             publicId, 
                                             systemId,
                                             ndata);
                }
            }
            else
            {
                throw illegalCharacter(ch);
            }
        }
        else if (ch == XMLParserConstants.SYSTEM[0]) 
        {
            pushBackChar();
            match("SYSTEM");
            CharArrayReference systemId = matchSystemLiteral();
            CharArrayReference ndata = null;
            if (!parameterEntity)
            {
                while (CharacterClasses.isWhitespace((ch = getNextChar())));
                pushBackChar();
                // Same NDATA handling as the PUBLIC form; only general entities may carry NDATA.
                if (ch == XMLParserConstants.NOTATION[0])
                {
                    int lineNumber = m_stream.getLineNumber();
                    int lineOffset = m_stream.getLineOffset();
                    match("NDATA");
                    ndata = matchName();
                    // 2 marks a notation declaration
                    m_notations.add(
                        new Declaration(2,
                                        ndata,
                                        lineNumber, 
                                        lineOffset));
                }
            }
            while (CharacterClasses.isWhitespace((ch = getNextChar())));
            if (ch == '>')
            {
                if (parameterEntity) 
                {
                    CharArrayReference value = 
                        resolve(systemId);
                    m_stream.addParameterEntity(entityName, 
                                                value);   
                    parameterEntityDeclaration(entityName,
                                               null,
                                               systemId);
                }
                else
                {
                    addEntity(entityName, systemId);
                    generalEntityDeclaration(entityName,
                                             null,
                                             systemId,
                                             ndata);
                }
            }
            else
            {
                throw illegalCharacter(ch);
            }
        }
        else 
        {
            throw illegalCharacter(ch);
        }
        while (CharacterClasses.isWhitespace(ch))
        {
            ch = getNextChar();
        }
        if (ch != '>')
        {
            throw illegalCharacter(ch);
        }
    }

    /**
     * Parses "<!ATTLIST element definitions>" and reports the element name with the attribute
     * definitions collected in m_attributeSpec.
     */
    private void matchAttList() 
        throws Exception, IOException, WellFormedException
    {
        char ch;
        
        match("<!ATTLIST");
        CharArrayReference elementName = matchName();
        matchAttributeDefinitions();

        while (CharacterClasses.isWhitespace(ch = getNextChar()));
        if (ch == '>')
        {
            attributeList(elementName, m_attributeSpec);
        }
        else
        {
            throw illegalCharacter(ch);
        }
    }

    /**
     * Collects attribute definitions until '>' is seen, pushing it back for matchAttList's own
     * check. Zero definitions is accepted and reports an empty spec. End of input inside the list
     * throws unexpectedEndOfFile.
     */
    private void matchAttributeDefinitions() 
        throws Exception, IOException, WellFormedException
    {
        m_attributeSpec.clear();
        char ch;

        for (;;)
        {
            while (CharacterClasses.isWhitespace((ch = getNextChar())));
            
            if (ch == '>')
            {
                pushBackChar();
                break;
            }
            else if (ch == '\uffff')
            {
                throw WellFormedException.unexpectedEndOfFile(
                    m_stream.getLineNumber(), m_stream.getLineOffset());
            }
            
            pushBackChar();
            matchAttributeDefinition();
        }
    }

    /**
     * Reads one "name type default" triple. Extra text such as the enumeration body or the default
     * value is collected in the two scratch buffers and copied out. An empty buffer becomes null,
     * so a keyword type with #REQUIRED passes null for both extra values.
     */
    private void matchAttributeDefinition()
        throws Exception, IOException, WellFormedException
    {
        CharArrayReference name = matchName();
        
        while (CharacterClasses.isWhitespace(getNextChar()));
        pushBackChar();
        // matchAttributeType also uses m_stringBuffer1 internally to collect a keyword type, and
        // clears it afterwards. For keyword types the extra type text therefore ends up empty and
        // typeAdditional is null.
        int type = matchAttributeType(m_stringBuffer1);
        int usage = matchAttributeDecl(m_stringBuffer2);
        CharArrayReference typeAdditional = 
            (m_stringBuffer1.length() != 0) ? m_stringBuffer1.copy(false) : null;
        CharArrayReference declAdditional = 
            (m_stringBuffer2.length() != 0) ? m_stringBuffer2.copy(false) : null;
        m_stringBuffer1.clear();
        m_stringBuffer2.clear();
        m_attributeSpec.add(name, type, typeAdditional, usage, declAdditional);
    }
    
    /**
     * Returns -1 for an enumeration "( ... )" and -2 for "NOTATION ( ... )", in both cases
     * appending the raw characters between the parentheses to additional. Otherwise it returns the
     * id DTDTypes.getTypeId gives the keyword. Characters inside the parentheses other than '|'
     * must pass the class mask, or illegalCharacter is thrown. The closing ')' is consumed.
     */
    private int matchAttributeType(UnsyncStringBuffer additional) 
        throws IOException, WellFormedException
    {
        int type = 0;
        char ch;
        
        while (CharacterClasses.isWhitespace((ch = getNextChar())));
        if (ch == '(')
        {
            // enumerated type
            type = -1;
            final short legalValueMask = 160;
            ch = getNextChar();
            while (ch != ')')
            {
                if (CharacterClasses.isOfType(ch, legalValueMask) ||
                    ch == '|')
                {
                    additional.append(ch);
                }
                else
                {
                    throw illegalCharacter(ch);
                }
                ch = getNextChar();
            }
        }
        else if (ch == XMLParserConstants.NOTATION[0])
        {
            // Only the second letter separates NOTATION from another keyword with the same first
            // letter. On a mismatch the second letter is pushed back and ch still holds the first,
            // so the keyword loop below reads the whole word.
            if (getNextChar() == XMLParserConstants.NOTATION[1])
            {
                pushBackChar(2);
                match(XMLParserConstants.NOTATION);
                // notation type
                type = -2;
                while (CharacterClasses.isWhitespace((ch = getNextChar())));
                final short legalValueMask = 160;
                if (ch == '(')
                {
                    ch = getNextChar();
                    while (ch != ')')
                    {
                        if (CharacterClasses.isOfType(ch, legalValueMask) ||
                            ch == '|')
                        {
                            additional.append(ch);
                        }
                        else
                        {
                            throw illegalCharacter(ch);
                        }
                        ch = getNextChar();
                    }
                }
                else
                {
                    throw illegalCharacter(ch);
                }
            }
            else
            {
                m_stream.pushBackChar();
            }
        }
        
        if (type == 0)
        {
            // Gathers letters only. The first non-letter character ends the keyword and is
            // consumed, and the next call skips whitespace.
            while (CharacterClasses.isLetter(ch))
            {
                m_stringBuffer1.append(ch);
                ch = getNextChar();
            }
            CharArrayReference entityName = m_stringBuffer1.copy(false);
            m_stringBuffer1.clear();
            type = DTDTypes.getTypeId(entityName);
            // A keyword that DTDTypes does not know maps to 0 and is reported with its text and
            // the current position.
            if (type == 0)
            {
                throw WellFormedException.illegalType(entityName.toString(),
                                                      m_stream.getLineNumber(),
                                                      m_stream.getLineOffset());
            }
        }
        
        return type;
    }

    /**
     * Returns 2 for #REQUIRED, 3 for #IMPLIED, 1 for #FIXED and 4 for a plain default. For #FIXED
     * and the plain default, a quoted literal must follow; its text without the quotes is appended
     * to additional, and '<' inside it is rejected.
     */
    private int matchAttributeDecl(UnsyncStringBuffer additional) 
        throws IOException, WellFormedException
    {
        char ch;
        int type;
        boolean hasDefaultValue;
        while (CharacterClasses.isWhitespace((ch = getNextChar())));
        if (ch == '#')
        {
            char[] str;
            ch = getNextChar();
            if (ch == XMLParserConstants.REQUIRED[0])
            {
                str = XMLParserConstants.REQUIRED;
                type = 2;
                hasDefaultValue = false;
            }
            else if (ch == XMLParserConstants.IMPLIED[0])
            {
                str = XMLParserConstants.IMPLIED;
                type = 3;
                hasDefaultValue = false;
            }
            else if (ch == XMLParserConstants.FIXED[0])
            {
                str = XMLParserConstants.FIXED;
                type = 1;
                hasDefaultValue = true;
            }
            else
            {
                throw illegalCharacter(ch);
            }
            // The first letter chose the keyword; the rest is matched one character at a time, so
            // "#REQ" followed by anything else throws at the first differing character.
            for (int i = 1; i < str.length; i++)
            {
                if ((ch = getNextChar()) != str[i])
                {
                    throw illegalCharacter(ch);
                }
            }
        }
        else
        {
            // plain default value
            type = 4;
            hasDefaultValue = true;
            pushBackChar();
        }
        
        if (hasDefaultValue)
        {
            while (CharacterClasses.isWhitespace((ch = getNextChar())));
            if (ch == '"' || ch == '\'')
            {
                // Parameter entity references are not expanded inside the default value, and
                // expansion is switched back on after the closing quote. A thrown error leaves
                // expansion off.
                m_stream.disableParameterEntities();
                char quoteChar = ch;
                ch = getNextChar();
                while (ch != quoteChar)
                {
                    if (ch == '<')
                    {
                        throw illegalCharacter(ch);
                    }
                    if (ch == '\uffff')
                    {
                        throw WellFormedException.unexpectedEndOfFile(
                            m_stream.getLineNumber(), m_stream.getLineOffset());
                    }
                    additional.append(ch);
                    ch = getNextChar();
                }
                m_stream.enableParameterEntities();
            }
            else
            {
                throw illegalCharacter(ch);
            }
        }
        
        return type;
    }
    
    /**
     * Parses "<!NOTATION name SYSTEM literal>" or "<!NOTATION name PUBLIC pubid [literal]>". The
     * notation is registered before its identifiers are checked, so later NDATA references to it
     * pass postValidate, and a repeat of the name throws duplicateNotation at the start of the
     * declaration.
     */
    private void matchNotation()
        throws Exception, IOException, WellFormedException
    {
        int lineNumber = m_stream.getLineNumber();
        int lineOffset = m_stream.getLineOffset();
        
        match("<!NOTATION");
        CharArrayReference notationName = matchName();
        Declaration notation = getNotation(notationName);
        if (notation != null) 
        {
            throw WellFormedException.duplicateNotation(
                notationName.toString(), lineNumber, lineOffset);
        }
        else 
        {
            addNotation(notationName, lineNumber, lineOffset);
        }
        
        char ch;
        while (CharacterClasses.isWhitespace((ch = getNextChar())));
        boolean hasPublicId;
        if (ch == XMLParserConstants.SYSTEM[0])
        {
            pushBackChar();
            match("SYSTEM");
            hasPublicId = false;
        }
        else if (ch == XMLParserConstants.PUBLIC[0]) 
        {
            pushBackChar();
            match("PUBLIC");
            hasPublicId = true;
        }
        else
        {
            throw illegalCharacter(ch);
        }
        
        CharArrayReference publicId = null;
        CharArrayReference systemId = null;
        
        // With PUBLIC the system literal is optional: a '>' right after the public id is pushed
        // back and systemId stays null.
        if (hasPublicId)
        {
            publicId = matchPublicId();
            while (CharacterClasses.isWhitespace((ch = getNextChar())));
            if (ch != '>')
            {
                pushBackChar();
                systemId = matchSystemLiteral();
            }
            else 
            {
                pushBackChar();
            }
        }
        else
        {
            systemId = matchSystemLiteral();
        }
        
        while (CharacterClasses.isWhitespace((ch = getNextChar())));
        if (ch != '>')
        {
            throw illegalCharacter(ch);
        }
        
        notationDeclaration(notationName, hasPublicId, publicId, systemId);
    }

    /**
     * Reads one pseudo-attribute of an XML declaration: the name goes into name and the unquoted
     * value into value, and both are appended without clearing. It returns false with the
     * terminator pushed back when '>', '?' or '/' comes where a name would start, which ends the
     * caller's loop.
     */
    private boolean matchAttribute(UnsyncStringBuffer name, UnsyncStringBuffer value)
        throws IOException, WellFormedException
    {
        //this should be used for XML-Dec processing instructions only
        char ch;
        
        while (CharacterClasses.isWhitespace((ch = getNextChar())));
        if (CharacterClasses.isLegalNameStart(ch))
        {
            name.append(ch);
            while (CharacterClasses.isNameCharacter((ch = getNextChar())))
            {
                name.append(ch);
            }

            // Whitespace is allowed on both sides of '='.
            while (CharacterClasses.isWhitespace(ch))
            {
                ch = getNextChar();
            }
            if (ch != '=')
            {
                throw illegalCharacter(ch);
            }

            while (CharacterClasses.isWhitespace((ch = getNextChar())));
            // The same quote character must close the value; the other kind may appear inside it.
            char quoteChar = ch;
            if (ch != '"' && ch != '\'')
            {
                throw illegalCharacter(ch);
            }

            ch = getNextChar();
            while (ch != quoteChar)
            {
                if (ch == '\uffff')
                {
                    throw WellFormedException.unexpectedEndOfFile(
                        m_stream.getLineNumber(), m_stream.getLineOffset());
                }
                value.append(ch);
                ch = getNextChar();
            }

            return true;
        }
        else if (ch == '>' || ch == '?' || ch == '/')
        {
            pushBackChar();
            return false;
        }
        else
        {
            throw illegalCharacter(ch);
        }
    }
    
    /**
     * Reads an optional "<?xml ... ?>" declaration that must include version, and reports it. If
     * the opening characters are not "<?xml", every character read since '<' is pushed back. The
     * count, from 2 to 5, equals the characters consumed, so matchDeclarations sees the markup
     * unchanged.
     */
    private void matchXMLDeclaration() 
        throws Exception, IOException, WellFormedException
    {
        char ch;
        
        while (CharacterClasses.isWhitespace((ch = getNextChar())));
        if (ch == '<')
        {
            if ((ch = getNextChar()) == '?')
            {
                if ((ch = getNextChar()) == XMLParserConstants.XML[0])
                {
                    if ((ch = getNextChar()) == XMLParserConstants.XML[1])
                    {
                        if ((ch = getNextChar()) == XMLParserConstants.XML[2])
                        {
                            CharArrayReference version = null;
                            CharArrayReference encoding = null;
                            CharArrayReference standalone = null;
                            // Each pair is classified and then both buffers are cleared, because
                            // matchAttribute appends without clearing.
                            while (matchAttribute(m_stringBuffer1, m_stringBuffer2))
                            {
                                if (m_stringBuffer1.equals(VERSION))
                                {
                                    version = m_stringBuffer2.copy(false);
                                }
                                else if (m_stringBuffer1.equals(ENCODING))
                                {
                                    encoding = m_stringBuffer2.copy(false);
                                }
                                else if (m_stringBuffer1.equals(STANDALONE))
                                {
                                    standalone = m_stringBuffer2.copy(false);
                                }
                                else
                                {
                                    // Only version, encoding and standalone are accepted; any
                                    // other name throws with the name as read.
                                    throw WellFormedException.illegalXMLDeclarationAttribute(
                                        m_stringBuffer1.toString(), 
                                        m_stream.getLineNumber(), 
                                        m_stream.getLineOffset());
                                }
                                m_stringBuffer1.clear();
                                m_stringBuffer2.clear();
                            }
                            if (version == null)
                            {
                                throw WellFormedException.versionNotFound(
                                    m_stream.getLineNumber(), 
                                    m_stream.getLineOffset());
                            }
                            while (CharacterClasses.isWhitespace((ch = getNextChar())));
                            if (ch == '?')
                            {
                                if ((ch = getNextChar()) == '>')
                                {
                                    xmlDeclaration(version, encoding, standalone);
                                    return;
                                }
                                else
                                {
                                    throw illegalCharacter(ch);
                                }
                            }
                            else
                            {
                                throw illegalCharacter(ch);
                            }
                        }
                        // Example: for "<?xmz", the characters '<', '?', 'x', 'm' and 'z' have
                        // been read, so five are returned to the stream.
                        pushBackChar(5);
                    }
                    else 
                    {
                        pushBackChar(4);
                    }
                }
                else
                {
                    pushBackChar(3);
                }
            }
            else
            {
                pushBackChar(2);
            }
        }
        else
        {
            throw WellFormedException.illegalCharacterInProlog(ch,
                                                               m_stream.getLineNumber(),
                                                               m_stream.getLineOffset());
        }
    }
    
    /**
     * Reads "<!--", then the comment text until "--", which must be followed by '>' or
     * illegalComment is thrown. The text without the delimiters is reported through comment.
     * Parameter entity expansion is off for the whole comment, so '%' inside it stays literal, and
     * it is switched back on only when the comment ends normally.
     */
    private void matchComment() 
        throws Exception, IOException, WellFormedException
    {
        char ch;
        m_stream.disableParameterEntities();
        
        ch = getNextChar();
        if (ch != '<')
        {
            throw illegalCharacter(ch);
        }
        ch = getNextChar();
        if (ch != '!')
        {
            throw illegalCharacter(ch);
        }
        ch = getNextChar();
        if (ch != '-')
        {
            throw illegalCharacter(ch);
        }
        ch = getNextChar();
        if (ch != '-')
        {
            throw illegalCharacter(ch);
        }

        for (;;)
        {
            ch = getNextChar();
            if (ch == '\uffff')
            {
                throw WellFormedException.unexpectedEndOfFile(
                    m_stream.getLineNumber(), m_stream.getLineOffset());
            }
            if (ch == '-')
            {
                ch = getNextChar();
                if (ch == '-')
                {
                    ch = getNextChar();
                    if (ch == '>')
                    {
                        comment(m_stringBuffer1.copy(false));
                        m_stringBuffer1.clear();
                        m_stream.enableParameterEntities();
                        return;
                    }
                    else 
                    {
                        //INTENTIONAL: XML requires document to be well-formed
                        throw WellFormedException.illegalComment(
                            m_stream.getLineNumber(), 
                            m_stream.getLineOffset());
                    }
                }
                else
                {
                    // A single '-' is kept along with the character after it. Example: "a-b" is
                    // stored as "a-b".
                    m_stringBuffer1.append('-');
                    m_stringBuffer1.append(ch);
                }
            }
            else 
            {
                m_stringBuffer1.append(ch);
            }
        }
    }
    
    /**
     * Reads "<?target data?>". The target must be a name followed by at least one whitespace
     * character, and everything up to "?>" becomes the data, with the first whitespace dropped. A
     * target equal to the XML constant is rejected, compared case-sensitively.
     */
    private void matchProcessingInstruction() 
        throws Exception, IOException, WellFormedException
    {
        char ch;
        
        while (CharacterClasses.isWhitespace((ch = getNextChar())));
        if (ch != '<')
        {
            throw illegalCharacter(ch);
        }
        ch = getNextChar();
        if (ch != '?')
        {
            throw illegalCharacter(ch);
        }
        ch = getNextChar();
        if (CharacterClasses.isLegalNameStart(ch))
        {
            m_stringBuffer1.append(ch);
            while (CharacterClasses.isNameCharacter((ch = getNextChar())))
            {
                m_stringBuffer1.append(ch);
            }
            
            if (!CharacterClasses.isWhitespace(ch))
            {
                throw illegalCharacter(ch);
            }
            for (;;)
            {
                ch = getNextChar();
                if (ch == '\uffff')
                {
                    throw WellFormedException.unexpectedEndOfFile(
                        m_stream.getLineNumber(), m_stream.getLineOffset());
                }
                if (ch == '?')
                {
                    ch = getNextChar();
                    if (ch == '>')
                    {
                        break;
                    }
                    else
                    {
                        // A '?' not followed by '>' is kept in the data along with the character
                        // after it.
                        m_stringBuffer2.append('?');
                        m_stringBuffer2.append(ch);
                    }
                }
                else 
                {
                    m_stringBuffer2.append(ch);
                }
            }
            if (m_stringBuffer1.equals(new CharString(XMLParserConstants.XML, 0, XMLParserConstants.XML.length))) 
            {
                throw WellFormedException.illegalPITarget(
                    m_stream.getLineNumber(), m_stream.getLineOffset());
            }
            // Both values are copied out before the shared scratch buffers are cleared for the
            // next construct.
            processingInstruction(m_stringBuffer1.copy(false),
                                  m_stringBuffer2.copy(false));
            m_stringBuffer1.clear();
            m_stringBuffer2.clear();
        }
        else
        {
            throw illegalCharacter(ch);
        }
    }
    
    /**
     * The key is built from the reference's string form, so a lookup matches whatever addNotation
     * stored for the same text.
     */
    private final Declaration getNotation(CharArrayReference reference)
    {
        return (Declaration)m_uniqueSet.get("!N-" + reference);
    }

    /**
     * Uses the "!E-" prefix so element names and notation names do not collide.
     */
    private final Declaration getElement(CharArrayReference reference)
    {
        return (Declaration)m_uniqueSet.get("!E-" + reference);
    }
    
    private final void addNotation(CharArrayReference reference,
                                   int lineNumber,
                                   int lineOffset)
    {
        // 2 marks a notation declaration
        m_uniqueSet.put("!N-" + reference,
                        new Declaration(2, 
                                        reference, 
                                        lineNumber, 
                                        lineOffset));
    }
    
    private final void addElement(CharArrayReference reference,
                                  int lineNumber,
                                  int lineOffset)
    {
        // 3 marks an element declaration
        m_uniqueSet.put("!E-" + reference,
                        new Declaration(3, 
                                        reference,
                                        lineNumber,
                                        lineOffset));
    }

    /**
     * Reads the whole external entity named by systemId through m_entityResolver and returns its
     * text, with any leading XML declaration removed, as the parameter entity's replacement value.
     * The entity's input stream is closed in the finally block whether reading succeeds or fails.
     */
    private CharArrayReference resolve(CharArrayReference systemId)
        throws TLException, IOException
    {
        if (m_entityResolver != null)
        {
            ExternalEntity entity = new ExternalEntity();
            // The resolver fills in the entity, which is expected to provide an input stream here.
            m_entityResolver.resolve(entity, systemId);
            try
            {
                AutoDetectionXMLStream reader = new AutoDetectionXMLStream(
                    entity.getInputStream(), true, false);
                UnsyncStringBuffer value = new UnsyncStringBuffer();
                reader.removeXMLDeclaration();
                reader.flushAll(value);
                return value;
            }
            catch (IOException ioException)
            {
                throw ioException;
            }
            finally
            {
                entity.getInputStream().close();
            }
        }
        else
        {
            throw new IOException("No entity resolver defined");
        }
    }

    /**
     * Called with every general entity's name and its literal value, public id or system id. It
     * does nothing here, so a subclass can override it to record entities.
     */
    protected void addEntity(CharArrayReference name,
                             CharArrayReference value)
    {
    }
    
    /**
     * The only pseudo-attribute names matchXMLDeclaration accepts; these are compared against the
     * scratch buffer holding each name.
     */
    private static final CharString VERSION = new CharString("version");
    private static final CharString ENCODING = new CharString("encoding");
    private static final CharString STANDALONE = new CharString("standalone");
}
