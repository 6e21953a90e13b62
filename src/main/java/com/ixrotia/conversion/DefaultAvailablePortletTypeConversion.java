/*
 * Migrates the old default list of user portal bean descriptors offered to new sites into the
 * portlet-type grants for new sites. upgrade reads the UID list from a metastore document,
 * building it from all user descriptors if the document has no contents. It then maps each
 * descriptor to its portlet type, sets grant-all or revoke-all from the system setting
 * default_module_type_all_types_selected, and sets the explicit granted set. Only when the
 * grant/revoke step succeeds does cleanup remove that setting and overwrite the stored list with
 * an empty one.
 */
package com.ixrotia.conversion;

import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.ixrotia.portalbeans.PortalBeanDescriptorException;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.external.PortletTypeManager;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanTypeRegistry;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
* Converts the default PortalBeanDescriptors available to new sites into the portlet types
* granted to new sites. Afterwards the system setting is removed and the Metastore list
* is overwritten with an empty list.
*/
public class DefaultAvailablePortletTypeConversion implements Upgradable {
  private static LogWrapper LOG = new LogWrapper(DefaultAvailablePortletTypeConversion.class, "com.ixrotia.conversion");

  /**
   * These are the folder and document names in the default metastore where the old UID list is
   * stored. Both getDefaultModuleTypesListDoc and cleanup use this same pair.
   */
  private static final String DEFAULT_MODULE_TYPE_LIST_FOLDER = "/system/defaults/module_types";
  private static final String DEFAULT_MODULE_TYPE_LIST = "default_module_types_list";

  public DefaultAvailablePortletTypeConversion() {}
  public void setParameter(String paramName, String value){}
  /**
   * If the list document is missing and cannot be created, the upgrade ends with an
   * UpgradeException. A false result from updateDefaultPortletTypes skips cleanup, so the old
   * setting and list stay in place.
   */
  public boolean upgrade(String previousVersion, String currentVersion) throws UpgradeException{
    boolean success = true;
    LOG.info("[DefaultAvailablePortletTypeConversion]Starting DefaultAvailablePortletTypeConversion...");
    List pbdList = new ArrayList();
    try{
      pbdList = getDefaultModuleTypeList();
    }catch(PortalBeanDescriptorException pbdE){
      LOG.error("[DefaultAvailablePortletTypeConvesion] Could not get default PortalBeanTypes for new site", pbdE);
      throw new UpgradeException(pbdE.getMessage());
    }
    success = updateDefaultPortletTypes(pbdList);
    
    if(success)
      cleanup();

    LOG.info("[DefaultAvailablePortletTypeConvesion] Finished conversion SUCCESSFULLY");
    return success;
  }

  /**
  * Get the document (default_module_types_list) from inside /system/defaults/module_types
  * and returns the List. If the list is null (i.e. being retrieved for the first time)
  * then it creates a default List of the UIDs of the user PortalBeanDescriptors and puts that list
  * in the document.
  */
  private List getDefaultModuleTypeList() throws PortalBeanDescriptorException{
    // Passing true asks for the folder and document to be created when absent, so null here means
    // the store was unavailable or nothing could be created.
    MetaStoreDocument metaDoc = getDefaultModuleTypesListDoc(true);
    if(metaDoc==null)
      throw new PortalBeanDescriptorException("Cannot create default module type list document");

    List list = (List)metaDoc.getObject();
    // Only a null object triggers a rebuild. An empty list, such as the one cleanup writes, is
    // returned as it is and yields no granted types.
    if(list==null){
      list = createNewModuleTypesList();
      metaDoc.setContents(list);
    }

    return list;
  }

  private MetaStoreDocument getDefaultModuleTypesListDoc(boolean create){
    MetaStore metaStore = MetaStore.getDefaultMetaStore();
    if (metaStore == null)
      return null;

    MetaStoreFolder metaFolder = metaStore.getFolder(DEFAULT_MODULE_TYPE_LIST_FOLDER, create);
    if (metaFolder == null)
      return null;

    return metaFolder.getDocument(DEFAULT_MODULE_TYPE_LIST, create);
  }

  private List createNewModuleTypesList(){
    List newDefaultModuleTypeList = new LinkedList();
    // Descriptors are loaded before the user descriptor enumeration is read. The list stores each
    // descriptor's UID, the String form that getPortletTypeUIDSet casts back.
    PortalBeanDescriptor.loadOrForceLoad();
    for (Enumeration userPBDs = PortalBeanDescriptor.getUserBeanDescriptorEnum(); userPBDs.hasMoreElements();) {
      PortalBeanDescriptor userPBD = (PortalBeanDescriptor)userPBDs.nextElement();
      newDefaultModuleTypeList.add(userPBD.getUID());
    }
    return newDefaultModuleTypeList;
  }

  /**
  * @return true if successful, false if the default availability status could not be set.
  */
  private boolean updateDefaultPortletTypes(List defaultPBDUIDList){
    boolean success = true;
    // Both the flag and the explicit set are computed before any grant is changed.
    boolean allSelected = areAllPBDsSelected();

    Set defaultPortletTypeUIDSet = getPortletTypeUIDSet(defaultPBDUIDList);

    try{
      if(allSelected){
        PortletTypeManager.getInstance().getPortletTypeEnabler().grantAllPortletTypesToNewSites();
      }else{
        // When the setting is not exactly "true", including when it could not be read, all types
        // are revoked and only the explicit set below grants access.
        PortletTypeManager.getInstance().getPortletTypeEnabler().revokeAllPortletTypesToNewSites();
      }
    }catch(PortletPersistenceException e){
      LOG.error("[DefaultAvailablePortletTypeConversion]CAN NOT SET DEFAULT PORTLETTYPE AVAILABILITY STATUS TO THE NEW SITE", e);
      success = false;
    }

    // This runs even when grant/revoke failed, so the explicit set is applied in every case. Only
    // the failure of the flag step is reported through the return value.
    PortletTypeManager.getInstance().getPortletTypeEnabler().setPortletTypesGrantedToNewSites(defaultPortletTypeUIDSet);

    return success;
  }

  /**
   * Each entry is resolved first to its descriptor and then to a portlet type, and entries that
   * fail either step are logged and skipped. For example, the list [A, B, C] where B has no
   * registered descriptor yields the portlet type UIDs of A and C. If A and C map to the same
   * portlet type, the set holds one UID.
   */
  private Set getPortletTypeUIDSet(List defaultPBDUIDList){
    Set defaultPortletTypeUIDSet = new HashSet();
    for(Iterator it = defaultPBDUIDList.iterator(); it.hasNext();){
      PortalBeanDescriptor pbd = null;
      String pbdUID = (String)it.next();
      try{
        pbd = (PortalBeanDescriptor)UIDRegistry.getInstance().getObjectFromUID(pbdUID);
      }catch(UIDException uidE){
        LOG.error("[DefaultAvailablePortletTypeConversion]UIDNotFoundException for PBD[" + pbdUID + "]");
      }

      if(pbd!=null){
        try{
          PortletType pType = PortalBeanTypeRegistry.getInstance().getPortletTypeFromPortalBeanType(pbd);
          defaultPortletTypeUIDSet.add(pType.getUID());
          LOG.info("[DefaultAvailablePortletTypeConversion] Added PortletUID[" + pType.getUID() + "] to the Set");
        }catch(PortletResourceNotFoundException prfE){
          LOG.error("[DefaultAvailablePortletTypeConversion]No PortletType found for PBD[" + pbd + "]");
        }catch(PortletPersistenceException ppE){
          LOG.error("[DefaultAvailablePortletTypeConversion]No PortletType found for PBD[" + pbd + "]");
        }
      }
    }

    return defaultPortletTypeUIDSet;
  }

  private boolean areAllPBDsSelected(){
    boolean allSelected = false;
    try{
      Settings sysSettings = SettingsManager.getInstance().getSystemSettings();
      // The comparison is exact and case sensitive, so "TRUE", an absent setting or a read failure
      // all give false.
      allSelected = "true".equals(sysSettings.getSetting("default_module_type_all_types_selected"));
      LOG.info("[DefaultAvailablePortletTypeConversion] All PBDs are selected : " + allSelected);
    }catch(SettingsException se){
      LOG.error("[DefaultAvailablePortletTypeConversion]Exception in getting/reading the System settings for [default_module_type_all_types_selected]", se);
    }
    return allSelected;
  }

  private void cleanup() throws UpgradeException{
    try{
      Settings sysSettings = SettingsManager.getInstance().getSystemSettings();
      // A failure to remove or save the setting is only logged, and the metastore list is still
      // cleared.
      sysSettings.removeSetting("default_module_type_all_types_selected");
      sysSettings.save();
      LOG.info("[DefaultAvailablePortletTypeConversion]Cleanedup old settings for default PBDs for Sites.");
    }catch(SettingsException se){
      LOG.error("[DefaultAvailablePortletTypeConversion]Exception in deleting the System settings for [default_module_type_all_types_selected]", se);
    }

    MetaStore metaStore = MetaStore.getDefaultMetaStore();
    if (metaStore == null)
      throw new UpgradeException("[DefaultAvailablePortletTypeConversion]Metastore is NULL");

    // The folder is created if missing, matching how the list was read earlier in the upgrade.
    MetaStoreFolder metaFolder = metaStore.getFolder(DEFAULT_MODULE_TYPE_LIST_FOLDER, true);
    if (metaFolder == null)
      throw new UpgradeException("[DefaultAvailablePortletTypeConversion]MetastoreFolder is NULL");

    /* Old data is not removed. It is simply written over with an empty list. */
    MetaStoreDocument defaultListDocument = metaFolder.getDocument(DEFAULT_MODULE_TYPE_LIST, true);
    // An empty list is non-null, so a later getDefaultModuleTypeList call returns it instead of
    // rebuilding it from all user descriptors.
    defaultListDocument.setContents(new ArrayList());

    LOG.info("[DefaultAvailablePortletTypeConversion]Cleaned up the default available PBD data for Sites");
  }
}
