package com.ixrotia.dom.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;

/**
 * One node of the tree XMLStringParser builds: its type (one of the XMLStringParser constants),
 * name, attributes, text blocks and children. An end tag that closes an ancestor is handed up
 * through next_node.
 */
public class XMLNode {
    Document doc;
    int type;
    XMLNode parent;
    String name;
    String data;
    XMLNode next_node;
    List attributes = new ArrayList();
    List textBlocks = new ArrayList();
    List children = new ArrayList();

    public XMLNode(Document doc, int type, XMLNode parent, String name, String data) {
        this.doc = doc;
        this.type = type;
        this.parent = parent;
        this.name = name;
        this.data = data;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAttribute(Attr attribute) {
        attributes.add(attribute);
    }

    public void addTextBlock(String text) {
        textBlocks.add(text);
    }

    public void addChild(XMLNode child) {
        child.parent = this;
        children.add(child);
    }

    /**
     * True when an ancestor is a start tag of this (end tag's) name, so this end tag closes it.
     */
    public boolean startTagInParentChain() {
        for (XMLNode n = parent; n != null; n = n.parent) {
            if (n.type == XMLStringParser.START_TAG && n.name.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
