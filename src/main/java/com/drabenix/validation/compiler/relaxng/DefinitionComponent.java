package com.drabenix.validation.compiler.relaxng;

import com.drabenix.error.ValidationException;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.Element;
import com.drabenix.validation.ElementRef;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;

// -----------------------------------------------------------------------------
/**
 *  The <code>DefinitionComponent</code> represents a RelaxNG
 *  definition (&lt;define&gt;) element.
 *
 *
 */
public class DefinitionComponent extends ElementRef {
// -----------------------------------------------------------------------------

/**
 *  Constructs an empty <code>DefinitionComponent</code> object.
 *  Empty definition components are not associated with any name.
 *
 *  @param validationDocument
 *          the <code>ValidationDocument</code> in which the
 *          definition occurs.
 */
public
DefinitionComponent(ValidationDocument validationDocument)
{
    // Passes a null reference, so this component has no name to look up.
    this(validationDocument, null);
}

// -----------------------------------------------------------------------------

/**
 *  Constructs a <code>DefinitionComponent</code> object.
 *
 *  @param validationDocument
 *          the <code>ValidationDocument</code> in which the
 *          definition occurs.
 *  @param reference
 *          the symbolic reference for this definition component.  This
 *          may be <code>null</code>.
 */
public
DefinitionComponent(ValidationDocument validationDocument, QName reference)
{
    super(validationDocument, reference);
}

// -----------------------------------------------------------------------------
//  Implementation of abstract Element base class
// -----------------------------------------------------------------------------

/**
 *  This method returns the <code>Element</code> referenced by
 *  this <code>ElementRef</code>.  It looks up the named definition in the
 *  RelaxNG symbol table.
 */
public final Element
getElement()
{
    // The owning document must be a RelaxNGSymbolTable, otherwise the cast throws
    // ClassCastException. Definitions are matched by local name only, and null comes back when
    // none is stored under it.
    return ((RelaxNGSymbolTable) m_validationDocument).getDefinition(getName());
}

// -----------------------------------------------------------------------------
//  Overridden method to implement schema resolution.
// -----------------------------------------------------------------------------

/**
 *  Resolves <code>this</code> <code>DefinitionComponent</code>.
 *  <br>This method will locate the named definition in the symbol table.
 *  If it is found, the definition is returned; otherwise <code>this</code>
 *  is returned.
 *
 *  @param context  the <code>ValidationContext</code> to be used during this validation
 *                  session.
 *
 *  @exception  ValidationException
 *              When resolving <code>this</code> component results in an error.
 */
public SchemaComponent
resolve(ValidationContext context)
   throws ValidationException
{
    SchemaComponent resolved;

    // The base class resolves first; only after that is the symbol table searched for the
    // definition.
    super.resolve(context);

    resolved = ((RelaxNGSymbolTable) m_validationDocument).getDefinition(m_name);

    // An unmatched name yields this component rather than null, so callers never receive null from
    // this method.
    return (resolved != null ? resolved : this);
}

// -----------------------------------------------------------------------------
}
