package com.drabenix.validation;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.exception.ValidationRule;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.model.ParticleModel;

/**
 * Reference to a base type declaration with the action that extends it.
 */
public class Extension extends SchemaComponentRef {

    /**
     * Class number for Extension, as returned by <code>getClassId</code>.
     */
    public static final int CLASS = 9;

    /**
     * Constructs a new <code>extension</code> reference.
     * 
     * @param validationDocument
     *            The validationDocument that is currently in effect.
     * @param baseTypeName
     *            Qualified name of base type.
     */
    public Extension(ValidationDocument validationDocument, QName baseTypeName) {
        super(validationDocument, baseTypeName);
    }

    /**
     * Converts this extension to a string representation.
     * 
     * @return A string representation of this extension.
     */
    public String toString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("extension of ");
        strBuf.append(getName());
        return strBuf.toString();
    }

    /**
     * Extends a type with the contents of this base type.
     * 
     * @param validationContext
     *            Validation context.
     * @param type
     *            The type that is being extended.
     * @throws ValidationException
     */
    public void extend(ValidationContext validationContext, ComplexType type)
            throws ValidationException {
        // resolve substitutes anyType for a missing base, so null is rare. Base kinds other than
        // class numbers 3 and 4 leave the type unchanged and its base unset.
        SchemaComponent baseType = resolve(validationContext);
        if (baseType != null) {
            int baseTypeId = baseType.getClassId();
            // 3 is the class number of a complex type, 4 of a simple type.
            if (baseTypeId == 3) {
                ComplexType complexType = (ComplexType) baseType;
                ParticleModel baseParticleModel = complexType
                        .getParticleModel();
                AttributeModel baseAttributeModel = complexType
                        .getAttributeModel();
                ParticleModel particleModel = type.getParticleModel();
                AttributeModel attributeModel = type.getAttributeModel();
                // If the extending type has its own particle model, the base's model is merged
                // into it. If it has none, the base's model object itself is adopted.
                if (particleModel != null) {
                    if (baseParticleModel != null) {
                        particleModel.extend(validationContext,
                                baseParticleModel, baseType);
                    }
                } else {
                    type.setParticleModel(baseParticleModel);
                }
                // Attribute models are merged when both exist. If only the base has one, the type
                // takes the base's model object.
                if (attributeModel != null && baseAttributeModel != null) {
                    attributeModel.extend(validationContext,
                            baseAttributeModel);
                } else if (baseAttributeModel != null) {
                    type.setAttributeModel(baseAttributeModel);
                }
                // The base is recorded only after the models are combined.
                type.setBase(complexType);
            } else if (baseTypeId == 4) {
                SimpleType simpleType = (SimpleType) baseType;
                AttributeModel baseAttributeModel = simpleType
                        .getAttributeModel();
                AttributeModel attributeModel = type.getAttributeModel();
                if (attributeModel != null && baseAttributeModel != null) {
                    attributeModel.extend(validationContext,
                            baseAttributeModel);
                } else if (baseAttributeModel != null) {
                    type.setAttributeModel(baseAttributeModel);
                }
                ValidationFacet baseFacet = simpleType.getValidationFacet();
                ValidationFacet facet = type.getValidationFacet();
                // With no facet of its own, the type adopts the base facet object directly.
                // Otherwise the base facet is merged into the type's facet.
                if (facet == null) {
                    type.setValidationFacet(baseFacet);
                } else if (baseFacet != null) {
                    facet.merge(validationContext, baseFacet, false);
                }
                type.setBase(simpleType);
            }
        }
    }

    /**
     * Returns the class number of this extension.
     * 
     * @return The integer representing this extension.
     */
    public final int getClassId() {
        return CLASS;
    }

    /**
     * Returns default value of type.
     * 
     * @param validationContext
     *            Validation context.
     * @return Always <code>null</code>.
     * @throws TLException
     *             If the default value cannot be extracted.
     */
    public final CharArrayReference defaultValue(
            ValidationContext validationContext) throws TLException {
        // Extensions carry no default value.
        return null;
    }

    /**
     * Resolves the reference of an extension.
     * 
     * @param validationContext
     *            Validation context.
     * @return The resolved reference.
     * @throws ValidationException
     */
    public SchemaComponent resolve(ValidationContext validationContext)
            throws ValidationException {
        SchemaComponent baseType = m_validationDocument
                .getType(getName());
        // A missing base type is reported, and anyType is used instead so that resolution can
        // continue.
        if (baseType == null) {
            validationContext.error(ValidationRule.typeAbsent(getName()
                    .toString()));
            baseType = BasicTypes.XS_ANY_TYPE;
        }
        return baseType.resolve(validationContext);
    }
}
