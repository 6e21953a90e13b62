/*
 * Drives portlet rendering and action processing for enduser pages. Each call builds the matching
 * request context and hands it to a portlet request broker, which is obtained lazily from
 * PortletRequestBrokerFactory. Rendering turns render results into PortletWindowBeans, either one
 * per page entry or one for a single portlet. Action processing runs the broker with a
 * PagePortletActionRequestContext and then returns the response URI that context recorded during
 * the action.
 */
package com.ixrotia.page.website.internal;

import com.ixrotia.page.Page;
import com.ixrotia.page.website.external.PagePortletEntry;
import com.ixrotia.page.website.external.PagePortletRequestBroker;
import com.ixrotia.page.website.external.PageRequestContext;
import com.garderen.portal.portlet.invocation.external.PortletDisplayRequestContext;
import com.garderen.portal.portlet.invocation.external.PortletDisplayRequestResult;
import com.garderen.portal.portlet.invocation.external.PortletRenderResult;
import com.garderen.portal.portlet.invocation.external.PortletRequestBroker;
import com.garderen.portal.portlet.invocation.external.PortletRequestBrokerFactory;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.website.PortletWindowBean;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.PortalURI;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The implementation of <code>PagePortletRequestBroker</code> for
 * enduser pages.
 */
public class PagePortletRequestBrokerImpl implements PagePortletRequestBroker {

    /**
     * Cached broker, filled on first use by getPortletRequestBroker and null until then.
     */
    private PortletRequestBroker portletRequestBroker;

    public PagePortletRequestBrokerImpl() {
        super();
    }


    public Map renderPortlets(PageRequestContext pageRequestContext) {
        PortletDisplayRequestContext portletRequestContext =
                new PagePortletDisplayRequestContext(pageRequestContext);
        PortletRequestBroker portletRequestBroker = getPortletRequestBroker();
        // A single render call covers every portlet in the context; the results are then looked up
        // per portlet.
        PortletDisplayRequestResult displayRequestResult =
            portletRequestBroker.render(portletRequestContext);

        pageRequestContext.getPage();
        // Keyed by page entry UID rather than by portlet, so two entries holding the same portlet
        // each get their own bean, both built from the same render result.
        Map portletWindowBeans = new HashMap();

        Iterator portletEntriesRenderedIterator = pageRequestContext.getPagePortletEntries();
        while (portletEntriesRenderedIterator.hasNext()) {
            PagePortletEntry nextPortletEntry =
                (PagePortletEntry)portletEntriesRenderedIterator.next();

            Portlet portletInEntry = nextPortletEntry.getPortlet();

            PortletRenderResult renderResultForPortlet =
                displayRequestResult.getRenderResult(portletInEntry);

            PortletWindowBean resultPortletWindowBean = new PortletWindowBeanImpl(
                    pageRequestContext, portletInEntry, portletRequestContext, renderResultForPortlet);
            
            portletWindowBeans.put(nextPortletEntry.getUID(), resultPortletWindowBean);
        }

        return portletWindowBeans;
    }

    private PagePortletActionRequestContext getPortletActionRequestContext(
                                                Page page,
                                                Portlet portletToInvoke,
                                                PortalContext portalContext) {
        return new PagePortletActionRequestContext(page, portletToInvoke, portalContext);
    }

    private PortletRequestBroker getPortletRequestBroker() {
        // The factory is consulted only on the first call; later calls reuse the stored broker for
        // the life of this object.
        if (this.portletRequestBroker == null) {
            this.portletRequestBroker =
                PortletRequestBrokerFactory.getInstance().getPortletRequestBroker();
        }

        return this.portletRequestBroker;
    }

    public PortletWindowBean renderPortlet(Page page, Portlet portletToRender, PortalContext portalContext) {
        PortletDisplayRequestContext portletRequestContext =
                new PagePortletDisplayRequestContext(page, portletToRender, portalContext);
        PortletRequestBroker portletRequestBroker = getPortletRequestBroker();
        PortletDisplayRequestResult displayRequestResult =
            portletRequestBroker.render(portletRequestContext);

        PortletRenderResult renderResult = displayRequestResult.getRenderResult(portletToRender);
        
        // Uses the PortletWindowBeanImpl constructor that takes the portal context and page
        // directly, because no PageRequestContext is available in this method.
        PortletWindowBean resultPorletWindowBean = new PortletWindowBeanImpl(
                portalContext, page, portletToRender, portletRequestContext, renderResult);

        return resultPorletWindowBean;
    }


    public PortalURI processAction(
            Page page, Portlet portletToInvoke, PortalContext portalContext) {
        PagePortletActionRequestContext portletRequestContext =
                getPortletActionRequestContext(page, portletToInvoke, portalContext);
        PortletRequestBroker portletRequestBroker = getPortletRequestBroker();
        portletRequestBroker.processAction(portletRequestContext);

        // The URI is whatever the context stored when the broker called
        // getActionResponseURIBuffer; if the broker never asked for it, this returns null.
        return portletRequestContext.getActionResponseURI();
    }

}
