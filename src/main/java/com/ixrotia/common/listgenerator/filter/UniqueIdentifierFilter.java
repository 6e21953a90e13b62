/*
 * Filters by identifier string: an ID passes when it is in the configured collection, and an
 * optional flag flips every answer. acceptByUID0 implements the AbstractUIDFilter hook and reports
 * the outcome as a byte code rather than a boolean.
 */
package com.ixrotia.common.listgenerator.filter;

import com.garderen.portal.log.LogWrapper;

import java.util.Collection;

public class UniqueIdentifierFilter extends AbstractUIDFilter
{
  private static final LogWrapper LOG;
  private Collection uniqueIdentifiers;
  private boolean isInverted;
  static Class uniqueIdentifierFilterClass;

  public UniqueIdentifierFilter(Collection uniqueIdentifiers)
  {
    this(uniqueIdentifiers, false);
  }

  public UniqueIdentifierFilter(Collection uniqueIdentifiers, boolean isInverted) {
    this.uniqueIdentifiers = uniqueIdentifiers;
    this.isInverted = isInverted;
  }

  /**
   * Returns 1 for a pass and 2 for a fail. A null id or a null collection counts as not contained,
   * so with inversion on it becomes a pass: a null id with inverted true gives false, then true,
   * and returns 1.
   */
  protected byte acceptByUID0(String id)
  {
    boolean result = false;

    if ((id != null) && (this.uniqueIdentifiers != null)) {
      result = this.uniqueIdentifiers.contains(id);
    }
    if (this.isInverted) {
      result = !result;
    }

    return result ? (byte) 1 : (byte) 2;
  }

  /**
   * Returns the stored collection itself, not a copy, so changes through it alter later results.
   */
  public Collection uniqueIdentifiers()
  {
    return this.uniqueIdentifiers;
  }

  public boolean isInverted()
  {
    return this.isInverted;
  }

  static
  {
    Class tmpClass = (uniqueIdentifierFilterClass == null) ? (uniqueIdentifierFilterClass = classForName("com.ixrotia.common.listgenerator.filter.UniqueIdentifierFilter")) : uniqueIdentifierFilterClass;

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
