package com.drabenix.validation.compiler.dtd;

import com.drabenix.parser.DefaultEntityResolver;
import com.drabenix.parser.dtd.DTDParser;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.xml.parser.DefaultParserContext;

import java.io.IOException;
import java.io.InputStream;

/**
 * Compiles an external DTD into a <code>ValidationDocument</code>. The DTD is
 * read by a <code>DTDParser</code> whose declarations are built into a symbol
 * table, which is then compiled. Every name, including the names in the content
 * models the parser builds, comes from the document's <code>QNameTable</code>;
 * an instance parse must use that same table (see
 * <code>ValidationDocument.getQNameTable()</code>), because content models
 * match names by identity.
 * <p>
 * Errors in the DTD are thrown: a malformed declaration as a
 * <code>WellFormedException</code> with its position, and an invalid one (for
 * example an ID attribute with a fixed value, or an ambiguous content model) as
 * a <code>ValidationException</code>, since the parser context makes the first
 * error fatal.
 */
public class DTDCompiler
{
    /** The DTD to compile. */
    private final InputStream m_dtd;

    /** The name table of the compiled document. */
    private final QNameTable m_nameTable;

    /**
     * Creates a compiler for the DTD in the stream.
     *
     * @param dtd the external DTD
     */
    public DTDCompiler(InputStream dtd)
    {
        assert dtd != null : "DTDCompiler(): dtd is null.";

        m_dtd = dtd;
        m_nameTable = new QNameTable();
    }

    /**
     * Parses the DTD and compiles its declarations.
     *
     * @return the compiled document
     * @throws Exception an I/O error, or an error in the DTD
     */
    public ValidationDocument compile() throws Exception
    {
        DTDSymbolTable symbols = new DTDSymbolTable(m_nameTable);
        ValidationContext context = new ValidationContext(new DefaultParserContext(m_nameTable), symbols);

        DTDParser parser = new SharedNameParser(m_dtd, m_nameTable);
        // External parameter entities are opened from absolute system ids; the DTD has no base URI.
        parser.setEntityResolver(new DefaultEntityResolver());
        parser.setDelegate(new DTDSymbolBuilder(context, symbols));
        parser.parse();

        symbols.compile(context);
        return symbols;
    }

    /**
     * A DTD parser that interns the names of the content models in a given
     * table instead of a table of its own.
     */
    private static final class SharedNameParser extends DTDParser
    {
        SharedNameParser(InputStream dtd, QNameTable nameTable) throws IOException
        {
            super(dtd);
            m_nameTable = nameTable;
        }
    }
}
