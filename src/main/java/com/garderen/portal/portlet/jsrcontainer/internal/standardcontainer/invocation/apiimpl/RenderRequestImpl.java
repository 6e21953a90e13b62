package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl;

import com.garderen.portal.portlet.jsrcontainer.external.ContainerRenderRequest;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.PortletApplication;

import javax.portlet.PortletPreferences;
import javax.servlet.http.HttpServletRequest;

/**
 * This class is an implementation of the JSR 168 RenderRequest interface.  Please
 * refer to the JSR 168 specification for an API description.
 */
public class RenderRequestImpl extends PortletRequestImpl implements InternalRenderRequest
{
    /**
     * These are kept alongside the values given to super because getPreferences needs them to
     * build a preferences object.
     */
    private final PortletApplication portletApplication;
    private final String portletName;
    private final ContainerRenderRequest containerRenderRequest; 
    

    /**
     * Constructs a RenderRequestImpl with the given parameters.  
     * 
     * @param portletApplication The Portlet Application's PortletApplication.
     * @param portletName The name of this portlet.
     * @param containerRenderRequest The ContainerRenderRequest.
     * @param servletRequest The ServletRequest.
     */
    public RenderRequestImpl( PortletApplication portletApplication, String portletName, 
                              ContainerRenderRequest containerRenderRequest, 
                              HttpServletRequest servletRequest )
    {
        super( portletApplication, portletName, containerRenderRequest, servletRequest );
        this.portletApplication = portletApplication;
        this.portletName = portletName;
        this.containerRenderRequest = containerRenderRequest; 
    }
  
 
    /**
     * Acts as a factory method to create a new PortletPreferencesImpl.
     * 
     * @see javax.portlet.RenderRequest#getPreferences()
     * 
     * @return A new PortletPreferencesImpl object.
     */
    public PortletPreferences getPreferences()
    {
        // Each call builds a new PortletPreferencesImpl from the container request's current
        // preferences provider; no instance is cached here.
        return new PortletPreferencesImpl( portletApplication, portletName, 
                                           containerRenderRequest.getPreferencesProvider(), 
                                           PortletPreferencesImpl.RENDER_REQUEST );
    }
}
