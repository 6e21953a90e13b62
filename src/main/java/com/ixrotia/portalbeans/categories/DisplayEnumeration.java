package com.ixrotia.portalbeans.categories;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Wraps an <code>Iterator</code> in an <code>Enumeration</code> interface, so that
 * callers expecting <code>Enumerations</code> can be served without building up
 * another collection just to manage things.
 */
class DisplayEnumeration implements Enumeration  {
    private Iterator _catIter;
    
    /**
     * Constructor.
     * @param cat The <code>Iterator</code> whose elements are returned unchanged.
     */
    public DisplayEnumeration(Iterator cat) {
      // The iterator is kept as it is, without copying, so the enumeration can be walked only
      // once.
      _catIter = cat;
    }
    
    /**
     * @see java.util.Enumeration#hasMoreElements()
     */
    public boolean hasMoreElements() {
      return _catIter.hasNext();
    }
    
    /**
     * @see java.util.Enumeration#nextElement()
     */
    public Object nextElement() {
      // Going past the end raises whatever the iterator's next() raises.
      return _catIter.next();
    }
}
