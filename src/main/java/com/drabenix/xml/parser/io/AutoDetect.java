package com.drabenix.xml.parser.io;

import com.drabenix.util.CharacterClasses;
import com.drabenix.util.io.UCS4BEReader;
import com.drabenix.util.io.UCS4LEReader;
import com.drabenix.util.io.UCS4Unusual2143Reader;
import com.drabenix.util.io.UCS4Unusual3412Reader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * The AutoDetect class is used to autodetect the encoding of an 
 * XMLReader.
 *
 */
public final class AutoDetect {
	
	static Class autoDetectClass;
	
	/**
	 * Autodetect the encoding of an InputStream and return an appropriate XMLReader.
	 *
	 * @param inStream The InputStream to detect encoding.
	 * @return An XMLReader with the appropriate encoding.
	 * @exception IOException Thrown if there is an error reading from the InputStream.
	 */
	public static XMLReader autoDetect(InputStream inStream) throws IOException {
		
		XMLReaderFactory factory = CharXMLReaderFactory.getInstance(); 
		
		String encoding = null;
		Reader preReader = null;
		
		int c1, c2, c3, c4;
		byte[] byteArray = new byte[4];
		
		//
		//  Read the first 4 bytes into a byte array.  If there are less than 4 
		//  bytes in the stream, assume UTF-8.
		//
		
		int numBytes = inStream.read(byteArray);
		while (numBytes >= 0 && numBytes < 4) {
			int moreBytes = inStream.read(byteArray, numBytes, 4 - numBytes);
			if (moreBytes < 0)
				break;
			numBytes += moreBytes;
		}
		
	    c1 = (numBytes > 0) ? 0xFF & byteArray[0] : -1;
	    c2 = (numBytes > 1) ? 0xFF & byteArray[1] : -1;
	    c3 = (numBytes > 2) ? 0xFF & byteArray[2] : -1;
	    c4 = (numBytes > 3) ? 0xFF & byteArray[3] : -1;
	
		//
		//  Very short document - assume it is UTF-8
		//
	
		if (numBytes < 4) {
			inStream = new ByteArrayInputStream(byteArray, 0, numBytes);
			encoding = "UTF-8";
		} 
			
		//
		//  Check for UTF-16LE
		//
	    else if ((c1 & 0xff) == 0xFF && (c2 & 0xfe) == 0xFE &&
	             (c3 != 0 || c4 != 0)) {
			inStream = new PushbackInputStream(inStream, 2);
			encoding = "UTF-16LE";
			((PushbackInputStream) inStream).unread(c4);
			((PushbackInputStream) inStream).unread(c3);
	    }       // Check for UTF-16BE
	    else if ((c1 & 0xfe) == 0xFE && (c2 & 0xff) == 0xFF &&
	             (c3 != 0 || c4 != 0)) {
			inStream = new PushbackInputStream(inStream, 2);
			encoding = "UTF-16BE";
			((PushbackInputStream) inStream).unread(c4);
			((PushbackInputStream) inStream).unread(c3);
	    }
	    else if ((c1 & 0xff) == 0xFF && (c2 & 0xfe) == 0xFE && c3 == 0 && c4 == 0) {
	    	encoding = "UCS-4LE";
	    	factory = UCS4Factory.getInstance();
	    }
	    else if ((c3 & 0xfe) == 0xFE && (c4 & 0xff) == 0xFF && c1 == 0 && c2 == 0) {
	    	encoding = "UCS4-BE";
	    	factory = UCS4Factory.getInstance();
	    }
	    else if ((c3 & 0xff) == 0xFF && (c4 & 0xfe) == 0xFE && c1 == 0 && c2 == 0) {
	    	encoding = "UCS4-2143";
	    	factory = UCS4Factory.getInstance();
	    }
	    else if ((c1 & 0xfe) == 0xFE && (c2 & 0xff) == 0xFF && c3 == 0 && c4 == 0) {
	    	encoding = "UCS4-3412";
	    	factory = UCS4Factory.getInstance();
	    }
	    
	    //
	    //  Check for the following encodings that have no byte order mark
	    //  UCS4BE, UCS4LE, UCS42143, UCS43412, UTF16BE, UTF16LE, UTF8 (ASCII)
	    //
	    
	    else if (c1 == 0 && c2 == 0 && c3 == 0 && (c4 & 0x3c) == 0x3c) {
	    	preReader = new UCS4BEReader(inStream);
	    }
	    else if ((c1 & 0x3c) == 0x3c && c2 == 0 && c3 == 0 && c4 == 0) {
	    	preReader = new UCS4LEReader(inStream);
	    }
	    else if (c1 == 0 && c2 == 0 && (c3 & 0x3c) == 0x3c && c4 == 0) {
	    	preReader = new UCS4Unusual2143Reader(inStream);
	    }
	    else if (c1 == 0 && (c2 & 0x3c) == 0x3c && c3 == 0 && c4 == 0) {
	    	preReader = new UCS4Unusual3412Reader(inStream);
	    }
	    else if (c1 == 0 && (c2 & 0x3c) == 0x3c && c3 == 0 && (c4 & 0x3f) == 0x3f) {
	    	preReader = new InputStreamReader(inStream,Charset.forName("UTF-16BE"));
	    }
	    else if ((c1 & 0x3c) == 0x3c && c2 == 0 && (c3 & 0x3f) == 0x3f && c4 == 0) {
	    	preReader = new InputStreamReader(inStream,Charset.forName("UTF-16LE"));
	    }
	    else if (c1 == 0x3c && c2 == 0x3f && c3 == 0x78 && c4 == 0x6d) {
	    	PushbackInputStream pushbackStream = new PushbackInputStream(inStream, 64);
	    	encoding = scanAheadForEncodingInASCII(pushbackStream);
	    	inStream = pushbackStream;
	    }
	    else if (c1 == 0xef && c2 == 0xbb && c3 == 0xbf) {
	    	encoding = "UTF-8";
	    	inStream = new PushbackInputStream(inStream, 1);
	    	 ((PushbackInputStream) inStream).unread(c4);
	    }
	    else {
			inStream = new PushbackInputStream(inStream, 4);
			((PushbackInputStream) inStream).unread(c4);
			((PushbackInputStream) inStream).unread(c3);
			((PushbackInputStream) inStream).unread(c2);
			((PushbackInputStream) inStream).unread(c1);
			encoding = "UTF-8";
	    }
	    
	    if (preReader != null) {
	    	throw new UnsupportedOperationException();
	    }
	    
	    assert encoding != null : "AutoDetect::autoDetect(): should never make it here w/o an encoding."; 
	    return factory.newInstance(inStream, encoding, BUFFER);
	}
	
	private static final int BUFFER = 4096;
	
	/**
	 * Scan ahead for an XMLDeclaration and extract an encoding if one exists.
	 *
	 * @param inStream The InputStream to scan.
	 * @return The encoding if found, otherwise "UTF-8".
	 * @exception IOException Thrown if there is an error reading from the InputStream.
	 */
	private static String scanAheadForEncodingInASCII(PushbackInputStream inStream) throws IOException {
		
		byte[] byteArray = new byte[64];	
		
		int numBytes = Math.max(0, inStream.read(byteArray, 4, 60)) + 4;
		String encoding = "UTF-8";
		//
		//  "version" is 7 characters - need to account for the XMLDeclaration chars already read.
		//  "encoding" is 8 characters - need this too.
		//
		int historyIndex;
		int thisEncodingIndex = 0;
		int encodingEnd = 0;
		
		//  Add the XMLDeclaration chars to the byte array
		byteArray[0] = '<';  //0x3c
		byteArray[1] = '?';  //0x3f
		byteArray[2] = 'x';  //0x78
		byteArray[3] = 'm';  //0x6d
		
		if (byteArray[4] == 'l') {
	        for (thisEncodingIndex = 5; thisEncodingIndex < numBytes && CharacterClasses.isWhitespace((char) byteArray[thisEncodingIndex]); thisEncodingIndex++)
	            continue;
	        for (historyIndex = 0; historyIndex < "version=".length() && thisEncodingIndex < numBytes; historyIndex++) {
	        	if (byteArray[thisEncodingIndex] != "version=".charAt(historyIndex)) {
	                thisEncodingIndex = Integer.MAX_VALUE;
	                break;
	            }
	            thisEncodingIndex++;
	        }
	        
	        if (thisEncodingIndex < numBytes) {
	            int c = byteArray[thisEncodingIndex];
	            while (++thisEncodingIndex < numBytes && byteArray[thisEncodingIndex] != c)
	                continue;
	            while (++thisEncodingIndex < numBytes && CharacterClasses.isWhitespace((char) byteArray[thisEncodingIndex]))
	                continue;
	            for (historyIndex = 0; historyIndex < "encoding=".length() && thisEncodingIndex < numBytes; historyIndex++) {
	            	if (byteArray[thisEncodingIndex] != "encoding=".charAt(historyIndex)) {
	                    thisEncodingIndex = Integer.MAX_VALUE;
	                    break;
	                }
	                thisEncodingIndex++;
	            }
	        }
	        
	        if (thisEncodingIndex < numBytes) {
	            int c = byteArray[thisEncodingIndex];
	            if (c != '"' && c != '\'') {
	            	encodingEnd = Integer.MIN_VALUE;
	            } 
	            else {
	            	// Skip the opening single/double quote
		            for (thisEncodingIndex++, encodingEnd = thisEncodingIndex; encodingEnd < numBytes; encodingEnd++) {
		            	if (byteArray[encodingEnd] == c)
		                    break;
		            }
		        }
		    }
	        if (encodingEnd > thisEncodingIndex) {
	            encoding = new String(byteArray, thisEncodingIndex, encodingEnd - thisEncodingIndex, "ASCII");
		    }
	    }
	    inStream.unread(byteArray, 0, numBytes);
	    return encoding;
	}
	
	/**
	 * Loads a class by name, rethrowing a missing class as a NoClassDefFoundError.
	 */
	static Class classForName(String name) {
		
		Class loadedClass = null;
		
		try {
			loadedClass = Class.forName(name);
		}
		catch (ClassNotFoundException nfe) {
			throw new NoClassDefFoundError(nfe.getMessage());
		}
		
		return loadedClass;
	}
}
