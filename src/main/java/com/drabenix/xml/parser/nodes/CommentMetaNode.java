/*
 * Holds one comment node's text together with its depth, unique ID and a flag telling whether the
 * comment is complete.
 */
package com.drabenix.xml.parser.nodes;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.parser.common.UniqueId;

public class CommentMetaNode
	extends BaseMetaNode {


	private CharArrayReference m_value;
	private boolean m_isCompleteB;

//---- <constructors> ---------------------------------------------------------

	public CommentMetaNode() {
	}

	/**
	 * The no-argument constructor leaves the value null and the node marked incomplete.
	 */
	public CommentMetaNode(CharArrayReference a_value,
		int a_depth,
		UniqueId a_uniqueId,
		boolean a_isCompleteB)

	{
		super(a_depth, a_uniqueId);
		m_value = a_value;
		m_isCompleteB = a_isCompleteB;
	}

//---- </constructors> --------------------------------------------------------

	public CharArrayReference getValue() {
		return m_value;
	}

	public void setValue(CharArrayReference a_value) {
		m_value = a_value;
	}

	public boolean isComplete() {
		return m_isCompleteB;
	}

	public void setIsComplete(boolean a_isCompleteB) {
		m_isCompleteB = a_isCompleteB;
	}

}
