/*
 * Common view of nodes that expose a character value and a completeness flag.
 */
package com.drabenix.xml.parser.nodes;

import com.drabenix.util.CharArrayReference;

public interface CharacterBasedMetaNode {
	public CharArrayReference getValue();
	public boolean isComplete();
}
