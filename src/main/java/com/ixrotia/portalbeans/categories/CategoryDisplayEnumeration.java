package com.ixrotia.portalbeans.categories;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Adapts an <code>Iterator</code> to the <code>Enumeration</code> interface
 * for a <code>DisplayCategoryManager</code>.
 */
class CategoryDisplayEnumeration implements Enumeration {
  private final DisplayCategoryManager manager;
  private Iterator _catIter;

  /**
   * Constructor.
   * @param manager The owning <code>DisplayCategoryManager</code>.
   * @param cat The <code>Iterator</code> whose elements are returned unchanged.
   */
  public CategoryDisplayEnumeration(DisplayCategoryManager manager, Iterator cat) {
    this.manager = manager;
    _catIter = cat;
  }

  /**
   * @see java.util.Enumeration#hasMoreElements()
   */
  public boolean hasMoreElements() {
    // No copy is made, so the enumeration shows the iterator's current view and can be walked only
    // once.
    return _catIter.hasNext();
  }

  /**
   * @see java.util.Enumeration#nextElement()
   */
  public Object nextElement() {
    // Delegates directly: going past the end raises whatever the iterator's next() raises.
    return _catIter.next();
  }
}
