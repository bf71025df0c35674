package com.drabenix.validation;

import com.drabenix.util.xml.QName;
import com.drabenix.validation.facets.SimpleTypes;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.simple.XDTAnyAtomicType;
import com.drabenix.validation.facets.simple.XDTDayTimeDuration;
import com.drabenix.validation.facets.simple.XDTUntypedAtomic;
import com.drabenix.validation.facets.simple.XDTYearMonthDuration;
import com.drabenix.validation.facets.simple.XSDRestrictedXPath;
import com.drabenix.validation.facets.simple.XSDXPath;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the built-in simple types, indexed by basic type code (the
 * DataTypes numbering). Each type is a BasicSimpleType named after its
 * KeywordTable name, based on its built-in base type, and validated by the
 * facet SimpleTypes hands out for its code.
 */
public final class BasicTypes
{
  /** Number of codes, 0 to 57. */
  private static final int COUNT = 58;

  /**
   * Code, then base code, of every built-in type; a base of 0 means none.
   */
  private static final int[][] HIERARCHY =
  {
    { 1, 0 }, { 2, 1 }, { 3, 2 }, { 4, 3 }, { 5, 1 },
    { 10, 2 }, { 11, 2 }, { 12, 2 }, { 13, 47 }, { 14, 2 }, { 15, 2 }, { 16, 19 }, { 17, 2 },
    { 18, 2 }, { 19, 2 }, { 20, 2 }, { 21, 37 }, { 22, 2 }, { 23, 2 }, { 24, 2 }, { 25, 2 },
    { 26, 2 }, { 27, 2 }, { 28, 2 }, { 29, 37 }, { 30, 37 }, { 31, 2 }, { 32, 35 }, { 33, 17 },
    { 34, 50 }, { 35, 33 }, { 36, 50 }, { 37, 36 }, { 38, 42 }, { 39, 50 }, { 40, 2 }, { 41, 33 },
    { 42, 33 }, { 43, 48 }, { 44, 2 }, { 45, 41 }, { 46, 2 }, { 47, 32 }, { 48, 2 }, { 49, 2 },
    { 50, 43 }, { 51, 54 }, { 52, 53 }, { 53, 41 }, { 54, 52 }, { 55, 19 }, { 56, 48 }, { 57, 56 }
  };

  private static final BasicTypes INSTANCE = new BasicTypes();

  /** xs:anyType. */
  public static final SchemaComponent XS_ANY_TYPE = INSTANCE.getBasicType(1);

  /** xs:anySimpleType. */
  public static final SchemaComponent XS_ANY_SIMPLE_TYPE = INSTANCE.getBasicType(2);

  /** xs:ID. */
  public static final SchemaComponent XS_ID = INSTANCE.getBasicType(29);

  /** Types by code. */
  private final SchemaComponent[] m_types;

  /** Types by name. */
  private final Map m_names;

  private BasicTypes()
  {
    m_types = new SchemaComponent[COUNT];
    m_names = new HashMap();

    int[] bases = new int[COUNT];
    for (int i = 0; i < HIERARCHY.length; i++)
      bases[HIERARCHY[i][0]] = HIERARCHY[i][1];

    for (int i = 0; i < HIERARCHY.length; i++)
      create(HIERARCHY[i][0], bases);
  }

  /**
   * Returns the registry.
   *
   * @return The single instance.
   */
  public static BasicTypes getInstance()
  {
    return INSTANCE;
  }

  /**
   * Returns the built-in type of a basic type code.
   *
   * @param typeId The basic type code.
   * @return The type, or null for a code without a type.
   */
  public SchemaComponent getBasicType(int typeId)
  {
    return (typeId >= 0 && typeId < COUNT) ? m_types[typeId] : null;
  }

  /**
   * Returns the built-in type of a name.
   *
   * @param name The type name.
   * @return The type, or null.
   */
  public SchemaComponent getBasicType(QName name)
  {
    return name != null ? (SchemaComponent)m_names.get(name) : null;
  }

  /**
   * Number of basic type codes; codes run from 0 to getCount() - 1.
   *
   * @return The code count.
   */
  public int getCount()
  {
    return COUNT;
  }

  /** Creates a type after its base. */
  private SchemaComponent create(int code, int[] bases)
  {
    if (m_types[code] != null)
      return m_types[code];

    SchemaComponent base = bases[code] != 0 ? create(bases[code], bases) : null;
    QName name = nameOf(code);
    BasicSimpleType type = new BasicSimpleType(name, code, base);
    type.setValidationFacet(facetOf(code, type));

    m_types[code] = type;
    m_names.put(name, type);
    return type;
  }

  /** The facet validating a code, owned by the type. */
  private static ValidationFacet facetOf(int code, SchemaComponent type)
  {
    switch (code)
    {
      case 3:
        return new XDTAnyAtomicType(type);
      case 4:
        return new XDTUntypedAtomic(type);
      case 16:
        return new XDTDayTimeDuration(type);
      case 55:
        return new XDTYearMonthDuration(type);
      case 56:
        return new XSDXPath(type);
      case 57:
        return new XSDRestrictedXPath(type);
      default:
        return SimpleTypes.getSimpleType(code, type);
    }
  }

  /** The KeywordTable name of a code. */
  private static QName nameOf(int code)
  {
    switch (code)
    {
      case 1: return KeywordTable.ANY_TYPE;
      case 2: return KeywordTable.ANY_SIMPLE_TYPE;
      case 3: return KeywordTable.ANY_ATOMIC_TYPE;
      case 4: return KeywordTable.UNTYPED_ATOMIC;
      case 5: return KeywordTable.UNTYPED;
      case 10: return KeywordTable.ANY_URI;
      case 11: return KeywordTable.BASE64_BINARY;
      case 12: return KeywordTable.BOOLEAN;
      case 13: return KeywordTable.BYTE;
      case 14: return KeywordTable.DATE;
      case 15: return KeywordTable.DATETIME;
      case 16: return KeywordTable.DAY_TIME_DURATION;
      case 17: return KeywordTable.DECIMAL;
      case 18: return KeywordTable.DOUBLE;
      case 19: return KeywordTable.DURATION;
      case 20: return KeywordTable.ENTITIES;
      case 21: return KeywordTable.ENTITY;
      case 22: return KeywordTable.FLOAT;
      case 23: return KeywordTable.GDAY;
      case 24: return KeywordTable.GMONTH;
      case 25: return KeywordTable.GMONTHDAY;
      case 26: return KeywordTable.GYEAR;
      case 27: return KeywordTable.GYEARMONTH;
      case 28: return KeywordTable.HEXBINARY;
      case 29: return KeywordTable.ID;
      case 30: return KeywordTable.IDREF;
      case 31: return KeywordTable.IDREFS;
      case 32: return KeywordTable.INT;
      case 33: return KeywordTable.INTEGER;
      case 34: return KeywordTable.LANGUAGE;
      case 35: return KeywordTable.LONG;
      case 36: return KeywordTable.NAME;
      case 37: return KeywordTable.NCNAME;
      case 38: return KeywordTable.NEGATIVE_INTEGER;
      case 39: return KeywordTable.NMTOKEN;
      case 40: return KeywordTable.NMTOKENS;
      case 41: return KeywordTable.NON_NEGATIVE_INTEGER;
      case 42: return KeywordTable.NON_POSITIVE_INTEGER;
      case 43: return KeywordTable.NORMALIZED_STRING;
      case 44: return KeywordTable.NOTATION;
      case 45: return KeywordTable.POSITIVE_INTEGER;
      case 46: return KeywordTable.QNAME;
      case 47: return KeywordTable.SHORT;
      case 48: return KeywordTable.STRING;
      case 49: return KeywordTable.TIME;
      case 50: return KeywordTable.TOKEN;
      case 51: return KeywordTable.UNSIGNED_BYTE;
      case 52: return KeywordTable.UNSIGNED_INT;
      case 53: return KeywordTable.UNSIGNED_LONG;
      case 54: return KeywordTable.UNSIGNED_SHORT;
      case 55: return KeywordTable.YEAR_MONTH_DURATION;
      case 56: return KeywordTable.XPATH;
      case 57: return KeywordTable.RESTRICTED_XPATH;
      default: return null;
    }
  }
}
