package com.garderen.portal.portlet.website.external.uri;

import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.management.external.Portlet;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;

/**
 * Read view of a parsed portal request URI, produced by PortletURIParser.parseURI: the targeted
 * portlet, the portlets included, and each one's mode, window state and parameters. Mode and
 * window state may come back null when the URI does not carry them; PortletURLBuilderFacade then
 * uses VIEW and NORMAL.
 */
public interface PortletRequestURIContext {
    /**
     * If a portlet is being targeted for the action by this invocation,
     * it returns the UID of that portlet.  Otherwise, it returns null.
     */
    public String getTargetPortletUID();
    
    /**
     * Indicates whether this is a portlet invocation.
     */
    public boolean isPortletTargeted();
    
    /**
     * Returns a {@link Collection} of UIDs for the portlets included in
     * this invocation.
     */
    public Collection getPortletUIDs();
    
    /**
     * Indicates the current portlet mode for the supplied portlet.
     */
    public PortletMode getPortletMode(Portlet portlet);
    
    /**
     * Indicates the current window state for the supplied portlet.
     */
    public PortletWindowState getWindowState(Portlet portlet);
    
    /**
     * Returns a Portlet parameter for the supplied <code>name</code>.
     */
    public String getParameter(Portlet portlet, String name);
    
    /**
     * Returns all of the Portlet parameter names as an <code>Enumeration</code>
     * of {@link String} objects.
     */
    public Enumeration getParameterNames(Portlet portlet);
    
    /**
     * Returns all of the Portlet parameters as a {@link Map}.
     */
    public Map getParameterMap(Portlet portlet);
    
    /**
     * Returns the values of the Portlet parameter with the supplied
     * <code>name</code>.
     */
    public String[] getParameterValues(Portlet portlet, String name);
    
    /**
     * Get a string with the current state of this merged with the current state
     * of the portal. This is done by removing references to a specific portlet
     * in this request.
     */
    public String getAllURIStateWithoutPortlet(Portlet portlet);
}
