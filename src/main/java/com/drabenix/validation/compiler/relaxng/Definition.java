/*
 * An empty class with no fields, methods or declared supertype.
 */
package com.drabenix.validation.compiler.relaxng;

public class Definition {
}
