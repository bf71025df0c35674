package com.drabenix.validation;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.ArrayIterator;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.NullIterator;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.compiler.relaxng.Relaxed;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.FixedValueFacet;
import com.drabenix.validation.key.IdentityConstraint;
import com.drabenix.validation.key.UniqueConstraint;
import com.drabenix.validation.model.ParticleModel;
import com.drabenix.validation.model.particle.AtomicParticle;
import com.drabenix.validation.model.particle.Particle;
import com.drabenix.validation.model.particle.ReferenceParticle;
import com.drabenix.validation.model.particle.SequenceParticle;

import java.util.Iterator;

/**
 * An element declaration.
 */
public class Element extends ComplexSchemaComponent implements Relaxed {

    /**
     * Class number for Element, as returned by <code>getClassId</code>.
     */
    public static final int CLASS = 1;

    /**
     * <code>Element</code> object that validates any element value.
     */
    public static final Element ANY = new Element(QName.ANY,
            BasicTypes.XS_ANY_TYPE);

    /**
     * The default value forced on this element.
     */
    private CharArrayReference m_defaultValue;

    /**
     * The fixed value forced on this element.
     */
    private FixedValueFacet m_fixedValue;

    /**
     * True if this element is nillable.
     */
    private boolean m_isNillable;

    /**
     * The list of keys of this element.
     */
    private IdentityConstraint[] m_constraints;

    /**
     * Number of slots of m_constraints in use. Only entries below this index are read;
     * resolveConstraints lowers it when it drops keyrefs.
     */
    private int m_constraintCount;

    /**
     * True if this element was defined in a DTD.
     */
    private boolean m_isDTDBased;

    /**
     * Points to the real element definition when the defined element references
     * the original element through a substitution group.
     */
    private ElementRef m_substituted;

    /**
     * Initial capacity and growth step of m_constraints. The array grows linearly: 2, then 4, then
     * 6 slots.
     */
    protected static final int DEFAULT_CONSTRAINTS_SIZE = 2;

    /**
     * Constructs a new element without a name.
     */
    public Element() {

    }

    /**
     * Constructs a new element of the given name.
     */
    public Element(QName name) {
        // No base type is set here. Until resolve runs, hasSimpleContent reports true. If resolve
        // finds no type and no substitution head, it assigns anyType.
        super(name);
        m_defaultValue = null;
        m_isNillable = false;
        m_fixedValue = null;
    }

    /**
     * Constructs a new element of the given name and type.
     * 
     * @param name
     * @param abstractFlag
     * @param finalSpec
     * @param blockSpec
     * @param defaultValue
     * @param fixedValue
     * @param nillableFlag
     * @param type
     */
    public Element(QName name, boolean abstractFlag, int finalSpec,
            int blockSpec, CharArrayReference defaultValue,
            CharArrayReference fixedValue, boolean nillableFlag,
            SchemaComponent type) {
        super(name, abstractFlag, false/* anonymous */, finalSpec, blockSpec);
        // Stores the result of copy(true), not the caller's reference. setDefaultValue, by
        // contrast, keeps the reference it is given.
        m_defaultValue = (defaultValue != null) ? defaultValue
                .copy(true)
                : null;
        m_isNillable = nillableFlag;
        setBase(type);
        // The facet is given this element as owner. validateSemantics applies it after the type's
        // own checks.
        m_fixedValue = (fixedValue != null) ? new FixedValueFacet(this,
                fixedValue) : null;
    }

    /**
     * Constructs a new element of the given name and type.
     */
    public Element(QName name, SchemaComponent type) {
        super(name, false, false, 0, 0);
        m_defaultValue = null;
        m_isNillable = false;
        setBase(type);
        m_fixedValue = null;
    }

    /**
     * The copy constructor. It is needed by <code>copy</code> method.
     * 
     * @param element
     *            The <code>element</code> object to copy.
     */
    protected Element(Element element) {
        super(element);
        // The constraint array and the value objects are shared with the source, not duplicated.
        // Each element keeps its own count over that shared array.
        m_constraints = element.m_constraints;
        m_constraintCount = element.m_constraintCount;
        m_defaultValue = element.m_defaultValue;
        m_fixedValue = element.m_fixedValue;
        m_isDTDBased = element.m_isDTDBased;
        m_isNillable = element.m_isNillable;
        m_substituted = element.m_substituted;
    }

    /**
     * Converts this element to a string representation.
     * 
     * @return A string representation of this element.
     */
    public String toString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("element ");
        strBuf.append(getName());
        return strBuf.toString();
    }

    /**
     * Checks whether the element's content is simple. Should be called only on
     * an id-resolved element.
     * 
     * @return <code>true</code> if the content is simple.
     */
    public boolean hasSimpleContent() {
        // An element with no base yet counts as having simple content.
        return m_base == null || m_base.hasSimpleContent();
    }

    /**
     * Returns the class number of this element.
     * 
     * @return The integer representing this element declaration.
     */
    public final int getClassId() {
        return CLASS;
    }

    /**
     * Retrieves the content model for this element. The content model of this
     * element is the content model of its type definition.
     * 
     * @return The content model of this element.
     */
    public ContentModel getContentModel() {
        // The element's own content model takes precedence. The type's model is used only when the
        // element has none.
        ContentModel contentModel = super.getContentModel();
        SchemaComponent baseType = getBase();
        return (contentModel == null && baseType != null) ? getBase()
                .getContentModel() : contentModel;
    }

    /**
     * Retrieves the attribute model for this element. The attribute model of
     * this element is the attribute model of its type definition.
     * 
     * @return The attribute model of this element.
     */
    public AttributeModel getAttributeModel() {
        AttributeModel attributeModel = null;

        SchemaComponent base = getBase();
        // This is the reverse of getContentModel. Here the type's attribute model wins, and the
        // element's own model is only the fallback.
        attributeModel = (base != null) ? base.getAttributeModel() : null;
        return ((attributeModel != null) ? attributeModel : super
                .getAttributeModel());
    }

    /**
     * Verifies the validity of the given character data.
     * 
     * @param data
     *            The input character data.
     * @param annotation
     *            If non-<code>null</code>, receives various annotations for
     *            the input element.
     * @param validationContext
     *            Validation context.
     * @throws ValidationException
     *             If the data does not validate against this type.
     */
    public void validateSemantics(ValidationContext validationContext,
            CharArrayReference data, TypeAnnotation annotation)
            throws ValidationException {
        // Type validation runs before the fixed value check, so a type error is reported ahead of
        // a fixed value mismatch.
        if (getBase() != null) {
            getBase().validateSemantics(validationContext, data, annotation);
        } else {
            super.validateSemantics(validationContext, data, annotation);
        }
        if (m_fixedValue != null) {
            m_fixedValue.validate(validationContext, data, annotation);
        }
    }

    /**
     * Associates a <code>SchemaComponent</code> object (any compositor,
     * <code>element decl</code> or <code>model group</code>) as a
     * <code>Particle</code> to this element (that is perceived at this stage
     * as a model group).
     * 
     * @param validationContext
     *            Validation context.
     * @param schemaComponent
     *            The schema argument with which to associate this element.
     * @throws ValidationException
     */
    public final void associate(ValidationContext validationContext,
            SchemaComponent schemaComponent) throws ValidationException {
        Particle particle;
        // Only ElementRef is turned into a reference particle. Any other component is cast to
        // Element, so other kinds fail with a ClassCastException.
        if (schemaComponent.getClassId() == ElementRef.CLASS) {
            particle = ReferenceParticle.newAtomicReference(schemaComponent
                    .getName(), (ElementRef) schemaComponent);
        } else {
            particle = new AtomicParticle(schemaComponent.getName(),
                    (Element) schemaComponent);
        }
        associate(validationContext, particle);
    }

    /**
     * Associates a <code>Particle</code> object (any compositor,
     * <code>element decl</code> or <code>model group</code>) as a
     * <code>Particle</code> to this element (that is perceived at this stage
     * as a model group).
     * 
     * @param validationContext
     *            Validation context.
     * @param particle
     *            The particle to associate with this element.
     * @throws ValidationException
     */
    public final void associate(ValidationContext validationContext,
            Particle particle) throws ValidationException {
        // The first particle becomes the root on its own. A second one wraps both in a new
        // sequence, and later ones are appended to it. For example, associating a, b, c yields
        // sequence(a, b, c). If the root is already a sequence, the new particle is added into it
        // instead.
        ParticleModel model = this.getParticleModel();
        if (model == null) {
            model = new ParticleModel(particle);
            this.setParticleModel(model);
        } else {
            Particle root = model.getRoot();
            // 4 is the class number of a sequence particle.
            if (root.getClassId() == SequenceParticle.CLASS) {
                ((SequenceParticle) root).add(validationContext, particle);
            } else {
                SequenceParticle sequence = new SequenceParticle();
                sequence.add(validationContext, root);
                sequence.add(validationContext, particle);
                model.setRoot(sequence);
            }
        }
    }

    /**
     * Sets the name of this element.
     * 
     * @param name
     *            The name of this element.
     */
    public final void name(QName name) {
        m_name = name;
    }

    /**
     * Returns a copy of this element.
     * 
     * @param annotation
     *            If not <code>null</code>, annotates the copy with the given
     *            object.
     * @return a new copy of this element, or this element if no annotation is
     *         given.
     */
    public final Element copy(Object annotation) {
        // Without an annotation no copy is made. Callers cannot rely on getting a distinct object.
        if (annotation != null) {
            Element element = new Element(this);
            element.setAnnotation(annotation);
            return element;
        } else {
            return this;
        }
    }

    /**
     * Checks if this element matches the given qualified name and type.
     * 
     * @param name
     *            The qualified name to check. May be <code>null</code>.
     * @param type
     *            The type to check. May be <code>null</code>.
     * @return <code>true</code> if this element matches those arguments.
     */
    public final boolean matches(QName name, SchemaComponent type) {
        // Requires a base type, so call this only after resolve has run or a type was given.
        assert getBase() != null : "Element::matches(): element has no type.";
        return (name == null || name.matches(getName()))
                && (type == null || getBase().isDerivedFrom(type));
    }

    /**
     * Returns the schema default value for this element, if any.
     * 
     * @return The schema default value for this element, if any.
     */
    public final CharArrayReference getDefaultValue() {
        return m_defaultValue;
    }

    /**
     * Sets the schema default value for this element.
     * 
     * @param defaultValue
     *            The schema default value.
     */
    public final void setDefaultValue(CharArrayReference defaultValue) {
        m_defaultValue = defaultValue;
    }

    /**
     * Checks whether this element is nillable.
     * 
     * @return <code>true</code> if this element is nillable.
     */
    public final boolean isNillable() {
        return m_isNillable;
    }

    /**
     * Specifies whether this element is nillable, i.e., can be addressed via
     * the <code>xsi:nil</code> attribute.
     * 
     * @param nillable
     *            true if this element is nillable
     */
    public final void setIsNillable(boolean nillable) {
        m_isNillable = nillable;
    }

    /**
     * Resolve the schema component. Performs necessary subcomponent resolution.
     * 
     * @param validationContext
     *            Validation Context.
     * @return Resolved schema component.
     * @throws ValidationException
     */
    public SchemaComponent resolve(ValidationContext validationContext)
            throws ValidationException {
        // The body runs only once per element. super.resolve is called before any of the checks
        // below.
        if (!isResolved()) {
            super.resolve(validationContext);
            SchemaComponent baseType = getBase();
            Element substituted = (m_substituted != null) ? m_substituted
                    .getElement()
                    : null;
            if (baseType != null) {
                if (m_fixedValue != null
                        && baseType.isDerivedFrom(SimpleType.CLASS, KeywordTable.ID)) {
                    validationContext.error(SchemaComponentConstraint
                            .elementFixedWithID(toString()));
                }

                // Only XML Schemas may contribute to options below.
                if (!m_isDTDBased) {
                    // Type options are inherited only by schema-based elements. DTD-based elements
                    // keep just the options set on them directly.
                    if (baseType.testOption(ALLOWS_TEXT)) {
                        addOption(ALLOWS_TEXT);
                    }
                    if (baseType.testOption(ALLOWS_ELEMENTS)) {
                        addOption(ALLOWS_ELEMENTS);
                    }
                    if (baseType.testOption(BLOCK_EXTENSION)) {
                        addOption(BLOCK_EXTENSION);
                    }
                    if (baseType.testOption(BLOCK_RESTRICTION)) {
                        addOption(BLOCK_RESTRICTION);
                    }
                    if (baseType.testOption(ABSTRACT)) {
                        addOption(ABSTRACT);
                    }
                }

                // When both a default and a fixed value exist, the default is the one checked and
                // reported.
                CharArrayReference valueConstraint = (m_defaultValue != null) ? m_defaultValue
                        : ((m_fixedValue != null) ? m_fixedValue.getValue()
                                : null);
                if (valueConstraint != null
                        && baseType.getClassId() == ComplexType.CLASS
                        && !baseType.hasSimpleContent()) {
                    // A value constraint on an element whose type is a complex type without
                    // simple content is reported here.
                    validationContext.error(SchemaComponentConstraint
                            .elementDefaultInvalid(toString(), baseType
                                    .toString(), valueConstraint.toString()));
                }
                if (m_defaultValue != null) {
                    TypeAnnotation annotation = new TypeAnnotation();
                    // exceptionMode starts false. If forceExceptions itself fails, the finally
                    // block therefore turns forced exceptions off rather than restoring an earlier
                    // mode.
                    boolean exceptionMode = false;
                    try {
                        // Exceptions are forced on so that an invalid default surfaces as a
                        // TLException. It is then reported below as elementDefaultInvalid. The
                        // previous mode is restored in finally.
                        exceptionMode = validationContext.forceExceptions(true);
                        m_base.validateSemantics(validationContext,
                                m_defaultValue, annotation);
                    } catch (TLException e) {
                        validationContext.error(SchemaComponentConstraint
                                .elementDefaultInvalid(toString(), getBase()
                                        .toString(), m_defaultValue.toString()));
                    } finally {
                        // The scratch annotation is reset whether validation succeeded or failed.
                        annotation.reset();
                        validationContext.forceExceptions(exceptionMode);
                    }
                }
            } else if (substituted != null) {

                // Borrow base.
                this.setBase(substituted.getBase());
                // baseType must be refreshed here, because the substitution check below compares
                // it with the head's type. The options borrowed below are the same as in the
                // schema branch, except 256.
                baseType = getBase();

                assert !m_isDTDBased : "Element::resolve(): DTD-based but uses substitution groups!";

                // Borrow options.
                if (substituted.testOption(ALLOWS_TEXT)) {
                    addOption(ALLOWS_TEXT);
                }
                if (substituted.testOption(ALLOWS_ELEMENTS)) {
                    addOption(ALLOWS_ELEMENTS);
                }
                if (substituted.testOption(BLOCK_EXTENSION)) {
                    addOption(BLOCK_EXTENSION);
                }
                if (substituted.testOption(BLOCK_RESTRICTION)) {
                    addOption(BLOCK_RESTRICTION);
                }
            } else {
                // With no type and no substitution head, the element accepts anything and is made
                // permissive, as makePermissive does.
                setBase(BasicTypes.XS_ANY_TYPE);
                addOption(512);
                baseType = BasicTypes.XS_ANY_TYPE;
            }
            // Runs in all three branches, after the base has been settled.
            resolveConstraints(validationContext);

            // Applies to every member of a substitution group, including members with their own
            // type. The member's type must derive from the head's type. The head must also not
            // have option 2 set for a restriction, or option 1 otherwise.
            if (substituted != null) {
                SchemaComponent substitutedBaseType = substituted.getBase()
                        .resolve(validationContext);
                boolean isSubstitutable = baseType
                        .isDerivedFrom(substitutedBaseType);
                if (isSubstitutable) {
                    isSubstitutable = !substituted
                            .testOption((baseType
                                    .isDerivedByRestriction()) ? FINAL_RESTRICTION
                                    : FINAL_EXTENSION);
                }
                if (!isSubstitutable) {
                    validationContext.error(SchemaComponentConstraint
                            .substitutionDerivationInvalid(baseType.toString(),
                                    getName().toString(), substitutedBaseType
                                            .toString(), substituted.getName()
                                            .toString()));
                }
            }
        }
        // Returns this element, not its type.
        return this;
    }

    /**
     * Checks if the given element is a valid restriction of this element.
     * 
     * @param validationContext
     *            Validation context.
     * @param element
     *            The derived element to check against this element.
     * @throws ValidationException
     */
    public void validateRestriction(ValidationContext validationContext,
            Element element) throws ValidationException {
        QName name = getName();
        QName derivedName = element.getName();
        if (!name.equals(derivedName)) {
            validationContext.error(SchemaComponentConstraint
                    .derivedNameMismatch(toString(), element.toString()));
        }
        // A restriction may not make a non-nillable element nillable.
        if (!isNillable() && element.isNillable()) {
            validationContext.error(SchemaComponentConstraint
                    .derivedNillableMismatch(toString(), element.toString()));
        }
        // getValueConstraint gives null when a default exists. Values are therefore compared only
        // when both elements have a fixed value and no default.
        CharArrayReference value = getValueConstraint();
        CharArrayReference derivedValue = element.getValueConstraint();
        if (value != null
                && (m_fixedValue != null && element.m_fixedValue != null)
                && !value.equals(derivedValue)) {
            validationContext.error(SchemaComponentConstraint
                    .derivedValueMismatch(value.toString(), derivedValue
                            .toString()));
        }
        // The derived element must keep every block the base element has. It may add more blocks.
        if ((isSubstitutionBlocked() && !element.isSubstitutionBlocked())
                || (isExtensionBlocked() && !element.isExtensionBlocked())
                || (isRestrictionBlocked() && !element.isRestrictionBlocked())) {
            validationContext.error(SchemaComponentConstraint
                    .derivedBlockMismatch(toString(), element.toString()));
        }
        SchemaComponent derivedType = element.getBase();
        SchemaComponent baseType = getBase();
        // A null derived type skips this check. Otherwise the derived type must be the same type
        // or one derived from it, and never by extension.
        if (derivedType != null
                && derivedType != baseType
                && (!derivedType.isDerivedFrom(baseType) || derivedType
                        .isDerivedByExtension())) {
            validationContext.error(SchemaComponentConstraint
                    .derivedTypeMismatch(element.getBase().toString(), derivedName
                            .toString(), getBase().toString(), name.toString()));
        }
    }

    /**
     * Retrieves the default value for this element.
     * 
     * @param validationContext
     *            Validation context.
     * @return The default value for this element.
     * @throws TLException
     *             If the data cannot be extracted
     */
    public final CharArrayReference defaultValue(
            ValidationContext validationContext) throws TLException {
        // The base's default value is evaluated but not used.
        if (m_base != null) {
            // A TLException from the base propagates even though its value is discarded.
            m_base.defaultValue(validationContext);
        }
        return m_defaultValue;
    }

    /**
     * Adds an identity constraint as a constraint of this element.
     * 
     * @param identityConstraint
     *            The constraint to attach to this element.
     */
    public final void addConstraint(IdentityConstraint identityConstraint) {
        assert identityConstraint != null : "Element::addConstraint(): identityConstraint is null.";
        // The array is allocated on the first add. Duplicates are not checked, so the same
        // constraint can be added twice.
        if (m_constraints == null) {
            m_constraints = new IdentityConstraint[DEFAULT_CONSTRAINTS_SIZE];
        } else {
            if (m_constraintCount == m_constraints.length) {
                IdentityConstraint[] constraints = new IdentityConstraint[DEFAULT_CONSTRAINTS_SIZE
                        + m_constraintCount];
                System.arraycopy(m_constraints, 0, constraints, 0,
                        m_constraintCount);
                m_constraints = constraints;
            }
        }
        m_constraints[m_constraintCount] = identityConstraint;
        m_constraintCount++;
    }

    /**
     * Checks if this element contains a constraint with the given qualified
     * name.
     * 
     * @param constraintName
     *            The qualified name of the constraint to check.
     * @return <code>true</code> if this element has a constraint with the
     *         given name.
     */
    public final boolean hasConstraint(QName constraintName) {
        assert constraintName != null : "Element::hasConstraint(): name is null.";
        // Constraints with a null name never match.
        for (int i = 0; i < m_constraintCount; i++) {
            IdentityConstraint identityConstraint = m_constraints[i];
            if (identityConstraint.getName() != null
                    && identityConstraint.getName().equals(constraintName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the constraints on this element.
     * 
     * @return An iterator of <code>identity constraint</code> objects.
     */
    public final Iterator getConstraints() {
        // After resolve, this iterates only over the constraints that resolveConstraints kept.
        return (m_constraints != null) ? (Iterator) new ArrayIterator(
                m_constraints, m_constraintCount) : (Iterator) NullIterator
                .getInstance();
    }

    /**
     * Specifies that this element is permissive, i.e. validated with a
     * non-strict mechanism.
     */
    public final void makePermissive() {
        addOption(512);
    }

    /**
     * Specifies that this element was defined in a DTD.
     */
    public final void markAsFromDTD() {
        m_isDTDBased = true;
    }

    /**
     * Specifies the settings for a substitution group to which this element
     * belongs.
     * 
     * @param exemplar
     *            The substitution group's head.
     */
    public final void substituteFrom(ElementRef exemplar) {
        m_substituted = exemplar;
    }

    /**
     * Binds each keyref identity constraint to the key constraint it refers
     * to, reports keyrefs without a matching key, and removes the keyrefs
     * from the constraints of this element.
     * @param validationContext
     *            Validation context.
     * @throws ValidationException
     */
    protected void resolveConstraints(ValidationContext validationContext)
            throws ValidationException {
        assert validationContext != null : "Element::resolveConstraints(): validationContext is null.";
        if (m_constraints != null) {
            // Non-key constraints are bound and then removed by moving the last entry into slot i.
            // i is decremented so the moved entry is examined next. For example, [k1, r1, k2] with
            // r1 at i=1 becomes [k1, k2, null], count 2, and slot 1 is checked again.
            for (int i = 0; i < m_constraintCount; i++) {
                IdentityConstraint identityConstraint = m_constraints[i];
                if (!identityConstraint.isKeyConstraint()) {
                    IdentityConstraint referent = null;
                    // The referent is looked up only among this element's remaining constraints. A
                    // keyref that points to another keyref is reported as having no key.
                    for (int j = 0; j < m_constraintCount; j++) {
                        IdentityConstraint constraint = m_constraints[j];
                        if (identityConstraint.refersTo(constraint)) {
                            referent = constraint;
                            break;
                        }
                    }
                    if (referent == null || !referent.isKeyConstraint()) {
                        validationContext.error(ValidationConstraint
                                .keyrefWithoutKey(identityConstraint.getName()
                                        .toString()));
                    } else {
                        // Field counts must match before the keyref is registered with its key.
                        // The referent is cast to UniqueConstraint.
                        if (identityConstraint.getFieldCount() != referent
                                .getFieldCount()) {
                            validationContext.error(ValidationConstraint
                                    .keyrefKeyMismatch(identityConstraint
                                            .getName().toString()));
                        } else {
                            ((UniqueConstraint) referent)
                                    .addReference(identityConstraint);
                        }
                    }
                    // When this is the only entry, the slot is left untouched and only the count
                    // drops.
                    if (m_constraintCount > 1) {
                        m_constraints[i] = m_constraints[m_constraintCount - 1];
                        m_constraints[m_constraintCount - 1] = null;
                    }
                    m_constraintCount--;
                    i--;
                }
            }
        }
    }

    /**
     * Returns the fixed value of this element, or <code>null</code> if the
     * element has a default value or no fixed value.
     * 
     * @return The element value constraint.
     */
    private CharArrayReference getValueConstraint() {
        // A default value hides a fixed value: the result is null even when m_fixedValue is set.
        CharArrayReference value = null;
        if (m_defaultValue != null) {
            value = null;
        } else if (m_fixedValue != null) {
            value = m_fixedValue.getValue();
        }
        return value;
    }

    /**
     * Loads the class of the given name.
     * 
     * @param className
     *            The class' name to load.
     * @return Requested <code>Class</code> object.
     */
    static Class loadClass(String className) {
        try {
            // The checked ClassNotFoundException becomes a NoClassDefFoundError carrying the same
            // message, so callers need no catch block.
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
