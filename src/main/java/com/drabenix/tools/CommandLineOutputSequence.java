/*
 * Gives the command-line tools an OutputSequence that takes every parse and validation event and
 * discards it. Each store and notify method returns at once, and the name table is null. A run
 * that uses it as the sink produces no document output. CommandLineValidator passes it to
 * ValidatingXMLParser, so anything printed comes from the CommandLineParserContext and from the
 * exceptions caught in main. No state is kept, so one instance can take any number of events in
 * any order.
 */
package com.drabenix.tools;

import com.drabenix.error.TLException;
import com.drabenix.parser.markup.AttributeMarkup;
import com.drabenix.parser.markup.DocTypeMarkup;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.log.Priority;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.TypedValue;

public class CommandLineOutputSequence implements OutputSequence {

    /**
     * Nothing to set up, because no method reads or writes a field.
     */
    public CommandLineOutputSequence() {
    }

    /**
     * The notification is dropped and not rethrown, so the exception does not stop the parse at
     * this point.
     */
    public void notify(Priority priority, TLException exception) throws TLException {
        return;
    }

    /**
     * Callers get null, not a table. Code that needs names must take them from the parser context
     * or the validation document. Being final, subclasses cannot supply a table here.
     */
    public final QNameTable getNameTable() {
        return null;
    }

    public void identify(CharArrayReference documentURI) throws TLException {
        return;
    }

    /**
     * Document start and the completion signal below are ignored, so no order of calls is enforced
     * between them.
     */
    public void storeDocument(CharArrayReference documentURI) throws TLException {
        return;
    }

    public void setComplete() throws TLException {
        return;
    }

    /**
     * Namespace and attribute events are dropped along with their containerMarkup and
     * preceedsNextEvent flags.
     */
    public void storeNamespace(int nameIndex, CharArrayReference prefix, CharArrayReference namespaceURI, int depth, AttributeMarkup containerMarkup, boolean preceedsNextEvent) throws TLException {
        return;
    }

    public void storeAttribute(int nameIndex, CharArrayReference prefix, QName name, CharArrayReference value, int depth, TypeAnnotation type, AttributeMarkup containerMarkup, boolean preceedsNextEvent) throws TLException {
        return;
    }

    /**
     * The byte array is never read, so offset and length are not range-checked here.
     */
    public void storeBinary(int contentTypeIndex, CharArrayReference contentType, byte[] array, int offset, int length, int depth, boolean preceedsNextEvent) throws TLException {
        return;
    }

    public void storeCData(int index, CharArrayReference data, int depth, boolean preceedsNextEvent) throws TLException {
        return;
    }

    public void storeComment(int index, CharArrayReference data, int depth, boolean preceedsNextEvent) throws TLException {
        return;
    }

    /**
     * Element events are dropped, so the isEmpty flag and the ElementAnnotation have no effect on
     * output.
     */
    public void storeElement(int nameIndex, CharArrayReference prefix, QName name, int depth, ElementAnnotation type, boolean isEmpty) throws TLException {
        return;
    }

    public void storePI(int nameIndex, CharArrayReference target, CharArrayReference data, int depth, CharArrayReference substitution, boolean preceedsNextEvent) throws TLException {
        return;
    }

    public void storeText(int index, CharArrayReference data, int depth, boolean preceedsNextEvent) throws TLException {
        return;
    }

    public void storeWhiteSpace(int index, CharArrayReference data, int depth, boolean preceedsNextEvent) throws TLException {
        return;
    }

    /**
     * Prolog events, the XML declaration here and the doctype below, are discarded like content
     * events.
     */
    public void storeXMLDeclaration(int index, CharArrayReference version, CharArrayReference encoding, CharArrayReference standalone, CharArrayReference original) throws TLException {
        return;
    }

    public void storeDocTypeDeclaration(int nameIndex, CharArrayReference name, CharArrayReference externalId, CharArrayReference internalSubset, DocTypeMarkup containerMarkup, boolean preceedsNextEvent) throws TLException {
        return;
    }

    /**
     * Typed values from validation are dropped as well.
     */
    public void storeTypedValue(TypedValue value) throws TLException {
        return;
    }
}
