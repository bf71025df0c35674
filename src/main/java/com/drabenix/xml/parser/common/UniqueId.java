package com.drabenix.xml.parser.common;

import com.drabenix.util.UnsyncStringBuffer;

/***
 * Represents the unique identifier of an item in a document
 */
public class UniqueId implements Comparable {

  /**
   * Only incrementUniqueId changes this after construction.
   */
  private int m_uniqueNumber;

  private final String m_documentId;

  /***
   * Creates a new UniqueId with a base of zero for the m_uniqueNumber
   * 
   * @param argDocumentId
   *          the document identifier for the unique number
   */
  public UniqueId(final String argDocumentId) {
    this(argDocumentId, 0);
  }

  /***
   * 
   * @param a_documentId
   *          the document identifier for the unique number
   * @param a_startingUniqueNumber
   *          the starting unique id for the given document
   */
  public UniqueId(final String a_documentId, final int a_startingUniqueNumber) {
    m_documentId = a_documentId;
    m_uniqueNumber = a_startingUniqueNumber;
  }

  /***
   * @return documentId
   */
  public String getDocumentId() {
    return m_documentId;
  }

  /***
   * Advances the unique number by one
   */
  public synchronized void incrementUniqueId() {

    m_uniqueNumber++;

  }

  /***
   * 
   * @return uniqueId
   */
  public synchronized int getUniqueId() {
    return m_uniqueNumber;
  }

  /***
   * compareTo
   * 
   * @param o
   *          an object of this class
   * @return a value of an integer
   */
  public int compareTo(final Object o) {
    // Orders by document id first, then by number; for example, a:9 sorts before b:1. Throws
    // ClassCastException for other types. Needs a non-null document id on this object, although
    // equals accepts a null one.
    final UniqueId argUniqueId = (UniqueId) o;

    if (m_documentId.equals(argUniqueId.m_documentId)) {
      if (m_uniqueNumber == argUniqueId.m_uniqueNumber) {
        return 0;
      }
      return (m_uniqueNumber < argUniqueId.m_uniqueNumber) ? -1 : 1;
    }
    return m_documentId.compareTo(argUniqueId.m_documentId);
  }

  /***
   * equals
   * 
   * @param obj
   *          an object of this class
   * @return a boolean result
   */
  public boolean equals(final Object obj) {

    try {
      final UniqueId argUniqueId = (UniqueId) obj;
      if (argUniqueId != null) {

        // Two null document ids count as the same document.
        if (m_documentId == null) {
          if (argUniqueId.m_documentId != null) {
            return false;
          }
        } else if (!m_documentId.equals(argUniqueId.m_documentId)) {
          return false;
        }
        return m_uniqueNumber == argUniqueId.m_uniqueNumber;
      }
      return false;
    } catch (final java.lang.ClassCastException e) {
      return false;
    }
  }

  /***
   * hashCode
   * 
   * @return a hash value consistent with equals
   */
  public int hashCode() {
    final int docHash = (m_documentId == null) ? 0 : m_documentId.hashCode();
    return 31 * docHash + m_uniqueNumber;
  }

  /***
   * toString
   * 
   * @return a String containing a document Id and unique number
   */
  public String toString() {
    final UnsyncStringBuffer buf = new UnsyncStringBuffer();

    // The output is the document id, a colon, then the number, for example doc:7.
    buf.append(m_documentId);
    buf.append(':');
    buf.append(m_uniqueNumber);
    return buf.toString();
  }

}
