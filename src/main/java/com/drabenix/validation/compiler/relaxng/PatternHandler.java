/*
 * Callbacks that build each RelaxNG schema element: start after its attributes are collected, text
 * for character data, end when it closes.
 */
package com.drabenix.validation.compiler.relaxng;

import com.drabenix.error.TLException;
import com.drabenix.parser.ParserContext;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.ValidationContext;
import com.drabenix.parser.common.Attributes;

/**
 * Defines the interface that all RelaxNG pattern handlers must implement.
 */
public interface PatternHandler {
    /**
     * The result comes back as object to text and end; the attributes are cleared for reuse once
     * this returns.
     */
    Object start(ParserContext parserContext, RelaxNGState relaxNGState,
            ValidationContext validationContext, Attributes attributes,
            Object parent) throws TLException;

    void text(ParserContext parserContext, RelaxNGState relaxNGState,
            ValidationContext validationContext, Object parent,
            Object object, CharArrayReference textReference, boolean isComplete)
            throws TLException;

    void end(ParserContext parserContext, RelaxNGState relaxNGState,
            ValidationContext validationContext, Object parent, Object object)
            throws TLException;

    /**
     * When true, text chunks are buffered and text gets one complete call.
     */
    boolean isCompleteTextRequired();
}
