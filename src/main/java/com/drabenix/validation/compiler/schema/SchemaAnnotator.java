/*
 * Holds four ComponentAnnotator slots and maps integer component types onto them. annotate writes
 * a slot and getAnnotator reads it back through the same switch, so both switches must list the
 * same codes.
 */
package com.drabenix.validation.compiler.schema;

class SchemaAnnotator {

    /**
     * Set the <code>ComponentAnnotator</code> for the specified schema
     * construct.
     * 
     * @param componentType
     * @param annotator
     */
    public void annotate(int componentType, ComponentAnnotator annotator) {
        // Codes 1 and 99 share one slot, and so do 2 and 5, so setting either code of a pair
        // replaces the annotator for both. An unlisted code is silently ignored.
        switch (componentType) {
        case 1:
        case 99:
            m_elementAnnotator = annotator;
            return;

        case 2:
        case 5:
            m_attributeAnnotator = annotator;
            return;

        case 4:
            m_simpleTypeAnnotator = annotator;
            return;

        case 3:
            m_complexTypeAnnotator = annotator;
            return;
        }
    }

    /**
     * Retrieve the <code>ComponentAnnotator</code> for the specified schema
     * construct.
     * 
     * @param componentType
     * @return
     */
    public final ComponentAnnotator getAnnotator(int componentType) {
        switch (componentType) {
        case 1:
        case 99:
            return m_elementAnnotator;

        case 2:
        case 5:
            return m_attributeAnnotator;

        case 4:
            return m_simpleTypeAnnotator;

        case 3:
            return m_complexTypeAnnotator;
        }

        // Reached for any unlisted code; a slot that was never set also yields null, so callers
        // must check the result.
        return null;

    }

    private ComponentAnnotator m_attributeAnnotator;

    private ComponentAnnotator m_elementAnnotator;

    private ComponentAnnotator m_simpleTypeAnnotator;

    private ComponentAnnotator m_complexTypeAnnotator;
}
