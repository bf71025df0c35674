/*
 * Checks an XML file against a DTD file, both named on the command line. The DTD is compiled first
 * into a ValidationDocument. Its QNameTable is then shared with a CommandLineParserContext, and
 * the XML is parsed by a ValidatingXMLParser. Parsed events go to a CommandLineOutputSequence,
 * which discards them, so messages are printed through the context and from caught exceptions. The
 * variable current records which file was in use, so an I/O failure names the right one. Both
 * streams are closed in the finally block.
 */
package com.drabenix.tools.dtdvalidator;

import com.drabenix.tools.CommandLineOutputSequence;
import com.drabenix.tools.CommandLineParserContext;
import com.drabenix.util.exception.ChainableException;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.validation.compiler.dtd.DTDCompiler;
import com.drabenix.xml.parser.validation.ValidatingXMLParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;

public final class CommandLineValidator {
    private CommandLineValidator() {}

    public static void main(String arg[]) {
        if (arg.length != 2) {
            System.err.println("usage: validator <input-file-name> <dtd-file-name>");
            return;
        }

        FileInputStream in = null;
        FileInputStream dtd = null;
        // If opening the XML file fails, current still holds arg[0], and the message names the XML
        // file.
        String current = arg[0];
        try {

            in = new FileInputStream(arg[0]);
            // It is set to the DTD path before that file is opened and compiled, so a failure in
            // either names the DTD.
            current = arg[1];
            dtd = new FileInputStream(arg[1]);

            DTDCompiler compiler = new DTDCompiler(dtd);
            ValidationDocument validationDocument = compiler.compile();
            // After a successful compile, any later I/O failure comes from reading the XML file.
            current = arg[0];
            // The context is built on the compiled document's QNameTable, so element and attribute
            // names from the XML resolve in the same table as the DTD's.
            ValidatingXMLParser parser = new ValidatingXMLParser(new CommandLineOutputSequence(), validationDocument, in, new CommandLineParserContext(validationDocument.getQNameTable()));
            parser.parse();
 
        } catch (IOException e) {
        
            System.err.println("Failed to open file: " + current);
        
            e.printStackTrace();
        
        } catch (ChainableException e) {
        
            e.printStackTrace();
        
            // The exception message is a MessageFormat pattern whose placeholders are filled from
            // getArgs().
            MessageFormat format = new MessageFormat(e.getMessage());
            StringBuffer buffer = format.format(e.getArgs(), new StringBuffer(), null);

            System.err.print("XML documents error: ");
            System.err.println(buffer.toString());
          
        } catch (Throwable e) { 
        
            System.err.println("XML documents error.");
            e.printStackTrace();
          
        } finally {

            // Each stream is closed on its own, so a failed close of the DTD stream does not skip
            // closing the XML stream.
            if (dtd != null) {
                try {
                    dtd.close();
                } catch (IOException e) {} 
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {}
            }
        }
    }

}
