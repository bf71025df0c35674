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
 * XSDBase64Binary.java
 *
 * <p><code>XSDBase64Binary</code> represents the XML Schema Base64Binary type.</p>
 */
public final class XSDBase64Binary extends XDTAnyAtomicType {

  /** XSDBase64Binary class ID */
  public static final int CLASS = 13;

  // mask value for Base64 charset
  static private final short LEGAL_BASE64_MASK = 4128;
  
  /**
   * Creates a new <code>XSDBase64Binary</code> instance.
   *
   * @param schemaComponent a <code>SchemaComponent</code> value
   */
  public XSDBase64Binary(SchemaComponent schemaComponent) {
    super(schemaComponent);
  }

  /**
   * Validates that 'value' is a non-empty string of Base64 characters.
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

	assert (value != null) : "XSDBase64Binary::validate(): value is null.";

	// NOTE: the length is not checked to be a multiple of 4 characters.

	boolean valid = true;

    // check for empty strings
	int size = value.length();
    // An empty value is invalid, even though the character loop would accept it.
    if (size == 0) {
      valid = false;
    }
    else {
      // validate all chars (non_empty)
      for (int index = 0; index < size; index++) {

        // The value is read as given, so every character, including whitespace, must match the
        // mask.
        char ch = value.charAt(index);

        // Checking stops at the first character outside the Base64 mask. Positions of padding
        // characters are not checked separately.
        if (!CharacterClasses.isOfType(ch, LEGAL_BASE64_MASK)) {
          valid = false;
          break;
        }
      } // end of for (i < length)
    }

    if (!valid) {
      // The error is recorded only when recordMetrics is set. The return value still reports the
      // result.
      if (recordMetrics) {
        context.error( ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), getDataTypeName()));
      }
    }

    return valid;
  } // end of validate()


  /**
   * Returns the XSDBase64Binary class ID.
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
   * Creates a new instance of this type for the given schema component.
   *
   * @param schemaComponent a <code>SchemaComponent</code> value
   * @return a <code>ValidationFacet</code> value
   */
  public ValidationFacet copy(SchemaComponent schemaComponent) {
    // Uses the one-argument constructor, so nothing from this instance is passed to the new one.
    return new XSDBase64Binary(schemaComponent);
  } // end of copy()
  
  /**
   * Get the type ID
   * 
   * @return ID for this type
   */
  public int getDataType(){
    // Used as an index into DataTypes.NAMES by getName(), so it must stay within that array.
    return 11;
  }
} // end of class XSDBase64Binary
