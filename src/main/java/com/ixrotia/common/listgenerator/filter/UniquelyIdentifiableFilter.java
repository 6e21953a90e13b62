/*
 * Accepts an object when the configured collection contains it, or when it does not if the filter
 * was built inverted. The collection's contains method decides matches, and the collection is kept
 * by reference.
 */
package com.ixrotia.common.listgenerator.filter;

import com.garderen.portal.log.LogWrapper;

import java.util.Collection;

public class UniquelyIdentifiableFilter
  implements Filter
{
  private static final LogWrapper LOG;
  protected Collection uniquelyIdentifiables;
  protected boolean isInverted;
  static Class uniquelyIdentifiableFilterClass;

  public UniquelyIdentifiableFilter(Collection uniquelyIdentifiables)
  {
    this(uniquelyIdentifiables, false);
  }

  public UniquelyIdentifiableFilter(Collection uniquelyIdentifiables, boolean isInverted) {
    this.uniquelyIdentifiables = uniquelyIdentifiables;
    this.isInverted = isInverted;
  }

  public boolean accept(Object object) {
    boolean isValid = false;

    // A null object or a null collection leaves isValid false, and inversion turns that into true.
    // For example, an inverted filter over {a, b} accepts null and c but rejects a.
    if ((object != null) && (this.uniquelyIdentifiables != null)) {
      isValid = this.uniquelyIdentifiables.contains(object);
    }
    if (this.isInverted) {
      isValid = !isValid;
    }

    return isValid;
  }

  /**
   * Exposes the live collection, so changes made through it alter later results.
   */
  public Collection getUniquelyIdentifiables()
  {
    return this.uniquelyIdentifiables;
  }

  public boolean isInverted()
  {
    return this.isInverted;
  }

  static
  {
    Class tmpClass = (uniquelyIdentifiableFilterClass == null) ? (uniquelyIdentifiableFilterClass = classForName("com.ixrotia.common.listgenerator.filter.UniquelyIdentifiableFilter")) : uniquelyIdentifiableFilterClass;

    LOG = new LogWrapper(tmpClass, "com.ixrotia.common.listgenerator.filter");
  }

  // Loads a class by name, turning a missing class into a linkage error.
  static Class classForName(String className)
  {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
