package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.parser.PrefixMapping;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.Strings;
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
import com.drabenix.xml.types.XSQName;

/**
 * <p>
 * <code>com.drabenix.validation.facets.simple.XSDQName</code> validates values of the XML Schema <code>QName</code>
 * datatype.
 * </p>
 */
public final class XSDQName extends XDTAnyAtomicType {

    /**
     * <p>
     * The integer returned by <code>ValidationFacet.getClassId()</code> for an instance of
     * <code>XSDQName</code>.
     * </p>
     */
    public static final int CLASS = 0x002f;

    /**
     * <p>
     * Constructs an XSDQName object.
     * </p>
     */
    public XSDQName(SchemaComponent schemaComponent) {

        super(schemaComponent);

    } // XSDQName(SchemaComponent)

    /**
     * Checks the QName lexical form. With ID validation enabled it also checks that the prefix is
     * bound. When typeAnnotation is given, its typed value must be an XSQName and receives the
     * namespace URI.
     */
    protected boolean validateType(ValidationContext validationContext, CharArrayReference value, TypeAnnotation typeAnnotation, boolean issueExceptions)
    throws ValidationException {

        assert value != null : "XSDQName::validate(): value is null.";

	int colonPosition;
	int length;
    // Declared outside the try so the finally block releases it on every exit path.
    CharArrayReference prefix = null;
    try{
	    length = value.length();
	    // Empty input is rejected first, so charAt(0) below stays in range.
	    if (length == 0) {
		if (issueExceptions) {
		    validationContext.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
                            value.toString(),
                            getDataTypeName()));
		}
		return false;
	    }

	    colonPosition = value.indexOf(':');
	    // A colon at position 0 means an empty prefix.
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

		// Reached only with at least one character after the colon, so this charAt stays in range.
		if (!CharacterClasses.isLegalNameStart(value.charAt(colonPosition + 1))) {
		    if (issueExceptions) {
			    validationContext.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(),
                            value.toString(),
                            getDataTypeName()));
		    }
		    return false;
		}

		// Starts two past the colon because the first local character was checked above. A second
		// colon counts as an invalid character.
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

		// The prefix is taken here, so it stays null unless the value has a colon. Its binding
		// is checked only when ID validation is enabled.
		prefix = value.getSubSequence(0, colonPosition);
		if (validationContext.isIDValidationEnabled()) {
		    PrefixMapping inScopePrefixes = validationContext.getInScopePrefixes();
		    if (inScopePrefixes.get(prefix, Integer.MAX_VALUE) == null) {
			if (issueExceptions) {
			    validationContext.error(ValidationConstraint.invalidQnamePrefix(prefix.toString(),
				    value.toString()));
			}
			return false;
		    }
		}
	    } else {
		// There's no colon, so it should just be a Name.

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

	    // Record the namespace URI of the prefix in the typed value.

	    if (typeAnnotation != null) {

		// prefix may be null here, as set above. The cast fails if the typed value is not an
		// XSQName.
		PrefixMapping inScopePrefixes =
		    validationContext.getInScopePrefixes();
	    ((XSQName) typeAnnotation.getTypedValue()).setNamespaceURI(inScopePrefixes.get(prefix));
	}
	} finally {
	    // Releases the sub-sequence taken from value.
	    if (prefix != null) { prefix.release(); prefix = null; }
	}

	return true;

    } // validateType


    /**
     * <p>
     * Returns the integer that is return by <code>ValidationFacet.getClassId()</code>.
     * </p>
     */
    public final int getClassId() {

	return XSDQName.CLASS;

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

        // Unlike XSDNotation and XSDString, this list has no 293, so that facet is refused here.
        switch (facet.getClassId()) {

            case Enumeration.CLASS:
            case LengthFacet.CLASS:
            case MaxLength.CLASS:
            case MinLength.CLASS:
            case PatternFacet.CLASS:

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
    public ValidationFacet copy(SchemaComponent schemaComponent) { return new XSDQName(schemaComponent); }


    /**
     * <p>
     * Returns the datatype code of <code>QName</code>.
     * </p>
     */
    public int getDataType() { return 46; }

    /**
     * Returns true for a Name, or for two Names joined at the first colon. It reports no errors. A
     * leading colon falls to the else branch and fails the name-start test. For example, "a:b" is
     * true while "a:" and ":b" are false.
     */
    public static boolean isLegalQName(CharSequence name) {
	assert name != null : "XSDQName::isLegalQName(): name is null.";

	int length = name.length();
	int colonPosition = Strings.indexOf(name, ':');
	if (colonPosition > 0) {
	    // The prefix before the colon must be a Name.
	    if (length == 0 || !CharacterClasses.isLegalNameStart(name.charAt(0))) {
		return false;
	    }
	    for (int i = 0; i < colonPosition; i += 1) {
		if (!CharacterClasses.isNameCharacter(name.charAt(i))) {
		    return false;
		}
	    }

	    // After the colon must be a name.
	    if (colonPosition + 1 >= length || !CharacterClasses.isLegalNameStart(name.charAt(colonPosition + 1))) {
		// Taken for a trailing colon, as in "a:", or for a bad first local character. The length
		// test runs first so charAt stays in range.
		return false;
	    }
	    for (int i = colonPosition + 2; i < length; i += 1) {
		if (!CharacterClasses.isNameCharacter(name.charAt(i))) {
		    return false;
		}
	    }
	    return true;
	} else {
	    // No colon, just a Name.
	    if (length == 0 || !CharacterClasses.isLegalNameStart(name.charAt(0))) {
		return false;
	    }
	    for (int i = 0; i < length; i += 1) {
		if (!CharacterClasses.isNameCharacter(name.charAt(i))) {
		    return false;
		}
	    }
	    return true;
	}
    }

    /**
     * Checks the characters from offset up to offset + length, under the asserted bounds.
     */
    public static boolean isLegalQName(CharSequence literal, int offset, int length) {
	assert literal != null : "XSDQName::isLegalQName(): name is null.";
	assert offset >= 0 &&
	    offset + length <= literal.length() &&
	    length >= 0 : "XSDQName::isLegalQName(): offset and length inconsistent.";

	// The search starts at offset, so colons before the range are ignored.
	int colonPosition = Strings.indexOf(literal, ':', offset);

	// length becomes the exclusive end index, e.g. offset 4 and length 3 give 7.
	length += offset;
	// A colon exactly at offset means an empty prefix. The else branch then rejects it, because
	// ':' fails the name-start test.
	if (colonPosition > offset && colonPosition < length) {
	    // The prefix before the colon must be a Name.
	    if (length == offset || !CharacterClasses.isLegalNameStart(literal.charAt(offset))) {
		return false;
	    }
	    for (int i = offset; i < colonPosition; i += 1) {
		if (!CharacterClasses.isNameCharacter(literal.charAt(i))) {
		    return false;
		}
	    }

	    // After the colon must be a name.
	    if (colonPosition + 1 >= length || !CharacterClasses.isLegalNameStart(literal.charAt(colonPosition + 1))) {
		return false;
	    }
	    for (int i = colonPosition + 2; i < length; i += 1) {
		if (!CharacterClasses.isNameCharacter(literal.charAt(i))) {
		    return false;
		}
	    }
	    return true;
	} else {
	    // No colon, just a Name.
	    if (length == offset || !CharacterClasses.isLegalNameStart(literal.charAt(offset))) {
		return false;
	    }
	    for (int i = offset; i < length; i += 1) {
		if (!CharacterClasses.isNameCharacter(literal.charAt(i))) {
		    return false;
		}
	    }
	    return true;
	}
    } // isLegalQName

} // XSDQName
