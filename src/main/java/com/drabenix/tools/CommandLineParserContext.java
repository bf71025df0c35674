package com.drabenix.tools;

import com.drabenix.error.TLMessageEnabled;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.parser.ParserOptions;
import com.drabenix.xml.types.XSBoolean;

/**
* Subclass of DefaultParserContext for commandline tools.  This
* class just overrides the addMessage and getOption methods as 
* these are the only methods that are different.
*/
public class CommandLineParserContext extends DefaultParserContext {
    /**
    * Create a default parser context object with a new QNameTable.
    */
    public CommandLineParserContext() {
        this(new QNameTable());
    }

    /**
    * Create a default parser context using a pre-loaded QNameTable.
    */
    public CommandLineParserContext(QNameTable nameTable) {
        super(nameTable);
    }

    /**
    * Writes messages to standard error (System.err) and returns
    * false for fatal messages.
    */
    public final boolean addMessage(int priority, TLMessageEnabled message) {
        // Any priority other than 1, 2, 4 or 16 throws inside preamble, so the message is never
        // printed.
        preamble(priority);
        System.err.println(java.text.MessageFormat.format(message.getMessage(), message.getArgs()));
        // Only priority 1 returns false. Errors, warnings and debug messages all return true.
        return (priority != 1);
    }

    /**
    * Return null as this class does not support a central location 
    * to store/retrieve options.  The exception is for the 
    * ParserOptions.TRACK_LINE_NUMBERS option which always returns true to
    * make sure line numbers are available when validating documents
    * from the commandline.
    */
    public CharArrayReference getOption(QName option) {
        // With assertions disabled, a null option is not caught here and fails at equals with a
        // NullPointerException.
        assert option != null : "DefaultParserContext::getOption(): option is null.";
        if(option.equals(ParserOptions.TRACK_LINE_NUMBERS)) {
            return(XSBoolean.TRUE);
        }
        return(null);
    }

    private void preamble(int priority) {
        switch(priority) {
        case 1: System.err.print("[fatal]: "); break;
        case 2: System.err.print("[error]: "); break;
        case 4: System.err.print("[warning]: "); break;
        case 16: System.err.print("[debug]: "); break;
        // Unknown priorities stop addMessage before anything reaches standard error.
        default: throw new RuntimeException("unknown priority");
        }    
    }
}
