package com.drabenix.xml.parser;

import com.drabenix.error.TLException;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.PrefixMapping;
import com.drabenix.parser.WellFormedException;
import com.drabenix.parser.common.Attributes;
import com.drabenix.parser.dtd.AccumulatingDTDParser;
import com.drabenix.parser.dtd.AttributeSpec;
import com.drabenix.parser.dtd.ContentSpec;
import com.drabenix.parser.dtd.DTDParserDelegate;
import com.drabenix.parser.dtd.DTDTypes;
import com.drabenix.parser.io.AttributeValueValidator;
import com.drabenix.parser.io.AutoDetectionStream;
import com.drabenix.parser.io.BufferingStream;
import com.drabenix.parser.io.CharacterDataValidator;
import com.drabenix.parser.io.CharacterValidator;
import com.drabenix.parser.io.TruncatedStreamException;
import com.drabenix.parser.XMLStream;
import com.drabenix.parser.markup.DocTypeMarkup;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.StringPool;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.buffer.BufferAllocator;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.parser.entity.CharacterReference;
import com.drabenix.xml.parser.entity.EntityMap;
import com.drabenix.xml.parser.entity.EntityProvider;
import com.drabenix.xml.parser.entity.GeneralEntity;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A streaming XML 1.0 parser with namespaces. It reads a document from an InputStream (encoding
 * detected by AutoDetectionStream) or a Reader, and writes every node to its OutputSequence: the
 * XML declaration, the DOCTYPE (its internal subset parsed by AccumulatingDTDParser for entity and
 * attribute-list declarations), elements with their namespaces and attributes (declared defaults
 * added), text, whitespace, CDATA, comments and processing instructions. Character and entity
 * references are expanded. Well-formedness errors go to the ParserContext as WellFormedExceptions;
 * a fatal one stops the parse.
 * <p>
 * Depths: prolog and epilog nodes and the root element are at depth 0, the root's content at 1.
 * m_depth counts the open elements, so it is the element's own depth while its start tag is read
 * and one more once a non-empty start tag is complete.
 */
public class XMLParser implements EntityProvider
{
	/** The namespace declaration attribute name. */
	protected static final CharArrayReference XMLNS = PrefixMapping.XMLNS;

	/** The namespace of namespace declarations, used to detect duplicate declarations. */
	private static final CharString XMLNS_URI = new CharString("http://www.w3.org/2000/xmlns/");

	private static final int DEFAULT_MAXIMUM_CHUNK_SIZE = 8192;

	/** The character BufferingStream returns at the end of its input. */
	private static final char EOF = '\uffff';

	protected OutputSequence m_outputSequence;
	protected ParserContext m_parserContext;
	protected BufferingStream m_bufferingStream;

	/** Number of open elements. */
	protected int m_depth;

	/** When not Integer.MIN_VALUE, matchElements stops once m_depth falls below it. */
	protected int m_checkDepth;

	/** Added to every depth stored by this class. */
	protected int m_depthOffset;

	/** The last node id handed out. */
	protected int m_counter;

	/** False while the last character node stored was a chunk still to be continued. */
	protected boolean m_lastNodeComplete;

	protected Attributes m_attributes;
	protected int m_maximumChunkSize;
	protected CharacterValidator m_attributeValidator;
	protected CharacterValidator m_contentValidator;
	protected PrefixMapping m_prefixMapping;
	protected StringPool m_stringPool;
	protected CharArrayReference m_docTypeName;

	private InputStream m_inputStream;
	private Reader m_reader;

	/** The stream of the document itself; m_bufferingStream differs while an entity is read. */
	private BufferingStream m_documentStream;

	/** General entities: the built-in ones plus those of the internal subset. */
	private final EntityMap m_entityMap;

	/** Names of external general entities; references to them are skipped. */
	private final HashSet m_externalEntities;

	/**
	 * Attribute declarations of the internal subset: element name (as written) to a map from
	 * attribute name to its AttributeDeclaration, the first declaration binding.
	 */
	private final HashMap m_attributeLists;

	/** The attribute declarations of the start tag being read, or null. */
	private Map m_declaredAttributes;

	/** Names of the attributes given in the start tag being read, when it has declarations. */
	private final HashSet m_specifiedAttributes;

	/** Raw names of the open elements, for end-tag matching. */
	private final ArrayList m_elementNames;

	/** Open entity replacement texts being parsed as content, innermost last. */
	private final ArrayList m_entityFrames;

	private final UnsyncStringBuffer m_text;
	private final UnsyncStringBuffer m_buffer;
	private final CharacterReference m_characterReference;

	private boolean m_isStandalone;
	private boolean m_isStarted;
	private boolean m_isXMLDeclarationChecked;
	private boolean m_isRootStarted;

	/**
	 * Create a new parser which stores the parsed nodes in the given output sequence. A stream
	 * must be given with setStream before parsing.
	 */
	public XMLParser(OutputSequence outputSequence)
	{
		this(outputSequence, (InputStream) null, null);
	}

	public XMLParser(OutputSequence outputSequence, ParserContext parserContext)
	{
		this(outputSequence, (InputStream) null, parserContext);
	}

	public XMLParser(OutputSequence outputSequence, InputStream inputStream)
	{
		this(outputSequence, inputStream, null);
	}

	public XMLParser(OutputSequence outputSequence, Reader reader)
	{
		this(outputSequence, reader, null);
	}

	/**
	 * Create a new parser which parses the given InputStream, detecting its encoding.
	 *
	 * @param outputSequence the output sequence receiving the parsed nodes.
	 * @param inputStream the document.
	 * @param parserContext the parser context; a DefaultParserContext when null.
	 */
	public XMLParser(OutputSequence outputSequence, InputStream inputStream, ParserContext parserContext)
	{
		m_outputSequence = outputSequence;
		m_parserContext = (parserContext != null) ? parserContext : new DefaultParserContext();
		m_inputStream = inputStream;
		m_checkDepth = Integer.MIN_VALUE;
		m_depthOffset = 0;
		m_lastNodeComplete = true;
		m_maximumChunkSize = DEFAULT_MAXIMUM_CHUNK_SIZE;
		m_prefixMapping = m_parserContext.getPrefixMapping();
		m_stringPool = new StringPool();
		m_entityMap = new EntityMap();
		m_externalEntities = new HashSet();
		m_attributeLists = new HashMap();
		m_specifiedAttributes = new HashSet();
		m_elementNames = new ArrayList();
		m_entityFrames = new ArrayList();
		m_text = new UnsyncStringBuffer();
		m_buffer = new UnsyncStringBuffer();
		m_characterReference = new CharacterReference();
		m_attributes = getAttributes();
	}

	/**
	 * Create a new parser which parses the given Reader.
	 */
	public XMLParser(OutputSequence outputSequence, Reader reader, ParserContext parserContext)
	{
		this(outputSequence, (InputStream) null, parserContext);
		m_reader = reader;
	}

	/********************************************************************************************************
	 * PUBLIC METHODS
	 ********************************************************************************************************/

	/**
	 * Parses the whole document.
	 */
	public void parse() throws IOException, TLException
	{
		try
		{
			startDocument();
			matchXMLDeclaration(true);
			matchProlog();
			if (m_depth == 0 && !m_isRootStarted)
			{
				matchElements(true);
			}
			matchEpilog();
			m_outputSequence.setComplete();
		}
		finally
		{
			closeStreams();
		}
	}

	/**
	 * Sets the document to parse next, so that one parser can parse several documents.
	 */
	public void setStream(InputStream inputStream)
	{
		closeStreams();
		m_inputStream = inputStream;
		m_reader = null;
	}

	public void setOutputSequence(OutputSequence outputSequence)
	{
		m_outputSequence = outputSequence;
	}

	public void setParserContext(ParserContext parserContext)
	{
		m_parserContext = parserContext;
		m_prefixMapping = parserContext.getPrefixMapping();
	}

	/********************************************************************************************************
	 * ERROR LISTENER AND ENTITY PROVIDER
	 ********************************************************************************************************/

	/**
	 * Reports a fatal error to the context and stops the parse by throwing it.
	 */
	public void fatal(TLException exception) throws TLException
	{
		m_parserContext.addMessage(1, exception);
		throw exception;
	}

	public void error(TLException exception) throws TLException
	{
		if (!m_parserContext.addMessage(2, exception))
		{
			throw exception;
		}
	}

	public void warning(TLException exception) throws TLException
	{
		if (!m_parserContext.addMessage(4, exception))
		{
			throw exception;
		}
	}

	public void info(TLException exception) throws TLException
	{
		if (!m_parserContext.addMessage(8, exception))
		{
			throw exception;
		}
	}

	public void debug(TLException exception) throws TLException
	{
		if (!m_parserContext.addMessage(16, exception))
		{
			throw exception;
		}
	}

	/**
	 * General entities come from the built-in and internal-subset declarations. Parameter
	 * entities are expanded by the DTD parser and never reach the document.
	 */
	public com.drabenix.parser.Entity retrieve(CharArrayReference name, boolean isParameter)
	{
		return isParameter ? null : m_entityMap.get(name);
	}

	public boolean isStandalone()
	{
		return m_isStandalone;
	}

	/********************************************************************************************************
	 * DOCUMENT STRUCTURE
	 ********************************************************************************************************/

	/**
	 * Opens the input, resets the per-document state and stores the document node.
	 */
	protected void startDocument() throws IOException, TLException
	{
		closeStreams();
		m_documentStream = createStream(m_inputStream, m_reader, true);
		if (m_documentStream == null)
		{
			throw new IOException("XMLParser: no input stream or reader set");
		}
		m_bufferingStream = m_documentStream;
		try
		{
			m_documentStream.begin();
		}
		catch (TruncatedStreamException e)
		{
			// Fewer bytes than the encoding detection reads: no document can be that short.
			fatal(WellFormedException.unexpectedEndOfFile(0, 0));
		}

		m_attributeValidator = new AttributeValueValidator(this, m_documentStream);
		m_contentValidator = new CharacterDataValidator(this, m_documentStream);
		m_depth = 0;
		m_counter = 0;
		m_lastNodeComplete = true;
		m_docTypeName = null;
		m_isStandalone = false;
		m_isRootStarted = false;
		m_isXMLDeclarationChecked = false;
		m_elementNames.clear();
		m_entityMap.clear();
		m_externalEntities.clear();
		m_attributeLists.clear();
		m_prefixMapping.unwind(this, 0);
		m_isStarted = true;

		m_outputSequence.storeDocument(null);
	}

	/**
	 * Matches the XML declaration if the document starts with one.
	 *
	 * @param isOptional when false a missing declaration is an error.
	 * @return true if a declaration was matched.
	 */
	protected boolean matchXMLDeclaration(boolean isOptional) throws IOException, TLException
	{
		m_isXMLDeclarationChecked = true;

		if (!lookingAt("<?xml") || !CharacterClasses.isWhitespace(m_bufferingStream.lookahead(5)))
		{
			if (!isOptional)
			{
				fatal(WellFormedException.versionNotFound(getLineNumber(), getLineOffset()));
			}
			return false;
		}
		m_bufferingStream.advance(5);

		CharArrayReference version = null;
		CharArrayReference encoding = null;
		CharArrayReference standalone = null;

		while (true)
		{
			boolean isSeparated = CharacterClasses.isWhitespace(m_bufferingStream.lookahead(0));
			skipWhiteSpace();
			char character = m_bufferingStream.lookahead(0);
			if (character == '?')
			{
				break;
			}

			CharArrayReference name = matchName();
			if (name == null || !isSeparated)
			{
				illegalCharacter((name == null) ? m_bufferingStream.next() : name.charAt(0));
				return true;
			}

			skipWhiteSpace();
			expect('=');
			skipWhiteSpace();
			CharArrayReference value = matchLiteral();
			String key = name.toString();

			if (key.equals("version") && version == null && encoding == null && standalone == null
				&& value.toString().matches("1\\.[0-9]+"))
			{
				version = value;
			}
			else if (key.equals("encoding") && version != null && encoding == null && standalone == null
					 && value.toString().matches("[A-Za-z][A-Za-z0-9._-]*"))
			{
				encoding = value;
			}
			else if (key.equals("standalone") && version != null && standalone == null
					 && (value.toString().equals("yes") || value.toString().equals("no")))
			{
				standalone = value;
				m_isStandalone = value.toString().equals("yes");
			}
			else
			{
				fatal(WellFormedException.illegalXMLDeclarationAttribute(key, getLineNumber(), getLineOffset()));
			}
		}

		if (version == null)
		{
			fatal(WellFormedException.versionNotFound(getLineNumber(), getLineOffset()));
		}

		expect('?');
		expect('>');

		m_outputSequence.storeXMLDeclaration(++m_counter, version, encoding, standalone, null);
		m_lastNodeComplete = true;
		return true;
	}

	/**
	 * Matches the whitespace, comments, processing instructions and the DOCTYPE before the root
	 * element, stopping in front of the root start tag.
	 */
	protected void matchProlog() throws IOException, TLException
	{
		if (!m_isStarted)
		{
			startDocument();
		}
		if (!m_isXMLDeclarationChecked)
		{
			matchXMLDeclaration(true);
		}

		while (matchMisc(true))
		{
		}
	}

	/**
	 * Matches a DOCTYPE declaration if one follows.
	 *
	 * @param isOptional when false a missing declaration is an error.
	 * @return true if a declaration was matched.
	 */
	protected boolean matchDocTypeDeclaration(boolean isOptional) throws IOException, TLException
	{
		if (lookingAt("<!DOCTYPE"))
		{
			matchDocTypeDeclaration();
			return true;
		}
		if (!isOptional)
		{
			fatal(WellFormedException.illegalSequence(String.valueOf(m_bufferingStream.lookahead(0)),
													  getLineNumber(), getLineOffset()));
		}
		return false;
	}

	/**
	 * Matches "&lt;!DOCTYPE" S Name (S ExternalID)? S? ('[' intSubset ']' S?)? '&gt;'.
	 */
	protected void matchDocTypeDeclaration() throws IOException, TLException
	{
		m_bufferingStream.advance("<!DOCTYPE".length());
		skipWhiteSpace();

		CharArrayReference name = matchName();
		if (name == null)
		{
			illegalCharacter(m_bufferingStream.next());
			return;
		}

		if (m_docTypeName != null)
		{
			error(WellFormedException.docTypeAlreadyDeclared(getLineNumber(), getLineOffset()));
		}
		else
		{
			m_docTypeName = name;
		}

		skipWhiteSpace();

		CharArrayReference externalId = null;
		if (lookingAt("PUBLIC"))
		{
			m_bufferingStream.advance("PUBLIC".length());
			skipWhiteSpace();
			matchLiteral();
			skipWhiteSpace();
			externalId = matchLiteral();
		}
		else if (lookingAt("SYSTEM"))
		{
			m_bufferingStream.advance("SYSTEM".length());
			skipWhiteSpace();
			externalId = matchLiteral();
		}

		skipWhiteSpace();

		char character = m_bufferingStream.next();
		if (character == '[')
		{
			matchInternalDTD(name, externalId, null);
			expect(']');
			skipWhiteSpace();
			expect('>');
		}
		else if (character == '>')
		{
			docTypeDeclaration(name, externalId, null, null, true);
		}
		else
		{
			illegalCharacter(character);
		}
	}

	/**
	 * Reads the internal subset up to, not including, its closing ']', parses its declarations
	 * with an AccumulatingDTDParser to collect the entities and attribute declarations, and stores
	 * the DOCTYPE node.
	 */
	protected void matchInternalDTD(CharArrayReference name, CharArrayReference externalId,
									DocTypeMarkup docTypeMarkup) throws IOException, TLException
	{
		UnsyncStringBuffer subset = new UnsyncStringBuffer();
		boolean inDeclaration = false;

		while (true)
		{
			char character = m_bufferingStream.lookahead(0);

			if (character == EOF)
			{
				fatal(WellFormedException.unexpectedEndOfFile(getLineNumber(), getLineOffset()));
			}
			else if (character == ']' && !inDeclaration)
			{
				break;
			}
			else if (lookingAt("<!--"))
			{
				copyUntil(subset, "-->");
			}
			else if (lookingAt("<?"))
			{
				copyUntil(subset, "?>");
			}
			else if (inDeclaration && (character == '"' || character == '\''))
			{
				subset.append(m_bufferingStream.next());
				copyUntil(subset, String.valueOf(character));
			}
			else
			{
				if (character == '<')
				{
					inDeclaration = true;
				}
				else if (character == '>')
				{
					inDeclaration = false;
				}
				subset.append(m_bufferingStream.next());
			}
		}

		// The subset is parsed up to the ']' the DTD parser expects at its end.
		CharArrayReference internalSubset = subset.copy(true);
		subset.append(']');

		AccumulatingDTDParser dtdParser =
			new AccumulatingDTDParser(new XMLStream(new CharArrayReader(subset.getArray(), subset.getOffset(), subset.getLength())));
		dtdParser.setDelegate(new EntityCollector());
		// External parameter entities are read through the context, against its base URI.
		dtdParser.setEntityResolver((entity, systemId) -> {
			try { entity.bind(m_parserContext.read(systemId)); } catch (IOException e) { throw new TLException(e); }
		});

		try
		{
			dtdParser.parseInternal();
		}
		catch (IOException e)
		{
			throw e;
		}
		catch (TLException e)
		{
			fatal(e);
		}
		catch (Exception e)
		{
			fatal(new TLException(e));
		}

		docTypeDeclaration(name, externalId, internalSubset, docTypeMarkup, true);
	}

	/**
	 * Stores the DOCTYPE node.
	 */
	protected void docTypeDeclaration(CharArrayReference name, CharArrayReference externalId,
									  CharArrayReference internalSubset, DocTypeMarkup docTypeMarkup,
									  boolean complete) throws IOException, TLException
	{
		m_outputSequence.storeDocTypeDeclaration(++m_counter, name, externalId, internalSubset, docTypeMarkup, complete);
		m_lastNodeComplete = true;
	}

	/**
	 * Parses elements and content.
	 *
	 * @param all true to parse until the root element (or the element at m_checkDepth) is
	 * closed; false to parse one item.
	 * @return false once the root element, or the element at m_checkDepth, is closed.
	 */
	protected boolean matchElements(boolean all) throws IOException, TLException
	{
		boolean more;
		do
		{
			more = matchItem();
		}
		while (all && more);

		return more;
	}

	/**
	 * Matches a comment if one follows.
	 *
	 * @return true if a comment was matched.
	 */
	protected boolean matchComment() throws IOException, TLException
	{
		if (!lookingAt("<!--"))
		{
			return false;
		}
		int lineNumber = getLineNumber();
		int lineOffset = getLineOffset();

		m_bufferingStream.advance(4);
		m_buffer.clear();

		while (true)
		{
			char character = m_bufferingStream.next();
			if (character == EOF)
			{
				fatal(WellFormedException.illegalComment(lineNumber, lineOffset));
			}
			else if (character == '-' && m_bufferingStream.lookahead(0) == '-')
			{
				m_bufferingStream.next();
				if (m_bufferingStream.next() != '>')
				{
					fatal(WellFormedException.illegalComment(lineNumber, lineOffset));
				}
				break;
			}
			m_contentValidator.validate(character, false, false);
			m_buffer.append(character);
		}

		m_outputSequence.storeComment(++m_counter, m_buffer, depth(), true);
		m_lastNodeComplete = true;
		return true;
	}

	/**
	 * Matches a processing instruction if one follows.
	 *
	 * @return true if a processing instruction was matched.
	 */
	protected boolean matchProcessingInstruction() throws IOException, TLException
	{
		if (!lookingAt("<?"))
		{
			return false;
		}
		m_bufferingStream.advance(2);

		CharArrayReference target = matchName();
		if (target == null || target.toString().equalsIgnoreCase("xml"))
		{
			fatal(WellFormedException.illegalPITarget(getLineNumber(), getLineOffset()));
		}

		m_text.clear();
		while (CharacterClasses.isWhitespace(m_bufferingStream.lookahead(0)))
		{
			m_text.append(m_bufferingStream.next());
		}

		m_buffer.clear();
		appendUntil(m_buffer, "?>", m_contentValidator);

		if (m_buffer.length() > 0 && m_text.length() == 0)
		{
			illegalCharacter(m_buffer.charAt(0));
		}

		m_outputSequence.storePI(++m_counter, target, m_buffer, depth(), m_text, true);
		m_lastNodeComplete = true;
		return true;
	}

	/**
	 * Matches a name.
	 *
	 * @return the name, or null when no name character follows.
	 */
	protected CharArrayReference matchName() throws IOException, TLException
	{
		char character = m_bufferingStream.lookahead(0);
		if (!CharacterClasses.isLegalNameStart(character) && character != ':')
		{
			return null;
		}

		UnsyncStringBuffer name = new UnsyncStringBuffer();
		while (CharacterClasses.isNameCharacter(character))
		{
			name.append(m_bufferingStream.next());
			character = m_bufferingStream.lookahead(0);
		}
		return name.copy(true);
	}

	/**
	 * Matches optional whitespace, a name, '=' and a quoted value, adding the attribute to
	 * m_attributes. A namespace declaration is also bound in m_prefixMapping.
	 *
	 * @return false when no attribute name follows.
	 */
	protected boolean matchAttribute() throws IOException, TLException
	{
		boolean isSeparated = CharacterClasses.isWhitespace(m_bufferingStream.lookahead(0));
		skipWhiteSpace();

		int lineNumber = getLineNumber();
		int lineOffset = getLineOffset();
		CharArrayReference attributeName = matchName();
		if (attributeName == null)
		{
			return false;
		}
		if (!isSeparated)
		{
			illegalCharacter(attributeName.charAt(0));
		}
		checkQName(attributeName);

		skipWhiteSpace();
		expect('=');
		skipWhiteSpace();

		char quote = m_bufferingStream.next();
		if (quote != '"' && quote != '\'')
		{
			illegalCharacter(quote);
		}

		UnsyncStringBuffer value = new UnsyncStringBuffer();
		while (true)
		{
			char character = m_bufferingStream.next();
			if (character == quote)
			{
				break;
			}
			else if (character == EOF)
			{
				fatal(WellFormedException.unexpectedEndOfFile(getLineNumber(), getLineOffset()));
			}
			else if (character == '&')
			{
				matchReference(value, true, new ArrayList());
			}
			else
			{
				m_attributeValidator.validate(character, false, false);
				value.append(CharacterClasses.isWhitespace(character) ? ' ' : character);
			}
		}

		if (m_declaredAttributes != null)
		{
			m_specifiedAttributes.add(attributeName);
		}
		addAttribute(attributeName, value, quote, lineNumber, lineOffset);
		return true;
	}

	/**
	 * Adds an attribute with its CDATA-normalized value to m_attributes, collapsing the spaces of
	 * a value declared with another type than CDATA. A namespace declaration is also bound in
	 * m_prefixMapping.
	 */
	private void addAttribute(CharArrayReference attributeName, CharArrayReference value, char quote,
							  int lineNumber, int lineOffset) throws TLException
	{
		AttributeDeclaration declaration =
			(m_declaredAttributes != null) ? (AttributeDeclaration) m_declaredAttributes.get(attributeName) : null;
		if (declaration != null && !declaration.m_isCDATA)
		{
			value = new CharString(value.toString().replaceAll("^ +| +$", "").replaceAll(" {2,}", " "));
		}

		CharArrayReference prefix = prefixOf(attributeName);
		CharArrayReference localName = localNameOf(attributeName);

		boolean isNamespace = false;
		if (prefix == null && attributeName.equals(XMLNS))
		{
			// The default namespace: prefix stays null.
			m_prefixMapping.put(this, null, (value.length() > 0) ? m_stringPool.get(value) : null, m_depth);
			isNamespace = true;
		}
		else if (prefix != null && prefix.equals(XMLNS))
		{
			// Namespace entries carry the declared prefix, as Attributes.bindTo expects.
			if (value.length() == 0)
			{
				error(WellFormedException.unboundPrefix(localName.toString(), lineNumber, lineOffset));
			}
			m_prefixMapping.put(this, localName, m_stringPool.get(value), m_depth);
			prefix = localName;
			isNamespace = true;
		}

		m_attributes.add(prefix, localName, value, m_depth, quote, isNamespace, lineNumber, lineOffset);
	}

	/**
	 * Adds the attributes with a default value (#FIXED or plain) declared for the element and not
	 * given in its start tag, expanding the references in the default values.
	 */
	private void addDefaultAttributes() throws IOException, TLException
	{
		for (Iterator i = m_declaredAttributes.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry entry = (Map.Entry) i.next();
			AttributeDeclaration declaration = (AttributeDeclaration) entry.getValue();
			if (declaration.m_defaultValue != null && !m_specifiedAttributes.contains(entry.getKey()))
			{
				UnsyncStringBuffer value = new UnsyncStringBuffer();
				appendAttributeEntity(value, declaration.m_defaultValue, new ArrayList(), getLineNumber(), getLineOffset());
				addAttribute((CharArrayReference) entry.getKey(), value, '"', getLineNumber(), getLineOffset());
			}
		}
	}

	/**
	 * Stores an element and its namespace and attribute nodes.
	 */
	protected void startElement(QName elementName, CharArrayReference elementNameString, Attributes attributes,
								boolean empty, ElementAnnotation schemaType) throws IOException, TLException
	{
		m_outputSequence.storeElement(++m_counter, elementNameString, elementName,
									  (empty ? m_depth : m_depth - 1) + m_depthOffset, schemaType, empty);

		int length = attributes.getLength();
		for (int i = 0; i < length; i++)
		{
			if (attributes.isNamespace(i))
			{
				m_outputSequence.storeNamespace(++m_counter, attributes.getPrefix(i), attributes.getValue(i),
												attributes.getDepth(i) + m_depthOffset, null, true);
			}
			else if (attributes.getQName(i) != null)
			{
				// A duplicate attribute has no name and is dropped.
				m_outputSequence.storeAttribute(++m_counter, attributes.getPrefix(i), attributes.getQName(i),
												attributes.getValue(i), attributes.getDepth(i) + m_depthOffset,
												attributes.getTypeAnnotation(i), null, true);
			}
		}

		m_lastNodeComplete = true;
	}

	/**
	 * Stores a whitespace chunk; a chunk continuing an incomplete one keeps its id.
	 */
	protected void whiteSpace(CharArrayReference characterData, boolean lastNodeComplete) throws IOException, TLException
	{
		int nodeCount = (m_lastNodeComplete) ? ++m_counter : m_counter;
		m_outputSequence.storeWhiteSpace(nodeCount, characterData, depth(), lastNodeComplete);
		m_lastNodeComplete = lastNodeComplete;
	}

	/**
	 * Creates the attribute list used for every start tag.
	 */
	protected Attributes getAttributes()
	{
		return new Attributes();
	}

	/**
	 * Reports an unexpected character (or the end of the input) as a fatal error.
	 */
	protected void illegalCharacter(char character) throws TLException
	{
		if (character == EOF)
		{
			fatal(WellFormedException.unexpectedEndOfFile(getLineNumber(), getLineOffset()));
		}
		fatal(WellFormedException.illegalCharacter(character, getLineNumber(), getLineOffset()));
	}

	/********************************************************************************************************
	 * CONTENT
	 ********************************************************************************************************/

	/**
	 * Parses one item that stores nodes, skipping end tags and entity boundaries.
	 *
	 * @return false once the root element, or the element at m_checkDepth, is closed.
	 */
	private boolean matchItem() throws IOException, TLException
	{
		while (true)
		{
			if (m_isRootStarted && (m_depth == 0 || m_depth < m_checkDepth))
			{
				return false;
			}

			if (!m_isRootStarted)
			{
				if (matchMisc(false))
				{
					return true;
				}
				matchStartTag();
				return true;
			}

			char character = m_bufferingStream.lookahead(0);

			if (character == EOF)
			{
				if (m_entityFrames.isEmpty())
				{
					fatal(WellFormedException.unexpectedEndOfFile(getLineNumber(), getLineOffset()));
				}
				popEntity();
			}
			else if (character != '<')
			{
				if (matchCharacterData())
				{
					return true;
				}
			}
			else
			{
				character = m_bufferingStream.lookahead(1);
				if (character == '/')
				{
					matchEndTag();
				}
				else if (character == '?')
				{
					return matchProcessingInstruction();
				}
				else if (character == '!')
				{
					if (matchComment())
					{
						return true;
					}
					if (!lookingAt("<![CDATA["))
					{
						fatal(WellFormedException.illegalSequence("<!", getLineNumber(), getLineOffset()));
					}
					matchCData();
					return true;
				}
				else
				{
					matchStartTag();
					return true;
				}
			}
		}
	}

	/**
	 * Matches one whitespace run, comment, processing instruction or (before the root and when
	 * allowed) the DOCTYPE, outside the root element.
	 *
	 * @param allowDocType whether a DOCTYPE may follow here.
	 * @return false in front of anything else, i.e. the root start tag.
	 */
	protected boolean matchMisc(boolean allowDocType) throws IOException, TLException
	{
		char character = m_bufferingStream.lookahead(0);

		if (CharacterClasses.isWhitespace(character))
		{
			m_buffer.clear();
			while (CharacterClasses.isWhitespace(character) && m_buffer.length() < m_maximumChunkSize)
			{
				m_buffer.append(m_bufferingStream.next());
				character = m_bufferingStream.lookahead(0);
			}
			whiteSpace(m_buffer, !CharacterClasses.isWhitespace(character));
			return true;
		}
		if (character == '<')
		{
			if (matchComment() || matchProcessingInstruction())
			{
				return true;
			}
			if ((allowDocType || (!m_isRootStarted && m_docTypeName == null)) && lookingAt("<!DOCTYPE"))
			{
				matchDocTypeDeclaration();
				return true;
			}
			if (m_isRootStarted || !CharacterClasses.isLegalNameStart(m_bufferingStream.lookahead(1)))
			{
				fatal(WellFormedException.illegalCharacterInProlog(m_bufferingStream.lookahead(1),
																   getLineNumber(), getLineOffset()));
			}
			return false;
		}
		if (character == EOF)
		{
			if (m_isRootStarted)
			{
				return false;
			}
			fatal(WellFormedException.unexpectedEndOfFile(getLineNumber(), getLineOffset()));
		}
		fatal(WellFormedException.illegalCharacterInProlog(character, getLineNumber(), getLineOffset()));
		return false;
	}

	/**
	 * Matches the whitespace, comments and processing instructions after the root element up to
	 * the end of the input.
	 */
	private void matchEpilog() throws IOException, TLException
	{
		while (matchMisc(false))
		{
		}
	}

	/**
	 * Matches a start tag with its attributes, resolves the names and stores the element.
	 */
	private void matchStartTag() throws IOException, TLException
	{
		m_bufferingStream.advance(1);

		CharArrayReference elementName = matchName();
		if (elementName == null)
		{
			illegalCharacter(m_bufferingStream.next());
		}
		m_isRootStarted = true;
		checkQName(elementName);

		m_attributes.clear();
		m_specifiedAttributes.clear();
		m_declaredAttributes = (Map) m_attributeLists.get(elementName);
		while (matchAttribute())
		{
		}
		skipWhiteSpace();

		boolean empty = false;
		char character = m_bufferingStream.next();
		if (character == '/')
		{
			empty = true;
			character = m_bufferingStream.next();
		}
		if (character != '>')
		{
			illegalCharacter(character);
		}

		if (m_declaredAttributes != null)
		{
			addDefaultAttributes();
		}
		resolveAttributeNames();

		CharArrayReference prefix = prefixOf(elementName);
		QName qName = getNameTable().get(resolvePrefix(prefix), localNameOf(elementName));

		if (!empty)
		{
			m_elementNames.add(elementName);
			m_depth++;
		}

		startElement(qName, prefix, m_attributes, empty, null);

		if (empty)
		{
			m_prefixMapping.unwind(this, m_depth);
		}
	}

	/**
	 * Reports a name that is no QName: more than one colon, or an empty prefix or local part.
	 */
	private void checkQName(CharArrayReference name) throws TLException
	{
		String string = name.toString();
		int colonIndex = string.indexOf(':');
		if (colonIndex == 0 || colonIndex == string.length() - 1 || colonIndex != string.lastIndexOf(':'))
		{
			illegalCharacter(':');
		}
	}

	/**
	 * Gives every attribute its qualified name, reporting unbound prefixes and duplicates.
	 */
	private void resolveAttributeNames() throws TLException
	{
		QNameTable nameTable = getNameTable();
		int length = m_attributes.getLength();

		for (int i = 0; i < length; i++)
		{
			QName name;
			if (m_attributes.isNamespace(i))
			{
				name = nameTable.get(XMLNS_URI, m_attributes.getLocalName(i));
			}
			else
			{
				CharArrayReference prefix = m_attributes.getPrefix(i);
				CharArrayReference namespaceURI = null;
				if (prefix != null)
				{
					namespaceURI = m_prefixMapping.get(this, prefix, m_depth);
					if (namespaceURI == null)
					{
						error(WellFormedException.unboundPrefix(prefix.toString(), m_attributes.getLineNumber(i),
																m_attributes.getLineOffset(i)));
					}
				}
				name = nameTable.get(namespaceURI, m_attributes.getLocalName(i));
			}

			if (!m_attributes.setQName(i, name))
			{
				error(WellFormedException.duplicateAttribute(name.toString(), m_attributes.getLineNumber(i),
															 m_attributes.getLineOffset(i)));
			}
		}
	}

	/**
	 * The pooled prefix of a qualified name, or null when it has no colon.
	 */
	private CharArrayReference prefixOf(CharArrayReference name)
	{
		int colonIndex = name.indexOf(':');
		return (colonIndex >= 0) ? m_stringPool.get(name, 0, colonIndex) : null;
	}

	/**
	 * The pooled local part of a qualified name: the whole name when it has no colon.
	 */
	private CharArrayReference localNameOf(CharArrayReference name)
	{
		int colonIndex = name.indexOf(':');
		return m_stringPool.get(name, colonIndex + 1, name.length() - colonIndex - 1);
	}

	/**
	 * Resolves an element prefix (null for the default namespace) at the current depth,
	 * reporting an unbound one.
	 *
	 * @return the namespace URI, or null for no namespace.
	 */
	private CharArrayReference resolvePrefix(CharArrayReference prefix) throws TLException
	{
		CharArrayReference namespaceURI = m_prefixMapping.get(this, prefix, m_depth);
		if (namespaceURI == null && prefix != null)
		{
			error(WellFormedException.unboundPrefix(prefix.toString(), getLineNumber(), getLineOffset()));
		}
		return (namespaceURI != null && namespaceURI.length() > 0) ? namespaceURI : null;
	}

	/**
	 * Matches an end tag, which must close the innermost open element.
	 */
	private void matchEndTag() throws IOException, TLException
	{
		int lineNumber = getLineNumber();
		int lineOffset = getLineOffset();
		m_bufferingStream.advance(2);

		CharArrayReference name = matchName();
		skipWhiteSpace();
		char character = m_bufferingStream.next();

		int frameDepth = m_entityFrames.isEmpty() ? 0 : ((EntityFrame) m_entityFrames.get(m_entityFrames.size() - 1)).m_depth;
		CharArrayReference expected = (m_depth > frameDepth) ? (CharArrayReference) m_elementNames.get(m_elementNames.size() - 1) : null;

		if (name == null || expected == null || !expected.equals(name))
		{
			fatal(WellFormedException.mismatchedEndTag(String.valueOf(expected), String.valueOf(name),
													   lineNumber, lineOffset));
		}
		if (character != '>')
		{
			illegalCharacter(character);
		}

		m_elementNames.remove(m_elementNames.size() - 1);
		m_depth--;
		m_prefixMapping.unwind(this, m_depth);
		m_lastNodeComplete = true;
	}

	/**
	 * Matches "&lt;![CDATA[" ... "]]&gt;".
	 */
	private void matchCData() throws IOException, TLException
	{
		m_bufferingStream.advance("<![CDATA[".length());
		m_buffer.clear();
		appendUntil(m_buffer, "]]>", m_contentValidator);

		m_outputSequence.storeCData(++m_counter, m_buffer, depth(), true);
		m_lastNodeComplete = true;
	}

	/**
	 * Reads character data up to the next markup, expanding references, and stores it as text
	 * or whitespace. A run longer than m_maximumChunkSize is stored in incomplete chunks.
	 *
	 * @return false if nothing was stored (an entity with markup was entered).
	 */
	private boolean matchCharacterData() throws IOException, TLException
	{
		m_text.clear();
		boolean isWhiteSpace = true;
		boolean isComplete = true;

		while (true)
		{
			char character = m_bufferingStream.lookahead(0);
			if (character == '<' || character == EOF)
			{
				break;
			}
			// A reference is read first, so an entity with markup ends the run with a complete chunk.
			if (m_text.length() >= m_maximumChunkSize && character != '&')
			{
				isComplete = false;
				break;
			}

			m_bufferingStream.next();
			if (character == '&')
			{
				int length = m_text.length();
				if (!matchReference(m_text, false, null))
				{
					break;
				}
				isWhiteSpace &= (length == m_text.length());
			}
			else
			{
				if (character == ']' && lookingAt("]>"))
				{
					fatal(WellFormedException.illegalSequence("]]>", getLineNumber(), getLineOffset()));
				}
				m_contentValidator.validate(character, !m_entityFrames.isEmpty(), false);
				m_text.append(character);
				isWhiteSpace &= CharacterClasses.isWhitespace(character);
			}
		}

		if (m_text.length() == 0)
		{
			return false;
		}

		if (isWhiteSpace)
		{
			whiteSpace(m_text, isComplete);
		}
		else
		{
			int nodeCount = (m_lastNodeComplete) ? ++m_counter : m_counter;
			m_outputSequence.storeText(nodeCount, m_text, depth(), isComplete);
			m_lastNodeComplete = isComplete;
		}
		return true;
	}

	/**
	 * Matches a reference after its '&amp;' and appends its value to buffer. In content, an
	 * entity whose text holds markup is entered as a new input instead.
	 *
	 * @param buffer receives the value.
	 * @param inAttribute true in an attribute value: entity text is normalized into buffer.
	 * @param openEntities names of the entities being expanded, to catch recursion.
	 * @return false if an entity was entered as input.
	 */
	private boolean matchReference(UnsyncStringBuffer buffer, boolean inAttribute, ArrayList openEntities)
		throws IOException, TLException
	{
		int lineNumber = getLineNumber();
		int lineOffset = getLineOffset();

		UnsyncStringBuffer name = new UnsyncStringBuffer();
		while (true)
		{
			char character = m_bufferingStream.next();
			if (character == ';')
			{
				break;
			}
			if (character == EOF || !(character == '#' || CharacterClasses.isNameCharacter(character)))
			{
				fatal(WellFormedException.illegalEntity(name.toString(), lineNumber, lineOffset));
			}
			name.append(character);
		}

		if (name.length() > 0 && name.charAt(0) == '#')
		{
			appendCharacterReference(buffer, name);
			return true;
		}

		return expandEntity(buffer, name, inAttribute, openEntities, lineNumber, lineOffset);
	}

	/**
	 * Appends the character a "#..." reference denotes, reporting an illegal one.
	 */
	private void appendCharacterReference(UnsyncStringBuffer buffer, CharArrayReference reference) throws TLException
	{
		int value = CharacterReference.codePoint(reference);

		if (value > 0xFFFF && value <= 0x10FFFF)
		{
			buffer.append(Character.highSurrogate(value));
			buffer.append(Character.lowSurrogate(value));
		}
		else if (value >= 0 && value <= 0xFFFF && !Character.isSurrogate((char) value)
				 && m_characterReference.interpret(reference))
		{
			buffer.append(m_characterReference.charAt(0));
		}
		else
		{
			fatal(WellFormedException.illegalCharacterEntity(reference.toString()));
		}
	}

	/**
	 * Expands a named general entity into buffer, or, in content when its text holds markup,
	 * enters its text as input.
	 */
	private boolean expandEntity(UnsyncStringBuffer buffer, CharArrayReference name, boolean inAttribute,
								 ArrayList openEntities, int lineNumber, int lineOffset)
		throws IOException, TLException
	{
		com.drabenix.parser.Entity entity = retrieve(name, false);
		if (entity == null)
		{
			if (!m_externalEntities.contains(name))
			{
				error(WellFormedException.nonExistentEntity(name.toString(), lineNumber, lineOffset));
			}
			return true;
		}

		CharArrayReference value = entity.getValue(this, m_parserContext, 0, Integer.MAX_VALUE, inAttribute);
		if (entity.isBuiltIn())
		{
			buffer.append(value);
			return true;
		}

		if (isOpen(name, openEntities))
		{
			fatal(WellFormedException.illegalEntity(name.toString(), lineNumber, lineOffset));
		}

		if (inAttribute)
		{
			openEntities.add(name);
			appendAttributeEntity(buffer, value, openEntities, lineNumber, lineOffset);
			openEntities.remove(openEntities.size() - 1);
			return true;
		}

		if (value.indexOf('<') < 0 && value.indexOf('&') < 0)
		{
			buffer.append(value);
			return true;
		}

		pushEntity(name, value);
		return false;
	}

	/**
	 * Normalizes entity text inside an attribute value, expanding nested references.
	 */
	private void appendAttributeEntity(UnsyncStringBuffer buffer, CharArrayReference value, ArrayList openEntities,
									   int lineNumber, int lineOffset) throws IOException, TLException
	{
		int length = value.length();
		for (int i = 0; i < length; i++)
		{
			char character = value.charAt(i);
			if (character == '&')
			{
				int end = value.indexOf(';', i);
				if (end < 0)
				{
					fatal(WellFormedException.illegalEntity(value.toString(), lineNumber, lineOffset));
				}
				CharArrayReference reference = new CharString(value.toString().substring(i + 1, end));
				if (reference.length() > 0 && reference.charAt(0) == '#')
				{
					appendCharacterReference(buffer, reference);
				}
				else
				{
					expandEntity(buffer, reference, true, openEntities, lineNumber, lineOffset);
				}
				i = end;
			}
			else
			{
				m_attributeValidator.validate(character, true, false);
				buffer.append(CharacterClasses.isWhitespace(character) ? ' ' : character);
			}
		}
	}

	private boolean isOpen(CharArrayReference name, ArrayList openEntities)
	{
		if (openEntities != null && openEntities.contains(name))
		{
			return true;
		}
		for (int i = 0; i < m_entityFrames.size(); i++)
		{
			if (((EntityFrame) m_entityFrames.get(i)).m_name.equals(name))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Continues the content with the text of an entity; the elements it opens must close in it.
	 */
	private void pushEntity(CharArrayReference name, CharArrayReference value) throws IOException, TLException
	{
		CharArrayReference text = value.copy(true);
		BufferingStream stream = createStream(null, new CharArrayReader(text.getArray(), text.getOffset(), text.getLength()), false);
		stream.begin();
		m_entityFrames.add(new EntityFrame(name.copy(true), m_bufferingStream, m_depth));
		m_bufferingStream = stream;
	}

	/**
	 * Returns to the input an entity was entered from.
	 */
	private void popEntity() throws TLException
	{
		EntityFrame frame = (EntityFrame) m_entityFrames.remove(m_entityFrames.size() - 1);
		m_bufferingStream.close();
		m_bufferingStream = frame.m_stream;
		if (m_depth != frame.m_depth)
		{
			fatal(WellFormedException.illegalEntity(frame.m_name.toString(), getLineNumber(), getLineOffset()));
		}
	}

	/********************************************************************************************************
	 * UTILITY METHODS
	 ********************************************************************************************************/

	/**
	 * Creates a stream over the input. Its lookahead answers the end-of-input character for any
	 * position past the end of the input.
	 */
	private BufferingStream createStream(InputStream inputStream, Reader reader, boolean isDocument)
	{
		BufferAllocator allocator = m_parserContext.getBufferAllocator();
		boolean trackLineNumbers = isDocument && m_parserContext.getOption(ParserOptions.TRACK_LINE_NUMBERS) != null;

		if (inputStream != null)
		{
			return new AutoDetectionStream(allocator, inputStream, trackLineNumbers)
			{
				public char lookahead(int offset) throws IOException, TLException
				{
					char character = super.lookahead(offset);
					return (m_isDone && m_offset + offset >= m_end) ? EOF : character;
				}
			};
		}
		if (reader != null)
		{
			return new BufferingStream(allocator, reader, trackLineNumbers)
			{
				public char lookahead(int offset) throws IOException, TLException
				{
					char character = super.lookahead(offset);
					return (m_isDone && m_offset + offset >= m_end) ? EOF : character;
				}
			};
		}
		return null;
	}

	private void closeStreams()
	{
		while (!m_entityFrames.isEmpty())
		{
			EntityFrame frame = (EntityFrame) m_entityFrames.remove(m_entityFrames.size() - 1);
			m_bufferingStream.close();
			m_bufferingStream = frame.m_stream;
		}
		if (m_documentStream != null)
		{
			m_documentStream.close();
			m_documentStream = null;
		}
		m_isStarted = false;
	}

	/**
	 * Tests whether the input continues with text, consuming nothing.
	 */
	private boolean lookingAt(String text) throws IOException, TLException
	{
		int length = text.length();
		for (int i = 0; i < length; i++)
		{
			if (m_bufferingStream.lookahead(i) != text.charAt(i))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Appends the input to buffer up to the terminator, which is consumed but not appended,
	 * checking each character with validator when one is given. The end of the input is fatal.
	 */
	private void appendUntil(UnsyncStringBuffer buffer, String terminator, CharacterValidator validator)
		throws IOException, TLException
	{
		while (!lookingAt(terminator))
		{
			char character = m_bufferingStream.next();
			if (character == EOF)
			{
				fatal(WellFormedException.unexpectedEndOfFile(getLineNumber(), getLineOffset()));
			}
			if (validator != null)
			{
				validator.validate(character, false, false);
			}
			buffer.append(character);
		}
		m_bufferingStream.advance(terminator.length());
	}

	/**
	 * Appends the input to buffer up to and including the terminator.
	 */
	private void copyUntil(UnsyncStringBuffer buffer, String terminator) throws IOException, TLException
	{
		appendUntil(buffer, terminator, null);
		buffer.append(terminator);
	}

	/**
	 * Matches a quoted literal.
	 */
	private CharArrayReference matchLiteral() throws IOException, TLException
	{
		char quote = m_bufferingStream.next();
		if (quote != '"' && quote != '\'')
		{
			illegalCharacter(quote);
		}

		UnsyncStringBuffer literal = new UnsyncStringBuffer();
		appendUntil(literal, String.valueOf(quote), null);
		return literal.copy(true);
	}

	private void skipWhiteSpace() throws IOException, TLException
	{
		while (CharacterClasses.isWhitespace(m_bufferingStream.lookahead(0)))
		{
			m_bufferingStream.next();
		}
	}

	private void expect(char expected) throws IOException, TLException
	{
		char character = m_bufferingStream.next();
		if (character != expected)
		{
			illegalCharacter(character);
		}
	}

	private QNameTable getNameTable()
	{
		return m_parserContext.getNameTable();
	}

	/** The depth at which character nodes, comments and PIs are stored. */
	private int depth()
	{
		return m_depth + m_depthOffset;
	}

	private int getLineNumber()
	{
		return (m_documentStream != null) ? m_documentStream.getLineNumber() : 0;
	}

	private int getLineOffset()
	{
		return (m_documentStream != null) ? m_documentStream.getLineOffset() : 0;
	}

	/**
	 * An entity whose text is being parsed as content, with the input and depth to return to.
	 */
	private static final class EntityFrame
	{
		private final CharArrayReference m_name;
		private final BufferingStream m_stream;
		private final int m_depth;

		private EntityFrame(CharArrayReference name, BufferingStream stream, int depth)
		{
			m_name = name;
			m_stream = stream;
			m_depth = depth;
		}
	}

	/**
	 * A declared attribute: whether its type is CDATA, and its default value (null for #REQUIRED
	 * and #IMPLIED) with the references still unexpanded.
	 */
	private static final class AttributeDeclaration
	{
		private final boolean m_isCDATA;
		private final CharArrayReference m_defaultValue;

		private AttributeDeclaration(boolean isCDATA, CharArrayReference defaultValue)
		{
			m_isCDATA = isCDATA;
			m_defaultValue = defaultValue;
		}
	}

	/**
	 * Collects the general entity and attribute-list declarations of the internal subset.
	 */
	private final class EntityCollector implements DTDParserDelegate
	{
		public void startDocument()
		{
		}

		public void endDocument()
		{
		}

		public void processingInstruction(CharArrayReference target, CharArrayReference data)
		{
		}

		public void comment(CharArrayReference data)
		{
		}

		public void xmlDeclaration(CharArrayReference version, CharArrayReference encoding, CharArrayReference standalone)
		{
		}

		public void elementDeclaration(CharArrayReference name, ContentSpec contentSpec)
		{
		}

		public void attributeList(CharArrayReference elementName, AttributeSpec attributes)
		{
			Map declared = (Map) m_attributeLists.get(elementName);
			if (declared == null)
			{
				declared = new LinkedHashMap();
				m_attributeLists.put(elementName.copy(true), declared);
			}
			// The parser reuses its AttributeSpec, so names and values are copied.
			for (int i = 0; i < attributes.getNumberOfAttributes(); i++)
			{
				int usage = attributes.getDeclaration(i);
				CharArrayReference defaultValue = attributes.getDeclarationInfo(i);
				if (!declared.containsKey(attributes.getName(i)))
				{
					declared.put(attributes.getName(i).copy(true), new AttributeDeclaration(
						attributes.getType(i) == DTDTypes.ID_CDATA,
						(usage != DTDTypes.FIXED && usage != DTDTypes.DEFAULT) ? null
						: (defaultValue != null) ? defaultValue.copy(true) : new CharString("")));
				}
			}
		}

		public void notationDeclaration(CharArrayReference name, boolean isPublic, CharArrayReference publicId,
										CharArrayReference systemLiteral)
		{
		}

		public void parameterEntityDeclaration(CharArrayReference entity, CharArrayReference publicId,
											   CharArrayReference systemLiteral)
		{
		}

		public void parameterEntityDeclaration(CharArrayReference entity, CharArrayReference value)
		{
		}

		public void generalEntityDeclaration(CharArrayReference entity, CharArrayReference publicId,
											 CharArrayReference systemLiteral, CharArrayReference notation)
		{
			m_externalEntities.add(entity.copy(true));
		}

		public void generalEntityDeclaration(CharArrayReference entity, CharArrayReference value)
		{
			m_entityMap.put(new GeneralEntity(entity.copy(true), value.copy(true)));
		}
	}
}
