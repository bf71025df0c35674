package com.drabenix.parser.nodes;

import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.TypeAnnotation;

/**
 * Interface allowing common access to a meta node that is tied to a lexical string value.
 *
 */
public interface CharacterBasedMetaNode {
	
	/**
	 * @return The lexical string value.
	 */
	public CharArrayReference getValue();

	/**
	 * @return true if the scanner has completed scanning of the lexical value.
	 */
	public boolean isComplete();

	/**
	 * @return An annotation for the type assigned to the lexical string value.
	 */
	public TypeAnnotation getTypeAnnotation();
}
