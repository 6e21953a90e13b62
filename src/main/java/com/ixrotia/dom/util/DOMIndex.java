package com.ixrotia.dom.util;

import com.ixrotia.common.StringUtils;
import com.ixrotia.dom.DOMUtils;
import com.garderen.portal.log.LogWrapper;

import org.w3c.dom.Node;

/**
 * <p> This utility class will retrieve fields from DOM nodes using a common interface.
 * </p>
 */
public class DOMIndex {
    private static final LogWrapper LOG;
    Node node;
    Node target;
    String expression;
    String base;
    String name;
    String field_expression;
    boolean create_nodes;
    
    /**
        * <p> Retrieve an index of nodes from a DOM node which are located at a specific Xpath
        * expression</p>
        * 
        * @param node
        *			the node at the base of the xpath expression
        * @param expression
        *			 the expression (xpath) where the nodes are located
        * @param base 
        * 			the sub expression used to locate the target node
        * @param name
        * 			the name of the child nodes to be indexed
        * @param field_expression
        * 			the expression of the field within each indexed node
        */
    public DOMIndex(Node node, String expression, String base, String name, String field_expression) {
        // Passes create_nodes as true, so the base path is looked up with node creation enabled.
        this(node, expression, base, name, field_expression, true);
    }
    
    /**
        * <p> Retrieve an index of nodes from a DOM node which are located at a specific Xpath
        * expression</p>
        * 
        * @param node
        *			the node at the base of the xpath expression
        * @param expression
        *			 the expression (xpath) where the nodes are located
        * @param base 
        * 			the sub expression used to locate the target node
        * @param name
        * 			the name of the child nodes to be indexed
        * @param field_expression
        * 			the expression of the field within each indexed node
        * @param create_nodes
        * 			if true then create nodes as needed
        */
    public DOMIndex(Node node, String expression, String base, String name, String field_expression, boolean create_nodes) {
        this.node = node;
        this.expression = expression;
        this.base = base;
        this.name = name;
        this.field_expression = field_expression;
        this.create_nodes = create_nodes;
        // Without a base, the indexed children are looked up directly under node.
        this.target = node;
        if (!StringUtils.isEmpty(base)) {
            // The target is the single node at index 0 of the base path. size() counts children of
            // this node, while the value and node accessors resolve the full expression from node.
            this.target = DOMUtils.getNodeAt(node, base, 0, create_nodes);
        }
    }
    
    /**
        * <p> Retrieve an index of nodes from a DOM node which are located at a specific Xpath
        * expression, such as
        * <pre>
        * blueprint.instance(*)
        * </pre>
        * which indexes the nodes called instance underneath the blueprint element.</p>
        * 
        * @param node
        *			the node at the base of the xpath expression
        * @param expression
        *			 the expression (xpath) where the nodes are located
        */
    public DOMIndex(Node node, String expression) {
        this(node, expression, true);
    }
    
    /**
        * <p> Retrieve an index of nodes from a DOM node which are located at a specific Xpath
        * expression, such as
        * <pre>
        * blueprint.instance(*)
        * </pre>
        * which indexes the nodes called instance underneath the blueprint element.</p>
        * 
        * @param node
        *			the node at the base of the xpath expression
        * @param expression
        *			 the expression (xpath) where the nodes are located
        * @param create_nodes
        * 			if true then create nodes as needed
        */
    public DOMIndex(Node node, String expression, boolean create_nodes) {
        expression = DOMUtils.getIndexedExpression(expression);
        this.node = node;
        this.expression = expression;
        // After normalisation the expression must contain "(*)" or "[*]"; otherwise pos stays -1
        // and substring(0, -1) throws StringIndexOutOfBoundsException.
        int pos = expression.indexOf("(*)");
        if (pos < 0) {
            pos = expression.indexOf("[*]");
        }
        String index_expression = expression.substring(0, pos);
        this.field_expression = "";
        // pos + 4 skips the wildcard and the dot after it. For "people.person(*).idnumber" (length
        // 25), pos is 13, 13 < 21 holds, and the field is "idnumber". A one-character field passes
        // this test as well.
        if (pos < expression.length() - 4) {
            this.field_expression = expression.substring(pos + 4);
        }
        // Splits at the last dot, so "people.person" gives base "people" and name "person". With
        // no dot, pos is -1, the base stays empty and the whole string becomes the name.
        pos = index_expression.lastIndexOf(".");
        this.base = "";
        if (pos > 0) {
            this.base = index_expression.substring(0, pos);
        }
        this.name = index_expression.substring(pos + 1, index_expression.length());
        this.target = node;
        if (!StringUtils.isEmpty(base)) {
            this.target = DOMUtils.getNodeAt(node, base, 0, create_nodes);
        }
    }
    
    /**
        * Returns the name of the main node to be indexed.
        * <br>E.g. for the expression "page.list(*)", "list" would be returned.
        * 
        * @return the name of the main node to be indexed
        */
    public String getName() {
        return this.name;
    }
    
    /**
        * Returns the field expression e.g. for the expression "people.person(*).idnumber", "idnumber" would be returned.
        * 
        * @return the field expression
        */
    public String getField() {
        return this.field_expression;
    }
    
    /**
        * <p>Returns the String xpath to the target node.</p>
        * 
        * @return the base xpath expression
        */
    public String getBase() {
        return this.base;
    }
    
    /**
        * <p>Returns the node located at the base expression</p>
        * 
        * @return the target node holding the indexed nodes
        */
    public Node getTarget() {
        return this.target;
    }
    
    /**
        * <p>Sets the text of the value at index</p>
        * 
        * @param index  the 0-based index of the requested node
        * @param value  the value of the node
        */
    public void setValue(int index, String value) {
        DOMUtils.assign(this.node, this.expression, value, index);
    }
    
    /**
        * <p> Returns the text of the value at index</p>
        * 
        * @param index  the 0-based index of the requested node
        * @return the value of the node
        */
    public String getValue(int index) {
        return DOMUtils.evaluate(this.node, this.expression, index);
    }
    
    /**
        * <p> Return the node at index</p>
        * 
        * @param index  the 0-based index of the requested node
        * @return the DOM node defined by the indexed position
        */
    public Node getNode(int index) {
        // Never creates nodes, whatever create_nodes flag was given to the constructor.
        return DOMUtils.getNodeAt(node, expression, index, false);
    }
    
    /**
        * <p> Return the node at index</p>
        * 
        * @param index  the 0-based index of the requested node
        * @return the DOM node defined by the indexed position
        */
    public Node getNode(int index, boolean create_nodes) {
        return DOMUtils.getNodeAt(node, expression, index, create_nodes);
    }
    
    /**
        * <p>Sets the DOM node at the indexed position.</p>
        * 
        * @param index  the 0-based index of the requested node
        * @param n the DOM node to be added or replaced
        */
    public void setNode(int index, Node n) {
        DOMUtils.setNodeAt(node, expression, index, n);
    }
    
    /**
        * <p>Returns the number of rows in this Index</p>
        * 
        * @return the number of rows in the index
        */
    public int size() {
        int size = 0;
        // An empty name yields 0 without touching the target.
        if (!StringUtils.isEmpty(name)) {
            size = DOMUtils.getChildCount(target, name);
        }
        return size;
    }
    
    static {
        // The class object is loaded once and kept in cachedClass for the logger.
        LOG = new LogWrapper((DOMIndex.cachedClass == null) ? (DOMIndex.cachedClass = loadClass("com.ixrotia.dom.util.DOMIndex")) : DOMIndex.cachedClass, "com.ixrotia.dom.util");
    }
    /**
     * Has no initializer; adding "= null" would run after the static block above and clear the
     * value it stored.
     */
    static Class cachedClass;
    
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            // ClassNotFoundException is checked and cannot leave a static initializer, so it is
            // rethrown as NoClassDefFoundError with the same message.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
