/*
 * Walks the nodes matched by an indexed expression like a database cursor. A DOMIndex supplies the
 * rows, and a row counts only when its node is non-null and every non-empty select expression
 * evaluates to non-null on it. Each constructor fills the select list, then setDOMUtils builds the
 * index and calls reset, which puts the cursor on the first qualifying row. If no row qualifies,
 * reset parks the cursor at size with a null record. next, prev and eof scan from the cursor
 * through getNodeIfValid, getValue reads fields from the current record, and the row count is read
 * once and cached.
 */
package com.ixrotia.dom.util;

import com.ixrotia.common.StringUtils;
import com.ixrotia.dom.DOMUtils;
import com.garderen.portal.log.LogWrapper;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * This is a general class that will perform a one pass search down a set of nodes specified by
 * with a particular expression.
 * <br>
 * It provides a set of results that will work very similar to a database result set
 */
public class DOMRecordSet {
    private static final LogWrapper LOG;
    protected DOMIndex record_index;
    protected Vector select;
    protected int index;
    protected Node record;
    /**
     * -1 means not yet read; after the first size() call the count is kept, so rows later added to
     * or removed from the DOM are not seen.
     */
    protected int cached_size;
    final static String UNDEFINED_VALUE = "#undefined";
    
    public DOMRecordSet(Node root, String expression) {
        this.select = new Vector();
        this.index = -1;
        this.record = null;
        this.cached_size = -1;
        setDOMUtils(root, expression, null);
    }
    
    /**
     * The list is split on commas and whitespace, so "name, age" gives two select expressions; a
     * null list gives an empty select, which lets every non-null row through.
     */
    public DOMRecordSet(Node root, String expression, String select_list) {
        this.select = new Vector();
        this.index = -1;
        this.record = null;
        this.cached_size = -1;
        Vector select = new Vector();
        if (select_list != null) {
            StringTokenizer st = new StringTokenizer(select_list, ", \t\n\r");
            while (st.hasMoreTokens()) {
                select.addElement(st.nextToken().toString());
            }
        }
        setDOMUtils(root, expression, select);
    }
    
    public DOMRecordSet(Node root, String expression, String[] select_list) {
        this.select = new Vector();
        this.index = -1;
        this.record = null;
        this.cached_size = -1;
        Vector select = new Vector();
        if (select_list != null) {
            for (int s = 0; s < select_list.length; ++s) {
                select.addElement(select_list[s]);
            }
        }
        setDOMUtils(root, expression, select);
    }
    
    public DOMRecordSet(Node root, String expression, Vector select) {
        this.select = new Vector();
        this.index = -1;
        this.record = null;
        this.cached_size = -1;
        // The caller's Vector is cloned, so later changes to it do not alter this filter; a null
        // select throws NullPointerException here.
        setDOMUtils(root, expression, (Vector)select.clone());
    }
    
    protected void setDOMUtils(Node root, String expression, Vector select) {
        this.record_index = DOMUtils.getIndex(root, expression);
        if (select != null) {
            this.select = select;
        }
        // reset must run after record_index and select are set, since it uses both to find the
        // first qualifying row.
        this.reset();
    }
    
    protected synchronized void moveTo(int index) {
        this.index = index;
        if (index < this.size()) {
            this.record = this.record_index.getNode(index);
        }
        else {
            this.record = null;
        }
    }
    
    protected synchronized void moveTo(int index, Node match) {
        this.index = index;
        this.record = match;
    }
    
    /**
     * When index is the cursor position, the cached record is reused instead of being fetched
     * again from the index.
     */
    protected synchronized Node getNodeIfValid(int index) {
        Node match;
        if (index == this.index) {
            match = this.record;
        }
        else {
            match = this.record_index.getNode(index);
        }
        if (match != null) {
            Enumeration e = this.select.elements();
            while (e.hasMoreElements()) {
                String item = (String)e.nextElement();
                if (!StringUtils.isEmpty(item)) {
                    if (DOMUtils.evaluate(match, item) == null) {
                        match = null;
                        break;
                    }
                }
            }
        }
        return match;
    }
    
    protected boolean selectValid(int index) {
        return this.getNodeIfValid(index) != null;
    }
    
    /**
     * Returns "#undefined" when there is no current record or the evaluated value is not a String,
     * including null.
     */
    public String getValue(String expression) {
        if (this.record == null) {
            return "#undefined";
        }
        Object value = DOMUtils.evaluate(this.record, expression);
        if (value instanceof String) {
            return (String)value;
        }
        return "#undefined";
    }
    
    public int size() {
        if (this.cached_size == -1) {
            this.cached_size = this.record_index.size();
        }
        return this.cached_size;
    }
    
    /**
     * Tests every row against the select list on each call; unlike size, the result is not cached.
     */
    public int count() {
        int count = 0;
        for (int size = this.size(), i = 0; i < size; ++i) {
            if (this.selectValid(i)) {
                ++count;
            }
        }
        return count;
    }
    
    /**
     * Scans from the cursor itself, so a qualifying current row gives false; after a failed next
     * the cursor sits at size, the loop does not run, and the result is true.
     */
    public synchronized boolean eof() {
        for (int size = this.size(), i = this.index; i < size; ++i) {
            if (this.selectValid(i)) {
                return false;
            }
        }
        return true;
    }
    
    public synchronized void reset() {
        int size = this.size();
        for (int i = 0; i < size; ++i) {
            Node match = this.getNodeIfValid(i);
            if (match != null) {
                this.moveTo(i, match);
                return;
            }
        }
        this.moveTo(size);
    }
    
    public synchronized boolean next() {
        int size = this.size();
        for (int i = this.index + 1; i < size; ++i) {
            Node match = this.getNodeIfValid(i);
            if (match != null) {
                this.moveTo(i, match);
                return true;
            }
        }
        // Parking at size leaves record null, so eof becomes true and getValue returns
        // "#undefined".
        this.moveTo(size);
        return false;
    }
    
    public synchronized boolean prev() {
        for (int i = this.index - 1; i >= 0; --i) {
            Node match = this.getNodeIfValid(i);
            if (match != null) {
                this.moveTo(i, match);
                return true;
            }
        }
        // On failure the cursor is left where it was; from the parked position at size, prev lands
        // on the last qualifying row.
        return false;
    }
    
    static {
        LOG = new LogWrapper((DOMRecordSet.cachedClass == null) ? (DOMRecordSet.cachedClass = loadClass("com.ixrotia.dom.util.DOMRecordSet")) : DOMRecordSet.cachedClass, "com.ixrotia.dom.util");
    }
    static Class cachedClass;
    
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
