package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.parser.PrefixMapping;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.xml.QName;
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
import com.drabenix.validation.facets.constraining.WhiteSpaceFacet;

/**
 * <p>
 * <code>com.drabenix.validation.facets.simple.XSDNotation</code> validates values of the XML Schema
 * <code>NOTATION</code> datatype.
 * </p>
 */
public final class XSDNotation extends XDTAnyAtomicType {

    /**
     * <p>
     * The integer returned by <code>ValidationFacet.getClassId()</code> for an instance of
     * <code>XSDNotation</code>.
     * </p>
     */
    public static final int CLASS = 0x002d;

    /**
     * <p>
     * Constructs an XSDNotation object.
     * </p>
     */
    public XSDNotation(SchemaComponent schemaComponent) {
        super(schemaComponent);

    } // XSDNotation(SchemaComponent)

    /** Copy constructor. */
    protected XSDNotation(SchemaComponent component,
            XSDNotation xsdNotation) {

        super(component, xsdNotation);

    }

    /**
     * Returns true when the value is a lexically valid QName and, with ID validation enabled,
     * names a notation known to the context. When issueExceptions is false nothing is reported, so
     * the return value is the only signal of failure.
     */
    protected boolean validateType(ValidationContext validationContext, CharArrayReference value, TypeAnnotation typeAnnotation, boolean issueExceptions)
        throws ValidationException {

        assert value != null;

	// These are declared outside the try so the finally block can release them on every exit path,
	// including early returns and thrown exceptions.
	CharArrayReference prefix = null;
	CharArrayReference namespaceURI = null;
	CharArrayReference localName = null;

	int length, colonPosition;
	try {

	    // The value must be a QName.
	    // If it has a prefix and ID validation is enabled
	    //   If the prefix doesn't exist in the current scope
	    //     Signal invalid prefix error.
	    // If ID validation is enabled
	    //   Check that there is a notation with this expanded name.
	    length = value.length();
	    // Empty input is rejected first, so the charAt(0) calls below never read past the end.
	    if (length == 0) {
		if (issueExceptions) {
		    validationContext.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
                            value.toString(),
                            getDataTypeName()));
		}
		return false;
	    }

	    // indexOf gives the first colon. A colon at 0 means an empty prefix, and a negative result
	    // selects the unprefixed branch.
	    colonPosition = value.indexOf(':');
	    if (colonPosition == 0) {
		// error
		if (issueExceptions) {
		    validationContext.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
                            value.toString(),
                            getDataTypeName()));
		}
		return false;
	    }

	    if (colonPosition > 0) {
		// The prefix must be before this colon.
		// The prefix must be a valid Name.
		if (!CharacterClasses.isLegalNameStart(value.charAt(0))) {
		  if (issueExceptions) {
		      validationContext.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
                            value.toString(),
                            getDataTypeName()));
		    }
		    return false;
		}
		for (int i = 1; i < colonPosition; i += 1) {
		    if (!CharacterClasses.isNameCharacter(value.charAt(i))) {
		        if (issueExceptions) {
		            validationContext.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
                            value.toString(),
                            getDataTypeName()));
		        }
		        return false;
		    }
		}

		// After the colon must be a name.
		if (colonPosition + 1 == length) {
		    // Found the colon as the last character in the value.
		    if (issueExceptions) {
		        validationContext.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
                            value.toString(),
                            getDataTypeName()));
                    }
		    return false;
		}

		// Reached only with at least one character after the colon, so charAt(colonPosition + 1)
		// stays in range.
		if (!CharacterClasses.isLegalNameStart(value.charAt(colonPosition + 1))) {
			if (issueExceptions) {
			    validationContext.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
                            value.toString(),
                            getDataTypeName()));
			}
		    return false;
		}

		// The loop starts two past the colon because the first local character was checked above.
		// A second colon in the local part counts as an invalid character.
		for (int i = colonPosition + 2; i < length; i += 1) {
		    char c = value.charAt(i);

		    if (c == ':' || !CharacterClasses.isNameCharacter(c)) {
		      if (issueExceptions) {
		        validationContext.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
                            value.toString(),
                            getDataTypeName()));
                      }
		      return false;
		    }
		}

		// Without ID validation only the lexical form is checked, and the prefix is neither
		// resolved nor looked up.
		if (!validationContext.isIDValidationEnabled()) {
		    return true;
		}

		PrefixMapping inScopePrefixes =
		    validationContext.getInScopePrefixes();
		prefix = value.getSubSequence(0, colonPosition);
		localName = value.getSubSequence(colonPosition + 1, value.length());
		// A null result means the prefix is not bound in the current scope.
		namespaceURI = inScopePrefixes.get(prefix, Integer.MAX_VALUE);
		if (namespaceURI == null) {
		    if (issueExceptions) {
		        validationContext.error(ValidationConstraint.invalidQnamePrefix(prefix.toString(),
			        value.toString()));
		    }
		    return false;
		}
	    } else {
		// There's no colon, so it should just be a Name.
		localName = value.copy(false);

		if (colonPosition + 1 == length) {
		    // Empty value.
		  if (issueExceptions) {
		      validationContext.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
                            value.toString(),
                            getDataTypeName()));
		    }
		    return false;
		}

		if (!CharacterClasses.isLegalNameStart(value.charAt(0))) {
		  if (issueExceptions) {
		      validationContext.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
                            value.toString(),
                            getDataTypeName()));
		    }
		    return false;
		}

		// The loop starts at 1 because the first character was checked as a name start. No colon
		// can occur here, since indexOf found none.
		for (int i = 1; i < length; i += 1) {
		    if (!CharacterClasses.isNameCharacter(value.charAt(i))) {
		      if (issueExceptions) {
		          validationContext.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
                            value.toString(),
                            getDataTypeName()));
		        }
			return false;
		    }
		}
	    }

	    // Now to check the notations.

	    if (!validationContext.isIDValidationEnabled()) {
		return true;
	    }

	    // namespaceURI is still null here for an unprefixed value.
	    QName qn = validationContext.getNameTable().get(namespaceURI, localName);

	    if (validationContext.getNotation(qn) == null) {
		if (issueExceptions) {
		    validationContext.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
                            value.toString(),
                            getDataTypeName()));
		}
		return false;
	    }
	} finally {
	    // Only the sub-sequences taken from value are released. namespaceURI comes from the prefix
	    // mapping and is not released here.
	    if (prefix != null) { prefix.release(); prefix = null; }
	    if (localName != null) { localName.release(); localName = null; }
	}

	return true;

    } // validateType


    /**
     * <p>
     * Returns the integer that is return by <code>ValidationFacet.getClassId()</code>.
     * </p>
     */
    public int getClassId() {

	return XSDNotation.CLASS;

    } // getClassId()


    /**
     * <p>
     * Returns <code>true</code> if the specified <code>ValidationFacet</code> object's class has undergone
     * merger.
     * </p>
     */
    public boolean merge(ValidationContext validationContext,
                         ValidationFacet facet,
                         boolean isRestriction) throws ValidationException {

        switch (facet.getClassId()) {

            // Only facets with these class ids are passed to the superclass; any other facet is
            // refused with false.
            case Enumeration.CLASS:
            case LengthFacet.CLASS:
            case MaxLength.CLASS:
            case MinLength.CLASS:
            case PatternFacet.CLASS:
            case WhiteSpaceFacet.CLASS:

                return super.merge(validationContext,
                                   facet,
                                   isRestriction);

            default:

                return false;

        } // switch

    } // merge(ValidationContext, ValidationFacet, boolean)


    /**
     * <p>
     * Returns a copy of this <code>ValidationFacet</code> object.
     * </p>
     */
    public ValidationFacet copy(SchemaComponent schemaComponent) { return new XSDNotation(schemaComponent, this); }


    /**
     * <p>
     * Returns the datatype code of <code>NOTATION</code>.
     * </p>
     */
    public int getDataType() { return 44; }


    /**
     * <p>
     * Returns the whitespace handling code, which is the same whether or not validation is DTD based.
     * </p>
     */
    protected int getWhiteSpace(boolean isDTDBased) { return WhiteSpaceFacet.COLLAPSE; }

} // XSDNotation
