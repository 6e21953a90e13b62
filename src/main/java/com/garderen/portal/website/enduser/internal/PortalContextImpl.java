/*
 * Holds the per-request portal state (request and response wrappers, the current site, cached
 * servlet path, secondary page and resolved portlet page) and builds portal URIs from it. The
 * constructor resolves the site for requests under the /site servlet path and copies it into the
 * session info, and getServletPath derives the site-aware path ("/system", "/site" or "/site/"
 * plus a DNS name) that the URI builders embed. Most URI methods read the "menuitem" and "page"
 * attributes of the current request's URI context and pass them on to new PortalURIImpl objects or
 * to PortalURIFactory. setSite clears the cached servlet path, so a site change takes effect on
 * the next URI built.
 */
package com.garderen.portal.website.enduser.internal;

import com.ixrotia.common.website.MenuItemUtils;
import com.ixrotia.common.website.SessionInfo;
import com.ixrotia.common.website.SiteUtils;
import com.ixrotia.components.PortalServicesComponent;
import com.ixrotia.mypage.MyPage;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.page.Page;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteManager;
import com.ixrotia.template.Branding;
import com.ixrotia.template.BrandingUtils;
import com.ixrotia.template.Style;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletManager;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.website.external.uri.EndUserInvocationContextURI;
import com.garderen.portal.portlet.website.external.uri.InvocationContextURI;
import com.garderen.portal.portlet.website.external.uri.PortletURLBuilderFacade;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.PortalRequest;
import com.garderen.portal.website.enduser.PortalResponse;
import com.garderen.portal.website.enduser.PortalURI;
import com.garderen.portal.website.internal.uri.URIParser;
import com.garderen.portal.website.linking.internal.PortalURIFactory;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Default implementation of the PortalContext.
 * 
 */
public class PortalContextImpl implements PortalContext
{

    private PortalRequestImpl _portalRequest;

    private PortalResponseImpl _portalResponse;

    private Site _site;
    
    /**
     * Cached by getCurrentSecondaryPage and refreshed only when forced or still null.
     */
    private Style _secondaryPage;

    /**
     * Computed lazily by getServletPath and reset to null by setSite.
     */
    private String _cachedServletPath;

    /**
     * Set through setResolvedPortletPage, which ignores null.
     */
    private Page _page;

    private static final LogWrapper LOG = new LogWrapper(PortalContextImpl.class, "com.garderen.portal.website.enduser.internal");


    public PortalContextImpl(PortalRequestImpl request, PortalResponseImpl response)
    {
        _portalRequest = request;
        _portalResponse = response;

        // A request under /site belongs to the site whose DNS name follows "/site/" in its URI, or
        // else to the one that its host, its user or the system resolves to; the session follows it.
        if (SiteUtils.SITE_SERVLET_PATH.equals(request.getServletPath()))
        {
            String pathInfo = request.getRequest().getPathInfo();
            Site site = null;
            try
            {
                // For a path info of "/abc/def", substring(1) gives "abc/def" and the first
                // segment "abc" is taken as the DNS name; a path info of just "/" is skipped.
                if (pathInfo != null && pathInfo.length() > 1)
                    site = SiteManager.getInstance().getSiteFromDNSName(pathInfo.substring(1).split("/")[0]);
            }
            catch (SiteException e)
            {
                // A failed lookup is logged only at debug level and falls through to
                // SiteUtils.resolveSite.
                LOG.debug("No site for the path " + pathInfo, e);
            }
            // Requests outside the /site servlet path skip all of this, so their site stays null
            // and getServletPath returns "/system".
            if (site == null)
                site = SiteUtils.resolveSite(request.getRequest());
            if (site != null)
            {
                // Guarded by the null check because setSite rejects a null site.
                setSite(site);
                SessionInfo sessionInfo = (SessionInfo) request.getSession().getAttribute("ixrotia_session_info");
                if (sessionInfo != null)
                {
                    sessionInfo.setSite(site);
                    request.getSession().setAttribute("ixrotia_session_info", sessionInfo);
                }
            }
        }
    }


    public PortalRequest getPortalRequest()
    {
        return _portalRequest;
    }


    public String getCurrentBasePortalURI()
    {
        // With context path "/portal" and servlet path "/site/abc" this builds "/portal/site/abc/"
        // before encoding it against the response.
        StringBuffer currentBasePortalURI = new StringBuffer(32).append(getBaseContextPath()).append(getServletPath()).append('/');
        return PortalURIFactory.safeEncodeURL(currentBasePortalURI.toString(), getPortalResponse().getResponse());
    }


    public String getPortalHttpRoot()
    {
        // Always ends in '/', so callers can append a relative path directly.
        return new StringBuffer().append(PortalServicesComponent._getPortalHttpRoot()).append('/').toString();
    }


    public PortalResponse getPortalResponse()
    {
        return _portalResponse;
    }


    public Site getCurrentSite()
    {
        return _site;
    }


    public String createTemplateProcessURI()
    {
    	// Uses the template of the current request; a null template makes createProcessURI throw
    	// IllegalArgumentException.
    	return createProcessURI(getPortalRequest().getTemplateFriendlyId()).toString();
    }

    public PortalURI createProcessURI(String templateFriendlyID)
    {
        if (templateFriendlyID == null)
            throw new IllegalArgumentException("Template friendly ID can not be null");

        PortalURIImpl uri = new PortalURIImpl(this);
        // The menu item and page of the current URI context are copied so the process action stays
        // on the same location.
        uri.setTemplateID(templateFriendlyID).setAction("process");

        String menuItemId = getPortalRequest().getURIContextAttribute("menuitem");
        if (menuItemId != null)
            uri.setMenuItemID(menuItemId);

        String pageId = getPortalRequest().getURIContextAttribute("page");
        if (pageId != null)
            uri.setPageID(pageId);

        return uri;
    }

    public PortalURI createDisplayURI(String templateFriendlyID)
    {
        if (templateFriendlyID == null)
            throw new IllegalArgumentException("Template friendly ID can not be null");
        
        return PortalURIFactory.createDisplayURI(this, templateFriendlyID);
    }


    public PortalURI getCurrentPageURI()
    {
        return getCurrentPageURI(null);
    }


    /**
     * An explicit templateId wins; otherwise "PAGE" is used when a menu item is present and
     * "MY_PAGES_DISPLAY" when only a page is present. With no templateId, menu item "m1" and page
     * "p1", the URI gets template "PAGE" and both IDs.
     */
    public PortalURI getCurrentPageURI(String templateId)
    {
        PortalURIImpl uri = new PortalURIImpl(this);
        boolean tIdSet = false;
        
        if (templateId != null) {
            uri.setTemplateID(templateId);
            tIdSet = true;
        }

        String menuItemId = getPortalRequest().getURIContextAttribute("menuitem");
        if (menuItemId != null) {
            uri.setMenuItemID(menuItemId);
            if (!tIdSet) {
                uri.setTemplateID("PAGE");
                tIdSet = true;
            }
        }

        String pageId = getPortalRequest().getURIContextAttribute("page");
        if (pageId != null)
        {
            uri.setPageID(pageId);
            if (!tIdSet)
                uri.setTemplateID("MY_PAGES_DISPLAY");
        }

        // if neither pageId nor menuItemId is set, use the current 
        // template to determine what is the current page/menuitem
        if((menuItemId == null) && (pageId == null))
        {
    	    String pageContentType = getPortalRequest().getTemplateFriendlyId();

    	    // A null or "PAGE" template falls back to the selected menu item's UID,
    	    // "MY_PAGES_DISPLAY" to the selected my page's ID; any other template adds neither,
    	    // and the template ID stays unset unless one was passed in.
    	    if((pageContentType == null) || "PAGE".equals(pageContentType))
    	    {
        		MenuItem menuItem = MenuItemUtils.getSelectedMenuItemNode(this).getMenuItem();
        		if (menuItem != null )
        		{
        		    uri.setMenuItemID(menuItem.getUID());
        		}
    	    }
    	    else if("MY_PAGES_DISPLAY".equals(pageContentType))
    	    {
        		MyPage mypage = MenuItemUtils.getSelectedMenuItemNode(this).getMyPage();
        		if (mypage != null )
        		{
        		    uri.setPageID(mypage.getID());
        		}
    	    }
        }
        
        return uri;
    }


    public String createMenuItemURI(String menuItemID)
    {
        if (menuItemID == null)
            throw new IllegalArgumentException("Menu ID can not be null");

        return PortalURIFactory.createMenuItemURI(this, menuItemID).toString();
    }


    public String getBaseContextPath()
    {
        return getPortalRequest().getContextPath();
    }


    /**
     * Returns the servlet path for the current site, caching it.
     * 
     * @return "/system" without a site, "/site" when the host maps to the
     *         current site, otherwise "/site/" followed by the site's DNS name
     */
    public String getServletPath()
    {
        if (_cachedServletPath == null)
        {
            Site site = getCurrentSite();
            if (site == null)
            {
                _cachedServletPath = "/system";
            }
            else
            {
                // The host is looked up first by wildcard DNS and then by URL; sites are compared
                // by identity (==), so only the same Site instance gives "/site".
                String currentHost = _portalRequest.getRequest().getServerName();
                Site urlSite = SiteUtils.getSiteFromWildCardDNS(currentHost);

                if (urlSite != null)
                {
                    if (urlSite == site)
                    {
                        _cachedServletPath = "/site";
                    }
                    else
                    {
                        StringBuffer siteContextPath = new StringBuffer(32);
                        siteContextPath.append("/site").append("/").append(site.getDNSName());
                        _cachedServletPath = siteContextPath.toString();
                    }
                }
                else
                {
                    // Fall back to looking the site up by host URL
                    urlSite = SiteManager.getInstance().getSiteFromURL(
                            currentHost);
                    if (urlSite != null)
                    {
                        if (urlSite == site)
                        {
                            _cachedServletPath = "/site";
                        }
                        else
                        {
                            StringBuffer siteContextPath = new StringBuffer(
                                    32);
                            siteContextPath.append("/site").append("/").append(
                                    site.getDNSName());
                            _cachedServletPath = siteContextPath.toString();
                        }
                    }
                    else
                    {
                        // When the host resolves to no site at all, the path still names the
                        // current site, for example "/site/abc" for DNS name "abc".
                        StringBuffer siteContextPath = new StringBuffer(32);
                        siteContextPath.append("/site").append("/").append(site.getDNSName());
                        _cachedServletPath = siteContextPath.toString();
                    }
                }
            }
        }
        return _cachedServletPath;

    }


    public String getSiteURI(String siteName)
    {
        if (siteName == null)
            throw new IllegalArgumentException("siteName can not be null");

        return PortalURIFactory.safeEncodeURL(PortalURIFactory.createSiteURI(_portalRequest.getRequest(), siteName), getPortalResponse().getResponse());
    }


    public String getSelectedMenuItemId()
    {
        return getPortalRequest().getURIContextAttribute("menuitem");
    }


    public PortalURI createPageURI(String templateFriendlyID, String pageID)
    {
        // Only the page ID is checked here; a null template falls back to "PAGE".
        if ((pageID == null))
            throw new IllegalArgumentException("Template friendly id and page id can not be null");

        if (templateFriendlyID != null)
            return PortalURIFactory.createPageURI(this, templateFriendlyID, pageID);
        else
            return PortalURIFactory.createPageURI(this, "PAGE", pageID); 
    }


    public PortalURI getPortalURI()
    {
        return PortalURIFactory.createPortalURI(this);
    }


    public User getCurrentUser()
    {
        // Returns null when the session carries no session info.
        SessionInfo sessionInfo = (SessionInfo) getPortalRequest().getSession().getAttribute("ixrotia_session_info");
        User user = null;
        if (sessionInfo != null)
            user = sessionInfo.getUser();
        return user;
    }


    public void setSite(Site site)
    {
        // Rejecting null keeps getServletPath from treating a reset site as the "/system" case.
        if (site == null)
            throw new IllegalArgumentException("Site can not be null");

        _site = site;

        // Reset cached servlet path since it depends on the site
        _cachedServletPath = null;
    }


    public PortalURI getCurrentPortalURI()
    {
        PortalURIImpl uri = (PortalURIImpl) PortalURIFactory.createPortalURI(this);

        PortalURIContext uriContext = new PortalURIContext();
        // The parsed servlet path is replaced below by the site-aware one, so a request to "/site"
        // for site "abc" yields a URI context with "/site/abc" when the host does not map to that
        // site.
        URIParser.parse(getPortalRequest().getRequest(), uriContext);

        // Copy properties from the request
        uriContext.setContextPath(getPortalRequest().getRequest().getContextPath());
        uriContext.setServletPath(getServletPath());
        uri.setPortalURIContext(uriContext);

        return uri;
    }
    
    public Style getCurrentSecondaryPage(boolean forceSecPageRetrieval) {
        // When no branding is found, the previously cached value, possibly null, is returned
        // unchanged.
        if (forceSecPageRetrieval || (_secondaryPage == null)) {
            Branding b = BrandingUtils.getRequestBranding(this);
            if (b != null) {
                _secondaryPage = b.getPageContentStyle();
            }
        }
        
        return _secondaryPage;
    }  
    
    public Style getCurrentSecondaryPage(){
        return getCurrentSecondaryPage(false);
    }    
    
    public Style getCurrentStyle() {
    		// Null unless some earlier step stored the style under "_thisStyleObject" in this
    		// request.
    		return (Style)getPortalRequest().getRequest().getAttribute("_thisStyleObject");
    }
    

    /**
     * {@inheritDoc}
     */
    public void setResolvedPortletPage(Page page)
    {
        // A null page leaves any earlier resolved page in place.
        if (page != null)
            this._page = page;
    }


    /**
     * {@inheritDoc}
     */
    public Page getResolvedPortletPage()
    {
        return _page;
    }


    /**
     * @see com.garderen.portal.website.enduser.PortalContext#getContextPath()
     */
    public String getContextPath()
    {
        return getPortalRequest().getContextPath();
    }
    
    /**
     * @see com.garderen.portal.website.enduser.PortalContext#getHttpServletResponse()
     */
    public HttpServletResponse getHttpServletResponse()
    {
      return getPortalResponse().getResponse();
    }
    
    /**
     * @see com.garderen.portal.website.enduser.PortalContext#getHttpServletRequest()
     */
    public HttpServletRequest getHttpServletRequest()
    {
      return getPortalRequest().getRequest();
    }
    
    /**
     * @see com.garderen.portal.website.enduser.PortalContext#createPortletURI(String,String,Map)
     */
    public com.garderen.portal.website.enduser.PortalURI createPortletURI(String portletFriendlyID, String portletMode, Map portletParameters)
   {
        // The returned object is always this MAXIMIZE page URI; on a lookup failure it is returned
        // as built, and otherwise only after buildFrontDoorURL has received it through the
        // invocation-context wrapper.
        PortalURI uri = getCurrentPageURI("MAXIMIZE");
        // The wrapper records whether the current request came over a secure connection.
        InvocationContextURI enduserInvocationURI = new EndUserInvocationContextURI(uri, _portalRequest.getRequest().isSecure());
        Portlet portlet = null;
        try
        {
            portlet = PortletManager.getInstance().getPortletByFriendlyID(portletFriendlyID);
        }
        catch (PortletResourceNotFoundException pnfe)
        {
            LOG.error(pnfe.getMessage());
            return uri;
        }
        catch (PortletPersistenceException ppe)
        {
            LOG.error(ppe.getMessage());
            return uri;
        }
        PortletURLBuilderFacade urlBuilderFacade = PortletURLBuilderFacade.getInstance();
        // The mode comes from the caller's string, while the window state is fixed to MAXIMIZED to
        // match the MAXIMIZE template above.
        urlBuilderFacade.buildFrontDoorURL(enduserInvocationURI,portlet, new PortletMode(portletMode), PortletWindowState.MAXIMIZED, portletParameters);
        return uri;
    }

}
