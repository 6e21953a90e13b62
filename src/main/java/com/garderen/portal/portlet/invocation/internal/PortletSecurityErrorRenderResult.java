package com.garderen.portal.portlet.invocation.internal;

import com.garderen.portal.portlet.invocation.external.PortletRenderResult;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.website.PortletRenderException;
import com.garderen.portal.portlet.website.PortletSecurityException;

/**
 * render result used when the current user isn't authorized to render the portlet
 */
public class PortletSecurityErrorRenderResult implements PortletRenderResult
{
    /**
     * only the title is ever taken from this portlet; content is always refused
     */
    private final Portlet portlet;

    /**
     * create the PortletSecurityErrorRenderResult
     *
     * @param portlet  the portlet not authorized for this user
     */
    public PortletSecurityErrorRenderResult(Portlet portlet)
    {
        this.portlet = portlet;
    }


    /**
     * the portlet title
     *
     * @return the title
     */
    public String getTitle()
    {
        // the title stays available even though the content is denied
        return portlet.getTitle();
    }


    /**
     * always fails, since the current user may not access the portlet
     *
     * @return never returns normally
     * @throws PortletRenderException        always, as a PortletSecurityException
     */
    public String getContent() throws PortletRenderException
    {
        // thrown anew on every call; no content is ever produced
        throw new PortletSecurityException("Portlet denied access to current user.");       
    }
}
