package com.garderen.portal.website.enduser.components.page;

import com.ixrotia.page.Page;
import com.ixrotia.page.PageException;
import com.ixrotia.page.UserModuleSet;
import com.ixrotia.page.website.external.PageBuilderFactory;
import com.ixrotia.page.website.external.PagePortletRequestBrokerFactory;
import com.ixrotia.uid.UIDException;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletManager;
import com.garderen.portal.portlet.management.external.filter.PortletFilter;
import com.garderen.portal.portlet.management.external.filter.filters.PortletEnabledFilter;
import com.garderen.portal.portlet.management.external.filter.filters.SiteContainmentPortletFilter;
import com.garderen.portal.portlet.management.external.filter.filters.UserAuthorizedForModePortletFilter;
import com.garderen.portal.portlet.website.external.uri.PortletURIParserFactory;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.PortalURI;
import com.garderen.portal.website.enduser.components.ActionException;
import com.garderen.portal.website.enduser.components.BaseAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The PAGE style's action for the portlets of the requested page (bootstrap/portal-pages.car).
 * Before the page displays, the PageBuilder builds it: the portlets placed on it that the site
 * holds and the user may see and use in their mode are rendered, before any of the page is
 * written, and the page view lays out the request attributes that it leaves. A portlet's action
 * URL is a process request of the page that targets the portlet: the page's request broker runs
 * the portlet's action, and the page URI that the portlet's response leads to follows. A process
 * request that targets no portlet displays the page again; one that targets a portlet not placed
 * on the page for the user, or a mode that the user may not use, leads to the ERROR page.
 * The MAXIMIZE style runs it too: there the page is built with the one portlet that the request
 * targets, whose window the view shows maximized.
 */
public class PagePortletsAction extends BaseAction {

    public PortalURI execute(PortalContext portalContext) throws ActionException {
        Page page = portalContext.getResolvedPortletPage();
        if (page == null)
            return null;
        // The portlets run before the style displays the page: the page's style is the request's
        // current style for them, as Style.execute makes it (StyleUtils.getCurrentStyle).
        portalContext.getPortalRequest().getRequest().setAttribute("_thisStyleObject", portalContext.getCurrentSecondaryPage());
        try {
            final String portletUID = PortletURIParserFactory.getInstance().getPortletURIParser()
                .parseURI(portalContext.getPortalRequest().getRequest()).getTargetPortletUID();
            if (!portalContext.getPortalRequest().isProcessRequest()) {
                List filters = new ArrayList(Arrays.asList(new Object[] {
                    new SiteContainmentPortletFilter(portalContext.getCurrentSite()),
                    new PortletEnabledFilter(portalContext.getCurrentUser(), portalContext.getCurrentSite()),
                    new UserAuthorizedForModePortletFilter(portalContext)}));
                if ("MAXIMIZE".equals(portalContext.getCurrentSecondaryPage().getTemplateFriendlyID()))
                    filters.add(new PortletFilter() {
                        public boolean accept(Portlet portlet) {
                            return portlet.getUID().equals(portletUID);
                        }
                    });
                return PageBuilderFactory.getInstance().getPageBuilder().buildPage(portalContext, page, filters);
            }
            if (portletUID == null)
                return null;
            Portlet portlet = (Portlet) PortletManager.getInstance().getObjectFromUID(portletUID);
            UserModuleSet modules = page.getPageModuleSet().getUserModuleSet(portalContext.getCurrentUser());
            if (modules != null && modules.containsWhere(portletUID) != null && new UserAuthorizedForModePortletFilter(portalContext).accept(portlet))
                return PagePortletRequestBrokerFactory.getInstance().getPagePortletRequestBroker().processAction(page, portlet, portalContext);
            return getErrorURI("The portlet " + portletUID + " is not on the page " + page.getTitle() + " for the user.", portalContext);
        } catch (PageException | UIDException e) {
            throw new ActionException("The portlets of the page " + page.getTitle() + " could not be read: " + e.getMessage());
        }
    }
}
