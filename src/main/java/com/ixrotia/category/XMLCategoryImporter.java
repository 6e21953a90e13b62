/*
 * Rebuilds categories from a category-list XML element. importObject passes each category child to
 * importCategory, and a failure there is logged for that category while the loop goes on.
 * importCategory finds or creates the target Category, resets it, saves it, adds one CategoryItem
 * per category-item entry and saves again. Legacy ModuleTypes and Modules names are mapped to
 * PortletType and Portlet, both in category URLs (translateCategory) and in item UID types
 * (translateElementUID).
 */
package com.ixrotia.category;

import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.ImportException;
import com.ixrotia.deployment.XMLImporterBase;
import com.ixrotia.deployment.XMLMasterImporter;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanRegistry;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanTypeRegistry;

import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

public class XMLCategoryImporter extends XMLImporterBase {

  private final static LogWrapper            LOG = new LogWrapper(com.ixrotia.category.XMLCategoryImporter.class, "com.ixrotia.category");

  public XMLCategoryImporter(XMLMasterImporter master) {
    super(master);
  }

  public Collection getResponsibilities() {
    return Collections.singleton("category-list");
  }

  /**
   * Declares that this importer relies on no other importer.
   */
  public Collection getDependencies() {
    return Collections.EMPTY_LIST;
  }

  /**
   * Nodes with any other name are ignored, and only direct children named category are imported,
   * so text nodes between them are skipped.
   */
  public void importObject(org.w3c.dom.Node categoryList) throws ImportException {
    if ("category-list".equals(categoryList.getNodeName())) {
      org.w3c.dom.NodeList categories = categoryList.getChildNodes();

      getLogger().log(DeploymentLogger.INFORMATION, "Categories", "category-item-list",
          new FormattableString("category-item-list", Locale.US), new FormattableString("Starting ...", Locale.US));

      for (int i = 0; i < categories.getLength(); i++) {
        if ("category".equals(categories.item(i).getNodeName())) {
          try {
            importCategory(categories.item(i));
          } catch (ImportException ex) {
            // Catching here means one bad category is logged under its own uid and url and does
            // not stop the rest of the list.
            logFailure(categories.item(i), ex);
          }
        }
      }
    }
  }

  /**
   * Reads uid and url again from the failed node for the log entry; either may be null when that
   * child element was missing.
   */
  private void logFailure(org.w3c.dom.Node category, Throwable throwable) {
    String uid = DOMUtils.getChildValue(category, "uid");
    String url = DOMUtils.getChildValue(category, "url");

    getLogger()
        .logFailure(throwable, "Categories", uid, new FormattableString(url, Locale.US),
            new FormattableString(throwable.getMessage(), Locale.US));
  }

  void importCategory(org.w3c.dom.Node category) throws ImportException {
    String uid = DOMUtils.getChildValue(category, "uid");
    String uidType = DOMUtils.getChildValue(category, "uid-type");
    String url = DOMUtils.getChildValue(category, "url");
    String description = DOMUtils.getChildValue(category, "description");
    org.w3c.dom.Node items = null;

    // If several category-item-list children exist, the last one found is used.
    org.w3c.dom.NodeList children = category.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      org.w3c.dom.Node item = children.item(i);
      if ("category-item-list".equals(item.getNodeName())) {
        items = item;
      }
    }

    // description is optional and may be null; the other three values and the item list are
    // required.
    if (uid == null || uidType == null || url == null || items == null)
      throw new ImportException("Category is missing one or more of <uid>, <uid-type>, <url>, or <category-item-list>");

    // Example: url /a/ModuleTypes yields the category at /a/PortletType, while any other last
    // segment yields null and falls through to the uid lookup below.
    Category catObject = translateCategory(url);

    // A null value indicates that there is no translated category to use
    if (null == catObject) {
      try {
        catObject = (Category) UIDRegistry.getInstance().getObjectFromUID(uid);
      } catch (UIDException ex) {
        // If there is no such category with the UID, create it instead
        try {
          catObject = CategoryManager.getInstance().getOrCreateCategoryFromURL(url);
        } catch (CategoryException ex2) {
          throw new ImportException(ex2);
        }
      }
  
      try {
        // Setting the description and clearing only happen for untranslated categories; a
        // translated one keeps its description and existing items, so imported items are appended
        // to them.
        catObject.setDescription(description);
      } catch (CategoryException ex) {
        throw new ImportException(ex);
      }

      //remove all the previous items
      catObject.clear();
    }
    
    // persist the initial category data
    try {
      catObject.save();
    } catch (CategoryException ex1) {
      // we got a problem somewhere, if this is an edit
      // or a duplicate import in an existing environment it is too late
      // to clear and we will append to whatever currently exists for case 1
      // or get a duplicate entry for case 2
      getLogger()
          .log(DeploymentLogger.ERROR, "Categories", "category-item-list",
              new FormattableString("could not clear category before import the new one", Locale.US),
              new FormattableString("Starting ...", Locale.US));
    }

    // Reached even if the first save failed, because that failure is only logged.
    org.w3c.dom.NodeList catitems = DOMUtils.getNodesByName(items, "category-item");

    for (int i = 0; i < catitems.getLength(); i++) {
      String catitemUID = DOMUtils.getChildValue(catitems.item(i), "uid");
      String catitemUIDType = DOMUtils.getChildValue(catitems.item(i), "uid-type");
      // Legacy item types get their uid mapped; for example, a ModuleTypes item naming a portal
      // bean descriptor becomes a PortletType item carrying that portlet type's uid.
      if ("ModuleTypes".equals(catitemUIDType)) {
        catitemUID = translateElementUID(catitemUID);
        catitemUIDType = "PortletType";
      }
      else if ("Modules".equals(catitemUIDType)) {
        catitemUID = translateElementUID(catitemUID);
        catitemUIDType = "Portlet";
      }

      // A null uid, whether missing in the XML or returned by a failed translation, drops the item
      // without raising an import error.
      if (catitemUID != null) {

        catObject.add(new CategoryItem(catitemUID, catitemUIDType));
      }
    }
    
    // persist the category's data
    try {
      // Only this second save turns a failure into an ImportException, which importObject then
      // logs for this category.
      catObject.save();
    } catch (CategoryException ex1) {
      throw new ImportException(ex1);
    }

    getLogger().logSuccess("Categories", uid, new FormattableString(url, Locale.US));
    // Only categories that passed the final save are recorded as imported.
    getImportedObjects().add(catObject);
  }

  /**
   * Maps a URL whose last path segment is ModuleTypes or Modules to the same path ending in
   * PortletType or Portlet, and gets or creates that category. With no slash, lastIndexOf gives
   * -1, so the start becomes 0 and the whole URL is treated as the segment.
   */
  private Category translateCategory(String oldURL) throws ImportException {
    // Get the last path segment of the category URL
    int posOfLastSlash = oldURL.lastIndexOf("/") + 1;

    int posOfLastChar = oldURL.length();

    String uid = oldURL.substring(posOfLastSlash, posOfLastChar);

    if ("ModuleTypes".equals(uid)) {
      oldURL = oldURL.substring(0, posOfLastSlash) + "PortletType";
    }
    else if ("Modules".equals(uid)) {
      oldURL = oldURL.substring(0, posOfLastSlash) + "Portlet";
    }
    else
      return null;

    // Get or create the category at the translated URL
    try {
      return CategoryManager.getInstance().getOrCreateCategoryFromURL(oldURL);

    } catch (CategoryException ex) {
      throw new ImportException(ex);
    }
  }

  /**
   * Resolves a legacy uid to its registered object. A portal bean becomes its portlet's uid, a
   * portal bean descriptor becomes its portlet type's uid, and anything else keeps the given uid.
   * Lookup failures are logged as warnings and return null, which makes the caller skip the item.
   */
  private String translateElementUID(String reUID) {
    try {
      UniquelyIdentifiable cobj = UIDRegistry.getInstance().getObjectFromUID(reUID);
      if (cobj instanceof PortalBean == true) {
        PortalBean pbean = (PortalBean) cobj;
        Portlet portlet = PortalBeanRegistry.getInstance().getPortletFromPortalBean(pbean);
        return portlet.getUID();
      }
      else if (cobj instanceof PortalBeanDescriptor == true) {
        PortalBeanDescriptor desc = (PortalBeanDescriptor) cobj;
        PortletType ptype = PortalBeanTypeRegistry.getInstance().getPortletTypeFromPortalBeanType(desc);
        return ptype.getUID();
      }
      return reUID;
    } catch (UIDException uidex) {
      LOG.warning("CI not created due to exception getting uid");
    } catch (PortletPersistenceException ppex) {
      LOG.warning("CI not created due to exception getting portlet");
    } catch (PortletResourceNotFoundException prex) {
      LOG.warning("CI not created due to exception getting portlet resource");
    }
    return null;
  }

}
