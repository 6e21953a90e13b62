package com.garderen.portal.portlet.management.internal.implementation.provider.jsr.invocation;

import com.garderen.portal.portlet.jsrcontainer.external.ContainerRenderResponse;
import com.garderen.portal.portlet.jsrcontainer.external.PortletURLData;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderResponse;

import java.util.Locale;

/**
 * Wraps a PortletRenderResponse as a ContainerRenderResponse. Most methods delegate directly, and
 * some reject null or out-of-range arguments first.
 */
public class ContainerRenderResponseImpl
    implements ContainerRenderResponse
{
    //PortletRenderResponse we are wrapping
    private PortletRenderResponse portletRenderResponse;

    /**
     * Constructs a new ContainerRenderResponseImpl wrapping the specified
     * PortletRenderResponse
     *
     * @param portletRenderResponse the PortletRenderResponse to wrap
     */
    public ContainerRenderResponseImpl(PortletRenderResponse portletRenderResponse)
    {
        // The response is stored without a null check, so a null one only fails when a method
        // first delegates to it.
        this.portletRenderResponse = portletRenderResponse;
    }


    ///////////////////////////////////////////////////////////////////////////
    //
    // Implementation of the ContainerRenderResponse
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Creates an action or render URL via PortletRenderResponse, depending
     * on whether the URL data describes an action
     * @param portletURLData a portletURLData reference
     * @return the created portlet URL
     * @throws NullPointerException if portletURLData is null
     */
    public String createPortletURL(PortletURLData portletURLData)
    {
        if (portletURLData == null)
        {
            throw new NullPointerException(
                "ContainerRenderResponseImpl.createPortletURL(urlData=NULL)"+
                "{}");
        }
        // The URL state is built before the branch, so action and render URLs are made from the
        // same state object.
        PortletURLStateImpl portletURLState =
            new PortletURLStateImpl(portletURLData);

        String portletURL = null;
        // isAction() alone chooses between an action URL and a render URL.
        if (portletURLData.isAction())
        {
            portletURL =
                this.portletRenderResponse.createActionURL(portletURLState);
        }
        else
        {
            portletURL =
                this.portletRenderResponse.createRenderURL(portletURLState);
        }
        return portletURL;
    }


    /**
     * See PortletRenderResponse.canCreateSecureURL() for more
     * documentation
     * @return true if a request to create a secure portlet URL will succeed;
     * else false
     */
    public boolean canCreateSecurePortletURL()
    {
        return this.portletRenderResponse.canCreateSecureURL();
    }

    /**
     * See PortletRenderResponse.getContentType() for more documentation
     * @return the response MIME type
     */
    public String getContentType()
    {
        return this.portletRenderResponse.getContentType();
    }

    /**
     * See PortletRenderResponse.setContentType() for more
     * documentation
     * @param type the non-null content type
     * @throws NullPointerException if type is null
     */
    public void setContentType(String type)
    {
        if (type == null)
        {
            throw new NullPointerException(
               "ContainerRenderResponseImpl.setContentType(type=NULL)");
        }
        this.portletRenderResponse.setContentType(type);
    }

    /**
     * See PortletRenderResponse.setTitle(String) for more documentation
     */
    public void setTitle(String title)
    {
        this.portletRenderResponse.setTitle(title);
    }

    /**
     * See PortletRenderResponse.getResponseLocale() for more documentation
     * @return the response locale
     */
    public Locale getResponseLocale()
    {
        return this.portletRenderResponse.getResponseLocale();
    }

    /**
     * See PortletRenderResponse.getNamespace() for more documentation
     * @return the doc's namespace
     */
    public String getNamespace()
    {
        return this.portletRenderResponse.getNamespace();
    }

    /**
     * See PortletRenderResponse.getCharacterEncoding() for more
     * documentation
     * @return the character encoding to be used by the PrintWriter
     */
    public String getCharacterEncoding()
    {
        return this.portletRenderResponse.getCharacterEncoding();
    }

    /**
     * See PortletRenderResponse.setCacheExpirationTime(int) for more
     * documentation
     * @param seconds the cache expiration time in seconds (-1 or greater)
     * @throws IllegalArgumentException if seconds is less than -1
     */
    public void setCacheExpirationTime(int seconds)
    {
        // -1 and larger pass through, for example -1, 0 or 300. -2 and below throw before the
        // wrapped response is called.
        if (seconds < -1)
        {
            throw new IllegalArgumentException(
                "ContainerRenderResponseImpl.setExpirationTime(int="+seconds+")");
        }
        this.portletRenderResponse.setCacheExpirationTime(seconds);
    }


    /**
     * See PortletRenderResponse.addProperty(String,String) for more
     * documentation
     * @param key a non-null key
     * @param value a non-null value
     * @throws NullPointerException if key is null
     */
    public void addProperty(String key, String value)
    {
        // Only the key is checked; the value is passed through as given.
        if (key == null)
        {
            throw new NullPointerException(
             "ContainerRenderResponseImpl.addProperty(key=NULL,value");
        }
        this.portletRenderResponse.addProperty(key, value);

    }

    /**
     * See PortletRenderResponse.setProperty(String,String) for more
     * documentation
     * @param key a non-null key
     * @param value a non-null value
     * @throws NullPointerException if key is null
     */
    public void setProperty(String key, String value)
    {
        // Only the key is checked; the value is passed through as given.
        if (key == null)
        {
            throw new NullPointerException(
             "ContainerRenderResponseImpl.setProperty(key=NULL,value");
        }
        this.portletRenderResponse.setProperty(key, value);
    }

    /**
     * See PortletRenderResponse.resetProperties() for more documentation
     */
    public void resetProperties()
    {
        this.portletRenderResponse.resetProperties();
    }

    /**
     * See PortletRenderResponse.encodeURL(String) for more documentation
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
             "ContainerRenderResponseImpl.encodeURL(path=NULL)");
        }
        return this.portletRenderResponse.encodeURL(path);
    }
}
