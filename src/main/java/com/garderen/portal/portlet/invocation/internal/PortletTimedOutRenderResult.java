package com.garderen.portal.portlet.invocation.internal;

import com.garderen.portal.portlet.invocation.external.PortletRenderResult;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.website.PortletRenderException;
import com.garderen.portal.portlet.website.PortletTimedOutException;

/**
 * RenderResult representing an error condition
 * when a portlet times out.
 */
public class PortletTimedOutRenderResult implements PortletRenderResult
{
    
    /**
     * used for the title and the UID in the error message only
     */
    private final Portlet portlet;

     /**
     * create a PortletTimedOutRenderResult
     *
     * @param portlet  the portlet that timed out
     */
    public PortletTimedOutRenderResult(Portlet portlet)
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
        // the title stays available even though rendering timed out
        return portlet.getTitle();
    }


    /**
     * always fails, since the portlet timed out
     *
     * @return never returns normally
     * @throws PortletRenderException        always, as a PortletTimedOutException
     */
    public String getContent() throws PortletRenderException
    {
        // the message identifies the portlet by UID, not by title
        StringBuffer errorMessage = new StringBuffer("The porltet with the UID, ");
        errorMessage.append(portlet.getUID());
        errorMessage.append(", timed out during the render phase.");
        // thrown on every call; no content is ever produced
        throw new PortletTimedOutException(errorMessage.toString());
    }
    
}
