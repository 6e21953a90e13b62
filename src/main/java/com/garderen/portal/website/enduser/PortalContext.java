package com.garderen.portal.website.enduser;

import com.ixrotia.page.Page;
import com.ixrotia.site.Site;
import com.ixrotia.template.Style;
import com.ixrotia.user.User;
import com.garderen.portal.website.linking.internal.BasePortalContext;

import java.util.Map;

/**
 * This class provides context for all Portal operations that are dependent
 * on site, page, user, template, etc. This information is stored in this
 * context class (instead of passing individual parameters around).
 */

public interface PortalContext extends BasePortalContext
{     
  public PortalRequest getPortalRequest();
  
  public String getCurrentBasePortalURI();
  
  public String getPortalHttpRoot();

  public PortalResponse getPortalResponse();
  
  public Site getCurrentSite();
 
  public PortalURI getPortalURI();

  public String createTemplateProcessURI();

  public PortalURI createProcessURI(String processName );

  public PortalURI createDisplayURI( String displayName );

  public String createMenuItemURI( String folderOrLinkId );

  public PortalURI createPageURI(String siteID, String pageID);

  public PortalURI getCurrentPageURI();

  public PortalURI getCurrentPageURI(String contextPath);

  public String getBaseContextPath();  

  public String getServletPath();

  public String getSelectedMenuItemId();
  
  public String getSiteURI( String siteName );

  public User getCurrentUser();
  
  public PortalURI getCurrentPortalURI();
  
  public Style getCurrentSecondaryPage();
  
  public Style getCurrentStyle();

  public Page getResolvedPortletPage();

  /**
   * params is a raw Map; its key and value types are not checked here.
   */
  public PortalURI createPortletURI( String portletID, String pageUID, Map params  );
  
}
