package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.Enumeration;
import com.drabenix.validation.facets.constraining.LengthFacet;
import com.drabenix.validation.facets.constraining.MaxLength;
import com.drabenix.validation.facets.constraining.MinLength;
import com.drabenix.validation.facets.constraining.PatternFacet;

/**
 * XSDHexBinary.java
 *
 * <p><code>XSDHexBinary</code> represents the XML Schema hexBinary type: two hexadecimal digits
 * per octet.</p>
 */
public final class XSDHexBinary extends XDTAnyAtomicType {

  /** XSDHexBinary class ID */
  public static final int CLASS = 29;

  /**
   * Creates a new <code>XSDHexBinary</code> instance.
   *
   * @param schemaComponent a <code>SchemaComponent</code> value
   */
  public XSDHexBinary(SchemaComponent schemaComponent) {
    super(schemaComponent);
  }

  /**
   * Creates a new <code>XSDHexBinary</code> instance as a copy of <code>facet</code>.
   *
   * @param schemaComponent a <code>SchemaComponent</code> value
   * @param facet the <code>XSDHexBinary</code> to copy
   */
  protected XSDHexBinary(SchemaComponent schemaComponent, XSDHexBinary facet) {
    super(schemaComponent, facet);
  }

  /**
   * Validates that 'value' is an even number of hexadecimal digits. LengthFacet counts the octets
   * as half the characters, so an odd count is rejected here.
   *
   * @param context a <code>ValidationContext</code> value
   * @param value a <code>CharArrayReference</code> value
   * @param ta a <code>TypeAnnotation</code> value
   * @param recordMetrics flag to indicate if errors should be reported
   * @return a <code>boolean</code> value
   * @exception ValidationException
   */
  protected boolean validateType(ValidationContext context, CharArrayReference value,
  TypeAnnotation ta, boolean recordMetrics) throws ValidationException {

	assert (value != null) : "XSDHexBinary::validate(): value is null.";

	int size = value.length();
	boolean valid = (size % 2) == 0;

    for (int index = 0; valid && index < size; index++) {
      if (!CharacterClasses.isHexidecimalCharacter(value.charAt(index))) {
        valid = false;
      }
    }

    if (!valid) {
      if (recordMetrics) {
        context.error( ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), getDataTypeName()));
      }
    }

    return valid;
  } // end of validate()


  /**
   * Returns the XSDHexBinary class ID.
   *
   * @return a <code>int</code> value
   */
  public final int getClassId() {
    return CLASS;
  } // end of getClassId()


  /**
   * Merges the given facet if it is one of the facets allowed for this type.
   *
   * @param context a <code>ValidationContext</code> value
   * @param facet a <code>ValidationFacet</code> value
   * @param inheritFromBase a <code>boolean</code> value
   * @return a <code>boolean</code> value
   * @exception ValidationException
   */
  public boolean merge(ValidationContext context, ValidationFacet facet, boolean inheritFromBase) throws ValidationException {
	// Facets with other class IDs are refused by returning false, without reporting an error.
	switch ( facet.getClassId()) {
      case Enumeration.CLASS:
      case LengthFacet.CLASS:
      case MaxLength.CLASS:
      case MinLength.CLASS:
      case PatternFacet.CLASS:
		return super.merge(context, facet, inheritFromBase);
      default:
		return false;
	}
  } // end of merge();


  /**
   * Creates a copy of this facet for the given schema component.
   *
   * @param schemaComponent a <code>SchemaComponent</code> value
   * @return a <code>ValidationFacet</code> value
   */
  public ValidationFacet copy(SchemaComponent schemaComponent) {
    return new XSDHexBinary(schemaComponent, this);
  } // end of copy()
  
  /**
   * Get the type ID
   * 
   * @return ID for this type
   */
  public int getDataType(){
    return 28;
  }
} // end of class XSDHexBinary
