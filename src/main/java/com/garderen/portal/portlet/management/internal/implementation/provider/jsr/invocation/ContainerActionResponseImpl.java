package com.garderen.portal.portlet.management.internal.implementation.provider.jsr.invocation;

import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.jsrcontainer.external.ContainerActionResponse;
import com.garderen.portal.portlet.management.external.invocationspi.PortletActionResponse;

import java.io.IOException;
import java.util.Map;

/**
 * ContainerActionResponseImpl provides an implementation of the
 * ContainerActionResponse interface by wrapping an PortletActionResponse
 *
 */
public class ContainerActionResponseImpl
    implements ContainerActionResponse
{
    // PortletActionResponse we are wrapping
    private PortletActionResponse portletActionResponse;

    /**
     * Constructs a new ContainerActionResponseImpl wrapping the specified
     * PortletActionResponse
     *
     * @param portletActionResponse the PortletActionResponse we are wrapping
     * @throws NullPointerException if portletActionResponse is null
     */
    public ContainerActionResponseImpl(
                PortletActionResponse portletActionResponse)
    {
        // The response is required, because every method below delegates to it.
        this.portletActionResponse = portletActionResponse;
        if(portletActionResponse == null) {
            throw new NullPointerException(
                "ContainerActionResponseImpl::CONSTRUCTOR"+
                "(String,String,String,String,PortletActionResponse=NULL)");
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Implementation of the ContainerActionResponse interface
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * See PortletActionResponse.sendRedirect(String) for more documentation
     *
     * @param location a redirect URL (either a portlet render URL or an
     * external URL)
     * @throws IOException if the redirect cannot be sent
     * @throws NullPointerException if location is null
     */
    public void sendRedirect(String location)
        throws IOException
    {
        // A null location is rejected here; whether it is a render URL or an external URL is
        // decided by the wrapped response.
        if (location == null)
        {
            throw new NullPointerException(
                "ContainerActionResponseImpl.sendRedirect(location==NULL)");
        }
        portletActionResponse.sendRedirect(location);
    }

    /**
     * See PortletActionResponse.setPortletMode(PortletMode) for more
     * documentation
     *
     * @param portletMode portlet mode
     * @throws NullPointerException if portletMode is null
     */
    public void setPortletMode(String portletMode)
    {
        if (portletMode == null)
        {
            throw new NullPointerException(
                "ContainerActionResponseImpl.setPortletMode(portletMode="+
                "NULL");
        }
        // The string is turned into a new PortletMode; its validity is decided by the wrapped
        // response.
        portletActionResponse.setPortletMode(new PortletMode(portletMode));
    }

    /**
     * See PortletActionResponse.setRenderParameter(String,String) for more
     * documentation
     * @param key a non-null key
     * @param value a non-null value
     * @throws NullPointerException if key is null
     */
    public void setRenderParameter(String key, String value)
    {
        // Only the key is checked. The value, including null, is passed through as given.
        if (key == null)
        {
            throw new NullPointerException(
                "ContainerActionResponseImpl.setRenderParameter(key=NULL,String"
            );
        }
        portletActionResponse.setRenderParameter(key, value);

    }

    /**
     * See PortletActionResponse.setPageRenderParameter(String,String) for
     * more documentation
     * @param key a non-null key
     * @param value a non-null value
     * @throws NullPointerException if key is null
     */
    public void setPageRenderParameter(String key, String value)
    {
        // Only the key is checked. The value is passed through as given.
        if (key == null)
        {
            throw new NullPointerException(
                "ContainerActionResponseImpl.setRenderParameter(String=NULL,"+
                "String"
            );
        }
        portletActionResponse.setPageRenderParameter(key, value);

    }

    /**
     * See PortletActionResponse.setRenderParameters(String,String[]) for more
     * documentation
     * @param key a non-null key
     * @param values non-null array of values
     * @throws NullPointerException if key is null
     */
    public void setRenderParameter(String key, String[] values)
    {
        if (key == null)
        {
            throw new NullPointerException(
                "ContainerActionResponseImpl.setRenderParameter(String=NULL,"+
                "String[]");
        }
            // Delegates to the plural setRenderParameters; the values array is passed through
            // unchecked.
            portletActionResponse.setRenderParameters(key, values);
    }

    /**
     * See PortletActionResponse.setRenderParameters(Map) for more
     * documentation
     * @param map non-null map of render parameters
     */
    public void setRenderParameters(Map map)
    {
        // The map is passed through without any check of its own.
        portletActionResponse.setRenderParameters(map);
    }
    
    /**
     * See PortletActionResponse.setPortletWindowState(PortletWindowState) for
     * more documentation
     * @param windowState a non-null windowState (e.g. "maximized")
     * @throws NullPointerException if windowState is null
     */
    public void setWindowState(String windowState)
    {
        // A null state is rejected here. Otherwise the string is wrapped in a new
        // PortletWindowState.
        if (windowState == null)
        {
            throw new NullPointerException(
                "ContainerActionResponseImpl.setWindowState(windowState=NULL");
        }
        portletActionResponse.setPortletWindowState(
                new PortletWindowState(windowState));
    }


    /**
     * See PortletActionResponse.addProperty(key,value) for more
     * documentation
     * @param key a non-null key
     * @param value a non-null value
     * @throws NullPointerException if key is null
     */
    public void addProperty(String key, String value)
    {
        // Adds rather than replaces: only the key is checked, and the value goes through as given.
        if (key == null)
        {
            throw new NullPointerException(
                "ContainerActionResponseImpl.addProperty(key=NULL,String");
        }
        portletActionResponse.addProperty(key, value);
    }

    /**
     * See PortletActionResponse.setProperty(key,value) for more
     * documentation
     * @param key a non-null key
     * @param value a non-null value
     * @throws NullPointerException if key is null
     */
    public void setProperty(String key, String value)
    {
        // Replaces any earlier values for the key; only the key is checked.
        if (key == null)
        {
            throw new NullPointerException(
                "ContainerActionResponseImpl.setProperty(key=NULL,String");
        }
        portletActionResponse.setProperty(key, value);
    }

    /**
     * See PortletActionResponse.resetProperties() for more documentation
     */
    public void resetProperties()
    {
        portletActionResponse.resetProperties();
    }

    /**
     * See PortletActionResponse.encodeURL(String) for more documentation
     * @param path non-null path to be encoded
     * @return returns the encoded URL as a string
     * @throws NullPointerException if path is null
     */
    public String encodeURL(String path)
    {
        // A null path is rejected before delegation.
        if (path == null)
        {
            throw new NullPointerException(
                "ContainerActionResponseImpl.encodeURL(path=NULL");
        }
        return portletActionResponse.encodeURL(path);
    }
}
