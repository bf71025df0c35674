package com.drabenix.xml.parser.validation;

import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.parser.Entity;
import com.drabenix.parser.ParserContext;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.ValidatingOutputSequence;
import com.drabenix.xml.parser.XMLParser;

import java.io.InputStream;
import java.io.Reader;

/**
 * Parses XML data and tests conformance to templates loaded into a
 * ValidationDocument.
 */
public class ValidatingXMLParser extends XMLParser {

    /**
     * Creates a ValidatingXMLParser with the given data.
     * <p>
     * This will create a DefaultParserContext so that all strings returned
     * will be from the ValidationDocument's QNameTable.
     * 
     * @param chain the sequence of DocumentItems to pass the parsed data items
     * @param validationDocument the ValidationDocument to read templates from.
     * @param input the data source stream
     */
    public ValidatingXMLParser(OutputSequence chain,
            ValidationDocument validationDocument, InputStream input) {
        // The chain is wrapped inside the super() call because super() must come first. Each
        // parsed item then passes through the validator before it reaches the chain. Building the
        // context from the document's QNameTable ties parsed names to that same table.
        super(new ValidatingOutputSequence(validationDocument, chain), input,
                new DefaultParserContext(validationDocument.getQNameTable()));
        ((ValidatingOutputSequence) m_outputSequence).setParser(this);
    }

    /**
     * Creates a ValidatingXMLParser with the given data.
     * <p>
     * This will create a DefaultParserContext so that all strings returned
     * will be from the ValidationDocument's QNameTable.
     * 
     * @param chain the sequence of DocumentItems to pass the parsed data items
     * @param validationDocument the ValidationDocument to read templates from.
     * @param input the data source stream
     */
    public ValidatingXMLParser(OutputSequence chain,
            ValidationDocument validationDocument, Reader input) {
        // Same wrapping and context as the InputStream form; only the input type differs.
        super(new ValidatingOutputSequence(validationDocument, chain), input,
                new DefaultParserContext(validationDocument.getQNameTable()));
        ((ValidatingOutputSequence) m_outputSequence).setParser(this);
    }

    /**
     * Creates a ValidatingXMLParser with the given data.
     * 
     * @param chain the sequence of DocumentItems to pass the parsed data items
     * @param validationDocument the ValidationDocument to read templates from.
     * @param input the data source stream
     * @param context the parser context to use
     */
    public ValidatingXMLParser(OutputSequence chain,
            ValidationDocument validationDocument, InputStream input,
            ParserContext context) {
        // The caller's context goes to both the validating sequence and the parser, so the two
        // share one context rather than one built from the QNameTable.
        super(new ValidatingOutputSequence(context, validationDocument, chain, 0),
                input, context);
        ((ValidatingOutputSequence) m_outputSequence).setParser(this);
    }

    /**
     * Creates a ValidatingXMLParser with the given data.
     * 
     * @param chain the sequence of DocumentItems to pass the parsed data items
     * @param validationDocument the ValidationDocument to read templates from.
     * @param input the data source stream
     * @param context the parser context to use
     */
    public ValidatingXMLParser(OutputSequence chain,
            ValidationDocument validationDocument, Reader input,
            ParserContext context) {
        // As in the InputStream form, the caller's context goes to both the validating sequence
        // and the parser.
        super(new ValidatingOutputSequence(context, validationDocument, chain, 0), input,
                context);
        ((ValidatingOutputSequence) m_outputSequence).setParser(this);
    }

    /**
     * Returns the line of the current parse position, which locates validity errors.
     */
    public int getLineNumber() {
        return (m_bufferingStream != null) ? m_bufferingStream.getLineNumber() : 0;
    }

    /**
     * Returns the column of the current parse position, which locates validity errors.
     */
    public int getLineOffset() {
        return (m_bufferingStream != null) ? m_bufferingStream.getLineOffset() : 0;
    }

    /**
     * An entity the document does not declare itself is looked up in the ValidationDocument,
     * where a DTD given apart from the document declares its entities.
     */
    public Entity retrieve(CharArrayReference name, boolean isParameter) {
        Entity entity = super.retrieve(name, isParameter);
        return (entity != null || isParameter)
                ? entity : ((ValidatingOutputSequence) m_outputSequence).getEntity(name);
    }
}
