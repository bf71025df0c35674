/*
 * Compiles an XML Schema body with SchemaCompiler, wrapped in an xs:schema element, requires that
 * nothing was recorded, then validates a document against it with ValidatingXMLParser. Both steps
 * share one Recorder, which collects a code for each reported message of priority 2 or lower and
 * returns true for every message. The list is checked empty after compiling, so it holds only
 * document errors when returned. valid expects no codes; invalid expects a given code among them
 * or, with a null code, at least one.
 */
package com.drabenix.validation.compiler.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drabenix.error.TLMessageEnabled;
import com.drabenix.tools.CommandLineOutputSequence;
import com.drabenix.util.exception.ChainableException;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.xml.parser.validation.ValidatingXMLParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Validates small documents against compiled schemas and checks the validity errors they raise,
 * one group of schema features per test.
 */
public class DocumentErrorsTest
{
	/**
	 * Opening tag that binds xs to the XML Schema namespace; errors appends the body and the
	 * closing tag.
	 */
	private static final String XS = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>";

	/** A context that records the codes of the errors and goes on. */
	private static final class Recorder extends DefaultParserContext
	{
		/**
		 * Raw list of Strings, filled during both compilation and validation.
		 */
		final List m_codes = new ArrayList();

		public boolean addMessage(int priority, TLMessageEnabled message)
		{
			// Messages with a priority number above 2 are not recorded.
			if (priority <= 2)
				m_codes.add(message instanceof ChainableException ? ((ChainableException)message).getCode() : message.getMessage());
			return true;
		}
	}

	/** Compiles the schema body (without errors) and returns the codes of the document's errors. */
	private static List errors(String schemaBody, String document) throws Exception
	{
		Recorder context = new Recorder();
		// getBytes uses the platform default charset; the schema bodies here are plain ASCII.
		ValidationDocument schema = new SchemaCompiler(new ByteArrayInputStream((XS + schemaBody + "</xs:schema>").getBytes()), context).compile();
		// Any entry recorded while compiling fails the test, with the list as the message.
		assertEquals(context.m_codes.toString(), 0, context.m_codes.size());
		// Passing the same context makes document errors land in the list that was just checked
		// empty.
		new ValidatingXMLParser(new CommandLineOutputSequence(), schema, new ByteArrayInputStream(document.getBytes()), context).parse();
		return context.m_codes;
	}

	private static void valid(String schema, String document) throws Exception
	{
		// Comparing toString with "[]" shows the recorded codes when the check fails.
		assertEquals(document, "[]", errors(schema, document).toString());
	}

	private static void invalid(String schema, String document, String code) throws Exception
	{
		List codes = errors(schema, document);
		// With a null code, any recorded error is enough.
		assertTrue(document + " " + codes, code == null ? !codes.isEmpty() : codes.contains(code));
	}

	@Test
	public void sequenceChoiceAndAll() throws Exception
	{
		// r expects an int a, then exactly one of b or c, then s, whose all group needs x and
		// allows y, in any order.
		String schema = "<xs:element name='r'><xs:complexType><xs:sequence>"
			+ "<xs:element name='a' type='xs:int'/>"
			+ "<xs:choice><xs:element name='b'/><xs:element name='c'/></xs:choice>"
			+ "<xs:element name='s'><xs:complexType><xs:all><xs:element name='x'/><xs:element name='y' minOccurs='0'/></xs:all></xs:complexType></xs:element>"
			+ "</xs:sequence></xs:complexType></xs:element>";
		// y before x is accepted inside the all group.
		valid(schema, "<r><a>1</a><c/><s><y/><x/></s></r>");
		// c before a breaks the sequence.
		invalid(schema, "<r><c/><a>1</a><s><x/></s></r>", "cvc-complex-type.2.4");
		// b and c together exceed the choice.
		invalid(schema, "<r><a>1</a><b/><c/><s><x/></s></r>", "cvc-complex-type.2.4");
		// s lacks its required x.
		invalid(schema, "<r><a>1</a><b/><s><y/></s></r>", "cvc-complex-type.2.4");
		// s is missing entirely.
		invalid(schema, "<r><a>1</a><b/></r>", "cvc-complex-type.2.4");
	}

	@Test
	public void allGroupRestrictionAndForbiddenGroup() throws Exception
	{
		// Base type b has an optional all group with an optional a; d restricts it so both a and b
		// are required. Group g is referenced with maxOccurs 0, so its x may never appear.
		String schema = "<xs:complexType name='b'><xs:all minOccurs='0'><xs:element name='a' minOccurs='0'/><xs:element name='b'/></xs:all></xs:complexType>"
			+ "<xs:complexType name='d'><xs:complexContent><xs:restriction base='b'><xs:all><xs:element name='a'/><xs:element name='b'/></xs:all></xs:restriction></xs:complexContent></xs:complexType>"
			+ "<xs:group name='g'><xs:sequence maxOccurs='unbounded'><xs:element name='x'/></xs:sequence></xs:group>"
			+ "<xs:element name='r'><xs:complexType><xs:sequence><xs:element name='d' type='d'/><xs:group ref='g' minOccurs='0' maxOccurs='0'/></xs:sequence></xs:complexType></xs:element>";
		// Order within the all group is free.
		valid(schema, "<r><d><b/><a/></d></r>");
		// The restriction in d makes a required.
		invalid(schema, "<r><d><b/></d></r>", "cvc-complex-type.2.4");
		// x is forbidden because the group reference allows zero occurrences.
		invalid(schema, "<r><d><a/><b/></d><x/></r>", "cvc-complex-type.2.4");
	}

	@Test
	public void attributeUseDefaultAndFixed() throws Exception
	{
		// req is required, no is prohibited, def is an int with a default and fix must be F.
		String schema = "<xs:element name='r'><xs:complexType>"
			+ "<xs:attribute name='req' type='xs:int' use='required'/>"
			+ "<xs:attribute name='no' use='prohibited'/>"
			+ "<xs:attribute name='def' type='xs:int' default='5'/>"
			+ "<xs:attribute name='fix' type='xs:string' fixed='F'/>"
			+ "</xs:complexType></xs:element>";
		// def may be left out because it has a default.
		valid(schema, "<r req='1' fix='F'/>");
		// req is missing.
		invalid(schema, "<r/>", null);
		// no is prohibited.
		invalid(schema, "<r req='1' no='x'/>", null);
		// x is not an int, so def fails its datatype.
		invalid(schema, "<r req='1' def='x'/>", "cvc-datatype-valid.1.2.1");
		// fix must equal F.
		invalid(schema, "<r req='1' fix='G'/>", null);
		// other is not declared, and r has no attribute wildcard.
		invalid(schema, "<r req='1' other='x'/>", null);
	}

	@Test
	public void simpleTypesRestrictedByFacets() throws Exception
	{
		// small allows 1 to 9. code matches either pattern, two capitals or one digit, because
		// patterns in one restriction step are alternatives. color is a token, so surrounding
		// spaces collapse. short allows up to 3 characters.
		String schema = "<xs:simpleType name='small'><xs:restriction base='xs:integer'>"
			+ "<xs:minInclusive value='1'/><xs:maxExclusive value='10'/></xs:restriction></xs:simpleType>"
			+ "<xs:simpleType name='code'><xs:restriction base='xs:string'><xs:pattern value='[A-Z]{2}'/><xs:pattern value='[0-9]'/></xs:restriction></xs:simpleType>"
			+ "<xs:simpleType name='color'><xs:restriction base='xs:token'><xs:enumeration value='red'/><xs:enumeration value='blue'/></xs:restriction></xs:simpleType>"
			+ "<xs:simpleType name='short'><xs:restriction base='xs:string'><xs:maxLength value='3'/></xs:restriction></xs:simpleType>"
			+ "<xs:element name='r'><xs:complexType><xs:sequence>"
			+ "<xs:element name='n' type='small'/><xs:element name='c' type='code'/><xs:element name='e' type='color'/><xs:element name='s' type='short'/>"
			+ "</xs:sequence></xs:complexType></xs:element>";
		// ' red ' passes the enumeration after token whitespace is collapsed.
		valid(schema, "<r><n>9</n><c>AB</c><e> red </e><s>abc</s></r>");
		// 7 matches the digit pattern, and an empty s has length 0.
		valid(schema, "<r><n>1</n><c>7</c><e>blue</e><s/></r>");
		// 10 reaches maxExclusive.
		invalid(schema, "<r><n>10</n><c>AB</c><e>red</e><s/></r>", "cvc-maxExclusive-valid");
		// 0 is below minInclusive.
		invalid(schema, "<r><n>0</n><c>AB</c><e>red</e><s/></r>", "cvc-minInclusive-valid");
		// x fails the integer base type itself.
		invalid(schema, "<r><n>x</n><c>AB</c><e>red</e><s/></r>", "cvc-datatype-valid.1.2.1");
		// ABC matches neither pattern.
		invalid(schema, "<r><n>2</n><c>ABC</c><e>red</e><s/></r>", "cvc-pattern-valid");
		invalid(schema, "<r><n>2</n><c>AB</c><e>green</e><s/></r>", "cvc-enumeration-valid");
		// abcd has 4 characters, one over maxLength.
		invalid(schema, "<r><n>2</n><c>AB</c><e>red</e><s>abcd</s></r>", "cvc-maxLength-valid");
	}

	@Test
	public void listAndUnion() throws Exception
	{
		// ints is a list of int, and two restricts it to exactly two items, since length counts
		// list items. either accepts an int or a boolean.
		String schema = "<xs:simpleType name='ints'><xs:list itemType='xs:int'/></xs:simpleType>"
			+ "<xs:simpleType name='two'><xs:restriction base='ints'><xs:length value='2'/></xs:restriction></xs:simpleType>"
			+ "<xs:simpleType name='either'><xs:union memberTypes='xs:int xs:boolean'/></xs:simpleType>"
			+ "<xs:element name='r'><xs:complexType><xs:sequence>"
			+ "<xs:element name='l' type='ints'/><xs:element name='t' type='two'/><xs:element name='u' type='either' maxOccurs='2'/>"
			+ "</xs:sequence></xs:complexType></xs:element>";
		// Runs of spaces only separate items, so l holds three; u takes 12 as int and true as
		// boolean.
		valid(schema, "<r><l> 1 2  3 </l><t>4 5</t><u>12</u><u>true</u></r>");
		// x is not an int item.
		invalid(schema, "<r><l>1 x</l><t>4 5</t><u>1</u></r>", null);
		// Three items break length 2.
		invalid(schema, "<r><l>1</l><t>4 5 6</t><u>1</u></r>", "cvc-length-valid");
		// maybe is neither an int nor a boolean.
		invalid(schema, "<r><l>1</l><t>4 5</t><u>maybe</u></r>", null);
	}

	@Test
	public void xsiTypeAndNil() throws Exception
	{
		// ext extends base by appending b; other has the same content but is not derived from
		// base.
		String schema = "<xs:complexType name='base'><xs:sequence><xs:element name='a'/></xs:sequence></xs:complexType>"
			+ "<xs:complexType name='ext'><xs:complexContent><xs:extension base='base'><xs:sequence><xs:element name='b'/></xs:sequence></xs:extension></xs:complexContent></xs:complexType>"
			+ "<xs:complexType name='other'><xs:sequence><xs:element name='a'/></xs:sequence></xs:complexType>"
			+ "<xs:element name='r'><xs:complexType><xs:sequence>"
			+ "<xs:element name='v' type='base' maxOccurs='unbounded'/><xs:element name='n' type='xs:int' nillable='true' minOccurs='0'/>"
			+ "<xs:element name='m' type='xs:int' minOccurs='0'/>"
			+ "</xs:sequence></xs:complexType></xs:element>";
		String xsi = " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'";
		// xsi:type ext lets the second v hold b, and n is nillable, so an empty n with xsi:nil is
		// valid.
		valid(schema, "<r" + xsi + "><v><a/></v><v xsi:type='ext'><a/><b/></v><n xsi:nil='true'/></r>");
		// Without xsi:type, v is a base and b is not allowed.
		invalid(schema, "<r" + xsi + "><v><a/><b/></v></r>", "cvc-complex-type.2.4");
		// other is not derived from base.
		invalid(schema, "<r" + xsi + "><v xsi:type='other'><a/></v></r>", null);
		// m is not nillable.
		invalid(schema, "<r" + xsi + "><v><a/></v><m xsi:nil='true'/></r>", null);
		// A nil element must have no content.
		invalid(schema, "<r" + xsi + "><v><a/></v><n xsi:nil='true'>1</n></r>", null);
	}

	@Test
	public void keyAndKeyref() throws Exception
	{
		// Key k takes each item's id, and keyref kr requires each ref's value to match one of
		// those keys.
		String schema = "<xs:element name='r'><xs:complexType><xs:sequence>"
			+ "<xs:element name='item' maxOccurs='unbounded'><xs:complexType><xs:attribute name='id' type='xs:int'/></xs:complexType></xs:element>"
			+ "<xs:element name='ref' type='xs:int' minOccurs='0' maxOccurs='unbounded'/>"
			+ "</xs:sequence></xs:complexType>"
			+ "<xs:key name='k'><xs:selector xpath='item'/><xs:field xpath='@id'/></xs:key>"
			+ "<xs:keyref name='kr' refer='k'><xs:selector xpath='ref'/><xs:field xpath='.'/></xs:keyref>"
			+ "</xs:element>";
		valid(schema, "<r><item id='1'/><item id='2'/><ref>2</ref><ref>1</ref></r>");
		// Two items share the key value 1.
		invalid(schema, "<r><item id='1'/><item id='1'/></r>", "cvc-identity-constraint.4.2.2");
		// 3 is not among the keys.
		invalid(schema, "<r><item id='1'/><ref>3</ref></r>", "cvc-identity-constraint.4.3");
		// The second item has no id, so its key field has no value.
		invalid(schema, "<r><item id='1'/><item/></r>", "cvc-identity-constraint.4.2.1");
	}

	@Test
	public void substitutionGroups() throws Exception
	{
		// head is abstract; member joins its group directly and second joins through member, so
		// both may stand in for head.
		String schema = "<xs:element name='head' type='xs:string' abstract='true'/>"
			+ "<xs:element name='member' substitutionGroup='head'/>"
			+ "<xs:element name='second' type='xs:token' substitutionGroup='member'/>"
			+ "<xs:element name='stranger' type='xs:string'/>"
			+ "<xs:element name='r'><xs:complexType><xs:sequence><xs:element ref='head' maxOccurs='unbounded'/></xs:sequence></xs:complexType></xs:element>";
		valid(schema, "<r><member>a</member><second>b</second></r>");
		// The abstract head cannot appear itself.
		invalid(schema, "<r><head>a</head></r>", null);
		// stranger is in no substitution group.
		invalid(schema, "<r><stranger>a</stranger></r>", "cvc-complex-type.2.4");
	}

	@Test
	public void wildcards() throws Exception
	{
		// After a, one element from a namespace other than the target may follow, unchecked;
		// attributes in urn:x are allowed and checked laxly.
		String schema = "<xs:element name='r'><xs:complexType><xs:sequence>"
			+ "<xs:element name='a'/><xs:any namespace='##other' processContents='skip' minOccurs='0'/>"
			+ "</xs:sequence><xs:anyAttribute namespace='urn:x' processContents='lax'/></xs:complexType></xs:element>";
		// x:anything and its child deep are skipped.
		valid(schema, "<r xmlns:x='urn:x' x:at='1'><a/><x:anything><deep/></x:anything></r>");
		// b has no namespace, which ##other does not match.
		invalid(schema, "<r><a/><b/></r>", "cvc-complex-type.2.4");
		// An attribute in urn:y is outside the anyAttribute namespace.
		invalid(schema, "<r xmlns:y='urn:y' y:at='1'><a/></r>", null);
	}

	@Test
	public void simpleContentRestrictionKeepsFacetsAndTypedValue() throws Exception
	{
		// t is token content with an optional ID attribute; ne restricts it with minLength 1, and
		// the unique constraint compares the n values.
		String schema = "<xs:complexType name='t'><xs:simpleContent><xs:extension base='xs:token'>"
			+ "<xs:attribute name='id' type='xs:ID' use='optional '/></xs:extension></xs:simpleContent></xs:complexType>"
			+ "<xs:complexType name='ne'><xs:simpleContent><xs:restriction base='t'><xs:minLength value='1'/></xs:restriction></xs:simpleContent></xs:complexType>"
			+ "<xs:element name='r'><xs:complexType><xs:sequence><xs:element name='n' type='ne' maxOccurs='2'/></xs:sequence></xs:complexType>"
			+ "<xs:unique name='u'><xs:selector xpath='n'/><xs:field xpath='.'/></xs:unique></xs:element>";
		// a and b are distinct, so unique holds.
		valid(schema, "<r><n>a</n><n>b</n></r>");
		// Empty content breaks minLength.
		invalid(schema, "<r><n></n></r>", "cvc-minLength-valid");
		// ' a ' collapses to the token a, equal to the first n, so unique is violated.
		invalid(schema, "<r><n>a</n><n> a </n></r>", null);
	}

	@Test
	public void valueConstraintOnSimpleContent() throws Exception
	{
		// r has simple int content and the fixed value 5.
		String schema = "<xs:complexType name='t'><xs:simpleContent><xs:extension base='xs:int'/></xs:simpleContent></xs:complexType>"
			+ "<xs:element name='r' type='t' fixed='5'/>";
		valid(schema, "<r>5</r>");
		// 6 differs from the fixed value.
		invalid(schema, "<r>6</r>", "cvc-elt.5.2.2.2");
	}
}
