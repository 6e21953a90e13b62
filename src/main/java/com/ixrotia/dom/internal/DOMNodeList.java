package com.ixrotia.dom.internal;

import com.garderen.portal.log.LogWrapper;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 *  Implementation of <code>org.w3c.dom.NodeList</code> interface.
 *
 */
public class DOMNodeList implements  NodeList, Cloneable
{
    /**
     * Backing store for the list. When it is supplied through the constructor, the caller's Vector
     * is kept as is, so later changes to it show through item and getLength.
     */
    Vector list = null;

    /**
     * Resolves this class once through loadClass and caches it in cachedDOMNodeListClass. Static
     * fields initialize in text order, but that field has no initializer of its own, so the value
     * set here is kept.
     */
    private static final LogWrapper LOG = new LogWrapper(DOMNodeList.cachedDOMNodeListClass == null ? (DOMNodeList.cachedDOMNodeListClass = loadClass("com.ixrotia.dom.internal.DOMNodeList")) : DOMNodeList.cachedDOMNodeListClass, "com.ixrotia.dom.internal");

    /**
     *
     *  Constructor
     */
    public DOMNodeList()
    {
        this.list = new Vector();
    }


    /**
     *
     *  Constructor with initial <code>Vector</code>
     *
     *  @param list The initial <code>Vector</code>.
     */
    public DOMNodeList(Vector list)
    {
        // The Vector is stored without copying. A null vector makes item and getLength throw
        // NullPointerException.
        this.list = list;
    }


    /**
     *  Returns the <code>index</code>'th item in the collection. If
     * <code>index</code> is greater than or equal to the number of nodes in
     * the list, this returns <code>null</code>.
     * @param index  Index into the collection.
     * @return The node at the <code>index</code>th position in the
     *   <code>NodeList</code>, or <code>null</code> if that is not a valid
     *   index.
     */
    public Node item(int index)
    {
        // Out-of-range indices return null instead of throwing, as NodeList requires. With three
        // nodes, item(3) and item(-1) both give null.
        if (index < 0 || index >= this.list.size())
        {
            return null;
        }
        // Every element must be a Node, or this cast throws ClassCastException.
        return (Node)this.list.elementAt(index);
    }


    /**
     *  The number of nodes in the list. The range of valid child node indices
     * is <code>0</code> to <code>length-1</code> inclusive.
     */
    public int getLength()
    {
        return this.list.size();
    }


    public synchronized Object clone()
    {
        // Vector.clone is shallow: the copy has its own vector, but both lists hold the same Node
        // objects.
        return new DOMNodeList((Vector)this.list.clone());
    }

    static Class cachedDOMNodeListClass;
    /**
     * Turns a missing class into NoClassDefFoundError, so a failure surfaces while the LOG field
     * is being initialized.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
            }
            catch (ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
    }
}
