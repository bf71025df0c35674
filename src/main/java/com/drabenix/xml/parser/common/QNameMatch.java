package com.drabenix.xml.parser.common;

import com.drabenix.util.CharArrayReference;

/***
 * This class is here to hold the various parts of a QName.
 */
public class QNameMatch {
  /**
   * The three parts are stored as given. Nothing checks that the full name agrees with the prefix
   * and local name.
   */
  private CharArrayReference m_localName;
  private CharArrayReference m_prefix;
  private CharArrayReference m_fullQName;

  
  /** 
   * Constructor
   */
  public QNameMatch() {
    super();
  }
  
  /** 
   * Constructor
   *
   * @param prefix - prefix of the qname
   * @param localName - the local part of the qname
   * @param fullName - the full qname
   */
  public QNameMatch(final CharArrayReference prefix, final CharArrayReference localName,
      final CharArrayReference fullName) {
    super();

    m_prefix = prefix;
    m_localName = localName;
    m_fullQName = fullName;
  }

  /** 
   * Retrieves the localName
   *
   * @return localName
   */
  public final CharArrayReference getLocalName() {
    return m_localName;
  }

  /** 
   * Retrieves the prefix 
   *
   * @return prefix
   */
  public final CharArrayReference getPrefix() {
    return m_prefix;
  }
  
  /** 
   * Retrieves the full qname 
   *
   * @return full qname
   */
  public final CharArrayReference getName() {
    return m_fullQName;
  }
  
  /**
   * Associates a new set of qname items
   * 
   * @param prefix - prefix of the qname
   * @param localName - the local part of the qname
   * @param fullQName - the full qname
   */
  public final void associate(final CharArrayReference prefix, 
      final CharArrayReference localName, final CharArrayReference fullQName) {
    
    // Replaces all three parts at once, so one instance can be reused across names.
    m_prefix = prefix;
    m_localName = localName;
    m_fullQName = fullQName;
  }

}
