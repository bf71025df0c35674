/*
 * Checks the binary stream that OutputSequenceMarshaller writes, field by field, against a stream
 * built with DataOutputStream. A name is defined in a NAME record before the first element that
 * uses it. Each record starts with a type short, whose flags carry the incomplete or nil bit. With
 * its second constructor flag set, the marshaller writes only the header. A last test captures
 * every kind of event in a CaptureSequence and replays them into a serializer to check the result.
 */
package com.drabenix.xml.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.parser.DefaultParserContext;
import com.drabenix.xml.parser.nodes.CaptureSequence;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/**
 * OutputSequenceMarshaller writes a marshalled stream; CaptureSequence replays captured events.
 */
public class OutputSequenceMarshallerTest {

    private static CharString cs(String s) {
        return new CharString(s);
    }

    /**
     * Builds the stream header: the protocol header, two shorts, then the encoding name given as a
     * length of 5 followed by the bytes of UTF-8.
     */
    private static ByteArrayOutputStream header() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.write(Marshalling.PROTOCOL_HEADER);
        data.writeShort(1);
        data.writeShort(0);
        data.writeShort(5);
        data.writeBytes("UTF-8");
        return bytes;
    }

    @Test
    public void writesTheMarshalledStream() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With the flag false, the stored events are written after the header.
        OutputSequenceMarshaller marshaller = new OutputSequenceMarshaller(out, false);
        QName r = new QNameTable().get("urn:r", "r");

        // The element's name has not been written yet, so a NAME record for r comes first in the
        // expected stream.
        marshaller.storeElement(1, null, r, 0, null, false);
        marshaller.storeText(2, cs("\u00E9"), 1, false);
        // The name is defined once; the nil flag goes in the high bit of the header.
        marshaller.storeElement(3, cs("p"), r, 1, null, true);
        marshaller.setComplete();

        ByteArrayOutputStream expected = header();
        DataOutputStream data = new DataOutputStream(expected);
        // The NAME record holds the table's unique id, then the URI and local name, each as a
        // length followed by bytes.
        data.writeShort(Marshalling.NAME);
        data.writeShort(r.getUniqueId());
        data.writeShort(5);
        data.writeBytes("urn:r");
        data.writeShort(1);
        data.writeBytes("r");
        // Element record: type, int id, depth short, name id, then the prefix fields, ending with
        // 0xFFFF.
        data.writeShort(Marshalling.ELEMENT);
        data.writeInt(1);
        data.writeShort(0);
        data.writeShort(r.getUniqueId());
        data.writeShort(0);
        data.writeShort(0xFFFF);
        // The text is not complete, so MASK_INCOMPLETE is set in its type.
        data.writeShort(Marshalling.TEXT | Marshalling.MASK_INCOMPLETE);
        data.writeInt(2);
        data.writeShort(1);
        // The length counts chars: é is 1 char but 2 UTF-8 bytes, 0xC3 0xA9.
        data.writeShort(1);
        data.write(new byte[] {(byte)0xC3, (byte)0xA9});
        // The nil flag shares its bit with MASK_INCOMPLETE, and r is not defined again.
        data.writeShort(Marshalling.ELEMENT | Marshalling.MASK_INCOMPLETE);
        data.writeInt(3);
        data.writeShort(1);
        data.writeShort(r.getUniqueId());
        data.writeShort(0);
        data.writeShort(1);
        data.writeBytes("p");
        data.writeShort(0xFFFF);
        assertArrayEquals(expected.toByteArray(), out.toByteArray());
    }

    @Test
    public void withNoResultsWritesTheHeaderOnly() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With the flag true, the stored text does not appear in the output.
        OutputSequenceMarshaller marshaller = new OutputSequenceMarshaller(out, true);

        marshaller.storeText(1, cs("t"), 0, true);
        marshaller.setComplete();

        assertArrayEquals(header().toByteArray(), out.toByteArray());
    }

    @Test
    public void captureSequenceReplaysTheCapturedEvents() throws Exception {
        // The capture and the names come from the same context, so replayed names resolve in its
        // table.
        DefaultParserContext context = new DefaultParserContext();
        QNameTable names = context.getNameTable();
        CaptureSequence capture = new CaptureSequence(context);

        capture.storeDocument(null);
        // Only the version is given, and the replayed declaration gains encoding="UTF-8" from the
        // serializer.
        capture.storeXMLDeclaration(1, cs("1.0"), null, null, cs(" "));
        capture.storeDocTypeDeclaration(2, cs("r"), cs("r.dtd"), null, null, true);
        capture.storeElement(3, cs("p"), names.get("urn:p", "r"), 0, null, false);
        capture.storeNamespace(4, cs("p"), cs("urn:p"), 1, null, true);
        capture.storeAttribute(5, null, names.get((String)null, "a"), cs("x"), 1, null, null, false);
        // These two chunks of a are joined, so the output shows a="xy".
        capture.storeAttribute(5, null, names.get((String)null, "a"), cs("y"), 1, null, null, true);
        capture.storeElement(6, null, names.get((String)null, "n"), 1, null, true);
        capture.storeText(7, cs("t"), 1, true);
        capture.storeCData(8, cs("c"), 1, true);
        capture.storeComment(9, cs("m"), 1, true);
        // The white space stored between the PI target and its data is kept, which gives <?pi
        // d?>.
        capture.storePI(10, cs("pi"), cs("d"), 1, cs("  "), true);
        // White space at depth 0 comes after the root closes and is written as a newline after
        // </p:r>.
        capture.storeWhiteSpace(11, cs("\n"), 0, true);
        capture.setComplete();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputSequenceSerializer serializer = new OutputSequenceSerializer(out, "UTF-8");
        // store replays every captured event into the serializer and returns true here.
        assertEquals(true, capture.store(serializer));
        // Replay does not complete the serializer, so it is finished here.
        serializer.setComplete();

        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE r SYSTEM \"r.dtd\">"
                + "<p:r xmlns:p=\"urn:p\" a=\"xy\"><n/>t<![CDATA[c]]><!--m--><?pi  d?></p:r>\n",
                out.toString("UTF-8"));
    }
}
