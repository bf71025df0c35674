/*
 * Validates a value as an XML Schema token: no leading or trailing whitespace, no whitespace other
 * than the space character, never two spaces in a row, and every other character accepted by
 * CharacterClasses.isSimpleStringCharacter. An empty value passes. After a value passes,
 * validateType may add a DTD error for a standalone document whose attribute type comes from the
 * external subset and whose value was whitespace-normalized. getWhiteSpace reports collapse
 * handling for token values.
 */
package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.validation.Attribute;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.DTDConstraint;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.WhiteSpaceFacet;

public class XSDToken extends XSDString {
   /**
    * Class id returned by getClassId, separate from the data type code 50.
    */
   public static final int CLASS = 51;

   public XSDToken(SchemaComponent schemaComponent) {
      super(schemaComponent);
   }

   protected XSDToken(SchemaComponent schemaComponent, XSDToken copyFrom) {
      super(schemaComponent, copyFrom);
   }

   /**
    * Examples: "a b" passes; "a  b" fails at the second space; "a\tb" fails because a tab is
    * whitespace but not ' '; " a" and "a " fail the edge test before the loop.
    */
   protected boolean validateType(ValidationContext validationContext, CharArrayReference value, TypeAnnotation typeAnnotation, boolean collect) throws ValidationException {
      assert value != null : "XSDToken::validate(): value is null.";

      char current = 0;
      boolean lastWasSpace = false;
      int length = value.length();
      // The empty test short-circuits, so charAt(0) and charAt(length - 1) are only read when at
      // least one character exists.
      if (length == 0 || (!CharacterClasses.isWhitespace(value.charAt(0)) && !CharacterClasses.isWhitespace(value.charAt(length - 1)))) {
         // The loop starts at 0; the first character is already known not to be whitespace,
         // so lastWasSpace starting false is right for it.
         for(int i = 0; i < length; ++i) {
            current = value.charAt(i);
            if (CharacterClasses.isWhitespace(current)) {
               if (current != ' ' || lastWasSpace) {
                  if (collect) {
                     validationContext.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
                  }

                  return false;
               }

               lastWasSpace = true;
            } else {
               if (!CharacterClasses.isSimpleStringCharacter(current)) {
                  if (collect) {
                     validationContext.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
                  }

                  return false;
               }

               lastWasSpace = false;
            }
         }

         // With no annotation the DTD standalone check below is skipped.
         SchemaComponent typeDefinition = typeAnnotation != null ? typeAnnotation.getSchemaType() : null;
         // This error is reported even when collect is false, and the method still returns true,
         // so the value itself counts as a valid token.
         if (typeDefinition != null && typeDefinition.getClassId() == Attribute.CLASS && validationContext.isStandalone() && typeDefinition.isExternalSubset() && typeAnnotation.isWhiteSpaceNormalized()) {
            validationContext.error(DTDConstraint.attributeNormalizedExternalSubset(typeDefinition.getName().toString(), typeDefinition.getBase().toString(), value.toString()));
         }

         return true;
      } else {
         if (collect) {
            validationContext.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
         }

         return false;
      }
   }

   public int getClassId() {
      return CLASS;
   }

   public ValidationFacet copy(SchemaComponent schemaComponent) {
      return new XSDToken(schemaComponent, this);
   }

   /**
    * Same code that XSDXPath returns.
    */
   public int getDataType() {
      return 50;
   }

   /**
    * Token values are collapsed (1), unlike the preserved strings of XSDString.
    */
   protected int getWhiteSpace(boolean isDTDBased) {
      return WhiteSpaceFacet.COLLAPSE;
   }

}
