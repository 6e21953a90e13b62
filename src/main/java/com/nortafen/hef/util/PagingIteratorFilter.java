/*
 * Decides per object whether PagingIterator keeps it; true keeps it.
 */
package com.nortafen.hef.util;

public interface PagingIteratorFilter {
  public boolean include(Object objtocheck);
}
