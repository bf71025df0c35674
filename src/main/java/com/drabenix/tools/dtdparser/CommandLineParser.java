/*
 * Parses a single DTD file named on the command line and reports any failure on standard error.
 * The file's absolute parent directory becomes a file URI that serves as the base URI of a
 * DefaultParserContext. An entity resolver set on the DTDParser reads each external entity through
 * that context, so relative system ids resolve against the DTD's own directory. Each outcome ends
 * in the finally block, which closes the input stream.
 */
package com.drabenix.tools.dtdparser;

import com.drabenix.error.TLException;
import com.drabenix.parser.dtd.DTDParser;
import com.drabenix.util.exception.ChainableException;
import com.drabenix.xml.parser.DefaultParserContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;

public final class CommandLineParser {
    private CommandLineParser() {}

    public static void main(String arg[]) {
        // Exactly one argument is accepted. With none or with extra arguments, only the usage line
        // is printed.
        if (arg.length != 1) {
            System.err.println("usage: xmlparser <input-file-name>");
            return;
        }

        FileInputStream in = null;
        try {
        
            String baseURI;
            File file = new File(arg[0]).getAbsoluteFile();
            if (file.getParent().charAt(0) == '/') {
                baseURI = "file://" + file.getParent();
            } else {
                baseURI = "file:///" + file.getParent();
            }

            in = new FileInputStream(file);

            DefaultParserContext context = new DefaultParserContext(baseURI);
            DTDParser parser = new DTDParser(in);
            // External parameter entities are read through the context, which resolves a relative
            // system id against the base URI.
            parser.setEntityResolver((entity, systemId) -> {
                // A read failure is rethrown as a TLException so it leaves the resolver and ends
                // the parse.
                try { entity.bind(context.read(systemId)); } catch (IOException e) { throw new TLException(e); }
            });
            parser.parse();
 
        } catch (ChainableException e) {
        
            StringBuffer buffer = new StringBuffer();
            // The exception's message is a MessageFormat pattern, and getArgs() fills its
            // placeholders.
            MessageFormat format = new MessageFormat(e.getMessage());
            format.format(e.getArgs(), buffer, null);
            System.err.println(buffer.toString());
            System.err.println();
             
        } catch (IOException e) {
        
            e.printStackTrace(System.err);
            System.err.println("Failed to open file: " + arg[0]);
          
        } catch (Throwable e) { 
        
            System.err.println("DTD document error.");
            e.printStackTrace(System.err);
          
        } finally {
            // The close runs even when the parse failed. A failure while closing is ignored so it
            // cannot hide the error already printed.
            try {
                if (in != null) {
                   in.close();
                }
            } catch (IOException e) {}
        }
    }


}
