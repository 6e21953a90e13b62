package com.garderen.portal.website.admin.components.c_portlet_management_common.internal;

import com.ixrotia.common.WebUtils;
import com.garderen.portal.portlet.website.external.uri.InvocationContextURI;

import java.util.Iterator;
import java.util.Map;

/**
 * A URI of the console's portlet invocation servlet, which shows a portlet outside any page: the
 * servlet's path under the portal's context root, followed by the parameters in the order they
 * were set. With no page here, a page parameter is kept as a plain parameter.
 */
public class AdminInvocationContextURI implements InvocationContextURI
{
    private final String servletURI;
    private final boolean isRequestSecure;
    private final StringBuffer query = new StringBuffer();

    AdminInvocationContextURI(String servletURI, boolean isRequestSecure)
    {
        this.servletURI = servletURI;
        this.isRequestSecure = isRequestSecure;
    }

    public void setParameter(String name, String value)
    {
        query.append(query.length() == 0 ? '?' : '&');
        query.append(WebUtils.encodeURL(name)).append('=').append(WebUtils.encodeURL(value));
    }

    public void setParameter(String name, String[] values)
    {
        for (int i = 0; i < values.length; i++)
        {
            setParameter(name, values[i]);
        }
    }

    public void setPageParameter(String contextName, String parameterName, String parameterValue)
    {
        setParameter(parameterName, parameterValue);
    }

    public void setParameters(Map parameters)
    {
        for (Iterator i = parameters.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry parameter = (Map.Entry) i.next();
            setParameter(parameter.getKey().toString(), parameter.getValue().toString());
        }
    }

    public boolean canSetSecure()
    {
        return isRequestSecure;
    }

    public void setSecure(boolean secure)
    {
        if (secure && !canSetSecure())
        {
            throw new IllegalArgumentException("Secure URL's not supported.  Please invoke canSetSecure() before calling this method.");
        }
    }

    public String toString()
    {
        return servletURI + query;
    }
}
