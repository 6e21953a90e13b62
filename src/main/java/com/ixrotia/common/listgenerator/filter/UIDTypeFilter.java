/*
 * Accepts an object when its UID type string equals the one given at construction. It rejects
 * every object when that string or the object is null.
 */
package com.ixrotia.common.listgenerator.filter;

import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

public class UIDTypeFilter
  implements Filter
{
  private static final LogWrapper LOG;
  protected String uidType;
  static Class uidTypeFilterClass;

  public UIDTypeFilter(String uidType)
  {
    this.uidType = uidType;
  }

  public boolean accept(Object obj) {
    boolean result = false;
    if ((this.uidType != null) && (obj != null)) {
      // Non-null candidates must implement UniquelyIdentifiable or the cast throws. equals is
      // called on the stored type, so a null UID type from the object yields false.
      result = this.uidType.equals(((UniquelyIdentifiable)obj).getUIDType());
    }
    return result;
  }

  public String uidTypeToFilterBy() {
    return this.uidType;
  }

  static
  {
    // Caches the looked-up class in the static field for reuse, then builds the logger for this
    // package.
    Class tmpClass = (uidTypeFilterClass == null) ? (uidTypeFilterClass = classForName("com.ixrotia.common.listgenerator.filter.UIDTypeFilter")) : uidTypeFilterClass;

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
