package com.garderen.portal.portlet.website.internal.invocation.singleportlet;

import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.invocation.external.PortletRequestData;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.website.external.uri.PortletRequestURIContext;
import com.garderen.portal.website.enduser.PortalContext;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

/**
 * Request data for one portlet. Mode, window state and window ID are fixed at construction and
 * never change.
 */
public class SinglePortletRequestData implements PortletRequestData {

  /**
   * Delimeter used to concatenate site uuid and portlet id
   * to form the window id for a portlet.
   */
  private static final String WINDOW_ID_DELIMETER = "-";

  private final Portlet portlet;

  private final String windowID;

  private final PortletRequestURIContext portletURIContext;

  private PortletMode portletMode;

  private PortletWindowState windowState;

  /**
   * Constructor.
   * Constructs a new PortletRequestData object. Initializes the window ID from the
   * supplied portlet and the current site. Tries to set the portlet
   * mode and window state values if they are present in the URI context.
   * @param portlet The portlet.
   * @param portletURIContext The URI context from the current request.
   * @param portalContext The current portal context.
   */
  public SinglePortletRequestData(Portlet portlet, PortletRequestURIContext portletURIContext, PortalContext portalContext) {

          this.portlet = portlet;
          this.portletURIContext = portletURIContext;

          /* Extract the portlet mode for the given portlet */
          this.portletMode = this.portletURIContext.getPortletMode(portlet);
          // No mode in the URI for this portlet means VIEW.
          if (this.portletMode == null) {
                  this.portletMode = PortletMode.VIEW;
          }

          /* Extract the window state for the given portlet */
          this.windowState = this.portletURIContext.getWindowState(portlet);
          // No window state in the URI means NORMAL.
          if (this.windowState == null) {
                  this.windowState = PortletWindowState.NORMAL;
      }


          /* Initialize the window Id */
          StringBuffer windowIDBuffer = new StringBuffer(portalContext.getCurrentSite().getUID());
          // The window ID is the site UID, "-", then the portlet UID. Site "s1" and portlet "p9"
          // give "s1-p9".
          windowIDBuffer.append(WINDOW_ID_DELIMETER);
          windowIDBuffer.append(portlet.getUID());

          this.windowID = windowIDBuffer.toString();
  }

  /**
   * @see com.garderen.portal.portlet.invocation.external.PortletRequestData#getPortletMode()
   */
  public PortletMode getPortletMode() {
          return portletMode;
  }

  /**
   * @see com.garderen.portal.portlet.invocation.external.PortletRequestData#getWindowState()
   */
  public PortletWindowState getWindowState() {
          return windowState;
  }

  /**
   * @see com.garderen.portal.portlet.invocation.external.PortletRequestData#getWindowID()
   */
  public String getWindowID() {
          return windowID;
  }

  /**
   * @see com.garderen.portal.portlet.invocation.external.PortletRequestData#getPortlet()
   */
  public Portlet getPortlet() {
          return this.portlet;
  }

  /**
   * @see com.garderen.portal.portlet.invocation.external.PortletRequestData#isTarget()
   */
  public boolean isTarget() {
          // True only when the URI's target UID equals this portlet's UID. A null target UID gives
          // false.
          return portlet.getUID().equals(portletURIContext.getTargetPortletUID());
  }
  
  public String getParameter(String name) {
    // A null name is rejected here rather than passed to the URI context. getParameterValues does
    // the same.
    if (name == null) {
      throw new IllegalArgumentException("Parameter Name cannot be null");
    }
    
    return portletURIContext.getParameter(portlet, name);
  }
  
    public String getPageParameter(String name) {
        // Page parameters are not carried in this context. The other page methods return an empty
        // map, an empty enumeration and an empty array.
        return null;
    }

  /**
   * @see com.garderen.portal.portlet.invocation.external.PortletRequestData#getParameterMap()
   */
  public Map getParameterMap() {
    // Parameters come only from the URI context, for this portlet alone.
    return portletURIContext.getParameterMap(portlet);
  }

    public Map getPageParameterMap() {
        return Collections.EMPTY_MAP;
    }
    
  /**
   * @see com.garderen.portal.portlet.invocation.external.PortletRequestData#getParameterNames()
   */
  public Enumeration getParameterNames() {
    return portletURIContext.getParameterNames(portlet);
  }

    public Enumeration getPageParameterNames() {
        return Collections.enumeration(Collections.EMPTY_SET); 
    }

  /**
   * @see com.garderen.portal.portlet.invocation.external.PortletRequestData#getParameterValues(String)
   */
  public String[] getParameterValues(String name) {
    if (name == null) {
      throw new IllegalArgumentException("Parameter Name cannot be null");
    }
    
    return portletURIContext.getParameterValues(portlet, name);
  }

    public String[] getPageParameterValues(String name) {
        return new String[0];
    }
}
