/*
 * Builds comparators that order PortalBeanDescriptor objects by display category, internal name or
 * title, chosen by one of the int constants. The category comparator maps each descriptor to its
 * DisplayCategory through the DisplayCategoryManager singleton and hands the pair to a title
 * comparator from DisplayCategoryComparatorFactory. The name and title comparators pull out one
 * string each and delegate to StringComparator. In all three, a null descriptor is passed on as
 * null rather than rejected.
 */
package com.ixrotia.common;

import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.ixrotia.portalbeans.categories.DisplayCategory;
import com.ixrotia.portalbeans.categories.DisplayCategoryManager;
import java.util.Comparator;
import com.garderen.portal.log.LogWrapper;

public class PortalBeanDescriptorComparatorFactory {

  //~ Static fields/initializers -------------------------------------------------------------------

  private static final LogWrapper LOG =
      new LogWrapper(PortalBeanDescriptorComparatorFactory.portalBeanDescriptorComparatorFactoryClass == null ? (PortalBeanDescriptorComparatorFactory.portalBeanDescriptorComparatorFactoryClass =
        classForName("com.ixrotia.common.PortalBeanDescriptorComparatorFactory")) : PortalBeanDescriptorComparatorFactory.portalBeanDescriptorComparatorFactoryClass, "com.ixrotia.common");

  public static final int COMPARE_BY_CATEGORY = 2;
  public static final int COMPARE_BY_NAME = 3;
  public static final int COMPARE_BY_TITLE = 4;

  /**
   * Has no initializer, so the value stored while LOG is built during class setup is not
   * overwritten afterwards.
   */
  static Class portalBeanDescriptorComparatorFactoryClass;

  //~ Methods --------------------------------------------------------------------------------------

  public static Comparator getComparator(int comparisonMethod) {
    switch (comparisonMethod) {
      case COMPARE_BY_CATEGORY:
        return new PortalBeanDescriptorCategoryComparator();
      case COMPARE_BY_TITLE:
        return new PortalBeanDescriptorTitleComparator();
      case COMPARE_BY_NAME: // By default, compare by name (internal name)
      // Any other code, such as 0 or 7, also gets the name comparator.
      default:
        return new PortalBeanDescriptorNameComparator();
    }
  }


  static Class classForName(String class_name) {
    try {
      return Class.forName(class_name);
    } catch (ClassNotFoundException e) {
      // Rethrown as an Error so that static initializers calling this need no try block.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

static class PortalBeanDescriptorCategoryComparator implements Comparator {
    public int compare(Object obj1, Object obj2) {
      // The manager and the delegate comparator are fetched on every call, so a sort of n items
      // repeats this once per comparison.
      DisplayCategoryManager mgr = DisplayCategoryManager.getInstance();
      Comparator comparator = DisplayCategoryComparatorFactory.getComparator(DisplayCategoryComparatorFactory.COMPARE_BY_TITLE);
      // A null argument becomes a null category; a non-descriptor argument throws
      // ClassCastException.
      DisplayCategory cat1 = (obj1 == null) ? null : mgr.getCategoryByID(((PortalBeanDescriptor)obj1).getDisplayCategoryID());
      DisplayCategory cat2 = (obj2 == null) ? null : mgr.getCategoryByID(((PortalBeanDescriptor)obj2).getDisplayCategoryID());
      return comparator.compare(cat1, cat2);
    }
  }

  static class PortalBeanDescriptorNameComparator extends StringComparator {
    public int compare(Object obj1, Object obj2) {
      String name1 = (obj1==null)?null:((PortalBeanDescriptor)obj1).getName();
      String name2 = (obj2==null)?null:((PortalBeanDescriptor)obj2).getName();
      return super.compare(name1, name2);
    }
  }

  static class PortalBeanDescriptorTitleComparator extends StringComparator {
    public int compare(Object obj1, Object obj2) {
      String name1 = (obj1==null)?null:((PortalBeanDescriptor)obj1).getTitle();
      String name2 = (obj2==null)?null:((PortalBeanDescriptor)obj2).getTitle();
      return super.compare(name1, name2);
    }
  }

}
