/*
 * Declares two callbacks for schema components, both able to throw TLException: one gets a
 * definition with its attributes and name table, the other returns output for a component's
 * appinfo.
 */
package com.drabenix.validation.compiler.schema;

import com.drabenix.error.TLException;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.common.Attributes;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.xml.io.OutputSequence;

public interface ComponentAnnotator {
    void onDefinition(QNameTable nameTable, ParserContext context, SchemaComponent definition, Attributes atts)
            throws TLException;

    OutputSequence onAppInfo(ParserContext context, SchemaComponent component) throws TLException;
}
