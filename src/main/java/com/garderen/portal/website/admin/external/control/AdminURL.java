/*
 * Declares a mutable admin address built from component, display, action and context IDs, a window
 * state, two flags and a parameter set. toString is redeclared as its text form, and isExternal
 * sets apart external addresses.
 */
package com.garderen.portal.website.admin.external.control;

import java.util.Map;

public abstract interface AdminURL
{
  public abstract boolean isExternal();

  public abstract void setComponentID(String componentID);

  public abstract String getComponentID();

  public abstract void setDisplayID(String displayID);

  public abstract String getDisplayID();

  public abstract void setActionID(String actionID);

  public abstract String getActionID();

  public abstract void setContextID(String contextID);

  public abstract String getContextID();

  public abstract void setWindowState(WindowState windowState);

  public abstract WindowState getWindowState();

  public abstract void resetListState();

  public abstract boolean isResetListStateFlagSet();

  public abstract void setRetainFormBeanFlag();

  public abstract boolean isRetainFormBeanFlagSet();

  /**
   * Parameters are added one at a time or from a map, and cleared all at once. No removal of a
   * single name is declared.
   */
  public abstract void addParameter(String name, String value);

  public abstract void addParameters(Map parameters);

  public abstract void clearParameters();

  public abstract String toString();
}
