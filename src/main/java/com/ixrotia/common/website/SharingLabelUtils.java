/*
 * Converts between sharing label objects and their UID lists, and keeps the active sharing labels
 * in the session as UIDs under epi:session::active_sharing_labels. On first use in a session,
 * getCurrentlyActiveSharingLabels loads every SharingLabels item for the site and context named in
 * the parameters and stores their UIDs as active; later calls rebuild the labels from those UIDs.
 * It also lists the labels in the system shared repository that hold an object, and rewrites which
 * sharing labels contain a given object. The repository and lookup exceptions caught here end in
 * null, empty or partial results instead of propagating.
 */
package com.ixrotia.common.website;

import com.ixrotia.category.Category;
import com.ixrotia.category.CategoryException;
import com.ixrotia.category.CategoryManager;
import com.ixrotia.category.CategoryNotFoundException;
import com.ixrotia.repository.CannotCreateRepositoryException;
import com.ixrotia.repository.Repository;
import com.ixrotia.repository.RepositoryElement;
import com.ixrotia.repository.RepositoryException;
import com.ixrotia.repository.RepositoryManager;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpSession;

public class SharingLabelUtils
{
  /**
   * Logger keyed by this class, which loadClass resolves once by name and caches in
   * sharingLabelUtilsClass.
   */
  private static final LogWrapper LOG = new LogWrapper(SharingLabelUtils.sharingLabelUtilsClass == null ? SharingLabelUtils.sharingLabelUtilsClass = loadClass("com.ixrotia.common.website.SharingLabelUtils") : SharingLabelUtils.sharingLabelUtilsClass, "com.ixrotia.common.website");

  // Cached class reference used to build the logger.
  static Class sharingLabelUtilsClass;
  
  /**
   * Keeps the input order; each element is cast to Category.
   */
  public static List getIDListFromLabelList(List labels) {
    List ids = new LinkedList();
    Iterator i = labels.iterator();
    while (i.hasNext()) {
      Category label = (Category)i.next();
      ids.add(label.getUID());
    } 
    
    return ids;
  }
  
  /**
   * UIDs with no category are skipped without logging, so the result can be shorter than the
   * input, with the found labels in input order.
   */
  public static List getLabelListFromIDList(List ids) {
    List labels = new LinkedList();
    Iterator i = ids.iterator();
    CategoryManager catMan = CategoryManager.getInstance();
    while (i.hasNext()) {
      String id = (String)i.next();
      
      try {
        Category category = catMan.getCategoryFromUID(id);
        labels.add(category);
      } catch (CategoryNotFoundException e) {}
    } 

    
    return labels;
  }
  
  /**
   * Treats every SharingLabels item for the site and context as active and stores their UIDs under
   * the empty sub-namespace. On a RepositoryException nothing is stored and null is returned, so
   * the next call tries again.
   */
  public static List createNewActiveSharingLabels(HttpSession session, Parameters parameters) {
    try {
      List labels = RepositoryUtils.getRepositoryItems("SharingLabels", parameters.getString("epi_siteUID"), parameters.getString("epi_context"));
      

      List ids = getIDListFromLabelList(labels);
      SessionUtils.setNamespacedAttribute(session, "active_sharing_labels", "", ids);
      return labels;
    } catch (RepositoryException e) {
      
      LOG.error("RepositoryException retrieveing SharingLabels from repository [e= " + e
          .getMessage() + "]");
      
      return null;
    } 
  }
  
  /**
   * A stored UID list, even an empty one, is used as it is; only a missing attribute triggers
   * createNewActiveSharingLabels, and the result is null if that load fails.
   */
  public static List getCurrentlyActiveSharingLabels(HttpSession session, Parameters parameters) {
    List ids = null;
    List labels = null;
    ids = (List)SessionUtils.getNamespacedAttribute(session, "active_sharing_labels", "");
    if (ids == null) {
      labels = createNewActiveSharingLabels(session, parameters);
    } else {
      
      labels = getLabelListFromIDList(ids);
    } 
    
    return labels;
  }
  
  /**
   * Loads the full list a second time and removes the active labels using their equals. On first
   * use this also initializes the active set to every label, so the result is then empty if the
   * two loads return equal labels.
   */
  public static List getNonCurrentlyActiveSharingLabels(HttpSession session, Parameters parameters) {
    try {
      List labels = RepositoryUtils.getRepositoryItems("SharingLabels", parameters.getString("epi_siteUID"), parameters.getString("epi_context"));
      

      labels.removeAll(getCurrentlyActiveSharingLabels(session, parameters));
      return labels;
    } catch (RepositoryException e) {
      
      LOG.error("RepositoryException retrieveing non-currently active sharing labels from repository [e= " + e
          .getMessage() + "]");
      
      return null;
    } 
  }
  
  /**
   * Collects the user categories of the system shared repository that contain the object, which is
   * cast to RepositoryElement. SettingsException, UIDException and CategoryException are logged;
   * CategoryNotFoundException and CannotCreateRepositoryException are not. Each caught case
   * returns whatever was added before the failure.
   */
  public static List getAllSharingLabelsContainingObject(UniquelyIdentifiable ui) {
    LinkedList allItems = new LinkedList();
    try {
      Repository repository = RepositoryManager.getInstance().getSystemSharedRepository();
      Collection labels = repository.getUserCategoriesContainingRepositoryElement((RepositoryElement)ui);
      Iterator iterator = labels.iterator();
      while (iterator.hasNext()) {
        Category label = (Category)iterator.next();
        allItems.add(label);
      } 
      
      return allItems;
    } catch (SettingsException e) {
      
      LOG.error("SharingLabelUtils.getAllSharingLabelsContainingObject: SettingsException getting Sharing Labels:" + e.getMessage());
    }
    catch (UIDException e) {
      
      LOG.error("SharingLabelUtils.getAllSharingLabelsContainingObject: UIDException getting Sharing Labels:" + e.getMessage());
    }
    catch (CategoryNotFoundException e) {
    
    }
    catch (CategoryException e) {
      
      LOG.error("SharingLabelUtils.getAllSharingLabelsContainingObject: CategoryException getting Sharing Labels:" + e.getMessage());
    }
    catch (CannotCreateRepositoryException e) {
      
      return allItems;
    } 
    return allItems;
  }

  
  /**
   * Makes labelIDs the exact set of sharing labels that hold the item, saving each label after its
   * change. Example: with labels L1, L2 and L3 and labelIDs [L2], the item is removed from L1,
   * added to L2 and removed from L3. A null or unresolvable UID leaves every label untouched, and
   * an exception stops the loop, so labels already processed keep their new state.
   */
  public static void setSharingLabelsForObject(String itemUID, List labelIDs) {
    UniquelyIdentifiable ui = null;
    if (itemUID != null) {
      try {
        ui = UIDRegistry.getInstance().getObjectFromUID(itemUID);
      } catch (UIDException e) {
        
        LOG.error("SharingLabelUtils:setSharingLabelsForObject: can't retrieve object (uid = " + itemUID + ")");
      } 
    }
    if (ui == null) {
      return;
    }
    List labels = null;
    try {
      labels = RepositoryUtils.getSharingLabels();
      Iterator i = labels.iterator();
      while (i.hasNext()) {
        Category category = (Category)i.next();
        String catID = category.getUID();
        if (labelIDs.contains(catID)) {
          
          category.add(ui);
          // continue skips the removal below for a label that should hold the item.
          category.save(); continue;
        } 
        category.remove(ui);
        category.save();
      } 
    }
    catch (RepositoryException e) {

      LOG.error("SharingLabelUtils:setSharingLabelsForObject: RepositoryException saving Sharing Labels (uid = " + itemUID + "):" + e.getMessage());
    } catch (CategoryNotFoundException e) {
      LOG.error("SharingLabelUtils:setSharingLabelsForObject: CategoryNotFoundException saving Sharing Labels (uid = " + itemUID + "):" + e.getMessage());
    }
  }

  
  /**
   * Turns a missing class into a NoClassDefFoundError, so a failure while building LOG surfaces as
   * an Error.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    } 
  }
}
