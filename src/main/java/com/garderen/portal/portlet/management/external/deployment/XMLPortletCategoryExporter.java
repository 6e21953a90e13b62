/*
 * Exports portlet categories as XML for deployment and works out which category IDs belong to a
 * given page in a given site. The master exporter passes objects to exportObject, which keeps the
 * PortletCategory instances not titled "Other". getNode then walks the kept categories through a
 * PortletCategoryDOMGenerator and wraps the resulting fragment in a display-category-list element.
 * The two static methods each query PortletCategoryManager twice, first filtered by the given site
 * and then by the system admin site, and collect the categories that contain the page. The static
 * logger is set by the constructor and is used by those static methods when a lookup fails.
 */
package com.garderen.portal.portlet.management.external.deployment;

import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.deployment.ComponentArchiveCarrier;
import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.GenericComponentArchiveCarrier;
import com.ixrotia.deployment.XMLExporterBase;
import com.ixrotia.deployment.XMLMasterExporter;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.page.Page;
import com.ixrotia.page.PageManager;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteManager;
import com.garderen.portal.portlet.management.external.PortletCategory;
import com.garderen.portal.portlet.management.external.PortletCategoryManager;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.filter.PortletCategoryFilter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class XMLPortletCategoryExporter extends XMLExporterBase {

  /**
   * Static, so each new exporter overwrites it with its own logger; it stays null until an
   * exporter has been constructed, yet both static methods log through it.
   */
  private static DeploymentLogger logger = null;

  public XMLPortletCategoryExporter(XMLMasterExporter masterExporter) {
    super(masterExporter);
    logger = getLogger();
  }

  public Collection getExportableClasses() {
    // Loads the PortletCategory class by name on the first call and caches it in the static
    // portletCategoryClass; later calls reuse the cached value. It is the only class this exporter
    // declares as exportable.
    return Collections.singleton(portletCategoryClass == null ? portletCategoryClass = loadClass("com.garderen.portal.portlet.management.external.PortletCategory") : portletCategoryClass);
  }

  public void exportObject(Object object) {
    // Null and non-PortletCategory objects are ignored without notice. Categories whose title
    // equals "Other" exactly (case-sensitive) are never added; getExportablePortletCategoryIDs
    // represents such categories with marker strings instead.
    if (object != null && object instanceof PortletCategory && !(((PortletCategory)object).getTitle().equals("Other"))) {
      addExportedObject(object);
    }
  }

  public Node getNode() {
    // The element is created from the master exporter's shared document, so the generator fragment
    // appended below belongs to the same document.
    Element result = getMasterExporter().getDocument().createElement("display-category-list");
    PortletCategoryDOMGenerator generator = new PortletCategoryDOMGenerator(getMasterExporter().getDocument(), getLogger());
    getLogger().log(DeploymentLogger.INFORMATION, "PortletCategory", "display-category", new FormattableString("display-category", Locale.US), new FormattableString("Starting ...", Locale.US));
    // Categories are visited in the iteration order of getExportedObjects, and that order becomes
    // their order in the output.
    for (Iterator i = getExportedObjects().iterator(); i.hasNext();) {
      generator.visitPortletCategory((PortletCategory)i.next());
    }
    result.appendChild(generator.getDocumentFragment());
    return result;
  }

  public ComponentArchiveCarrier getComponentArchiveCarrier() {
    // The carrier is keyed "PortletCategory", the same string getNode uses as its log category.
    return new GenericComponentArchiveCarrier("PortletCategory");
  }

  /**
   * The result mixes real category UIDs with marker strings. "all_system_categories" is added when
   * the system admin site enables all categories for the page, and "all_custom_categories" when
   * the site does. An "Other" category yields "Custom Other Category" or "System Other Category"
   * instead of its UID. A null pageUID or siteUID throws NullPointerException before any lookup.
   */
  public static Set getExportablePortletCategoryIDs(String pageUID, String siteUID) {
    if (pageUID == null) {
      throw new NullPointerException("XMLPortletCategoryExporter.getPortletCategoryList(pageUID==NULL,siteUID){}");
    }
    if (siteUID == null) {
      throw new NullPointerException("XMLPortletCategoryExporter.getPortletCategoryList(psgeUID,siteUID==NULL){}");
    }
    // Records whichever of the three caught exceptions occurred, so the finally block logs one
    // warning. The method then returns whatever IDs were gathered before the failure.
    Exception e = null;
    Set exportablePortletCategoryIDs = new HashSet();
    Site site = null;
    Site systemAdminSite = null;
    Site context = null;
    Page page = null;
    try{
      page = PageManager.getInstance().getPage(pageUID);
      SiteManager siteManager = SiteManager.getInstance();
      site = siteManager.getSite(siteUID);
      systemAdminSite = siteManager.getSystemAdminSite();
      context = site;
      PortletCategoryManager portletCategoryManager = PortletCategoryManager.getInstance();
      // Both checks pass the same page and siteUID; only the context site UID differs, first the
      // given site and then the system admin site.
      boolean allCategoriesEnabledOnSite = portletCategoryManager.checkEnableAllPortletCategories(page, siteUID, context.getUID());
      context = systemAdminSite;
      boolean allCategoriesEnabledOnServer = portletCategoryManager.checkEnableAllPortletCategories(page, siteUID, context.getUID());
      context = siteManager.getSystemAdminSite();
      if(allCategoriesEnabledOnServer) {
        exportablePortletCategoryIDs.add("all_system_categories");
      }
      if(allCategoriesEnabledOnSite) {
        exportablePortletCategoryIDs.add("all_custom_categories");
      }
      Collection filters = new HashSet();
      ExplicitSiteAndPageBasedPortletCategoryFilter explicitSiteAndPageBasedPortletCategoryFilter = null;
      explicitSiteAndPageBasedPortletCategoryFilter = new ExplicitSiteAndPageBasedPortletCategoryFilter(PageManager.getInstance().getPage(pageUID), site);

      filters.add(explicitSiteAndPageBasedPortletCategoryFilter);
      // Only the first page is read, with the page size set to Integer.MAX_VALUE. If there is no
      // page, this pass adds nothing.
      PagedIterator pagedIterator = portletCategoryManager.getPortletCategoryList(null, true, filters, Integer.MAX_VALUE);
      List portletCategories = null;
      if (pagedIterator.hasNextPage()) {
        portletCategories = pagedIterator.nextPage();

        Iterator iterator = portletCategories.iterator();

        while (iterator.hasNext()) {
          PortletCategory portletCategory = (PortletCategory)iterator.next();
          String portletCategoryUID = portletCategory.getUID();
          String portletCategoryTitle = portletCategory.getTitle();
          // For example, an "Other" category whose site UID equals the given site's UID adds
          // "Custom Other Category". One owned by the system admin site adds "System Other
          // Category". One owned by any other site adds nothing. Because the result is a set,
          // repeated markers collapse to one entry.
          if(portletCategoryTitle.equals("Other")) {
            String portletCategorySiteUID = portletCategory.getSiteUID();
            if(portletCategorySiteUID.equals(site.getUID())) {
              //Make sure we export the Custom Other for those pages which originally had this Category
              exportablePortletCategoryIDs.add("Custom Other Category");
            } else if(portletCategorySiteUID.equals(systemAdminSite.getUID())) {
              //Make sure we export the System Other for those pages which originally had this Category
              exportablePortletCategoryIDs.add("System Other Category");
            }
          } else {
            exportablePortletCategoryIDs.add(portletCategoryUID);
          }
        }
      }
      filters.clear();
      // The second pass uses the same page but filters by the system admin site. A UID matched by
      // both passes appears only once in the set.
      explicitSiteAndPageBasedPortletCategoryFilter = new ExplicitSiteAndPageBasedPortletCategoryFilter(PageManager.getInstance().getPage(pageUID), systemAdminSite);
      filters.add(explicitSiteAndPageBasedPortletCategoryFilter);
      pagedIterator = portletCategoryManager.getPortletCategoryList(null, true, filters, Integer.MAX_VALUE);
      if (pagedIterator.hasNextPage()) {
        portletCategories = pagedIterator.nextPage();

        Iterator iterator = portletCategories.iterator();
        while (iterator.hasNext()) {
          PortletCategory portletCategory = (PortletCategory)iterator.next();
          String portletCategoryUID = portletCategory.getUID();
          String portletCategoryTitle = portletCategory.getTitle();
          if(portletCategoryTitle.equals("Other")) {
            String portletCategorySiteUID = portletCategory.getSiteUID();
            SiteManager sManager = SiteManager.getInstance();
            Site portletCategorySite = sManager.getSite(portletCategorySiteUID);
            // Unlike the first pass, this pass fetches the owning Site by UID and compares Site
            // objects with equals, not UID strings.
            if(portletCategorySite.equals(site)) {
              //Make sure we export the Custom Other for those pages which originally had this Category
              exportablePortletCategoryIDs.add("Custom Other Category");
            } else if(portletCategorySite.equals(systemAdminSite)) {
              //Make sure we export the System Other for those pages which originally had this Category
              exportablePortletCategoryIDs.add("System Other Category");
            }
          } else {
            exportablePortletCategoryIDs.add(portletCategoryUID);
          }
        }
      }
    } catch(ListGeneratorException lgenex) {
      e = lgenex;
    } catch(PortletPersistenceException ppex) {
      e = ppex;
    } catch(SiteException siteex) {
      e = siteex;
    } finally {
      if(e != null) {
        // One warning is logged under category "Sites", keyed by siteUID and titled with the
        // site's title; the caught exception itself is not passed to the logger.
        logger.log(DeploymentLogger.WARNING, "Sites", siteUID, new FormattableString(site.getTitle(), Locale.US), new FormattableString("Cannot retrive Portlet Categories to export.", Locale.US));
      }
    }
    return exportablePortletCategoryIDs;
  }

  /**
   * Runs the same two queries as getExportablePortletCategoryIDs, site first and then system admin
   * site, but returns only real category UIDs. "Other" categories are dropped, and no
   * all-categories or Other markers are ever added. Null arguments throw NullPointerException.
   */
  public static Set getExportablePortletCategoryUIDs(String pageUID, String siteUID) {
    if (pageUID == null) {
      throw new NullPointerException("XMLPortletCategoryExporter.getPortletCategoryList(pageUID==NULL,siteUID){}");
    }
    if (siteUID == null) {
      throw new NullPointerException("XMLPortletCategoryExporter.getPortletCategoryList(psgeUID,siteUID==NULL){}");
    }
    Set exportablePortletCategoryIDs = new HashSet();
    SiteManager siteManager = SiteManager.getInstance();
    // The site is looked up before the try block, so it is available to the warning in finally.
    Site site = siteManager.getSite(siteUID);
    PortletCategoryManager portletCategoryManager = PortletCategoryManager.getInstance();
    Collection filters = new HashSet();
    ExplicitSiteAndPageBasedPortletCategoryFilter explicitSiteAndPageBasedPortletCategoryFilter = null;
    Exception e = null;
    try{
      explicitSiteAndPageBasedPortletCategoryFilter = new ExplicitSiteAndPageBasedPortletCategoryFilter(PageManager.getInstance().getPage(pageUID), site);

      filters.add(explicitSiteAndPageBasedPortletCategoryFilter);
      PagedIterator pagedIterator = portletCategoryManager.getPortletCategoryList(null, true, filters, Integer.MAX_VALUE);
      List portletCategories = null;
      if (pagedIterator.hasNextPage()) {
        portletCategories = pagedIterator.nextPage();

        Iterator iterator = portletCategories.iterator();

        while (iterator.hasNext()) {
          PortletCategory portletCategory = (PortletCategory)iterator.next();
          String portletCategoryUID = portletCategory.getUID();
          String portletCategoryTitle = portletCategory.getTitle();
          // Here an "Other" category is simply skipped, whichever site owns it.
          if(!(portletCategoryTitle.equals("Other"))) {
            exportablePortletCategoryIDs.add(portletCategoryUID);
          }
        }
      }
      filters.clear();
      // The system admin site is fetched only now, after the site-level pass has finished.
      Site systemAdminSite = siteManager.getSystemAdminSite();
      explicitSiteAndPageBasedPortletCategoryFilter = new ExplicitSiteAndPageBasedPortletCategoryFilter(PageManager.getInstance().getPage(pageUID), systemAdminSite);
      filters.add(explicitSiteAndPageBasedPortletCategoryFilter);
      pagedIterator = portletCategoryManager.getPortletCategoryList(null, true, filters, Integer.MAX_VALUE);
      if (pagedIterator.hasNextPage()) {
        portletCategories = pagedIterator.nextPage();

        Iterator iterator = portletCategories.iterator();
        while (iterator.hasNext()) {
          PortletCategory portletCategory = (PortletCategory)iterator.next();
          String portletCategoryUID = portletCategory.getUID();
          String portletCategoryTitle = portletCategory.getTitle();
          if(!(portletCategoryTitle.equals("Other"))) {
            exportablePortletCategoryIDs.add(portletCategoryUID);
          }
        }
      }
    } catch(ListGeneratorException lgenex) {
      e = lgenex;
    } catch(PortletPersistenceException ppex) {
      e = ppex;
    } catch(SiteException siteex) {
      e = siteex;
    } finally {
      if(e != null) {
        logger.log(DeploymentLogger.WARNING, "Sites", siteUID, new FormattableString(site.getTitle(), Locale.US), new FormattableString("Cannot retrive Portlet Categories to export.", Locale.US));
      }
    }
    return exportablePortletCategoryIDs;
  }

  // Loads a class by name; callers cache the result
  static Class loadClass(String className) {
    // The checked ClassNotFoundException becomes a NoClassDefFoundError carrying only its message,
    // so callers need no throws clause.
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Cache for getExportableClasses, null until its first call. Access is unsynchronized, so two
   * first calls may both load the class; both then get the same Class object.
   */
  static Class portletCategoryClass;

  /**
   * Accepts a category only when it contains the given page under the given site. Each static
   * method builds one filter per query, first for the site and then for the system admin site.
   */
  private static class ExplicitSiteAndPageBasedPortletCategoryFilter implements PortletCategoryFilter {
    private Page page;
    private Site site;

    /**
     * The site is checked before the page, and both are required. A null argument throws
     * NullPointerException before any field is set.
     */
    public ExplicitSiteAndPageBasedPortletCategoryFilter(Page page, Site site) throws PortletPersistenceException {
        if(site == null){
            throw new NullPointerException("ExplicitSiteAndPageBasedPortletCategoryFilter.ExplicitSiteAndPageBasedPortletCategoryFilter(pageID,site=NULL){}");
        }
        if(page == null){
            throw new NullPointerException("ExplicitSiteAndPageBasedPortletCategoryFilter.ExplicitSiteAndPageBasedPortletCategoryFilter(page=NULL,site){}");
        }
        this.page = page;
        this.site = site;
    }

    public boolean accept(PortletCategory portletCategory) {
      boolean accept = false;
      if(portletCategory != null) {
        // Delegates to containsPage with the page UID and site UID; a null category is rejected
        // rather than throwing.
        accept = portletCategory.containsPage(page.getUID(), site.getUID());
      }
      return accept;
    }

    /**
     * Returns the page given to the constructor; the filter never changes its page or site after
     * construction.
     */
    public Page getPage(){
        return page;
    }
    public Site getSite(){
        return site;
    }
  }
}
