/*
 * Holds, in serializable form, the site, user, menu, menu item, page-content template, page and
 * three flags that identify a session's branding. Only ID strings and flags are serialized. Site
 * and user objects are transient caches that getSite and getUser rebuild from their IDs after
 * deserialization. Page, menu item and template are looked up again on every call.
 * getCustomeUserValues combines the lazily resolved site and user.
 */
package com.ixrotia.template;

import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.navigation.Menu;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.navigation.MenuManager;
import com.ixrotia.page.Page;
import com.ixrotia.page.PageManager;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.user.User;
import com.ixrotia.user.UserManager;
import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;
import java.util.Hashtable;

public class BrandingSessionIdentifier implements Serializable {
  /**
   * Holds the Class object handed to the logger; the LOG initializer fills it through
   * classForName.
   */
  static Class brandingSessionIdentifierClass;
  private static final LogWrapper LOG = new LogWrapper((brandingSessionIdentifierClass == null) ? (brandingSessionIdentifierClass = classForName("com.ixrotia.template.BrandingSessionIdentifier")) : brandingSessionIdentifierClass, "com.ixrotia.template");
  static final long serialVersionUID = 1L;

  /**
   * Transient caches: they are null after deserialization and are refilled from siteID and userID
   * on first access.
   */
  private transient Site _site = null;
  private transient User _user = null;
  private String pageID;
  private String siteID;
  private String menuID;
  private String menuItemID;
  private String pageContentTemplateID;
  private String userID;
  private boolean userIsGuest;
  private boolean useCustomUserValues;
  private boolean useSiteDefaultGridStyle;

  /**
   * Site and user IDs are taken from the objects passed in, so a null site or user leaves its ID
   * null and its getter returns null; the other references arrive as IDs already.
   */
  protected BrandingSessionIdentifier(Site site, User user, String menuID, String menuItemID , String pageContentTemplateID, String pageID, boolean userIsGuest, boolean useCustomUserValues , boolean useSiteDefaultGridStyle) {
    this._site = site;
    if (site != null) {
      this.siteID = site.getUID();
    }
    this._user = user;
    if (user != null) {
      this.userID = user.getUID();
    }
    this.pageID = pageID;
    this.menuID = menuID;
    this.menuItemID = menuItemID;
    this.pageContentTemplateID = pageContentTemplateID;
    this.userIsGuest = userIsGuest;
    this.useCustomUserValues = useCustomUserValues;
    this.useSiteDefaultGridStyle = useSiteDefaultGridStyle;
  }

  /**
   * A site found by SiteManager is cached; if none is found, _site stays null and the lookup
   * repeats on the next call.
   */
  protected Site getSite() {
    if (this._site == null) {
      if (this.siteID == null) return null;
      this._site = SiteManager.getInstance().getSite(this.siteID);
    }
    return this._site;
  }

  /**
   * Not cached: each call asks PageManager again.
   */
  protected Page getPage()
  {
    return this.pageID == null ? null : PageManager.getInstance().getPage(this.pageID); 
  }

  /**
   * If the menu ID resolves, the item is looked up within that menu. Otherwise, with no menu ID or
   * an unknown menu, the item is looked up globally through UIDRegistry. Either failure is logged
   * as a warning and yields null instead of an exception.
   */
  protected MenuItem getMenuItem() { if (this.menuItemID == null) return null;

    MenuItem menuItem = null;
    Menu menu = null;

    if (this.menuID != null) {
      menu = MenuManager.getInstance().getMenuByID(this.menuID);
    }

    if (menu == null)
    {
      try {
        menuItem = (MenuItem)UIDRegistry.getInstance().getObjectFromUID(this.menuItemID);
      } catch (UIDException uide) {
        LOG.warning(new StringBuffer().append("BrandingSessionIdentifier.getMenuItem: cannot find MenuItem from UID[").append(this.menuItemID).append("].").toString(), uide);
      }
    }
    else {
      menuItem = menu.getMenuItemByID(this.menuItemID);

      if (menuItem == null) {
        LOG.warning(new StringBuffer().append("BrandingSessionIdentifier.getMenuItem: cannot find MenuItem[").append(this.menuItemID).append("] from menu[").append(this.menuID).append("].").toString());
      }
    }
    return menuItem;
  }

  /**
   * Not cached: each call asks TemplateManager again.
   */
  protected Template getPageContentTemplate() {
    return this.pageContentTemplateID == null ? null : TemplateManager.getInstance().getTemplateByID(this.pageContentTemplateID); 
  }

  /**
   * A user found by UserManager is cached. A failed lookup is logged and returns null, and it is
   * retried on the next call because _user stays null.
   */
  protected User getUser() { if (this._user == null) {
      if (this.userID == null) return null;
      try {
        this._user = (User)UserManager.getInstance().getObjectFromUID(this.userID);
      } catch (UIDException uide) {
        LOG.warning(new StringBuffer().append("BrandingSessionIdentifier.getUser: cannot find user from UID[").append(this.userID).append("].").toString(), uide);
      }
    }
    return this._user;
  }

  protected boolean userIsGuest() {  return this.userIsGuest; }

  protected boolean useCustomUserValues() { return this.useCustomUserValues; }

  /**
   * Returns null when custom values are off. Otherwise the result is never null: an empty
   * Hashtable stands in when EntityUtils returns none. Building the result may trigger the lazy
   * site and user lookups.
   */
  protected Hashtable getCustomeUserValues()
  {
    Hashtable customUserValues = null;
    if (useCustomUserValues()) {
      customUserValues = EntityUtils.getCustomSiteFontsAndColors(getSite(), getUser());
      if (customUserValues == null) customUserValues = new Hashtable(); 
    }
    return customUserValues;
  }

  protected boolean useSiteDefaultGridStyle() { return this.useSiteDefaultGridStyle; }

  /**
   * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so the
   * lookup can run inside a static field initializer.
   */
  static Class classForName(String className) { try
    { return Class.forName(className); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
  }
}
