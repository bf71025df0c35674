/*
 * Has the same shape as the text node: one whitespace run held as a char reference plus a
 * completeness flag, with depth and id handed to BaseMetaNode. It extends BaseMetaNode and
 * implements CharacterBasedMetaNode instead of extending CastableMetaNode.
 */
package com.drabenix.parser.nodes;

import com.drabenix.parser.common.UniqueId;
import com.drabenix.util.CharArrayReference;

public class WhiteSpaceMetaNode extends BaseMetaNode implements CharacterBasedMetaNode
{
   private CharArrayReference m_value;
   private boolean m_isCompleteB;
   
   /**
    * Value stays null and isComplete stays false until the setters run.
    */
   public WhiteSpaceMetaNode()
   {
      //to set later on
   }

   public WhiteSpaceMetaNode(CharArrayReference a_value, int a_depth, UniqueId a_uniqueId, boolean a_isCompleteB)
   {
      super(a_depth, a_uniqueId);
      m_value = a_value;
      m_isCompleteB = a_isCompleteB;
   }

   public CharArrayReference getValue()
   {
      return m_value;
   }

   public void setValue(CharArrayReference a_value)
   {
      m_value = a_value;
   }

   public boolean isComplete()
   {
      return m_isCompleteB;
   }

   public void setIsComplete(boolean a_isCompleteB)
   {
      m_isCompleteB = a_isCompleteB;
   }

}
