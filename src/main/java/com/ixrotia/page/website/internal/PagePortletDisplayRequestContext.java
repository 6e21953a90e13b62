/*
 * Builds the request context used to render portlets on a portal page, pairing each portlet with a
 * PagePortletRequestData made from the parsed request URI. One constructor covers every portlet
 * entry of a page request and finds the targeted entry by the UID that the URI names. The other
 * covers a single portlet and treats it as the target whenever the URI marks any portlet as
 * targeted. Both store a read-only Portlet-to-data map that backs the lookup, count and iteration
 * methods, and keep the parsed URI context for building URI state strings. Action and display URIs
 * are built from the portal context with dynamic portal and page parameters added.
 */
package com.ixrotia.page.website.internal;

import com.ixrotia.page.Page;
import com.ixrotia.page.website.external.PagePortletEntry;
import com.ixrotia.page.website.external.PageRequestContext;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.invocation.external.PortletDisplayRequestContext;
import com.garderen.portal.portlet.invocation.external.PortletRequestData;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.website.external.uri.EndUserInvocationContextURI;
import com.garderen.portal.portlet.website.external.uri.InvocationContextURI;
import com.garderen.portal.portlet.website.external.uri.PortletRequestURIContext;
import com.garderen.portal.portlet.website.external.uri.PortletURIParser;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.PortalURI;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An implementation of <code>PortletDisplayRequestContext</code> for use
 * on enduser pages in the portal.
 */
public class PagePortletDisplayRequestContext extends PagePortletRequestContext
        implements PortletDisplayRequestContext {

    private static final LogWrapper LOG =
        new LogWrapper(PagePortletDisplayRequestContext.class,
                       "com.ixrotia.page.website");

    /**
     * Name of the system property read by isLegacySupportRequired.
     */
    private static final String CONTROLLER_VERSION_SUPPORT_PROP_NAME =
                                "portal.controller.version_support";

    private static final String LEGACY_CONTROLLER_VERSION = "4.x";
    private static final String LEGACY_BEAN_ID_PARAM_NAME = "beanID";
    private static final String LEGACY_VIEW_ID_PARAM_NAME = "viewID";
    /**
     * Parameter that getBaseActionURI sets to true on the process URI.
     */
    private static final String IS_PORTLET_ACTION_PARAM_NAME = "javax.portlet.action";

    //Map of Portlet -> PortletRequestData (PagePortletRequestData)
    private final Map portletRequestDataMap;

    /**
     * Null when the request targets no portlet, or when the target UID matches none of this
     * context's portlets; isPortletTargeted reads this field.
     */
    private final PortletRequestData portletRequestDataOfTarget;

    /**
     * Parsed once per construction and passed to every PagePortletRequestData made here, so all
     * portlets are built from the same URI state.
     */
    private final PortletRequestURIContext requestURIContext;

    public PagePortletDisplayRequestContext(PageRequestContext pageRequestContext) {
        super(pageRequestContext.getPortalContext(), pageRequestContext.getPage());
        
        PortalContext portalContext = pageRequestContext.getPortalContext();

        PortletURIParser portletURIParser = getPortletURIParser();

        this.requestURIContext =
            portletURIParser.parseURI(portalContext.getPortalRequest()
                    .getRequest());

        Page page = pageRequestContext.getPage();

        Map createdPortletRequestData = new HashMap();
        // The same request data keyed by portlet UID, to find the target that the URI names.
        Map portletRequestDataByUID = new HashMap();

        Iterator portletEntriesIterator = pageRequestContext.getPagePortletEntries();
        // Each page entry gets its own data; if two entries hold equal portlets or equal UIDs, the
        // later entry replaces the earlier one in that map.
        while (portletEntriesIterator.hasNext()) {
            PagePortletEntry nextPortletEntry =
                (PagePortletEntry)portletEntriesIterator.next();

            Portlet nextPortlet = nextPortletEntry.getPortlet();
            PagePortletRequestData pagePortletRequestData =
                new PagePortletRequestData(nextPortlet, page,
                                             this.requestURIContext, portalContext);

            createdPortletRequestData.put(nextPortlet, pagePortletRequestData);
            portletRequestDataByUID.put(nextPortlet.getUID(), pagePortletRequestData);
        }

        // Example: if the URI names UID p2 and the page holds portlets with UIDs p1 and p2, the
        // target is p2's data; if it names p9, the target is null and isPortletTargeted returns
        // false.
        String targetUID = this.requestURIContext.getTargetPortletUID();
        if (targetUID != null) {
            this.portletRequestDataOfTarget =
                (PortletRequestData)portletRequestDataByUID.get(targetUID);
        } else {
            this.portletRequestDataOfTarget = null;
        }

        this.portletRequestDataMap = Collections.unmodifiableMap(createdPortletRequestData);
    }

    /**
     * Creates a context for rendering a single portlet, rather than all
     * portlets of a <code>PageRequestContext</code>.
     */
    public PagePortletDisplayRequestContext(Page page,
                                            Portlet portletToRender,
                                            PortalContext portalContext) {
        super(portalContext, page);

        PortletURIParser portletURIParser = getPortletURIParser();

        this.requestURIContext =
            portletURIParser.parseURI(portalContext.getPortalRequest()
                    .getRequest());

        PagePortletRequestData singlePortletRequestData =
            new PagePortletRequestData(portletToRender, page, this.requestURIContext,
                                         portalContext);

        // This checks only that the URI targets some portlet, not which one, so portletToRender
        // becomes the target whenever any portlet is targeted.
        boolean isPortletTargeted = this.requestURIContext.isPortletTargeted();
        if (isPortletTargeted) {
            this.portletRequestDataOfTarget = singlePortletRequestData;
        } else {
            this.portletRequestDataOfTarget = null;
        }

        // Holds exactly one entry, so getNumberOfPortletsToRender returns 1 and both iterators
        // yield only portletToRender or its data.
        this.portletRequestDataMap =
            Collections.unmodifiableMap(
                    Collections.singletonMap(portletToRender, singlePortletRequestData));
    }

    public Iterator getPortletRequestData() {
        return this.portletRequestDataMap.values().iterator();
    }

    
    public PortletRequestData getPortletRequestDataOfTarget() {
        return this.portletRequestDataOfTarget;
    }

    
    public PortletRequestData getPortletRequestData(Portlet portlet) {
        return (PortletRequestData)this.portletRequestDataMap.get(portlet);
    }

    
    /**
     * Counts distinct portlet keys, which can be fewer than the page entries when entries share an
     * equal portlet.
     */
    public int getNumberOfPortletsToRender() {
        return this.portletRequestDataMap.size();
    }

    
    public Iterator getPortletsToRender() {
        return this.portletRequestDataMap.keySet().iterator();
    }

    /**
     * Derived from the stored target, so in the page constructor a URI naming an unknown UID also
     * counts as not targeted.
     */
    public boolean isPortletTargeted() {
        return (this.portletRequestDataOfTarget != null);
    }                                                                      

    /**
     * @return A process URI for the current template, marked as a portlet
     *         action and carrying the dynamic portal and page parameters.
     */
    public InvocationContextURI getBaseActionURI() {
        PortalContext portalContext = getPortalContext();

        String currentTemplateID = portalContext.getPortalRequest()
                .getTemplateFriendlyId();

        // The process URI uses the template of the current request, not a template chosen by
        // window state as getBaseDisplayURI does.
        PortalURI portletURI = portalContext.createProcessURI(currentTemplateID);
        // Marks the URI as a portlet action so the request it produces is handled as an action
        // rather than a display.
        portletURI.addParameter(IS_PORTLET_ACTION_PARAM_NAME, "true");

        addDynamicPortal2xParameters(portletURI);
        setPageParametersInURI(portletURI);

        return new EndUserInvocationContextURI(portletURI,
                                    getPortalContext().getPortalRequest()
                                                        .getRequest().isSecure());
    }

    /**
     * @param windowState The window state whose template the URI should point to.
     * @return A URI of the current page using the template for the given
     * window state, carrying the dynamic portal and page parameters.
     */
    public InvocationContextURI getBaseDisplayURI(PortletWindowState windowState) {
        //Get the template based on the window state
        String templateID = getTemplateFriendlyIDForWindowState(windowState);

        // Points at the current page rather than a process URI, with the template picked from the
        // window state and no action flag.
        PortalURI portletURI = getPortalContext().getCurrentPageURI(templateID);

        addDynamicPortal2xParameters(portletURI);
        setPageParametersInURI(portletURI);

        // The secure flag matches supportsSecureURLs, since both read the incoming servlet
        // request.
        return new EndUserInvocationContextURI(portletURI,
                                    getPortalContext().getPortalRequest()
                                                        .getRequest().isSecure());
    }

    /**
     * Reports whether the incoming request was secure, the same value passed into each
     * EndUserInvocationContextURI built here.
     */
    public boolean supportsSecureURLs() {
        return getPortalContext().getPortalRequest().getRequest().isSecure();
    }

    /**
     * Return the complete URI state information of the request, minus the
     * state of the given portlet.
     * 
     * @param portletNotToSerializeStateOf The portlet whose state is left out.
     */
    public String getAllURIStateWithoutPortlet(Portlet portletNotToSerializeStateOf) {
        // Delegates to the URI context parsed in the constructor, the same one that every
        // portlet's request data was built from.
        return this.requestURIContext.getAllURIStateWithoutPortlet(portletNotToSerializeStateOf);
    }



    /**
     * @return Whether the controller version support system property asks
     * for legacy (4.x) support.
     */
    private boolean isLegacySupportRequired() {
        //If the controller version support property is set to 4.x
        String versionSupport =
                System.getProperty(CONTROLLER_VERSION_SUPPORT_PROP_NAME);

        // Example: a property of 4.x gives true, while an unset property or any other value, such
        // as 4.X or 5.x, gives false.
        final boolean legacySupportRequired;
        if ((versionSupport != null)
                && (versionSupport.equals(LEGACY_CONTROLLER_VERSION))) {
            legacySupportRequired = true;
        } else {
            legacySupportRequired = false;
        }

        return legacySupportRequired;
    }
}
