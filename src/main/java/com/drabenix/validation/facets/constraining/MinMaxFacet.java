/*
 * Keeps a lower and an upper range boundary for a restricted schema component, each held as
 * lexical text plus a typed value, with its own inclusive and fixed flags. Typed values come from
 * TypedValueFactory for the owner's basic type: at once in the copying constructor, otherwise
 * through resolve or the two setters. validate checks an instance's typed value against each
 * present boundary and reports violations through the ValidationContext. merge routes a peer facet
 * by class id to one of four routines, which type the peer for this owner, check its boundary
 * against the current ones and then adopt it for one side.
 */
package com.drabenix.validation.facets.constraining;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.exception.SchemaRepresentationConstraint;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.simple.XSDBoolean;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.TypedValueFactory;

/**
 * Abstract base for the facets that merge matches by the class ids of MaxExclusive, MaxInclusive,
 * MinExclusive and MinInclusive, each of which merge casts to MinMaxFacet; this class itself
 * reports the abstract id CLASS. The two sides are independent: a null typed boundary leaves that
 * side unconstrained in validate, and each merge routine writes only the fields of the side it
 * handles, reading the other side just for cross checks.
 */
public abstract class MinMaxFacet extends RestrictionFacet {
    /* MinMaxFacet type                     */      public static final int CLASS              = 207;


    /* Boundaries data                      */      private TypedValue        m_lowerBound     = null;
    /**/                                            private CharArrayReference m_lowerLexical;
    /**/                                            private TypedValue        m_upperBound     = null;
    /**/                                            private CharArrayReference m_upperLexical;
    /* Inclusive flags                      */      private boolean            m_isLowerInclusive;
    /**/                                            private boolean            m_isUpperInclusive;
    /* Fixed flags                          */      private boolean            m_isLowerFixed;
    /**/                                            private boolean            m_isUpperFixed;


    /**
     * Facet names handed out by getUpperBoundaryName and getLowerBoundaryName according to the
     * current inclusive flag of each side, and passed as text into fixedValueInvalid and
     * fixedFacetModification errors. They are static, so every instance shares the same four
     * objects.
     */
    protected static final CharArrayReference MAX_EXCLUSIVE = new CharString("maxExclusive");
    protected static final CharArrayReference MIN_EXCLUSIVE = new CharString("minExclusive");
    protected static final CharArrayReference MAX_INCLUSIVE = new CharString("maxInclusive");
    protected static final CharArrayReference MIN_INCLUSIVE = new CharString("minInclusive");


    /**
     * Builds an empty facet for the given owner: both typed boundaries and both lexical forms stay
     * null, so validate lets any value through and resolve leaves both sides null until a merge or
     * setter supplies something. The flags are set to false, which is also the Java default for
     * boolean fields, so no side starts out inclusive or fixed.
     */
    public                    MinMaxFacet                      (SchemaComponent owner)                                                                   { super(owner);
                                                                                                                                                 m_isLowerInclusive = false;
                                                                                                                                                 m_isUpperInclusive = false;
                                                                                                                                                 m_isLowerFixed     = false;
                                                                                                                                                 m_isUpperFixed     = false;
                                                                                                                                               }
                              /**
                               * Builds a facet from lexical boundary text and per-side flags, with
                               * no typed values yet; m_lowerBound and m_upperBound remain null, so
                               * validate checks nothing until resolve or a setter has created them
                               * from the stored text. Either boundary argument may be null to
                               * leave that side open, and that side's flags are still stored and
                               * still govern fixedFacetModification and the facet names used in
                               * errors.
                               */
                              public                    MinMaxFacet                      (SchemaComponent owner,
                                                                                     CharArrayReference        lowerBoundary,
                                                                                     boolean                    includeLower,
                                                                                     boolean                    fixedLower,
                                                                                     CharArrayReference        upperBoundary,
                                                                                     boolean                    includeUpper,
                                                                                     boolean                    fixedUpper)                             { super(owner);
                                                                                                                                                 // copy(true) is called only on non-null arguments; a
                                                                                                                                                 // null argument stores a null lexical form, and
                                                                                                                                                 // resolve then turns that side into a null typed
                                                                                                                                                 // boundary instead of passing null to
                                                                                                                                                 // createBoundary.
                                                                                                                                                 m_lowerLexical     = lowerBoundary != null ? lowerBoundary.copy(true) : null;
                                                                                                                                                 m_upperLexical     = upperBoundary != null ? upperBoundary.copy(true) : null;
                                                                                                                                                 // The inclusive flags are kept even for a side given
                                                                                                                                                 // no text, because they still pick the names
                                                                                                                                                 // returned by getLowerBoundaryName and
                                                                                                                                                 // getUpperBoundaryName.
                                                                                                                                                 m_isLowerInclusive = includeLower;
                                                                                                                                                 m_isUpperInclusive = includeUpper;
                                                                                                                                                 // The fixed flags set here are the first thing every
                                                                                                                                                 // merge routine tests: a side built as fixed turns
                                                                                                                                                 // each later merge on that side into a
                                                                                                                                                 // fixedFacetModification error with no field
                                                                                                                                                 // changed.
                                                                                                                                                 m_isLowerFixed     = fixedLower;
                                                                                                                                                 m_isUpperFixed     = fixedUpper;
                                                                                                                                               }
    /**
     * Builds the facet for another owner from an existing one. The lexical references are assigned
     * directly, so both facets share the same CharArrayReference objects. The typed boundaries of
     * source are not carried over: they are parsed again from the shared lexical text with the new
     * owner's basic type, so the copy ends up typed for its own owner whatever type source used.
     */
    protected                                               MinMaxFacet                      (SchemaComponent owner,
                                                           /**/                                MinMaxFacet               source)                     { super(owner);
                                                                                                                                                 m_lowerLexical     = source.m_lowerLexical;
                                                                                                                                                 m_upperLexical     = source.m_upperLexical;
                                                                                                                                                 // Inclusive and fixed flags are primitives copied by
                                                                                                                                                 // value, so a later merge into either facet leaves
                                                                                                                                                 // the other facet's flags unchanged.
                                                                                                                                                 m_isLowerInclusive = source.m_isLowerInclusive;
                                                                                                                                                 m_isUpperInclusive = source.m_isUpperInclusive;
                                                                                                                                                 m_isLowerFixed     = source.m_isLowerFixed;
                                                                                                                                                 m_isUpperFixed     = source.m_isUpperFixed;

                                                                                                                                                 // Each side is typed only when it has lexical text,
                                                                                                                                                 // with owner.getBasicType() deciding how that text
                                                                                                                                                 // is parsed; a side without text stays null and is
                                                                                                                                                 // skipped by validate and by the cross checks in the
                                                                                                                                                 // merge routines.
                                                                                                                                                 if      ((m_lowerLexical != null) && (m_lowerBound == null))
                                                                                                                                                         m_lowerBound = createBoundary(m_lowerLexical, owner.getBasicType());

                                                                                                                                                 // The upper side is handled independently of the
                                                                                                                                                 // lower one, so a copy of a source with only a
                                                                                                                                                 // maximum keeps a null minimum.
                                                                                                                                                 if      ((m_upperLexical != null) && (m_upperBound == null))
                                                                                                                                                         m_upperBound = createBoundary(m_upperLexical, owner.getBasicType());
                                                                                                                                               }


/**
 * Operative Methods
 */
public        void        validate                                     (ValidationContext        context,
                                                                                     CharArrayReference        value,
                                                                      /**/                TypeAnnotation            typeAnnotation)               throws ValidationException
                                                                                                                                                { assert(typeAnnotation != null):"MinMaxFacet::validate(): typeAnnotation is null.";
                                                                                                                                                  // The typed value is read from the annotation before
                                                                                                                                                  // value is tested, so typeAnnotation must be
                                                                                                                                                  // non-null on every call, including calls with a
                                                                                                                                                  // null value; the assert catches a null one only
                                                                                                                                                  // when assertions are enabled. Every comparison
                                                                                                                                                  // below uses this typed value, never the lexical
                                                                                                                                                  // value argument.
                                                                                                                                                  TypedValue          typedValue  = typeAnnotation.getTypedValue();
                                                                                                                                                  boolean             invalid;
                                                                                                                                                  int                 result;
                                                                                                                                                  // A null lexical value ends the check at once
                                                                                                                                                  // without any error, so an absent value passes both
                                                                                                                                                  // boundaries; value serves only as this presence
                                                                                                                                                  // test.
                                                                                                                                                  if                 (value == null)
                                                                                                                                                          return;
                                                                                                                                                  // The lower side is checked only when a typed lower
                                                                                                                                                  // boundary exists, so a facet holding lexical text
                                                                                                                                                  // that was never resolved does not restrict the
                                                                                                                                                  // value on that side. The two sides are checked
                                                                                                                                                  // independently and both can report for the same
                                                                                                                                                  // value.
                                                                                                                                                  if                 (m_lowerBound != null)
                                                                                                                                                      {   // Lower boundary valid
                                                                                                                                                          invalid = false;
                                                                                                                                                          try
                                                                                                                                                              {   result = m_lowerBound.compare(typedValue);
                                                                                                                                                                  // A positive result means the boundary orders above
                                                                                                                                                                  // the value. Inclusive minimum 5: value 5 gives 0
                                                                                                                                                                  // and passes, value 4 gives a positive result and
                                                                                                                                                                  // fails. Exclusive minimum 5: the test widens to
                                                                                                                                                                  // result >= 0, so value 5 fails too and only values
                                                                                                                                                                  // above 5 pass.
                                                                                                                                                                  invalid = m_isLowerInclusive ? (result > 0) : (result >= 0);
                                                                                                                                                              }
                                                                                                                                                          catch
                                                                                                                                                              (TLException            t)
                                                                                                                                                                  {
                                                                                                                                                                      // Any TLException raised while ordering the boundary
                                                                                                                                                                      // against the value is turned into a violation, so
                                                                                                                                                                      // the value is reported with the same error as an
                                                                                                                                                                      // out-of-range one instead of the exception leaving
                                                                                                                                                                      // validate.
                                                                                                                                                                      invalid = true;
                                                                                                                                                                  }
                                                                                                                                                          // A violation on the lower side does not skip the
                                                                                                                                                          // upper side; when context.error returns normally,
                                                                                                                                                          // one call can report an error for each side.
                                                                                                                                                          if      (invalid)
                                                                                                                                                              {
                                                                                                                                                                  // The reported constraint follows the lower
                                                                                                                                                                  // inclusive flag, the same flag that chose the test
                                                                                                                                                                  // above, so the error always names the kind of
                                                                                                                                                                  // comparison that failed. Each error receives the
                                                                                                                                                                  // component, the value and the boundary in their
                                                                                                                                                                  // toString forms, in that order.
                                                                                                                                                                  if (m_isLowerInclusive)
                                                                                                                                                                      {   // minInclusiveValid
                                                                                                                                                                          // When context.error throws its ValidationException,
                                                                                                                                                                          // validate stops here and the upper boundary is
                                                                                                                                                                          // never examined for this value.
                                                                                                                                                                          context.error(ValidationConstraint.minInclusiveValid(getSchemaComponent().toString(),
                                                                                                                                                                                                               typedValue.toString(),
                                                                                                                                                                                                               m_lowerBound.toString()));
                                                                                                                                                                      }
                                                                                                                                                                  else
                                                                                                                                                                      {   // minExclusiveValid
                                                                                                                                                                          context.error(ValidationConstraint.minExclusiveValid(getSchemaComponent().toString(),
                                                                                                                                                                                                               typedValue.toString(),
                                                                                                                                                                                                               m_lowerBound.toString()));
                                                                                                                                                                      }
                                                                                                                                                              }
                                                                                                                                                      }
                                                                                                                                                  // The upper side mirrors the lower one with the
                                                                                                                                                  // comparison sign reversed, since here the boundary
                                                                                                                                                  // must order at or above the value; a null typed
                                                                                                                                                  // upper boundary skips this check entirely.
                                                                                                                                                  if                 (m_upperBound != null)
                                                                                                                                                      {   // Upper boundary valid
                                                                                                                                                          invalid = false;
                                                                                                                                                          try
                                                                                                                                                              {   result = m_upperBound.compare(typedValue);
                                                                                                                                                                  // A negative result means the boundary orders below
                                                                                                                                                                  // the value. Inclusive maximum 10: value 10 gives 0
                                                                                                                                                                  // and passes, 11 gives a negative result and fails.
                                                                                                                                                                  // Exclusive maximum 10: result <= 0 also fails the
                                                                                                                                                                  // value 10, so only values below 10 pass.
                                                                                                                                                                  invalid = m_isUpperInclusive ? (result < 0) : (result <= 0);
                                                                                                                                                              }
                                                                                                                                                          catch
                                                                                                                                                              (TLException            t) { invalid = true; }   // as on the lower side, an undetermined order is a violation
                                                                                                                                                          if      (invalid)
                                                                                                                                                              {
                                                                                                                                                                  // maxInclusiveValid or maxExclusiveValid is chosen
                                                                                                                                                                  // by the upper inclusive flag, the same flag that
                                                                                                                                                                  // selected the test, with component, value and
                                                                                                                                                                  // boundary passed as text in that order.
                                                                                                                                                                  if (m_isUpperInclusive)
                                                                                                                                                                      {   // Inclusive upper (L.T.)
                                                                                                                                                                          context.error(ValidationConstraint.maxInclusiveValid(getSchemaComponent().toString(), typedValue.toString(), m_upperBound.toString()));
                                                                                                                                                                      }
                                                                                                                                                                  else
                                                                                                                                                                      {   // Exclusive upper (L.T.)
                                                                                                                                                                          context.error(ValidationConstraint.maxExclusiveValid(getSchemaComponent().toString(), typedValue.toString(), m_upperBound.toString()));
                                                                                                                                                                      }
                                                                                                                                                              }
                                                                                                                                                      }
                                                                                                                                                }
/**
 * Returns the abstract id CLASS; merge asserts against a peer reporting this id and declines it,
 * so only facets reporting one of the four concrete ids are merged.
 */
public        int         getClassId                                   ()                                                                          { return CLASS;}

/**
 * Folds a peer facet into this one when it is one of the four boundary facets and returns true;
 * for any other class id it returns false and leaves this facet untouched. Conflicts found while
 * folding go to context.error and do not change the return value, and a peer refused because its
 * side is fixed also yields true, so true means the peer was handled, not that it fitted. Each
 * routine changes only the side its peer kind describes.
 */
public        boolean     merge                                        (ValidationContext        context,
                                                           /**/                ValidationFacet     peerFacet,
                                                             /**/              boolean             layer)                                        throws ValidationException
                                                                                                                                                { assert(peerFacet != null):"ValidationFacet::merge(): facet is null.";

                                                                                                                                                  // Routing uses the numeric id from getClassId rather
                                                                                                                                                  // than the Java type, so each concrete facet's id
                                                                                                                                                  // must differ from CLASS and from the other three
                                                                                                                                                  // for the intended routine to run.
                                                                                                                                                  switch
                                                                                                                                                      (peerFacet.getClassId())
                                                                                                                                                          {
                                                                                                                                                              // A peer reporting the abstract id trips the assert
                                                                                                                                                              // when assertions are enabled; without them it is
                                                                                                                                                              // declined with false and nothing is merged.
                                                                                                                                                              case   CLASS:
                                                                                                                                                              {   assert(false):"ValidationgFacet::merge(): found concrete MinMaxFacet.";


                                                                                                                                                              }   return false;


                                                                                                                                                              // A maxExclusive peer replaces the upper side. The
                                                                                                                                                              // cast assumes that any facet reporting
                                                                                                                                                              // MaxExclusive.CLASS is a MinMaxFacet; otherwise a
                                                                                                                                                              // ClassCastException leaves merge.
                                                                                                                                                              case   MaxExclusive.CLASS:     // maxExclusive
                                                                                                                                                              {
                                                                                                                                                                   mergeMaxExclusive(context, (MinMaxFacet)peerFacet);
                                                                                                                                                              }   return true;


                                                                                                                                                              // A maxInclusive peer also replaces the upper side,
                                                                                                                                                              // through a routine with its own set of cross
                                                                                                                                                              // checks; this facet's lower side is read but never
                                                                                                                                                              // written.
                                                                                                                                                              case   MaxInclusive.CLASS:     // maxInclusive
                                                                                                                                                              {
                                                                                                                                                                   mergeMaxInclusive(context, (MinMaxFacet)peerFacet);
                                                                                                                                                              }   return true;


                                                                                                                                                              // A minExclusive peer replaces the lower side; the
                                                                                                                                                              // upper side is only compared against.
                                                                                                                                                              case   MinExclusive.CLASS:     // minExclusive
                                                                                                                                                              {
                                                                                                                                                                   mergeMinExclusive(context, (MinMaxFacet)peerFacet);
                                                                                                                                                              }   return true;


                                                                                                                                                              // A minInclusive peer replaces the lower side
                                                                                                                                                              // through mergeMinInclusive, with the same cast
                                                                                                                                                              // assumption as the other three cases.
                                                                                                                                                              case   MinInclusive.CLASS:     // minInclusive
                                                                                                                                                              {
                                                                                                                                                                  mergeMinInclusive(context, (MinMaxFacet)peerFacet);
                                                                                                                                                              }   return true;


                                                                                                                                                              // Every other facet kind falls through here, and
                                                                                                                                                              // false tells the caller that this facet took
                                                                                                                                                              // nothing from the peer.
                                                                                                                                                              default:
                                                                                                                                                              {

                                                                                                                                                              }   return false;
                                                                                                                                                          }
                                                                                                                                               }
/**
 * Types the boundaries for the given owner's basic type; the merge routines call it on their peer
 * with their own owner. A side is rebuilt from its lexical text when it has no typed value, or
 * when its typed value has type id 2 while basicType differs from 2; a value of any other type id
 * is kept, so repeated calls do not parse again. A rebuilt side without lexical text becomes null,
 * dropping any value a setter put there.
 */
protected     void        resolve                                      (SchemaComponent           owner)                                        throws ValidationException
                                                                                                                                                { int                 basicType = owner.getBasicType();

                                                                                                                                                 // Boundaries typed as type id 2 are re-created for a more specific basic type
                                                                                                                                                 if      ((m_lowerBound == null) || ((basicType != 2) && (m_lowerBound.getTypeId() == 2)))
                                                                                                                                                         m_lowerBound = 
                                                                                                                                                                        ((m_lowerLexical != null) ? createBoundary(m_lowerLexical, basicType) : null);

                                                                                                                                                 // The upper side follows the same rule
                                                                                                                                                 // independently, so one side may be rebuilt while
                                                                                                                                                 // the other keeps its earlier typed value. Example:
                                                                                                                                                 // both sides typed with id 2 and an owner of another
                                                                                                                                                 // basic type rebuilds both; an owner whose basic
                                                                                                                                                 // type is 2 rebuilds a side only when it is still
                                                                                                                                                 // null.
                                                                                                                                                 if      ((m_upperBound == null) || ((basicType != 2) && (m_upperBound.getTypeId() == 2)))
                                                                                                                                                         m_upperBound = 
                                                                                                                                                                        ((m_upperLexical != null) ? createBoundary(m_upperLexical, basicType) : null);
                                                                                                                                                }
/**/   protected static TypedValue        createBoundary                                         /**/                                                
                                                                                     (CharArrayReference        boundary,
                                                                                     int                        basicType)
                                                                                                                                                { assert(boundary  != null):"MinMaxFacet::createBoundary(): charArrayReference is null.";
                                                                                                                                                  // Every typed boundary of this class is produced
                                                                                                                                                  // here, so the basic type passed in decides both how
                                                                                                                                                  // the lexical text is parsed and which kind of
                                                                                                                                                  // TypedValue the later compare calls run on. The
                                                                                                                                                  // boundary text must be non-null; the assert reports
                                                                                                                                                  // a null one only with assertions enabled. How text
                                                                                                                                                  // that does not fit the basic type is handled is
                                                                                                                                                  // left to TypedValueFactory.typedValueFor.
                                                                                                                                                  return TypedValueFactory.typedValueFor(basicType, boundary);
                                                                                                                                                }
/**
 * Reads the lexical value of a fixed attribute for the upper side. A value XSDBoolean.parse
 * accepts sets m_isUpperFixed to it, so it can switch fixing off as well as on; a rejected value
 * leaves the flag as it was and reports fixedValueInvalid. The facet name in that error comes from
 * m_isUpperInclusive at call time, so the inclusive flag must already hold its final value for the
 * message to name maxInclusive or maxExclusive correctly.
 */
protected     void        parseUpperFixed                  (ValidationContext context,
                                                             /**/                 CharArrayReference       lexFixed)                              throws ValidationException
                                                                                                                                                { Boolean          fixedBool;
                                                                                                                                                  fixedBool = XSDBoolean.parse(lexFixed, false);
                                                                                                                                                  // A null Boolean marks text the parser did not
                                                                                                                                                  // accept, and that is the only failure case handled
                                                                                                                                                  // here; nothing thrown by the parser is caught.
                                                                                                                                                  if (fixedBool != null)
                                                                                                                                                      m_isUpperFixed = fixedBool.booleanValue();
                                                                                                                                                  else    // fixedValueInvalid
                                                                                                                                                      context.error(SchemaRepresentationConstraint.fixedValueInvalid(getSchemaComponent().toString(),
                                                                                                                                                                                                                     (getUpperBoundaryName()).toString(),
                                                                                                                                                                                                                     lexFixed.toString()));
                                                                                                                                                }
/**
 * Lower-side counterpart of parseUpperFixed: only m_isLowerFixed can change, a rejected value
 * leaves it as it was, and the error names minInclusive or minExclusive according to
 * m_isLowerInclusive at call time.
 */
protected     void        parseLowerFixed                  (ValidationContext context,
                                                             /**/                 CharArrayReference       fixedStr)                              throws ValidationException
                                                                                                                                                { Boolean          fixedBool;
                                                                                                                                                  fixedBool = XSDBoolean.parse(fixedStr, false);
                                                                                                                                                  // As on the upper side, the flag is assigned only
                                                                                                                                                  // for an accepted value, so a bad attribute never
                                                                                                                                                  // changes whether the lower side is fixed.
                                                                                                                                                  if (fixedBool != null)
                                                                                                                                                      m_isLowerFixed = fixedBool.booleanValue();
                                                                                                                                                  else    // fixedValueInvalid
                                                                                                                                                      context.error(SchemaRepresentationConstraint.fixedValueInvalid(getSchemaComponent().toString(),
                                                                                                                                                                                                                     getLowerBoundaryName().toString(),
                                                                                                                                                                                                                     fixedStr.toString()));
                                                                                                                                                }
/**
 * Folds a maxExclusive peer into the upper side. The peer is resolved against this facet's owner,
 * a fixed upper side refuses it with fixedFacetModification, and otherwise the peer's bound is
 * typed for the owner, checked and adopted. Only the clash with an existing maxInclusive is tested
 * on an unresolved owner; the range checks need owner.isResolved(). Adoption follows the checks
 * whatever they reported, so this facet holds the peer's boundary even after a reported conflict.
 */
protected     void        mergeMaxExclusive                (ValidationContext context,
                                                             /**/                 MinMaxFacet              peer)                                  throws ValidationException
                                                                                                                                                { SchemaComponent     owner = getSchemaComponent(),
                                                                                                                                                                      source= peer.getSchemaComponent();
                                                                                                                                                  // bound holds the peer's maximum typed for this
                                                                                                                                                  // owner; it is the value compared against both
                                                                                                                                                  // current boundaries and then stored as the new
                                                                                                                                                  // upper boundary.
                                                                                                                                                  TypedValue          bound;
                                                                                                                                                  boolean             invalid,
                                                                                                                                                                      areSameComponent;
                                                                                                                                                  int                 compare;
                                                                                                                                                  // The peer is resolved with this facet's owner
                                                                                                                                                  // rather than its own component, so its typed
                                                                                                                                                  // boundaries are built, or rebuilt from type id 2,
                                                                                                                                                  // with the basic type of the component receiving the
                                                                                                                                                  // merge. This call changes the peer's own fields.
                                                                                                                                                  peer.resolve(owner);
                                                                                                                                                  // A fixed upper side stops the merge before the
                                                                                                                                                  // peer's boundary is read: only the error is
                                                                                                                                                  // reported and none of this facet's fields change,
                                                                                                                                                  // although merge still returns true.
                                                                                                                                                  if      (m_isUpperFixed)    // fixedFacetModification
                                                                                                                                                      {
                                                                                                                                                          context.error(SchemaComponentConstraint.fixedFacetModification(getSchemaComponent().toString(),
                                                                                                                                                                                                                   getUpperBoundaryName().toString()));
                                                                                                                                                      }
                                                                                                                                                  else
                                                                                                                                                      {   areSameComponent = owner == source;
                                                                                                                                                          // areSameComponent, set just above, is true only
                                                                                                                                                          // when both facets belong to the same
                                                                                                                                                          // SchemaComponent object, compared by reference; it
                                                                                                                                                          // decides whether the kind clash check runs and
                                                                                                                                                          // which of two errors the lower-bound check reports.
                                                                                                                                                          bound = peer.m_upperBound;
                                                                                                                                                          // The peer's typed bound is used as it stands unless
                                                                                                                                                          // it is missing or still has type id 2, in which
                                                                                                                                                          // case a new value is built from the peer's lexical
                                                                                                                                                          // text with this owner's basic type; whichever
                                                                                                                                                          // results is what gets compared and later stored.
                                                                                                                                                          if ((bound == null) || (bound.getTypeId() == 2))
                                                                                                                                                              bound = createBoundary(peer.m_upperLexical, owner.getBasicType());
                                                                                                                                                          // An existing inclusive upper boundary on the same
                                                                                                                                                          // component conflicts with an incoming maxExclusive,
                                                                                                                                                          // and maxInclusiveMaxExclusive is reported. The test
                                                                                                                                                          // does not wait for a resolved owner and does not
                                                                                                                                                          // stop the merge, so the exclusive peer still
                                                                                                                                                          // replaces the inclusive boundary afterwards.
                                                                                                                                                          if ((m_upperBound != null) && (m_isUpperInclusive) && areSameComponent)
                                                                                                                                                              {
                                                                                                                                                                  context.error(SchemaComponentConstraint.maxInclusiveMaxExclusive(owner.toString()));
                                                                                                                                                              }
                                                                                                                                                          // The range comparisons run only once the owner
                                                                                                                                                          // reports itself resolved; on an unresolved owner
                                                                                                                                                          // the peer's boundary is adopted with no range check
                                                                                                                                                          // at all.
                                                                                                                                                          if (owner.isResolved())
                                                                                                                                                              {
                                                                                                                                                                  // Only an existing maximum can be widened; with no
                                                                                                                                                                  // current upper boundary the new maxExclusive skips
                                                                                                                                                                  // this comparison.
                                                                                                                                                                  if              (m_upperBound != null)
                                                                                                                                                                      {   // Current upper boundary against the new one
                                                                                                                                                                          invalid = false;
                                                                                                                                                                          try
                                                                                                                                                                              {   compare = m_upperBound.compare(bound);
                                                                                                                                                                                  // compare < 0 means the current maximum orders below
                                                                                                                                                                                  // the new maxExclusive, so adopting it would widen
                                                                                                                                                                                  // the range. Current maxExclusive 10: a new 12 gives
                                                                                                                                                                                  // a negative result and is reported, while a new 10
                                                                                                                                                                                  // gives 0 and passes, as does 8. Current
                                                                                                                                                                                  // maxInclusive 10: a new maxExclusive 10 also gives
                                                                                                                                                                                  // 0 and passes, narrowing the range to values below
                                                                                                                                                                                  // 10.
                                                                                                                                                                                  invalid = compare < 0;
                                                                                                                                                                              }
                                                                                                                                                                          catch
                                                                                                                                                                              (TLException            t)
                                                                                                                                                                                  {
                                                                                                                                                                                      // A TLException while ordering the two maxima is
                                                                                                                                                                                      // treated as a widening and reported with the same
                                                                                                                                                                                      // error, so incomparable boundaries never pass
                                                                                                                                                                                      // without a report.
                                                                                                                                                                                      invalid = true;
                                                                                                                                                                                  }
                                                                                                                                                                          if      (invalid)
                                                                                                                                                                              {
                                                                                                                                                                                  // The error name follows the kind of the upper
                                                                                                                                                                                  // boundary being replaced: maxExclusiveValid2 when
                                                                                                                                                                                  // it is inclusive, maxExclusiveValid1 when it is
                                                                                                                                                                                  // exclusive, each with the component, the current
                                                                                                                                                                                  // maximum and the new one.
                                                                                                                                                                                  if (m_isUpperInclusive)
                                                                                                                                                                                      {   // maxExclusiveValid2
                                                                                                                                                                                          context.error(SchemaComponentConstraint.maxExclusiveValid2(owner.toString(),
                                                                                                                                                                                                                       m_upperBound.toString(),
                                                                                                                                                                                                                             bound.toString()));
                                                                                                                                                                                      }
                                                                                                                                                                                  else
                                                                                                                                                                                      {   // maxExclusiveValid1
                                                                                                                                                                                          context.error(SchemaComponentConstraint.maxExclusiveValid1(owner.toString(),
                                                                                                                                                                                                                       m_upperBound.toString(),
                                                                                                                                                                                                                             bound.toString()));
                                                                                                                                                                                      }
                                                                                                                                                                              }
                                                                                                                                                                      }
                                                                                                                                                                  // The new maximum is also compared with the current
                                                                                                                                                                  // minimum, whichever component that minimum belongs
                                                                                                                                                                  // to, using the same operand order as the upper
                                                                                                                                                                  // check.
                                                                                                                                                                  if              (m_lowerBound != null)
                                                                                                                                                                      {   // Current lower boundary against the new upper one
                                                                                                                                                                          invalid = false;
                                                                                                                                                                          try
                                                                                                                                                                              {   compare = m_lowerBound.compare(bound);
                                                                                                                                                                                  // compare >= 0 means the new maxExclusive does not
                                                                                                                                                                                  // order above the current minimum, and the test is
                                                                                                                                                                                  // the same whatever the lower inclusive flag.
                                                                                                                                                                                  // Minimum 5 with a new maxExclusive 5 gives 0 and is
                                                                                                                                                                                  // reported; maxExclusive 6 gives a negative result
                                                                                                                                                                                  // and passes.
                                                                                                                                                                                  invalid = compare >= 0;
                                                                                                                                                                              }
                                                                                                                                                                          catch
                                                                                                                                                                              (TLException            t)
                                                                                                                                                                                  {
                                                                                                                                                                                      // As with the upper check, a minimum that cannot be
                                                                                                                                                                                      // ordered against the new maximum is reported as a
                                                                                                                                                                                      // conflict.
                                                                                                                                                                                      invalid = true;
                                                                                                                                                                                  }
                                                                                                                                                                          if      (invalid)
                                                                                                                                                                              {
                                                                                                                                                                                  // The error is chosen by m_isUpperInclusive, the
                                                                                                                                                                                  // kind of upper boundary held before this merge, not
                                                                                                                                                                                  // by the lower flag: maxExclusiveValid3 when that
                                                                                                                                                                                  // boundary was inclusive; otherwise
                                                                                                                                                                                  // maxExclusiveValid4 for facets on one component and
                                                                                                                                                                                  // minExclusiveLessThanMaxExclusive across
                                                                                                                                                                                  // components.
                                                                                                                                                                                  if (m_isUpperInclusive)
                                                                                                                                                                                      {   // maxExclusiveValid3
                                                                                                                                                                                          context.error(SchemaComponentConstraint.maxExclusiveValid3(owner.toString(),
                                                                                                                                                                                                                       m_lowerBound.toString(),
                                                                                                                                                                                                                             bound.toString()));
                                                                                                                                                                                      }
                                                                                                                                                                                  else
                                                                                                                                                                                      {   // maxExclusiveValid4 or minExclusiveLessThanMaxExclusive
                                                                                                                                                                                          // Both branches pass the same arguments, the
                                                                                                                                                                                          // component, the current minimum and the new
                                                                                                                                                                                          // maximum; only the reported constraint differs
                                                                                                                                                                                          // between the same-component and cross-component
                                                                                                                                                                                          // cases.
                                                                                                                                                                                          if (areSameComponent)
                                                                                                                                                                                              context.error(SchemaComponentConstraint.maxExclusiveValid4(owner.toString(),
                                                                                                                                                                                                                           m_lowerBound.toString(),
                                                                                                                                                                                                                                 bound.toString()));
                                                                                                                                                                                          else
                                                                                                                                                                                              context.error(SchemaComponentConstraint.minExclusiveLessThanMaxExclusive(owner.toString(),
                                                                                                                                                                                                                                           m_lowerBound.toString(),
                                                                                                                                                                                                                             bound.toString()));
                                                                                                                                                                                      }
                                                                                                                                                                              }
                                                                                                                                                                      }
                                                                                                                                                              }
                                                                                                                                                          // From here the upper side is overwritten with the
                                                                                                                                                          // peer's values, the typed bound built above first,
                                                                                                                                                          // regardless of what the checks reported.
                                                                                                                                                          m_upperBound     = bound;
                                                                                                                                                          // The lexical reference is assigned, not copied, so
                                                                                                                                                          // this facet and the peer share one text object from
                                                                                                                                                          // here on. Taking the peer's fixed flag two lines
                                                                                                                                                          // down means a fixed peer turns every later
                                                                                                                                                          // upper-side merge into fixedFacetModification.
                                                                                                                                                          m_upperLexical   = peer.m_upperLexical;
                                                                                                                                                          m_isUpperInclusive = peer.m_isUpperInclusive;
                                                                                                                                                          m_isUpperFixed     = peer.m_isUpperFixed;
                                                                                                                                                      }
                                                                                                                                                }
/**
 * Folds a maxInclusive peer into the upper side in the same order as mergeMaxExclusive: resolve
 * the peer, refuse a fixed upper side, type the bound, check, adopt. Here every check, including
 * the maxInclusiveMaxExclusive clash, needs a resolved owner, and a same-component inclusive
 * minimum gets an extra minInclusiveLessThanMaxInclusive check. Adoption again runs whatever the
 * checks reported and covers the typed bound and both upper flags.
 */
protected     void        mergeMaxInclusive                (ValidationContext context,
                                                             /**/                 MinMaxFacet              peer)                                  throws ValidationException
                                                                                                                                                { SchemaComponent     owner = getSchemaComponent(),
                                                                                                                                                                      source= peer.getSchemaComponent();
                                                                                                                                                  TypedValue          bound;
                                                                                                                                                  boolean             areSameComponent,
                                                                                                                                                                      invalid;
                                                                                                                                                  int                 compare;
                                                                                                                                                  // As in the exclusive routine, the peer is typed for
                                                                                                                                                  // this owner before its bound is read, and the
                                                                                                                                                  // peer's own fields change as a result.
                                                                                                                                                  peer.resolve(owner);
                                                                                                                                                  // The refusal applies whatever the kind of the
                                                                                                                                                  // current upper boundary, and the facet name in the
                                                                                                                                                  // error is taken from m_isUpperInclusive, so it
                                                                                                                                                  // names the current boundary rather than the
                                                                                                                                                  // incoming maxInclusive.
                                                                                                                                                  if      (m_isUpperFixed)
                                                                                                                                                      {   // fixedFacetModification
                                                                                                                                                          context.error(SchemaComponentConstraint.fixedFacetModification(owner.toString(), getUpperBoundaryName().toString()));
                                                                                                                                                      }
                                                                                                                                                  else
                                                                                                                                                      {   areSameComponent = owner == source;
                                                                                                                                                          bound = peer.m_upperBound;
                                                                                                                                                          // A missing or type id 2 bound on the peer is
                                                                                                                                                          // rebuilt from its lexical text with the owner's
                                                                                                                                                          // basic type; the result is both the value compared
                                                                                                                                                          // and the value finally stored.
                                                                                                                                                          if ((bound == null) || (bound.getTypeId() == 2))
                                                                                                                                                              bound = createBoundary(peer.m_upperLexical, owner.getBasicType());
                                                                                                                                                          // Everything inside this block, the kind clash check
                                                                                                                                                          // included, is skipped on an unresolved owner, where
                                                                                                                                                          // the peer's maximum is adopted without comparison.
                                                                                                                                                          if      (owner.isResolved())
                                                                                                                                                          {
                                                                                                                                                          // A current exclusive maximum on the same component
                                                                                                                                                          // clashes with an incoming maxInclusive; the clash
                                                                                                                                                          // is reported and the merge continues, so the
                                                                                                                                                          // inclusive peer still replaces it.
                                                                                                                                                          if      ((m_upperBound != null) && (!m_isUpperInclusive) && (areSameComponent))
                                                                                                                                                              {   // maxInclusiveMaxExclusive
                                                                                                                                                                   context.error(SchemaComponentConstraint.maxInclusiveMaxExclusive(getSchemaComponent().toString()));
                                                                                                                                                              }
                                                                                                                                                          if      ((areSameComponent) && (m_lowerBound != null) && (m_isLowerInclusive))
                                                                                                                                                              {   // minInclusiveLessThanMaxInclusive
                                                                                                                                                                  invalid = false;
                                                                                                                                                                  try
                                                                                                                                                                      {   compare = m_lowerBound.compare(bound);
                                                                                                                                                                          // compare > 0 means the component's own minInclusive
                                                                                                                                                                          // orders above the new maxInclusive. Minimum 5 with
                                                                                                                                                                          // maximum 5 gives 0 and passes, leaving 5 as the
                                                                                                                                                                          // only allowed value; maximum 4 gives a positive
                                                                                                                                                                          // result and is reported.
                                                                                                                                                                          invalid = compare > 0;
                                                                                                                                                                      }
                                                                                                                                                                  catch
                                                                                                                                                                      (TLException t)
                                                                                                                                                                          {
                                                                                                                                                                              // A minimum and maximum that cannot be ordered are
                                                                                                                                                                              // reported with minInclusiveLessThanMaxInclusive as
                                                                                                                                                                              // well.
                                                                                                                                                                              invalid = true;
                                                                                                                                                                          }
                                                                                                                                                                  if      (invalid)
                                                                                                                                                                      {   context.error(SchemaComponentConstraint.minInclusiveLessThanMaxInclusive(getSchemaComponent().toString(),
                                                                                                                                                                                                                                                   m_lowerBound.toString(),
                                                                                                                                                                                                                                                   bound.toString()));
                                                                                                                                                                      }
                                                                                                                                                              }
                                                                                                                                                          // With no current maximum there is nothing to widen,
                                                                                                                                                          // and the new maxInclusive skips this comparison.
                                                                                                                                                          if              (m_upperBound != null)
                                                                                                                                                              {   // Current upper boundary against the new one
                                                                                                                                                                  invalid = false;
                                                                                                                                                                  try
                                                                                                                                                                      {   compare = m_upperBound.compare(bound);
                                                                                                                                                                          // The new maxInclusive may not order above the
                                                                                                                                                                          // current maximum. Against maxInclusive 10: a new 10
                                                                                                                                                                          // gives 0 and passes, 11 is reported. Against
                                                                                                                                                                          // maxExclusive 10: compare <= 0 reports a new 10
                                                                                                                                                                          // too, since it would admit 10 itself, while 9
                                                                                                                                                                          // passes.
                                                                                                                                                                          invalid = m_isUpperInclusive ? (compare < 0) : (compare <= 0);
                                                                                                                                                                      }
                                                                                                                                                                  catch
                                                                                                                                                                      (TLException            t)
                                                                                                                                                                          {
                                                                                                                                                                              // An ordering failure between the two maxima is
                                                                                                                                                                              // reported through the same branch as a widening.
                                                                                                                                                                              invalid = true;
                                                                                                                                                                          }
                                                                                                                                                                  if      (invalid)
                                                                                                                                                                      {
                                                                                                                                                                          // maxInclusiveValid1 is reported when the current
                                                                                                                                                                          // maximum is inclusive and maxInclusiveValid2 when
                                                                                                                                                                          // it is exclusive; both take the component, the
                                                                                                                                                                          // current maximum and the new one.
                                                                                                                                                                          if (m_isUpperInclusive)
                                                                                                                                                                              {   // maxInclusiveValid1
                                                                                                                                                                                  context.error(SchemaComponentConstraint.maxInclusiveValid1(getSchemaComponent().toString(),
                                                                                                                                                                                                                                             m_upperBound.toString(),
                                                                                                                                                                                                                                             bound.toString()));
                                                                                                                                                                              }
                                                                                                                                                                          else
                                                                                                                                                                              {   // maxInclusiveValid2
                                                                                                                                                                                  context.error(SchemaComponentConstraint.maxInclusiveValid2(getSchemaComponent().toString(),
                                                                                                                                                                                                                                             m_upperBound.toString(),
                                                                                                                                                                                                                                             bound.toString()));
                                                                                                                                                                              }
                                                                                                                                                                      }
                                                                                                                                                              }
                                                                                                                                                          // The new maximum must not order below the current
                                                                                                                                                          // minimum; for a same-component inclusive minimum
                                                                                                                                                          // this runs in addition to the check above, so one
                                                                                                                                                          // pair of values can be reported under both
                                                                                                                                                          // constraints.
                                                                                                                                                          if              (m_lowerBound != null)
                                                                                                                                                              {   // Current lower boundary against the new upper one
                                                                                                                                                                  invalid = false;
                                                                                                                                                                  try
                                                                                                                                                                      {   compare = m_lowerBound.compare(bound);
                                                                                                                                                                          // Inclusive minimum 5: a new maxInclusive 5 gives 0
                                                                                                                                                                          // and passes, 4 gives a positive result and fails.
                                                                                                                                                                          // Exclusive minimum 5: compare >= 0 rejects
                                                                                                                                                                          // maxInclusive 5 as well, since no value above 5 is
                                                                                                                                                                          // at most 5, and 6 passes.
                                                                                                                                                                          invalid = m_isLowerInclusive ? (compare > 0) : (compare >= 0);
                                                                                                                                                                      }
                                                                                                                                                                  catch
                                                                                                                                                                      (TLException            t)
                                                                                                                                                                          {
                                                                                                                                                                              invalid = true;
                                                                                                                                                                          }
                                                                                                                                                                  if      (invalid)
                                                                                                                                                                      {
                                                                                                                                                                          // The error follows the lower inclusive flag:
                                                                                                                                                                          // maxInclusiveValid3 for an inclusive minimum,
                                                                                                                                                                          // maxInclusiveValid4 for an exclusive one, each with
                                                                                                                                                                          // the component, the minimum and the new maximum.
                                                                                                                                                                          if (m_isLowerInclusive)
                                                                                                                                                                              {   // maxInclusiveValid3
                                                                                                                                                                                  context.error(SchemaComponentConstraint.maxInclusiveValid3(getSchemaComponent().toString(),
                                                                                                                                                                                                                                             m_lowerBound.toString(),
                                                                                                                                                                                                                                             bound.toString()));
                                                                                                                                                                              }
                                                                                                                                                                          else
                                                                                                                                                                              {   // maxInclusiveValid4
                                                                                                                                                                                  context.error(SchemaComponentConstraint.maxInclusiveValid4(getSchemaComponent().toString(),
                                                                                                                                                                                                                                             m_lowerBound.toString(),
                                                                                                                                                                                                                                             bound.toString()));
                                                                                                                                                                              }
                                                                                                                                                                      }
                                                                                                                                                              }
                                                                                                                                                          }
                                                                                                                                                          // Reached whenever the upper side was not fixed,
                                                                                                                                                          // resolved owner or not and whatever was reported;
                                                                                                                                                          // the incoming fixed flag is kept, so a fixed
                                                                                                                                                          // maxInclusive blocks any later upper-side merge
                                                                                                                                                          // into this facet.
                                                                                                                                                          m_upperBound     = bound;
                                                                                                                                                          m_isUpperInclusive = peer.m_isUpperInclusive;
                                                                                                                                                          m_isUpperFixed     = peer.m_isUpperFixed;
                                                                                                                                                      }
                                                                                                                                                }
/**
 * Folds a minExclusive peer into the lower side, mirroring mergeMaxExclusive with the sides
 * swapped: a fixed lower side refuses the peer, the minInclusiveMinExclusive clash is tested even
 * on an unresolved owner, the range checks need a resolved owner, and the peer's bound and both
 * lower flags are adopted whatever was reported.
 */
protected     void        mergeMinExclusive                (ValidationContext context,
                                                             /**/                 MinMaxFacet              peer)                                  throws ValidationException
                                                                                                                                                { SchemaComponent     owner = getSchemaComponent(),
                                                                                                                                                                      source= peer.getSchemaComponent();
                                                                                                                                                  TypedValue          bound;
                                                                                                                                                  int                 compare;
                                                                                                                                                  boolean             areSameComponent,
                                                                                                                                                                      invalid;
                                                                                                                                                  // The peer's lower boundary is typed for this owner
                                                                                                                                                  // before it is read; the peer's own fields are
                                                                                                                                                  // updated by this call.
                                                                                                                                                  peer.resolve(owner);
                                                                                                                                                  // With a fixed lower side only
                                                                                                                                                  // fixedFacetModification is reported, named after
                                                                                                                                                  // the current lower boundary kind, and the
                                                                                                                                                  // lower-side fields keep their values.
                                                                                                                                                  if      (m_isLowerFixed)
                                                                                                                                                      {   // fixedFacetModification
                                                                                                                                                          context.error(SchemaComponentConstraint.fixedFacetModification(owner.toString(), getLowerBoundaryName().toString()));
                                                                                                                                                      }
                                                                                                                                                  else
                                                                                                                                                      {   areSameComponent = owner == source;
                                                                                                                                                          // areSameComponent, set just above, compares the two
                                                                                                                                                          // facets' components by reference and gates both the
                                                                                                                                                          // clash check and the same-component maxInclusive
                                                                                                                                                          // check below.
                                                                                                                                                          bound = peer.m_lowerBound;
                                                                                                                                                          // Only a null peer bound or one still of type id 2
                                                                                                                                                          // is rebuilt, from the peer's lexical text with this
                                                                                                                                                          // owner's basic type; any other typed bound is taken
                                                                                                                                                          // as it stands.
                                                                                                                                                          if ((bound == null) || (bound.getTypeId() == 2))
                                                                                                                                                              bound = createBoundary(peer.m_lowerLexical, owner.getBasicType());

                                                                                                                                                          // An inclusive minimum already on the same component
                                                                                                                                                          // clashes with the incoming minExclusive. The test
                                                                                                                                                          // runs before the resolved-owner check, as in
                                                                                                                                                          // mergeMaxExclusive, and the merge continues after
                                                                                                                                                          // it.
                                                                                                                                                          if      ((areSameComponent) && (m_lowerBound != null) && (m_isLowerInclusive))
                                                                                                                                                              {   // minInclusiveMinExclusive
                                                                                                                                                                  context.error(SchemaComponentConstraint.minInclusiveMinExclusive(owner.toString()));
                                                                                                                                                              }
                                                                                                                                                          // The range checks below, including the
                                                                                                                                                          // same-component maxInclusive one, are skipped on an
                                                                                                                                                          // unresolved owner, where the incoming minimum is
                                                                                                                                                          // adopted unchecked.
                                                                                                                                                          if                 (owner.isResolved())
                                                                                                                                                              {
                                                                                                                                                              if              ((areSameComponent) && (m_upperBound != null) && (m_isUpperInclusive))
                                                                                                                                                                  {   // minExclusiveLessThanMaxInclusive
                                                                                                                                                                      invalid = false;
                                                                                                                                                                      try
                                                                                                                                                                          {   compare = m_upperBound.compare(bound);
                                                                                                                                                                              // compare < 0 means the component's maxInclusive
                                                                                                                                                                              // orders below the new minExclusive. maxInclusive 10
                                                                                                                                                                              // with minExclusive 11 is reported; minExclusive 10
                                                                                                                                                                              // gives 0 and passes this test but is reported by
                                                                                                                                                                              // the general upper check further down, whose
                                                                                                                                                                              // inclusive test rejects 0.
                                                                                                                                                                              invalid = compare < 0;
                                                                                                                                                                          }
                                                                                                                                                                      catch
                                                                                                                                                                          (TLException            t)
                                                                                                                                                                          {
                                                                                                                                                                              // A pair that cannot be ordered is reported under
                                                                                                                                                                              // minExclusiveLessThanMaxInclusive too.
                                                                                                                                                                              invalid = true;
                                                                                                                                                                          }
                                                                                                                                                                      if      (invalid)
                                                                                                                                                                          {   context.error(SchemaComponentConstraint.minExclusiveLessThanMaxInclusive(owner.toString(),
                                                                                                                                                                                                                                                       bound.toString(),
                                                                                                                                                                                                                                                       m_upperBound.toString()));
                                                                                                                                                                          }
                                                                                                                                                                  }
                                                                                                                                                              // This check runs for any current minimum whether or
                                                                                                                                                              // not it belongs to the same component, so
                                                                                                                                                              // areSameComponent plays no part; a lowering is
                                                                                                                                                              // reported, though the peer's value is still adopted
                                                                                                                                                              // at the end.
                                                                                                                                                              if              (m_lowerBound != null)
                                                                                                                                                                  {   // Current lower boundary against the new one
                                                                                                                                                                      invalid = false;
                                                                                                                                                                      try
                                                                                                                                                                          {   compare = m_lowerBound.compare(bound);
                                                                                                                                                                              // Any new boundary below the current one is
                                                                                                                                                                              // rejected, whatever the current inclusive flag. A
                                                                                                                                                                              // current minInclusive 5 with a new minExclusive 4
                                                                                                                                                                              // gives a positive result and is reported, because
                                                                                                                                                                              // it would admit values down to just above 4. A new
                                                                                                                                                                              // minExclusive 5 gives 0 and passes.
                                                                                                                                                                              invalid = compare > 0;
                                                                                                                                                                          }
                                                                                                                                                                      catch
                                                                                                                                                                          (TLException            t)
                                                                                                                                                                              {
                                                                                                                                                                                  // A TLException while ordering the two minima is
                                                                                                                                                                                  // reported as a lowered boundary.
                                                                                                                                                                                  invalid = true;
                                                                                                                                                                              }
                                                                                                                                                                      if      (invalid)
                                                                                                                                                                          {
                                                                                                                                                                              // minExclusiveValid3 is reported against an
                                                                                                                                                                              // inclusive current minimum and minExclusiveValid1
                                                                                                                                                                              // against an exclusive one, each with the component,
                                                                                                                                                                              // the current minimum and the new one.
                                                                                                                                                                              if (m_isLowerInclusive)
                                                                                                                                                                                  {   // minExclusiveValid3
                                                                                                                                                                                      context.error(SchemaComponentConstraint.minExclusiveValid3(owner.toString(),
                                                                                                                                                                                                                                                 m_lowerBound.toString(),
                                                                                                                                                                                                                                                 bound.toString()));
                                                                                                                                                                                  }
                                                                                                                                                                              else
                                                                                                                                                                                  {   // minExclusiveValid1
                                                                                                                                                                                      context.error(SchemaComponentConstraint.minExclusiveValid1(owner.toString(),
                                                                                                                                                                                                                                                 m_lowerBound.toString(),
                                                                                                                                                                                                                                                 bound.toString()));
                                                                                                                                                                                  }
                                                                                                                                                                          }
                                                                                                                                                                  }
                                                                                                                                                              // The new minimum is also compared with the current
                                                                                                                                                              // maximum, whichever component it belongs to, so the
                                                                                                                                                              // adopted lower side is checked to order below the
                                                                                                                                                              // upper side.
                                                                                                                                                              if              (m_upperBound != null)
                                                                                                                                                                  {   // Current upper boundary against the new lower one
                                                                                                                                                                      invalid = false;
                                                                                                                                                                      try
                                                                                                                                                                          {   compare = m_upperBound.compare(bound);
                                                                                                                                                                              // Against maxInclusive 10: a new minExclusive 10
                                                                                                                                                                              // gives 0 and is reported, as nothing is both above
                                                                                                                                                                              // 10 and at most 10, while 9 passes. Against
                                                                                                                                                                              // maxExclusive 10: only a minExclusive above 10
                                                                                                                                                                              // gives a negative result and is reported.
                                                                                                                                                                              invalid = m_isUpperInclusive ? (compare <= 0) : (compare < 0);
                                                                                                                                                                          }
                                                                                                                                                                      catch
                                                                                                                                                                          (TLException            t)
                                                                                                                                                                              {
                                                                                                                                                                                  // Here too an ordering failure counts against the
                                                                                                                                                                                  // new minimum.
                                                                                                                                                                                  invalid = true;
                                                                                                                                                                              }
                                                                                                                                                                      if      (invalid)
                                                                                                                                                                          {
                                                                                                                                                                              // The constraint is picked by this facet's lower
                                                                                                                                                                              // inclusive flag, the kind of minimum held before
                                                                                                                                                                              // this merge: maxInclusiveValid2 when it is
                                                                                                                                                                              // inclusive, maxInclusiveValid4 otherwise, each with
                                                                                                                                                                              // the component, the maximum and the new minimum.
                                                                                                                                                                              if (m_isLowerInclusive)
                                                                                                                                                                                  {   // maxInclusiveValid2
                                                                                                                                                                                      context.error(SchemaComponentConstraint.maxInclusiveValid2(owner.toString(),
                                                                                                                                                                                                                                                 m_upperBound.toString(),
                                                                                                                                                                                                                                                 bound.toString()));
                                                                                                                                                                                  }
                                                                                                                                                                              else
                                                                                                                                                                                  {   // maxInclusiveValid4
                                                                                                                                                                                      context.error(SchemaComponentConstraint.maxInclusiveValid4(owner.toString(),
                                                                                                                                                                                                                                                 m_upperBound.toString(),
                                                                                                                                                                                                                                                 bound.toString()));
                                                                                                                                                                                  }
                                                                                                                                                                          }
                                                                                                                                                                  }
                                                                                                                                                              }
                                                                                                                                                          // The lower side takes the peer's typed bound and
                                                                                                                                                          // both lower flags once the side is not fixed,
                                                                                                                                                          // whether or not errors were reported above; a true
                                                                                                                                                          // fixed flag from the peer blocks later lower-side
                                                                                                                                                          // merges.
                                                                                                                                                          m_lowerBound     = bound;
                                                                                                                                                          m_isLowerInclusive = peer.m_isLowerInclusive;
                                                                                                                                                          m_isLowerFixed     = peer.m_isLowerFixed;
                                                                                                                                                      }
                                                                                                                                                }
/**
 * Folds a minInclusive peer into the lower side, the lower-side counterpart of mergeMaxInclusive:
 * refuse when the lower side is fixed, type the bound, check, adopt. Unlike mergeMaxInclusive, the
 * clash with an exclusive minimum is tested before the resolved-owner check, while the
 * same-component maxExclusive check and the range checks need a resolved owner.
 */
protected     void        mergeMinInclusive                (ValidationContext context,
                                                             /**/                 MinMaxFacet              peer)                                  throws ValidationException
                                                                                                                                                { SchemaComponent     owner = getSchemaComponent(),
                                                                                                                                                                      source= peer.getSchemaComponent();
                                                                                                                                                  TypedValue          bound;
                                                                                                                                                  int                 compare;
                                                                                                                                                  boolean             areSameComponent,
                                                                                                                                                                      invalid;
                                                                                                                                                  // The peer is resolved against this owner before
                                                                                                                                                  // anything else, updating the peer's own typed
                                                                                                                                                  // boundaries.
                                                                                                                                                  peer.resolve(owner);
                                                                                                                                                  // A fixed lower side refuses the peer and no
                                                                                                                                                  // lower-side field changes; merge still reports the
                                                                                                                                                  // peer as handled.
                                                                                                                                                  if      (m_isLowerFixed)
                                                                                                                                                      {   // fixedFacetModification
                                                                                                                                                          context.error(SchemaComponentConstraint.fixedFacetModification(owner.toString(), getLowerBoundaryName().toString()));
                                                                                                                                                      }
                                                                                                                                                  else
                                                                                                                                                      {   areSameComponent = owner == source;
                                                                                                                                                          // areSameComponent, set just above, holds when both
                                                                                                                                                          // facets share one SchemaComponent object and
                                                                                                                                                          // enables the clash check and the maxExclusive check
                                                                                                                                                          // that follow.
                                                                                                                                                          bound = peer.m_lowerBound;
                                                                                                                                                          // The peer's bound is rebuilt with this owner's
                                                                                                                                                          // basic type only when it is null or typed with id
                                                                                                                                                          // 2.
                                                                                                                                                          if ((bound == null) || (bound.getTypeId() == 2))
                                                                                                                                                              bound = createBoundary(peer.m_lowerLexical, owner.getBasicType());
                                                                                                                                                          // An exclusive minimum already on the same component
                                                                                                                                                          // clashes with the incoming minInclusive; the clash
                                                                                                                                                          // is reported at once, even on an unresolved owner,
                                                                                                                                                          // and the merge goes on.
                                                                                                                                                          if      ((areSameComponent) && (m_lowerBound != null) && (!m_isLowerInclusive))
                                                                                                                                                              {   // minInclusiveMinExclusive
                                                                                                                                                                  context.error(SchemaComponentConstraint.minInclusiveMinExclusive(owner.toString()));
                                                                                                                                                              }
                                                                                                                                                          // From here on every comparison needs a resolved
                                                                                                                                                          // owner; otherwise the incoming minimum is adopted
                                                                                                                                                          // without them.
                                                                                                                                                          if                 (owner.isResolved())
                                                                                                                                                              {
                                                                                                                                                              if              ((areSameComponent) && (m_upperBound != null) && (!m_isUpperInclusive))
                                                                                                                                                                  {   // minInclusiveLessThanMaxExclusive
                                                                                                                                                                      invalid = false;
                                                                                                                                                                      try
                                                                                                                                                                          {   compare = m_upperBound.compare(bound);
                                                                                                                                                                              // compare <= 0 means the component's maxExclusive
                                                                                                                                                                              // does not order above the new minInclusive.
                                                                                                                                                                              // maxExclusive 10 with minInclusive 10 gives 0 and
                                                                                                                                                                              // is reported, since 10 is excluded above;
                                                                                                                                                                              // minInclusive 9 gives a positive result and passes.
                                                                                                                                                                              invalid = compare <= 0;
                                                                                                                                                                          }
                                                                                                                                                                      catch
                                                                                                                                                                          (TLException            t)
                                                                                                                                                                          {
                                                                                                                                                                              // Boundaries that cannot be ordered are reported as
                                                                                                                                                                              // this conflict too.
                                                                                                                                                                              invalid = true;
                                                                                                                                                                          }
                                                                                                                                                                      if      (invalid)
                                                                                                                                                                          {   context.error(SchemaComponentConstraint.minInclusiveLessThanMaxExclusive(owner.toString(),
                                                                                                                                                                                                                                                       bound.toString(),
                                                                                                                                                                                                                                                       m_upperBound.toString()));
                                                                                                                                                                          }
                                                                                                                                                                  }
                                                                                                                                                              // Any current minimum takes part, regardless of
                                                                                                                                                              // areSameComponent, so a lowering of the side is
                                                                                                                                                              // reported, though the peer's value is still adopted
                                                                                                                                                              // afterwards.
                                                                                                                                                              if              (m_lowerBound != null)
                                                                                                                                                                  {   // Current lower boundary against the new one
                                                                                                                                                                      invalid = false;
                                                                                                                                                                      try
                                                                                                                                                                          {   compare = m_lowerBound.compare(bound);
                                                                                                                                                                              // Against minInclusive 5: a new 5 gives 0 and
                                                                                                                                                                              // passes, 4 is reported. Against minExclusive 5:
                                                                                                                                                                              // compare >= 0 also reports a new minInclusive 5,
                                                                                                                                                                              // which would admit 5 itself, while 6 passes.
                                                                                                                                                                              invalid = m_isLowerInclusive ? (compare > 0) : (compare >= 0);
                                                                                                                                                                          }
                                                                                                                                                                      catch
                                                                                                                                                                          (TLException            t)
                                                                                                                                                                              {
                                                                                                                                                                                  invalid = true;
                                                                                                                                                                              }
                                                                                                                                                                      if      (invalid)
                                                                                                                                                                          {
                                                                                                                                                                              // minInclusiveValid1 is reported against an
                                                                                                                                                                              // inclusive current minimum and minInclusiveValid3
                                                                                                                                                                              // against an exclusive one, each with the component,
                                                                                                                                                                              // the current minimum and the new one.
                                                                                                                                                                              if (m_isLowerInclusive)
                                                                                                                                                                                  {   // minInclusiveValid1
                                                                                                                                                                                      context.error(SchemaComponentConstraint.minInclusiveValid1(owner.toString(),
                                                                                                                                                                                                                                                 m_lowerBound.toString(),
                                                                                                                                                                                                                                                 bound.toString()));
                                                                                                                                                                                  }
                                                                                                                                                                              else
                                                                                                                                                                                  {   // minInclusiveValid3
                                                                                                                                                                                      context.error(SchemaComponentConstraint.minInclusiveValid3(owner.toString(),
                                                                                                                                                                                                                                                 m_lowerBound.toString(),
                                                                                                                                                                                                                                                 bound.toString()));
                                                                                                                                                                                  }
                                                                                                                                                                          }
                                                                                                                                                                  }
                                                                                                                                                              // The current maximum must not order below the new
                                                                                                                                                              // minimum; for a same-component maxExclusive this
                                                                                                                                                              // repeats the condition tested above, so one pair
                                                                                                                                                              // can be reported under two constraints.
                                                                                                                                                              if              (m_upperBound != null)
                                                                                                                                                                  {   // Current upper boundary against the new lower one
                                                                                                                                                                      invalid = false;
                                                                                                                                                                      try
                                                                                                                                                                          {   compare = m_upperBound.compare(bound);
                                                                                                                                                                              // Against maxInclusive 10: minInclusive 10 gives 0
                                                                                                                                                                              // and passes, 11 gives a negative result and is
                                                                                                                                                                              // reported. Against maxExclusive 10: compare <= 0
                                                                                                                                                                              // reports minInclusive 10 as well, and 9 passes.
                                                                                                                                                                              invalid = m_isUpperInclusive ? (compare < 0) : (compare <= 0);
                                                                                                                                                                          }
                                                                                                                                                                      catch
                                                                                                                                                                          (TLException            t)
                                                                                                                                                                              {
                                                                                                                                                                                  // A maximum and minimum that cannot be ordered are
                                                                                                                                                                                  // reported through the branch below.
                                                                                                                                                                                  invalid = true;
                                                                                                                                                                              }
                                                                                                                                                                      if      (invalid)
                                                                                                                                                                          {
                                                                                                                                                                              // The constraint is selected by the lower inclusive
                                                                                                                                                                              // flag of the minimum being replaced:
                                                                                                                                                                              // minInclusiveValid2 when it is inclusive,
                                                                                                                                                                              // minInclusiveValid4 otherwise, each with the
                                                                                                                                                                              // component, the maximum and the new minimum.
                                                                                                                                                                              if (m_isLowerInclusive)
                                                                                                                                                                                  {   // minInclusiveValid2
                                                                                                                                                                                      context.error(SchemaComponentConstraint.minInclusiveValid2(owner.toString(),
                                                                                                                                                                                                                                                 m_upperBound.toString(),
                                                                                                                                                                                                                                                 bound.toString()));
                                                                                                                                                                                  }
                                                                                                                                                                              else
                                                                                                                                                                                  {   // minInclusiveValid4
                                                                                                                                                                                      context.error(SchemaComponentConstraint.minInclusiveValid4(owner.toString(),
                                                                                                                                                                                                                                                 m_upperBound.toString(),
                                                                                                                                                                                                                                                 bound.toString()));
                                                                                                                                                                                  }
                                                                                                                                                                          }
                                                                                                                                                                  }
                                                                                                                                                              }
                                                                                                                                                          // Runs whenever the lower side was not fixed,
                                                                                                                                                          // whatever the checks reported and whether or not
                                                                                                                                                          // the owner is resolved; the peer's inclusive and
                                                                                                                                                          // fixed flags become this side's.
                                                                                                                                                          m_lowerBound     = bound;
                                                                                                                                                          m_isLowerInclusive = peer.m_isLowerInclusive;
                                                                                                                                                          m_isLowerFixed     = peer.m_isLowerFixed;
                                                                                                                                                      }
                                                                                                                                                }


/**
 * Utility Methods
 */
protected final CharArrayReference getUpperBoundaryName                ()                                                                          { return m_isUpperInclusive ? MAX_INCLUSIVE : MAX_EXCLUSIVE;}
/**
 * Both name getters read the current inclusive flag, so once a merge adopts a peer's flag, later
 * errors name the adopted kind; parseUpperFixed, parseLowerFixed and the fixedFacetModification
 * reports all take their facet name from here.
 */
protected final CharArrayReference getLowerBoundaryName                ()                                                                          { return m_isLowerInclusive ? MIN_INCLUSIVE : MIN_EXCLUSIVE;}
/**
 * Replaces only the typed upper value; the lexical text and flags stay. A later resolve keeps this
 * value unless its type id is 2 and the owner's basic type differs, in which case it is rebuilt
 * from m_upperLexical, or set to null when there is no lexical text. The lexical argument must be
 * non-null, as createBoundary asserts.
 */
protected final void              setUpperBoundary                     (int                        basicType,
                                                                               CharArrayReference lexicalAttr)                                  { m_upperBound = createBoundary(lexicalAttr, basicType); }
/**
 * Lower-side counterpart of setUpperBoundary with the same resolve rules, applied to
 * m_lowerLexical; the two setters touch separate fields and may be called in either order.
 */
protected final void              setLowerBoundary                     (int                        basicType,
                                                                               CharArrayReference lexicalAttr)                                  { m_lowerBound = createBoundary(lexicalAttr, basicType); }
}
