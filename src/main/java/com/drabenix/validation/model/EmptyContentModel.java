package com.drabenix.validation.model;

import com.drabenix.error.ValidationException;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ContentModel;
import com.drabenix.validation.ContentModelState;
import com.drabenix.validation.Element;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.exception.ValidationConstraint;

import java.util.Collection;

/**
 * Content model of empty or simple content: it accepts no child element and
 * is always complete. A single shared instance serves every component.
 */
public final class EmptyContentModel implements ContentModel
{

    //
    // Fields
    //

    /** The shared instance. */
    private static final EmptyContentModel INSTANCE = new EmptyContentModel();

    /** The state of an empty model never changes, so one instance is shared. */
    private static final ContentModelState STATE = new ContentModelState()
    {
        public int getProcessingModel()
        {
            return ValidationDocument.STRICT;
        }

        public Element getCurrentScope()
        {
            return null;
        }
    };



    //
    // Constructors
    //

    /** Private constructor: use getInstance. */
    private EmptyContentModel()
    {
    } // <init>()

    /**
     * Returns the shared empty content model.
     *
     * @return The empty content model.
     */
    public static ContentModel getInstance()
    {
        return INSTANCE;
    } // getInstance():ContentModel



    //
    // ContentModel methods
    //

    /**
     * Rejects every element: an empty model has no child.
     *
     * @throws ValidationException <em>cvc-complex-type.2.1</em> - illegal content model.
     */
    public void accept(final ValidationContext validationContext,
                       final SchemaComponent scope,
                       final ContentModelState state,
                       final QName qname)
        throws ValidationException
    {
        validationContext.error(
            ValidationConstraint.illegalContentModel(
                (scope != null && scope.getName() != null)
                    ? scope.getName().toString() : String.valueOf(scope),
                qname.toString()));
    } // accept(ValidationContext,SchemaComponent,ContentModelState,QName)

    /**
     * Returns the shared, immutable state.
     *
     * @return The state of the empty model.
     */
    public ContentModelState newContext()
    {
        return STATE;
    } // newContext():ContentModelState

    /**
     * No element is declared in an empty model.
     *
     * @return Always false.
     */
    public boolean find(final Collection nodes,
                        final QName qname,
                        final SchemaComponent op)
    {
        return false;
    } // find(Collection,QName,SchemaComponent):boolean

    /**
     * An empty model is complete without any child.
     */
    public void complete(final ValidationContext validationContext,
                         final SchemaComponent op,
                         final ContentModelState state)
    {
        // Nothing is required.
    } // complete(ValidationContext,SchemaComponent,ContentModelState)

} // class EmptyContentModel
