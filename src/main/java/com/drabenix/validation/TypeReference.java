package com.drabenix.validation;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.exception.ValidationRule;

/**
 * A reference to a named type, used as the type of a declaration until it is
 * resolved. Resolution looks the name up in the document and returns the
 * resolved type, or anyType after reporting a missing type.
 */
public class TypeReference extends SchemaComponentRef
{
  public static final int CLASS = 11;

  /**
   * @param document The document holding the type.
   * @param name     The name of the type.
   */
  public TypeReference(ValidationDocument document, QName name)
  {
    super(document, name);
  }

  public final int getClassId()
  {
    return CLASS;
  }

  /**
   * Returns the referenced type, resolved; a missing type is reported and
   * replaced by anyType.
   */
  public SchemaComponent resolve(ValidationContext context) throws ValidationException
  {
    SchemaComponent type = m_validationDocument.getType(getName());

    if (type == null)
    {
      context.error(ValidationRule.typeAbsent(getName().toString()));
      type = BasicTypes.XS_ANY_TYPE;
    }

    return type.resolve(context);
  }

  public final CharArrayReference defaultValue(ValidationContext context)
  {
    return null;
  }

  public String toString()
  {
    return "type(" + getName() + ")";
  }
}
