/*
 * Builds an XML parser whose events go to a ValidatingOutputSequence that wraps the caller's
 * OutputSequence together with a compiled ValidationDocument. The InputStream and Reader
 * constructors differ only in how input is supplied. Two constructors make their own
 * DefaultParserContext from the document's QName table. The other two take a caller's context and
 * give that same object to both the wrapping sequence and the parser.
 */
package com.drabenix.parser.validation;

import com.drabenix.parser.DefaultParserContext;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.ParserException;
import com.drabenix.parser.XMLParser;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.ValidatingOutputSequence;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class ValidatingXMLParser extends XMLParser {

    public ValidatingXMLParser(OutputSequence out, ValidationDocument document, InputStream in) throws IOException, ParserException {
        // The new context is built on the document's QNameTable, so parsed names and the
        // document's names come from one table.
        super(new ValidatingOutputSequence(document, out), in, new DefaultParserContext(document.getQNameTable()));
    }

    public ValidatingXMLParser(OutputSequence out, ValidationDocument document, Reader in) throws IOException {
        super(new ValidatingOutputSequence(document, out), in, new DefaultParserContext(document.getQNameTable()));
    }

    public ValidatingXMLParser(OutputSequence out, ValidationDocument document, InputStream in, ParserContext context) throws IOException, ParserException {
        // One context instance is shared by the wrapping sequence and the parser, so messages and
        // options from both go through the caller's context.
        super(new ValidatingOutputSequence(context, document, out, 0), in, context);
    }

    public ValidatingXMLParser(OutputSequence out, ValidationDocument document, Reader in, ParserContext context) throws IOException {
        super(new ValidatingOutputSequence(context, document, out, 0), in, context);
    }

}
