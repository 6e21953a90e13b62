/*
 * Supplies fixed portal-wide information to portlets: a constant portal info string, no
 * properties, and static sets of the supported portlet modes and window states. All values are
 * built once in the static initialiser and shared by every instance.
 */
package com.garderen.portal.portlet.invocation.internal;

import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.management.external.invocationspi.PortalContext;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Default implementation of PortalContext. Return default information.
 */
public class PortalContextImpl implements PortalContext {

  /**
   * Returned unchanged by getPortalInfo.
   */
  private static final String PORTLET_INFO_STRING = "Vignette Portal/7.2";
  private final static Set SUPPORTED_PORTLET_MODES = new HashSet();
  private final static Set SUPPORTED_WINDOW_STATES;
  private final static Enumeration EMPTY_ENUMERATION;

  static {
    SUPPORTED_PORTLET_MODES.add(PortletMode.VIEW);
    SUPPORTED_PORTLET_MODES.add(PortletMode.EDIT);
    SUPPORTED_PORTLET_MODES.add(PortletMode.HELP);
    SUPPORTED_PORTLET_MODES.add(PortletMode.PREVIEW);
    SUPPORTED_PORTLET_MODES.add(PortletMode.ABOUT);
    SUPPORTED_PORTLET_MODES.add(PortletMode.CONFIG);
    SUPPORTED_PORTLET_MODES.add(PortletMode.EDIT_DEFAULTS);
    SUPPORTED_WINDOW_STATES = new HashSet();
    SUPPORTED_WINDOW_STATES.add(PortletWindowState.NORMAL);
    SUPPORTED_WINDOW_STATES.add(PortletWindowState.MAXIMIZED);
    SUPPORTED_WINDOW_STATES.add(PortletWindowState.MINIMIZED);
    SUPPORTED_WINDOW_STATES.add(PortletWindowState.RAW);
    SUPPORTED_WINDOW_STATES.add(PortletWindowState.SOLO);
    // One shared empty enumeration serves every getPropertyNames call, since it holds no state.
    EMPTY_ENUMERATION = new EmptyEnumeration();
  }
  
  /**
   * Always empty: hasMoreElements is false and nextElement throws NoSuchElementException, as the
   * Enumeration contract requires for an exhausted enumeration.
   */
  private static class EmptyEnumeration implements Enumeration {
    /**
     * @see java.util.Enumeration#hasMoreElements()
     */
    public boolean hasMoreElements() {
      return false;
    }

    /**
     * @see java.util.Enumeration#nextElement()
     */
    public Object nextElement() {
      throw new NoSuchElementException();
    }
  }

  public String getProperty(String name) {
    // A null name is rejected; any other name yields null because no properties are defined.
    if (name == null) {
      throw new IllegalArgumentException("Property Name cannot be null");
    }
    return null;
  }

  public Enumeration getPropertyNames() {
    return EMPTY_ENUMERATION;
  }

  public Enumeration getSupportedPortletModes() {
    // Each call wraps the same set in a new enumeration; HashSet gives no fixed order, so callers
    // must not rely on the order of modes or states.
    return Collections.enumeration(SUPPORTED_PORTLET_MODES);
  }

  public Enumeration getSupportedWindowStates() {
    return Collections.enumeration(SUPPORTED_WINDOW_STATES);
  }

  public String getPortalInfo() {
    return PORTLET_INFO_STRING;
  }
}
