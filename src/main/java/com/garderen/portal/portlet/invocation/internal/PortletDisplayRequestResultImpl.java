package com.garderen.portal.portlet.invocation.internal;

import com.garderen.portal.portlet.invocation.external.PortletDisplayRequestResult;
import com.garderen.portal.portlet.invocation.external.PortletRenderResult;
import com.garderen.portal.portlet.management.external.Portlet;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * A collection of rendering results, mapped by the portlet that was rendered.
 */
public class PortletDisplayRequestResultImpl implements PortletDisplayRequestResult {
  private final Map renderResults;

  /**
   * size is only the initial capacity of the map.
   */
  public PortletDisplayRequestResultImpl(int size) {
    renderResults = new HashMap(size);
  }

  /**
   * Adds a PortletRenderResult to the map. The portlet rendered should be used as the key to the result.
   *  
   * @param portlet
   * @param renderResult
   */
  void addRenderResult(Portlet portlet, PortletRenderResult renderResult) {
    // The portlet is the key, so its equals and hashCode decide matching. A second result for an
    // equal portlet replaces the first.
    renderResults.put(portlet, renderResult);
  }

  /**
   * @see com.garderen.portal.portlet.invocation.external.PortletDisplayRequestResult#getRenderResult(com.garderen.portal.portlet.management.external.Portlet)
   */
  public PortletRenderResult getRenderResult(Portlet portlet) {
    if (portlet == null) {
      throw new NullPointerException("portlet cannot be null");
    }
    // containsKey separates a portlet that was never added from one stored with a null result. The
    // latter returns null instead of throwing.
    if (!renderResults.containsKey(portlet)) {
      throw new IllegalArgumentException("The portlet provided was not part of the request.");
    }
    return (PortletRenderResult) renderResults.get(portlet);
  }

}
