/*
 * Records one processing instruction as three char references: the target, the whitespace between
 * target and value, and the value. A flag tells whether the instruction was read to its end. The
 * separator is kept as its own field, and both shorter constructors set it to a new single-space
 * string. Depth and id go to BaseMetaNode.
 */
package com.drabenix.parser.nodes;

import com.drabenix.parser.common.UniqueId;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

public class ProcessingInstructionMetaNode extends BaseMetaNode
{
   private CharArrayReference m_target; //for example target=<xml version="1.0" InstructionVal  ?>
   private CharArrayReference m_value;
   private CharArrayReference m_whiteSpace;
   private boolean m_isCompleteB;

   /**
    * Only the separator is set; target and value stay null, and the node counts as incomplete
    * until setIsComplete is called.
    */
   public ProcessingInstructionMetaNode()
   {
      m_whiteSpace=new CharString(" ");
   }

   public ProcessingInstructionMetaNode(CharArrayReference a_target, CharArrayReference a_value, int a_depth, UniqueId a_uniqueId, boolean a_isCompleteB)
   {
      // The argument order differs from the full constructor, which takes the whitespace between
      // target and value; this one fills that slot with a single space.
      this(a_target,new CharString(" "),a_value,a_depth,a_uniqueId,a_isCompleteB);
   }
   
   /**
    * Stores the whitespace reference as given, so a null here leaves the node with no separator at
    * all.
    */
   public ProcessingInstructionMetaNode(CharArrayReference a_target, CharArrayReference a_whiteSpace, CharArrayReference a_value, int a_depth, UniqueId a_uniqueId, boolean a_isCompleteB)
   {
      super(a_depth, a_uniqueId);
      m_target = a_target;
      m_whiteSpace = a_whiteSpace;
      m_value = a_value;
      m_isCompleteB = a_isCompleteB;   
   }

   public CharArrayReference getTarget()
   {
      return m_target;
   }

   public void setTarget(CharArrayReference a_target)
   {
      m_target = a_target;
   }
   public CharArrayReference getWhiteSpace()
   {
      return m_whiteSpace;
   }

   public void setWhiteSpace(CharArrayReference a_whiteSpace)
   {
      m_whiteSpace = a_whiteSpace;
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
