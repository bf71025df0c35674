package com.drabenix.xml.parser.validation;

import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.parser.ParserContext;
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
        // Unlike the InputStream form with a context, the caller's context goes only to the
        // parser. The validating sequence is built from the document and chain alone.
        super(new ValidatingOutputSequence(validationDocument, chain), input,
                context);
    }
}
