package com.drabenix.validation.compiler.relaxng.pattern;

/**
 * Declares no members and implements no PatternHandler callbacks.
 */
public class ChoiceHandler
{
}
