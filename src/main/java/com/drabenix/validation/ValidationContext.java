package com.drabenix.validation;

import com.drabenix.error.TLException;
import com.drabenix.error.TLMessageEnabled;
import com.drabenix.error.ValidationException;
import com.drabenix.parser.Entity;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.PrefixMapping;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.exception.ExceptionContext;
import com.drabenix.util.log.ErrorPriority;
import com.drabenix.util.xml.DataTypes;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.key.IDKeyGroup;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.TypedValueFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * The ValidationContext class contains the runtime validation state of a
 * validation instance. A ValidationContext instance may be thought of as
 * a "virtual document" which contains the components of a given validation.
 * The context instance may also be used to report errors incurred during
 * the validation of the document.
 */
public class ValidationContext implements ExceptionContext
{
    /**
     * Constructs a validation context.
     * 
     * @param parserContext The parser context
     */
    public ValidationContext(ParserContext parserContext)
    {
        // A null output sequence means errors are only recorded in the parser context and never
        // sent to an output sequence.
        this(parserContext, null, null);
    }
    

    /**
     * Constructs a validation context.
     * 
     * @param parserContext The parser context
     * @param doc The validation document
     */
    public ValidationContext(ParserContext parserContext,
                             ValidationDocument doc)
    {
        this(parserContext, null, doc);
    }
    /**
     * Constructs a validation context.
     * 
     * @param parserContext The parser context
     * @param writeStream The output sequence that is notified of errors
     * @param doc The validation document
     */  
    public ValidationContext(ParserContext parserContext,
                             OutputSequence writeStream,
                             ValidationDocument doc)
    {
        // Only checked with assertions enabled. Otherwise a null parser context fails on first
        // use.
        assert parserContext != null :
            "ValidationContext(): parserContext is null."; //$NON-NLS-1$

        m_parserContext = parserContext;
        m_typedValues = null;
        m_outputSequence = writeStream;
        m_validationDocument = doc;
        // ID validation is on unless enableIDValidation(false) is called.
        m_isIDValidationEnabled = true;
    }
    
    /**
     * Adds a message to this context. As a convenience for validation writers,
     * those messages that indicate errors will cause an increment to the error
     * count of this context.
     * <p>
     * Note: It is possible for the addMessage method to return false even if
     * the specified message is added to the context. This indicates that the
     * <em>warning threshold</em> has been exceeded. The warning threshold
     * specifies the number of warnings that are added to the context before
     * the situation of "<em>too many errors</em>" arises. Summarily, the
     * difference between a false return value and an exception is that a false
     * return value means that the message was added, while an exception
     * indicates that the message was  <em>not</em> added.
     * 
     * @param priority The registered priority value
     * @param message The message to add
     * @return False indicates the message caused the warning or error
     * threshold to be exceeded.
     */
    public final boolean addMessage(int priority, TLMessageEnabled message)
    { 
        // 2 = error, 1 = fatal
        if (priority == 2 || priority == 1)
            m_errorCount++;        
        // The error count has already been incremented for priorities 2 and 1, so it counts the
        // message even when the parser context rejects it. Priorities 4, 8 and 16 are never
        // counted.
        return m_parserContext.addMessage(priority, message);
    }
    
    /**
     * Gets the parser context for this validation context. This method should
     * be used sparingly as it is intended as a low-level method that provides
     * access to structural information about the document. This interface
     * hides these details from the client and make the information available
     * through the validation context APIs.
     * 
     * @return The parser context for this validation context
     */
    public final ParserContext getParserContext()
    {
        return m_parserContext;
    }
    
    /**
     * Gets the total number of errors incurred during the course of this
     * validation context.
     * 
     * @return The total number of errors incurred by this validation context
     */
    public final int getErrorCount()
    {
        return m_errorCount;
    }

    /**
     * Gets the in-scope prefixes for the validation context.
     * 
     * @return The in-scope prefixes
     */    
    public final PrefixMapping getInScopePrefixes()
    {
        return m_parserContext.getPrefixMapping();
    }

    /**
     * Gets the QNameTable of this validation context.
     * 
     * @return The QNameTable for this context
     */
    public final QNameTable getNameTable()
    {
        return m_parserContext.getNameTable();
    }
    
    /**
     * Gets the IDGroup for the context. The IDGroup is an instance of KeyGroup
     * that keeps track of XML ID and IDREF types as elements are validated.
     * 
     * @return The IDGroup for this context
     */
    public final KeyGroup getIDGroup()
    {
        // Created on first request. postValidate verifies IDs only if this has been called, so a
        // context that never asked for the group has nothing to verify.
        if (m_idGroup == null)
            m_idGroup = new IDKeyGroup();
        
        return m_idGroup;
    }
    
    /**
     * {@inheritDoc}
     */
    public TypedValue getTypedValue(int dataType)
    {
        // One slot per entry in DataTypes.NAMES. Each typed value is created on first request and
        // reused, so every caller asking for the same data type shares one instance.
        if (m_typedValues == null)
            m_typedValues = new TypedValue[DataTypes.NAMES.length];
        
        // With assertions disabled, an out-of-range dataType throws ArrayIndexOutOfBoundsException
        // at the next line.
        assert dataType >= 0 && dataType < m_typedValues.length :
            "ValidationContext::getTypedValue(): dataType out of bounds."; //$NON-NLS-1$

        if (m_typedValues[dataType] == null)
            m_typedValues[dataType] = TypedValueFactory.typedValueFor(dataType);
        
        return m_typedValues[dataType];
    }
    
    /**
     * Adds an entity to the context mapping table.
     * 
     * @param e The entity to add; must not be null.
     */
    public final void addEntity(Entity e)
    {
        assert e != null :
            "ValidationContext::addEntity(): entity is null."; //$NON-NLS-1$
        
        if (m_entities == null)
            m_entities = new HashMap();
        
        // Keyed by entity name, so adding a second entity with the same name replaces the first.
        m_entities.put(e.getName(), e);        
    }
    
    /**
     * Gets the entity with the specified name.
     * 
     * @param name The name of the entity to retrieve; must not be null
     */
    public final Entity getEntity(CharArrayReference name)
    {
        assert name != null :
            "ValidationContext::getEntity(): name is null."; //$NON-NLS-1$
        
        if (m_entities != null)
            return (Entity)m_entities.get(name);
        
        return null;
    }
    
    /**
     * Gets the notation with the specified name.
     * 
     * @param name The name of the notation to retrieve; must not be null
     */
    public final Notation getNotation(QName name)
    {
        Notation notation = null;
        // Notations from the validation document take precedence. The context's own table is
        // consulted only when the document has none by that name.
        if (m_validationDocument != null)
            notation = m_validationDocument.getNotation(name);

        if (notation == null && m_notations != null)
            notation = (Notation)m_notations.get(name);
        
        return notation;
    }
    
    /**
     * Flushes this validation context. After flushing, the context is as in
     * its initial state before any validation (i.e., all entities, key values,
     * and ID values have been flushed).
     */
    public final void flush()
    {
        // Resets ID values, entities, the error count and the standalone flag. The fatal-error
        // count, notations, typed values, the DTD flag and the forceExceptions flag keep their
        // values.
        if (m_idGroup != null)
            m_idGroup.flush();
        if (m_entities != null)
            m_entities.clear();
        m_errorCount = 0;
        m_isStandalone = false;
    }
    
    /**
     * Adds a warning message to the context.
     * 
     * @param warning The warning message
     * @throws TLException If the warning overflows the warning threshold
     */
    public final void warning(TLException warning)
        throws TLException
    {
        // Goes straight to the parser context, so the error count is not changed. The warning
        // itself is thrown when the parser context rejects it.
        if (!m_parserContext.addMessage(4, warning))
            throw warning;
    }
        
    /**
     * Adds an error message to the context.
     * 
     * @param err The error to add
     * @throws ValidationException If the error overflows the error threshold
     */
    public final void error(ValidationException err)
        throws ValidationException
    {
        err.promote();
        boolean throwError = false;
        // With forceExceptions set, the short-circuit skips the parser context entirely. The error
        // is then neither recorded nor sent to the output sequence, only thrown. The fatal count
        // grows once for each error that will be thrown.
        if (m_forceExceptions || !m_parserContext.addMessage(2, err))
        {
            throwError = true;
            m_fatalErrors++;
        }

        // The output sequence is notified even when the threshold was already exceeded. The only
        // exception is when exceptions are forced.
        if (m_outputSequence != null && !m_forceExceptions)
        {
            try
            {
                m_outputSequence.notify(ErrorPriority.ERROR, err);
            }
            catch (TLException tle)
            {
                // Guards against counting the same error twice when both the threshold and the
                // notification fail.
                if (!throwError)
                    m_fatalErrors++;
                // The TLException from the output sequence is discarded, and the original error is
                // what gets thrown.
                throwError = true;                                 
            }
        }
        
        if (throwError)
            throw err;
    }
    
    /**
     * Adds an fatal, non-validation error message to the context.
     * 
     * @param err The error to add
     * @throws ValidationException If the error overflows the error threshold
     */
    public final void fatal(ValidationException err)
        throws ValidationException
    {
        // Same flow as error(ValidationException), but recorded at priority 1. Like error, it
        // bypasses addMessage, so getErrorCount does not include it.
        err.promote();
        boolean throwError = false;
        if (m_forceExceptions || !m_parserContext.addMessage(1, err))
        {
            throwError = true;
            m_fatalErrors++;
        }

        if (m_outputSequence != null && !m_forceExceptions)
        {
            try
            {
                m_outputSequence.notify(ErrorPriority.ERROR, err);
            }
            catch (TLException tle)
            {
                if (!throwError)
                    m_fatalErrors++;
                throwError = true;                
            }
        }
        
        if (throwError)
            throw err;
    }
    
    /**
     * Adds an fatal, non-validation error message to the context.
     * 
     * @param err The error to add
     * @throws TLException If the error overflows the error threshold
     */
    public final void fatal(TLException err)
        throws TLException
    {
        // Same flow as fatal(ValidationException), for a general TLException.
        err.promote();
        boolean throwError = false;
        if (m_forceExceptions || !m_parserContext.addMessage(1, err))
        {
            throwError = true;
            m_fatalErrors++;
        }

        if (m_outputSequence != null && !m_forceExceptions)
        {
            try
            {
                m_outputSequence.notify(ErrorPriority.ERROR, err);
            }
            catch (TLException tle)
            {
                if (!throwError)
                    m_fatalErrors++;
                throwError = true;                                 
            }
        }
        
        if (throwError)
            throw err;
    }

    /**
     * Adds an error message to the context.
     * 
     * @param err The error to add
     * @throws TLException If the error overflows the error threshold
     */
    public final void error(TLException err)
        throws TLException
    {
        // Same flow as error(ValidationException), for a general TLException.
        err.promote();
        boolean throwError = false;
        if (m_forceExceptions || !m_parserContext.addMessage(2, err))
        {
            throwError = true;
            m_fatalErrors++;
        }

        if (m_outputSequence != null && !m_forceExceptions)
        {
            try
            {
                m_outputSequence.notify(ErrorPriority.ERROR, err);
            }
            catch (TLException tle)
            {
                if (!throwError)
                    m_fatalErrors++;
                throwError = true;                                 
            }
        }
        
        if (throwError)
            throw err;
    }
    
    /**
     * Adds an informational message to the context.
     * 
     * @param information The information to add
     * @throws TLException If the information overflows the information
     * threshold
     */
    public final void info(TLException information)
        throws TLException
    {
        // Routed through addMessage, but priority 8 does not change the error count.
        if (!addMessage(8, information))
            throw information;
    }

    /**
     * Adds a debug message to the context.
     * 
     * @param debugMessage The debug message
     * @throws TLException If the debug message overflows the threshold
     */
    public final void debug(TLException debugMessage)
        throws TLException
    {
        // Routed through addMessage, but priority 16 does not change the error count.
        if (!addMessage(16, debugMessage))
            throw debugMessage;
    }
    
    /**
     * Causes all errors to be promoted to an exceptional state. Some errors
     * in the system are controlled by the threshold.
     * 
     * @param forceExceptions If true, cause all errors to throw. Otherwise,
     * see above.
     * @return The previous value of the flag
     */
    public final boolean forceExceptions(boolean forceExceptions)
    {
        // The previous value is returned so a caller can restore it after a forced section.
        boolean old = m_forceExceptions;
        m_forceExceptions = forceExceptions;
        return old;
    }
    
    /**
     * Performs any required post-validation steps, such as verifying that all
     * xml:id and xml:idref values map correctly.
     */
    public final void postValidate()
        throws ValidationException
    {
        if (m_idGroup != null)
            m_idGroup.verify(this);
    }
    
    /**
     * Gets the number of errors that were thrown while processing the document
     * being validated.
     */
    public final int getFatalErrorCount()
    {
        return m_fatalErrors;
    }
    
    /**
     * Enables or disables ID validation on the document.
     */
    public final void enableIDValidation(boolean value)
    {
        m_isIDValidationEnabled = value;
    }
    
    /**
     * Returns true if ID validation is enabled for this document.
     */
    public final boolean isIDValidationEnabled()
    {
        return m_isIDValidationEnabled;
    }
    
    /**
     * Adds a notation instance to this context's notation table.
     * 
     * @param notation The notation to add; must not be null.
     */
    public final void addNotation(Notation notation)
    {
        assert notation != null :
            "ValidationContext::addNotation(): notation is null."; //$NON-NLS-1$

        if (m_notations == null)
            m_notations = new HashMap();
        
        // Keyed by notation name, so a later notation with the same name replaces the earlier one.
        m_notations.put(notation.getName(), notation);
    }
    
    /**
     * Maps a namespace URI to a prefix in the in-scope prefix mapping.
     * 
     * @param prefix The prefix to map
     * @param namespaceURI The URI to which the prefix refers
     * @param level The prefix mapping level at which the association is valid
     */
    public final void mapNamespace(CharArrayReference prefix,
                                   CharArrayReference namespaceURI,
                                   int level)
    {
        assert namespaceURI != null :
            "ValidationContext::mapNamespace(): namespace is null."; //$NON-NLS-1$

        PrefixMapping mapping = m_parserContext.getPrefixMapping();
        // Stores the results of copy(true), not the caller's references. The level is passed one
        // lower than given, so level 3 is stored at 2.
        mapping.put(this,
            (prefix != null) ? prefix.copy(true) : null,
            namespaceURI.copy(true), level - 1);
    }

    /**
     * Removes prefix mappings to the specified scope.
     */
    public final void scopeNamespaces(int scope)
    {
        m_parserContext.getPrefixMapping().unwind(this, scope);
    }
    
    /**
     * Gets the parsed representation of the document of this context.
     */
    public final ValidationDocument getValidationDocument()
    {
        return m_validationDocument;
    }
    
    /**
     * Marks this context as being standalone. Standalone contexts do not model
     * a full schema and thus may contain issues that would otherwise be caught.
     */
    public final void markStandalone(boolean standalone)
    {
        m_isStandalone = standalone;
    }
    
    /**
     * Returns true if validation is performed on a document-only basis.
     */
    public final boolean isStandalone()
    {
        return m_isStandalone;
    }
    
    /**
     * Marks this context as being DTD based. A DTD-based context has no type
     * information, so no attribute or element normalization should be
     * performed.
     */
    public final void markIsDTDBased(boolean dtdBased)
    {
        m_isDTDBased = dtdBased;
    }
    
    /**
     * Returns true if a DTD was used to model the type system for this instance.
     */
    public final boolean isDTDBased()
    {
        return m_isDTDBased;
    }
    
    protected final ParserContext m_parserContext;
    protected KeyGroup m_idGroup;

    private TypedValue[] m_typedValues;
    private Map m_entities;
    private boolean m_forceExceptions;
    private int m_errorCount;
    private int m_fatalErrors;
    private boolean m_isIDValidationEnabled;
    private final OutputSequence m_outputSequence;
    private Map m_notations;
    private final ValidationDocument m_validationDocument;
    private boolean m_isStandalone;
    private boolean m_isDTDBased;

    static Class validationContextClass;

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe)
        {
            // Converts the checked exception into an Error so callers need no handler. Only the
            // message is carried over.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
