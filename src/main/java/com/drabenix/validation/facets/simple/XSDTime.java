/*
 * Checks that a character value has the lexical form of an XML Schema time: hh:mm:ss, then an
 * optional fraction of a second, then an optional timezone. validateType reads the time part at
 * fixed positions and then walks the fraction and timezone with one index i, returning false at
 * the first violation. Each failure reports one simpleTypeValidation error to the context only
 * when collect is true, so a caller can test a value without reporting it. merge limits which
 * constraining facets may be combined with this type, and copy rebinds the facet to another schema
 * component.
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
import com.drabenix.validation.facets.constraining.Enumeration;
import com.drabenix.validation.facets.constraining.MaxExclusive;
import com.drabenix.validation.facets.constraining.MaxInclusive;
import com.drabenix.validation.facets.constraining.MinExclusive;
import com.drabenix.validation.facets.constraining.MinInclusive;
import com.drabenix.validation.facets.constraining.PatternFacet;

public final class XSDTime extends XDTAnyAtomicType {
   /**
    * Class id returned by getClassId; it differs from the data type code 49 returned by
    * getDataType.
    */
   public static final int CLASS = 50;
   /**
    * Length of hh:mm:ss, the shortest accepted value; once it is met, positions 0 to 7 are read
    * without further bounds checks.
    */
   private static final int MIN_LENGTH = 8;
   private static final char ZULU_TIME = 'Z';
   private static final int TZ_COUNT = 5;

   public XSDTime(SchemaComponent schemaComponent) {
      super(schemaComponent);
   }

   /**
    * Used by copy to build a new facet for another schema component from this one.
    */
   public XSDTime(SchemaComponent schemaComponent, XSDTime copyFrom) {
      super(schemaComponent, copyFrom);
   }

   /**
    * Worked example "13:20:00.5+05:30" (length 16): colons at 2 and 5, hour 13, minute 20, second
    * 0; the point at 8 is followed by the digit 5, the fraction loop stops at the '+' with i = 10,
    * i becomes 11, 11 + 5 equals 16, and the offset 05:30 is in range, so the result is true.
    */
   protected boolean validateType(ValidationContext validationContext, CharArrayReference value, TypeAnnotation typeAnnotation, boolean collect) throws ValidationException {
      assert value != null : "XSDTime::validate(): value is null.";

      int length = value.length();
      // Shorter values fail here before any charAt call, which keeps index 7 in range below.
      if (length >= MIN_LENGTH) {
         if (value.charAt(2) != ':' || value.charAt(5) != ':') {
            if (collect) {
               validationContext.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
            }

            return false;
         } else {
            char hour1 = value.charAt(0);
            char hour2 = value.charAt(1);
            char minute1 = value.charAt(3);
            char minute2 = value.charAt(4);
            char second1 = value.charAt(6);
            char second2 = value.charAt(7);
            int i;
            // All six digits are checked before any arithmetic, so the conversions below only see
            // '0' to '9'.
            if (CharacterClasses.isDigit(hour1) && CharacterClasses.isDigit(hour2) && CharacterClasses.isDigit(minute1) && CharacterClasses.isDigit(minute2) && CharacterClasses.isDigit(second1) && CharacterClasses.isDigit(second2)) {
               // Subtracting 48 turns a digit character into its value: "07" gives 0 * 10 + 7 = 7.
               int hour = (hour1 - 48) * 10 + (hour2 - 48);
               int minute = (minute1 - 48) * 10 + (minute2 - 48);
               int second = (second1 - 48) * 10 + (second2 - 48);
               // Hours run 0 to 23, so "24:00:00" fails; a second of 60 fails as well.
               if (hour <= 23 && minute <= 59 && second <= 59) {
                  // A value of exactly eight characters has no fraction or timezone and is
                  // accepted at once.
                  if (length > MIN_LENGTH) {
                     byte microStartPos = 8;
                     // optional fractional seconds: '.' followed by at least one digit
                     if (value.charAt(microStartPos) == '.') {
                        // "12:00:00." (length 9) and "12:00:00.Z" both fail, because a point must
                        // be followed by at least one digit.
                        if (length < 10 || !CharacterClasses.isDigit(value.charAt(9))) {
                           if (collect) {
                              validationContext.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
                           }

                           return false;
                        }

                        // Consumes the remaining fraction digits with no upper limit, leaving i on
                        // the first non-digit or at length.
                        for(i = 10; i < length && CharacterClasses.isDigit(value.charAt(i)); ++i) {
                        }
                     } else {
                        // Without a fraction, the timezone is looked for directly after the
                        // seconds.
                        i = microStartPos;
                     }

                     char timeZone;
                     char tzHour1;
                     char tzHour2;
                     char tzMin1;
                     char tzMin2;
                     // optional timezone: 'Z' or (+|-)hh:mm
                     if (i < length) {
                        timeZone = value.charAt(i);
                        // 'Z' must be the last character, so "12:00:00Zx" fails.
                        if (timeZone == 'Z') {
                           ++i;
                           if (i != length) {
                              if (collect) {
                                 validationContext.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
                              }

                              return false;
                           }
                        } else if (timeZone != '+' && timeZone != '-') {
                           if (collect) {
                              validationContext.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
                           }

                           return false;
                        } else {
                           ++i;
                           // After the sign exactly five characters, hh:mm, must remain; "+5:30"
                           // or "+05:300" fail here.
                           if (i + 5 != length) {
                              if (collect) {
                                 validationContext.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
                              }

                              return false;
                           }

                           tzHour1 = value.charAt(i);
                           tzHour2 = value.charAt(i + 1);
                           tzMin1 = value.charAt(i + 3);
                           tzMin2 = value.charAt(i + 4);
                           // These values are computed before the digit test on the next line but
                           // are compared only after that test passes.
                           int tzHour = (tzHour1 - 48) * 10 + (tzHour2 - 48);
                           int tzMin = (tzMin1 - 48) * 10 + (tzMin2 - 48);
                           // Examples: "+14:00" and "-13:59" pass, "-14:30" and "+15:00" fail the
                           // range test, and "+05-30" fails here for lacking the colon.
                           if (CharacterClasses.isDigit(tzHour1) && CharacterClasses.isDigit(tzHour2) && CharacterClasses.isDigit(tzMin1) && CharacterClasses.isDigit(tzMin2) && value.charAt(i + 2) == ':') {
                              // The offset is accepted up to 14:00, with the offset minute up to
                              // 59 below hour 14.
                              if ((tzHour < 14 && tzMin <= 59) || (tzHour == 14 && tzMin == 0)) {
                                 return true;
                              } else {
                                 if (collect) {
                                    validationContext.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
                                 }

                                 return false;
                              }
                           } else {
                              if (collect) {
                                 validationContext.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
                              }

                              return false;
                           }
                        }
                     }

                     return true;
                  } else {
                     return true;
                  }
               } else {
                  if (collect) {
                     validationContext.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
                  }

                  return false;
               }
            } else {
               if (collect) {
                  validationContext.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
               }

               return false;
            }
         }
      } else {
         if (collect) {
            validationContext.error(ValidationConstraint.simpleTypeValidation(this.getSchemaComponent().toString(), value.toString(), this.getDataTypeName()));
         }

         return false;
      }
   }

   public final int getClassId() {
      return CLASS;
   }

   /**
    * Only enumeration, the four bound facets and pattern are passed on to the superclass; any
    * other facet, such as a length facet, is refused with false and not merged.
    */
   public boolean merge(ValidationContext validationContext, ValidationFacet mergeWith, boolean restrict) throws ValidationException {
      switch (mergeWith.getClassId()) {
         case Enumeration.CLASS:
         case MaxExclusive.CLASS:
         case MaxInclusive.CLASS:
         case MinExclusive.CLASS:
         case MinInclusive.CLASS:
         case PatternFacet.CLASS:
            return super.merge(validationContext, mergeWith, restrict);
         default:
            return false;
      }
   }

   /**
    * The new facet is bound to the given component but built from this one's state through the
    * copy constructor.
    */
   public ValidationFacet copy(SchemaComponent schemaComponent) {
      return new XSDTime(schemaComponent, this);
   }

   public int getDataType() {
      return 49;
   }

}
