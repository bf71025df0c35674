/*
 * Read-only holder for a notation's name and its public and system identifiers; the name must be
 * non-null (checked only by the assertion), while either identifier may be null.
 */
package com.drabenix.validation;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;

public class Notation
{
  private CharArrayReference m_publicId;
  private CharArrayReference m_systemId;
  private QName m_name;

  public Notation(QName name, CharArrayReference publicId, CharArrayReference systemId)
  {
    assert name != null : "Notation(): name is null.";

    m_name = name;
    m_publicId = publicId;
    m_systemId = systemId;
  }

  public final QName getName()
  {
    return m_name;
  }

  public final CharArrayReference getPublicId()
  {
    return m_publicId;
  }

  public final CharArrayReference getSystemId()
  {
    return m_systemId;
  }
  
}
