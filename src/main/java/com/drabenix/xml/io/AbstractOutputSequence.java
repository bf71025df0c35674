package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.parser.markup.AttributeMarkup;
import com.drabenix.parser.markup.DocTypeMarkup;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.log.Priority;
import com.drabenix.xml.types.TypedValue;

/**
 * Base for output sequences that handle only some events. The events below are accepted and
 * dropped; the node events a subclass handles stay abstract.
 */
public abstract class AbstractOutputSequence implements OutputSequence {

    protected AbstractOutputSequence() {
        super();
    }

    public void identify(CharArrayReference documentURI) throws TLException {
        // do nothing
    }

    /**
     * Reported exceptions are dropped, not rethrown.
     */
    public void notify(Priority priority, TLException exception) throws TLException {
        // do nothing
    }

    public void storeNamespace(int nodeId, CharArrayReference prefix, CharArrayReference namespaceURI, int depth, AttributeMarkup attributeMarkup, boolean isComplete) throws TLException {
        // do nothing
    }

    public void storeXMLDeclaration(int nodeId, CharArrayReference version, CharArrayReference encoding, CharArrayReference standAlone, CharArrayReference whiteSpace) throws TLException {
        // do nothing
    }

    public void storeDocTypeDeclaration(int nodeId, CharArrayReference name, CharArrayReference externalId, CharArrayReference markup, DocTypeMarkup docTypeMarkup, boolean isComplete) throws TLException {
        // do nothing
    }

    public void storeTypedValue(TypedValue typedValue) throws TLException {
        // do nothing
    }

    public void setComplete() throws TLException {
        // do nothing
    }
}
