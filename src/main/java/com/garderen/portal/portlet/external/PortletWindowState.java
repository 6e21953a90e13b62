/*
 * Named portlet window states, with five shared constants. Equality and hash code depend only on
 * the non-null name, so new PortletWindowState("solo") equals SOLO. Another object is equal only
 * if it is exactly this class and its name matches. The Class object used for that test is looked
 * up once and cached.
 */
package com.garderen.portal.portlet.external;

import java.io.Serializable;

public final class PortletWindowState
  implements Serializable
{
  public static final PortletWindowState NORMAL = new PortletWindowState("normal");
  public static final PortletWindowState MAXIMIZED = new PortletWindowState("maximized");
  public static final PortletWindowState MINIMIZED = new PortletWindowState("minimized");
  public static final PortletWindowState SOLO = new PortletWindowState("solo");
  public static final PortletWindowState RAW = new PortletWindowState("raw");
  /**
   * Checked for null in the constructor, so the other methods use it directly.
   */
  private String name;
  /**
   * Null until equals first compares classes; it then holds the class it resolved for later calls.
   */
  static Class portletWindowStateClass;

  public PortletWindowState(String name)
  {
    if (name == null) {
      throw new NullPointerException("PortletWindowState.CONSTRUCTOR(name=NULL){}");
    }
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

  public boolean equals(Object objectToTest) {
    boolean equal = false;

    if (objectToTest == null)
      equal = false;
    else if (objectToTest == this)
      equal = true;
    else {
      equal = ((objectToTest.getClass() == (portletWindowStateClass == null ? (portletWindowStateClass = classForName("com.garderen.portal.portlet.external.PortletWindowState")) : portletWindowStateClass)) ? this.name.equals(((PortletWindowState)objectToTest).name) : false);
    }

    return equal;
  }

  public int hashCode() {
    return this.name.hashCode();
  }

  public String toString() {
    return this.name;
  }

  /**
   * Rethrows ClassNotFoundException as the unchecked NoClassDefFoundError.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
