/*
 * Checks a value with the same whitespace and character rules as XSDToken, but requires it to be
 * non-empty; no XPath syntax is parsed, only single inner spaces and characters accepted by
 * isSimpleStringCharacter. Failures report one simpleTypeValidation error when collect is true. It
 * extends XSDString directly and makes no DTD standalone check.
 */
package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;

public class XSDXPath extends XSDString {
   /**
    * Class id returned by getClassId.
    */
   public static final int CLASS = 701;

   public XSDXPath(SchemaComponent schemaComponent) {
      super(schemaComponent);
   }

   protected XSDXPath(SchemaComponent schemaComponent, XSDXPath copyFrom) {
      super(schemaComponent, copyFrom);
   }

   protected boolean validateType(ValidationContext validationContext, CharArrayReference value, TypeAnnotation typeAnnotation, boolean collect) throws ValidationException {
      assert value != null : "XSDToken::validate(): value is null.";

      char current = 0;
      boolean lastWasSpace = false;
      int length = value.length();
      // Empty values fail here, unlike XSDToken. The first character is fully checked in this
      // condition, so the loop starts at 1, and lastWasSpace may start false because index 0 is
      // known not to be whitespace.
      if (length != 0 && (!CharacterClasses.isWhitespace(value.charAt(0)) && CharacterClasses.isSimpleStringCharacter(value.charAt(0)) && !CharacterClasses.isWhitespace(value.charAt(length - 1)))) {
         for(int i = 1; i < length; ++i) {
            current = value.charAt(i);
            if (CharacterClasses.isWhitespace(current)) {
               // Only one plain space may separate other characters: "a  b" fails at index 2 and
               // "a\nb" at index 1; trailing whitespace was already rejected above.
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

         // Reached only when every character passed, for example "a b" or "x".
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
      return new XSDXPath(schemaComponent, this);
   }

   /**
    * Same data type code as XSDToken returns.
    */
   public int getDataType() {
      return 50;
   }

}
