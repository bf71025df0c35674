/*
 * Holds what was parsed for one XML element: its qualified name, its namespace prefix, a nil flag,
 * an attribute count and an untyped slot for a definition looked up later. Depth and id go to
 * BaseMetaNode. A node is either built in one call through the full constructor, or built empty
 * and then filled through the setters. isDocumentNode works only from the inherited depth.
 */
package com.drabenix.parser.nodes;

import com.drabenix.parser.common.UniqueId;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;

public class ElementMetaNode extends BaseMetaNode
{
   private QName m_qName;
   private boolean m_isNillB;
   private CharArrayReference m_prefixString;
   private int m_numberOfAttributeChildren;
   /**
    * Typed as Object so any looked-up definition can be attached; callers must cast what
    * getFetchedNodeDef returns.
    */
   private Object m_fetchedNodeDef;

   /**
    * Name and prefix stay null, nil stays false and the attribute count stays 0 until the setters
    * run.
    */
   public ElementMetaNode()
   {
      //to be set afterwards anyway.
   }

   public Object getFetchedNodeDef()
   {
      return (m_fetchedNodeDef);
   }

   public void setFetchedNodeDef(Object a_nodeDef)
   {
      m_fetchedNodeDef = a_nodeDef;
   }
   public ElementMetaNode(QName a_qName, int a_depth, UniqueId a_uniqueId, CharArrayReference a_prefixString, boolean a_isNillB)
   {
      super(a_depth, a_uniqueId);
      m_qName = a_qName;
      m_prefixString = a_prefixString;
      m_isNillB = a_isNillB;
      m_numberOfAttributeChildren = 0;
   }

   public int getAttributeSize()
   {
      return m_numberOfAttributeChildren;
   }

   public QName getQName()
   {
      return m_qName;
   }

   /**
    * A depth of 0 gives true and any other depth gives false; for example, a child at depth 1 is
    * not the document node.
    */
   public boolean isDocumentNode()
   {
      int depth;
      depth = getDepth();
      if (depth == 0)
      {
         return true;
      }
      return false;
   }

   public void setQName(QName a_qName)
   {
      m_qName = a_qName;
   }

   public boolean isNill()
   {
      return m_isNillB;
   }

   public void setIsNill(boolean a_isNillB)
   {
      m_isNillB = a_isNillB;
   }

   public CharArrayReference getPrefix()
   {
      return m_prefixString;
   }

   public void setPrefix(CharArrayReference a_prefixString)
   {
      m_prefixString = a_prefixString;
   }

   public void setAttributeSize(int a_numberOfAttributeChildren)
   {
      m_numberOfAttributeChildren = a_numberOfAttributeChildren;
   }
}
