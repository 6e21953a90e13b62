/*
 * Reads a branding-list element from a deployment XML document and applies each branding entry it
 * contains. Each branding child is dispatched by its branding-type text to a setter. The setter
 * reads the child values it needs and resolves the style, theme, template, site, menu item or page
 * UIDs through UIDRegistry. It then passes the resolved objects, usually with a guest-user flag,
 * to the BrandingManager singleton. A failure in one entry is logged and does not stop the rest,
 * and successful entries are logged one by one.
 */
package com.ixrotia.template;

import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.ImportException;
import com.ixrotia.deployment.XMLImporterBase;
import com.ixrotia.deployment.XMLMasterImporter;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.page.Page;
import com.ixrotia.site.Site;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDNotFoundException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLBrandingImporter extends XMLImporterBase {
  
  /**
   * Cached Class object for this class, filled on first use by the ternary below and passed to
   * LogWrapper as the log source.
   */
  static Class xMLBrandingImporterClass;
  /**
   * Used only for the debug line about an unknown branding type; progress, success and failure
   * entries go through getLogger() instead.
   */
  private static final LogWrapper LOG = new LogWrapper((xMLBrandingImporterClass == null) ? (xMLBrandingImporterClass = classForName("com.ixrotia.template.XMLBrandingImporter")) : xMLBrandingImporterClass, "com.ixrotia.template");
  
  public XMLBrandingImporter(XMLMasterImporter masterImporter) {
    super(masterImporter);
  }
  
  /**
   * Claims the branding-list element; importObject ignores any node with another name.
   */
  public Collection getResponsibilities() {
    return Collections.singleton("branding-list");
  }
  
  /**
   * Lists the element names this importer depends on. Each names a kind of object that the
   * brandings refer to by UID (sites, menu items, pages, themes), which the setters below resolve
   * through UIDRegistry.
   */
  public Collection getDependencies() {
    LinkedList linkedList = new LinkedList();
    linkedList.add("site-list");
    linkedList.add("menu-list");
    linkedList.add("page-list");
    linkedList.add("theme-list");
    return linkedList;
  }
  
  /**
   * Imports every branding element found under the list, logging a start message first.
   */
  public void importObject(Node brandingList) throws ImportException {
    if ("branding-list".equals(brandingList.getNodeName())) {
      Element element = (Element)brandingList;
      // getElementsByTagName matches branding elements at any depth below the list, in document
      // order, so nested ones are processed too; an empty list only logs the start message.
      NodeList brandings = element.getElementsByTagName("branding");
      getLogger().log(DeploymentLogger.INFORMATION, "Brandings", "branding-list", new FormattableString("branding-list", Locale.US), new FormattableString("Starting ...", Locale.US));
      for (int i = 0; i < brandings.getLength(); i++) {
        // Each entry is tried on its own: an ImportException is logged against that entry and the
        // loop moves on to the next one. Unchecked exceptions, such as a ClassCastException from a
        // UID resolving to the wrong type, are not caught here and end the whole list.
        try {
          importBranding(brandings.item(i));
        } catch (ImportException importException) {
          logFailure(brandings.item(i), importException);
        } 
      } 
    } 
  }
  
  /**
   * Logs a failed entry under its branding-type, with a label such as 'site-default-theme for
   * guest user' and the exception message as the detail.
   */
  private void logFailure(Node node, Throwable throwable) {
    String type = DOMUtils.getChildValue(node, "branding-type");
    // Boolean(String) is true only for the text 'true' in any case: 'TRUE' gives true, while
    // 'yes', '1' or null give false, so a missing guest-user element means non guest user.
    boolean guestUser = (new Boolean(DOMUtils.getChildValue(node, "guest-user"))).booleanValue();
    String guest = guestUser ? "guest user" : "non guest user";
    getLogger().logFailure(throwable, "Brandings", type, new FormattableString(type + " for " + guest, Locale.US), new FormattableString(throwable.getMessage(), 
          
          Locale.US));
  }
  
  /**
   * Dispatches one branding element by its exact, case-sensitive branding-type text to the
   * matching setter, and logs success only if the setter returns without an exception. Example:
   * branding-type 'site-menuitem-theme' with guest-user 'true' calls setSiteMenuItemTheme and then
   * logs 'site-menuitem-theme for guest user'.
   */
  void importBranding(Node node) throws ImportException {
    String type = DOMUtils.getChildValue(node, "branding-type");
    String guestUserValue = DOMUtils.getChildValue(node, "guest-user");
    boolean guestUser = (new Boolean(guestUserValue)).booleanValue();
    try {
      if (type.equals("system-default-grid-style")) {
        setSystemDefaultGridStyle(node);
      } else if (type.equals("system-page-content-grid-style")) {
        setSystemPageContentGridStyle(node);
      } else if (type.equals("site-default-grid-style")) {
        setSiteDefaultGridStyle(node);
      } else if (type.equals("site-page-content-grid-style")) {
        setSitePageContentGridStyle(node);
      } else if (type.equals("site-page-content-style")) {
        setSitePageContentStyle(node);
      } else if (type.equals("site-menuitem-grid-style")) {
        setSiteMenuItemGridStyle(node);
      } else if (type.equals("site-panel-chrome-style")) {
        setSitePanelChromeStyle(node);
      } else if (type.equals("site-page-grid-style")) {
        setSitePageGridStyle(node);
      } else if (type.equals("system-console-theme")) {
        setSystemConsoleTheme(node);
      } else if (type.equals("system-default-theme")) {
        setSystemDefaultTheme(node);
      } else if (type.equals("system-page-content-theme")) {
        setSystemPageContentTheme(node);
      } else if (type.equals("site-console-theme")) {
        setSiteConsoleTheme(node);
      } else if (type.equals("site-default-theme")) {
        setSiteDefaultTheme(node);
      } else if (type.equals("site-page-content-theme")) {
        setSitePageContentTheme(node);
      } else if (type.equals("site-menuitem-theme")) {
        setSiteMenuItemTheme(node);
      } else {
        LOG.debug("[Import] [Branding] Invalid branding type " + type);
        throw new ImportException(new IllegalArgumentException("Invalid branding type " + type));
      } 
    } catch (UIDNotFoundException uIDNotFoundException) {
      uIDNotFoundException.getSource();
      getLogger().log(DeploymentLogger.ERROR, "Brandings", type, new FormattableString(type, Locale.US), new FormattableString("cannot be found", Locale.US));
      throw new ImportException(uIDNotFoundException);
    } catch (UIDException uIDException) {
      throw new ImportException(uIDException);
    } 
    // The label uses the guest-user text even for types whose setter ignores it, such as
    // system-console-theme.
    String guest = guestUser ? "guest user" : "non guest user";
    getLogger().logSuccess("Brandings", type, new FormattableString(type + " for " + guest, Locale.US));
  }
  
  /**
   * Sets the system-wide default grid style for either guest or non-guest users, from the
   * style-uid and guest-user children.
   */
  private void setSystemDefaultGridStyle(Node node) throws UIDException {
    DOMUtils.getChildValue(node, "branding-type");
    String styleUID = DOMUtils.getChildValue(node, "style-uid");
    String guestUserValue = DOMUtils.getChildValue(node, "guest-user");
    boolean guestUser = (new Boolean(guestUserValue)).booleanValue();
    // The registry lookup throws UIDException on failure; a UID naming an object of another type
    // fails at the cast with ClassCastException instead.
    Style style = (Style)UIDRegistry.getInstance().getObjectFromUID(styleUID);
    BrandingManager.getInstance().setSystemDefaultGridStyle(style, guestUser);
  }
  
  /**
   * Like the system default grid style, but scoped to the template named by template-uid.
   */
  private void setSystemPageContentGridStyle(Node node) throws UIDException {
    DOMUtils.getChildValue(node, "branding-type");
    String styleUID = DOMUtils.getChildValue(node, "style-uid");
    String templateUID = DOMUtils.getChildValue(node, "template-uid");
    String guestUserValue = DOMUtils.getChildValue(node, "guest-user");
    boolean guestUser = (new Boolean(guestUserValue)).booleanValue();
    Style style = (Style)UIDRegistry.getInstance().getObjectFromUID(styleUID);
    Template template = (Template)UIDRegistry.getInstance().getObjectFromUID(templateUID);
    BrandingManager.getInstance().setSystemPageContentGridStyle(style, template, guestUser);
  }
  
  /**
   * Sets a site's default grid style. The style and the site are looked up in that order, so an
   * unknown style UID is reported before the site is tried.
   */
  private void setSiteDefaultGridStyle(Node node) throws UIDException {
    DOMUtils.getChildValue(node, "branding-type");
    String styleUID = DOMUtils.getChildValue(node, "style-uid");
    String siteUID = DOMUtils.getChildValue(node, "site-uid");
    String guestUserValue = DOMUtils.getChildValue(node, "guest-user");
    boolean guestUser = (new Boolean(guestUserValue)).booleanValue();
    Style style = (Style)UIDRegistry.getInstance().getObjectFromUID(styleUID);
    Site site = (Site)UIDRegistry.getInstance().getObjectFromUID(siteUID);
    BrandingManager.getInstance().setSiteDefaultGridStyle(style, site, guestUser);
  }
  
  /**
   * Grid style scoped to both a site and a template; style-uid, site-uid and template-uid must all
   * resolve before BrandingManager is called.
   */
  private void setSitePageContentGridStyle(Node node) throws UIDException {
    DOMUtils.getChildValue(node, "branding-type");
    String styleUID = DOMUtils.getChildValue(node, "style-uid");
    String siteUID = DOMUtils.getChildValue(node, "site-uid");
    String templateUID = DOMUtils.getChildValue(node, "template-uid");
    String guestUserValue = DOMUtils.getChildValue(node, "guest-user");
    boolean guestUser = (new Boolean(guestUserValue)).booleanValue();
    Style style = (Style)UIDRegistry.getInstance().getObjectFromUID(styleUID);
    Site site = (Site)UIDRegistry.getInstance().getObjectFromUID(siteUID);
    Template template = (Template)UIDRegistry.getInstance().getObjectFromUID(templateUID);
    BrandingManager.getInstance().setSitePageContentGridStyle(style, site, template, guestUser);
  }
  
  /**
   * Takes the same inputs as setSitePageContentGridStyle but applies them through
   * BrandingManager.setSitePageContentStyle.
   */
  private void setSitePageContentStyle(Node node) throws UIDException {
    DOMUtils.getChildValue(node, "branding-type");
    String styleUID = DOMUtils.getChildValue(node, "style-uid");
    String siteUID = DOMUtils.getChildValue(node, "site-uid");
    String templateUID = DOMUtils.getChildValue(node, "template-uid");
    String guestUserValue = DOMUtils.getChildValue(node, "guest-user");
    boolean guestUser = (new Boolean(guestUserValue)).booleanValue();
    Style style = (Style)UIDRegistry.getInstance().getObjectFromUID(styleUID);
    Site site = (Site)UIDRegistry.getInstance().getObjectFromUID(siteUID);
    Template template = (Template)UIDRegistry.getInstance().getObjectFromUID(templateUID);
    BrandingManager.getInstance().setSitePageContentStyle(style, site, template, guestUser);
  }
  
  /**
   * Grid style for one menu item of a site, with the item resolved from menuitem-uid.
   */
  private void setSiteMenuItemGridStyle(Node node) throws UIDException {
    DOMUtils.getChildValue(node, "branding-type");
    String styleUID = DOMUtils.getChildValue(node, "style-uid");
    String siteUID = DOMUtils.getChildValue(node, "site-uid");
    String menuItemUID = DOMUtils.getChildValue(node, "menuitem-uid");
    String guestUserValue = DOMUtils.getChildValue(node, "guest-user");
    boolean guestUser = (new Boolean(guestUserValue)).booleanValue();
    Style style = (Style)UIDRegistry.getInstance().getObjectFromUID(styleUID);
    Site site = (Site)UIDRegistry.getInstance().getObjectFromUID(siteUID);
    MenuItem menuItem = (MenuItem)UIDRegistry.getInstance().getObjectFromUID(menuItemUID);
    BrandingManager.getInstance().setSiteMenuItemGridStyle(style, site, menuItem, guestUser);
  }
  
  /**
   * Panel chrome style for one cell of a site. The cell-id is passed as raw text and, unlike the
   * other IDs, is not resolved through the registry.
   */
  private void setSitePanelChromeStyle(Node node) throws UIDException {
    DOMUtils.getChildValue(node, "branding-type");
    String styleUID = DOMUtils.getChildValue(node, "style-uid");
    String siteUID = DOMUtils.getChildValue(node, "site-uid");
    String cellID = DOMUtils.getChildValue(node, "cell-id");
    String guestUserValue = DOMUtils.getChildValue(node, "guest-user");
    boolean guestUser = (new Boolean(guestUserValue)).booleanValue();
    Style style = (Style)UIDRegistry.getInstance().getObjectFromUID(styleUID);
    Site site = (Site)UIDRegistry.getInstance().getObjectFromUID(siteUID);
    BrandingManager.getInstance().setSitePanelChromeStyle(style, site, cellID, guestUser);
  }
  
  /**
   * Page grid style for a page of a site. It reads no guest-user value, and the manager call takes
   * site, page and style in that order.
   */
  private void setSitePageGridStyle(Node node) throws UIDException {
    DOMUtils.getChildValue(node, "branding-type");
    String siteUID = DOMUtils.getChildValue(node, "site-uid");
    String styleUID = DOMUtils.getChildValue(node, "style-uid");
    String pageUID = DOMUtils.getChildValue(node, "page-uid");
    Site site = (Site)UIDRegistry.getInstance().getObjectFromUID(siteUID);
    Style style = (Style)UIDRegistry.getInstance().getObjectFromUID(styleUID);
    Page page = (Page)UIDRegistry.getInstance().getObjectFromUID(pageUID);
    BrandingManager.getInstance().setSitePageGridStyle(site, page, style);
  }
  
  /**
   * Console theme for the whole system; only theme-uid is read, with no guest-user value and no
   * scope.
   */
  private void setSystemConsoleTheme(Node node) throws UIDException {
    DOMUtils.getChildValue(node, "branding-type");
    String themeUID = DOMUtils.getChildValue(node, "theme-uid");
    Theme theme = (Theme)UIDRegistry.getInstance().getObjectFromUID(themeUID);
    BrandingManager.getInstance().setSystemConsoleTheme(theme);
  }
  
  /**
   * System default theme, set separately for guest and non-guest users.
   */
  private void setSystemDefaultTheme(Node node) throws UIDException {
    DOMUtils.getChildValue(node, "branding-type");
    String themeUID = DOMUtils.getChildValue(node, "theme-uid");
    boolean guestUser = (new Boolean(DOMUtils.getChildValue(node, "guest-user"))).booleanValue();
    Theme theme = (Theme)UIDRegistry.getInstance().getObjectFromUID(themeUID);
    BrandingManager.getInstance().setSystemDefaultTheme(theme, guestUser);
  }
  
  /**
   * System theme for content that uses the given template, per guest flag.
   */
  private void setSystemPageContentTheme(Node node) throws UIDException {
    DOMUtils.getChildValue(node, "branding-type");
    String themeUID = DOMUtils.getChildValue(node, "theme-uid");
    String templateUID = DOMUtils.getChildValue(node, "template-uid");
    String guestUserValue = DOMUtils.getChildValue(node, "guest-user");
    boolean guestUser = (new Boolean(guestUserValue)).booleanValue();
    Theme theme = (Theme)UIDRegistry.getInstance().getObjectFromUID(themeUID);
    Template template = (Template)UIDRegistry.getInstance().getObjectFromUID(templateUID);
    BrandingManager.getInstance().setSystemPageContentTheme(theme, template, guestUser);
  }
  
  /**
   * Console theme for one site; no guest-user value is read.
   */
  private void setSiteConsoleTheme(Node node) throws UIDException {
    DOMUtils.getChildValue(node, "branding-type");
    String themeUID = DOMUtils.getChildValue(node, "theme-uid");
    String siteUID = DOMUtils.getChildValue(node, "site-uid");
    Theme theme = (Theme)UIDRegistry.getInstance().getObjectFromUID(themeUID);
    Site site = (Site)UIDRegistry.getInstance().getObjectFromUID(siteUID);
    BrandingManager.getInstance().setSiteConsoleTheme(theme, site);
  }
  
  /**
   * Default theme for one site, per guest flag.
   */
  private void setSiteDefaultTheme(Node node) throws UIDException {
    DOMUtils.getChildValue(node, "branding-type");
    String themeUID = DOMUtils.getChildValue(node, "theme-uid");
    String siteUID = DOMUtils.getChildValue(node, "site-uid");
    String guestUserValue = DOMUtils.getChildValue(node, "guest-user");
    boolean guestUser = (new Boolean(guestUserValue)).booleanValue();
    Theme theme = (Theme)UIDRegistry.getInstance().getObjectFromUID(themeUID);
    Site site = (Site)UIDRegistry.getInstance().getObjectFromUID(siteUID);
    BrandingManager.getInstance().setSiteDefaultTheme(theme, site, guestUser);
  }
  
  /**
   * Theme for page content of a given site and template, per guest flag.
   */
  private void setSitePageContentTheme(Node node) throws UIDException {
    DOMUtils.getChildValue(node, "branding-type");
    String themeUID = DOMUtils.getChildValue(node, "theme-uid");
    String siteUID = DOMUtils.getChildValue(node, "site-uid");
    String templateUID = DOMUtils.getChildValue(node, "template-uid");
    String guestUserValue = DOMUtils.getChildValue(node, "guest-user");
    boolean guestUser = (new Boolean(guestUserValue)).booleanValue();
    Theme theme = (Theme)UIDRegistry.getInstance().getObjectFromUID(themeUID);
    Site site = (Site)UIDRegistry.getInstance().getObjectFromUID(siteUID);
    Template template = (Template)UIDRegistry.getInstance().getObjectFromUID(templateUID);
    BrandingManager.getInstance().setSitePageContentTheme(theme, site, template, guestUser);
  }
  
  /**
   * Theme for one menu item of a site, per guest flag.
   */
  private void setSiteMenuItemTheme(Node node) throws UIDException {
    DOMUtils.getChildValue(node, "branding-type");
    String themeUID = DOMUtils.getChildValue(node, "theme-uid");
    String siteUID = DOMUtils.getChildValue(node, "site-uid");
    String menuItemUID = DOMUtils.getChildValue(node, "menuitem-uid");
    String guestUserValue = DOMUtils.getChildValue(node, "guest-user");
    boolean guestUser = (new Boolean(guestUserValue)).booleanValue();
    Theme theme = (Theme)UIDRegistry.getInstance().getObjectFromUID(themeUID);
    Site site = (Site)UIDRegistry.getInstance().getObjectFromUID(siteUID);
    MenuItem menuItem = (MenuItem)UIDRegistry.getInstance().getObjectFromUID(menuItemUID);
    BrandingManager.getInstance().setSiteMenuItemTheme(theme, site, menuItem, guestUser);
  }
  
  /**
   * Loads a class by name for the cached Class fields. It turns the checked ClassNotFoundException
   * into a NoClassDefFoundError, so the static initializer of LOG needs no try block.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException classNotFoundException) {
      throw new NoClassDefFoundError(classNotFoundException.getMessage());
    } 
  }
}
