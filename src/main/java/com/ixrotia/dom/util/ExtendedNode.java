/*
 * Wraps one existing DOM node and is itself a Node, so it can go anywhere a Node is expected. Most
 * standard Node calls are forwarded to the wrapped node, while factory calls such as createElement
 * go to its owner document, looked up through DOMUtils on every call. Path-style reads, writes,
 * clears and lookups hand the wrapped node and the caller's expression to DOMUtils, and
 * createRecordSet and getIndex build DOMRecordSet and DOMIndex objects rooted at the same node.
 */
package com.ixrotia.dom.util;

import com.ixrotia.dom.DOMUtils;
import com.garderen.portal.log.LogWrapper;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * This class was created to extend the Node function of the DOM to a 
 * rapid functional interface including more programmer friendly functionality
 * that can rapidly retrieve XPath expressions into the datastore system.
 */
public class ExtendedNode implements Node {
    private static final LogWrapper LOG;
    static String UNDEFINED_VALUE;
    /**
     * The wrapped node; every forwarding method and every DOMUtils call in this class runs against
     * this one reference, the only instance field.
     */
    Node node;
    
    /**
     * Keeps the given reference as is with no null check, so with a null node the methods that
     * call the wrapped node directly throw NullPointerException when first used.
     */
    public ExtendedNode(Node node) {
        this.node = null;
        this.node = node;
    }
    
    /**
     * DOM elements have a null node value, so an element named item prints as [item][null], while
     * a text node holding hi prints as [#text][hi].
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append('[' + this.getNodeName() + ']');
        buf.append('[' + this.getNodeValue() + ']');
        return buf.toString();
    }
    
    /**
     * Resolves the owner document through DOMUtils on each call rather than caching it; the
     * document helpers below and getOwnerDocument all go this way.
     */
    public Document getDocument() {
        return DOMUtils.getOwnerDocument(this.node);
    }
    
    public Element getRoot() {
        return this.getDocument().getDocumentElement();
    }
    
    public boolean hasFeature(String feature, String version) {
        return this.getDocument().getImplementation().hasFeature(feature, version);
    }
    
    public DocumentType getDoctype() {
        return this.getDocument().getDoctype();
    }
    
    public DOMImplementation getImplementation() {
        return this.getDocument().getImplementation();
    }
    
    public Element getDocumentElement() {
        return this.getDocument().getDocumentElement();
    }
    
    /**
     * Creates the element in the owner document without attaching it; the caller must insert it,
     * for example with appendChild, for it to appear in the tree.
     */
    public Element createElement(String name) {
        return this.getDocument().createElement(name);
    }
    
    public Element createElement(String name, String contents) {
        Element n = this.getDocument().createElement(name);
        DOMUtils.setContents(n, contents);
        return n;
    }
    
    public DocumentFragment createDocumentFragment() {
        return this.getDocument().createDocumentFragment();
    }
    
    public Text createTextNode(String data) {
        return this.getDocument().createTextNode(data);
    }
    
    public Comment createComment(String data) {
        return this.getDocument().createComment(data);
    }
    
    public CDATASection createCDATASection(String data) {
        return this.getDocument().createCDATASection(data);
    }
    
    public ProcessingInstruction createProcessingInstruction(String target, String data) {
        return this.getDocument().createProcessingInstruction(target, data);
    }
    
    public Attr createAttribute(String name) {
        return this.getDocument().createAttribute(name);
    }
    
    /**
     * A null value skips setValue, leaving the attribute with whatever value the document gives a
     * new attribute.
     */
    public Attr createAttribute(String name, String value) {
        Attr a = this.getDocument().createAttribute(name);
        if (value != null) {
            a.setValue(value);
        }
        return a;
    }
    
    public EntityReference createEntityReference(String name) {
        return this.getDocument().createEntityReference(name);
    }
    
    public Node createNode(Node node) {
        return null;
    }
    
    /**
     * Each call builds a new DOMRecordSet rooted at the wrapped node; the other overloads also
     * pass a select list, as a String or a Vector.
     */
    public DOMRecordSet createRecordSet(String expression) {
        return new DOMRecordSet(this.node, expression);
    }
    
    public DOMRecordSet createRecordSet(String expression, String select_list) {
        return new DOMRecordSet(this.node, expression, select_list);
    }
    
    public DOMRecordSet createRecordSet(String expression, Vector select_list) {
        return new DOMRecordSet(this.node, expression, select_list);
    }
    
    public Vector findAllNodes(String record, String key, String find, boolean ignore_case) {
        return DOMUtils.findAllNodes(this.node, record, key, find, ignore_case, null);
    }
    
    public Vector findAllObjects(String record, String key, String find, boolean ignore_case, Vector found_objects) {
        return new Vector();
    }
    
    public Object searchForObject(String record, String key, String find, boolean ignore_case) {
        return null;
    }
    
    /**
     * The three overloads differ only in scope: the whole wrapped node, the nodes at an
     * expression, or one indexed match of it.
     */
    public void clear() {
        DOMUtils.clear(this.node);
    }
    
    public void clear(String expression) {
        DOMUtils.clear(this.node, expression);
    }
    
    public void clear(String expression, int index) {
        DOMUtils.clear(this.node, expression, index);
    }
    
    public Object evaluate(String expression, int index) {
        return DOMUtils.evaluate(this.node, expression, index);
    }
    
    public Object evaluate(String expression) {
        return DOMUtils.evaluate(this.node, expression);
    }
    
    public void assign(String expression, String value, int index) {
        DOMUtils.assign(this.node, expression, value, index);
    }
    
    public void assign(String expression, String value) {
        DOMUtils.assign(this.node, expression, value);
    }
    
    public Node getNodeAt(String expression) {
        return DOMUtils.getNodeAt(this.node, expression);
    }
    
    public Node getNodeAt(String expression, int index, boolean create_nodes) {
        return DOMUtils.getNodeAt(this.node, expression, index, create_nodes);
    }
    
    public void setNodeAt(String expression, Node n) {
        DOMUtils.setNodeAt(this.node, expression, n);
    }
    
    public void setNodeAt(String base_path, int index, Node n) {
        DOMUtils.setNodeAt(this.node, base_path, index, n);
    }
    
    /**
     * From here the standard getters and tree mutators forward to the wrapped node, so returned
     * parents, children and siblings are plain nodes, not ExtendedNode wrappers.
     */
    public String getNodeName() {
        return this.node.getNodeName();
    }
    
    public String getNodeValue() {
        return this.node.getNodeValue();
    }
    
    public void setNodeValue(String value) {
        this.node.setNodeValue(value);
    }
    
    public short getNodeType() {
        return this.node.getNodeType();
    }
    
    public Node getParentNode() {
        return this.node.getParentNode();
    }
    
    public NodeList getChildNodes() {
        return this.node.getChildNodes();
    }
    
    public Node getFirstChild() {
        return this.node.getFirstChild();
    }
    
    public Node getLastChild() {
        return this.node.getLastChild();
    }
    
    public Node getPreviousSibling() {
        return this.node.getPreviousSibling();
    }
    
    public Node getNextSibling() {
        return this.node.getNextSibling();
    }
    
    public NamedNodeMap getAttributes() {
        return this.node.getAttributes();
    }
    
    /**
     * Answers through getDocument, that is DOMUtils.getOwnerDocument, rather than the wrapped
     * node's own getOwnerDocument.
     */
    public Document getOwnerDocument() {
        return this.getDocument();
    }
    
    /**
     * Insertions, replacements, removals and appends act on the wrapped node, so they change the
     * shared tree that any other reference to that node also sees.
     */
    public Node insertBefore(Node newChild, Node refChild) {
        return this.node.insertBefore(newChild, refChild);
    }
    
    public Node replaceChild(Node newChild, Node oldChild) {
        return this.node.replaceChild(newChild, oldChild);
    }
    
    public Node removeChild(Node oldChild) {
        return this.node.removeChild(oldChild);
    }
    
    public Node appendChild(Node newChild) {
        return this.node.appendChild(newChild);
    }
    
    public boolean hasChildNodes() {
        return this.node.hasChildNodes();
    }
    
    public Node cloneNode(boolean deep) {
        return this.node.cloneNode(deep);
    }
    
    public int sizeAt(String expression) {
        return DOMUtils.sizeAt(this.node, expression);
    }
    
    /**
     * Builds a DOMIndex with create_nodes true, so nodes on the base path may be created; for
     * page.list(*), if DOMUtils.getIndexedExpression leaves it unchanged, the wildcard sits at 9,
     * base is page, name is list, and the field stays empty since 9 is not below 8.
     */
    public DOMIndex getIndex(String expression) {
        return new DOMIndex(this.node, expression);
    }
    
    public Hashtable getChildNodeNames() {
        return DOMUtils.getChildNodeNames(this.node);
    }
    
    /**
     * An element root holding one text child hi yields << tree start, then ([root][null]), then
     * one space and ([#text][hi]), then tree end >>.
     */
    public String toTreeString() {
        StringBuffer buf = new StringBuffer();
        buf.append("<< tree start\n");
        this.appendTreeString(buf, 0);
        buf.append(" tree end >>");
        return buf.toString();
    }
    
    /**
     * Indents one space per depth level, writes this node's toString in parentheses, then recurses
     * into each child through a fresh ExtendedNode wrapper.
     */
    private void appendTreeString(StringBuffer buf, int level) {
        for (int sdex = 0; sdex < level; ++sdex) {
            buf.append(' ');
        }
        buf.append('(' + this.toString() + ')' + '\n');
        NodeList kids = this.getChildNodes();
        for (int kdex = 0; kdex < kids.getLength(); ++kdex) {
            ExtendedNode kid = new ExtendedNode(kids.item(kdex));
            kid.appendTreeString(buf, level + 1);
        }
    }
    
    public void normalize() {
    }
    
    public boolean supports(String feature, String version) {
        return false;
    }
    
    public String getNamespaceURI() {
        return this.node.getNamespaceURI();
    }
    
    public String getPrefix() {
        return null;
    }
    
    public void setPrefix(String prefix) {
    }
    
    public String getLocalName() {
        return this.node.getLocalName();
    }
    
    public boolean hasAttributes() {
        NamedNodeMap atts = this.getAttributes();
        // non-element nodes have no attribute map
        return atts != null && atts.getLength() > 0;
    }

	@Override
	public boolean isSupported(String feature, String version) {
		return node.isSupported(feature, version);
	}

    // DOM Level 3 members, handed to the wrapped node.
    public String getBaseURI() { return node.getBaseURI(); }
    public short compareDocumentPosition(Node other) { return node.compareDocumentPosition(other); }
    public String getTextContent() { return node.getTextContent(); }
    public void setTextContent(String textContent) { node.setTextContent(textContent); }
    public boolean isSameNode(Node other) { return node.isSameNode(other); }
    public String lookupPrefix(String namespaceURI) { return node.lookupPrefix(namespaceURI); }
    public boolean isDefaultNamespace(String namespaceURI) { return node.isDefaultNamespace(namespaceURI); }
    public String lookupNamespaceURI(String prefix) { return node.lookupNamespaceURI(prefix); }
    public boolean isEqualNode(Node arg) { return node.isEqualNode(arg); }
    public Object getFeature(String feature, String version) { return node.getFeature(feature, version); }
    public Object setUserData(String key, Object data, org.w3c.dom.UserDataHandler handler) { return node.setUserData(key, data, handler); }
    public Object getUserData(String key) { return node.getUserData(key); }
    
    static {
        // Runs at class initialisation; cachedClass is still null here, so loadClass resolves this
        // class by name, and UNDEFINED_VALUE is set here.
        LOG = new LogWrapper((ExtendedNode.cachedClass == null) ? (ExtendedNode.cachedClass = loadClass("com.ixrotia.dom.util.ExtendedNode")) : ExtendedNode.cachedClass, "com.ixrotia.dom.util");
        ExtendedNode.UNDEFINED_VALUE = "#undefined";
    }
    /**
     * Has no initializer, so it keeps the Class stored by the static block above.
     */
    static Class cachedClass;
    
    /**
     * Turns a ClassNotFoundException into the unchecked NoClassDefFoundError, so the static
     * initializer needs no try block.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
