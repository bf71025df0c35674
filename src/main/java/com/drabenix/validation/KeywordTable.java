/*
 * Builds, once at class initialization, the qualified names of the built-in XML Schema and XQuery
 * datatypes, so the rest of the validator can refer to each type through one shared QName object.
 * Two namespace strings are wrapped in CharString, and every name constant pairs one of them with
 * a local name. All members are static and final, so the table holds no per-instance state and
 * needs no setup call before use.
 */
package com.drabenix.validation;

import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;

public final class KeywordTable
{
  /* primary XML Schema namespace */
  public final static CharString SCHEMA_URI = new CharString("http://www.w3.org/2001/XMLSchema");
  
  /* namespace used for XQuery 1.0 datatypes and functions */
  public final static CharString XQUERY_URI = new CharString("http://www.w3.org/2003/05/xpath-datatypes");

  /**
   * Each constant is a distinct QName instance created here. SchemaComponent.find compares names
   * with != on references, so a lookup with one of these constants matches only a component that
   * holds this very object, not an equal QName built elsewhere.
   */
  public final static QName ANY_SIMPLE_TYPE = new QName(SCHEMA_URI, new CharString("anySimpleType"));
  public final static QName ANY_TYPE = new QName(SCHEMA_URI, new CharString("anyType"));
  /**
   * Five constants (UNTYPED, DAY_TIME_DURATION, YEAR_MONTH_DURATION, ANY_ATOMIC_TYPE and
   * UNTYPED_ATOMIC) use XQUERY_URI and all the others use SCHEMA_URI, so any test that also checks
   * the namespace must use the right URI for each.
   */
  public final static QName UNTYPED = new QName(XQUERY_URI, new CharString("untyped"));
  public final static QName ANY_URI = new QName(SCHEMA_URI, new CharString("anyURI"));
  public final static QName BASE64_BINARY = new QName(SCHEMA_URI, new CharString("base64Binary"));
  public final static QName BOOLEAN = new QName(SCHEMA_URI, new CharString("boolean"));
  public final static QName BYTE = new QName(SCHEMA_URI, new CharString("byte"));
  public final static QName NORMALIZED_STRING = new QName(SCHEMA_URI, new CharString("normalizedString")); 
  public final static QName DATE = new QName(SCHEMA_URI, new CharString("date"));
  public final static QName DATETIME = new QName(SCHEMA_URI, new CharString("dateTime"));
  public final static QName DECIMAL = new QName(SCHEMA_URI, new CharString("decimal"));
  public final static QName DOUBLE = new QName(SCHEMA_URI, new CharString("double"));
  public final static QName DURATION = new QName(SCHEMA_URI, new CharString("duration"));
  /**
   * The two duration subtypes sit in the XQuery namespace, while DURATION itself, just above, is
   * in the schema namespace.
   */
  public final static QName DAY_TIME_DURATION = new QName(XQUERY_URI, new CharString("dayTimeDuration"));
  public final static QName YEAR_MONTH_DURATION = new QName(XQUERY_URI, new CharString("yearMonthDuration"));
  public final static QName ENTITIES = new QName(SCHEMA_URI, new CharString("ENTITIES"));
  public final static QName ENTITY = new QName(SCHEMA_URI, new CharString("ENTITY"));
  public final static QName FLOAT = new QName(SCHEMA_URI, new CharString("float"));
  public final static QName HEXBINARY = new QName(SCHEMA_URI, new CharString("hexBinary"));
  public final static QName ID = new QName(SCHEMA_URI, new CharString("ID"));
  public final static QName IDREF = new QName(SCHEMA_URI, new CharString("IDREF"));
  public final static QName IDREFS = new QName(SCHEMA_URI, new CharString("IDREFS"));
  public final static QName INT = new QName(SCHEMA_URI, new CharString("int"));
  public final static QName INTEGER = new QName(SCHEMA_URI, new CharString("integer"));
  public final static QName LANGUAGE = new QName(SCHEMA_URI, new CharString("language"));
  public final static QName LONG = new QName(SCHEMA_URI, new CharString("long"));
  public final static QName MONTH = new QName(SCHEMA_URI, new CharString("month"));
  public final static QName NAME = new QName(SCHEMA_URI, new CharString("Name"));
  public final static QName NCNAME = new QName(SCHEMA_URI, new CharString("NCName"));
  public final static QName NEGATIVE_INTEGER = new QName(SCHEMA_URI, new CharString("negativeInteger"));
  public final static QName NMTOKEN = new QName(SCHEMA_URI, new CharString("NMTOKEN"));
  public final static QName NMTOKENS = new QName(SCHEMA_URI, new CharString("NMTOKENS"));
  public final static QName NON_NEGATIVE_INTEGER = new QName(SCHEMA_URI, new CharString("nonNegativeInteger"));
  public final static QName NON_POSITIVE_INTEGER = new QName(SCHEMA_URI, new CharString("nonPositiveInteger"));
  public final static QName NOTATION = new QName(SCHEMA_URI, new CharString("NOTATION"));
  public final static QName POSITIVE_INTEGER = new QName(SCHEMA_URI, new CharString("positiveInteger"));
  public final static QName QNAME = new QName(SCHEMA_URI, new CharString("QName"));
  /**
   * RESTRICTED_XPATH, like XPATH further down, is built with SCHEMA_URI and not XQUERY_URI.
   */
  public final static QName RESTRICTED_XPATH = new QName(SCHEMA_URI, new CharString("restrictedXPath"));
  public final static QName SHORT = new QName(SCHEMA_URI, new CharString("short"));
  public final static QName STRING = new QName(SCHEMA_URI, new CharString("string"));
  public final static QName TIME = new QName(SCHEMA_URI, new CharString("time"));
  public final static QName TOKEN = new QName(SCHEMA_URI, new CharString("token"));
  public final static QName UNSIGNED_BYTE = new QName(SCHEMA_URI, new CharString("unsignedByte"));
  public final static QName UNSIGNED_INT = new QName(SCHEMA_URI, new CharString("unsignedInt"));
  public final static QName UNSIGNED_LONG = new QName(SCHEMA_URI, new CharString("unsignedLong"));
  public final static QName UNSIGNED_SHORT = new QName(SCHEMA_URI, new CharString("unsignedShort"));
  public final static QName XPATH = new QName(SCHEMA_URI, new CharString("xpath"));
  public final static QName GDAY = new QName(SCHEMA_URI, new CharString("gDay"));
  public final static QName GMONTH = new QName(SCHEMA_URI, new CharString("gMonth"));
  public final static QName GMONTHDAY = new QName(SCHEMA_URI, new CharString("gMonthDay"));
  public final static QName GYEAR = new QName(SCHEMA_URI, new CharString("gYear"));
  public final static QName GYEARMONTH = new QName(SCHEMA_URI, new CharString("gYearMonth"));
  public final static QName ANY_ATOMIC_TYPE = new QName(XQUERY_URI, new CharString("anyAtomicType"));
  public final static QName UNTYPED_ATOMIC = new QName(XQUERY_URI, new CharString("untypedAtomic"));
  /**
   * Single instance created at class load. The class is final and declares no constructor and no
   * instance fields, so this object carries no data of its own, and protected here gives access
   * only within the package.
   */
  protected final static KeywordTable KEYWORDS = new KeywordTable();
}
