/*
 * Resolves an external entity by treating the source location text as a URL, opening a connection
 * to it and binding the connection's input stream to the entity. A malformed location or an I/O
 * failure while opening is rethrown as the schema import error from
 * SchemaRepresentationConstraint, carrying the exception message and the location.
 */
package com.drabenix.parser;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.exception.SchemaRepresentationConstraint;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Resolves external entities by opening their location as a URL.
 */
public class DefaultEntityResolver implements EntityResolver {
  //~ Methods ;
	public void resolve(ExternalEntity entity, CharArrayReference sourceLocation) 
    throws TLException {
        
        try {
            URL url = new URL(sourceLocation.toString());
			URLConnection connection = url.openConnection();
            entity.bind(connection.getInputStream());
        } 
        catch (MalformedURLException e) {
            throw SchemaRepresentationConstraint.importSchemaError(
                e.getMessage(), sourceLocation.toString()
            );
        } 
        catch (IOException e) {
            throw SchemaRepresentationConstraint.importSchemaError(
                e.getMessage(), sourceLocation.toString()
            );
        }
  }
}
