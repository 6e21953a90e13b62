/*
 * Includes a servlet from another web application and then acts on the directives that servlet
 * leaves behind. Subclasses supply the target application's context path, the servlet path and the
 * key type. The included servlet sees the page-context parameters for that key type layered over
 * the request's own parameters. Afterwards process reads the "vgn_context_map" request attribute
 * and acts on the first directive present: a plain redirect, a stop, a site redirect, a menu item
 * redirect, and finally page resolution. process returns null on every path, so its effect is
 * carried by the response or by the resolved page set on the portal context.
 */
package com.garderen.portal.website.enduser.internal.requestprocessing;

import com.ixrotia.page.Page;
import com.ixrotia.page.PageManager;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.uid.internal.alias.AliasManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.enduser.PortalURI;
import com.garderen.portal.website.enduser.internal.PortalContextImpl;
import com.garderen.portal.website.enduser.internal.PortalRequestImpl;
import com.garderen.portal.website.linking.internal.PortalURIFactory;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractCrossContextRequestProcessor
  implements CustomRequestProcessor, RequestProcessorConstants
{
  private static final LogWrapper LOG = new LogWrapper(AbstractCrossContextRequestProcessor.class, "com.garderen.portal.website.enduser.internal.requestprocessors");

  public PortalURI process(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext)
    throws IOException, ServletException
  {
    LOG.debug("AbstractCrossContextRequestProcessor" + " processing...");

    // Processing ends with null when the container returns no context for the target path, or no
    // dispatcher for the servlet path.
    ServletContext testServletContext = request.getSession().getServletContext().getContext(getWebAppContext());

    if (testServletContext == null) {
      return null;
    }
    RequestDispatcher rd = testServletContext.getRequestDispatcher(getServletURI());

    if (rd == null) {
      return null;
    }

    PortalContextImpl portalContext = (PortalContextImpl)request.getAttribute("portalContext");
    try
    {
      rd.include(
        new RequestProcessorHttpServletRequestWrapper(
        request, 
        ((PortalRequestImpl)portalContext.getPortalRequest()).
        getCachedPageContextParameters(getKeyType())), 
        response);
    } catch (Exception e) {
      // Include failures are only logged. Processing still goes on to read the context map, and a
      // missing map ends it with null.
      LOG.error(
        "The cross context inclusion operation did not succeed. The target web app is either not deployed or unavailable.\n" + 
        e.getMessage());
    }
    // Directives are checked in a fixed order, and the first one present ends processing. For
    // example, a map holding both a redirect URL and a stop flag only redirects.
    Map contextMap = 
      (Map)request.getAttribute("vgn_context_map");

    if (contextMap == null) {
      return null;
    }
    String redirectURL = 
      (String)contextMap.get("vap_ctrl_redirect_to");

    if (redirectURL != null) {
      try {
        LOG.debug("AbstractCrossContextRequestProcessor" + " trying redirection to " + 
          redirectURL);

        response.sendRedirect(response.encodeRedirectURL(redirectURL));
      } catch (IOException ioe) {
        LOG.error(ioe);
      }
      return null;
    }

    Boolean stopDirective = 
      (Boolean)contextMap.get("vap_ctrl_stop");

    // Only the key's presence matters, so Boolean.FALSE stops processing as well.
    if (stopDirective != null) {
      try {
        LOG.debug("AbstractCrossContextRequestProcessor" + 
          " trying to stop processing...");

        // Flushing commits whatever the included servlet wrote, so the portal adds nothing more.
        response.flushBuffer();
      } catch (IOException ioe) {
        LOG.error(ioe);
      }

      return null;
    }

    String siteIDRedirect = 
      (String)contextMap.get("vap_ctrl_redirect_site_id");

    if (siteIDRedirect != null) {
      Map parameters;
      try { LOG.debug("AbstractCrossContextRequestProcessor" + " trying site redirection to " + 
          siteIDRedirect);

        // The parameters map is optional; when it is null, no query string is added.
        parameters = (Map)contextMap.get("vap_ctrl_parameters_map");

        performSiteRedirect(
          request, 
          response, 
          siteIDRedirect, 
          parameters);
      }
      catch (Exception e) {
        LOG.error(e);
      }
      return null;
    }

    String menuItemIdRedirect = 
      (String)contextMap.get("vap_ctrl_redirect_menu_item_id");

    if (menuItemIdRedirect != null) {
      Map parameters;
      try { LOG.debug("AbstractCrossContextRequestProcessor" + 
          " trying menu item redirection to " + menuItemIdRedirect);

        parameters = 
          (Map)contextMap.get("vap_ctrl_parameters_map");

        performMenuItemRedirect(
          request, 
          response, 
          menuItemIdRedirect, 
          parameters);
      }
      catch (Exception e) {
        LOG.error(e);
      }
      return null;
    }

    Page page = null;

    String pageId = 
      (String)contextMap.get("vgn_page_id");
    // A page id takes precedence over a friendly id. The friendly id is resolved through the alias
    // lookup under "Pages" and applies only if a UID comes back.
    if (pageId != null) {
      page = PageManager.getInstance().getPage(pageId);
    } else {
      pageId = 
        (String)contextMap.get("vgn_page_friendly_id");
      if (pageId != null) {
        String pageUid = AliasManager.getInstance().getUIDFromAlias(
          null, 
          "Pages", 
          pageId);
        if (pageUid != null) {
          page = PageManager.getInstance().getPage(pageUid);
        }
      }
    }

    LOG.debug("AbstractCrossContextRequestProcessor" + ": Page found is " + 
      page);

    if (page != null) {
      Site currentSite = portalContext.getCurrentSite();
      if (currentSite != null) {
        // The page is applied only when the current site contains it. With no current site,
        // nothing happens and nothing is logged.
        if (currentSite.contains(page)) {
          portalContext.setResolvedPortletPage(page);
        } else {
          LOG.error(
            "The resolved portal page is not shared to the current site: " + 
            page
            .getTitle());
        }
      }
    }

    return null;
  }

  private void performMenuItemRedirect(HttpServletRequest request, HttpServletResponse response, String menuItemId, Map parameters)
  {
    PortalContextImpl portalContext = (PortalContextImpl)request.getAttribute("portalContext");

    // Builds the menu item URI from the portal context, adds any parameters as a query string,
    // then sends the redirect.
    StringBuffer uri = new StringBuffer(
      portalContext.createMenuItemURI(menuItemId));

    if (parameters != null)
    {
      appendQueryStringParameters(uri, parameters);
    }
    try {
      response.sendRedirect(
        response.encodeRedirectURL(uri.toString()));
    } catch (Exception e) {
      LOG.error(e);
    }
  }

  private void performSiteRedirect(HttpServletRequest request, HttpServletResponse response, String siteId, Map parameters)
  {
    Site redirectingSite = 
      SiteManager.getInstance().getSite(siteId);

    // An unknown site id is logged and no redirect is sent.
    if (redirectingSite == null) {
      LOG.error(
        "AbstractCrossContextRequestProcessor.performSiteRedirect" + 
        ": site of uid[" + siteId + 
        "] doesnot exist.");

      return;
    }

    // The site URI is built from the target site's DNS name.
    StringBuffer uri = new StringBuffer(
      PortalURIFactory.createSiteURI(
      request, 
      redirectingSite.getDNSName()));

    if (parameters != null)
    {
      appendQueryStringParameters(uri, parameters);
    }
    try {
      response.sendRedirect(
        response.encodeRedirectURL(uri.toString()));
    } catch (Exception e) {
      LOG.error(e);
    }
  }

  private String appendQueryStringParameters(StringBuffer uri, Map parameters)
  {
    if (parameters != null) {
      // Keys and values are appended without URL encoding, in the map's iteration order, and
      // entries with null values are skipped. For example, {a=1, b=null} builds "?a=1&", which
      // ends as "?a=1".
      uri.append('?');

      Iterator keys = parameters.keySet().iterator();

      String value = null;
      while (keys.hasNext()) {
        String key = (String)keys.next();
        value = (String)parameters.get(key);

        if (value != null) {
          uri
            .append(key)
            .append('=')
            .append(value)
            .append('&');
        }
      }

      // drop the trailing '&' (or the lone '?' when nothing was added)
      uri.deleteCharAt(uri.length() - 1);
    }

    return uri.toString();
  }

  /**
   * Names the page context whose cached parameters are passed to the included servlet.
   */
  public abstract String getKeyType();

  /**
   * Context path of the target application, passed to ServletContext.getContext.
   */
  public abstract String getWebAppContext();

  /**
   * Path within the target application, passed to its getRequestDispatcher.
   */
  public abstract String getServletURI();
}
