package com.garderen.portal.portlet.website.internal.uri;

import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.management.external.Portlet;

import java.util.Map;

/**
 * This interface defines the methods required to build up a URL that points to
 * a portlet or to a portal page.
 * 
 */
public interface PortletURLBuilder
{

  /**
   * Validates and adds a portlet to the current URL as the target portlet.
   *
   * @param portlet     The portlet to add to the URL as the target portlet
   * 
   * @param portletMode The mode for the portlet
   * 
   * @param windowState The state for the portlet
   * 
   * @exception IllegalArgumentException An invalid value is passed in for the portlet
   *                                     mode or window state
   * 
   * @exception IllegalStateException    The target portlet to this URL is already set
   */
  public void addTargetPortlet(Portlet portlet, 
                               PortletMode portletMode,
                               PortletWindowState windowState);
  
  /**
   * Validates and adds a portlet parameters to the URL.
   *
   * @param portlet     The portlet to associate with the parameters
   *
   * @exception IllegalArgumentException An invalid value is passed in for the portlet
   *                                     mode or window state
   *
   * @exception IllegalStateException    The target portlet to this URL is already set
   */
    public void addPortlet(Portlet portlet,
                           PortletMode portletMode,
                           PortletWindowState windowState);

    /** 
   * Sets a portlet parameter to a new value
   * 
   * @param portlet The portlet to associate with the parameter
   *
   * @param key     The key of the parameter to set
   * 
   * @param value   The value of the parameter to set
   */
  public void setPortletParameter(Portlet portlet, String key, String value);
 
  /**
   * Sets a portlet parameter to a list of values
   * 
   * @param portlet The portlet to associate with the parameter
   *
   * @param key     The key of the parameter to set
   * 
   * @param values  An array of values for the parameter to set
   */
  public void setPortletParameter(Portlet portlet, String key, String[] values);
 
  /**
   * Adds a collection of renderParameters for a portlet.
   * 
   * @param portlet   The portlet to associate with the parameters
   *
   * @param parameters A map with Strings for keys and Strings or String arrays
   * for values
   */
  public void setPortletParameters(Portlet portlet, Map parameters);
  
  /**
   * Adds a collection of additional page parameters for a portlet.
   * 
   * @param portlet The portlet to associate with the parameters
   *
   * @param parameters A map with Strings for keys and Strings or String arrays
   * for values
   */
  public void setPageParameters(Portlet portlet, Map parameters);
  
  /**
   * Determines if this URL builder can move between http and https
   * 
   * @return true if the URL builder can switch from http to https
   */
  public boolean  canSetSecure();
  
  /**
   * Sets the security level on the URL
   * @param isSecure true if the URL should be secure
   */
  public void setSecure(boolean isSecure);
  
  /**
   * The string representation of the URL
   * 
   * @return a string that represents this URL builder's current view of the URL
   */
  public String toString();
}
