/*
 * Holds a processing instruction's target and value, the whitespace between them, and its depth,
 * unique ID and completeness.
 */
package com.drabenix.xml.parser.nodes;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.xml.parser.common.UniqueId;

public class ProcessingInstructionMetaNode
	extends BaseMetaNode  {

	private CharArrayReference m_target;
	private CharArrayReference m_value;
	/**
	 * The no-argument constructor and the five-argument constructor both default this to one
	 * space, while the no-argument constructor leaves target and value null and the node
	 * incomplete.
	 */
	private CharArrayReference m_whiteSpace;
	private boolean m_isCompleteB;

//---- <constructors> ---------------------------------------------------------

	public ProcessingInstructionMetaNode() {
		// default white space between target and value
		m_whiteSpace = new CharString(" ");
	}

	public ProcessingInstructionMetaNode(CharArrayReference a_target,
		CharArrayReference a_value,
		int a_depth,
		UniqueId a_uniqueId,
		boolean a_isCompleteB) {
			// Delegates to the full constructor with a new single-space CharString as the
			// whitespace.
			this(a_target, new CharString(" "), a_value, a_depth, a_uniqueId, a_isCompleteB);
		}

		public ProcessingInstructionMetaNode(CharArrayReference a_target,
			CharArrayReference a_whiteSpace,
			CharArrayReference a_value,
			int a_depth,
			UniqueId a_uniqueId,
			boolean a_isCompleteB) {

				// Whitespace comes between target and value in the arguments, the same order in
				// which CaptureSequence reads them from its buffer.
				super(a_depth, a_uniqueId);
				m_target = a_target;
				m_whiteSpace = a_whiteSpace;
				m_value = a_value;
				m_isCompleteB = a_isCompleteB;
			}

//---- </constructors> --------------------------------------------------------

		public CharArrayReference getTarget() {
			return m_target;
		}

		public void setTarget(CharArrayReference a_target) {
			m_target = a_target;
		}

		public CharArrayReference getWhiteSpace() {
			return m_whiteSpace;
		}

		public void setWhiteSpace(CharArrayReference a_whiteSpace) {
			m_whiteSpace = a_whiteSpace;
		}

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
