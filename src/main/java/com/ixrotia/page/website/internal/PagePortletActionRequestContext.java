/*
 * Builds the request context for a portlet action on a portal page. The constructor parses the
 * portlet state carried in the current request URI and resolves each portlet UID it names. It
 * keeps one PagePortletRequestData per resolved portlet in a read-only map, along with the entry
 * of the portlet being invoked. Callers can then build an action response URI, which uses the
 * current page with the template of a window state and is remembered for package-level code, or
 * send a redirect through the servlet response.
 */
package com.ixrotia.page.website.internal;

import com.ixrotia.page.Page;
import com.ixrotia.uid.UIDException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.invocation.external.PortletActionRequestContext;
import com.garderen.portal.portlet.invocation.external.PortletRequestData;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletManager;
import com.garderen.portal.portlet.website.external.uri.EndUserInvocationContextURI;
import com.garderen.portal.portlet.website.external.uri.InvocationContextURI;
import com.garderen.portal.portlet.website.external.uri.PortletRequestURIContext;
import com.garderen.portal.portlet.website.external.uri.PortletURIParser;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.PortalURI;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public class PagePortletActionRequestContext extends PagePortletRequestContext
        implements PortletActionRequestContext {

    private static final LogWrapper LOG =
        new LogWrapper(PagePortletActionRequestContext.class,
                       "com.ixrotia.page.website");


    //Map of Portlet -> PortletRequestData
    private final Map portletRequestDataMap;

    /**
     * Entry of the invoked portlet; null when that portlet's UID was not among those in the
     * request URI or failed to resolve.
     */
    private final PortletRequestData targetedPortletRequestData;

    /**
     * The URI to which the response of the action should be sent.
     */
    private PortalURI actionResponseURI;

    public PagePortletActionRequestContext(Page page,
                                           Portlet portletToInvoke,
                                           PortalContext portalContext) {
        super(portalContext, page);

        PortletURIParser portletURIParser = getPortletURIParser();
        
        // The portlet UIDs found in the current servlet request decide which portlets get request
        // data; portlets on the page but absent from the URI get none.
        PortletRequestURIContext requestURIContext =
            portletURIParser.parseURI(portalContext.getPortalRequest().getRequest());


        Map createdPortletRequestData = new HashMap();
        
        Iterator portletUIDsFromURI = requestURIContext.getPortletUIDs().iterator();
        while (portletUIDsFromURI.hasNext()) {
            String nextPortletUID = (String)portletUIDsFromURI.next();
            // A UID that does not resolve is logged and skipped, so the map holds only portlets
            // that were found while the others keep their state.
            try {
                Portlet nextPortlet =
                    (Portlet)PortletManager.getInstance().getObjectFromUID(nextPortletUID);
                PagePortletRequestData nextPagePortletRequestData =
                    new PagePortletRequestData(nextPortlet, page, requestURIContext,
                                            portalContext);

                createdPortletRequestData.put(nextPortlet,
                                              nextPagePortletRequestData);
            } catch (UIDException exception) {
                StringBuffer errorMessage =
                    new StringBuffer("Failed to find portlet with UID, ");
                
                errorMessage.append(nextPortletUID);
                errorMessage.append(". Portlet state on page will not be maintained.");
                LOG.warning(errorMessage.toString(), exception);
            }
        }

        // Looked up by Portlet key under equals, so the target is found only if the resolved
        // instance for its UID matches portletToInvoke.
        this.targetedPortletRequestData =
            (PortletRequestData)
            createdPortletRequestData.get(portletToInvoke);

        // Wrapped read-only after the target lookup, so callers cannot change which portlets have
        // request data.
        this.portletRequestDataMap =
            Collections.unmodifiableMap(createdPortletRequestData);
    }
    
    public Iterator getPortletRequestData() {
        return portletRequestDataMap.values().iterator();
    }

    
    public PortletRequestData getPortletRequestDataOfTarget() {
        return this.targetedPortletRequestData;
    }

    /**
     * Returns null for a portlet whose UID was not in the request URI or could not be resolved.
     */
    public PortletRequestData getPortletRequestData(Portlet portlet) {
        return (PortletRequestData)portletRequestDataMap.get(portlet);
    }

    public int getNumberOfRequestedPortlets() {
        return 1;
    }


    public InvocationContextURI getActionResponseURIBuffer(PortletWindowState windowState) {
        String templateID = getTemplateFriendlyIDForWindowState(windowState);
        // The URI is kept in the field as well as wrapped, so getActionResponseURI returns the URI
        // from the latest call, and null before any call.
        this.actionResponseURI = getPortalContext().getCurrentPageURI(templateID);
        
        addDynamicPortal2xParameters(this.actionResponseURI);
        setPageParametersInURI(this.actionResponseURI);

        // The secure flag copies whether the incoming servlet request was secure.
        return new EndUserInvocationContextURI(this.actionResponseURI,
                getPortalContext().getPortalRequest().getRequest().isSecure());
    }


    public void sendRedirect(String location) throws IOException {
        HttpServletResponse servletResponse =
            getPortalContext().getPortalResponse().getResponse();

        // encodeRedirectURL lets the servlet container add session tracking to the location when
        // it needs to, before the redirect is sent.
        servletResponse.sendRedirect(servletResponse.encodeRedirectURL(location));
    }

    PortalURI getActionResponseURI() {
        return this.actionResponseURI;
    }
}
