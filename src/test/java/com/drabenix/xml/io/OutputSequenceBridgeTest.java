/*
 * Checks that OutputSequenceBridge turns store calls into meta nodes for a NodeOutputSequence.
 * Element nodes keep the prefix, depth and nil flag they were given. Namespace and attribute nodes
 * take their depth from the element before them. A namespace declaration becomes an attribute
 * named after its xmlns prefix.
 */
package com.drabenix.xml.io;

import static org.junit.Assert.assertEquals;

import com.drabenix.parser.nodes.AttributeMetaNode;
import com.drabenix.parser.nodes.ElementMetaNode;
import com.drabenix.parser.nodes.TextMetaNode;
import com.drabenix.util.CharString;
import com.drabenix.util.xml.QNameTable;

import org.junit.Test;

/**
 * OutputSequenceBridge hands events on to NodeOutputSequence meta nodes.
 */
public class OutputSequenceBridgeTest {

    @Test
    public void handsTheEventsOnAsMetaNodes() throws Exception {
        final StringBuilder log = new StringBuilder();
        // Only the four store methods used here are overridden, and each one logs the fields of
        // its meta node.
        NodeOutputSequence nodes = new NullNodeOutputSequence() {
            public void storeElement(ElementMetaNode node) {
                log.append("<" + node.getPrefix() + ":" + node.getQName().getLocalName() + "@" + node.getDepth() + (node.isNill() ? " nil" : "") + ">");
            }
            public void storeNamespace(AttributeMetaNode node) {
                log.append(" ns " + node.getPrefix() + ":" + node.getQName().getLocalName() + "=" + node.getValue() + "@" + node.getDepth());
            }
            public void storeAttribute(AttributeMetaNode node) {
                log.append(" " + node.getQName() + "=" + node.getValue() + "@" + node.getDepth());
            }
            public void storeText(TextMetaNode node) {
                log.append(" '" + node.getValue() + "'@" + node.getDepth());
            }
        };
        OutputSequenceBridge bridge = new OutputSequenceBridge(nodes);
        QNameTable names = new QNameTable();

        // An element at depth 2 with the nil flag set.
        bridge.storeElement(1, new CharString("p"), names.get("urn:p", "r"), 2, null, true);
        // The depth given is 0, but the log expects 3, which is one more than the element's depth.
        // The node is named xmlns:p.
        bridge.storeNamespace(2, new CharString("p"), new CharString("urn:p"), 0, null, true);
        // A default namespace has no prefix, so the node's local name is xmlns and its prefix is
        // null.
        bridge.storeNamespace(3, null, new CharString("urn:d"), 0, null, true);
        // The attribute takes the element's depth + 1, whatever depth it is given.
        bridge.storeAttribute(4, null, names.get((String)null, "a"), new CharString("1"), 0, null, null, true);
        // Text keeps the depth it is given, here 3.
        bridge.storeText(5, new CharString("t"), 3, true);

        // The attribute name is written through QName's own toString, so the expected string is
        // built the same way.
        assertEquals("<p:r@2 nil> ns xmlns:p=urn:p@3 ns null:xmlns=urn:d@3 "
                + names.get((String)null, "a") + "=1@3 't'@3", log.toString());
    }
}
