package com.drabenix.validation.compiler.relaxng;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.Attribute;
import com.drabenix.validation.AttributeModel;
import com.drabenix.validation.BasicTypes;
import com.drabenix.validation.ComplexType;
import com.drabenix.validation.Element;
import com.drabenix.validation.ElementRef;
import com.drabenix.validation.KeywordTable;
import com.drabenix.validation.Restriction;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SimpleType;
import com.drabenix.validation.SymbolTable;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.WildcardModel;
import com.drabenix.validation.facets.constraining.Enumeration;
import com.drabenix.validation.model.ParticleModel;
import com.drabenix.validation.model.particle.AllParticle;
import com.drabenix.validation.model.particle.AnyParticle;
import com.drabenix.validation.model.particle.AtomicParticle;
import com.drabenix.validation.model.particle.ChoiceParticle;
import com.drabenix.validation.model.particle.ContainerParticle;
import com.drabenix.validation.model.particle.NamedParticleResolver;
import com.drabenix.validation.model.particle.Particle;
import com.drabenix.validation.model.particle.ReferenceParticle;
import com.drabenix.validation.model.particle.SequenceParticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The <code>RelaxNGSymbolTable</code> contains all of the <em><b>symbolic references</b></em>
 * for RelaxNG documents.  To assure that the references are fully 
 * resolved prior to completing compilation, the <code>compile</code> method
 * of this table must be called.
 * 
 * 
 */
public class RelaxNGSymbolTable extends SymbolTable implements Relaxed, NamedParticleResolver {

    /**
     * Set for class id 99. A later start component replaces an earlier one.
     */
    private SchemaComponent m_start;

    /**
     * Keyed by the name given to enterDefinition, as a String. A second component under the same
     * name replaces the first.
     */
    private final Map m_definitions;

    /**
     * The content of the earlier definition of the same name that the current one combines with,
     * or null.
     */
    private SequenceParticle m_earlier;

    /**
     * True when the current definition combines by interleave, false by choice.
     */
    private boolean m_interleave;

    /**
     * Non-null only between enterDefinition and exitDefinition. Definitions do not nest, because
     * exit sets null rather than restoring the previous name.
     */
    private String m_inDefinition;

    /**
     * The content of each definition as a sequence, keyed like m_definitions.
     */
    private final Map m_groups;

    /**
     * The attribute patterns of each definition (a List of Attribute), keyed like m_definitions.
     */
    private final Map m_definitionAttributes;

    /**
     * The particles of start that are not a single element or reference (a choice of roots).
     */
    private ChoiceParticle m_startParticle;

    /**
     * Every element pattern built, in order.
     */
    private final List m_elements;

    /**
     * Element to the set of elements under whose scope it has been added.
     */
    private final Map m_scopes;

    /**
     * Element or attribute to the names of its name class beyond the first (a List of QName).
     */
    private final Map m_alternatives;

    /**
     * Element or attribute to the wildcard of its anyName or nsName name class.
     */
    private final Map m_wildcards;

    /**
     * Element, attribute or list to the restriction holding the values of its value patterns.
     */
    private final Map m_values;

    /**
     * The local name of the names that anyName and nsName stand for.
     */
    private static final CharString WILDCARD = new CharString("*");

    private static final CharString LAX = new CharString("lax");

    private static final CharString LOCAL = new CharString("##local");

    private static final CharString OTHER = new CharString("##other");

    /**
     * Creates a new RelaxNG symbol table.
     * 
     * @param nameTable
     *            the name table used by the compiler.
     */
    public RelaxNGSymbolTable(final QNameTable nameTable) {
        super(nameTable);

        m_definitions = new HashMap();
        m_groups = new HashMap();
        m_definitionAttributes = new HashMap();
        m_elements = new ArrayList();
        m_scopes = new IdentityHashMap();
        m_alternatives = new IdentityHashMap();
        m_wildcards = new IdentityHashMap();
        m_values = new IdentityHashMap();
    }

    // ---------------------- Definition support methods ----------------------

    /**
     * Associates a component with this symbol table.
     * 
     * <p>
     * Components of class id <code>1</code> are stored under the current
     * definition name, or added to the table when outside a definition;
     * components of class id <code>99</code> (references) become part of the
     * current definition, or the start component outside a definition.
     * 
     * @param validationContext
     *            the <code>ValidationContext</code>to be used for validation.
     * @param component
     *            the component to be associated.
     */
    public final void associate(final ValidationContext validationContext,
            final SchemaComponent component) {
        assert component != null : "RelaxNGSymbolTable::associate(): schemaComponent is null.";
        assert component.getClassId() == Element.CLASS
                || component.getClassId() == ElementRef.CLASS : "RelaxNGSymbolTable::associate(): schemaComponent is not of a recognized type.";

        final int classId = component.getClassId();

        // With assertions disabled, components of any other class id are silently ignored.
        if (classId == Element.CLASS) {
            if (m_inDefinition != null) {
                m_definitions.put(m_inDefinition, component);
                associate(validationContext, PatternGroup.toParticle(component));
            } else {
                // Outside a definition: register with the symbol table directly.

                add(component, null);
            }
        } else if (classId == ElementRef.CLASS) {
            if (m_inDefinition != null) {
                associate(validationContext, PatternGroup.toParticle(component));
            } else {
                m_start = component;
            }
        }
    }

    /**
     * Adds a particle to the content of the current definition, or, outside a
     * definition, to the choice of root patterns of start.
     */
    public final void associate(final ValidationContext validationContext,
            final Particle particle) {
        try {
            if (m_inDefinition != null) {
                SequenceParticle group = (SequenceParticle) m_groups.get(m_inDefinition);

                if (group == null) {
                    group = new SequenceParticle();
                    m_groups.put(m_inDefinition, group);
                }

                group.add(validationContext, particle);
            } else {
                if (m_startParticle == null) {
                    m_startParticle = new ChoiceParticle();
                }

                m_startParticle.add(validationContext, particle);
            }
        } catch (final ValidationException x) {
            // Reported through the context when it does not throw.
        }
    }

    /**
     * A name pattern at grammar level keeps its name in the document's name
     * table, so instance names are matched against the same object.
     */
    public final void name(final QName name) {
        m_qNameTable.add(name);
    }

    // ---------------------- Pattern support methods ----------------------

    /**
     * Records an element pattern; its content is scoped and compiled by
     * <code>compile</code>.
     */
    public final void register(final Element element) {
        m_elements.add(element);
    }

    /**
     * Adds an attribute pattern to the attribute model of its element, or,
     * with a null owner, to the current definition.
     */
    public final void addAttribute(final Element owner, final Attribute attribute,
            final boolean isOptional) {
        // An attribute model cannot require one of several names, so each name of a name class
        // with alternatives is optional.
        attribute.setCardinality(isOptional || m_alternatives.get(attribute) != null
                ? Attribute.OPTIONAL : Attribute.REQUIRED);

        if (owner != null) {
            final WildcardModel wildcard = (WildcardModel) m_wildcards.get(attribute);

            if (wildcard != null) {
                AttributeModel.of(owner).setWildcardModel(wildcard);
            } else {
                AttributeModel.of(owner).add(attribute);
            }

            final List alternatives = (List) m_alternatives.get(attribute);

            if (alternatives != null) {
                for (final Iterator i = alternatives.iterator(); i.hasNext();) {
                    final QName alternative = (QName) i.next();

                    if (!isWildcard(alternative)) {
                        final Attribute copy = new Attribute(alternative, 0, null, null,
                                attribute.getCardinality());

                        copy.setBase(attribute.getBase());
                        AttributeModel.of(owner).add(copy);
                    }
                }
            }
        } else if (m_inDefinition != null) {
            List attributes = (List) m_definitionAttributes.get(m_inDefinition);

            if (attributes == null) {
                attributes = new ArrayList();
                m_definitionAttributes.put(m_inDefinition, attributes);
            }

            attributes.add(attribute);
        }
    }

    /**
     * Records the names of a name class beyond the first.
     */
    public final void addAlternatives(final SchemaComponent component, final List names) {
        List alternatives = (List) m_alternatives.get(component);

        if (alternatives == null) {
            alternatives = new ArrayList();
            m_alternatives.put(component, alternatives);
        }

        alternatives.addAll(names);
    }

    /**
     * Builds the wildcard of an anyName (namespace null) or nsName name class,
     * less the namespaces of its except, and records it for component.
     * 
     * @return the name standing for the wildcard.
     */
    public final QName addWildcard(final ValidationContext validationContext,
            final SchemaComponent component, final boolean isAnyName,
            final CharArrayReference namespace, final List excepted)
            throws ValidationException {
        CharArrayReference namespaces = isAnyName ? null
                : ((namespace != null) ? namespace : LOCAL);
        CharArrayReference target = null;

        // Only a single excepted namespace of an anyName can be expressed by a wildcard.
        if (isAnyName && excepted != null && excepted.size() == 1
                && isWildcard((QName) excepted.get(0))) {
            namespaces = OTHER;
            target = ((QName) excepted.get(0)).getNamespaceURI();
        }

        final WildcardModel wildcard = new WildcardModel(validationContext, LAX, namespaces,
                target);

        if (component != null) {
            m_wildcards.put(component, wildcard);
        }

        return m_qNameTable.get(isAnyName ? WILDCARD : namespace, WILDCARD);
    }

    /**
     * Adds a value pattern to component: its type becomes an anonymous
     * restriction of type enumerating the values.
     */
    public final void addValue(final ValidationContext validationContext,
            final SchemaComponent component, final SchemaComponent type,
            final CharArrayReference value) throws ValidationException {
        Restriction restriction = (Restriction) m_values.get(component);

        if (restriction == null) {
            final SimpleType simpleType = new SimpleType(null);

            restriction = new Restriction(true);
            // XML Schema's boolean takes no enumeration, so its values are compared as tokens.
            restriction.setBase((type == BasicTypes.getInstance().getBasicType(KeywordTable.BOOLEAN))
                    ? BasicTypes.getInstance().getBasicType(KeywordTable.TOKEN) : type);
            simpleType.setBase(restriction);
            simpleType.setIsAnonymous(true);
            component.setBase(simpleType);
            m_values.put(component, restriction);
        }

        final Enumeration enumeration = new Enumeration(component.getBase());

        enumeration.add(value);
        restriction.merge(validationContext, enumeration, false);
    }

    /**
     * Returns the particle standing for an element pattern whose name class is
     * not a single name, or null when the element itself stands for it.
     */
    public final Particle toParticle(final ValidationContext validationContext,
            final Element element) throws ValidationException {
        final List alternatives = (List) m_alternatives.get(element);
        final QName name = element.getName();

        if (alternatives == null && (name == null || !isWildcard(name))) {
            return null;
        }

        final List names = new ArrayList();

        names.add(name);

        if (alternatives != null) {
            names.addAll(alternatives);
        }

        final ChoiceParticle choice = new ChoiceParticle();

        for (final Iterator i = names.iterator(); i.hasNext();) {
            final QName alternative = (QName) i.next();

            if (isWildcard(alternative)) {
                WildcardModel wildcard = (WildcardModel) m_wildcards.get(element);

                if (wildcard == null || alternatives != null) {
                    final CharArrayReference namespace = alternative.getNamespaceURI();

                    wildcard = new WildcardModel(validationContext, LAX,
                            WILDCARD.equals(namespace) ? null : namespace, null);
                }

                choice.add(validationContext, new AnyParticle(wildcard));
            } else if (alternative == name) {
                choice.add(validationContext, new AtomicParticle(name, element));
            } else {
                final Element copy = new Element(alternative);

                copy.setBase(element.getBase());
                copy.setOptions(element.getOptions());
                copy.setParticleModel(element.getParticleModel());
                copy.setContentModel(element.getContentModel());
                copy.setAttributeModel(element.getAttributeModel());
                register(copy);
                choice.add(validationContext, new AtomicParticle(alternative, copy));
            }
        }

        return choice.isSingular() ? choice.getParticles()[0] : choice;
    }

    // ---------------------- NamedParticleResolver ----------------------

    /**
     * Resolves a reference to a definition: the particle of its element when
     * the definition is a single element, else its content as a sequence.
     */
    public final Particle resolveAtomic(final QName name, final SchemaComponent scope) {
        final String key = name.getLocalName().toString();
        final Element element = (Element) m_definitions.get(key);
        final SequenceParticle group = (SequenceParticle) m_groups.get(key);

        if (element != null && (group == null || group.isSingular())) {
            return new AtomicParticle(element.getName(), element);
        }

        return (group != null) ? group : new SequenceParticle();
    }

    /**
     * References are atomic only, so there is no named group.
     */
    public final Particle resolveGroup(final QName name) {
        return null;
    }

    /**
     * Compiles this symbol table.
     * 
     * <p>
     * After the parent class has compiled, the start component, if any, is
     * resolved and added to the table.
     * 
     * @param validationContext
     *            the <code>ValidationContext</code> to be used for the
     *            compilation.
     * 
     * @throws ValidationException
     *             when the compilation process produces a fatal condition.
     */
    public final void compile(final ValidationContext validationContext)
            throws ValidationException {
        // Content models resolve references through this table.
        for (int i = 0; i < m_elements.size(); ++i) {
            final Element element = (Element) m_elements.get(i);
            final ParticleModel model = element.getParticleModel();

            if (model != null) {
                element.setParticleModel(new ParticleModel(this, null, model.getRoot()));
            }

            // An element without a type would take any content; one holding only text is a
            // string, any other one has the content its patterns allow.
            if (element.getBase() == null) {
                if (model == null && element.getContentModel() == null
                        && element.testOption(SchemaComponent.ALLOWS_TEXT)) {
                    element.setBase(BasicTypes.getInstance().getBasicType(KeywordTable.STRING));
                } else {
                    final ComplexType type = new ComplexType();

                    type.setIsAnonymous(true);
                    element.setBase(type);
                }
            }
        }

        // Every element reached from another is added in that element's scope, and the
        // attributes of referenced definitions join the referring element.
        for (int i = 0; i < m_elements.size(); ++i) {
            final Element element = (Element) m_elements.get(i);
            final ParticleModel model = element.getParticleModel();

            if (model != null) {
                scope(model.getRoot(), element, false, new HashSet());
            }
        }

        // The start component is resolved and added before the parent compiles, so that its
        // content models are compiled too.
        if (m_start != null) {
            // If no definition matches, resolve may return the same component.
            m_start = m_start.resolve(validationContext);

            if (m_start.getClassId() == Element.CLASS) {
                add(m_start, null);
            } else {
                scope(PatternGroup.toParticle(m_start), null, false, new HashSet());
            }
        }

        if (m_startParticle != null) {
            scope(m_startParticle, null, false, new HashSet());
        }

        super.compile(validationContext);
    }

    /**
     * Starts a definition; without combine, a later definition of the same name (such as one
     * overriding an included definition) replaces the earlier one. With combine (choice or
     * interleave) its content is combined with the earlier content when it ends, and its
     * attributes join the earlier ones.
     */
    public final void enterDefinition(final CharArrayReference name,
            final CharArrayReference combine) {
        m_inDefinition = (name != null) ? name.toString() : null;
        m_earlier = (combine != null) ? (SequenceParticle) m_groups.remove(m_inDefinition) : null;
        m_interleave = (combine != null) && "interleave".equals(combine.toString());

        if (combine == null) {
            m_definitions.remove(m_inDefinition);
            m_groups.remove(m_inDefinition);
            m_definitionAttributes.remove(m_inDefinition);
        }
    }

    /**
     * Ends a definition; a combined one becomes a choice or all group of the earlier content and
     * its own, or adds its own to an earlier one of that kind occurring once.
     */
    public final void exitDefinition(final ValidationContext validationContext)
            throws ValidationException {
        final SequenceParticle later = (SequenceParticle) m_groups.get(m_inDefinition);

        if (m_earlier != null && later != null) {
            final Particle first = m_earlier.isSingular() ? m_earlier.getParticles()[0] : m_earlier;
            ContainerParticle both;

            if (first.getClassId() == (m_interleave ? AllParticle.CLASS : ChoiceParticle.CLASS)
                    && first.getMinimum() == 1 && first.getMaximum() == 1) {
                both = (ContainerParticle) first;
            } else {
                both = m_interleave ? (ContainerParticle) new AllParticle() : new ChoiceParticle();
                both.add(validationContext, first);
            }

            both.add(validationContext, later.isSingular() ? later.getParticles()[0] : later);

            final SequenceParticle group = new SequenceParticle();

            group.add(validationContext, both);
            m_groups.put(m_inDefinition, group);
            m_definitions.remove(m_inDefinition);
        } else if (m_earlier != null) {
            m_groups.put(m_inDefinition, m_earlier);
        }

        m_inDefinition = null;
    }

    public final Element getDefinition(final QName name) {
        // Returns null when nothing is stored under the local name; the namespace plays no part in
        // the lookup.
        return (Element) m_definitions.get(name.getLocalName().toString());
    }

    // ---------------------- Internal support methods ----------------------

    /**
     * Adds the elements of particle in the scope of element (globally for a
     * null element), following references into their definitions, whose
     * attributes join element.
     */
    private void scope(final Particle particle, final Element element, boolean isOptional,
            final Set visited) {
        isOptional |= particle.getMinimum() == 0 || particle.getClassId() == ChoiceParticle.CLASS;

        if (particle.getClassId() == ReferenceParticle.CLASS) {
            final String key = ((ReferenceParticle) particle).getReference().getLocalName()
                    .toString();

            if (visited.add(key)) {
                final List attributes = (List) m_definitionAttributes.get(key);

                if (attributes != null && element != null) {
                    for (final Iterator i = attributes.iterator(); i.hasNext();) {
                        final Attribute attribute = (Attribute) i.next();
                        final Attribute use = new Attribute(attribute.getName(), 0, null, null,
                                isOptional ? Attribute.OPTIONAL : attribute.getCardinality());

                        use.setBase(attribute.getBase());

                        if (m_wildcards.get(attribute) != null) {
                            m_wildcards.put(use, m_wildcards.get(attribute));
                        }

                        if (m_alternatives.get(attribute) != null) {
                            m_alternatives.put(use, m_alternatives.get(attribute));
                        }

                        addAttribute(element, use, use.isOptional());
                    }
                }

                final Element definition = (Element) m_definitions.get(key);
                final Particle group = (Particle) m_groups.get(key);

                if (definition != null) {
                    scope(new AtomicParticle(definition.getName(), definition), element,
                            isOptional, visited);
                } else if (group != null) {
                    scope(group, element, isOptional, visited);
                }
            }
        } else if (particle.getClassId() == AtomicParticle.CLASS) {
            final Element child = particle.getElement();

            if (child != null) {
                Set scopes = (Set) m_scopes.get(child);

                if (scopes == null) {
                    scopes = new HashSet();
                    m_scopes.put(child, scopes);
                }

                // A null element stands for global scope.
                if (scopes.add((element != null) ? (Object) element : this)) {
                    add(child, element);
                }
            }
        } else if (particle instanceof ContainerParticle) {
            final ContainerParticle container = (ContainerParticle) particle;
            final Particle[] particles = container.getParticles();

            for (int i = 0; i < container.getCount(); ++i) {
                scope(particles[i], element, isOptional, visited);
            }
        }
    }

    /**
     * True for the name an anyName or nsName stands for.
     */
    private static boolean isWildcard(final QName name) {
        return WILDCARD.equals(name.getLocalName());
    }

}
