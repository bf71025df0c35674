package com.drabenix.xml.io;

import com.drabenix.error.TLException;
import com.drabenix.error.TLMessageEnabled;
import com.drabenix.error.ValidationException;
import com.drabenix.parser.Entity;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.PrefixMapping;
import com.drabenix.parser.markup.AttributeMarkup;
import com.drabenix.parser.markup.DocTypeMarkup;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.Strings;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.buffer.BufferAllocator;
import com.drabenix.util.log.Priority;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.Attribute;
import com.drabenix.validation.AttributeModel;
import com.drabenix.validation.BasicTypes;
import com.drabenix.validation.ContentModel;
import com.drabenix.validation.ContentModelState;
import com.drabenix.validation.Element;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.KeyGroup;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.WildcardModel;
import com.drabenix.validation.XSI;
import com.drabenix.validation.key.ComponentVerifier;
import com.drabenix.validation.key.IdentityConstraint;
import com.drabenix.validation.key.KeyPattern;
import com.drabenix.validation.model.EmptyContentModel;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.xml.parser.validation.ValidatingXMLParser;
import com.drabenix.xml.types.TypedValue;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A validating filter in front of another OutputSequence. It checks the parse events against a
 * ValidationDocument (element declarations and content models, xsi:type and xsi:nil, attribute
 * uses and defaults, simple values, identity constraints, IDs and IDREFs) and hands every event
 * on to the wrapped sequence, with its type annotation filled in.
 * <p>
 * A start tag is held back until its namespaces and attributes are all in, so that the element
 * and its attributes are passed on annotated, followed by the default attributes. An event at
 * depth d ends the open elements at depth d and deeper; an element's simple value is checked
 * then, and its typed value kept in the element's annotation. Validity errors go through a
 * ValidationContext to the parser context; when a ValidatingXMLParser drives this sequence they
 * carry the line and column of the start tag, of the content, or of the end of the element.
 */
public class ValidatingOutputSequence implements OutputSequence
{
    /**
     * Creates a sequence reporting to a DefaultParserContext on the document's name table, which
     * throws the first error. The document element must be declared.
     *
     * @param document the ValidationDocument to validate against
     * @param outputSequence the sequence receiving the events
     */
    public ValidatingOutputSequence(ValidationDocument document, OutputSequence outputSequence)
    {
        this(new DefaultParserContext(document.getQNameTable()), document, outputSequence,
             ValidationDocument.STRICT);
    }

    /**
     * Creates a sequence reporting to the given parser context.
     *
     * @param parserContext the context receiving the validity errors
     * @param document the ValidationDocument to validate against
     * @param outputSequence the sequence receiving the events
     * @param processingModel how the document element is assessed: ValidationDocument.STRICT
     * (0, it must be declared), LAX (validated if declared) or SKIP (not validated)
     */
    public ValidatingOutputSequence(ParserContext parserContext, ValidationDocument document,
                                    OutputSequence outputSequence, int processingModel)
    {
        m_document = document;
        m_outputSequence = outputSequence;
        m_processingModel = processingModel;
        m_context = new LocatingContext(parserContext);
        // The context notifies this sequence, which passes the located error on.
        m_validationContext = new ValidationContext(m_context, this, document);
        m_frames = new ArrayList();
        m_items = new ArrayList();
        m_seen = new ArrayList();
        m_scopes = new ArrayList();
        m_selections = new ArrayList();
        m_path = new QName[16];
        m_names = new QName[17];
        m_line = -1;
        document.initContext(m_validationContext);
    }

    /**
     * Sets the parser whose position locates the validity errors.
     *
     * @param parser the parser feeding this sequence
     */
    public void setParser(ValidatingXMLParser parser)
    {
        m_parser = parser;
    }

    /**
     * @param name an entity name
     * @return the entity that the ValidationDocument declares under the name (a DTD given apart
     *         from the document declares its entities there), or null
     */
    public Entity getEntity(CharArrayReference name)
    {
        return m_validationContext.getEntity(name);
    }

    //
    // OutputSequence methods
    //

    public void identify(CharArrayReference documentURI) throws TLException
    {
        m_outputSequence.identify(documentURI);
    }

    /**
     * The document's name table, so that a producer interning its names there hands on names the
     * content models know.
     */
    public QNameTable getNameTable()
    {
        return m_document.getQNameTable();
    }

    /**
     * Starts a new document: the state of a previous one (IDs, open elements) is dropped.
     */
    public void storeDocument(CharArrayReference origin) throws TLException
    {
        advance();
        m_frames.clear();
        m_scopes.clear();
        m_selections.clear();
        m_pending = null;
        m_validationContext.flush();
        m_document.initContext(m_validationContext);
        m_outputSequence.storeDocument(origin);
    }

    public void storeNamespace(int nodeId, CharArrayReference prefix, CharArrayReference namespaceURI, int depth,
                               AttributeMarkup attributeMarkup, boolean isComplete) throws TLException
    {
        if (m_pending != null)
            hold(true, nodeId, prefix, null, namespaceURI, depth, null, attributeMarkup, isComplete);
        else m_outputSequence.storeNamespace(nodeId, prefix, namespaceURI, depth, attributeMarkup, isComplete);
    }

    public void storeAttribute(int nodeId, CharArrayReference prefix, QName qName, CharArrayReference value,
                               int depth, TypeAnnotation typeAnnotation, AttributeMarkup attributeMarkup,
                               boolean isComplete) throws TLException
    {
        if (m_pending != null)
            hold(false, nodeId, prefix, qName, value, depth, typeAnnotation, attributeMarkup, isComplete);
        else m_outputSequence.storeAttribute(nodeId, prefix, qName, value, depth, typeAnnotation, attributeMarkup,
                                             isComplete);
    }

    public void storeBinary(int nodeId, CharArrayReference contentType, byte[] value, int length, int contentLength,
                            int depth, boolean isComplete) throws TLException
    {
        prepare(depth);
        m_outputSequence.storeBinary(nodeId, contentType, value, length, contentLength, depth, isComplete);
    }

    public void storeCData(int nodeId, CharArrayReference value, int depth, boolean isComplete) throws TLException
    {
        content(value, depth, !isWhiteSpace(value));
        m_outputSequence.storeCData(nodeId, value, depth, isComplete);
    }

    public void storeComment(int nodeId, CharArrayReference value, int depth, boolean isComplete) throws TLException
    {
        prepare(depth);
        m_outputSequence.storeComment(nodeId, value, depth, isComplete);
    }

    /**
     * The element is looked up and its parent's content model advanced now; its annotation is
     * completed, and the event passed on, once its attributes are in.
     */
    public void storeElement(int nodeId, CharArrayReference elementNamePrefix, QName qName, int depth,
                             ElementAnnotation annotation, boolean nil) throws TLException
    {
        prepare(depth);
        Frame frame = new Frame();
        frame.m_nodeId = nodeId;
        frame.m_prefix = (elementNamePrefix != null) ? elementNamePrefix.copy(true) : null;
        frame.m_qName = qName;
        frame.m_depth = depth;
        frame.m_annotation = (annotation != null) ? new ElementAnnotation(annotation) : new ElementAnnotation();
        frame.m_nil = nil;
        frame.m_line = m_eventLine;
        frame.m_column = m_eventColumn;
        try
        {
            declare(frame);
        }
        catch (ValidationException e)
        {
            throw located(e);
        }
        m_pending = frame;
        m_itemCount = 0;
    }

    public void storePI(int nodeId, CharArrayReference target, CharArrayReference value, int depth,
                        CharArrayReference piWhitespace, boolean isComplete) throws TLException
    {
        prepare(depth);
        m_outputSequence.storePI(nodeId, target, value, depth, piWhitespace, isComplete);
    }

    public void storeText(int nodeId, CharArrayReference value, int depth, boolean isComplete) throws TLException
    {
        content(value, depth, !isWhiteSpace(value));
        m_outputSequence.storeText(nodeId, value, depth, isComplete);
    }

    public void storeWhiteSpace(int nodeId, CharArrayReference value, int depth, boolean isComplete)
        throws TLException
    {
        content(value, depth, false);
        m_outputSequence.storeWhiteSpace(nodeId, value, depth, isComplete);
    }

    /**
     * A standalone="yes" declaration marks the validation context standalone.
     */
    public void storeXMLDeclaration(int nodeId, CharArrayReference version, CharArrayReference encoding,
                                    CharArrayReference standAlone, CharArrayReference whiteSpace) throws TLException
    {
        m_validationContext.markStandalone(YES.equals(standAlone));
        m_outputSequence.storeXMLDeclaration(nodeId, version, encoding, standAlone, whiteSpace);
    }

    public void storeDocTypeDeclaration(int nodeId, CharArrayReference name, CharArrayReference externalId,
                                        CharArrayReference markup, DocTypeMarkup docTypeMarkup, boolean isComplete)
        throws TLException
    {
        m_outputSequence.storeDocTypeDeclaration(nodeId, name, externalId, markup, docTypeMarkup, isComplete);
    }

    public void storeTypedValue(TypedValue typedValue) throws TLException
    {
        // Completes a held start tag; closes no element.
        prepare(Integer.MAX_VALUE);
        m_outputSequence.storeTypedValue(typedValue);
    }

    /**
     * Ends the open elements, checks the IDREFs against the IDs, then completes the wrapped
     * sequence.
     */
    public void setComplete() throws TLException
    {
        prepare(Integer.MIN_VALUE);
        try
        {
            m_validationContext.postValidate();
        }
        catch (ValidationException e)
        {
            throw located(e);
        }
        m_outputSequence.setComplete();
    }

    /**
     * Passes a message on; a validity error is passed on with its line and column.
     */
    public void notify(Priority priority, TLException msg) throws TLException
    {
        m_outputSequence.notify(priority, located(msg));
    }

    //
    // Event handling
    //

    /**
     * Moves the error position on to the parser's position at this event.
     */
    private void advance()
    {
        m_previousLine = m_eventLine;
        m_previousColumn = m_eventColumn;
        if (m_parser != null)
        {
            m_eventLine = m_parser.getLineNumber();
            m_eventColumn = m_parser.getLineOffset();
        }
        m_line = m_eventLine;
        m_column = m_eventColumn;
    }

    /**
     * Completes a held start tag, then ends the open elements at depth and deeper. Errors at an
     * element end take the position of the event before this one, the last inside the element.
     */
    private void prepare(int depth) throws TLException
    {
        advance();
        try
        {
            if (m_pending != null)
                endStartTag();
            m_line = m_previousLine;
            m_column = m_previousColumn;
            while (!m_frames.isEmpty() && top().m_depth >= depth)
                endElement();
            m_line = m_eventLine;
            m_column = m_eventColumn;
        }
        catch (ValidationException e)
        {
            throw located(e);
        }
    }

    /**
     * Keeps a namespace or attribute of the held start tag; chunks of a value are joined.
     */
    private void hold(boolean isNamespace, int nodeId, CharArrayReference prefix, QName name,
                      CharArrayReference value, int depth, TypeAnnotation annotation, AttributeMarkup markup,
                      boolean isComplete)
    {
        Item item = (m_itemCount > 0) ? (Item)m_items.get(m_itemCount - 1) : null;
        if (item == null || item.m_isComplete)
        {
            if (m_itemCount == m_items.size())
                m_items.add(new Item());
            item = (Item)m_items.get(m_itemCount++);
            item.m_isNamespace = isNamespace;
            item.m_nodeId = nodeId;
            item.m_hasPrefix = prefix != null;
            item.m_prefix.clear();
            if (prefix != null)
                item.m_prefix.append(prefix);
            item.m_name = name;
            item.m_depth = depth;
            // A producer may reuse its annotation for the next start tag, before this one is done.
            item.m_annotation.reset();
            if (annotation != null)
                item.m_annotation.copy(annotation);
            item.m_markup = markup;
            item.m_value.clear();
        }
        if (value != null)
            item.m_value.append(value);
        item.m_isComplete = isComplete;
    }

    /**
     * Finds the declaration of a new element: through its parent's content model, else by name.
     */
    private void declare(Frame frame) throws ValidationException
    {
        Frame parent = m_frames.isEmpty() ? null : top();
        QName name = map(frame.m_prefix, frame.m_qName);
        int model;
        Element declaration = null;
        boolean isReported = false;

        if (parent == null)
            model = m_processingModel;
        else if (parent.m_isSkipped)
            model = ValidationDocument.SKIP;
        else if (parent.m_component == null || parent.m_isLax)
            model = ValidationDocument.LAX;
        else
        {
            model = ValidationDocument.STRICT;
            if (parent.m_isNil && !parent.m_isNilReported)
            {
                parent.m_isNilReported = true;
                m_validationContext.error(invalid("cvc-elt.3.2.1", "The element {0} is nil and must be empty",
                                                  parent.m_name));
            }
            if (parent.m_state != null)
            {
                int errors = m_context.m_errorCount;
                parent.m_model.accept(m_validationContext, parent.scope(), parent.m_state, name);
                if (errors == m_context.m_errorCount)
                {
                    declaration = parent.m_state.getCurrentScope();
                    model = parent.m_state.getProcessingModel();
                }
                else
                {
                    parent.m_state = null;
                    isReported = true;
                }
            }
            // Once the content is invalid, no further error is reported for it; against a DTD,
            // where every element must be declared, an element declared nowhere still is.
            if (parent.m_state == null && !m_validationContext.isDTDBased())
                isReported = true;
            if (declaration == null && parent.m_state == null)
                declaration = m_document.getElement(name, parent.scope());
        }
        if (declaration == null && model != ValidationDocument.SKIP)
            declaration = m_document.getElement(name, null);
        if (declaration == null && model == ValidationDocument.STRICT && !isReported)
            m_validationContext.error(invalid("cvc-elt.1", "Cannot find the declaration of the element {0}", name));
        if (declaration != null && declaration.isAbstract())
            m_validationContext.error(invalid("cvc-elt.2", "The element {0} is abstract", name));

        frame.m_name = name;
        frame.m_isSkipped = model == ValidationDocument.SKIP;
        frame.m_declaration = declaration;
        if (declaration != null)
            govern(frame, declaration, declaration.getBase());

        int index = m_frames.size();
        if (index == m_path.length)
        {
            QName[] path = new QName[index << 1];
            System.arraycopy(m_path, 0, path, 0, index);
            m_path = path;
            m_names = new QName[path.length + 1];
        }
        m_path[index] = name;
        m_frames.add(frame);
    }

    /**
     * Sets the component governing the content of an element: its declaration or an xsi:type.
     */
    private void govern(Frame frame, SchemaComponent component, SchemaComponent type)
    {
        frame.m_component = component;
        frame.m_annotation.setSchemaType(type);
        // anyType without a content model of the element's own takes any content, laxly.
        frame.m_isLax = type == BasicTypes.XS_ANY_TYPE
            && (frame.m_declaration == null || frame.m_declaration.getParticleModel() == null);
        ContentModel model = component.getContentModel();
        frame.m_model = (model != null) ? model : EmptyContentModel.getInstance();
        frame.m_state = frame.m_isLax ? null : frame.m_model.newContext();
    }

    /**
     * Completes the held start tag: namespaces, xsi:type and xsi:nil, identity selections, the
     * attributes, then passes the element, its attributes and the default attributes on.
     */
    private void endStartTag() throws TLException
    {
        Frame frame = m_pending;
        m_pending = null;
        m_line = frame.m_line;
        m_column = frame.m_column;

        Item type = null;
        Item nil = null;
        for (int i = 0; i < m_itemCount; i++)
        {
            Item item = (Item)m_items.get(i);
            if (item.m_isNamespace)
                m_validationContext.mapNamespace(item.prefix(), item.m_value, frame.m_depth + 1);
            else if (XSI.URI.equals(item.m_name.getNamespaceURI()))
            {
                item.m_annotation.makeSpecialAttribute();
                if (TYPE.equals(item.m_name.getLocalName()))
                    type = item;
                else if (NIL.equals(item.m_name.getLocalName()))
                    nil = item;
            }
        }
        if (type != null && !frame.m_isSkipped)
            xsiType(frame, Strings.trim(type.m_value));
        if (nil != null && frame.m_component != null)
        {
            CharArrayReference value = Strings.trim(nil.m_value);
            boolean isNil = TRUE.equals(value) || ONE.equals(value);
            frame.m_annotation.setXSINil(Boolean.valueOf(isNil));
            if (frame.m_declaration == null || !frame.m_declaration.isNillable())
                m_validationContext.error(invalid("cvc-elt.3.1", "The element {0} is not nillable", frame.m_name));
            else frame.m_isNil = isNil;
        }

        int index = m_frames.size() - 1;
        startScopes(index);

        m_outputSequence.storeElement(frame.m_nodeId, frame.m_prefix, frame.m_qName, frame.m_depth,
                                      frame.m_annotation, frame.m_nil);
        // Each attribute is passed on as soon as it is validated: its typed value is shared by the
        // next value of the same type.
        m_seen.clear();
        for (int i = 0; i < m_itemCount; i++)
        {
            Item item = (Item)m_items.get(i);
            if (item.m_isNamespace)
                m_outputSequence.storeNamespace(item.m_nodeId, item.prefix(), item.m_value, item.m_depth,
                                                item.m_markup, true);
            else
            {
                if (!item.m_annotation.isSpecialAttribute())
                    attribute(frame, index, item);
                m_outputSequence.storeAttribute(item.m_nodeId, item.prefix(), item.m_name, item.m_value,
                                                item.m_depth, item.m_annotation, item.m_markup, true);
            }
        }
        m_itemCount = 0;
        defaults(frame, index);
    }

    /**
     * Replaces the governing type of an element by the type its xsi:type names, if that type
     * exists, may replace the declared type and is not abstract.
     */
    private void xsiType(Frame frame, CharArrayReference value) throws ValidationException
    {
        int colon = value.indexOf(':');
        CharArrayReference prefix = (colon >= 0) ? value.getSubSequence(0, colon) : null;
        CharArrayReference namespaceURI = m_validationContext.getInScopePrefixes().resolve(prefix);
        if (namespaceURI != null && namespaceURI.length() == 0)
            namespaceURI = null;
        QName name = m_document.getQNameTable().get(namespaceURI, value.getSubSequence(colon + 1, value.length()));
        SchemaComponent type = (prefix != null && namespaceURI == null) ? null : m_document.getType(name);

        Element declaration = frame.m_declaration;
        SchemaComponent declared = (declaration != null) ? declaration.getBase() : null;
        if (type == null)
            m_validationContext.error(invalid("cvc-elt.4.2", "The type {0} named by xsi:type is not declared",
                                              value.toString()));
        else if (declared != null && type != declared
                 && (!type.isDerivedFrom(declared)
                     || (type.isDerivedByExtension() && (declaration.isExtensionBlocked()
                                                          || declared.isExtensionBlocked()))
                     || (type.isDerivedByRestriction() && (declaration.isRestrictionBlocked()
                                                            || declared.isRestrictionBlocked()))))
            m_validationContext.error(invalid("cvc-elt.4.3", "The type {0} named by xsi:type cannot replace the type of {1}",
                                              name, frame.m_name));
        else if (type.isAbstract())
            m_validationContext.error(invalid("cvc-type.2", "The type {0} is abstract", name));
        else
        {
            frame.m_annotation.setXSIType(name);
            govern(frame, type, type);
        }
    }

    /**
     * Validates an attribute against its use in the attribute model, or its wildcard.
     */
    private void attribute(Frame frame, int index, Item item) throws ValidationException
    {
        SchemaComponent component = frame.m_component;
        AttributeModel model = (component != null) ? component.getAttributeModel() : null;
        if (model == null && (component == null || frame.m_isLax))
            return;

        QName name = map(item.prefix(), item.m_name);
        Attribute attribute = (model != null) ? model.getAttribute(name) : null;
        if (attribute == null || attribute.isProhibited())
        {
            WildcardModel wildcard = (model != null && attribute == null) ? model.getWildcardModel() : null;
            attribute = null;
            if (wildcard != null && wildcard.containsURI(name.getNamespaceURI()))
            {
                if (wildcard.getProcessingModel() != ValidationDocument.SKIP)
                    attribute = m_document.getAttribute(name, null);
                if (attribute == null && wildcard.getProcessingModel() != ValidationDocument.STRICT)
                    return;
            }
            if (attribute == null)
            {
                m_validationContext.error(invalid("cvc-complex-type.3.2.2",
                                                  "The attribute {0} is not allowed on the element {1}",
                                                  name, frame.m_name));
                return;
            }
        }
        m_seen.add(attribute.getName());
        attribute.validateSemantics(m_validationContext, item.m_value, item.m_annotation);
        field(index, name, item.m_annotation);
    }

    /**
     * Reports the required attributes that are missing, and passes on the default attributes.
     */
    private void defaults(Frame frame, int index) throws TLException
    {
        AttributeModel model = (frame.m_component != null) ? frame.m_component.getAttributeModel() : null;
        if (model == null)
            return;

        for (Iterator it = model.getAttributes(); it.hasNext();)
        {
            Attribute attribute = (Attribute)it.next();
            QName name = attribute.getName();
            CharArrayReference value = attribute.getDefaultValue();
            if (m_seen.contains(name) || attribute.isProhibited())
                continue;
            if (attribute.isRequired())
                m_validationContext.error(invalid("cvc-complex-type.4",
                                                  "The attribute {0} is required on the element {1}",
                                                  name, frame.m_name));
            else if (value != null)
            {
                TypeAnnotation annotation = new TypeAnnotation();
                annotation.makeDefaultAttribute();
                attribute.validateSemantics(m_validationContext, value, annotation);
                field(index, name, annotation);
                PrefixMapping mapping = m_validationContext.getInScopePrefixes();
                CharArrayReference prefix = (name.getNamespaceURI() != null)
                    ? mapping.resolveReverse(name.getNamespaceURI(), true) : null;
                // A default attribute is not in the document, so it has no node id.
                m_outputSequence.storeAttribute(-1, prefix, name, value, frame.m_depth + 1, annotation, null, true);
            }
        }
    }

    /**
     * Content of the innermost open element: simple content is collected, text elsewhere is
     * checked against the content type.
     */
    private void content(CharArrayReference value, int depth, boolean isText) throws TLException
    {
        prepare(depth);
        Frame frame = m_frames.isEmpty() ? null : top();
        if (frame == null || frame.m_component == null || frame.m_isLax)
            return;
        try
        {
            if (frame.m_isNil)
            {
                if (isText && !frame.m_isNilReported)
                {
                    frame.m_isNilReported = true;
                    m_validationContext.error(invalid("cvc-elt.3.2.1", "The element {0} is nil and must be empty",
                                                      frame.m_name));
                }
            }
            else if (frame.m_component.hasSimpleContent())
            {
                if (frame.m_text == null)
                    frame.m_text = new UnsyncStringBuffer();
                frame.m_text.append(value);
            }
            else if (isText && !frame.m_isTextReported && !frame.m_component.testOption(SchemaComponent.ALLOWS_TEXT))
            {
                frame.m_isTextReported = true;
                m_validationContext.error(invalid("cvc-complex-type.2.3",
                                                  "The element {0} cannot contain character data", frame.m_name));
            }
        }
        catch (ValidationException e)
        {
            throw located(e);
        }
    }

    /**
     * Ends the innermost open element: completes its content model, validates its simple value,
     * and closes its identity constraints and namespaces.
     */
    private void endElement() throws TLException
    {
        int index = m_frames.size() - 1;
        Frame frame = top();
        if (frame.m_component != null && !frame.m_isLax && !frame.m_isNil)
        {
            if (frame.m_state != null)
                frame.m_model.complete(m_validationContext, frame.scope(), frame.m_state);
            if (frame.m_component.hasSimpleContent())
            {
                CharArrayReference value = (frame.m_text != null) ? frame.m_text : CharArrayReference.NULL_REFERENCE;
                if (value.length() == 0 && frame.m_declaration != null && frame.m_declaration.getDefaultValue() != null)
                    value = frame.m_declaration.getDefaultValue();
                frame.m_component.validateSemantics(m_validationContext, value, frame.m_annotation);
                field(index, null, frame.m_annotation);
                // The context shares one typed value per type: the annotation keeps its own copy.
                TypedValue typedValue = frame.m_annotation.getTypedValue();
                if (typedValue != null)
                    frame.m_annotation.setTypedValue(typedValue.copyValue(true));
            }
        }

        for (int i = m_selections.size() - 1; i >= 0 && ((Selection)m_selections.get(i)).m_frame == index; i--)
        {
            Selection selection = (Selection)m_selections.remove(i);
            selection.m_verifier.verify(m_validationContext, selection.m_scope.m_group);
        }
        for (int i = m_scopes.size() - 1; i >= 0 && ((Scope)m_scopes.get(i)).m_frame == index; i--)
        {
            Scope scope = (Scope)m_scopes.remove(i);
            if (scope.m_isOwner)
                scope.m_group.verify(m_validationContext);
        }
        m_validationContext.scopeNamespaces(frame.m_depth);
        m_frames.remove(index);
    }

    //
    // Identity constraints
    //

    /**
     * Opens the identity constraints declared on a new element (a keyref shares the key group
     * of the key it refers to), then selects the element for every open constraint whose
     * selector matches it.
     */
    private void startScopes(int index)
    {
        Element declaration = ((Frame)m_frames.get(index)).m_declaration;
        if (declaration != null)
        {
            for (Iterator it = declaration.getConstraints(); it.hasNext();)
            {
                IdentityConstraint key = (IdentityConstraint)it.next();
                KeyGroup group = key.createKeyGroup();
                m_scopes.add(new Scope(key, group, index, true));
                for (Iterator references = key.getReferences(); references.hasNext();)
                    m_scopes.add(new Scope((IdentityConstraint)references.next(), group, index, false));
            }
        }
        for (int i = 0; i < m_scopes.size(); i++)
        {
            Scope scope = (Scope)m_scopes.get(i);
            KeyPattern pattern = scope.m_constraint.getKeyPattern();
            int length = index - scope.m_frame;
            if (pattern != null && pattern.matchesSelector(names(scope.m_frame + 1, length), length))
                m_selections.add(new Selection(scope, scope.m_constraint.getVerifier(), index));
        }
    }

    /**
     * Gives a typed value to the fields that match an element (attribute null) or attribute.
     */
    private void field(int index, QName attribute, TypeAnnotation annotation) throws ValidationException
    {
        TypedValue value = annotation.getTypedValue();
        for (int i = 0; value != null && i < m_selections.size(); i++)
        {
            Selection selection = (Selection)m_selections.get(i);
            KeyPattern pattern = selection.m_scope.m_constraint.getKeyPattern();
            int length = index - selection.m_frame;
            QName[] names = names(selection.m_frame + 1, length);
            if (attribute != null)
                names[length++] = attribute;
            for (int field = 0; field < pattern.getFieldCount(); field++)
            {
                if (pattern.matchesField(field, names, length, attribute != null))
                    selection.m_verifier.key(m_validationContext, field, value);
            }
        }
    }

    /**
     * The names of the open elements from start on, at the front of a scratch array.
     */
    private QName[] names(int start, int length)
    {
        System.arraycopy(m_path, start, m_names, 0, length);
        return m_names;
    }

    //
    // Helpers
    //

    private Frame top()
    {
        return (Frame)m_frames.get(m_frames.size() - 1);
    }

    /**
     * The name in the document's name table: the content models compare names by identity. A DTD
     * declares names as written, prefix included and without a namespace, so against a DTD the
     * name is looked up that way.
     */
    private QName map(CharArrayReference prefix, QName name)
    {
        QNameTable table = m_document.getQNameTable();
        if (m_validationContext.isDTDBased() && table != null)
        {
            if (prefix == null || prefix.length() == 0)
                return (name.getNamespaceURI() == null) ? map(name) : table.get(null, name.getLocalName());
            return table.get((String)null, prefix.toString() + ':' + name.getLocalName());
        }
        return map(name);
    }

    /**
     * The name in the document's name table.
     */
    private QName map(QName name)
    {
        QNameTable table = m_document.getQNameTable();
        return (table == null || table.get(name.getUniqueId()) == name) ? name : table.add(name);
    }

    /**
     * The located copy of an error this sequence reported, else the error itself.
     */
    private TLException located(TLException e)
    {
        return (e == m_context.m_reported) ? m_context.m_located : e;
    }

    private static boolean isWhiteSpace(CharArrayReference value)
    {
        for (int i = 0; i < value.length(); i++)
        {
            if (!CharacterClasses.isWhitespace(value.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * A validity error for which ValidationConstraint has no factory.
     */
    private static ValidationException invalid(String code, String pattern, Object name)
    {
        return new ValidationException(code, pattern, new Object[] { String.valueOf(name) });
    }

    private static ValidationException invalid(String code, String pattern, Object name, Object element)
    {
        return new ValidationException(code, pattern, new Object[] { String.valueOf(name), String.valueOf(element) });
    }

    //
    // Nested classes
    //

    /**
     * An open element.
     */
    private static final class Frame
    {
        int m_nodeId;
        CharArrayReference m_prefix;
        QName m_qName;
        int m_depth;
        ElementAnnotation m_annotation;
        boolean m_nil;
        int m_line;
        int m_column;

        /** The name in the document's name table. */
        QName m_name;
        Element m_declaration;
        /** The declaration or the xsi:type; null when the element is not validated. */
        SchemaComponent m_component;
        ContentModel m_model;
        /** Null once the content is invalid, or when it is not checked. */
        ContentModelState m_state;
        boolean m_isSkipped;
        boolean m_isLax;
        boolean m_isNil;
        boolean m_isNilReported;
        boolean m_isTextReported;
        UnsyncStringBuffer m_text;

        SchemaComponent scope()
        {
            return (m_declaration != null) ? m_declaration : m_component;
        }
    }

    /**
     * A namespace or attribute of the held start tag.
     */
    private static final class Item
    {
        final UnsyncStringBuffer m_prefix = new UnsyncStringBuffer();
        final UnsyncStringBuffer m_value = new UnsyncStringBuffer();
        boolean m_isNamespace;
        boolean m_hasPrefix;
        int m_nodeId;
        QName m_name;
        int m_depth;
        final TypeAnnotation m_annotation = new TypeAnnotation();
        AttributeMarkup m_markup;
        boolean m_isComplete;

        CharArrayReference prefix()
        {
            return m_hasPrefix ? m_prefix : null;
        }
    }

    /**
     * An identity constraint open on an element, with the key group its nodes go to.
     */
    private static final class Scope
    {
        final IdentityConstraint m_constraint;
        final KeyGroup m_group;
        final int m_frame;
        final boolean m_isOwner;

        Scope(IdentityConstraint constraint, KeyGroup group, int frame, boolean isOwner)
        {
            m_constraint = constraint;
            m_group = group;
            m_frame = frame;
            m_isOwner = isOwner;
        }
    }

    /**
     * An element selected by an identity constraint, collecting its field values.
     */
    private static final class Selection
    {
        final Scope m_scope;
        final ComponentVerifier m_verifier;
        final int m_frame;

        Selection(Scope scope, ComponentVerifier verifier, int frame)
        {
            m_scope = scope;
            m_verifier = verifier;
            m_frame = frame;
        }
    }

    /**
     * The parser context seen by the validation context: it counts the errors and hands every
     * ValidationException on with the line and column of the current position appended, when the
     * line is known.
     */
    private final class LocatingContext implements ParserContext
    {
        private final ParserContext m_parserContext;
        int m_errorCount;
        TLMessageEnabled m_reported;
        ValidationException m_located;

        LocatingContext(ParserContext parserContext)
        {
            m_parserContext = parserContext;
        }

        public boolean addMessage(int priority, TLMessageEnabled message)
        {
            if (priority == 1 || priority == 2)
                m_errorCount++;
            if (message instanceof ValidationException && m_line > 0)
            {
                ValidationException e = (ValidationException)message;
                Object[] args = e.getArgs();
                Object[] located = new Object[args.length + 2];
                System.arraycopy(args, 0, located, 0, args.length);
                located[args.length] = Integer.valueOf(m_line);
                located[args.length + 1] = Integer.valueOf(m_column);
                m_located = new ValidationException(e.getCode(), e.getMessage() + " at line {" + args.length
                    + ",number,#}, column {" + (args.length + 1) + ",number,#}.", located);
                if (e.isPromoted())
                    m_located.promote();
                m_reported = message;
                message = m_located;
            }
            return m_parserContext.addMessage(priority, message);
        }

        public QNameTable getNameTable()
        {
            return m_parserContext.getNameTable();
        }

        public PrefixMapping getPrefixMapping()
        {
            return m_parserContext.getPrefixMapping();
        }

        public BufferAllocator getBufferAllocator()
        {
            return m_parserContext.getBufferAllocator();
        }

        public CharArrayReference getOption(QName option)
        {
            return m_parserContext.getOption(option);
        }

        public void read(CharArrayReference uri, OutputSequence outputSequence) throws IOException, TLException
        {
            m_parserContext.read(uri, outputSequence);
        }

        public void read(CharArrayReference uri, Iterator urls, OutputSequence outputSequence)
            throws IOException, TLException
        {
            m_parserContext.read(uri, urls, outputSequence);
        }

        public InputStream read(CharArrayReference uri) throws IOException, TLException
        {
            return m_parserContext.read(uri);
        }

        public InputStream read(CharArrayReference uri, Iterator urls) throws IOException, TLException
        {
            return m_parserContext.read(uri, urls);
        }

        public CharArrayReference getBaseURI() throws TLException
        {
            return m_parserContext.getBaseURI();
        }
    }

    //
    // Fields
    //

    private static final CharString YES = new CharString("yes");
    private static final CharString TRUE = new CharString("true");
    private static final CharString ONE = new CharString("1");
    private static final CharString TYPE = new CharString(XSI.TYPE_LOCAL_NAME);
    private static final CharString NIL = new CharString(XSI.NIL_LOCAL_NAME);

    private final ValidationDocument m_document;
    private final OutputSequence m_outputSequence;
    private final int m_processingModel;
    private final LocatingContext m_context;
    private final ValidationContext m_validationContext;
    private ValidatingXMLParser m_parser;

    /** Open elements, innermost last. */
    private final ArrayList m_frames;
    /** Names of the open elements, by frame index. */
    private QName[] m_path;
    /** Scratch array for the identity constraint paths. */
    private QName[] m_names;

    /** The element whose start tag is held, or null. */
    private Frame m_pending;
    /** Namespaces and attributes of the held start tag; the first m_itemCount are in use. */
    private final ArrayList m_items;
    private int m_itemCount;
    /** Names of the attributes of the held start tag that matched an attribute use. */
    private final ArrayList m_seen;

    private final ArrayList m_scopes;
    private final ArrayList m_selections;

    /** Position given to the errors reported now; -1 when unknown. */
    private int m_line;
    private int m_column;
    private int m_eventLine = -1;
    private int m_eventColumn;
    private int m_previousLine = -1;
    private int m_previousColumn;
}
