package com.ixrotia.entity;

import java.util.Collection;
import java.util.Iterator;

/**
 * <code>EntityPropertyFilter</code> that accepts a property if any of the
 * filters it holds accepts it.
 */
public class OrEntityPropertyFilter implements EntityPropertyFilter {
  private Collection filtersToOr;

  /**
   * The collection is kept by reference, not copied, so later changes to it change what this
   * filter accepts.
   */
  public OrEntityPropertyFilter(Collection filtersToOr) {
    this.filtersToOr = filtersToOr;
  }

  public boolean accept(EntityProperty propertyToTest) {
    // Starts false, so an empty collection accepts nothing.
    boolean result = false;

    // Takes all of the EntityPropertyFilter's combined and ORs them all
    // together.
    EntityPropertyFilter nextEntityPropertyFilter;
    Iterator filtersToOrIterator = filtersToOr.iterator();
    // Every filter is asked even after one has accepted, so each filter's accept always runs for
    // each property.
    while (filtersToOrIterator.hasNext()) {
      nextEntityPropertyFilter = (EntityPropertyFilter)filtersToOrIterator.next();
      if (nextEntityPropertyFilter.accept(propertyToTest))
        result = true;
    }

    return result;
  }
}
