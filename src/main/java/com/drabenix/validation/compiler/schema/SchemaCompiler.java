package com.drabenix.validation.compiler.schema;

import com.drabenix.error.TLException;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.PrefixMapping;
import com.drabenix.parser.common.Attributes;
import com.drabenix.parser.markup.AttributeMarkup;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.Stack;
import com.drabenix.util.Strings;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.Attribute;
import com.drabenix.validation.AttributeGroup;
import com.drabenix.validation.AttributeGroupRef;
import com.drabenix.validation.AttributeModel;
import com.drabenix.validation.AttributeRef;
import com.drabenix.validation.ComplexType;
import com.drabenix.validation.Element;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.ElementRef;
import com.drabenix.validation.Extension;
import com.drabenix.validation.List;
import com.drabenix.validation.Notation;
import com.drabenix.validation.Restriction;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SimpleType;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.TypeReference;
import com.drabenix.validation.Union;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.WildcardModel;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.exception.SchemaRepresentationConstraint;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.Enumeration;
import com.drabenix.validation.facets.constraining.FractionDigits;
import com.drabenix.validation.facets.constraining.LengthFacet;
import com.drabenix.validation.facets.constraining.MaxExclusive;
import com.drabenix.validation.facets.constraining.MaxInclusive;
import com.drabenix.validation.facets.constraining.MaxLength;
import com.drabenix.validation.facets.constraining.MinExclusive;
import com.drabenix.validation.facets.constraining.MinInclusive;
import com.drabenix.validation.facets.constraining.MinLength;
import com.drabenix.validation.facets.constraining.PatternFacet;
import com.drabenix.validation.facets.constraining.TotalDigits;
import com.drabenix.validation.facets.constraining.WhiteSpaceFacet;
import com.drabenix.validation.key.IdentityConstraint;
import com.drabenix.validation.key.KeyrefConstraint;
import com.drabenix.validation.key.UniqueConstraint;
import com.drabenix.validation.model.ParticleModel;
import com.drabenix.validation.model.particle.AllParticle;
import com.drabenix.validation.model.particle.AnyParticle;
import com.drabenix.validation.model.particle.AtomicParticle;
import com.drabenix.validation.model.particle.ChoiceParticle;
import com.drabenix.validation.model.particle.ContainerParticle;
import com.drabenix.validation.model.particle.GroupParticle;
import com.drabenix.validation.model.particle.Particle;
import com.drabenix.validation.model.particle.ReferenceParticle;
import com.drabenix.validation.model.particle.SequenceParticle;
import com.drabenix.xml.io.AbstractOutputSequence;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.xml.parser.XMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Compiles an XML Schema document into a <code>ValidationDocument</code>. The schema document is
 * parsed with an <code>XMLParser</code> into an output sequence that maps each <code>xs:</code>
 * element onto the <code>SchemaSymbolTable</code>, the <code>ParticleTable</code>, the facets and
 * the identity constraints. Documents named by <code>xs:include</code>, <code>xs:import</code> and
 * <code>xs:redefine</code> are read through the parser context once the including document is
 * complete, and the symbol table is compiled last.
 */
public class SchemaCompiler
{
	/**
	 * Builds a compiler for the schema in the stream with a default parser context, which makes the
	 * first schema error fatal.
	 *
	 * @param schema the schema document
	 */
	public SchemaCompiler(InputStream schema)
	{
		this(schema, new DefaultParserContext());
	}

	/**
	 * Builds a compiler for the schema in the stream. The name table of the context is the one of
	 * the compiled document, so the same context can later parse the instances.
	 *
	 * @param schema the schema document
	 * @param parserContext the context that parses the schema and receives its errors
	 */
	public SchemaCompiler(InputStream schema, ParserContext parserContext)
	{
		assert schema != null : "SchemaCompiler(): schema is null.";
		assert parserContext != null : "SchemaCompiler(): parserContext is null.";

		m_schema = schema;
		m_parserContext = parserContext;
		m_nameTable = parserContext.getNameTable();
		m_schemaContext = new SchemaContext();
		m_symbols = new SchemaSymbolTable(m_nameTable, m_schemaContext);
		m_validationContext = new ValidationContext(parserContext, m_symbols);
		m_particles = new ParticleTable();
		m_xpathParser = new RestrictedXPathParser(m_validationContext);
		m_annotator = new SchemaAnnotator();
		m_pending = new ArrayList();
		m_loaded = new HashSet();
		m_redefinedGroups = new HashMap();

		m_keywords = new HashMap();
		for (int i = 0; i < KEYWORDS.length; i++)
			m_keywords.put(m_nameTable.get(ValidationDocument.XS_URI, new CharString(KEYWORDS[i])), Integer.valueOf(i));
	}

	/**
	 * Registers the annotator that receives the definitions and the <code>xs:appinfo</code> content
	 * of a kind of component: 1 element, 2 attribute, 3 complex type, 4 simple type.
	 *
	 * @param componentType the kind of component
	 * @param annotator the annotator for that kind
	 */
	public final void annotate(int componentType, ComponentAnnotator annotator)
	{
		m_annotator.annotate(componentType, annotator);
	}

	/**
	 * Parses the schema document and the documents it includes, imports or redefines, then
	 * compiles the symbol table.
	 *
	 * @return the compiled schema
	 * @throws IOException if a schema document cannot be read
	 * @throws TLException on a schema error that the parser context does not accept
	 */
	public ValidationDocument compile() throws IOException, TLException
	{
		new XMLParser(new DocumentHandler(m_schemaContext, null, false), m_schema, m_parserContext).parse();

		// Documents queued while parsing are read in order; each may queue further ones.
		for (int i = 0; i < m_pending.size(); i++)
			load((Location)m_pending.get(i));

		m_symbols.compile(m_validationContext);
		return m_symbols;
	}

	/**
	 * Reads one included, imported or redefined document with a schema context of its own. A
	 * document already read is skipped, which also stops include cycles.
	 */
	private void load(Location location) throws IOException, TLException
	{
		// A location relative to a document read from a stream is left as written, for the parser
		// context to resolve against its base URI.
		String uri = location.m_location.toString();
		URL base;
		try
		{
			base = location.m_base != null ? new URL(location.m_base, uri) : new URL(uri);
			uri = base.toString();
		}
		catch (MalformedURLException e)
		{
			base = null;
		}
		if (!m_loaded.add(uri))
			return;

		// Includes and redefinitions share the namespace of the including document (a document
		// without one takes it on); imports start from an empty context.
		final SchemaContext context = location.m_isImport ? new SchemaContext() : new SchemaContext(location.m_context);
		m_symbols.setSchemaContext(context);
		try
		{
			m_parserContext.read(new CharString(uri), new DocumentHandler(context, base, location.m_isRedefine));
		}
		catch (IOException e)
		{
			m_validationContext.error(SchemaRepresentationConstraint.importSchemaError(String.valueOf(e.getMessage()), uri));
		}
	}

	/**
	 * Reports a component definition to the annotator registered for its kind.
	 */
	private void define(int componentType, SchemaComponent component, Attributes attributes) throws TLException
	{
		final ComponentAnnotator annotator = m_annotator.getAnnotator(componentType);
		if (annotator != null)
			annotator.onDefinition(m_nameTable, m_parserContext, component, attributes);
	}

	/**
	 * A document queued for reading once the current one is complete.
	 */
	private static final class Location
	{
		Location(CharArrayReference location, URL base, SchemaContext context, boolean isImport, boolean isRedefine)
		{
			m_location = location;
			m_base = base;
			m_context = context;
			m_isImport = isImport;
			m_isRedefine = isRedefine;
		}

		final CharArrayReference m_location;
		final URL m_base;
		final SchemaContext m_context;
		final boolean m_isImport;
		final boolean m_isRedefine;
	}

	/**
	 * The state of one open schema element.
	 */
	private static final class Frame
	{
		Frame(int kind, int depth, Frame parent)
		{
			m_kind = kind;
			m_depth = depth;
			m_parent = parent;
		}

		final int m_kind;
		final int m_depth;
		final Frame m_parent;
		/** The component this element defines, or the owner of its facets. */
		SchemaComponent m_component;
		/** The particle this element adds to its parent when it ends. */
		Particle m_particle;
		/** A named model group. */
		GroupParticle m_group;
		/** The restriction that receives the facets of a restriction element. */
		Restriction m_restriction;
		/** The enumeration values of a restriction element. */
		Enumeration m_enumeration;
		/** The patterns of a restriction element, as alternatives of one expression. */
		UnsyncStringBuffer m_patterns;
		/** An identity constraint and the number of its fields so far. */
		IdentityConstraint m_constraint;
		int m_fieldCount;
		/** The sequence that receives the xs:appinfo content, if any. */
		OutputSequence m_appInfo;
	}

	/**
	 * The output sequence that receives the events of one schema document. An element is started
	 * when the event after its attributes arrives, and ended when an event at its depth or above
	 * arrives, since the sequence has no end-element event.
	 */
	private final class DocumentHandler extends AbstractOutputSequence
	{
		DocumentHandler(SchemaContext context, URL base, boolean isRedefinition)
		{
			m_context = context;
			m_base = base;
			m_isRedefinition = isRedefinition;
			m_stack = new Stack();
			m_buffer = new UnsyncStringBuffer();
			m_prefixes = m_parserContext.getPrefixMapping();
		}

		public QNameTable getNameTable()
		{
			return m_nameTable;
		}

		public void storeDocument(CharArrayReference origin) throws TLException
		{
		}

		public void storeElement(int nodeId, CharArrayReference prefix, QName name, int depth, ElementAnnotation annotation, boolean nil) throws TLException
		{
			if (forward(depth))
				m_appInfo.storeElement(nodeId, prefix, name, depth - m_appInfoDepth - 1, annotation, nil);
			else
			{
				m_element = name;
				m_elementDepth = depth;
				m_attributes = new Attributes();
			}
		}

		public void storeNamespace(int nodeId, CharArrayReference prefix, CharArrayReference uri, int depth, AttributeMarkup markup, boolean isComplete) throws TLException
		{
			if (m_element != null)
			{
				final CharArrayReference value = collect(uri, isComplete);
				if (value != null)
					m_prefixes.put(this, prefix != null ? prefix.copy(true) : null, value.length() > 0 ? value : null, m_elementDepth);
			}
			else if (m_appInfo != null)
				m_appInfo.storeNamespace(nodeId, prefix, uri, depth - m_appInfoDepth - 1, markup, isComplete);
		}

		public void storeAttribute(int nodeId, CharArrayReference prefix, QName name, CharArrayReference value, int depth, TypeAnnotation type, AttributeMarkup markup, boolean isComplete) throws TLException
		{
			if (m_element != null)
			{
				final CharArrayReference collected = collect(value, isComplete);
				if (collected != null)
					m_attributes.add(null, name, collected, depth, null, '"');
			}
			else if (m_appInfo != null)
				m_appInfo.storeAttribute(nodeId, prefix, name, value, depth - m_appInfoDepth - 1, type, markup, isComplete);
		}

		public void storeBinary(int nodeId, CharArrayReference contentType, byte[] value, int length, int contentLength, int depth, boolean isComplete) throws TLException
		{
			if (forward(depth))
				m_appInfo.storeBinary(nodeId, contentType, value, length, contentLength, depth - m_appInfoDepth - 1, isComplete);
		}

		public void storeCData(int nodeId, CharArrayReference value, int depth, boolean isComplete) throws TLException
		{
			if (forward(depth))
				m_appInfo.storeCData(nodeId, value, depth - m_appInfoDepth - 1, isComplete);
		}

		public void storeComment(int nodeId, CharArrayReference value, int depth, boolean isComplete) throws TLException
		{
			if (forward(depth))
				m_appInfo.storeComment(nodeId, value, depth - m_appInfoDepth - 1, isComplete);
		}

		public void storePI(int nodeId, CharArrayReference target, CharArrayReference value, int depth, CharArrayReference piWhitespace, boolean isComplete) throws TLException
		{
			if (forward(depth))
				m_appInfo.storePI(nodeId, target, value, depth - m_appInfoDepth - 1, piWhitespace, isComplete);
		}

		public void storeText(int nodeId, CharArrayReference value, int depth, boolean isComplete) throws TLException
		{
			if (forward(depth))
				m_appInfo.storeText(nodeId, value, depth - m_appInfoDepth - 1, isComplete);
		}

		public void storeWhiteSpace(int nodeId, CharArrayReference value, int depth, boolean isComplete) throws TLException
		{
			if (forward(depth))
				m_appInfo.storeWhiteSpace(nodeId, value, depth - m_appInfoDepth - 1, isComplete);
		}

		public void setComplete() throws TLException
		{
			startPending();
			closeElements(Integer.MIN_VALUE);
		}

		/**
		 * Starts the pending element, then tells whether an event at this depth belongs to the
		 * xs:appinfo content being forwarded. If not, the elements at this depth or below end.
		 */
		private boolean forward(int depth) throws TLException
		{
			startPending();
			if (m_appInfo != null && depth > m_appInfoDepth)
				return true;
			closeElements(depth);
			return false;
		}

		/**
		 * Joins the chunks of an attribute or namespace value; returns the whole value with the
		 * last chunk, else null.
		 */
		private CharArrayReference collect(CharArrayReference chunk, boolean isComplete)
		{
			m_buffer.append(chunk);
			if (!isComplete)
				return null;
			final CharArrayReference value = m_buffer.copy(true);
			m_buffer.clear();
			return value;
		}

		private void closeElements(int depth) throws TLException
		{
			while (!m_stack.isEmpty() && ((Frame)m_stack.peek()).m_depth >= depth)
				end((Frame)m_stack.pop());
			m_prefixes.unwind(this, depth);
		}

		private void startPending() throws TLException
		{
			if (m_element == null)
				return;

			final Frame parent = m_stack.isEmpty() ? null : (Frame)m_stack.peek();
			final Integer keyword = (Integer)m_keywords.get(m_element);
			int kind = keyword != null ? keyword.intValue() : IGNORE;
			// Only xs:schema starts a document, and nothing inside foreign or documentation
			// content is schema markup.
			if (parent == null ? kind != SCHEMA
				: parent.m_kind == IGNORE || parent.m_kind == DOCUMENTATION || parent.m_kind == APPINFO)
				kind = IGNORE;
			final Frame frame = new Frame(kind, m_elementDepth, parent);
			m_element = null;
			m_stack.push(frame);
			start(frame);
		}

		// ------------------------------------------------------------------ element starts

		private void start(Frame frame) throws TLException
		{
			final Frame parent = frame.m_parent;
			final int parentKind = parent != null ? parent.m_kind : -1;
			final ValidationContext vc = m_validationContext;

			switch (frame.m_kind)
			{
			case SCHEMA:
				if (parent == null)
					startSchema();
				break;

			case INCLUDE:
			case IMPORT:
			case REDEFINE:
			{
				final CharArrayReference location = value(SCHEMA_LOCATION);
				if (location != null)
					m_pending.add(new Location(location, m_base, m_context, frame.m_kind == IMPORT, frame.m_kind == REDEFINE));
				break;
			}

			case ELEMENT:
				startElement(frame, parent);
				break;

			case COMPLEX_TYPE:
			{
				final ComplexType type;
				if (parentKind == SCHEMA || parentKind == REDEFINE)
				{
					if (parentKind == REDEFINE)
						type = m_symbols.addRedefinedComplexType(vc, value(ABSTRACT), value(BLOCK), value(FINAL), value(MIXED), value(NAME));
					else
						type = m_symbols.addGlobalComplexType(vc, value(ABSTRACT), value(BLOCK), value(FINAL), value(MIXED), value(NAME));
				}
				else
				{
					type = new ComplexType(null, false, parseBoolean(value(MIXED)), 0, 0);
					type.setIsAnonymous(true);
					if (parent != null && parent.m_component != null)
						parent.m_component.setBase(type);
				}
				frame.m_component = type;
				define(3, type, m_attributes);
				break;
			}

			case SIMPLE_TYPE:
			{
				final SimpleType type;
				if (parentKind == SCHEMA)
					type = m_symbols.addGlobalSimpleType(vc, value(NAME), value(FINAL));
				else if (parentKind == REDEFINE)
					type = m_symbols.addRedefinedSimpleType(vc, value(NAME), value(FINAL));
				else
				{
					type = new SimpleType(null);
					type.setIsAnonymous(true);
					if (parentKind == RESTRICTION)
						parent.m_restriction.setBase(type);
					else if (parentKind == UNION)
						((Union)parent.m_component).add(type);
					else if (parent != null && parent.m_component != null)
						parent.m_component.setBase(type);
				}
				frame.m_component = type;
				define(4, type, m_attributes);
				break;
			}

			case SIMPLE_CONTENT:
				// Simple content is text: a restriction takes on the value facet of its base only
				// when both allow text.
				((ComplexType)parent.m_component).markSimpleContent();
				parent.m_component.addOption(SchemaComponent.ALLOWS_TEXT);
				frame.m_component = parent.m_component;
				break;

			case COMPLEX_CONTENT:
			{
				final ComplexType type = (ComplexType)parent.m_component;
				type.markComplexContent();
				if (parseBoolean(value(MIXED)))
					type.markMixed();
				frame.m_component = type;
				break;
			}

			case EXTENSION:
				frame.m_component = parent.m_component;
				frame.m_component.setBase(new Extension(m_symbols, qname(value(BASE))));
				break;

			case RESTRICTION:
			{
				final QName base = qname(value(BASE));
				final boolean isSimple = parentKind != COMPLEX_CONTENT;
				final Restriction restriction = base != null ? new Restriction(m_symbols, base, isSimple) : new Restriction(isSimple);
				frame.m_component = parent.m_component;
				frame.m_restriction = restriction;
				frame.m_component.setBase(restriction);
				break;
			}

			case LIST:
			{
				final List list = new List();
				final QName itemType = qname(value(ITEM_TYPE));
				if (itemType != null)
					list.setBase(new TypeReference(m_symbols, itemType));
				parent.m_component.setBase(list);
				frame.m_component = list;
				break;
			}

			case UNION:
			{
				final Union union = new Union();
				final CharArrayReference members = value(MEMBER_TYPES);
				if (members != null)
				{
					final int length = members.length();
					for (int start = 0; start < length; start++)
					{
						if (CharacterClasses.isWhitespace(members.charAt(start)))
							continue;
						int end = start + 1;
						while (end < length && !CharacterClasses.isWhitespace(members.charAt(end)))
							end++;
						union.add(new TypeReference(m_symbols, qname(members.getSubSequence(start, end))));
						start = end;
					}
				}
				parent.m_component.setBase(union);
				frame.m_component = union;
				break;
			}

			case ENUMERATION:
				if (parentKind == RESTRICTION && value(VALUE) != null)
				{
					if (parent.m_enumeration == null)
						parent.m_enumeration = new Enumeration(parent.m_component);
					parent.m_enumeration.add(value(VALUE));
				}
				break;

			case PATTERN:
				if (parentKind == RESTRICTION && value(VALUE) != null)
				{
					// Patterns of one derivation step are alternatives of each other.
					if (parent.m_patterns == null)
						parent.m_patterns = new UnsyncStringBuffer();
					else
						parent.m_patterns.append('|');
					parent.m_patterns.append('(').append(value(VALUE)).append(')');
				}
				break;

			case MIN_INCLUSIVE:
			case MAX_INCLUSIVE:
			case MIN_EXCLUSIVE:
			case MAX_EXCLUSIVE:
			case LENGTH:
			case MIN_LENGTH:
			case MAX_LENGTH:
			case TOTAL_DIGITS:
			case FRACTION_DIGITS:
			case WHITE_SPACE:
				if (parentKind == RESTRICTION)
					parent.m_restriction.merge(vc, facet(frame.m_kind, parent.m_component), true);
				break;

			case ATTRIBUTE:
				startAttribute(frame, parent);
				break;

			case ATTRIBUTE_GROUP:
				if (parentKind == SCHEMA || parentKind == REDEFINE)
				{
					final QName name = targetName(value(NAME));
					frame.m_component = parentKind == REDEFINE
						? m_symbols.addRedefinedAttributeGroup(vc, name)
						: m_symbols.addAttributeGroup(vc, name);
				}
				else
					addAttribute(parent, new AttributeGroupRef(m_symbols, qname(value(REF))));
				break;

			case ANY_ATTRIBUTE:
			{
				final WildcardModel wildcard = new WildcardModel(vc, value(PROCESS_CONTENTS), value(NAMESPACE), m_context.getTargetNamespace());
				final Frame container = attributeContainer(parent);
				if (container != null)
				{
					if (container.m_kind == ATTRIBUTE_GROUP)
						((AttributeGroup)container.m_component).setWildcardModel(wildcard);
					else
						AttributeModel.of(container.m_component).setWildcardModel(wildcard);
				}
				break;
			}

			case GROUP:
				if (parentKind == SCHEMA || parentKind == REDEFINE)
				{
					final QName name = targetName(value(NAME));
					// The redefined document is read after its redefinitions, which stay bound. A
					// group that its redefinition refers to fills the redefinition's reference.
					final GroupParticle original = m_isRedefinition ? (GroupParticle)m_redefinedGroups.get(name) : null;
					frame.m_group = original != null ? original : new GroupParticle(name, null, parentKind == REDEFINE);
					// Stands in as the scope of the group's local elements; it is never added.
					frame.m_component = new ComplexType(name);
					if (original == null && (!m_isRedefinition || m_particles.resolveGroup(name) == null))
						m_particles.addGroup(name, frame.m_group);
				}
				else
				{
					final QName name = qname(value(REF));
					final GroupParticle redefined = redefinedGroup(parent);
					if (redefined != null && redefined.getName() == name)
					{
						// A redefinition's reference to itself means the group it redefines.
						final GroupParticle original = new GroupParticle(name, null, true);
						m_redefinedGroups.put(name, original);
						frame.m_particle = occurs(original);
					}
					else
						frame.m_particle = occurs(ReferenceParticle.newGroupReference(name));
				}
				break;

			case SEQUENCE:
				frame.m_particle = occurs(new SequenceParticle());
				break;

			case CHOICE:
				frame.m_particle = occurs(new ChoiceParticle());
				break;

			case ALL:
				frame.m_particle = occurs(new AllParticle());
				break;

			case ANY:
				frame.m_particle = occurs(new AnyParticle(new WildcardModel(vc, value(PROCESS_CONTENTS), value(NAMESPACE), m_context.getTargetNamespace())));
				break;

			case UNIQUE:
			case KEY:
			case KEYREF:
				if (parentKind == ELEMENT && parent.m_component != null)
				{
					final QName name = targetName(value(NAME));
					final Element element = (Element)parent.m_component;
					if (frame.m_kind != KEYREF)
						frame.m_constraint = new UniqueConstraint(name, element, frame.m_kind == KEY);
					else
						frame.m_constraint = new KeyrefConstraint(name, element, qname(value(REFER)));
					m_xpathParser.initialize();
				}
				break;

			case SELECTOR:
				if (parent.m_constraint != null && value(XPATH) != null)
					m_xpathParser.parseSelector(value(XPATH));
				break;

			case FIELD:
				if (parent.m_constraint != null && value(XPATH) != null)
					m_xpathParser.parseField(parent.m_fieldCount++, value(XPATH));
				break;

			case NOTATION:
				m_symbols.addNotation(new Notation(targetName(value(NAME)), value(PUBLIC), value(SYSTEM)));
				break;

			case APPINFO:
			{
				// The content goes to the annotator of the component that the annotation belongs to.
				final Frame owner = parent != null ? parent.m_parent : null;
				if (owner != null && owner.m_component != null)
				{
					final ComponentAnnotator annotator = m_annotator.getAnnotator(componentType(owner));
					if (annotator != null)
						frame.m_appInfo = annotator.onAppInfo(m_parserContext, owner.m_component);
				}
				if (frame.m_appInfo != null)
				{
					frame.m_appInfo.storeDocument(null);
					m_appInfo = frame.m_appInfo;
					m_appInfoDepth = frame.m_depth;
				}
				break;
			}

			default:
				break;
			}
		}

		private void startSchema() throws TLException
		{
			final ValidationContext vc = m_validationContext;
			final CharArrayReference targetNamespace = value(TARGET_NAMESPACE);
			if (targetNamespace != null)
				m_context.setTargetNamespace(targetNamespace.length() > 0 ? targetNamespace : null);
			m_context.setElementForm(vc, value(ELEMENT_FORM_DEFAULT));
			m_context.setAttributeForm(vc, value(ATTRIBUTE_FORM_DEFAULT));
			try
			{
				m_context.setBlockDefault(value(BLOCK_DEFAULT));
			}
			catch (ParseException e)
			{
				vc.error(SchemaComponentConstraint.elementBlockValue(SCHEMA_NAME, value(BLOCK_DEFAULT).toString()));
			}
			try
			{
				m_context.setFinalDefault(value(FINAL_DEFAULT));
			}
			catch (ParseException e)
			{
				vc.error(SchemaComponentConstraint.elementFinalValue(SCHEMA_NAME, value(FINAL_DEFAULT).toString()));
			}
		}

		private void startElement(Frame frame, Frame parent) throws TLException
		{
			final ValidationContext vc = m_validationContext;
			if (parent != null && parent.m_kind == SCHEMA)
			{
				final Element element = m_symbols.addGlobalElement(vc, value(ABSTRACT), value(BLOCK), value(DEFAULT),
					value(FINAL), value(FIXED), value(NAME), value(NILLABLE), qname(value(TYPE)));
				m_particles.addAtomic(element.getName(), new AtomicParticle(element.getName(), element));

				final QName head = qname(value(SUBSTITUTION_GROUP));
				if (head != null)
				{
					element.substituteFrom(new ElementRef(m_symbols, head));
					m_symbols.getSubstitutionGroup().add(head, element);
				}
				frame.m_component = element;
				define(1, element, m_attributes);
			}
			else if (value(REF) != null)
			{
				final QName name = qname(value(REF));
				frame.m_particle = occurs(ReferenceParticle.newAtomicReference(name, new ElementRef(m_symbols, name)));
			}
			else
			{
				final Element element = m_symbols.addLocalElement(vc, scope(parent), value(BLOCK), value(DEFAULT),
					value(FIXED), value(FORM), value(NAME), value(NILLABLE), qname(value(TYPE)));
				frame.m_component = element;
				frame.m_particle = occurs(new AtomicParticle(element.getName(), element));
				define(1, element, m_attributes);
			}
		}

		private void startAttribute(Frame frame, Frame parent) throws TLException
		{
			final ValidationContext vc = m_validationContext;
			if (parent != null && parent.m_kind == SCHEMA)
			{
				final Attribute attribute = m_symbols.addGlobalAttribute(vc, value(DEFAULT), value(FIXED), value(NAME), qname(value(TYPE)));
				frame.m_component = attribute;
				define(2, attribute, m_attributes);
				return;
			}

			final Frame container = attributeContainer(parent);
			final SchemaComponent attribute;
			if (value(REF) != null)
				attribute = new AttributeRef(m_symbols, qname(value(REF)), value(DEFAULT), value(FIXED), m_context.interpretUse(vc, value(USE)));
			else
			{
				attribute = m_symbols.addLocalAttribute(vc, container != null ? container.m_component : null, value(DEFAULT),
					value(FIXED), value(FORM), value(NAME), qname(value(TYPE)), value(USE));
				define(2, attribute, m_attributes);
			}
			frame.m_component = attribute;
			addAttribute(parent, attribute);
		}

		// ------------------------------------------------------------------ element ends

		private void end(Frame frame) throws TLException
		{
			final ValidationContext vc = m_validationContext;
			switch (frame.m_kind)
			{
			case ELEMENT:
			case SEQUENCE:
			case CHOICE:
			case ALL:
			case ANY:
			case GROUP:
				if (frame.m_particle != null)
				{
					frame.m_particle.verify(vc);
					addParticle(frame.m_parent, frame.m_particle);
				}
				break;

			case RESTRICTION:
				if (frame.m_enumeration != null)
					frame.m_restriction.merge(vc, frame.m_enumeration, true);
				if (frame.m_patterns != null)
					frame.m_restriction.merge(vc, new PatternFacet(vc, frame.m_component, frame.m_patterns.copy(true)), true);
				break;

			case UNIQUE:
			case KEY:
			case KEYREF:
				if (frame.m_constraint != null)
				{
					m_xpathParser.associate(frame.m_constraint);
					((Element)frame.m_parent.m_component).addConstraint(frame.m_constraint);
				}
				break;

			case APPINFO:
				if (frame.m_appInfo != null)
				{
					frame.m_appInfo.setComplete();
					m_appInfo = null;
				}
				break;

			default:
				break;
			}
		}

		/**
		 * Adds a particle to the model group, named group or type that contains it.
		 */
		private void addParticle(Frame parent, Particle particle) throws TLException
		{
			if (parent == null)
				return;
			switch (parent.m_kind)
			{
			case SEQUENCE:
			case CHOICE:
			case ALL:
				((ContainerParticle)parent.m_particle).add(m_validationContext, particle);
				break;

			case GROUP:
				if (parent.m_group != null)
					parent.m_group.setParticle(particle);
				break;

			case COMPLEX_TYPE:
			case EXTENSION:
			case RESTRICTION:
				if (parent.m_component instanceof ComplexType)
					((ComplexType)parent.m_component).setParticleModel(new ParticleModel(m_particles, m_symbols.getSubstitutionGroup(), particle));
				break;

			default:
				break;
			}
		}

		/**
		 * Adds an attribute use, attribute group reference or attribute reference to the attribute
		 * group or complex type that contains it.
		 */
		private void addAttribute(Frame parent, SchemaComponent attribute)
		{
			final Frame container = attributeContainer(parent);
			if (container == null)
				return;
			if (container.m_kind == ATTRIBUTE_GROUP)
				((AttributeGroup)container.m_component).add(attribute);
			else
				AttributeModel.of(container.m_component).add(attribute);
		}

		/**
		 * Returns the attribute group or complex type frame that holds the attributes declared at
		 * this frame.
		 */
		private Frame attributeContainer(Frame frame)
		{
			while (frame != null && frame.m_kind != COMPLEX_TYPE && frame.m_kind != ATTRIBUTE_GROUP)
			{
				if (frame.m_kind != EXTENSION && frame.m_kind != RESTRICTION
					&& frame.m_kind != SIMPLE_CONTENT && frame.m_kind != COMPLEX_CONTENT)
					return null;
				frame = frame.m_parent;
			}
			return frame != null && frame.m_component != null ? frame : null;
		}

		/**
		 * Returns the group that an xs:redefine redefines around this frame, or null.
		 */
		private GroupParticle redefinedGroup(Frame frame)
		{
			while (frame != null && frame.m_kind != GROUP)
				frame = frame.m_parent;
			return frame != null && frame.m_parent != null && frame.m_parent.m_kind == REDEFINE ? frame.m_group : null;
		}

		/**
		 * Returns the component that scopes a local element: the nearest enclosing complex type or
		 * named group.
		 */
		private SchemaComponent scope(Frame frame)
		{
			while (frame != null && frame.m_kind != COMPLEX_TYPE && frame.m_kind != GROUP)
				frame = frame.m_parent;
			return frame != null ? frame.m_component : null;
		}

		/**
		 * Returns the annotator kind of the component defined at the frame.
		 */
		private int componentType(Frame frame)
		{
			switch (frame.m_kind)
			{
			case ELEMENT:
				return 1;
			case ATTRIBUTE:
				return 2;
			case COMPLEX_TYPE:
				return 3;
			case SIMPLE_TYPE:
				return 4;
			default:
				return 0;
			}
		}

		/**
		 * Builds the constraining facet of a facet element from its value and fixed attributes.
		 */
		private ValidationFacet facet(int kind, SchemaComponent owner) throws TLException
		{
			final ValidationContext vc = m_validationContext;
			final CharArrayReference value = value(VALUE);
			final CharArrayReference fixed = value(FIXED);
			switch (kind)
			{
			case MIN_INCLUSIVE:
				return new MinInclusive(vc, owner, value, fixed);
			case MAX_INCLUSIVE:
				return new MaxInclusive(vc, owner, value, fixed);
			case MIN_EXCLUSIVE:
				return new MinExclusive(vc, owner, value, fixed);
			case MAX_EXCLUSIVE:
				return new MaxExclusive(vc, owner, value, fixed);
			case LENGTH:
				return new LengthFacet(vc, owner, value, fixed);
			case MIN_LENGTH:
				return new MinLength(vc, owner, value, fixed);
			case MAX_LENGTH:
				return new MaxLength(vc, owner, value, fixed);
			case TOTAL_DIGITS:
				return new TotalDigits(vc, owner, value, fixed);
			case FRACTION_DIGITS:
				return new FractionDigits(vc, owner, value, fixed);
			default:
				return new WhiteSpaceFacet(vc, owner, value, fixed);
			}
		}

		/**
		 * Sets the occurrence range of a particle from the minOccurs and maxOccurs attributes.
		 */
		private Particle occurs(Particle particle)
		{
			particle.setMinimum(value(MIN_OCCURS));
			particle.setMaximum(value(MAX_OCCURS));
			return particle;
		}

		private boolean parseBoolean(CharArrayReference value) throws TLException
		{
			try
			{
				return SchemaContext.parseBoolean(value, false);
			}
			catch (ParseException e)
			{
				m_validationContext.error(SchemaComponentConstraint.invalidComplexTypeMixed(ANONYMOUS, value.toString()));
				return false;
			}
		}

		/**
		 * Returns the value of an unqualified attribute of the element being started, or null.
		 */
		private CharArrayReference value(QName name)
		{
			final CharArrayReference value = m_attributes.getValueSafe(name);
			// The types of the schema attributes collapse whitespace, except those of a default, a
			// fixed or a facet value, which the declared type normalizes.
			return (value == null || name == DEFAULT || name == FIXED || name == VALUE) ? value : Strings.trim(value);
		}

		/**
		 * Names a top-level component in the target namespace.
		 */
		private QName targetName(CharArrayReference name)
		{
			return m_nameTable.get(m_context.getTargetNamespace(), name);
		}

		/**
		 * Resolves a QName-valued attribute, already trimmed by value, against the namespaces in
		 * scope. In a document that takes on the namespace of the including one, unqualified names
		 * take it on too.
		 */
		private QName qname(CharArrayReference value) throws TLException
		{
			if (value == null)
				return null;
			final int colon = value.indexOf(':');
			final CharArrayReference prefix = colon >= 0 ? value.getSubSequence(0, colon) : null;
			final CharArrayReference localName = colon >= 0 ? value.getSubSequence(colon + 1, value.length()) : value;

			CharArrayReference namespace = m_prefixes.get(this, prefix, Integer.MAX_VALUE);
			if (namespace == null && prefix != null)
				m_validationContext.error(ValidationConstraint.invalidQnamePrefix(prefix.toString(), value.toString()));
			if (namespace == null && m_context.isTargetNamespaceInherited())
				namespace = m_context.getTargetNamespace();
			return m_nameTable.get(namespace, localName);
		}

		private final SchemaContext m_context;
		private final URL m_base;
		private final boolean m_isRedefinition;
		private final Stack m_stack;
		private final UnsyncStringBuffer m_buffer;
		private final PrefixMapping m_prefixes;
		/** The element whose attributes are arriving; it starts with the next other event. */
		private QName m_element;
		private int m_elementDepth;
		private Attributes m_attributes;
		/** The xs:appinfo content being forwarded, and the depth of the xs:appinfo element. */
		private OutputSequence m_appInfo;
		private int m_appInfoDepth;
	}

	// Element kinds, the indices of KEYWORDS; IGNORE is any other element.
	private static final int IGNORE = -1;
	private static final int SCHEMA = 0;
	private static final int INCLUDE = 1;
	private static final int IMPORT = 2;
	private static final int REDEFINE = 3;
	private static final int ANNOTATION = 4;
	private static final int APPINFO = 5;
	private static final int DOCUMENTATION = 6;
	private static final int ELEMENT = 7;
	private static final int ATTRIBUTE = 8;
	private static final int COMPLEX_TYPE = 9;
	private static final int SIMPLE_TYPE = 10;
	private static final int SIMPLE_CONTENT = 11;
	private static final int COMPLEX_CONTENT = 12;
	private static final int EXTENSION = 13;
	private static final int RESTRICTION = 14;
	private static final int LIST = 15;
	private static final int UNION = 16;
	private static final int GROUP = 17;
	private static final int ATTRIBUTE_GROUP = 18;
	private static final int ANY_ATTRIBUTE = 19;
	private static final int SEQUENCE = 20;
	private static final int CHOICE = 21;
	private static final int ALL = 22;
	private static final int ANY = 23;
	private static final int UNIQUE = 24;
	private static final int KEY = 25;
	private static final int KEYREF = 26;
	private static final int SELECTOR = 27;
	private static final int FIELD = 28;
	private static final int NOTATION = 29;
	private static final int ENUMERATION = 30;
	private static final int PATTERN = 31;
	private static final int MIN_INCLUSIVE = 32;
	private static final int MAX_INCLUSIVE = 33;
	private static final int MIN_EXCLUSIVE = 34;
	private static final int MAX_EXCLUSIVE = 35;
	private static final int LENGTH = 36;
	private static final int MIN_LENGTH = 37;
	private static final int MAX_LENGTH = 38;
	private static final int TOTAL_DIGITS = 39;
	private static final int FRACTION_DIGITS = 40;
	private static final int WHITE_SPACE = 41;

	private static final String[] KEYWORDS = {
		"schema", "include", "import", "redefine", "annotation", "appinfo", "documentation",
		"element", "attribute", "complexType", "simpleType", "simpleContent", "complexContent",
		"extension", "restriction", "list", "union", "group", "attributeGroup", "anyAttribute",
		"sequence", "choice", "all", "any", "unique", "key", "keyref", "selector", "field", "notation",
		"enumeration", "pattern", "minInclusive", "maxInclusive", "minExclusive", "maxExclusive",
		"length", "minLength", "maxLength", "totalDigits", "fractionDigits", "whiteSpace" };

	// Attribute names.
	private static final QName ABSTRACT = attribute("abstract");
	private static final QName ATTRIBUTE_FORM_DEFAULT = attribute("attributeFormDefault");
	private static final QName BASE = attribute("base");
	private static final QName BLOCK = attribute("block");
	private static final QName BLOCK_DEFAULT = attribute("blockDefault");
	private static final QName DEFAULT = attribute("default");
	private static final QName ELEMENT_FORM_DEFAULT = attribute("elementFormDefault");
	private static final QName FINAL = attribute("final");
	private static final QName FINAL_DEFAULT = attribute("finalDefault");
	private static final QName FIXED = attribute("fixed");
	private static final QName FORM = attribute("form");
	private static final QName ITEM_TYPE = attribute("itemType");
	private static final QName MAX_OCCURS = attribute("maxOccurs");
	private static final QName MEMBER_TYPES = attribute("memberTypes");
	private static final QName MIN_OCCURS = attribute("minOccurs");
	private static final QName MIXED = attribute("mixed");
	private static final QName NAME = attribute("name");
	private static final QName NAMESPACE = attribute("namespace");
	private static final QName NILLABLE = attribute("nillable");
	private static final QName PROCESS_CONTENTS = attribute("processContents");
	private static final QName PUBLIC = attribute("public");
	private static final QName REF = attribute("ref");
	private static final QName REFER = attribute("refer");
	private static final QName SCHEMA_LOCATION = attribute("schemaLocation");
	private static final QName SUBSTITUTION_GROUP = attribute("substitutionGroup");
	private static final QName SYSTEM = attribute("system");
	private static final QName TARGET_NAMESPACE = attribute("targetNamespace");
	private static final QName TYPE = attribute("type");
	private static final QName USE = attribute("use");
	private static final QName VALUE = attribute("value");
	private static final QName XPATH = attribute("xpath");

	private static final String ANONYMOUS = "anonymous";
	private static final String SCHEMA_NAME = "schema";

	private static QName attribute(String localName)
	{
		return new QName((String)null, localName);
	}

	private final InputStream m_schema;
	private final ParserContext m_parserContext;
	private final QNameTable m_nameTable;
	private final SchemaContext m_schemaContext;
	private final SchemaSymbolTable m_symbols;
	private final ValidationContext m_validationContext;
	private final ParticleTable m_particles;
	private final RestrictedXPathParser m_xpathParser;
	private final SchemaAnnotator m_annotator;
	/** Element kinds by xs: element name. */
	private final Map m_keywords;
	/** Documents still to be read, and the locations already read. */
	private final java.util.List m_pending;
	private final Set m_loaded;
	/** The groups that redefinitions refer to, by name, until their redefined document fills them. */
	private final Map m_redefinedGroups;
}
