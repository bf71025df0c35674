package com.drabenix.validation.exception;

import com.drabenix.error.ValidationException;

/**
 * Factory of the exceptions for schema component constraints (cos-*, derivation-ok-*,
 * rcase-*, ...): schema components whose properties, derivations or restrictions
 * are not consistent.
 * Every factory returns a new exception of this class (a
 * {@link ValidationException}) whose message is a
 * {@link java.text.MessageFormat} pattern filled from its arguments.
 */
public final class SchemaComponentConstraint extends ValidationException
{

	/**
	 * Creates the exception.
	 *
	 * @param code the constraint code
	 * @param pattern the MessageFormat pattern
	 * @param args the pattern arguments
	 */
	private SchemaComponentConstraint( String code, String pattern, Object[] args )
	{
		super( code, pattern, args );
	}

	/**
	 * An all group contains a particle other than an element of at most one occurrence (cos-all-limited.2).
	 *
	 * @param particle the particle
	 * @param group the group
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint allGroupLimited( String particle, String group )
	{
		return create( "cos-all-limited.2", "The particle {0} in the all group {1} must be an element with maxOccurs 0 or 1",
			new Object[] { particle, group } );
	}

	/**
	 * An all group has an occurrence range other than 0..1 or 1..1 (cos-all-limited.1.2).
	 *
	 * @param group the group
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint allGroupMinMax( String group )
	{
		return create( "cos-all-limited.1.2", "The all group {0} must have minOccurs 0 or 1 and maxOccurs 1",
			new Object[] { group } );
	}

	/**
	 * A particle of an all group has an occurrence range other than 0..1 or 1..1 (cos-all-limited.1.2).
	 *
	 * @param particle the particle
	 * @param group the group
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint allGroupMinMaxLimited( String particle, String group )
	{
		return create( "cos-all-limited.1.2", "The particle {0} in the all group {1} must have minOccurs 0 or 1 and maxOccurs 1",
			new Object[] { particle, group } );
	}

	/**
	 * An all group is not at the top of a content model (cos-all-limited.1).
	 *
	 * @param group the group
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint allTopLevel( String group )
	{
		return create( "cos-all-limited.1", "The all group {0} must be the whole content model of a complex type",
			new Object[] { group } );
	}

	/**
	 * A facet does not apply to the type it restricts (cos-applicable-facets).
	 *
	 * @param type the type
	 * @param facet the facet
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint applicableFacets( String type, String facet )
	{
		return create( "cos-applicable-facets", "The facet {1} does not apply to the type {0}",
			new Object[] { type, facet } );
	}

	/**
	 * An attribute use changes a fixed value (au-props-correct.2).
	 *
	 * @param attribute the attribute
	 * @param value the value
	 * @param fixedValue the fixed value
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint attributeFixedValue( String attribute, String value, String fixedValue )
	{
		return create( "au-props-correct.2", "The fixed value {1} of the attribute use {0} differs from the fixed value {2} of its declaration",
			new Object[] { attribute, value, fixedValue } );
	}

	/**
	 * An ID attribute has a value constraint (a-props-correct.3).
	 *
	 * @param attribute the attribute
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint attributeFixedWithID( String attribute )
	{
		return create( "a-props-correct.3", "The attribute {0} of type ID cannot have a default or fixed value",
			new Object[] { attribute } );
	}

	/**
	 * An attribute group declares an attribute twice (ag-props-correct.2).
	 *
	 * @param attributeGroup the attribute group
	 * @param attribute the attribute
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint attributeGroupProperties( String attributeGroup, String attribute )
	{
		return create( "ag-props-correct.2", "The attribute group {0} declares the attribute {1} twice",
			new Object[] { attributeGroup, attribute } );
	}

	/**
	 * An attribute value constraint is not valid for its type (a-props-correct.2).
	 *
	 * @param value the value
	 * @param attribute the attribute
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint attributeProperties( String value, String attribute )
	{
		return create( "a-props-correct.2", "The value constraint {0} is not valid for the type of the attribute {1}",
			new Object[] { value, attribute } );
	}

	/**
	 * A restriction to empty content has a base whose content is not emptiable (derivation-ok-restriction.5.1.2).
	 *
	 * @param base the base
	 * @param type the type
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint baseContentNotEmptiable( String base, String type )
	{
		return create( "derivation-ok-restriction.5.1.2", "The type {1} has empty content but the content of its base {0} is not emptiable",
			new Object[] { base, type } );
	}

	/**
	 * A complex type is derived from itself (ct-props-correct.3).
	 *
	 * @param type the type
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint circularComplexType( String type )
	{
		return create( "ct-props-correct.3", "The complex type {0} is derived from itself",
			new Object[] { type } );
	}

	/**
	 * A complex type has an invalid block value (ct-props-correct).
	 *
	 * @param type the type
	 * @param value the value
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint complexTypeBlockValue( String type, String value )
	{
		return create( "ct-props-correct", "The block value {1} of the complex type {0} is not valid",
			new Object[] { type, value } );
	}

	/**
	 * A complex type has an invalid final value (ct-props-correct).
	 *
	 * @param type the type
	 * @param value the value
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint complexTypeFinalValue( String type, String value )
	{
		return create( "ct-props-correct", "The final value {1} of the complex type {0} is not valid",
			new Object[] { type, value } );
	}

	/**
	 * A complex type is not a valid restriction of its base (derivation-ok-restriction).
	 *
	 * @param base the base
	 * @param type the type
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint complexTypeRestriction( String base, String type )
	{
		return create( "derivation-ok-restriction", "The complex type {1} is not a valid restriction of {0}",
			new Object[] { base, type } );
	}

	/**
	 * An element restricts a wildcard that does not allow its namespace (rcase-NSCompat.1).
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint derivationNamespaceCompatibility()
	{
		return create( "rcase-NSCompat.1", "The namespace of the element is not allowed by the wildcard it restricts",
			null );
	}

	/**
	 * A restricting element has a weaker block than its base (rcase-NameAndTypeOK.6).
	 *
	 * @param base the base
	 * @param element the element
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint derivedBlockMismatch( String base, String element )
	{
		return create( "rcase-NameAndTypeOK.6", "The element {1} blocks fewer substitutions than the element {0} it restricts",
			new Object[] { base, element } );
	}

	/**
	 * A restricting element has another name than its base (rcase-NameAndTypeOK.1).
	 *
	 * @param base the base
	 * @param element the element
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint derivedNameMismatch( String base, String element )
	{
		return create( "rcase-NameAndTypeOK.1", "The element {1} has another name or namespace than the element {0} it restricts",
			new Object[] { base, element } );
	}

	/**
	 * A restricting element is nillable while its base is not (rcase-NameAndTypeOK.2).
	 *
	 * @param base the base
	 * @param element the element
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint derivedNillableMismatch( String base, String element )
	{
		return create( "rcase-NameAndTypeOK.2", "The element {1} is nillable but the element {0} it restricts is not",
			new Object[] { base, element } );
	}

	/**
	 * A restricting element has an occurrence range outside that of its base (rcase-NameAndTypeOK.3).
	 *
	 * @param base the base
	 * @param element the element
	 * @param minimum the minimum
	 * @param maximum the maximum
	 * @param baseMinimum the base minimum
	 * @param baseMaximum the base maximum
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint derivedOccurrenceRange( String base, String element, int minimum, int maximum, int baseMinimum, int baseMaximum )
	{
		return create( "rcase-NameAndTypeOK.3", "The occurrence range {2,number,#}..{3,number,#} of {1} is not within the range {4,number,#}..{5,number,#} of {0}",
			new Object[] { base, element, Integer.valueOf( minimum ), Integer.valueOf( maximum ), Integer.valueOf( baseMinimum ), Integer.valueOf( baseMaximum ) } );
	}

	/**
	 * A restricting element has a type not derived from the type of its base (rcase-NameAndTypeOK.7).
	 *
	 * @param baseType the base type
	 * @param element the element
	 * @param type the type
	 * @param baseElement the base element
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint derivedTypeMismatch( String baseType, String element, String type, String baseElement )
	{
		return create( "rcase-NameAndTypeOK.7", "The type {2} of the element {1} is not derived by restriction from the type {0} of the element {3}",
			new Object[] { baseType, element, type, baseElement } );
	}

	/**
	 * A restricting element changes a fixed value (rcase-NameAndTypeOK.4).
	 *
	 * @param value the value
	 * @param derivedValue the derived value
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint derivedValueMismatch( String value, String derivedValue )
	{
		return create( "rcase-NameAndTypeOK.4", "The fixed value {1} differs from the fixed value {0} of the element it restricts",
			new Object[] { value, derivedValue } );
	}

	/**
	 * A schema component is defined twice (sch-props-correct.2).
	 *
	 * @param component the component
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint duplicateComponent( String component )
	{
		return create( "sch-props-correct.2", "The component {0} is defined more than once",
			new Object[] { component } );
	}

	/**
	 * A group effective total range is outside the range of the wildcard it restricts (rcase-NSRecurseCheckCardinality.2).
	 *
	 * @param minimum the minimum
	 * @param maximum the maximum
	 * @param baseMinimum the base minimum
	 * @param baseMaximum the base maximum
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint effectiveTotalRangeInvalid( int minimum, int maximum, int baseMinimum, int baseMaximum )
	{
		return create( "rcase-NSRecurseCheckCardinality.2", "The effective total range {0,number,#}..{1,number,#} is not within the range {2,number,#}..{3,number,#} of the wildcard",
			new Object[] { Integer.valueOf( minimum ), Integer.valueOf( maximum ), Integer.valueOf( baseMinimum ), Integer.valueOf( baseMaximum ) } );
	}

	/**
	 * An element has an invalid block value (e-props-correct).
	 *
	 * @param element the element
	 * @param value the value
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint elementBlockValue( String element, String value )
	{
		return create( "e-props-correct", "The block value {1} of the element {0} is not valid",
			new Object[] { element, value } );
	}

	/**
	 * An element value constraint is not valid for its type (e-props-correct.2).
	 *
	 * @param element the element
	 * @param type the type
	 * @param value the value
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint elementDefaultInvalid( String element, String type, String value )
	{
		return create( "e-props-correct.2", "The value constraint {2} of the element {0} is not valid for its type {1}",
			new Object[] { element, type, value } );
	}

	/**
	 * An element has an invalid final value (e-props-correct).
	 *
	 * @param element the element
	 * @param value the value
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint elementFinalValue( String element, String value )
	{
		return create( "e-props-correct", "The final value {1} of the element {0} is not valid",
			new Object[] { element, value } );
	}

	/**
	 * An ID element has a value constraint (e-props-correct.5).
	 *
	 * @param element the element
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint elementFixedWithID( String element )
	{
		return create( "e-props-correct.5", "The element {0} of type ID cannot have a default or fixed value",
			new Object[] { element } );
	}

	/**
	 * An element declaration has an invalid name (e-props-correct).
	 *
	 * @param name the name
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint elementNameInvalid( String name )
	{
		return create( "e-props-correct", "The name {0} of the element is not a valid NCName",
			new Object[] { name } );
	}

	/**
	 * A simple content restriction has a base with element content (derivation-ok-restriction.5).
	 *
	 * @param base the base
	 * @param type the type
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint elementsInDerivedSimpleType( String base, String type )
	{
		return create( "derivation-ok-restriction.5", "The complex type {1} with simple content cannot restrict {0}, whose content is not simple or emptiable mixed",
			new Object[] { base, type } );
	}

	/**
	 * Two elements of the same name in one content model have different types (cos-element-consistent).
	 *
	 * @param element the element
	 * @param type the type
	 * @param otherType the other type
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint elementsInconsistent( String element, String type, String otherType )
	{
		return create( "cos-element-consistent", "The element {0} appears in one content model with the different types {1} and {2}",
			new Object[] { element, type, otherType } );
	}

	/**
	 * An enumeration value is not valid for the base type (enumeration-valid-restriction).
	 *
	 * @param value the value
	 * @param type the type
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint enumerationValidRestriction( String value, String type )
	{
		return create( "enumeration-valid-restriction", "The enumeration value {0} is not valid for the base of {1}",
			new Object[] { value, type } );
	}

	/**
	 * A field XPath is invalid (c-fields-xpaths).
	 *
	 * @param field the field
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint fieldsValueOk( String field )
	{
		return create( "c-fields-xpaths", "The field XPath {0} is not valid",
			new Object[] { field } );
	}

	/**
	 * A fixed facet is changed in a restriction (cos-st-restricts).
	 *
	 * @param type the type
	 * @param facet the facet
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint fixedFacetModification( String type, String facet )
	{
		return create( "cos-st-restricts", "The facet {1} is fixed in the base of {0} and cannot change",
			new Object[] { type, facet } );
	}

	/**
	 * A particle is not allowed to restrict its base particle (cos-particle-restrict).
	 *
	 * @param base the base
	 * @param particle the particle
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint forbiddenDerivation( String base, String particle )
	{
		return create( "cos-particle-restrict", "The particle {1} is not a valid restriction of {0}",
			new Object[] { base, particle } );
	}

	/**
	 * A fractionDigits facet is increased in a restriction (fractionDigits-valid-restriction).
	 *
	 * @param type the type
	 * @param baseFractionDigits the base fraction digits
	 * @param fractionDigits the fraction digits
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint fractionDigitsValidRestriction( String type, int baseFractionDigits, int fractionDigits )
	{
		return create( "fractionDigits-valid-restriction", "The fractionDigits {2,number,#} of {0} is greater than the fractionDigits {1,number,#} of its base",
			new Object[] { type, Integer.valueOf( baseFractionDigits ), Integer.valueOf( fractionDigits ) } );
	}

	/**
	 * fractionDigits exceeds totalDigits (fractionDigits-totalDigits).
	 *
	 * @param type the type
	 * @param fractionDigits the fraction digits
	 * @param totalDigits the total digits
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint fractionExceedsTotalDigits( String type, int fractionDigits, int totalDigits )
	{
		return create( "fractionDigits-totalDigits", "The fractionDigits {1,number,#} of {0} is greater than its totalDigits {2,number,#}",
			new Object[] { type, Integer.valueOf( fractionDigits ), Integer.valueOf( totalDigits ) } );
	}

	/**
	 * A model group is circular (mg-props-correct.2).
	 *
	 * @param group the group
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint groupCyclic( String group )
	{
		return create( "mg-props-correct.2", "The model group {0} refers to itself",
			new Object[] { group } );
	}

	/**
	 * An attribute has a type that is not simple (a-props-correct.1).
	 *
	 * @param attribute the attribute
	 * @param type the type
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint illegalAttributeType( String attribute, String type )
	{
		return create( "a-props-correct.1", "The type {1} of the attribute {0} is not a simple type",
			new Object[] { attribute, type } );
	}

	/**
	 * A wildcard has an invalid processContents (src-wildcard).
	 *
	 * @param value the value
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint illegalProcessContents( String value )
	{
		return create( "src-wildcard", "The processContents value {0} is not strict, lax or skip",
			new Object[] { value } );
	}

	/**
	 * An attribute has an invalid form (src-attribute).
	 *
	 * @param value the value
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint invalidAttributeForm( String value )
	{
		return create( "src-attribute", "The form value {0} of an attribute is not qualified or unqualified",
			new Object[] { value } );
	}

	/**
	 * The schema has an invalid attributeFormDefault (src-schema).
	 *
	 * @param value the value
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint invalidAttributeFormDefault( String value )
	{
		return create( "src-schema", "The attributeFormDefault value {0} is not qualified or unqualified",
			new Object[] { value } );
	}

	/**
	 * An attribute has an invalid use (src-attribute).
	 *
	 * @param value the value
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint invalidAttributeUse( String value )
	{
		return create( "src-attribute", "The use value {0} is not optional, prohibited or required",
			new Object[] { value } );
	}

	/**
	 * A complex type has an invalid abstract value (ct-props-correct).
	 *
	 * @param type the type
	 * @param value the value
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint invalidComplexTypeAbstract( String type, String value )
	{
		return create( "ct-props-correct", "The abstract value {1} of the complex type {0} is not a boolean",
			new Object[] { type, value } );
	}

	/**
	 * A complex type has an invalid mixed value (ct-props-correct).
	 *
	 * @param type the type
	 * @param value the value
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint invalidComplexTypeMixed( String type, String value )
	{
		return create( "ct-props-correct", "The mixed value {1} of the complex type {0} is not a boolean",
			new Object[] { type, value } );
	}

	/**
	 * An element has an invalid abstract value (e-props-correct).
	 *
	 * @param element the element
	 * @param value the value
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint invalidElementAbstract( String element, String value )
	{
		return create( "e-props-correct", "The abstract value {1} of the element {0} is not a boolean",
			new Object[] { element, value } );
	}

	/**
	 * An element has an invalid form (src-element).
	 *
	 * @param value the value
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint invalidElementForm( String value )
	{
		return create( "src-element", "The form value {0} of an element is not qualified or unqualified",
			new Object[] { value } );
	}

	/**
	 * The schema has an invalid elementFormDefault (src-schema).
	 *
	 * @param value the value
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint invalidElementFormDefault( String value )
	{
		return create( "src-schema", "The elementFormDefault value {0} is not qualified or unqualified",
			new Object[] { value } );
	}

	/**
	 * An element has an invalid nillable value (e-props-correct).
	 *
	 * @param element the element
	 * @param value the value
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint invalidElementNillable( String element, String value )
	{
		return create( "e-props-correct", "The nillable value {1} of the element {0} is not a boolean",
			new Object[] { element, value } );
	}

	/**
	 * A list has an invalid item type (cos-st-restricts.2.1).
	 *
	 * @param type the type
	 * @param itemType the item type
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint invalidListType( String type, String itemType )
	{
		return create( "cos-st-restricts.2.1", "The item type {1} of the list {0} is not atomic or a union of atomic types",
			new Object[] { type, itemType } );
	}

	/**
	 * A union has an invalid member type (cos-st-restricts.3.1).
	 *
	 * @param type the type
	 * @param memberType the member type
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint invalidUnionType( String type, String memberType )
	{
		return create( "cos-st-restricts.3.1", "The member type {1} of the union {0} is not a simple type",
			new Object[] { type, memberType } );
	}

	/**
	 * length is combined with a conflicting minLength or maxLength (length-minLength-maxLength).
	 *
	 * @param type the type
	 * @param facet the facet
	 * @param otherFacet the other facet
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint lengthMinLengthMaxLength( String type, String facet, String otherFacet )
	{
		return create( "length-minLength-maxLength", "The facet {1} of {0} conflicts with its facet {2}",
			new Object[] { type, facet, otherFacet } );
	}

	/**
	 * A facet not allowed on lists restricts a list (cos-st-restricts.2.3.2).
	 *
	 * @param facet the facet
	 * @param type the type
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint listDerivationInvalid( String facet, String type )
	{
		return create( "cos-st-restricts.2.3.2", "The facet {0} cannot restrict the list type {1}",
			new Object[] { facet, type } );
	}

	/**
	 * A list has a list item type (cos-st-restricts.2.1).
	 *
	 * @param itemType the item type
	 * @param type the type
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint listItemTypeList( String itemType, String type )
	{
		return create( "cos-st-restricts.2.1", "The item type {0} of the list {1} is itself a list",
			new Object[] { itemType, type } );
	}

	/**
	 * A list has no item type (src-list-itemType-or-simpleType).
	 *
	 * @param type the type
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint listMissingBase( String type )
	{
		return create( "src-list-itemType-or-simpleType", "The list {0} has no item type",
			new Object[] { type } );
	}

	/**
	 * A list item type is not atomic (cos-list-of-atomic).
	 *
	 * @param type the type
	 * @param itemType the item type
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint listOfAtomic( String type, String itemType )
	{
		return create( "cos-list-of-atomic", "The item type {1} of the list {0} is not atomic",
			new Object[] { type, itemType } );
	}

	/**
	 * maxExclusive is above the base maxExclusive (maxExclusive-valid-restriction.1).
	 *
	 * @param type the type
	 * @param baseBound the base bound
	 * @param bound the bound
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint maxExclusiveValid1( String type, String baseBound, String bound )
	{
		return create( "maxExclusive-valid-restriction.1", "The maxExclusive {2} of {0} is greater than the maxExclusive {1} of its base",
			new Object[] { type, baseBound, bound } );
	}

	/**
	 * maxExclusive is above the base maxInclusive (maxExclusive-valid-restriction.2).
	 *
	 * @param type the type
	 * @param baseBound the base bound
	 * @param bound the bound
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint maxExclusiveValid2( String type, String baseBound, String bound )
	{
		return create( "maxExclusive-valid-restriction.2", "The maxExclusive {2} of {0} is greater than the maxInclusive {1} of its base",
			new Object[] { type, baseBound, bound } );
	}

	/**
	 * maxExclusive is not above the base minInclusive (maxExclusive-valid-restriction.3).
	 *
	 * @param type the type
	 * @param baseBound the base bound
	 * @param bound the bound
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint maxExclusiveValid3( String type, String baseBound, String bound )
	{
		return create( "maxExclusive-valid-restriction.3", "The maxExclusive {2} of {0} is not greater than the minInclusive {1} of its base",
			new Object[] { type, baseBound, bound } );
	}

	/**
	 * maxExclusive is not above the base minExclusive (maxExclusive-valid-restriction.4).
	 *
	 * @param type the type
	 * @param baseBound the base bound
	 * @param bound the bound
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint maxExclusiveValid4( String type, String baseBound, String bound )
	{
		return create( "maxExclusive-valid-restriction.4", "The maxExclusive {2} of {0} is not greater than the minExclusive {1} of its base",
			new Object[] { type, baseBound, bound } );
	}

	/**
	 * maxInclusive and maxExclusive are both given (maxInclusive-maxExclusive).
	 *
	 * @param type the type
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint maxInclusiveMaxExclusive( String type )
	{
		return create( "maxInclusive-maxExclusive", "The type {0} has both maxInclusive and maxExclusive",
			new Object[] { type } );
	}

	/**
	 * maxInclusive is above the base maxInclusive (maxInclusive-valid-restriction.1).
	 *
	 * @param type the type
	 * @param baseBound the base bound
	 * @param bound the bound
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint maxInclusiveValid1( String type, String baseBound, String bound )
	{
		return create( "maxInclusive-valid-restriction.1", "The maxInclusive {2} of {0} is greater than the maxInclusive {1} of its base",
			new Object[] { type, baseBound, bound } );
	}

	/**
	 * maxInclusive is not below the base maxExclusive (maxInclusive-valid-restriction.2).
	 *
	 * @param type the type
	 * @param baseBound the base bound
	 * @param bound the bound
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint maxInclusiveValid2( String type, String baseBound, String bound )
	{
		return create( "maxInclusive-valid-restriction.2", "The maxInclusive {2} of {0} is not less than the maxExclusive {1} of its base",
			new Object[] { type, baseBound, bound } );
	}

	/**
	 * maxInclusive is below the base minInclusive (maxInclusive-valid-restriction.3).
	 *
	 * @param type the type
	 * @param baseBound the base bound
	 * @param bound the bound
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint maxInclusiveValid3( String type, String baseBound, String bound )
	{
		return create( "maxInclusive-valid-restriction.3", "The maxInclusive {2} of {0} is less than the minInclusive {1} of its base",
			new Object[] { type, baseBound, bound } );
	}

	/**
	 * maxInclusive is not above the base minExclusive (maxInclusive-valid-restriction.4).
	 *
	 * @param type the type
	 * @param baseBound the base bound
	 * @param bound the bound
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint maxInclusiveValid4( String type, String baseBound, String bound )
	{
		return create( "maxInclusive-valid-restriction.4", "The maxInclusive {2} of {0} is not greater than the minExclusive {1} of its base",
			new Object[] { type, baseBound, bound } );
	}

	/**
	 * maxLength is increased in a restriction (maxLength-valid-restriction).
	 *
	 * @param type the type
	 * @param maxLength the max length
	 * @param baseMaxLength the base max length
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint maxLengthValidRestriction( String type, int maxLength, int baseMaxLength )
	{
		return create( "maxLength-valid-restriction", "The maxLength {1,number,#} of {0} is greater than the maxLength {2,number,#} of its base",
			new Object[] { type, Integer.valueOf( maxLength ), Integer.valueOf( baseMaxLength ) } );
	}

	/**
	 * minExclusive is not below maxExclusive (minExclusive-less-than-maxExclusive).
	 *
	 * @param type the type
	 * @param minExclusive the min exclusive
	 * @param maxExclusive the max exclusive
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint minExclusiveLessThanMaxExclusive( String type, String minExclusive, String maxExclusive )
	{
		return create( "minExclusive-less-than-maxExclusive", "The minExclusive {1} of {0} is not less than its maxExclusive {2}",
			new Object[] { type, minExclusive, maxExclusive } );
	}

	/**
	 * minExclusive is not below maxInclusive (minExclusive-less-than-maxInclusive).
	 *
	 * @param type the type
	 * @param minExclusive the min exclusive
	 * @param maxInclusive the max inclusive
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint minExclusiveLessThanMaxInclusive( String type, String minExclusive, String maxInclusive )
	{
		return create( "minExclusive-less-than-maxInclusive", "The minExclusive {1} of {0} is not less than its maxInclusive {2}",
			new Object[] { type, minExclusive, maxInclusive } );
	}

	/**
	 * minExclusive is below the base minExclusive (minExclusive-valid-restriction.1).
	 *
	 * @param type the type
	 * @param baseBound the base bound
	 * @param bound the bound
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint minExclusiveValid1( String type, String baseBound, String bound )
	{
		return create( "minExclusive-valid-restriction.1", "The minExclusive {2} of {0} is less than the minExclusive {1} of its base",
			new Object[] { type, baseBound, bound } );
	}

	/**
	 * minExclusive is below the base minInclusive (minExclusive-valid-restriction.3).
	 *
	 * @param type the type
	 * @param baseBound the base bound
	 * @param bound the bound
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint minExclusiveValid3( String type, String baseBound, String bound )
	{
		return create( "minExclusive-valid-restriction.3", "The minExclusive {2} of {0} is less than the minInclusive {1} of its base",
			new Object[] { type, baseBound, bound } );
	}

	/**
	 * minInclusive is not below maxExclusive (minInclusive-less-than-maxExclusive).
	 *
	 * @param type the type
	 * @param minInclusive the min inclusive
	 * @param maxExclusive the max exclusive
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint minInclusiveLessThanMaxExclusive( String type, String minInclusive, String maxExclusive )
	{
		return create( "minInclusive-less-than-maxExclusive", "The minInclusive {1} of {0} is not less than its maxExclusive {2}",
			new Object[] { type, minInclusive, maxExclusive } );
	}

	/**
	 * minInclusive is above maxInclusive (minInclusive-less-than-equal-to-maxInclusive).
	 *
	 * @param type the type
	 * @param minInclusive the min inclusive
	 * @param maxInclusive the max inclusive
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint minInclusiveLessThanMaxInclusive( String type, String minInclusive, String maxInclusive )
	{
		return create( "minInclusive-less-than-equal-to-maxInclusive", "The minInclusive {1} of {0} is greater than its maxInclusive {2}",
			new Object[] { type, minInclusive, maxInclusive } );
	}

	/**
	 * minInclusive and minExclusive are both given (minInclusive-minExclusive).
	 *
	 * @param type the type
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint minInclusiveMinExclusive( String type )
	{
		return create( "minInclusive-minExclusive", "The type {0} has both minInclusive and minExclusive",
			new Object[] { type } );
	}

	/**
	 * minInclusive is below the base minInclusive (minInclusive-valid-restriction.1).
	 *
	 * @param type the type
	 * @param baseBound the base bound
	 * @param bound the bound
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint minInclusiveValid1( String type, String baseBound, String bound )
	{
		return create( "minInclusive-valid-restriction.1", "The minInclusive {2} of {0} is less than the minInclusive {1} of its base",
			new Object[] { type, baseBound, bound } );
	}

	/**
	 * minInclusive is above the base maxInclusive (minInclusive-valid-restriction.2).
	 *
	 * @param type the type
	 * @param baseBound the base bound
	 * @param bound the bound
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint minInclusiveValid2( String type, String baseBound, String bound )
	{
		return create( "minInclusive-valid-restriction.2", "The minInclusive {2} of {0} is greater than the maxInclusive {1} of its base",
			new Object[] { type, baseBound, bound } );
	}

	/**
	 * minInclusive is not above the base minExclusive (minInclusive-valid-restriction.3).
	 *
	 * @param type the type
	 * @param baseBound the base bound
	 * @param bound the bound
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint minInclusiveValid3( String type, String baseBound, String bound )
	{
		return create( "minInclusive-valid-restriction.3", "The minInclusive {2} of {0} is not greater than the minExclusive {1} of its base",
			new Object[] { type, baseBound, bound } );
	}

	/**
	 * minInclusive is not below the base maxExclusive (minInclusive-valid-restriction.4).
	 *
	 * @param type the type
	 * @param baseBound the base bound
	 * @param bound the bound
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint minInclusiveValid4( String type, String baseBound, String bound )
	{
		return create( "minInclusive-valid-restriction.4", "The minInclusive {2} of {0} is not less than the maxExclusive {1} of its base",
			new Object[] { type, baseBound, bound } );
	}

	/**
	 * minLength is above maxLength (minLength-less-than-equal-to-maxLength).
	 *
	 * @param type the type
	 * @param minLength the min length
	 * @param maxLength the max length
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint minLengthLessThanEqualToMaxLength( String type, int minLength, int maxLength )
	{
		return create( "minLength-less-than-equal-to-maxLength", "The minLength {1,number,#} of {0} is greater than its maxLength {2,number,#}",
			new Object[] { type, Integer.valueOf( minLength ), Integer.valueOf( maxLength ) } );
	}

	/**
	 * minLength is decreased in a restriction (minLength-valid-restriction).
	 *
	 * @param type the type
	 * @param minLength the min length
	 * @param baseMinLength the base min length
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint minLengthValidRestriction( String type, int minLength, int baseMinLength )
	{
		return create( "minLength-valid-restriction", "The minLength {1,number,#} of {0} is less than the minLength {2,number,#} of its base",
			new Object[] { type, Integer.valueOf( minLength ), Integer.valueOf( baseMinLength ) } );
	}

	/**
	 * A global complex type has no name (src-ct).
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint nameInGlobalComplexType()
	{
		return create( "src-ct", "A top-level complex type must have a name",
			null );
	}

	/**
	 * A global simple type has no name (src-simple-type).
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint nameInGlobalSimpleType()
	{
		return create( "src-simple-type", "A top-level simple type must have a name",
			null );
	}

	/**
	 * An element restricting a wildcard has an occurrence range outside that of the wildcard (rcase-NSCompat.2).
	 *
	 * @param wildcard the wildcard
	 * @param baseMinimum the base minimum
	 * @param baseMaximum the base maximum
	 * @param element the element
	 * @param minimum the minimum
	 * @param maximum the maximum
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint namespaceOccurrenceRange( String wildcard, int baseMinimum, int baseMaximum, String element, int minimum, int maximum )
	{
		return create( "rcase-NSCompat.2", "The occurrence range {4,number,#}..{5,number,#} of {3} is not within the range {1,number,#}..{2,number,#} of the wildcard {0}",
			new Object[] { wildcard, Integer.valueOf( baseMinimum ), Integer.valueOf( baseMaximum ), element, Integer.valueOf( minimum ), Integer.valueOf( maximum ) } );
	}

	/**
	 * A complex type extends a base that is final for extension (cos-ct-extends.1.1).
	 *
	 * @param type the type
	 * @param base the base
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint nonExtendableComplexType( String type, String base )
	{
		return create( "cos-ct-extends.1.1", "The complex type {0} cannot extend {1}, which is final for extension",
			new Object[] { type, base } );
	}

	/**
	 * A wildcard is not a subset of the wildcard it restricts (rcase-NSSubset).
	 *
	 * @param cause the exception that caused it (may be null)
	 * @param base the base
	 * @param wildcard the wildcard
	 * @param particle the particle
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint nsSubsetInvalid( ValidationException cause, String base, String wildcard, String particle )
	{
		SchemaComponentConstraint exception = create( "rcase-NSSubset", "The wildcard {2} is not a valid restriction of {1} because of {3}: {0}",
			new Object[] { describe( cause ), base, wildcard, particle } );
		if ( cause != null )
		{
			exception.initCause( cause );
		}
		return exception;
	}

	/**
	 * A restricting wildcard has an occurrence range outside that of its base (rcase-NSSubset.1).
	 *
	 * @param minimum the minimum
	 * @param maximum the maximum
	 * @param baseMinimum the base minimum
	 * @param baseMaximum the base maximum
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint nsSubsetOccurrenceRange( int minimum, int maximum, int baseMinimum, int baseMaximum )
	{
		return create( "rcase-NSSubset.1", "The occurrence range {0,number,#}..{1,number,#} of the wildcard is not within the range {2,number,#}..{3,number,#} of the wildcard it restricts",
			new Object[] { Integer.valueOf( minimum ), Integer.valueOf( maximum ), Integer.valueOf( baseMinimum ), Integer.valueOf( baseMaximum ) } );
	}

	/**
	 * A particle has maxOccurs below 1 (p-props-correct.2.2).
	 *
	 * @param particle the particle
	 * @param maximum the maximum
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint particleInvalidMax( String particle, String maximum )
	{
		return create( "p-props-correct.2.2", "The maxOccurs {1} of {0} must be at least 1",
			new Object[] { particle, maximum } );
	}

	/**
	 * A particle has minOccurs above maxOccurs (p-props-correct.2.1).
	 *
	 * @param particle the particle
	 * @param minimum the minimum
	 * @param maximum the maximum
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint particleMinGreaterThanMax( String particle, String minimum, String maximum )
	{
		return create( "p-props-correct.2.1", "The minOccurs {1} of {0} is greater than its maxOccurs {2}",
			new Object[] { particle, minimum, maximum } );
	}

	/**
	 * An element does not restrict a group as if it were one (rcase-RecurseAsIfGroup).
	 *
	 * @param cause the exception that caused it (may be null)
	 * @param element the element
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint recurseAsIfGroup( ValidationException cause, String element )
	{
		SchemaComponentConstraint exception = create( "rcase-RecurseAsIfGroup", "The element {1} is not a valid restriction of the group treated as its base: {0}",
			new Object[] { describe( cause ), element } );
		if ( cause != null )
		{
			exception.initCause( cause );
		}
		return exception;
	}

	/**
	 * A child particle is not a valid restriction (rcase-Recurse.2.1).
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint recurseChildInvalid()
	{
		return create( "rcase-Recurse.2.1", "A particle of the restriction is not a valid restriction of the particle it maps to",
			null );
	}

	/**
	 * A base particle that is not emptiable has no mapping (rcase-Recurse.2.2).
	 *
	 * @param particle the particle
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint recurseNoMapping( String particle )
	{
		return create( "rcase-Recurse.2.2", "The particle {0} of the base is not emptiable and nothing in the restriction maps to it",
			new Object[] { particle } );
	}

	/**
	 * A restricting group has an occurrence range outside that of its base (rcase-Recurse.1).
	 *
	 * @param particle the particle
	 * @param minimum the minimum
	 * @param maximum the maximum
	 * @param base the base
	 * @param baseMinimum the base minimum
	 * @param baseMaximum the base maximum
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint recurseOccurrenceRange( String particle, int minimum, int maximum, String base, int baseMinimum, int baseMaximum )
	{
		return create( "rcase-Recurse.1", "The occurrence range {1,number,#}..{2,number,#} of {0} is not within the range {4,number,#}..{5,number,#} of {3}",
			new Object[] { particle, Integer.valueOf( minimum ), Integer.valueOf( maximum ), base, Integer.valueOf( baseMinimum ), Integer.valueOf( baseMaximum ) } );
	}

	/**
	 * A particle of an all group that is not emptiable has no mapping (rcase-RecurseUnordered.2.3).
	 *
	 * @param base the base
	 * @param group the group
	 * @param particle the particle
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint recurseUnorderedEmptiable( String base, String group, String particle )
	{
		return create( "rcase-RecurseUnordered.2.3", "The particle {2} of {0} is not emptiable and has no mapping in {1}",
			new Object[] { base, group, particle } );
	}

	/**
	 * A particle maps to more than one particle of an all group (rcase-RecurseUnordered.2.1).
	 *
	 * @param base the base
	 * @param group the group
	 * @param element the element
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint recurseUnorderedMultipleMappings( String base, String group, String element )
	{
		return create( "rcase-RecurseUnordered.2.1", "The element {2} of {1} maps to more than one particle of {0}",
			new Object[] { base, group, element } );
	}

	/**
	 * A sequence restricting an all group has an occurrence range outside it (rcase-RecurseUnordered.1).
	 *
	 * @param minimum the minimum
	 * @param maximum the maximum
	 * @param baseMinimum the base minimum
	 * @param baseMaximum the base maximum
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint recurseUnorderedOccurrenceSubset( int minimum, int maximum, int baseMinimum, int baseMaximum )
	{
		return create( "rcase-RecurseUnordered.1", "The occurrence range {0,number,#}..{1,number,#} is not within the range {2,number,#}..{3,number,#} of the all group",
			new Object[] { Integer.valueOf( minimum ), Integer.valueOf( maximum ), Integer.valueOf( baseMinimum ), Integer.valueOf( baseMaximum ) } );
	}

	/**
	 * A particle restricting an all group member is not valid (rcase-RecurseUnordered.2.2).
	 *
	 * @param base the base
	 * @param group the group
	 * @param element the element
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint recurseUnorderedValidDerivation( String base, String group, String element )
	{
		return create( "rcase-RecurseUnordered.2.2", "The element {2} of {1} is not a valid restriction of the particle of {0} it maps to",
			new Object[] { base, group, element } );
	}

	/**
	 * A group is not a valid restriction of its base group (rcase-Recurse.2.1).
	 *
	 * @param cause the exception that caused it (may be null)
	 * @param base the base
	 * @param group the group
	 * @param particle the particle
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint recurseValid( ValidationException cause, String base, String group, String particle )
	{
		SchemaComponentConstraint exception = create( "rcase-Recurse.2.1", "The particle {3} of {2} is not a valid restriction of {1}: {0}",
			new Object[] { describe( cause ), base, group, particle } );
		if ( cause != null )
		{
			exception.initCause( cause );
		}
		return exception;
	}

	/**
	 * A simple content restriction has an invalid base (derivation-ok-restriction.5.1).
	 *
	 * @param type the type
	 * @param base the base
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint restrictionSimpleType( String type, String base )
	{
		return create( "derivation-ok-restriction.5.1", "The complex type {0} with simple content cannot restrict {1}",
			new Object[] { type, base } );
	}

	/**
	 * A selector XPath is invalid (c-selector-xpath).
	 *
	 * @param selector the selector
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint selectorValueOk( String selector )
	{
		return create( "c-selector-xpath", "The selector XPath {0} is not valid",
			new Object[] { selector } );
	}

	/**
	 * A simple type derivation is not valid (cos-st-restricts).
	 *
	 * @param type the type
	 * @param base the base
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint simpleTypeDerivation( String type, String base )
	{
		return create( "cos-st-restricts", "The simple type {0} cannot restrict {1}",
			new Object[] { type, base } );
	}

	/**
	 * A simple type has an invalid final value (st-props-correct).
	 *
	 * @param type the type
	 * @param value the value
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint simpleTypeFinalValue( String type, String value )
	{
		return create( "st-props-correct", "The final value {1} of the simple type {0} is not valid",
			new Object[] { type, value } );
	}

	/**
	 * A list item type is final for list (cos-st-restricts.2.3.1).
	 *
	 * @param type the type
	 * @param itemType the item type
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint simpleTypeListFinal( String type, String itemType )
	{
		return create( "cos-st-restricts.2.3.1", "The list {0} cannot use the item type {1}, which is final for list",
			new Object[] { type, itemType } );
	}

	/**
	 * A simple type has an invalid name (st-props-correct).
	 *
	 * @param name the name
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint simpleTypeNameInvalid( String name )
	{
		return create( "st-props-correct", "The name {0} of the simple type is not a valid NCName",
			new Object[] { name } );
	}

	/**
	 * A union member type is final for union (cos-st-restricts.3.3.1).
	 *
	 * @param type the type
	 * @param memberType the member type
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint simpleTypeUnionFinal( String type, String memberType )
	{
		return create( "cos-st-restricts.3.3.1", "The union {0} cannot use the member type {1}, which is final for union",
			new Object[] { type, memberType } );
	}

	/**
	 * A substitution group member has a type not derived from the head type (e-props-correct.4).
	 *
	 * @param headType the head type
	 * @param head the head
	 * @param type the type
	 * @param element the element
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint substitutionDerivationInvalid( String headType, String head, String type, String element )
	{
		return create( "e-props-correct.4", "The type {2} of {3} is not validly derived from the type {0} of its substitution group head {1}",
			new Object[] { headType, head, type, element } );
	}

	/**
	 * A restriction allows text its base does not (derivation-ok-restriction.5.2).
	 *
	 * @param base the base
	 * @param type the type
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint textNotAllowed( String base, String type )
	{
		return create( "derivation-ok-restriction.5.2", "The type {1} allows text while its base {0} does not",
			new Object[] { base, type } );
	}

	/**
	 * totalDigits is increased in a restriction (totalDigits-valid-restriction).
	 *
	 * @param type the type
	 * @param baseTotalDigits the base total digits
	 * @param totalDigits the total digits
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint totalDigitsValidRestriction( String type, int baseTotalDigits, int totalDigits )
	{
		return create( "totalDigits-valid-restriction", "The totalDigits {2,number,#} of {0} is greater than the totalDigits {1,number,#} of its base",
			new Object[] { type, Integer.valueOf( baseTotalDigits ), Integer.valueOf( totalDigits ) } );
	}

	/**
	 * A facet not allowed on unions restricts a union (cos-st-restricts.3.3.2).
	 *
	 * @param type the type
	 * @param facet the facet
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint unionFacetRestriction( String type, String facet )
	{
		return create( "cos-st-restricts.3.3.2", "The facet {1} cannot restrict the union type {0}",
			new Object[] { type, facet } );
	}

	/**
	 * A content model breaks the unique particle attribution (cos-nonambig).
	 *
	 * @param element the element
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint uniqueParticleAttribution( String element )
	{
		return create( "cos-nonambig", "The content model is ambiguous: {0} can match more than one particle",
			new Object[] { element } );
	}

	/**
	 * whiteSpace is weakened in a restriction (whiteSpace-valid-restriction).
	 *
	 * @param facet the facet
	 * @param type the type
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint whiteSpaceValidRestriction( String facet, String type )
	{
		return create( "whiteSpace-valid-restriction", "The {0} of {1} is weaker than the whiteSpace of its base",
			new Object[] { facet, type } );
	}

	/**
	 * Two wildcards have no expressible intersection (cos-aw-intersect).
	 *
	 * @param wildcard the wildcard
	 * @param other the other
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint wildcardIntersection( String wildcard, String other )
	{
		return create( "cos-aw-intersect", "The intersection of the wildcards {0} and {1} is not expressible",
			new Object[] { wildcard, other } );
	}

	/**
	 * A wildcard has an invalid namespace (src-wildcard).
	 *
	 * @param uri the uri
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint wildcardNamespaceInvalid( String uri )
	{
		return create( "src-wildcard", "The namespace {0} of the wildcard is not a valid URI",
			new Object[] { uri } );
	}

	/**
	 * An attribute declaration is named xmlns (no-xmlns).
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint xmlnsNotAllowed()
	{
		return create( "no-xmlns", "An attribute cannot be named xmlns",
			null );
	}

	/**
	 * An attribute declaration is in the xsi namespace (no-xsi).
	 *
	 * @param name the name
	 * @return the exception to report
	 */
	public static SchemaComponentConstraint xsiNotAllowed( String name )
	{
		return create( "no-xsi", "The attribute {0} cannot be declared in the XML Schema instance namespace",
			new Object[] { name } );
	}

	/**
	 * Builds the exception.
	 *
	 * @param code the constraint code
	 * @param pattern the MessageFormat pattern
	 * @param args the pattern arguments
	 * @return the exception
	 */
	private static SchemaComponentConstraint create( String code, String pattern, Object[] args )
	{
		return new SchemaComponentConstraint( code, pattern, args );
	}
}
