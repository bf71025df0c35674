/*
 * Pairs a document id with a counter that is advanced in place. Equality, hashing and ordering use
 * both parts, and ordering compares the document id first.
 */
package com.drabenix.parser.common;

import com.drabenix.util.UnsyncStringBuffer;

public class UniqueId implements Comparable {

  private int m_uniqueNumber;
  private final String m_documentId;

  public UniqueId(String documentId) {
    this(documentId, 0);
  }

  public UniqueId(String documentId, int startingUniqueNumber) {
    m_documentId = documentId;
    m_uniqueNumber = startingUniqueNumber;
  }

  public String getDocumentId() {
    return m_documentId;
  }

  /**
   * Increment the unique number for this document.
   */
  public synchronized void incrementUniqueId() {
    // Changing the number changes equals, hashCode and ordering, so an instance held in a hash or
    // sorted collection must not be incremented there.
    m_uniqueNumber++;
  }

  public synchronized int getUniqueId() {
    return m_uniqueNumber;
  }

  public int compareTo(Object other) {
    UniqueId uId = (UniqueId) other;
    // For the same document the numbers decide the order; otherwise String order of the ids
    // decides, so the document id must be non-null here.
    if (m_documentId.equals(uId.m_documentId)) {
      if (m_uniqueNumber == uId.m_uniqueNumber) {
        return 0;
      } else if (m_uniqueNumber < uId.m_uniqueNumber) {
        return -1;
      } else {
        return 1;
      }
    }
    return m_documentId.compareTo(uId.m_documentId);
  }

  public boolean equals(Object other) {
    try {
      // A null or non-UniqueId argument gives false; a null document id matches only another null
      // one.
      UniqueId otherUniqueId = (UniqueId) other;
      if (otherUniqueId == null)
        return false;

      if (m_documentId == null) {
        if (otherUniqueId.m_documentId != null)
          return false;
      } else if (!m_documentId.equals(otherUniqueId.m_documentId)) {
        return false;
      }

      if (m_uniqueNumber != otherUniqueId.m_uniqueNumber)
        return false;

      return true;
    } catch (ClassCastException ex) {
      return false;
    }
  }

  public int hashCode() {
    // Combines the same two fields that equals compares, so equal instances hash alike.
    return 31 * (m_documentId == null ? 0 : m_documentId.hashCode()) + m_uniqueNumber;
  }

  public String toString() {
    // Formats as document id, a colon, then the number, e.g. 'doc:7'.
    UnsyncStringBuffer buffer = new UnsyncStringBuffer();
    buffer.append(m_documentId);
    buffer.append(':');
    buffer.append(m_uniqueNumber);
    return buffer.toString();
  }
}
