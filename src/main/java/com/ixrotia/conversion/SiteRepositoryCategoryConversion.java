/*
 * Migrates the repository category membership of end-user sites from legacy module types and
 * modules to their portlet type and portlet equivalents. For each site, upgrade reads the main
 * repository, then fills the "PortletType" system category from "ModuleTypes" and the "Portlet"
 * system category from "Modules". Each item is resolved through the backward-compatibility
 * registries, and results are kept in static UID-keyed caches that are shared across sites and
 * cleared when the run ends. A static status flag is reset at the start of upgrade and cleared by
 * either logError overload, so one failure does not stop the run but does make it return false.
 */
package com.ixrotia.conversion;

import com.ixrotia.category.Category;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.ixrotia.repository.Repository;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanRegistry;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanTypeRegistry;
import com.garderen.portal.portlet.management.internal.implementation.provider.portalbean.PortalBeanPortletTypeManagerSpiImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SiteRepositoryCategoryConversion implements Upgradable
{
  private static final LogWrapper LOG= new LogWrapper(SiteRepositoryCategoryConversion.class, "com.ixrotia.conversion");

  /**
   * Cache from module-type UID to PortletType, filled by getPortletType; only non-null lookups are
   * stored, so a failed lookup is retried for the next site that holds the same module type.
   */
  private static HashMap moduleTypeUIDToPortletTypeMap = new HashMap();
  /**
   * Cache from module UID to Portlet, filled by getPortlet with the same rule: null results are
   * never cached.
   */
  private static HashMap moduleUIDToPortletMap = new HashMap();
  /**
   * Static so the static helpers can clear it through logError; it is reset to true at the start
   * of every upgrade call.
   */
  private static boolean status = true;

  /**
   * Both version arguments are ignored. A site whose repository cannot be read is skipped, and an
   * error in one category migration does not prevent the other.
   */
  public boolean upgrade(String newVersion, String previousVersion) throws UpgradeException
  {
    status = true;
    LOG.info("[SiteRepositoryCategoryConversion]: Conversion Routine started...");
    // Null when the lookup threw, in which case getEndUserSites has already set status to false;
    // an empty collection leaves status true.
    Collection sites = getEndUserSites();
    if( sites != null )
    {
      Iterator i = sites.iterator();
      while( i.hasNext() )
      {
        Site site = (Site) i.next();
        LOG.debug("Processing site ["+site.getTitle()+"]...");
        Category loadedCategory = null;
        Repository repository = null;
        try
        {
          repository = site.getMainRepository();
        }
        catch(Exception e)
        {
          logError("Failed to get main responsitory for site ["+site.getTitle()+"].", e);
          // Both migrations need the repository, so the whole site is skipped, with status already
          // cleared by logError.
          continue;
        }
        migrateModuleTypeCategory(site, repository);
        migrateModuleCategory(site, repository);
      }
    }
    // Clearing the caches keeps PortletType and Portlet objects resolved in this run from being
    // reused by a later run.
    moduleTypeUIDToPortletTypeMap.clear();
    moduleUIDToPortletMap.clear();
    LOG.info("[SiteRepositoryCategoryConversion]: Conversion Routine finished "+(status?"SuccessFully.":"with Failures."));
    return status;
  }


  public void setParameter(String name, String value)
  {
  }


  /**
   * Adds a PortletType to the site's portlet type category for each module type that is in the
   * site's module type category and also visible. It then saves the category once. Entries in
   * "ModuleTypes" are left untouched.
   */
  private static void migrateModuleTypeCategory(Site site, Repository repository)
  {
    Category moduleTypeCategoryForSite = null;
    Category portletTypeCategoryForSite = null;
    try
    {
      moduleTypeCategoryForSite = repository.getSystemCategory("ModuleTypes");
      portletTypeCategoryForSite = repository.getSystemCategory("PortletType");
    }
    catch(Exception e)
    {
      logError("Failed to get module/portlet type category of site ["+site.getTitle()+"].", e);
      // If either category lookup throws, nothing is added for this site.
      return;
    }
    // Rebuilt on every call, so visibility is read again for each site.
    List visibleModuleTypes = getVisibleModuleTypeUIDs();
    Collection moduleTypesForSite = moduleTypeCategoryForSite.getUniquelyIdentifiables();
    LOG.debug("Found "+moduleTypesForSite.size()+" Module Types whose Repository Category references will be migrated to Portlet Types.");
    Iterator moduleTypeIter = moduleTypesForSite.iterator();
    while( moduleTypeIter.hasNext() )
    {
      // The cast assumes every member of the category is a PortalBeanDescriptor.
      PortalBeanDescriptor moduleType = (PortalBeanDescriptor) moduleTypeIter.next();
      if( moduleType == null )
      {
        LOG.warning("Encountered a NULL moduleType during migrateModuleTypeCategory for site ["+site.getTitle()+"].");
        continue;
      }
      String moduleTypeUID = moduleType.getUID();
      LOG.debug("Processing moduleType ["+moduleType.getTitle()+", "+moduleTypeUID+"]...");
      // A module type that is not visible is skipped at debug level only and does not clear
      // status, unlike one whose PortletType cannot be resolved.
      if( visibleModuleTypes.contains(moduleTypeUID) )
      {
        PortletType portletType = getPortletType(moduleType);
        if( portletType == null )
        {
          logError("Skipped moduleType ["+moduleType.getTitle()+"] as the corresponding portletType is null.");
          continue;
        }
        LOG.debug("Added portletType ["+portletType.getTitle()+"] to site ["+site.getTitle()+"].");
        // Adds go to the in-memory category; nothing is persisted until the save below.
        portletTypeCategoryForSite.add(portletType);
      }
      else
      {
        LOG.debug("Skipped moduleType ["+moduleType.getTitle()+", "+moduleTypeUID+"] as it is not visible.");
      }
    }
    try
    {
      // Called even if every module type was skipped; a failure is logged and recorded in status.
      portletTypeCategoryForSite.save();
      // The count is the number of module types found, skipped ones included, not the number
      // actually added.
      LOG.debug("Migrated "+moduleTypesForSite.size()+"Module Types Repository Category references to Portlet Types.");
    }
    catch(Exception e)
    {
      logError("Failed to save portlet type category for site ["+site.getTitle()+"].", e);
    }
  }


  /**
   * Same flow as migrateModuleTypeCategory, but with no visibility filter: every non-null module
   * with a resolvable Portlet is added to "Portlet".
   */
  private static void migrateModuleCategory(Site site, Repository repository)
  {
    Category moduleCategoryForSite = null;
    Category portletCategoryForSite = null;
    try
    {
      moduleCategoryForSite = repository.getSystemCategory("Modules");
      portletCategoryForSite = repository.getSystemCategory("Portlet");
    }
    catch(Exception e)
    {
      // This overload logs without the exception, so its stack trace is not recorded.
      logError("Failed to get Module/Portlet category for site ["+site.getTitle()+"].");
      return;
    }
    Collection modulesForSite = moduleCategoryForSite.getUniquelyIdentifiables();
    LOG.debug("Found "+modulesForSite.size()+" Modules whose Repository Category references will be migrated to Portlets.");
    Iterator moduleIter = modulesForSite.iterator();
    while( moduleIter.hasNext() )
    {
      PortalBean module = (PortalBean) moduleIter.next();
      if( module == null )
      {
        LOG.warning("Encountered a NULL module during migrateModuleCategory for site ["+site.getTitle()+"].");
        continue;
      }
      LOG.debug("Processing portalbean ["+module.getTitle()+"]...");
      Portlet portlet = getPortlet(module);
      if( portlet == null )
      {
        logError("Skipped module ["+module.getTitle()+"] as the corresponding portlet is null.");
        continue;
      }
      LOG.debug("Added portlet ["+portlet.getTitle()+"] to site ["+site.getTitle()+"].");
      portletCategoryForSite.add(portlet);
    }
    try
    {
      portletCategoryForSite.save();
      LOG.debug("Migrated "+modulesForSite.size()+"Modules Repository Category references to Portlets.");
    }
    catch(Exception e)
    {
      logError("Failed to save portlet category for site ["+site.getTitle()+"].", e);
    }
  }


  /**
   * Collects the UIDs of the currently visible portal bean descriptors so that
   * migrateModuleTypeCategory can match module types by UID with contains.
   */
  private static List getVisibleModuleTypeUIDs()
  {
    List visibleModuleTypeUIDs = new ArrayList();
    Collection visibleModuleTypes = PortalBeanPortletTypeManagerSpiImpl.getVisiblePortalBeanDescriptors();
    Iterator visibleModuleTypeIterator  = visibleModuleTypes.iterator();
    if( visibleModuleTypeIterator != null )
    {
      while( visibleModuleTypeIterator.hasNext() )
      {
        visibleModuleTypeUIDs.add(((PortalBeanDescriptor) visibleModuleTypeIterator.next()).getUID());
      }
    }
    return visibleModuleTypeUIDs;
  }


  /**
   * Returns the sites of type "enduser", possibly empty, or null if the lookup throws.
   */
  private Collection getEndUserSites()
  {
    Collection sites = null;
    try
    {
      sites = SiteManager.getInstance().getAllSitesByType("enduser");
      if( sites == null || sites.isEmpty() )
      {
        LOG.debug("No sites found.");
      }
      LOG.debug("Found "+(sites==null?0:sites.size())+" sites whose Repository Category for Module Types and Modules will be migrated to Portlet Types and Portlets.");
    }
    catch(Exception e)
    {
      sites = null;
      logError("Failed to get sites. ", e);
    }
    return sites;
  }


  /**
   * Resolves a module type to its PortletType, consulting the cache first. A null argument returns
   * null without logging, and a failed registry call logs, clears status and returns null.
   */
  private static PortletType getPortletType(PortalBeanDescriptor moduleType)
  {
    if( moduleType == null )
    {
      return null;
    }
    String moduleTypeUID = moduleType.getUID();
    PortletType portletType = (PortletType) moduleTypeUIDToPortletTypeMap.get(moduleTypeUID);
    if( portletType == null )
    {
      try
      {
        portletType = PortalBeanTypeRegistry.getInstance().getPortletTypeFromPortalBeanType(moduleType);
      }
      catch(Exception e)
      {
        portletType = null;
        logError("Failed to get PortletType corrsponding to ModuleType ["+moduleType.getTitle()+"].");
      }
      if( portletType != null )
      {
        moduleTypeUIDToPortletTypeMap.put(moduleTypeUID, portletType);
      }
    }
    return portletType;
  }


  /**
   * Resolves a module to its Portlet through the cache, then PortalBeanRegistry. Null handling and
   * failure handling match getPortletType.
   */
  private static Portlet getPortlet(PortalBean module)
  {
    if( module == null )
    {
      return null;
    }
    String moduleUID = module.getUID();
    Portlet portlet = (Portlet) moduleUIDToPortletMap.get(moduleUID);
    if( portlet == null )
    {
      try
      {
        portlet = PortalBeanRegistry.getInstance().getPortletFromPortalBean(module);
      }
      catch(Exception e)
      {
        portlet = null;
        logError("Failed to get PortletType corrsponding to ModuleType ["+module.getTitle()+"].");
      }
      if( portlet != null )
      {
        moduleUIDToPortletMap.put(moduleUID, portlet);
      }
    }
    return portlet;
  }


  /**
   * Both logError overloads clear status, so any logged error makes upgrade return false.
   */
  private static void logError(String message)
  {
    status = false;
    LOG.error(message);
  }


  private static void logError(String message, Exception e)
  {
    status = false;
    LOG.error(message, e);
  }

}
