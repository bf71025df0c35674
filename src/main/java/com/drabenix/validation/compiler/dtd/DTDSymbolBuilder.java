package com.drabenix.validation.compiler.dtd;

import com.drabenix.error.ValidationException;
import com.drabenix.parser.dtd.AttributeSpec;
import com.drabenix.parser.dtd.ContentSpec;
import com.drabenix.parser.dtd.DTDParserDelegate;
import com.drabenix.parser.dtd.DTDTypes;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.Attribute;
import com.drabenix.validation.AttributeModel;
import com.drabenix.validation.BasicTypes;
import com.drabenix.validation.ComplexType;
import com.drabenix.validation.Element;
import com.drabenix.validation.Notation;
import com.drabenix.validation.Restriction;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SimpleType;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.facets.constraining.Enumeration;
import com.drabenix.validation.model.EmptyContentModel;
import com.drabenix.validation.model.ParticleModel;
import com.drabenix.validation.model.particle.AtomicParticle;
import com.drabenix.validation.model.particle.ChoiceParticle;
import com.drabenix.validation.model.particle.ContainerParticle;
import com.drabenix.validation.model.particle.Particle;
import com.drabenix.validation.model.particle.SequenceParticle;
import com.drabenix.xml.parser.entity.GeneralEntity;
import com.drabenix.xml.parser.entity.UnparsedGeneralEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The <code>DTDParserDelegate</code> of the DTD compiler: it turns the
 * declarations of a DTD into components of a <code>DTDSymbolTable</code>.
 * <p>
 * Each declared element gets an anonymous complex type holding its content
 * model and its attributes. EMPTY content is the empty content model, ANY a
 * repeated choice of every declared element with text allowed, and mixed
 * content the parsed choice with text allowed. The parser's content models name
 * elements only; once the whole DTD is read, they are rebuilt with each name
 * bound to its declaration. Attribute types map onto the built-in types; an
 * enumerated or NOTATION type is an anonymous restriction of NMTOKEN or NOTATION
 * by an enumeration.
 */
final class DTDSymbolBuilder implements DTDParserDelegate
{
    /** Basic type codes of the built-in types that DTD attribute types map onto. */
    private static final int ENTITIES = 20;
    private static final int ENTITY = 21;
    private static final int ID = 29;
    private static final int IDREF = 30;
    private static final int IDREFS = 31;
    private static final int NMTOKEN = 39;
    private static final int NMTOKENS = 40;
    private static final int NOTATION = 44;
    private static final int STRING = 48;

    /** An empty literal, for a default value or an enumeration given as "". */
    private static final CharArrayReference EMPTY = new CharString("");

    /** Context for the errors found while building. */
    private final ValidationContext m_context;

    /** The table receiving the declarations. */
    private final DTDSymbolTable m_symbols;

    /** The name table of the document. */
    private final QNameTable m_nameTable;

    /** The anonymous type of each element name, from its ELEMENT or first ATTLIST declaration. */
    private final Map m_types;

    /** Declared elements, in declaration order. */
    private final List m_elements;

    /** Parsed content model roots by the type they belong to, bound at the end of the DTD. */
    private final Map m_roots;

    /** Types of the elements declared with ANY content. */
    private final List m_anyTypes;

    /**
     * @param context the context that receives the errors
     * @param symbols the table to build into
     */
    DTDSymbolBuilder(ValidationContext context, DTDSymbolTable symbols)
    {
        m_context = context;
        m_symbols = symbols;
        m_nameTable = symbols.getNameTable();
        m_types = new HashMap();
        m_elements = new ArrayList();
        m_roots = new LinkedHashMap();
        m_anyTypes = new ArrayList();
    }

    public void startDocument()
    {
    }

    /**
     * Sets the content models, now that every element declaration is known.
     */
    public void endDocument() throws ValidationException
    {
        Iterator roots = m_roots.entrySet().iterator();
        while (roots.hasNext())
        {
            Map.Entry entry = (Map.Entry)roots.next();
            ((ComplexType)entry.getKey()).setParticleModel(new ParticleModel(bind((Particle)entry.getValue())));
        }

        Iterator anyTypes = m_anyTypes.iterator();
        while (anyTypes.hasNext())
        {
            ChoiceParticle choice = new ChoiceParticle();
            choice.setMinimum(0);
            choice.setMaximum(Particle.UNBOUNDED);
            for (int i = 0; i < m_elements.size(); i++)
            {
                Element element = (Element)m_elements.get(i);
                choice.add(m_context, new AtomicParticle(element.getName(), element));
            }
            ((ComplexType)anyTypes.next()).setParticleModel(new ParticleModel(choice));
        }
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

    /**
     * Declares an element with the content its specification allows. The parser
     * has already rejected a second declaration of the same name.
     */
    public void elementDeclaration(CharArrayReference name, ContentSpec contentSpec)
    {
        QName elementName = m_nameTable.get((CharArrayReference)null, name);
        ComplexType type = type(elementName);

        if (contentSpec == ContentSpec.EMPTY)
        {
            type.setIsMixed(false);
            type.setContentModel(EmptyContentModel.getInstance());
        }
        else if (contentSpec == ContentSpec.ANY)
        {
            type.markMixed();
            m_anyTypes.add(type);
        }
        else
        {
            if (contentSpec.isMixed())
            {
                type.markMixed();
            }
            else
            {
                type.markElementOnly();
            }
            // (#PCDATA) alone has no root: text only.
            if (contentSpec.getRoot() != null)
            {
                m_roots.put(type, contentSpec.getRoot());
            }
            else
            {
                type.setContentModel(EmptyContentModel.getInstance());
            }
        }

        Element element = new Element(elementName, type);
        element.markAsFromDTD();
        element.markAsExternalSubset();
        // The element allows text and child elements as its type does.
        element.setIsMixed(false);
        element.addOption(type.getOptions() & SchemaComponent.MIXED);

        m_symbols.add(element, null);
        m_elements.add(element);
    }

    /**
     * Declares the attributes of an element. When an attribute of the element
     * is declared more than once, the first declaration binds.
     */
    public void attributeList(CharArrayReference elementName, AttributeSpec attributes)
    {
        ComplexType type = type(m_nameTable.get((CharArrayReference)null, elementName));
        AttributeModel model = AttributeModel.of(type);

        for (int i = 0; i < attributes.getNumberOfAttributes(); i++)
        {
            QName name = m_nameTable.get((CharArrayReference)null, attributes.getName(i));
            if (m_symbols.getAttribute(name, type) != null)
            {
                continue;
            }

            // The parser gives no literal for an empty default or fixed value.
            int declaration = attributes.getDeclaration(i);
            CharArrayReference value = attributes.getDeclarationInfo(i);
            value = (value != null) ? value.copy(true) : EMPTY;

            Attribute attribute = new Attribute(name, 0,
                (declaration == DTDTypes.DEFAULT) ? value : null,
                (declaration == DTDTypes.FIXED) ? value : null,
                (declaration == DTDTypes.REQUIRED) ? Attribute.REQUIRED : Attribute.OPTIONAL);
            attribute.setBase(attributeType(attributes.getType(i), attributes.getTypeInformation(i)));
            attribute.markAsExternalSubset();

            model.add(attribute);
            m_symbols.add(attribute, type);
        }
    }

    public void notationDeclaration(CharArrayReference name, boolean isPublic, CharArrayReference publicId,
                                    CharArrayReference systemLiteral)
    {
        m_symbols.addNotation(new Notation(m_nameTable.get((CharArrayReference)null, name),
            (publicId != null) ? publicId.copy(true) : null,
            (systemLiteral != null) ? systemLiteral.copy(true) : null));
    }

    public void parameterEntityDeclaration(CharArrayReference entity, CharArrayReference publicId,
                                           CharArrayReference systemLiteral)
    {
    }

    public void parameterEntityDeclaration(CharArrayReference entity, CharArrayReference value)
    {
    }

    /**
     * Keeps an unparsed entity. An external parsed entity is not kept: its
     * replacement text is never read, and as an ENTITY value it is invalid
     * whether it is known or not.
     */
    public void generalEntityDeclaration(CharArrayReference entity, CharArrayReference publicId,
                                         CharArrayReference systemLiteral, CharArrayReference notation)
    {
        if (notation != null)
        {
            m_symbols.addEntity(new UnparsedGeneralEntity(entity.toString(), systemLiteral.toString()));
        }
    }

    public void generalEntityDeclaration(CharArrayReference entity, CharArrayReference value)
    {
        m_symbols.addEntity(new GeneralEntity(entity.copy(true), value.copy(true)));
    }

    /**
     * The anonymous type of an element name, created on first use.
     */
    private ComplexType type(QName elementName)
    {
        ComplexType type = (ComplexType)m_types.get(elementName);
        if (type == null)
        {
            type = new ComplexType();
            type.setIsAnonymous(true);
            m_types.put(elementName, type);
        }
        return type;
    }

    /**
     * The type of an attribute, from its DTDTypes id and, for an enumerated or
     * NOTATION type, its '|' separated values.
     */
    private SchemaComponent attributeType(int typeId, CharArrayReference values)
    {
        BasicTypes basicTypes = BasicTypes.getInstance();
        switch (typeId)
        {
            case DTDTypes.ID_CDATA:
                return basicTypes.getBasicType(STRING);
            case DTDTypes.ID_ID:
                return basicTypes.getBasicType(ID);
            case DTDTypes.ID_IDREF:
                return basicTypes.getBasicType(IDREF);
            case DTDTypes.ID_IDREFS:
                return basicTypes.getBasicType(IDREFS);
            case DTDTypes.ID_ENTITY:
                return basicTypes.getBasicType(ENTITY);
            case DTDTypes.ID_ENTITIES:
                return basicTypes.getBasicType(ENTITIES);
            case DTDTypes.ID_NMTOKEN:
                return basicTypes.getBasicType(NMTOKEN);
            case DTDTypes.ID_NMTOKENS:
                return basicTypes.getBasicType(NMTOKENS);
            default:
                Restriction restriction = new Restriction(true);
                restriction.setBase(basicTypes.getBasicType(typeId == DTDTypes.NOTATION ? NOTATION : NMTOKEN));
                restriction.merge(m_context, new Enumeration(restriction, (values != null) ? values : EMPTY, '|'), false);
                SimpleType type = new SimpleType(null);
                type.setIsAnonymous(true);
                type.setBase(restriction);
                return type;
        }
    }

    /**
     * Rebuilds a parsed content model with each element name bound to its
     * declaration; a name that is never declared stays unbound.
     */
    private Particle bind(Particle particle) throws ValidationException
    {
        Particle bound;
        if (particle.getClassId() == AtomicParticle.CLASS)
        {
            QName name = ((AtomicParticle)particle).getName();
            bound = new AtomicParticle(name, m_symbols.getElement(name, null));
        }
        else
        {
            ContainerParticle container = (ContainerParticle)particle;
            ContainerParticle group = (container.getClassId() == SequenceParticle.CLASS)
                ? (ContainerParticle)new SequenceParticle() : new ChoiceParticle();
            Particle[] children = container.getParticles();
            for (int i = 0; i < container.getCount(); i++)
            {
                group.add(m_context, bind(children[i]));
            }
            bound = group;
        }
        bound.setMinimum(particle.getMinimum());
        bound.setMaximum(particle.getMaximum());
        return bound;
    }
}
