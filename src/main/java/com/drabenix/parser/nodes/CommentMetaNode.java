/*
 * Holds the text of a comment as a character reference, with a flag telling whether all of it has
 * been scanned. Built with no arguments, it has a null value, an incomplete flag, depth -1 and no
 * unique id. The other constructor sets all four.
 */
package com.drabenix.parser.nodes;

import com.drabenix.parser.common.UniqueId;
import com.drabenix.util.CharArrayReference;

public class CommentMetaNode extends BaseMetaNode
{
	public CommentMetaNode()
	{}
	
	public CommentMetaNode( CharArrayReference a_value, int a_depth, UniqueId a_uniqueId, boolean a_isCompleteB )
	{
		super( a_depth, a_uniqueId );
		m_value = a_value;
		m_isCompleteB = a_isCompleteB;
	}
	
	
	public CharArrayReference getValue()
	{
		return m_value;
	}
	
	
	public void setValue( CharArrayReference a_value )
	{
		m_value = a_value;
	}

   
	
	public boolean isComplete()
	{
		return m_isCompleteB;
	}
   
   
	public void setIsComplete( boolean a_isCompleteB )
	{
		m_isCompleteB = a_isCompleteB;
	}

	private CharArrayReference m_value;
	private boolean m_isCompleteB;
}
