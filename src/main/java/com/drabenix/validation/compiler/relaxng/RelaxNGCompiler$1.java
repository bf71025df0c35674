/*
 * An empty package-private class with no fields or methods.
 */
package com.drabenix.validation.compiler.relaxng;

class RelaxNGCompiler$1 {
}
