package com.drabenix.validation.compiler.relaxng;

/**
 * 
 * Centralises the identifiers defined in the RelaxNG schema so that they can be
 * easily used and reused during the parsing process.
 */
public interface RelaxNG {
    /**
     * Namespace of the RelaxNG structure elements that RelaxNGState registers.
     */
    String RELAXNG_URI = "http://relaxng.org/ns/structure/1.0";
}
