package com.garderen.portal.portlet.invocation.internal;

import com.garderen.portal.portlet.management.external.invocationspi.PortletResponse;

import javax.servlet.http.HttpServletResponse;

/**
 * implementation of the PortletResponse interface
 */
public abstract class PortletResponseImpl implements PortletResponse
{
    /**
     * all URL encoding is delegated to this response
     */
    private final HttpServletResponse servletResponse;

    /**
     * create a PortletResponseImpl
     *
     * @param servletResponse  the HttpServletResponse to use
     */
    protected PortletResponseImpl(HttpServletResponse servletResponse)
    {        
        this.servletResponse = servletResponse;
    }


    /**
     * response properties are not supported; does nothing
     *
     * @param propertyName   the name of the property
     * @param propertyValue  the value of the property
     */
    public void addProperty(String propertyName, String propertyValue)
    {
    }


    /**
     * response properties are not supported; does nothing
     *
     * @param propertyName   the name of the property
     * @param propertyValue  the value of the property
     */
    public void setProperty(String propertyName, String propertyValue)
    {
    }


    /**
     * response properties are not supported; does nothing
     */
    public void resetProperties()
    {
    }
    
    /**
     * @return the HttpServletResponse
     */
    public HttpServletResponse getHttpServletResponse()
    {
        return servletResponse;
    }
    
    // javadoc inherited
    public String encodeURL(String URL)
    {
        // goes through getHttpServletResponse, so a subclass overriding that method also changes
        // what encodes URLs
        return getHttpServletResponse().encodeURL(URL);
    }
}
