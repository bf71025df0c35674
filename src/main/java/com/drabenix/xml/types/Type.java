package com.drabenix.xml.types;

/**
 * Marker for the schema types that values are validated against (schema
 * components implement it).
 */
public interface Type
{
}
