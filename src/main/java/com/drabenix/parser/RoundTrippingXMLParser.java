package com.drabenix.parser;

import com.drabenix.error.TLException;
import com.drabenix.parser.common.Attributes;
import com.drabenix.parser.markup.DocTypeMarkup;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.Strings;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.parser.XMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Records the whitespace before and after each attribute name, after '=', and the quote character,
 * plus the whitespace inside the DOCTYPE, alongside the parsed nodes.
 */
public class RoundTrippingXMLParser extends XMLParser
{
	/**
	 * Create a new parser which stores the parsed nodes in the given output sequence.
	 *
	 * @param outputSequence the output sequence receiving the parsed nodes.
	 */
	public RoundTrippingXMLParser( OutputSequence outputSequence )
	{
		super( outputSequence );
	}


	/**
	 * Create a new parser which parses documents from the given InputStream.
	 *
	 * @param outputSequence the output sequence receiving the parsed nodes.
	 * @param inputStream the input stream from which the document should be parsed.
	 */

	public RoundTrippingXMLParser( OutputSequence outputSequence, InputStream inputStream )
	{
		super( outputSequence, inputStream );
	}


	/**
	 * Create a new parser which parses documents from the given Reader.
	 *
	 * @param outputSequence the output sequence receiving the parsed nodes.
	 * @param reader the reader from which the document should be parsed.
	 */
	public RoundTrippingXMLParser( OutputSequence outputSequence, Reader reader )
	{
		super( outputSequence, reader );
	}


	/**
	 * Create a new parser which stores the parsed nodes in the given output sequence.
	 *
	 * @param outputSequence the output sequence receiving the parsed nodes.
	 * @param parserContext the parser context
	 */
	public RoundTrippingXMLParser( OutputSequence outputSequence, ParserContext parserContext )
	{
		super( outputSequence, parserContext );
	}


	/**
	 * Create a new parser which parses documents from the given InputStream.
	 *
	 * @param outputSequence the output sequence receiving the parsed nodes.
	 * @param inputStream the input stream from which the document should be parsed.
	 * @param parserContext the parser context
	 */
	public RoundTrippingXMLParser( OutputSequence outputSequence, InputStream inputStream, ParserContext parserContext )
	{
		super( outputSequence, inputStream, parserContext );
	}


	/**
	 * Create a new parser which parses documents from the given Reader.
	 *
	 * @param outputSequence the output sequence receiving the parsed nodes.
	 * @param reader the reader from which the document should be parsed.
	 * @param parserContext the parser context
	 */
	public RoundTrippingXMLParser( OutputSequence outputSequence, Reader reader, ParserContext parserContext )
	{
		super( outputSequence, reader, parserContext );
	}


	/********************************************************************************************************
	 * UTILITY METHODS
	 ********************************************************************************************************/


	protected void startElement( QName elementName, CharArrayReference elementNameString, Attributes attributes,
							boolean empty, ElementAnnotation schemaType ) throws IOException, TLException
	{
		// Each stored node takes the next counter value, so the element gets its id before its
		// namespace and attribute nodes. An empty element is stored at m_depth and a non-empty one
		// at m_depth - 1.
		m_outputSequence.storeElement( ++m_counter, elementNameString, elementName, (empty ? m_depth : m_depth - 1), schemaType, empty );

		int length = attributes.getLength();

		for ( int i = 0; i < length; i++ )
		{
			// Namespace declarations and plain attributes share one index space. The isNamespace
			// flag set in matchAttribute decides which store call gets each entry.
			if ( m_attributes.isNamespace( i ) )
			{
				m_outputSequence.storeNamespace( ++m_counter, m_attributes.getPrefix( i ), m_attributes.getValue( i ),
												 m_attributes.getDepth( i ), ((RoundTrippedAttributes)m_attributes).getAttributeMarkup( i ), true );
			}
			else
			{
				// The cast holds only because getAttributes creates RoundTrippedAttributes.
				m_outputSequence.storeAttribute( ++m_counter, m_attributes.getPrefix( i ), m_attributes.getQName( i ),
												 m_attributes.getValue( i ), m_attributes.getDepth( i ), m_attributes.getTypeAnnotation( i ),
												 ((RoundTrippedAttributes)m_attributes).getAttributeMarkup( i ), true );
			}
		}

		// The element node is closed, so a following whitespace chunk starts a new node id instead
		// of reusing this one.
		m_lastNodeComplete = true;
	}


	/**
	 * Matches optional whitespace, a name, optional whitespace, '=', optional whitespace and a
	 * quoted value, keeping every whitespace run. Returns false when no name follows and true
	 * after adding an entry.
	 */
	protected boolean matchAttribute() throws IOException, TLException
	{
		CharArrayReference attributeName = null;
		boolean isNamespace = false;

		try
		{
			m_bufferingStream.mark();

			CharArrayReference whiteSpaceBeforeName = m_bufferingStream.matchByClass( (short) 32, false, false, m_maximumChunkSize );

			m_bufferingStream.mark();

			attributeName = m_bufferingStream.matchByClass( (short) 128, false, false, m_maximumChunkSize );

			// A null name means the input ended inside the tag. An empty name means no further
			// attribute follows.
			if ( attributeName == null )
			{
				fatal( WellFormedException.unexpectedEndOfFile( m_bufferingStream.getLineNumber(), m_bufferingStream.getLineOffset() ) );
				return false;
			}
			else if ( attributeName.length() == 0 )
			{
				return false;
			}
			// Matched text is a view of the stream buffer, which reading the value may refill.
			attributeName = attributeName.copy( true );

			m_bufferingStream.mark();

			CharArrayReference whiteSpaceAfterName = m_bufferingStream.matchByClass( (short) 32, false, false, m_maximumChunkSize );

			char character = m_bufferingStream.next();

			if ( character != '=' )
			{
				illegalCharacter( character );
			}

			m_bufferingStream.mark();

			CharArrayReference whiteSpaceAfterEquals = m_bufferingStream.matchByClass( (short) 32, false, false, m_maximumChunkSize );

			// Match start quote
			character = m_bufferingStream.next();

			// The opening quote, single or double, is passed to matchCheckEntity as the closing
			// delimiter and stored with the attribute so the same quote can be written back.
			if ( (character != '"') && (character != '\'') )
			{
				illegalCharacter( character );
			}

			m_bufferingStream.mark();

			// Match attribute value
			CharArrayReference value = m_bufferingStream.matchCheckEntity( m_parserContext, this, character, false, m_maximumChunkSize, m_attributeValidator );

			if ( value == null )
			{
				error( WellFormedException.unexpectedEndOfFile(	m_bufferingStream.getLineNumber(), m_bufferingStream.getLineOffset() ) );
			}
			value = (value != null) ? value.copy( true ) : null;

			// Advance to the location after the end quote
			m_bufferingStream.advance( 1 );

			int colonIndex = attributeName.indexOf( ':' );

			boolean hasColon = colonIndex >= 0;

			// A bare XMLNS binds the default namespace (null prefix), and XMLNS followed by ':'
			// binds the rest as a prefix. For XMLNS + ":foo" the prefix starts at XMLNS.length() +
			// 1 and is 3 characters long. Both are registered at the current depth.
			if ( !hasColon && attributeName.equals( XMLNS ) )
			{
				m_prefixMapping.put( this, null, m_stringPool.get( value ), m_depth );
				isNamespace = true;
			}
			else if ( hasColon &&
					  Strings.equalsSubsequence( attributeName, 0, XMLNS.length(), XMLNS ) &&
					  attributeName.charAt( XMLNS.length() ) == ':' )
			{
				CharArrayReference nsPrefix = m_stringPool.get( attributeName, XMLNS.length() + 1, attributeName.length() - XMLNS.length() - 1 );
				m_prefixMapping.put( this, nsPrefix, m_stringPool.get( value ), m_depth );
				isNamespace = true;
			}

			// Every attribute is split at the first colon: "a:b"
			// gives prefix "a" and local name "b". Without a colon the prefix is null and the
			// whole name is the local name.
			CharArrayReference prefix = (hasColon) ? m_stringPool.get( attributeName, 0, colonIndex ) : null;
			CharArrayReference localName = (hasColon) ?
				m_stringPool.get( attributeName, colonIndex + 1, attributeName.length() - colonIndex - 1 ) : m_stringPool.get( attributeName );
			// A namespace entry carries the declared prefix, as Attributes.bindTo expects.
			prefix = (isNamespace && hasColon) ? localName : prefix;

			( (RoundTrippedAttributes) m_attributes ).add( prefix, localName, value, m_depth, character,
														   whiteSpaceBeforeName.copy( true ), whiteSpaceAfterName.copy( true ), whiteSpaceAfterEquals.copy( true ), isNamespace );

			return true;
		}
		finally
		{
			// The name is released on every exit, including the early false returns, because only
			// its split parts are stored in the entry.
			if ( attributeName != null )
			{
				attributeName.release();
				attributeName = null;
			}
		}
    }


  /****************************************************************************************************
	* <B>matchProlog</B> processes all the markup that appears in the document before the root element.
	* This includes the XML declaration, processing instructions, comments, and the document type declaration.
	*****************************************************************************************************/

	protected void matchProlog() throws IOException, TLException
	{
		char character;
		boolean done = false;

		// Consumes whitespace, processing instructions, comments and DOCTYPE. It stops without
		// consuming anything when '<' is followed by any other character, which leaves the root
		// start tag for the caller.
		while ( !done )
		{
			CharArrayReference whiteSpace = null;

			try
			{
				m_bufferingStream.mark();

				whiteSpace = m_bufferingStream.matchByClass( (short) 32, false, false, 0 );	// Match white space

				character = m_bufferingStream.lookahead( 0 ); // Look at first character of next token

				// A whitespace character right after the matched run means the run was cut into
				// chunks. The stored node is then left open, and the next chunk reuses the same
				// node id.
				boolean lastNodeComplete = !CharacterClasses.isWhitespace( character );

				if ( whiteSpace.length() > 0 )
				{
					// Worked case: a run split into two chunks stores both under id n. The first
					// is stored as incomplete, so the second does not increment m_counter.
					int nodeCount = (m_lastNodeComplete) ? ++m_counter : m_counter;
					m_outputSequence.storeWhiteSpace( nodeCount, whiteSpace, 0, lastNodeComplete );
					m_lastNodeComplete = lastNodeComplete;
				}

				if ( lastNodeComplete )
				{
					if ( character == '<' )
					{
						// Look at second character of next token
						character = m_bufferingStream.lookahead( 1 );

						if ( character == '?' )
						{
							matchProcessingInstruction();
						}
						else if ( character == '!' )
						{
							// Look ahead to see if this is a comment
							character = m_bufferingStream.lookahead( 2 );

							if ( character == '-' )
							{
								matchComment();
							}
							else
							{
								matchDocTypeDeclaration();
							}
						}
						else
						{
							done = true;
						}
					}
					else
					{
						// Any non-whitespace character other than '<' ends the prolog loop.
						illegalCharacter( character );
						return;
					}
				}
			}
			finally
			{
				// Released on every iteration, including the early return.
				if ( whiteSpace != null )
				{
					whiteSpace.release();
					whiteSpace = null;
				}
			}
		}
  }


  /*****************************************************************************************************
	* <B>matchDocTypeDeclaration</B> processes a document type declaration.
	****************************************************************************************************/

	protected void matchDocTypeDeclaration() throws IOException, TLException
	{
		CharArrayReference sequence = null;
		CharArrayReference reference = null;
		CharArrayReference externalDTDLocation = null;

		try
		{
			if ( m_bufferingStream.match( "<!DOCTYPE", true ) )
			{
				DocTypeMarkup docTypeMarkup = new DocTypeMarkup();

				try
				{
					m_bufferingStream.mark();

					CharArrayReference whiteSpaceBeforeName =
						m_bufferingStream.matchByClass( (short) 32, false, false, m_maximumChunkSize );
					docTypeMarkup.setWhiteSpaceBeforeName( whiteSpaceBeforeName );

					CharArrayReference docTypeName = matchName();

					// A second DOCTYPE is reported and the first name is kept. The rest of the
					// second declaration is still consumed.
					if ( m_docTypeName != null )
					{
						error( WellFormedException.docTypeAlreadyDeclared( m_bufferingStream.getLineNumber(), m_bufferingStream.getLineOffset() ) );
					}
					else
					{
						m_docTypeName = docTypeName;
					}

					m_bufferingStream.mark();

					CharArrayReference whiteSpaceBeforeExternalId =
						m_bufferingStream.matchByClass( (short) 32, false, false, m_maximumChunkSize );
					docTypeMarkup.setWhiteSpaceBeforeExternalId( whiteSpaceBeforeExternalId );

					m_bufferingStream.mark();

					char character = 0;

					// The keyword is only looked at here, hence the explicit advance. "PUBLIC" and
					// "SYSTEM" are both 6 characters long, so advancing by either length skips the
					// keyword.
					if ( m_bufferingStream.match( "PUBLIC", false ) )
					{
						// Throw out previously lookedAt string, we have already
						// validated it
						m_bufferingStream.advance( "SYSTEM".length() );

						m_bufferingStream.skipByClass( (short) 32 );

						// Match start quote
						character = m_bufferingStream.next();

						if ( (character != '\'') && (character != '"') )
						{
							illegalCharacter( character );
							return;
						}

						// The public id must close with the quote it opened with. Its text is
						// skipped, not stored, and only the following literal becomes
						// externalDTDLocation.
						char publicIdQuote = character;

						m_bufferingStream.skipByClass( (short) 256 );

						character = m_bufferingStream.next();

						if ( character != publicIdQuote )
						{
							illegalCharacter( character );
							return;
						}

						m_bufferingStream.skipByClass( (short) 32 );

						character = m_bufferingStream.next();

						if ( (character != '\'') && (character != '"') )
						{
							illegalCharacter( character );
							return;
						}

						externalDTDLocation = m_bufferingStream.match( character, true, m_maximumChunkSize );

						// A null location means the input ended before the closing quote.
						if ( externalDTDLocation == null )
						{
							error( WellFormedException.unexpectedEndOfFile(	m_bufferingStream.getLineNumber(), m_bufferingStream.getLineOffset() ) );
						}
					}
					else if ( m_bufferingStream.match( "SYSTEM", false ) )
					{
						// Throw out previously lookedAt string, we have already
						// validated it
						m_bufferingStream.advance( "SYSTEM".length() );

						m_bufferingStream.skipByClass( (short) 32 );

						// Match start quote
						character = m_bufferingStream.next();

						if ( (character != '\'') && (character != '"') )
						{
							illegalCharacter( character );
						}

						externalDTDLocation = m_bufferingStream.match( character, true, m_maximumChunkSize );

						if ( externalDTDLocation == null )
						{
							error( WellFormedException.unexpectedEndOfFile(	m_bufferingStream.getLineNumber(), m_bufferingStream.getLineOffset() ) );
						}
					}

					m_bufferingStream.mark();

					CharArrayReference whiteSpaceBeforeMarkup =
						m_bufferingStream.matchByClass( (short) 32, false, false, m_maximumChunkSize );
					docTypeMarkup.setWhiteSpaceBeforeMarkup( whiteSpaceBeforeMarkup );

					// '[' opens an internal subset, which must be followed by ']', optional
					// whitespace and '>'. A plain '>' means there is no internal subset.
					character = m_bufferingStream.next();

					if ( character == '[' )
					{
						matchInternalDTD( m_docTypeName, externalDTDLocation, docTypeMarkup );

						character = m_bufferingStream.next();

						if ( character != ']' )
						{
							illegalCharacter( character );
						}

						m_bufferingStream.mark();

						CharArrayReference whiteSpaceBeforeClosingTag =
							m_bufferingStream.matchByClass( (short) 32, false, false, m_maximumChunkSize );
						docTypeMarkup.setWhiteSpaceBeforeClosingTag( whiteSpaceBeforeClosingTag );

						character = m_bufferingStream.next();

						if ( character != '>' )
						{
							illegalCharacter( character );
						}
					}
					else if ( character == '>' )
					{
						docTypeDeclaration( m_docTypeName, externalDTDLocation, null, docTypeMarkup, true );
					}
					else
					{
						illegalCharacter( character );
					}
				}
				finally
				{
					// Cleared and released on every exit, including the early returns after a bad
					// quote.
					docTypeMarkup.clear();

					if ( externalDTDLocation != null )
					{
						externalDTDLocation.release();
						externalDTDLocation = null;
					}
				}
			}
			else
			{
				// If the text is not "<!DOCTYPE", the next 9 characters are reported and input is
				// skipped to the next '>' so the prolog loop can resume.
				sequence = m_bufferingStream.next( "<!DOCTYPE".length() );
				error( WellFormedException.illegalSequence( sequence.toString(), m_bufferingStream.getLineNumber(),
															m_bufferingStream.getLineOffset() ) );
				// Advance to first > character
				reference = m_bufferingStream.match( '>', true, m_maximumChunkSize );
			}
		}
		finally
		{
			if ( sequence != null )
			{
				sequence.release();
				sequence = null;
			}

			if ( reference != null )
			{
				reference.release();
				reference = null;
			}
		}
  }


	/**
	 * Must stay RoundTrippedAttributes, because startElement and matchAttribute cast the attribute
	 * list to that type.
	 */
	protected Attributes getAttributes()
	{
		return new RoundTrippedAttributes();
	}


	/**
	 * Uses the same id rule as the prolog: a chunk that continues an incomplete whitespace node
	 * reuses the current id. Unlike the prolog, it is stored at the current depth.
	 */
	protected void whiteSpace( CharArrayReference characterData, boolean lastNodeComplete ) throws IOException, TLException
	{
		int nodeCount = (m_lastNodeComplete) ? ++m_counter : m_counter;
		m_outputSequence.storeWhiteSpace( nodeCount, characterData, m_depth, lastNodeComplete );
		m_lastNodeComplete = lastNodeComplete;
	}
}
