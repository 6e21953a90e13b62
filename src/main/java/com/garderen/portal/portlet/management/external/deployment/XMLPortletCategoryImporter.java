/*
 * Reads display-category-list elements from deployment XML and creates or updates the portlet
 * categories they describe. It also restores page-to-category links from the identifiers built by
 * XMLPortletCategoryExporter. importObject walks the display-category children and passes each to
 * importPortletCategory, which finds the category by UID or creates it, then applies title,
 * description and portlet membership and saves it. Categories owned by the system admin site can
 * be skipped through a system property read in the constructor. importPageRelationship is static
 * and separate from the XML walk.
 */
package com.garderen.portal.portlet.management.external.deployment;

import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.deployment.ImportException;
import com.ixrotia.deployment.XMLImporterBase;
import com.ixrotia.deployment.XMLMasterImporter;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.page.Page;
import com.ixrotia.page.PageManager;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletCategory;
import com.garderen.portal.portlet.management.external.PortletCategoryManager;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanRegistry;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class XMLPortletCategoryImporter extends XMLImporterBase {

  /**
   * The class comes from loadClass and is cached in xmlPortletCategoryImporterClass; that field is
   * declared later but has no initializer, so the value stored here is kept.
   */
  private static final LogWrapper LOG = new LogWrapper(XMLPortletCategoryImporter.xmlPortletCategoryImporterClass == null ? XMLPortletCategoryImporter.xmlPortletCategoryImporterClass = loadClass("com.garderen.portal.portlet.management.external.deployment.XMLPortletCategoryImporter") : XMLPortletCategoryImporter.xmlPortletCategoryImporterClass, "com.garderen.portal.portlet.management.external.deployment");
  private boolean importServerCategories = true;

  public XMLPortletCategoryImporter(XMLMasterImporter masterImporter) {
      super(masterImporter);
      String importPortletCategoriesStr = System.getProperty("import.import_server_module_display_categories");

      // An absent or empty property keeps the default of true; any other value goes through
      // Boolean.valueOf, so only "true" in any case enables the import, and "yes" or "1" disable
      // it.
      if(importPortletCategoriesStr != null && importPortletCategoriesStr.length() != 0) {
          this.importServerCategories = Boolean.valueOf(importPortletCategoriesStr).booleanValue();
          LOG.debug("[com.garderen.portal.portlet.management.external.deployment] XMLPortletCategoryImporter: Enabling import of server portlet categories:" + this.importServerCategories);
      }
  }

  public Collection getResponsibilities() {
    return Collections.singleton("display-category-list");
  }

  public Collection getDependencies() {
    return Collections.EMPTY_LIST;
  }

  /**
   * Only children named display-category are imported, so text and other nodes between them are
   * ignored; an ImportException for one child is logged and the loop goes on with the next.
   */
  public void importObject(Node portletCategoryList) {
    if ("display-category-list".equals(portletCategoryList.getNodeName())) {
      NodeList portletCategories = portletCategoryList.getChildNodes();
      for (int i = 0; i < portletCategories.getLength(); i++) {
        if ("display-category".equals(portletCategories.item(i).getNodeName())) {
          try {
            importPortletCategory(portletCategories.item(i));
          } catch (ImportException ex) {
            logFailure(portletCategories.item(i), ex);
          }
        }
      }
    }
  }

  /**
   * uid, site-uid and title are required; description may be missing and is then passed on as
   * null. A site-uid equal to the system admin site's UID marks a server category.
   */
  private void importPortletCategory(Node portletCategoryNode) throws ImportException {
    if (portletCategoryNode != null) {
      String UID = DOMUtils.getChildValue(portletCategoryNode, "uid");
      String siteUID = DOMUtils.getChildValue(portletCategoryNode, "site-uid");
      String title = DOMUtils.getChildValue(portletCategoryNode, "title");

      if (UID == null || siteUID == null || title == null) {
	  throw new ImportException("One or more of UID, siteUID or title are NULL. Cannot proceed with Portlet Category Import.");
      }

      String description = DOMUtils.getChildValue(portletCategoryNode, "description");

      SiteManager siteManager = SiteManager.getInstance();
      boolean isServerDisplayCategoryImport = siteUID.equals(siteManager.getSystemAdminSiteUID());

      PortletCategory portletCategory = null;
      try {
        // A UIDException caused by a persistence failure aborts this category; any other
        // UIDException leaves the category null, so a new one is created below.
        portletCategory = (PortletCategory) PortletCategoryManager.getInstance().getObjectFromUID(UID);
      } catch (UIDException uidex) {
        Throwable cause = uidex.getCause();
        if (cause instanceof PortletPersistenceException) {
          PortletPersistenceException ppex = new PortletPersistenceException(uidex);
	      throw new ImportException(ppex);
        }
      }

      // This check comes after the lookup, so a persistence error is still reported for a server
      // category that would be skipped.
      if(isServerDisplayCategoryImport && !importServerCategories) {
	  return;
      }

      // A new category is created and saved under the imported UID, then goes through the same
      // update and a second save as an existing one.
      if (portletCategory == null) {
	  portletCategory = createPortletCategory(siteUID, title, UID, description);
      }

      portletCategory = updatePortletCategory(portletCategory, title, description, isServerDisplayCategoryImport, portletCategoryNode);

      try {
	  portletCategory.save();
	  getLogger().logSuccess("PortletCategory", UID, new FormattableString(title, Locale.US));
	  getImportedObjects().add(portletCategory);
      } catch (PortletException pex) {
	  throw new ImportException(pex);
      }
    }
  }

  /**
   * Description is always set, so a missing description element clears the existing one.
   */
  private PortletCategory updatePortletCategory(PortletCategory portletCategory, String title, String description, boolean isServerPortletCategory, Node portletCategoryNode) throws ImportException {
    if (portletCategory == null) {
      throw new NullPointerException("XMLPortletCategoryImporter.updatePortletCategory(portletCateogry==NULL){}");
    }

    if (title != null) {
      portletCategory.setTitle(title);
    }

    portletCategory.setDescription(description);

    // Server categories keep their current portlets and only gain the imported ones.
    if (!isServerPortletCategory) {
      //Is Custom Display Category. Remove all portlets at import time.
      removeAllPortlets(portletCategory);
    }

    // Every module-uid under every module-list is resolved; a UID that yields no portlet is
    // skipped and does not fail the import.
    NodeList portletListNode = DOMUtils.getNodesByName(portletCategoryNode, "module-list");
    Portlet portlet = null;
    for (int i = 0; i < portletListNode.getLength(); i++) {
      NodeList portlets = DOMUtils.getNodesByName(portletListNode.item(i), "module-uid");
      for (int j = 0; j < portlets.getLength(); j++) {
        portlet = getPortletFromNode(portlets.item(j));
        if (portlet != null) {
	    portletCategory.addPortlet(portlet);
        }
      }
    }
    return portletCategory;
  }

  /**
   * A Modules entry is converted to its portlet through PortalBeanRegistry and a Portlet entry is
   * used as is; any other type or an unresolvable UID gives null. Only a failed Modules conversion
   * raises ImportException.
   */
  private Portlet getPortletFromNode(Node portletNode) throws ImportException {
    Portlet portlet = null;
    if (portletNode != null) {
      String portletUID = DOMUtils.getContents(portletNode);
      UniquelyIdentifiable component = null;
      try {
        component = UIDRegistry.getInstance().getObjectFromUID(portletUID);
        if (component != null) {
          if (component.getUIDType().equals("Modules")) {
            try {
		portlet = PortalBeanRegistry.getInstance().getPortletFromPortalBean((PortalBean) component);
	    } catch (PortletException pex) {
		throw new ImportException(pex);
	    }
          } else if (component.getUIDType().equals("Portlet")) {
	    portlet = (Portlet) component;
          }
        }
      } catch (UIDException uidex) {
          LOG.info("This portlet UID could not be resolved because its type is no longer supported or it is not present on this system. " + "UID= " + portletUID);
      }
    }
    return portlet;
  }

  private void removeAllPortlets(PortletCategory portletCategory) {
    if (portletCategory != null) {
      // A null iterator is treated as a category with no portlets.
      PagedIterator pi = portletCategory.getPortlets(Integer.MAX_VALUE);
      while (pi != null && pi.hasNextPage()) {
        List portlets = pi.nextPage();
        for (Iterator iterator = portlets.iterator(); iterator.hasNext();) {
          Portlet portlet = (Portlet)iterator.next();
          if (portlet != null) {
            portletCategory.removePortlet(portlet);
          }
        }
      }
    }
  }

  /**
   * The imported UID is passed to the manager, and the new category is saved at once.
   */
  private PortletCategory createPortletCategory(String siteUID, String title, String UID, String description) throws ImportException {
      if (siteUID == null || title == null) {
	  throw new ImportException("Cannot create Portlet Category with null siteUID or title.");
      }

      try {
	  PortletCategory portletCategory = PortletCategoryManager.getInstance().createPortletCategory(title, siteUID, null, UID, null);
	  portletCategory.setDescription(description);

	  portletCategory.save();
	  return portletCategory;
      } catch (PortletException pex) {
	  throw new ImportException(pex);
      }
  }

  private void logFailure(Node node, Throwable ex) {
    // Either value may be null when the failing node lacks that element.
    String uid = DOMUtils.getChildValue(node, "uid");
    String title = DOMUtils.getChildValue(node, "title");
    getLogger().logFailure(ex, "Display Category", uid, new FormattableString(title, Locale.US), new FormattableString(ex.getMessage(), Locale.US));
  }

  /**
   * Restores one page link from an identifier built by
   * XMLPortletCategoryExporter.getExportablePortletCategoryIDs. All three arguments are required,
   * and lookup failures reach the caller as checked exceptions.
   */
  public static void importPageRelationship(String portletCategoryID, String pageUID, String siteUID) throws UIDException,
      SiteException, PortletPersistenceException,
      PortletResourceNotFoundException {
    if (portletCategoryID == null) {
      throw new NullPointerException("XMLPortletCategoryImporter.importPageRelationship(){}");
    }
    if (pageUID == null) {
      throw new NullPointerException("XMLPortletCategoryImporter.importPageRelationship(){}");
    }
    if (siteUID == null) {
      throw new NullPointerException("XMLPortletCategoryImporter.importPageRelationship(){}");
    }

    PortletCategoryManager portletCategoryManager = PortletCategoryManager.getInstance();
    SiteManager siteManager = SiteManager.getInstance();
    Site systemAdminSite = siteManager.getSystemAdminSite();
    Page page = PageManager.getInstance().getPage(pageUID);

    // The two enable-all grants mirror the exporter's checks: the system admin site's UID as
    // context for server categories, the page's own siteUID for custom ones.
    if (portletCategoryID.equals("all_system_categories")) {
      portletCategoryManager.grantEnableAllPortletCategories(page, siteUID, systemAdminSite.getUID());
    } else if (portletCategoryID.equals("all_custom_categories")) {
      portletCategoryManager.grantEnableAllPortletCategories(page, siteUID, siteUID);
    } else if (portletCategoryID.equals("System Other Category")) {
      // Both Other markers look up the category titled Other in the system admin site; System
      // Other links the page under the system admin UID, Custom Other under the target siteUID.
      PortletCategory portletCategory = portletCategoryManager.getPortletCategoryByTitle("Other", systemAdminSite);
      portletCategory.addPage(pageUID, systemAdminSite.getUID());
      portletCategory.save();
    } else if (portletCategoryID.equals("Custom Other Category")) {
      PortletCategory portletCategory = portletCategoryManager.getPortletCategoryByTitle("Other", systemAdminSite);
      portletCategory.addPage(pageUID, siteUID);
      portletCategory.save();
    } else {
      // Any other identifier is taken as a category UID and linked under the target siteUID.
      PortletCategory portletCategory = (PortletCategory) PortletCategoryManager.getInstance().getObjectFromUID(portletCategoryID);
      portletCategory.addPage(pageUID, siteUID);
      portletCategory.save();
    }
  }

  // Loads a class by name; callers cache the result
  static Class loadClass(String className) {
    // Rethrown as an unchecked error because its caller is a static field initializer, which
    // cannot throw checked exceptions.
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
static Class xmlPortletCategoryImporterClass;

}
