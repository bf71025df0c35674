package com.drabenix.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.drabenix.util.CharArraySequence;
import com.drabenix.util.CharString;

import org.junit.Test;

/**
 * Interning of QNames by content, as the parsers use the table.
 */
public class QNameTableTest
{
	@Test
	public void internsByContentAndCopiesRepositionedSequences()
	{
		QNameTable table = new QNameTable();
		char[] text = "urn:a xs:schema element".toCharArray();
		CharArraySequence ns = new CharArraySequence( text, 0, 5 );
		CharArraySequence local = new CharArraySequence( text, 9, 6 );

		QName schema = table.get( ns, local );
		assertEquals( 1, schema.getUniqueId() );

		// the caller moves its sequence on (as RestrictedXPathParser does): the interned name keeps "schema"
		local.reposition( 16, 7 );
		QName element = table.get( ns, local );
		assertEquals( "schema", schema.getLocalName().toString() );
		assertEquals( 2, element.getUniqueId() );

		// the same content from another kind of reference, or as strings, gives the same instance
		assertSame( schema, table.get( new CharString( "urn:a" ), new CharString( "schema" ) ) );
		assertSame( element, table.get( "urn:a", "element" ) );
		assertSame( element, table.get( 2 ) );
		assertSame( schema, table.add( new QName( "urn:a", "schema" ) ) );

		// no namespace and the empty namespace are different names
		assertNotSame( table.get( (String) null, "schema" ), table.get( "", "schema" ) );
		assertEquals( 5, table.size() );
		assertNull( table.get( 0 ) );

		assertTrue( element.matches( QName.ANY ) && table.get( "urn:a", "*" ).matches( schema ) );
	}
}
