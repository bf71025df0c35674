/*
 * Compiles schema text with SchemaCompiler, read from in-memory streams or from temporary files,
 * and checks three things: the components in the resulting ValidationDocument, the code and
 * arguments of the exception a rejected schema throws, and the callbacks a ComponentAnnotator
 * receives. Each schema is built by appending attributes and content to XS, which leaves the
 * schema start tag open. Tests that look components up pass their own QNameTable inside a
 * DefaultParserContext, so the names they build are the ones the compiler stored.
 */
package com.drabenix.validation.compiler.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.drabenix.error.TLMessageEnabled;
import com.drabenix.error.ValidationException;
import com.drabenix.parser.ParserContext;
import com.drabenix.parser.common.Attributes;
import com.drabenix.util.exception.ChainableException;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ComplexType;
import com.drabenix.validation.Element;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.ValidationDocument;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.xml.parser.RecordingOutputSequence;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Compiles small schema documents: the components they declare, and the schema errors the
 * compiler and the components report.
 */
public class SchemaCompilerTest
{
	/**
	 * Start of a schema element that binds the xs prefix, left without its closing '>' so each
	 * test can add targetNamespace and other attributes before closing the tag.
	 */
	private static final String XS = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'";

	private static InputStream stream(String text)
	{
		return new ByteArrayInputStream(text.getBytes());
	}

	/** Compiles a schema that must be rejected and returns the first error. */
	private static ValidationException error(String schema) throws Exception
	{
		// Any exception other than ValidationException propagates and fails the test with that
		// exception.
		try
		{
			new SchemaCompiler(stream(schema)).compile();
		}
		catch (ValidationException e)
		{
			return e;
		}
		// fail always throws AssertionError, so the return below exists only to satisfy the
		// compiler.
		fail("no schema error for " + schema);
		return null;
	}

	@Test
	public void globalDeclarationsAreCompiledInTheTargetNamespace() throws Exception
	{
		// The same table backs the parser context, so names.get returns the QName objects the
		// compiler used as keys, which the lookups below depend on.
		QNameTable names = new QNameTable();
		ValidationDocument doc = new SchemaCompiler(stream(XS + " targetNamespace='urn:t' xmlns:t='urn:t' elementFormDefault='qualified'>"
			+ "<xs:complexType name='pair'><xs:sequence><xs:element name='a' type='xs:int'/></xs:sequence></xs:complexType>"
			+ "<xs:element name='root' type='t:pair'/>"
			+ "<xs:element name='anon'><xs:complexType><xs:attribute name='x' type='xs:string'/></xs:complexType></xs:element>"
			+ "</xs:schema>"), new DefaultParserContext(names)).compile();

		assertTrue(!doc.containsErrors());
		// A null scope looks up a global element; root's base must be the named complex type pair.
		Element root = doc.getElement(names.get("urn:t", "root"), null);
		assertNotNull(root);
		assertEquals(doc.getType(names.get("urn:t", "pair")), root.getBase());
		// The local element a is found only with its enclosing type as scope;
		// elementFormDefault='qualified' puts it in urn:t, and the next assertion shows it is not
		// global.
		assertNotNull(doc.getElement(names.get("urn:t", "a"), root.getBase()));
		assertNull(doc.getElement(names.get("urn:t", "a"), null));
		// The anonymous complex type is compiled as the element's base, with an attribute model
		// for its x attribute.
		assertTrue(doc.getElement(names.get("urn:t", "anon"), null).getBase() instanceof ComplexType);
		assertNotNull(doc.getElement(names.get("urn:t", "anon"), null).getAttributeModel());
	}

	@Test
	public void schemaErrorsAreReported() throws Exception
	{
		// The unprefixed 'nothing' resolves in no namespace, where nothing is declared, so
		// src-resolve is reported with the unresolved name as its only argument.
		ValidationException e = error(XS + "><xs:element name='root' type='nothing'/></xs:schema>");
		assertEquals("src-resolve", e.getCode());
		assertEquals("[nothing]", Arrays.toString(e.getArgs()));

		// Two global elements named root; only the arguments are checked, and they must mention
		// the duplicated name.
		e = error(XS + "><xs:element name='root' type='xs:string'/><xs:element name='root' type='xs:int'/></xs:schema>");
		assertTrue(Arrays.toString(e.getArgs()), Arrays.toString(e.getArgs()).contains("root"));

		// Only p is declared, so prefix q cannot be resolved; the arguments carry the prefix and
		// then the whole prefixed name.
		e = error(XS + " xmlns:p='urn:p'><xs:element name='root' type='q:t'/></xs:schema>");
		assertEquals("[q, q:t]", Arrays.toString(e.getArgs()));

		// maxLength does not apply to an integer base, giving cos-applicable-facets.
		e = error(XS + "><xs:simpleType name='t'><xs:restriction base='xs:integer'><xs:maxLength value='3'/>"
			+ "</xs:restriction></xs:simpleType><xs:element name='root' type='t'/></xs:schema>");
		assertEquals("cos-applicable-facets", e.getCode());

		// The restriction makes a optional while the base requires it once, so the occurrence
		// range is not within the base's, reported as rcase-NameAndTypeOK.3.
		e = error(XS + "><xs:complexType name='b'><xs:all><xs:element name='a'/></xs:all></xs:complexType><xs:complexType name='d'><xs:complexContent>"
			+ "<xs:restriction base='b'><xs:all><xs:element name='a' minOccurs='0'/></xs:all></xs:restriction></xs:complexContent></xs:complexType></xs:schema>");
		assertEquals("rcase-NameAndTypeOK.3", e.getCode());

		// Both wildcards of the choice admit a name from another namespace, so one child could
		// match either branch.
		e = error(XS + "><xs:element name='r'><xs:complexType><xs:choice><xs:any/><xs:any namespace='##other'/></xs:choice></xs:complexType></xs:element></xs:schema>");
		assertEquals("cos-nonambig", e.getCode());

		// The selector path 'a/' ends in a slash with no step after it.
		e = error(XS + "><xs:element name='r'><xs:unique name='u'><xs:selector xpath='a/'/><xs:field xpath='@x'/></xs:unique></xs:element></xs:schema>");
		assertEquals("c-selector-xpath", e.getCode());

		// Extending a type whose content is an all group with a second all group is refused with
		// cos-all-limited.1.
		e = error(XS + "><xs:complexType name='b'><xs:all><xs:element name='a'/><xs:element name='b'/></xs:all></xs:complexType><xs:complexType name='d'><xs:complexContent>"
			+ "<xs:extension base='b'><xs:all><xs:element name='c'/><xs:element name='e'/></xs:all></xs:extension></xs:complexContent></xs:complexType></xs:schema>");
		assertEquals("cos-all-limited.1", e.getCode());
	}

	/**
	 * The timeout fails the test if compilation has not returned within five seconds.
	 */
	@Test(timeout = 5000)
	public void invalidSelectorAndFieldAreEachReportedOnce() throws Exception
	{
		final List<String> codes = new ArrayList<String>();
		new SchemaCompiler(stream(XS + "><xs:element name='r'><xs:complexType><xs:sequence>"
			+ "<xs:element name='a' maxOccurs='9'/></xs:sequence></xs:complexType>"
			+ "<xs:unique name='u'><xs:selector xpath='a b'/><xs:field xpath='@x @y'/></xs:unique></xs:element></xs:schema>"),
			new DefaultParserContext()
			{
				// Overriding addMessage records each reported code instead of raising it, so
				// compile carries on and every report can be counted; the cast expects each
				// message to be a ChainableException.
				public boolean addMessage(int priority, TLMessageEnabled message)
				{
					codes.add(((ChainableException)message).getCode());
					return true;
				}
			}).compile();
		// 'a b' and '@x @y' are each one invalid path, and each must produce exactly one code.
		assertEquals("[c-selector-xpath, c-fields-xpaths]", codes.toString());
	}

	@Test
	public void annotatorReceivesDefinitionsAndAppInfo() throws Exception
	{
		// Collects the events written into the sequence that onAppInfo returns.
		final RecordingOutputSequence appInfo = new RecordingOutputSequence();
		final List<String> defined = new ArrayList<String>();
		SchemaCompiler compiler = new SchemaCompiler(stream(XS + "><xs:element name='e' type='xs:int'><xs:annotation>"
			+ "<xs:documentation><m/></xs:documentation><xs:appinfo source='s'><m a='1'>t</m></xs:appinfo>"
			+ "</xs:annotation></xs:element><xs:attribute name='a'/></xs:schema>"));
		compiler.annotate(1, new ComponentAnnotator()
		{
			// Records the component name and its attribute count; for e the two attributes are
			// name and type, hence "e 2".
			public void onDefinition(QNameTable names, ParserContext context, SchemaComponent definition, Attributes atts)
			{
				defined.add(definition.getName() + " " + atts.getLength());
			}

			// Returning the recording sequence makes the appinfo content be written into it.
			public OutputSequence onAppInfo(ParserContext context, SchemaComponent component)
			{
				defined.add("appinfo " + component.getName());
				return appInfo;
			}
		});
		compiler.compile();

		// Only e appears: the global attribute a adds no entry, and the documentation child does
		// not reach onAppInfo.
		assertEquals("[e 2, appinfo e]", defined.toString());
		List<String> events = new ArrayList<String>();
		// Each recorded event starts with digits and a space; stripping them leaves text that can
		// be compared.
		for (String event : appInfo.m_events)
			events.add(event.replaceFirst("^\\d+ ", ""));
		// Only the appinfo's own content, element m with attribute a=1 and text t, is written
		// between document and complete; neither the source attribute nor the documentation's m
		// shows up.
		assertEquals("[document, element 0 m, attr 0 a=1, text 1 t, complete]", events.toString());
	}

	@Test
	public void includedAndImportedDocumentsAreCompiled() throws Exception
	{
		// createTempFile reserves a unique name; deleting that file and creating a directory under
		// the same name gives a fresh directory for the schema files.
		File dir = File.createTempFile("schema", "");
		dir.delete();
		dir.mkdir();
		// Chameleon includes that include each other by relative location, and an import.
		write(new File(dir, "part.xsd"), XS + "><xs:include schemaLocation='part2.xsd'/>"
			+ "<xs:complexType name='partType'><xs:sequence><xs:element name='p' type='local'/></xs:sequence></xs:complexType></xs:schema>");
		// part2.xsd includes part.xsd back, so compilation has to get through an include cycle.
		write(new File(dir, "part2.xsd"), XS + "><xs:include schemaLocation='part.xsd'/>"
			+ "<xs:simpleType name='local'><xs:restriction base='xs:string'/></xs:simpleType></xs:schema>");
		// other.xsd declares its own target namespace, the one the main schema imports.
		write(new File(dir, "other.xsd"), XS + " targetNamespace='urn:o'><xs:simpleType name='otherType'>"
			+ "<xs:restriction base='xs:int'/></xs:simpleType></xs:schema>");
		// The main schema reaches the files through absolute file URIs, while the included files
		// refer to each other by names relative to their own location.
		String main = XS + " targetNamespace='urn:t' xmlns:t='urn:t' xmlns:o='urn:o'>"
			+ "<xs:include schemaLocation='" + new File(dir, "part.xsd").toURI() + "'/>"
			+ "<xs:import namespace='urn:o' schemaLocation='" + new File(dir, "other.xsd").toURI() + "'/>"
			+ "<xs:element name='root' type='t:partType'/><xs:element name='other' type='o:otherType'/></xs:schema>";

		QNameTable names = new QNameTable();
		ValidationDocument doc = new SchemaCompiler(stream(main), new DefaultParserContext(names)).compile();
		// local is declared in part2.xsd without a target namespace but is found under urn:t, the
		// namespace of the schema that includes it.
		assertNotNull(doc.getType(names.get("urn:t", "local")));
		// The element's base must be the same type object that was compiled from other.xsd in
		// urn:o.
		assertEquals(doc.getType(names.get("urn:o", "otherType")), doc.getElement(names.get("urn:t", "other"), null).getBase());
	}

	private static void write(File file, String text) throws Exception
	{
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes());
		out.close();
		// Registers the file for deletion when the JVM exits.
		file.deleteOnExit();
	}
}
