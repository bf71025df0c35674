package com.drabenix.validation;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Static helpers on the built-in type hierarchy, used when key values of
 * different types are compared.
 */
public final class TypeProperties
{
  /** Code of anySimpleType. */
  private static final int ANY_SIMPLE_TYPE = 2;

  private TypeProperties()
  {
  }

  /**
   * Two basic types are comparable when they are equal, when either is
   * anySimpleType, or when they derive from the same primitive type.
   *
   * @param left  Basic type code.
   * @param right Basic type code.
   * @return True if values of the two types can be compared.
   */
  public static boolean areComparable(int left, int right)
  {
    if (left == right || left == ANY_SIMPLE_TYPE || right == ANY_SIMPLE_TYPE)
      return true;

    SchemaComponent leftPrimitive = primitive(BasicTypes.getInstance().getBasicType(left));
    SchemaComponent rightPrimitive = primitive(BasicTypes.getInstance().getBasicType(right));

    return leftPrimitive != null && leftPrimitive == rightPrimitive;
  }

  /**
   * The nearest type both components derive from; anySimpleType if their
   * base chains do not meet.
   *
   * @param left  A type.
   * @param right Another type.
   * @return The lowest common ancestor.
   */
  public static SchemaComponent lowestCommonAncestor(SchemaComponent left, SchemaComponent right)
  {
    Map ancestors = new IdentityHashMap();

    for (SchemaComponent type = left; type != null && !ancestors.containsKey(type); type = type.getBase())
      ancestors.put(type, type);

    Map visited = new IdentityHashMap();
    for (SchemaComponent type = right; type != null && !visited.containsKey(type); type = type.getBase())
    {
      if (ancestors.containsKey(type))
        return type;
      visited.put(type, type);
    }

    return BasicTypes.XS_ANY_SIMPLE_TYPE;
  }

  /**
   * The ancestor right below anySimpleType, anyAtomicType or anyType.
   */
  private static SchemaComponent primitive(SchemaComponent type)
  {
    SchemaComponent result = null;

    for (int guard = 0; type != null && guard < 64; type = type.getBase(), guard++)
    {
      int basicType = type.getUniqueId();
      if (basicType >= 1 && basicType <= 4 && !type.isUserDefined())
        break;
      result = type;
    }

    return result;
  }
}
