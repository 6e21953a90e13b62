/*
 * Keeps display categories (groupings of modules and the pages that show them) in two stores: an
 * older one built on the category store plus three association groups, and a newer portlet
 * category store. Each public method that has both paths checks useNewAPI and hands the call to
 * its New variant, which works through PortletCategoryManager, portlets and sites. The old paths
 * read and write the info, module and page association groups, which the constructor loads or
 * creates. upgradeTo7_0 copies old data into the new store in a fixed order, categories first and
 * then module memberships and page assignments, and only afterwards deletes the old category
 * records. Static maps cache module-to-portlet lookups and hold per-site portlet lists for the
 * length of the upgrade.
 */
package com.ixrotia.portalbeans.categories;

import com.ixrotia.association.Association;
import com.ixrotia.association.AssociationException;
import com.ixrotia.association.AssociationGroup;
import com.ixrotia.association.AssociationGroupManager;
import com.ixrotia.association.AssociationGroupQuery;
import com.ixrotia.association.AssociationQuery;
import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.Event;
import com.ixrotia.broadcaster.StringEvent;
import com.ixrotia.category.Category;
import com.ixrotia.category.CategoryException;
import com.ixrotia.category.CategoryManager;
import com.ixrotia.category.CategoryNameSpaceException;
import com.ixrotia.category.CategoryNotFoundException;
import com.ixrotia.common.StringUtils;
import com.ixrotia.common.listgenerator.ListGenerator;
import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.SortSpecification;
import com.ixrotia.common.listgenerator.implementations.CollectionFilteredIterator;
import com.ixrotia.common.listgenerator.implementations.CollectionPagedIterator;
import com.ixrotia.common.website.ComparatorFactory;
import com.ixrotia.common.website.RepositoryUtils;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.page.Page;
import com.ixrotia.page.PageManager;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanManager;
import com.ixrotia.portalbeans.PortalBeanPersistificationException;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.uid.internal.UniquelyIdentifiableManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletCategory;
import com.garderen.portal.portlet.management.external.PortletCategoryManager;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.PortletField;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanRegistry;
import com.garderen.portal.portlet.management.external.extension.portalbean.PortalBeanPortletManager;
import com.garderen.portal.portlet.management.external.filter.filters.OtherPortletCategoryFilter;
import com.garderen.portal.portlet.management.external.filter.filters.SiteAndPageBasedPortletCategoryFilter;
import com.garderen.portal.portlet.management.external.filter.filters.SiteBasedPortletCategoryFilter;
import com.garderen.portal.portlet.management.internal.PortletManagementSystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Singleton manager. It is registered with UIDRegistry to answer UID lookups of the
 * DisplayCategories type through getObjectFromUID, and it serves as a ListGenerator whose getList
 * pages through categories sorted by title or creation date.
 */
@SuppressWarnings("unchecked")
public class DisplayCategoryManager implements UniquelyIdentifiableManager, ListGenerator {
	static final LogWrapper LOG = new LogWrapper(DisplayCategoryManager.class, "com.ixrotia.portalbeans.categories");

	// The tags that relate values in the descriptor file with values in the datastore that supports this class
	private static final String CATEGORY_TAG = "category";
	private static final String DESCRIPTION_TAG = "description";
	/**
	 * Root element that loadDescriptorFromServer requires, compared ignoring case; a descriptor
	 * with any other root throws CategoryDescriptorException before any category is created.
	 */
	private static final String ROOT_ELEMENT = "module_display_categories";
	private static final String TITLE_TAG = "title";
	/**
	 * Read as an attribute of each category element, not as a child element; title and description
	 * come from child elements instead.
	 */
	private static final String FRIENDLY_ID_TAG = "id";

	/**
	 * init-free prefix that getSiteAsCategory joins with a site UID to form the URL of the
	 * repository category under which that site's old-store display categories are kept as
	 * children.
	 */
	private static final String MOD_CAT = "epicategory://com/ixrotia/mdc/";
	/**
	 * Type name used both for UIDRegistry lookups of modules and for reading a site's module
	 * repository items and its module system category.
	 */
	private static final String MODULE = "Modules";

	/**
	 * UID of the system admin site, fetched once when the class initialises. It stands for the
	 * server-wide scope: the "in server" methods pass it as their site, and sites that follow the
	 * system categories are redirected to it.
	 */
	static final String SERVER = SiteManager.getInstance().getSystemAdminSiteUID();

	/**
	 * Title of each scope's catch-all category. Lookups by this title create the category when it
	 * is missing, and most listings leave it out.
	 */
	protected static final String OTHER_CATEGORY = "Other";
	private static final String OTHER_DESCRIPTION = "All Modules that are not placed in any other category.";

	/**
	 * Markers that listAllCategoryIDsOnPage returns in place of the real UIDs of the server's and
	 * the site's Other categories, so a caller can tell which Other a page was given.
	 */
	public static final String OTHER_CATEGORY_IN_SITE = "Custom Other Category";
	public static final String OTHER_CATEGORY_IN_SYSTEM = "System Other Category";

	/**
	 * Pseudo category IDs written into the old page group to flag that a page shows all site
	 * categories or all system categories. They are not category UIDs, so the page-listing code
	 * skips them and the upgrade turns them into the enable-all flag.
	 */
	public static final String ALL_CUSTOM_CATEGORIES = "all_custom_categories";
	public static final String ALL_SYSTEM_CATEGORIES = "all_system_categories";

	/**
	 * Key names of the old association groups. Every group has CATEGORY_ID as a key; the info
	 * group adds date, description and friendly ID, while the module and page groups pair a
	 * category with a module or page and a site.
	 */
	private static final String CATEGORY_ID = "DisplayCategory:category";
	private static final String FRIENDLY_ID = "DisplayCategory:friendly_id";
	private static final String DATE = "DisplayCategory:creation_date";
	private static final String DESCRIPTION = "DisplayCategory:description";
	/**
	 * The three *_GROUP constants are the friendly IDs under which loadAssociationGroup looks the
	 * groups up, or creates them on first use.
	 */
	private static final String INFO_GROUP = "DisplayCategory:Info_Group";
	private static final String MODULE_ID = "DisplayCategory:module";
	private static final String MODULE_GROUP = "DisplayCategory:Module_Group";
	private static final String PAGE_ID = "DisplayCategory:page";
	private static final String PAGE_GROUP = "DisplayCategory:Page_Group";
	private static final String SITE_ID = "DisplayCategory:site";

	/**
	 * Broadcast event types. announceChanges sends CATEGORY_DELETED after an old-store delete, and
	 * installListener registers for the same type.
	 */
	private static final String CATEGORY_CHANGED = "DisplayCategory:event_category_changed";
	private static final String CATEGORY_CREATED = "DisplayCategory:event_categpry_created";
	private static final String CATEGORY_DELETED = "DisplayCategory:event_category_deleted";

	//For portlet caching
	private static HashMap moduleUIDToPortletMap = new HashMap();
	/**
	 * Upgrade-only map from site UID to the UIDs of the portlets behind that site's modules.
	 * initSiteUIDToPortletUIDsMap fills it, and upgradeOldModulesInOtherCategory clears it once it
	 * has finished. The module-to-portlet cache just above is used only by getPortlet and is not
	 * cleared here.
	 */
	private static Map siteUIDToPortletUIDsMap = new HashMap();
	/**
	 * Upgrade-only lookup from portlet UID to Portlet, filled together with the site map so that
	 * the per-site Other pass does not need to resolve each portlet again.
	 */
	private static Map portletUIDToPortletMap = new HashMap();
	/**
	 * Site UID mapped to the portlet UIDs that upgradeOldModules already placed in a named
	 * category; the Other pass skips these so that a portlet does not end up in Other as well.
	 */
	private static Map portletsMigratedToNamedCategoriesMap = new HashMap();

	/**
	 * Created lazily by getInstance. It stays null when construction fails, so a later getInstance
	 * call tries again.
	 */
	private static DisplayCategoryManager _disMan;
	private CategoryManager _catMan;
	/**
	 * Old-store association groups. They are assigned by loadOldAssociations during construction
	 * and assigned again at the start of upgradeTo7_0.
	 */
	private AssociationGroup _infoGroup;
	private AssociationGroup _moduleGroup;
	private AssociationGroup _pageGroup;
	/**
	 * Set once by installListener; a non-null value means the listener is already registered with
	 * the broadcaster.
	 */
	private BroadcastListener _listener;
	private AssociationGroupManager _agManager;

	/**
	 * Entry point to the new portlet category store, used by every New variant and by the upgrade
	 * steps.
	 */
	private PortletCategoryManager _portletCategoryManager;

	//This map contains all the category-id|category which already
	//has been modified. The content of each categories will be
	//saved when the save() method of this class is called.
	private Map _changedList = new HashMap();

	/**
	 * Takes the store singletons and loads or creates the three association groups. If a group can
	 * be neither found nor created, construction throws DisplayCategoryException, which
	 * getInstance turns into a null result.
	 */
	private DisplayCategoryManager() throws DisplayCategoryException {
		_catMan = CategoryManager.getInstance();
		_agManager = AssociationGroupManager.getInstance();
		_portletCategoryManager = PortletCategoryManager.getInstance(false);
		loadOldAssociations();
	}
	
	/**
	 * Runs each group through loadAssociationGroup, which creates a missing group with the key
	 * types passed here. A store that has never held display categories therefore gets its groups
	 * at this point, provided creation succeeds.
	 */
	private void loadOldAssociations() throws DisplayCategoryException {
		_infoGroup = loadAssociationGroup(INFO_GROUP, DATE, DESCRIPTION, FRIENDLY_ID);
		_moduleGroup = loadAssociationGroup(MODULE_GROUP, MODULE_ID, SITE_ID, null);
		_pageGroup = loadAssociationGroup(PAGE_GROUP, PAGE_ID, SITE_ID, null);
	}
	
	/**
	 * Migrates old-store data into the portlet category store. The groups are reloaded first so
	 * the upgrade reads current data, and if reloading fails nothing else is attempted. Categories
	 * must be migrated first because the module and page steps look up the new category by the
	 * same UID and count entries without one as failures. Any exception skips the remaining steps
	 * but still reaches the final summary log.
	 */
	public void upgradeTo7_0() {
	    String logPrefix = "DisplayCategoryManager.upgradeTo7_0: ";
	    
	    LOG.info(logPrefix + "reloading Display Categories");
	    try {
    	    loadOldAssociations();
	    }
	    catch (DisplayCategoryException e) {
	        LOG.error(logPrefix + "exception(" + e.getMessage() + ") while loading old association, can't start upgrade");
	        return;
	    }
	    
	    // Each flag stays false unless its step returns true, so the summary log shows which steps
	    // finished without a failure.
	    boolean categories = false;
	    boolean modules = false;
	    boolean pages = false;
	    
	    try {
	        categories = upgradeOldCategories();
	        modules = upgradeOldModules();
	        pages = upgradeOldPages();
	        
	        // Only the category result matters here: the old category records are deleted, and the
	        // system is marked as upgraded, only when every info association was either migrated
	        // or already present in the new store. The module and page results appear in the log
	        // only.
	        if (categories) {
	            boolean deleteCategories = deleteOldCategories();
	            LOG.info(logPrefix + "success delete(" + deleteCategories + ")");
	            PortletManagementSystem.setToUpgraded();
	        }
	    }
	    catch (Exception e) {
	        LOG.error(logPrefix + "exception(" + e.getMessage() + ") during upgrade");
	    }
	    
	    LOG.info(logPrefix + "done success categories(" + categories + ") modules(" + modules + ") pages(" + pages + ")");
	}
	
	/**
	 * Copies each category described in the old info group into the new store under the same UID,
	 * keeping its title, description, site, friendly ID and creation date. Entries whose old
	 * category or site cannot be resolved count as failures. Entries whose UID already exists in
	 * the new store are skipped without failure, so running the upgrade again does not duplicate
	 * categories. Returns true only when nothing failed, which includes the listing done at the
	 * end.
	 */
	private boolean upgradeOldCategories() {
	    boolean success = true;
	    String logPrefix = "DisplayCategoryManager.upgradeOldCategories: ";
	    LOG.info(logPrefix);
	    
	    int count = 0;
	    int upgraded = 0;
	    
	    Iterator associations = _infoGroup.getAllAssociations();
	    while (associations.hasNext()) {
	        Association association = (Association)associations.next();
	        
	        String categoryID = association.getValue(CATEGORY_ID);
	        String friendlyID = association.getValue(FRIENDLY_ID);
	        String date = association.getValue(DATE);
	        String description = association.getValue(DESCRIPTION);
	        
	        count++;
	        
	        // getCategory always reads the old store, so this resolves the old record that
	        // supplies the title, site UID and creation date. The DATE string from the association
	        // is only logged.
	        DisplayCategory oldCategory = getCategory(categoryID);
	        if (oldCategory == null) {
	            success = false;
	            LOG.error(logPrefix + "error getting category from categoryID(" + categoryID +"), will skip this upgrade");
	            continue;
	        }
	        String siteID = oldCategory.getSiteID();
	        Site site = SiteManager.getInstance().getSite(siteID);
	        if (site == null) {
	            success = false;
	            LOG.error(logPrefix + "error getting site from siteID(" + siteID +"), will skip this upgrade");
	            continue;
	        }
	        
	        String catLabel = "Category(" + oldCategory.getTitle() + ") ";
	        LOG.debug(logPrefix + catLabel + "Site(" + site.getTitle() + ") friendly(" + friendlyID + ") description(" + description + ") date(" + date + ")");
	        
	        // A hit here means an earlier run has already migrated this UID. It is skipped and
	        // does not count as a failure, so the upgrade can be repeated.
	        PortletCategory newCategory = getPortletCategory(categoryID);
	        if (newCategory != null) {
	            LOG.warning(logPrefix + catLabel + "found in new tables, skip upgrade");
	            continue;
	        }
	        
	        try {
                // Reusing the old UID keeps the module and page associations, which store that
                // UID, resolvable in the new store during the later steps and in
                // deleteOldCategories.
                DisplayCategory created = createCustomCategoryWithUID(categoryID, oldCategory.getTitle(), description, siteID, friendlyID, oldCategory.getCreatedDate());
                if (created != null) {
                    LOG.info(logPrefix + catLabel + "Site(" + created.getSiteID() + ") friendly(" + created.getUID() + ") description("
                            + created.getDescription() + ") date(" + created.getCreatedDate() + ") upgraded successfully");
                    upgraded++;
                } 
                else {
                    success = false;
	                LOG.error(logPrefix + catLabel + "upgrade failed");
                }
            } catch (CategoryStoreException e) {
                success = false;
                LOG.error(logPrefix + catLabel + "exception(" + e.getMessage() + ") while upgrading");
            }
	    }
	   
	    // log the categories now present in the new tables
	    try {
	        // Lists every category in the new store, sorted by title ascending and with no
	        // filters, only to log what the upgrade produced; the batch size asks for the largest
	        // possible page, and the loop still walks every page it returns.
	        PagedIterator p = _portletCategoryManager.getPortletCategoryList(PortletField.TITLE, true, null, Integer.MAX_VALUE);
	        while (p.hasNextPage()) {
	            List page = p.nextPage();
	            Iterator iterator = page.iterator();
	            
	            while(iterator.hasNext()) {
	                PortletCategory pc = (PortletCategory) iterator.next();
	                DisplayCategory dc = null;
	                // A category titled Other is wrapped as OtherCategory, matching the way the
	                // lookups below wrap it.
	                if (OTHER_CATEGORY.equals(pc.getTitle())) {
	                    dc = new OtherCategory(pc);
	                }
	                else {
	                    dc = new DisplayCategory(pc);
	                }
	                LOG.debug(logPrefix + "found Category(" + dc.getTitle() + ") Site(" + dc.getSiteID() + " description(" + dc.getDescription() + ") date("+ dc.getCreatedDate() + ")");
	            }
	        }
	    } catch (ListGeneratorException e) {
	        success = false;
	        LOG.error(logPrefix + "error(" + e.getMessage() + " when calling getPortletCategoryList");
	    }
	    LOG.info(logPrefix + "done found(" + count + ") categories, upgraded(" + upgraded + ") success(" + success + ")");
	    return success;
	}
	
	/**
	 * Deletes from the old store each category found in the info group, but only after confirming
	 * that a category with the same UID exists in the new store, so a category whose migration
	 * failed keeps its old record. An unresolvable category or site, or a missing new copy, counts
	 * as failure. Each deletion goes through deleteObjectFromUIDOld, which also drops the module
	 * and page associations of that UID and broadcasts the deletion.
	 */
	private boolean deleteOldCategories() {
	    boolean success = true;
	    String logPrefix = "DisplayCategoryManager.deleteOldCategories: ";
	    LOG.info(logPrefix);
	    int count = 0;
	    int deleted = 0;
	    Iterator associations = _infoGroup.getAllAssociations();
	    while (associations.hasNext()) {
	        Association association = (Association) associations.next();
	        count++;
	        String categoryID = association.getValue(CATEGORY_ID);
	        String friendlyID = association.getValue(FRIENDLY_ID);
	        String date = association.getValue(DATE);
	        String description = association.getValue(DESCRIPTION);
	        DisplayCategory oldCategory = getCategory(categoryID);
	        if (oldCategory == null) {
	            success = false;
	            LOG.error(logPrefix + "error getting category from categoryID(" + categoryID
	                    + "), will skip this delete");
	            continue;
	        }
	        String siteID = oldCategory.getSiteID();
	        Site site = SiteManager.getInstance().getSite(siteID);
	        if (site == null) {
	            success = false;
	            LOG.error(logPrefix + "error getting site from siteID(" + siteID + "), will skip this delete");
	            continue;
	        }
	        String catLabel = "Category(" + oldCategory.getTitle() + ") ";
	        LOG.debug(logPrefix + catLabel + "Site(" + site.getTitle() + ") friendly(" + friendlyID
	                + ") description(" + description + ") date(" + date + ")");
	        // This is the guard for the rule above: with no new copy, the old record stays.
	        PortletCategory newCategory = getPortletCategory(categoryID);
	        if (newCategory == null) {
	            success = false;
	            LOG.error(logPrefix + catLabel + "not found in new tables, skip delete");
	            continue;
	        }
	        try {
                // Throws UIDException when an association could not be removed or the groups could
                // not be saved; the failure is counted and the loop continues with the next
                // category.
                deleteObjectFromUIDOld(categoryID);
                LOG.debug(logPrefix + catLabel + "deleted from old tables");
                deleted++;
            } catch (UIDException e) {
                success = false;
                LOG.error(logPrefix + catLabel + "failed(" + e.getMessage() + ") to delete category");
            }
	    }
	    LOG.info(logPrefix + "done found(" + count + ") categories, deleted(" + deleted + ") success(" + success
	            + ")");
	    return success;
	}
	
	/**
	 * Fills the upgrade caches: for each end-user and system site, the portlets behind the site's
	 * module repository items. Returns false when listing the sites fails, in which case no site
	 * is processed, or when a site's modules cannot be read. A null module, or a module with no
	 * portlet, is logged and skipped without counting as a failure. Each site that is processed
	 * gets an entry, possibly an empty list.
	 */
	private boolean initSiteUIDToPortletUIDsMap() {
	    boolean success = true;
	    String logPrefix = "DisplayCategoryManager.initSiteUIDToPortletUIDsMap: ";
	    LOG.info(logPrefix);
	    
	    Collection allSites = new HashSet();
	    
	    try {
	        allSites.addAll(SiteManager.getInstance().getAllSitesByType("enduser"));
	        allSites.addAll(SiteManager.getInstance().getAllSitesByType("system"));
	        
	        LOG.debug(logPrefix + "found " + (allSites == null ? 0 : allSites.size()) + " sites.");
	    } catch (Exception e) {
	        success = false;
	        LOG.error(logPrefix + "failed to get sites. ", e);
	    }
	    
	    // Nothing to map when no site was found or the site listing failed; the flag is returned
	    // as it stands.
	    if (allSites == null || allSites.isEmpty()  ||  (!success)) {
	        return success;
	    }
	    
	    Iterator siteIterator = allSites.iterator();
	    
	    while (siteIterator.hasNext()) {
	        Site site = (Site) siteIterator.next();
	        String siteID = site.getUID();
	        // The system admin site is read in the system context and every other site in the site
	        // context; the context type selects which repository RepositoryUtils reads from.
	        String contextType = SERVER.equals(siteID) ? "epi_context_system" : "epi_context_site";
	        
	        Object moduleList = null;
	        
	        try {
	            moduleList = RepositoryUtils.getRepositoryItems(MODULE,siteID,contextType);
	        } catch (Exception e){
	            success = false;
	            LOG.error(logPrefix + "failed to get Modules for site [" + site.getTitle() + "].", e);
	            continue;
	        }
	        
	        List modulePortlets = new ArrayList();
	        
	        // A null or empty module list still leads to an empty list being stored for the site
	        // below, so the Other pass visits the site and finds nothing to add.
	        if (moduleList != null) {
	            if (!((Collection) moduleList).isEmpty()) {
                    
                    Iterator moduleIterator = ((Collection)moduleList).iterator();
                    while (moduleIterator.hasNext()) {
                        
	                    PortalBean portalBean = (PortalBean)moduleIterator.next();
	                    
	                    if (portalBean == null) {
	                        LOG.warning(logPrefix + "encountered a NULL module for site [" + site.getTitle() + "].");
	                        continue;
	                    }
	                    
	                    // getPortlet also fills the static module-to-portlet cache, so later
	                    // lookups of the same module skip the registry.
	                    Portlet portlet = getPortlet(portalBean.getUID());
	                    
	                    if (portlet == null) {
	                        LOG.warning(logPrefix + "No Portlet found for Module [" + portalBean.getTitle() + "].");
	                        continue;
	                    }
	                    
	                    modulePortlets.add(portlet.getUID());
	                    portletUIDToPortletMap.put(portlet.getUID(), portlet);
	                }
	            }
	        }
	        
	        // Stored even when empty. Every key in this map therefore has a non-null list, which
	        // upgradeOldModulesInOtherCategoryForSite relies on.
	        siteUIDToPortletUIDsMap.put(siteID, modulePortlets);
	        LOG.debug(logPrefix + "found " + modulePortlets.size() + " Portlets in site [" + site.getTitle() +"].");
	    }
	    return success;
	}

	/**
	 * Adds to one site's Other category each portlet of that site that upgradeOldModules did not
	 * place in a named category, then saves the category once if anything was added.
	 * initSiteUIDToPortletUIDsMap must have filled the caches for this site. A missing site or
	 * Other category returns false without changes. Example: with portlets A, B and C in the site
	 * and B already migrated, A and C are added and count becomes 2.
	 */
	private boolean upgradeOldModulesInOtherCategoryForSite (String siteUID) {
	    
	    String logPrefix = "DisplayCategoryManager.upgradeOldModulesInOtherCategoryForSite [" + siteUID + "]: ";
	    LOG.info(logPrefix);
	    boolean success = true;
	    
	    Site site = SiteManager.getInstance().getSite(siteUID);
	    if (site == null) {
	        LOG.error(logPrefix + "site not found, skip this site.");
	        return false;
	    }
	    
	    PortletCategory otherCategory = null;
	    try {
	        // Looked up by title in the site itself, without redirecting to the server, so each
	        // site's remaining portlets go into that site's own Other category.
	        otherCategory = _portletCategoryManager.getPortletCategoryByTitle("Other", site);
	    } catch (Exception e) {
	        LOG.error(logPrefix + "failed to get the Other Portlet Category for site [" + site.getTitle() +"].", e);
	    }
	    if (otherCategory == null) {
	        LOG.error(logPrefix + "the Other Portlet Category for site ["+ site.getTitle() +"] not found. Skip this site.");
	        return false;
	    }
	    
	    int count = 0;
	    
	    // Never null here, because the caller only passes keys of this map and each key was stored
	    // with a list.
	    List portletUIDs = (List) siteUIDToPortletUIDsMap.get(siteUID);
	    // Null when no module of this site went to a named category; every portlet of the site is
	    // then added.
	    List migratedPortletUIDs = (List) portletsMigratedToNamedCategoriesMap.get(siteUID);
	    
	    LOG.debug(logPrefix + "there are [" + portletUIDs.size() + "] Modules in the Other Module Category of this site ["+ site.getTitle() + "].");
	    
	    //Loop through all portlet in the site
	    Iterator portletUIDIterator = portletUIDs.iterator();
	    while (portletUIDIterator.hasNext()) {

	        String portletUID = (String)portletUIDIterator.next();
	        if (migratedPortletUIDs != null && migratedPortletUIDs.contains(portletUID)) {
	            continue;
	        }
	        Portlet portlet = (Portlet) portletUIDToPortletMap.get(portletUID);
            // A portlet that addPortlet refuses counts as a failure but does not stop the loop,
            // and it is left out of count.
            if (otherCategory.addPortlet(portlet)) {
                count++;
            }
            else {
                success = false;
                LOG.debug(logPrefix + "failed to add portlet [" + portlet.getTitle() + "] to the Other Portlet Category of site [" + site.getTitle() + "].");
            }
        }
	    // The additions are written in a single save after the loop; when nothing was added no
	    // save is made.
	    if (count > 0) {
	        try {
                otherCategory.save();
                LOG.info(logPrefix + "migrated " + count + " Portlets To the Other Portlet Category of site [" + site.getTitle() + "].");
            } catch (Exception e) {
                success = false;
                LOG.error(logPrefix + "failed to save the Other Portlet Category for site [" + site.getTitle() + "].", e);
            }
	    }
	    return success;
	}
	
	/**
	 * Runs the Other pass for every site found and combines the results, so one failing site makes
	 * the whole pass fail while the other sites are still processed. All three upgrade caches end
	 * up empty whichever way the method returns.
	 */
	private boolean upgradeOldModulesInOtherCategory() {
	    
	    LOG.info("DisplayCategoryManager.upgradeOldModulesInOtherCategory: ");
	    boolean success = true;
	    success = initSiteUIDToPortletUIDsMap();
	    
	    // No site could be mapped; the other two caches are cleared so that nothing from this run
	    // carries over into a later one.
	    if (siteUIDToPortletUIDsMap.isEmpty()) {
	        portletUIDToPortletMap.clear();
	        portletsMigratedToNamedCategoriesMap.clear();
	        return success;
	    }
	    
	    //move each site's remaining portlets into that site's Other category
	    Iterator siteIDIterator = siteUIDToPortletUIDsMap.keySet().iterator();
	    while (siteIDIterator.hasNext()) {
	        
	        String siteID = (String) siteIDIterator.next();
	        
	        // The per-site call is the left operand so it runs even after an earlier site has
	        // failed; with the operands reversed, && would short-circuit and skip the remaining
	        // sites.
	        success = upgradeOldModulesInOtherCategoryForSite(siteID) && success;
	    }
	    
	    // Clearing the caches here releases the portlets held for the upgrade and gives a later
	    // run a fresh start.
	    siteUIDToPortletUIDsMap.clear();
	    portletUIDToPortletMap.clear();
	    portletsMigratedToNamedCategoriesMap.clear();
	    
	    return success;
	}
	
	/**
	 * Records that a portlet was placed in a named category for a site, creating the site's list
	 * on first use. Putting an existing list back stores the same list again; a repeated portlet
	 * is appended twice, which does not change the result of the contains check that reads the
	 * list.
	 */
	private void addToMigratedPortlets (Portlet portlet, String siteUID) {
	    List migratedPortletUIDs = (List) portletsMigratedToNamedCategoriesMap.get(siteUID);
	    if (migratedPortletUIDs == null) {
	        migratedPortletUIDs = new ArrayList();
	    }
	    
	    migratedPortletUIDs.add(portlet.getUID());
	    portletsMigratedToNamedCategoriesMap.put(siteUID, migratedPortletUIDs);
	}
	
	/**
	 * Moves each old module-to-category association into the new store by adding the module's
	 * portlet to the category with the same UID, saving the category and checking membership on a
	 * category fetched again by UID. Entries whose site or module no longer resolves are treated
	 * as stale and skipped without failure. An old category that cannot be resolved, or one
	 * without a new copy, counts as a failure. The Other pass runs at the end in all cases and its
	 * result is combined with this one.
	 */
	private boolean upgradeOldModules() {
	    boolean success = true;
	    String logPrefix = "DisplayCategoryManager.upgradeOldModules: ";
	    LOG.info(logPrefix);
	    
	    int count = 0;
	    int upgraded = 0;
	    
	    // Each association links one module, site and category UID. A site that follows the system
	    // categories has its associations stored under the server UID.
	    Iterator associations = _moduleGroup.getAllAssociations();
	    while (associations.hasNext()) {
	        Association association = (Association)associations.next();
	        
	        count++;
	        
	        String siteID = association.getValue(SITE_ID);
	        Site site = SiteManager.getInstance().getSite(siteID);
	        if (site == null) {
	            LOG.info(logPrefix + "site with siteID(" + siteID +") not found, might be a stale entry; will skip this upgrade");
	            continue;
	        }
	        
	        String moduleID = association.getValue(MODULE_ID);
	        PortalBean pb = getPortalBean(moduleID);
	        if (pb == null) {
	            LOG.info(logPrefix + "module with moduleID(" + moduleID + ") not found, might be a stale entry; will skip this upgrade");
	            continue;
	        }
	        
	        String categoryID = association.getValue(CATEGORY_ID);
	        // Resolved through module and site, so a site on system categories is read through the
	        // server's association; with no association, the site's Other category comes back
	        // instead.
	        DisplayCategory oldCategory = getCategoryByModuleIDOld(moduleID, siteID);
	        if (oldCategory == null) {
	            success = false;
	            LOG.error(logPrefix + "error getting category from moduleID(" + moduleID
	                    + ") and siteID(" + siteID + "), will skip this upgrade");
	            continue;
	        }
	        String modCatLabel = "Module(" + pb.getTitle() + ") Category(" + oldCategory.getTitle() + ") Site(" + site.getTitle() + ") ";
	        LOG.debug(logPrefix + modCatLabel);
	        
	        // categoryID comes from the association itself and is the UID that
	        // upgradeOldCategories kept when it copied the category.
	        PortletCategory category = getPortletCategory(categoryID);
	        if (category == null) {
	            success = false;
	            LOG.error(logPrefix + "Category(" + oldCategory.getTitle() + ") not found in new tables, skip upgrade of "
	                    + modCatLabel);
	            continue;
	        }
	        
	        // the portlet category exists in the new tables, add the module's portlet to it
	        boolean isModuleAssociated = false;
	        Portlet portlet = getPortlet(moduleID);
	        if (portlet != null) {
	        	// The portlet is recorded as migrated before the add is attempted, so even a
	        	// failed add keeps it out of the later Other pass for this site.
	        	addToMigratedPortlets(portlet, siteID);
	        	try {
	        		isModuleAssociated = category.addPortlet(portlet);
	        		if (isModuleAssociated){
	        			category.save();
	        			// Membership is checked on a category fetched again by UID after the save,
	        			// not on the object that was just changed.
	        			isModuleAssociated = getPortletCategory(categoryID).containsPortlet(portlet);
	        		}
	        	}
	        	catch (PortletException e) {
	        		success = false;
	        	    LOG.debug(logPrefix + modCatLabel + "upgrade failed, error(" + e.getMessage() + ") when calling save");
	        	}
	        }
	        // A missing portlet leaves the flag false, so that entry is reported as a failed
	        // upgrade.
	        if (isModuleAssociated) {
	            LOG.info(logPrefix + modCatLabel + "upgrade successful");
	            upgraded++;
	        }
	        else {
	            success = false;
	            LOG.error(logPrefix + modCatLabel + "upgrade failed");
	        }
	    }
	    LOG.info(logPrefix + "done found(" + count + ") modules, upgraded(" + upgraded + ") success(" + success + ")");
	    // The Other pass is the left operand so it always runs, whatever this step's result;
	    // either failing makes the method return false.
	    return upgradeOldModulesInOtherCategory() && success;
	}
	    
	/**
	 * Moves page assignments out of the old page group. The show-all pseudo IDs become the page's
	 * enable-all flag in the new store, which is then read back to confirm it. Any other entry
	 * adds the page, in its site, to the new category with the same UID, and membership is checked
	 * after the save. An unresolvable category, site, page or new category, and any failed add,
	 * count as failures; the loop always moves on to the next entry.
	 */
	private boolean upgradeOldPages() {
	    boolean success = true;
	    String logPrefix = "DisplayCategoryManager.upgradeOldPages: ";
	    LOG.info(logPrefix);
	    
	    int count = 0;
	    int upgraded = 0;
	    
	    Iterator associations = _pageGroup.getAllAssociations();
	    while (associations.hasNext()) {
	        Association association = (Association)associations.next();
	        
	        count++;
	        
	        String categoryID = association.getValue(CATEGORY_ID);
	        String siteID = association.getValue(SITE_ID);
	        String pageID = association.getValue(PAGE_ID);
	        
	        if (categoryID.equals(ALL_SYSTEM_CATEGORIES) || categoryID.equals(ALL_CUSTOM_CATEGORIES)) {
	            String logPageLabel = "CategoryID(" + categoryID + ") PageID(" + pageID + ") SiteID(" + siteID + ") ";
	            LOG.debug(logPrefix + logPageLabel);
	            // Both pseudo IDs lead to the same call, because the new setter decides between
	            // system and site categories from the site's own setting.
	            setDisplayAllCategoriesOnPageNew(pageID, siteID, true);
	            if (getDisplayAllCategoriesOnPageNew(pageID, siteID)) {
	                LOG.info(logPrefix + logPageLabel + "upgrade successful");
	                upgraded++;
	            } 
	            else {
	                success = false;
	                LOG.error(logPrefix + logPageLabel + "upgrade failed");

	            }
	            continue;
	        }
	        
	        // Resolving the old category only confirms that it exists; the page is then added to
	        // the new category with the same UID.
	        DisplayCategory oldCategory = getCategory(categoryID);
	        if (oldCategory == null) {
	            success = false;
	            LOG.error(logPrefix + "error getting category from categoryID(" + categoryID +"), will skip this upgrade");
	            continue;
	        }
	        
	        Site site = SiteManager.getInstance().getSite(siteID);
	        if (site == null) {
	            success = false;
	            LOG.error(logPrefix + "error getting site from siteID(" + siteID +"), will skip this upgrade");
	            continue;
	        }
	        
	        Page page = PageManager.getInstance().getPage(pageID);
	        if (page == null) {
	            success = false;
	            LOG.error(logPrefix + "error getting page from pageID(" + pageID+ "), will skip this upgrade");
	            continue;
	        }
	        
	        String pageLabel = "Page(" + page.getTitle() + ") Category(" + oldCategory.getTitle() + ") Site(" + site.getTitle() + ") ";
	        LOG.debug(logPrefix + pageLabel);
	        
	        PortletCategory newCategory = getPortletCategory(categoryID);
	        if (newCategory == null) {
	            success = false;
	            LOG.error(logPrefix + "error getting category from categoryID(" + categoryID +") in new tables, skip upgrade of " + pageLabel);
	            continue;
	        }
	        
	        // we verified category ID exists, now we can do the actual upgrade
	        boolean addedPageToCategory = false;
	        try {
                LOG.debug(logPrefix + pageLabel + "siteContext(" + site.getTitle() + ")");
                // Both the add and the membership check use the UID of the resolved site, so the
                // page is assigned within that site's context.
                addedPageToCategory = newCategory.addPage(pageID, site.getUID());
    	        if (addedPageToCategory) {
    	            newCategory.save();
    	            addedPageToCategory = getPortletCategory(categoryID).containsPage(pageID, site.getUID());
    	        }        
            } catch (PortletException e) {
                success = false;
                // The exception is only logged at debug level; addedPageToCategory stays false, so
                // the entry is still reported as a failure below.
                LOG.debug(logPrefix + pageLabel + "error(" + e.getMessage() + ") ignore for now and continue");
            }
    
	        if (addedPageToCategory) {
                LOG.info(logPrefix + pageLabel + "upgrade successful");
                upgraded++;
            } 
	        else {
	            success = false;
                LOG.error(logPrefix + pageLabel + "upgrade failed");
            }   
	    }       
	    LOG.info(logPrefix + "done found(" + count + ") pages, upgraded(" + upgraded + ") success(" + success
	            + ")");
	    return success;
	}
	
	/**
	 * Switch checked by the methods that have both an old and a new path. Since it returns true,
	 * those calls take the New variant backed by the portlet category store.
	 */
	private boolean useNewAPI() {
	    return true;
	}
	
	/**
	 * Reads the site's own flag. If the call throws, the error is logged and true is returned, so
	 * a site whose flag cannot be read falls back to the system categories.
	 */
	private boolean usesSystemPortletCategories (Site site) {

	    boolean usesSystem = true;
	    try {
	        usesSystem = site.usesSystemPortletCategories();
	    } catch (Exception e) {
	        LOG.error("DisplayCategoryManager.usesSystemPortletCategories: failed to call usesSystemPortletCategories for site [" + site.getUID()+ "]", e);
	    }
	    return usesSystem;
	}

	/**
	 * Reads the old store regardless of useNewAPI; the upgrade steps use it to reach records that
	 * have not been migrated yet.
	 */
	private DisplayCategory getCategory(String categoryID) {
	    return getCategoryByUIDOld(categoryID);
	}
	
	/**
	 * Returns null when the store has no category with this UID. The UIDException is logged as a
	 * warning rather than rethrown, so callers test the result for null.
	 */
	protected PortletCategory getPortletCategory(String categoryUID) {
	    PortletCategory oCategory = null;
	    
	    try {
            oCategory = (PortletCategory)_portletCategoryManager.getObjectFromUID(categoryUID);
        } catch (UIDException e) {
            LOG.warning("DisplayCategoryManager.getPortletCategory: category with UID(" + categoryUID + ") not found");
        }
	    return oCategory;
	}
	
	/**
	 * Resolves a module through UIDRegistry by UID and the module type. Returns null, after a
	 * debug log, when nothing is registered under that UID and type.
	 */
	private static PortalBean getPortalBean(String moduleUID) {
	    PortalBean pb = null;
	    
	    try {
            pb = (PortalBean)UIDRegistry.getInstance().getObjectFromUIDandType(moduleUID, MODULE);
        } catch (UIDException e) {
            LOG.debug("DisplayCategoryManager.getPortalBean: module" + " from UID(" + moduleUID + ") not found, error(" + e.getMessage() + ")");
        }
	    return pb;
	}
	
	/**
	 * Maps a module UID to its portlet, checking the static cache first. On a miss, the module is
	 * resolved and the portal bean registry is asked for its portlet. Only non-null results are
	 * cached, so a module without a portlet is looked up again on each call. The map is touched
	 * only inside blocks synchronized on itself; the lookup between them is not locked, so two
	 * threads may both resolve the same module and the later put is kept.
	 */
	protected static Portlet getPortlet(String moduleUID) {
	    Portlet portlet = null;
	    
	    Portlet cachedPortlet;
	    synchronized (moduleUIDToPortletMap) {
	        cachedPortlet = (Portlet)moduleUIDToPortletMap.get(moduleUID);
	    }
	    if (cachedPortlet != null) {
	        return cachedPortlet;
	    }
	    
	    // not found in cache, either the module does not exists or the portlet(and service Provider) does not exists
	    PortalBean pb = getPortalBean(moduleUID);
	    if (pb == null) {
	        LOG.warning("DisplayCategoryManager.getPortlet: module" + " from UID(" + moduleUID + ") not found");
	        return null;
	    }
	    //module exists we can try to get portlet
	    try {
            portlet = PortalBeanRegistry.getInstance().getPortletFromPortalBean(pb);
        } catch (PortletException e) {
            LOG.warning("DisplayCategoryManager.getPortlet: portlet" + " from portalBean(" + pb.getTitle() +
                    ") not found, error(" + e.getMessage() + ")");
        }
        if (portlet != null) {
            synchronized (moduleUIDToPortletMap) {
                moduleUIDToPortletMap.put(moduleUID, portlet);
            }
        }
        return portlet;
	}

	/**
	 * Reverse lookup from a portlet to its portal bean. A null portlet, or a portlet whose service
	 * provider is not the portal-bean provider, returns null without asking the registry.
	 */
	protected static PortalBean getPortalBean(Portlet portlet) {
	    PortalBean pb = null;
        if (portlet == null) {
            return null;
        }
        //get portlet service type
        if (!portlet.getPortletServiceProvider().equals(PortalBeanPortletManager.PROVIDER)) {
            return null;
        }
        try {
            pb = PortalBeanRegistry.getInstance().getPortalBeanFromPortlet(portlet);
        } catch (PortletResourceNotFoundException e) {
            LOG.warning("DisplayCategoryManager.getPortalBean: portalBean" + " from portlet(" + portlet.getTitle() + ") not found");
        }
        return pb;
	}
	
    /**
     * Add this DisplayCategory to the specified page.  If category is already
     * on the page, nothing happens.
     *
     * @param categoryId the UID of category to add
     * @param pageId the page to receive the category
     * @param siteId the site of the page
     * @return true if the category was not previously added to the page, false otherwise
     */
	public boolean addCategoryToPage(
		String categoryId,
		String pageId, 
		String siteId) 
	{
		// On the new path the assignment goes to the portlet category store. On the old path, an
		// existing association for this category, page and site means nothing is added and false
		// is returned.
		if (useNewAPI()) {
			return addCategoryToPageNew (categoryId, pageId, siteId);
		}
		
		DisplayCategory cat = getCategoryByUID(categoryId);
		if (cat == null) {
			return false;
		}
			
		// The query also supplies the values of the new association, so the association that is
		// created holds exactly the category, page and site that were looked up.
		AssociationQuery query = new AssociationQuery();
		query.setValue(CATEGORY_ID, categoryId);
		query.setValue(PAGE_ID, pageId);
		query.setValue(SITE_ID, siteId);

		Association assoc = null;
		try {
			assoc = _pageGroup.getAssociationByQuery(query);
			if (assoc != null) {
				return false;
			}
			_pageGroup.createAssociation(query);
		} catch (AssociationException e) {
			LOG.debug("DisplayCategoryManager:addCategoryToPage - couldnot add category [" + cat.getTitle() + 
					"] to page [" + pageId + "]");
			return false;
		}
		return true;
	}
	
	/**
	 * Adds the page, in the resolved site, to the category and saves it. Returns true only when
	 * addPage reported a change and a category fetched again by UID contains the page. An unknown
	 * category or site, no reported change, a failed check or a save error all give false.
	 */
	private boolean addCategoryToPageNew (String categoryUID, String pageUID, String siteUID) {
		LOG.debug("DisplayCategoryManager.addCategoryToPageNew: ");
		
		PortletCategory portletCategory = getPortletCategory(categoryUID);
		if (portletCategory == null) {
			LOG.debug("DisplayCategoryManager.addCategoryToPageNew: category with UID(" + categoryUID + ") not found");
			return false;
		}
		
		Site site = SiteManager.getInstance().getSite(siteUID);
		if (site == null) {
			LOG.debug("DisplayCategoryManager.addCategoryToPageNew: site with UID(" + siteUID + ") not found");
			return false;
		}
	
		boolean isPageAdded = portletCategory.addPage(pageUID, site.getUID());
		if (isPageAdded){
			try {
				portletCategory.save();
				isPageAdded = getPortletCategory(categoryUID).containsPage(pageUID, site.getUID());
				if (!isPageAdded) {
					LOG.error("DisplayCategoryManager.addCategoryToPageNew: save has failed");
				}
			} catch (PortletException e) {
				isPageAdded = false;
			    LOG.error("DisplayCategoryManager.addCategoryToPageNew: error(" + e.getMessage() + ") when calling save");
			}
		}
		return isPageAdded;
	}
	
	/**
	 * Broadcasts a string event carrying the category UID. A missing broadcaster service or a send
	 * failure is only logged and is not passed to the caller.
	 */
	private void announceChanges(String eventType, String categoryId) {
		try {
			Broadcaster broad = getBroadcaster();
			broad.send(new StringEvent(eventType, categoryId));
		} catch (BroadcasterException e) {
			LOG.error("DisplayCategoryManager:announceChanges - event of type [" + eventType + "] not sent", e);
		}
	}
	
	/**
	 * Change the category of a module.  The siteId specifies the site with which the module's category
	 * association exists.
	 *
	 * @param String moduleId
	 * @param String categoryId
	 * @param String siteId
	 * @return true if the category is updated correctly, false otherwise (ie. the category and/or module
	 *              do not exist in the site specified)
	 */
	public boolean changeCategoryOfModule(String moduleId, String categoryId, String siteId) {
		if (useNewAPI()) {
			return changeCategoryOfModuleNew(moduleId, categoryId, siteId);
		}
		DisplayCategory cat = getCategoryByUID(categoryId);
		if (cat == null) {
			return false;
		}
		// In the old store a module with no association resolves to its site's Other category, so
		// assigning Other is carried out by deleting the module's association rather than by
		// storing one.
		if ("Other".equals(cat.getTitle())) {
			return removeModuleFromCategory(moduleId, categoryId, cat.getSiteID());
		}
		
		AssociationQuery query = new AssociationQuery();
		query.setValue(MODULE_ID, moduleId);
		
		// A site that follows the system categories keeps its module associations under the server
		// UID, so both the lookup and any new association use SERVER in place of the site.
		boolean isSystem = usesSystemDisplayCategories(siteId);
		if (isSystem) {
			query.setValue(SITE_ID, SERVER);
		} else {
			query.setValue(SITE_ID, siteId);
		}
	
		Association assoc = null;
		try {
			assoc = _moduleGroup.getAssociationByQuery(query);
			// An existing association is pointed at the new category and saved; otherwise a new
			// one is created from the query with the category added to its values.
			if (assoc != null) {
				assoc.setValue(CATEGORY_ID, categoryId);
				assoc.save();
			} else {
				query.setValue(CATEGORY_ID, categoryId);
				_moduleGroup.createAssociation(query);
			}
		} catch (AssociationException e) {
			LOG.debug("DisplayCategoryManager:changeCategoryOfModule - failed to update underlying association");
			return false;
		}
		
		return true;
	}
	
	/**
	 * New-store version. The site argument is not used on this path; the category alone decides
	 * what happens. For a category titled Other the portlet is removed from it, otherwise the
	 * portlet is added to it, and either change is saved and then checked on a category fetched
	 * again by UID. An unknown category or portlet, no reported change, a failed check or a save
	 * error give false.
	 */
	private boolean changeCategoryOfModuleNew (String moduleUID, String categoryUID, String siteUID) {
		LOG.debug("DisplayCategoryManager.changeCategoryOfModuleNew: ");
		
		PortletCategory portletCategory = getPortletCategory(categoryUID);
		if (portletCategory == null) {
			LOG.debug("DisplayCategoryManager.changeCategoryOfModuleNew: category with UID(" + categoryUID + ") not found");
			return false;
		}
			
		Portlet portlet = getPortlet(moduleUID);
		if (portlet == null) {
			LOG.debug("DisplayCategoryManager.changeCategoryOfModuleNew: portlet with UID(" + moduleUID + ") not found");
			return false;
		}
			
		// Other Category: toggle module -> remove it
		if ("Other".equals(portletCategory.getTitle())) {
			boolean isModuleRemoved = portletCategory.removePortlet(portlet);
			if (isModuleRemoved){
				try {
					portletCategory.save();
					// Success here means the category fetched again no longer contains the
					// portlet.
					isModuleRemoved = !(getPortletCategory(categoryUID).containsPortlet(portlet));
					if (!isModuleRemoved) {
						LOG.error("DisplayCategoryManager.changeCategoryOfModuleNew: save has failed");
					}
				} catch (PortletException e) {
					isModuleRemoved = false;
				    LOG.error("DisplayCategoryManager.changeCategoryOfModuleNew: error(" + e.getMessage() + ") when calling save");
				}
			}
			return isModuleRemoved;
		}
		
		// Normal Category: toggle module -> add it
		boolean isModuleAdded = portletCategory.addPortlet(portlet);
		if (isModuleAdded){
			try {
				portletCategory.save();
				// Success here means the category fetched again contains the portlet.
				isModuleAdded = getPortletCategory(categoryUID).containsPortlet(portlet);
				if (!isModuleAdded) {
					LOG.warning("DisplayCategoryManager.changeCategoryOfModuleNew: save has failed");
				}
			} catch (PortletException e) {
				isModuleAdded = false;
			    LOG.error("DisplayCategoryManager.changeCategoryOfModuleNew: error(" + e.getMessage() + ") when calling save");
			}
		}
		return isModuleAdded;
	}
	
	/** Change the category of a module.  This changes the association between the specified
	 *  module and display category, and sets the module bean's display category ID
	 *  to the ID of the display category specified
	 *
	 * @param moduleId
	 * @param categoryId
	 */
	public boolean changeCategoryOfModuleInServer(String moduleId, String categoryId) {
		if (useNewAPI()) {
			return changeCategoryOfModuleInServerNew(moduleId, categoryId);
		}
		// Old path: once the association has changed in the server scope, the bean's display
		// category ID is set to the category's ID, or to the empty string when that ID is empty. A
		// bean persistence error is only logged, and the method still returns true.
		if (changeCategoryOfModule(moduleId, categoryId, SERVER)) {
			DisplayCategory category = getCategoryByUID(categoryId);
			try {
				PortalBean portalBean = PortalBeanManager.getBeanByUID(moduleId);
				if(portalBean != null) {
					String categoryIDString = category.getID();
					if(StringUtils.isEmpty(categoryIDString)) {
						portalBean.setDisplayCategoryID("");
					}
					else {
						portalBean.setDisplayCategoryID(categoryIDString);
					}
					portalBean.save();	
				}						
			}
			catch(PortalBeanPersistificationException ex) {
				LOG.warning("[DisplayCategoryManager].[changeCategoryOfModule] Failure during bean state update (" + ex.toString() + ")");
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * Changes the module's category in the server scope, then writes the category UID onto the
	 * portlet as its friendly ID and saves the portlet. Returns true only when both the category
	 * change and the portlet save succeed. Nothing here reverts the category change when the
	 * portlet part fails.
	 */
	private boolean changeCategoryOfModuleInServerNew(String moduleUID, String categoryUID) {
		LOG.debug("DisplayCategoryManager.changeCategoryOfModuleInServerNew: ");
		
		if (changeCategoryOfModuleNew(moduleUID, categoryUID,SERVER)) {
			PortletCategory portletCategory = getPortletCategory(categoryUID);
			if (portletCategory == null) {
				LOG.debug("DisplayCategoryManager.changeCategoryOfModuleInServerNew: category with UID(" + categoryUID + ") not found");
				return false;
			}
				
			// getPortlet normally returns the cached portlet here, since the category change above
			// has just resolved the same module.
			Portlet portlet = getPortlet(moduleUID);
			if (portlet == null) {
				LOG.debug("DisplayCategoryManager.changeCategoryOfModuleInServerNew: portlet with UID(" + moduleUID + ") not found");
				return false;
			}
			
			String portletCategoryUID = portletCategory.getUID();
			if(StringUtils.isEmpty(portletCategoryUID)) {
				portlet.setFriendlyID("");
			}
			else {
				portlet.setFriendlyID(portletCategoryUID);
			}
			
			try {
				portlet.save();
				return true;
			} catch (PortletPersistenceException e) {
				LOG.error("DisplayCategoryManager.changeCategoryOfModuleInServerNew: error(" + e.getMessage() + ") when calling save");
			}
		}
		return false;
	}

    
    /**
     * Creates the category in the server scope; it ends in createCategoryInSite with SERVER as the
     * site, as the two-argument server form does.
     */
    public DisplayCategory createCategory(String title, String description, String friendlyID)
            throws CategoryStoreException {
        return createCategoryInServer(title, description, friendlyID);
    }
    
    public DisplayCategory createCategoryInServer(String title, String description) throws CategoryStoreException {
    	return createCategoryInServer(title, description, null);
    }
    
    private DisplayCategory createCategoryInServer(String title, String description, String friendlyID) throws CategoryStoreException {
        return createCategoryInSite(title, description, SERVER, friendlyID);
    }
    
    public DisplayCategory createCategoryInSite(String title, String description, String siteID) throws CategoryStoreException {
    	return createCategoryInSite(title, description, siteID, null);
    }
    
    /**
     * Public creation entry. On the old path, a site that follows the system categories has its
     * new category created in the server scope instead of its own.
     */
    public DisplayCategory createCategoryInSite(String title, String description, String siteID, String friendlyID) throws CategoryStoreException {
		if (useNewAPI()) {
			return createCategoryInSiteNew(title, description, siteID, friendlyID);
		}
	    if (usesSystemDisplayCategories(siteID)) {
	        siteID = SERVER; //no need to get server's site from site manager
	    }
	    
	    return createCustomCategory(title, description, siteID, friendlyID);
	}
	
    /**
     * Throws CategoryStoreException for an unknown site. When the site follows the system
     * categories the category is created under SERVER, otherwise under the site itself.
     * createCustomCategoryNew then adds a fresh UID and the current time as the creation date.
     */
    public DisplayCategory createCategoryInSiteNew(String title, String description, String siteUID, String friendlyID)
    		throws CategoryStoreException {
		Site site = SiteManager.getInstance().getSite(siteUID);
	
		if (site == null) {
			LOG.error("DisplayCategoryManager.createCategoryInSiteNew: site with UID(" + siteUID + ") not found");
			throw new CategoryStoreException("site with UID(" + siteUID + ") not found");
		}
	    if(usesSystemPortletCategories(site)) {
	        siteUID = SERVER; //no need to get server's site from site manager
	    }
	    
	    return createCustomCategoryNew(title, description, siteUID, friendlyID);
	}
	
    //we do not allow multiple categories with same nae in a site
    DisplayCategory createCustomCategory(String title, String description, String siteId, String friendlyID)
            throws CategoryStoreException {
    	// The old path refuses a title that already exists under the site's repository category,
    	// creates the category under that parent, and stores its date, description and friendly ID
    	// in an info association keyed by the new category's UID.
    	if (useNewAPI()) {
    		return createCustomCategoryNew(title, description, siteId, friendlyID);
    	}
        Category catSite = null;
        catSite = getSiteAsCategory(siteId); //from site identifier return a category from the repository
        
        try {
            // Success means the title is already taken and creation is refused; only
            // CategoryNotFoundException lets creation go ahead.
            _catMan.getCategory(title, catSite);
            LOG.debug("DisplayCategoryManager.createCustomCategory - category ["
                    + title + "] already exists in site [" + siteId + "]."
                    + "  Can't create another category with the same title in this site.");
            throw new CategoryStoreException("category already exists");
        } catch (CategoryNotFoundException e1) {
            // no category with this title yet, go on creating it
        }
        
        Category newCat = null;
        AssociationQuery query = new AssociationQuery();
		try {
		    // Stored as text in java.sql.Date form (yyyy-mm-dd), which getCreationDateOfCategory
		    // parses back with java.sql.Date.valueOf.
		    java.sql.Date date = new java.sql.Date(new java.util.Date().getTime());
			query.setValue(DATE, date.toString());
			
			// An empty description or friendly ID is left out of the association rather than
			// stored as an empty value.
			if (!StringUtils.isEmpty(description)) {
				query.setValue(DESCRIPTION, description);
			}
			
			if (!StringUtils.isEmpty(friendlyID)) {
				query.setValue(FRIENDLY_ID, friendlyID);
			}
			
			// The category is created before the association so that its UID can be used as the
			// association's CATEGORY_ID.
			newCat = _catMan.createCategory(title, catSite, "DisplayCategories");
			query.setValue(CATEGORY_ID, newCat.getUID());
			_infoGroup.createAssociation(query);
		} catch (IllegalArgumentException e1) {
			LOG.debug("DisplayCategoryManager.createCustomCategory - one of the values in category's association is invalid."
					+ "  Most likely description [" + description + "] or friendlyID [" + friendlyID + "] is too long");
			throw new CategoryStoreException(e1.getMessage());
		} catch (CategoryNameSpaceException e2) {
			LOG.debug("DisplayCategoryManager.createCustomCategory - failed to create category [" + title + "] in site [" + 
					siteId + "]");
			throw new CategoryStoreException(e2.getMessage());
		} catch (AssociationException e3) {
			LOG.debug("DisplayCategoryManager:createCustomCategory - failed to store date, description," +
					" and/or friendlyID for category [" + title + "]");
			throw new CategoryStoreException(e3.getMessage());
		}
		
		DisplayCategory dispCat = null;
		// A category titled Other is returned as OtherCategory; every other title gives a plain
		// DisplayCategory.
		if("Other".equals(title)) {
			dispCat = new OtherCategory (newCat);
		}
		else {
			dispCat = new DisplayCategory (newCat);		
		}
		return dispCat;
	}

	/**
	 * Generates a fresh UID and takes the current time as the creation date, then hands over to
	 * createCustomCategoryWithUID.
	 */
	private DisplayCategory createCustomCategoryNew(String title, String description, String siteUID, String friendlyID)
			throws CategoryStoreException {
		LOG.debug("DisplayCategoryManager.createCustomCategoryNew: ");
		return createCustomCategoryWithUID(UniqueIDFactory.makeUID(),title, description, siteUID, friendlyID, new java.sql.Date(System.currentTimeMillis()));
	}

	/**
	 * Creates a category in the new store under a UID chosen by the caller, which lets the upgrade
	 * keep old UIDs. Throws CategoryStoreException for an unknown site, for a UID already in use,
	 * or when the store fails or returns null. The duplicate check compares UIDs only; titles are
	 * not compared here.
	 */
	protected DisplayCategory createCustomCategoryWithUID(String categoryUID, String title, String description, String siteUID, String friendlyID, java.sql.Date createdDate)
	throws CategoryStoreException {
		LOG.debug("DisplayCategoryManager.createCustomCategoryWithUID: ");
		PortletCategory newCategory = null;
		
		final Site site = SiteManager.getInstance().getSite(siteUID);
		if (site == null) {
			LOG.error("DisplayCategoryManager.createCustomCategoryWithUID: site with UID(" + siteUID + ") not found");
			throw new CategoryStoreException("site with UID(" + siteUID + ") not found");
		}
		
		//check if category exist with UID
		PortletCategory oCategory = getPortletCategory(categoryUID);
		if (oCategory != null) {
			LOG.error("DisplayCategoryManager.createCustomCategoryWithUID: category(" + title + ") already exists in site(" + siteUID + ")." 
					+ " Can't create another category with the same title in this site.");
			throw new CategoryStoreException("category(" + title + ") already exists");
		}
		
		//try to create one
		try {
			
			newCategory = _portletCategoryManager.createPortletCategory(title, site.getUID(), friendlyID, categoryUID, createdDate);
			if (newCategory == null) {
				LOG.error("DisplayCategoryManager.createCustomCategoryWithUID: category(" + title + ") failed to create");
				throw new CategoryStoreException("category(" + title + ") failed to create");
			}
			
			// A non-empty description is set and saved in a second step after creation; an empty
			// one leaves the category as created.
			if (!StringUtils.isEmpty(description)) {
				newCategory.setDescription(description);
				newCategory.save();
			}
			
			// The site is read back from the created category only to name it in the debug
			// message.
			String siteUID2 = newCategory.getSiteUID();
			Site currentSite = SiteManager.getInstance().getSite(siteUID2);
			
			LOG.debug("DisplayCategoryManager.createCustomCategoryWithUID: category(" + newCategory.getTitle() + ") for site(" + currentSite.getTitle() + " created successfully");
			
		} catch (PortletException e){
			LOG.error("DisplayCategoryManager.createCustomCategoryWithUID: error(" + e.getMessage() + ")");
			throw new CategoryStoreException(e.getMessage());
		}
		
		DisplayCategory dispCat = null;
		if("Other".equals(title)) {
			dispCat = new OtherCategory (newCategory);
		}
		else {
			dispCat = new DisplayCategory (newCategory);		
		}
		
		return dispCat;
	}
	
    /**
     * Deletes by UID and only logs a UIDException, so the caller gets no sign that the deletion
     * failed.
     */
    public void deleteCategory(String catId) {
        try {
            deleteObjectFromUID(catId);
        } catch (UIDException e) {
            LOG.error("DisplayCategoryManager:deleteCategory - failed to delete module category's underlying category", e);
        }
    }
    
    /**
     * Public deletion routed by useNewAPI. The old variant is also called directly during the
     * upgrade by deleteOldCategories.
     */
    public void deleteObjectFromUID(String categoryUID) throws UIDException {
        if (useNewAPI()) {
            deleteObjectFromUIDNew(categoryUID);
        } else {
            deleteObjectFromUIDOld(categoryUID);
        }
    }

    /**
     * Removes the category from the category store first, then its info association and every
     * module and page association that carries its UID, then saves and broadcasts
     * CATEGORY_DELETED. Association and save failures are rethrown as UIDException with the cause
     * attached.
     */
    private void deleteObjectFromUIDOld(String categoryUID) throws UIDException {
		_catMan.deleteObjectFromUID(categoryUID);
		
		Association assoc = null;
		Iterator iter = null;
		
		AssociationQuery query = new AssociationQuery();
		query.setValue(CATEGORY_ID, categoryUID);
		try {
			// The info group is queried for a single association, while the module and page groups
			// are read in bulk because several modules and pages may point at one category.
			assoc = _infoGroup.getAssociationByQuery(query);
			_infoGroup.deleteAssociation(assoc);
			iter = _moduleGroup.getAllAssociationsByQuery(query);
			while (iter.hasNext()) { 
				Association ass = (Association)iter.next();
				_moduleGroup.deleteAssociation(ass);
			}
			iter = _pageGroup.getAllAssociationsByQuery(query);
			while (iter.hasNext()) {
				Association ass = (Association)iter.next();
				_pageGroup.deleteAssociation(ass);
			}
			
			save();
			// Other servers hear of the deletion through the broadcaster; installListener
			// registers for the same event type.
			announceChanges(CATEGORY_DELETED, categoryUID);
		} catch (AssociationException e) {
			String message = "failed to remove underlying associations: uid = [" + categoryUID + "]";
			LOG.debug("DisplayCategoryManager:deleteObjectFromUIDOld - " + message);
			throw new UIDException(message, e);
		} catch (CategoryStoreException e) {
			String message = "failed to remove category from permanent storage: uid = [" + categoryUID + "]";
			LOG.debug("DisplayCategoryManager:deleteObjectFromUIDOld - " + message);
			throw new UIDException(message, e);		
		}
	}

    /**
     * Deletes from the new store. An unknown UID returns quietly and a persistence error is only
     * logged, so this method does not throw UIDException itself.
     */
    private void deleteObjectFromUIDNew(String categoryUID) throws UIDException {
		LOG.debug("DisplayCategoryManager.deleteObjectFromUIDNew: ");
		
		PortletCategory portletCategory = getPortletCategory(categoryUID);
		if (portletCategory == null) {
			LOG.debug("DisplayCategoryManager.deleteObjectFromUIDNew: category with UID(" + categoryUID + ") not found");
			return;
		}
		
		try {
			portletCategory.delete();
		} catch (PortletPersistenceException e) {
			LOG.error("DisplayCategoryManager.deleteObjectFromUIDNew: category with UID(" + categoryUID + ") error(" + e.getMessage() + ") when calling delete");
		}
	}
	
	public Enumeration getAllCategories() {
		if(useNewAPI()){
			return getAllCategoriesNew();
		}		
		Iterator catIter= listCategoriesInServer();
	    // Adapter from Iterator to Enumeration; it reads the wrapped iterator as elements are
	    // requested and does not copy it.
	    class DisplayEnumeration implements Enumeration {
	    	private Iterator _catIter;
	    	
	    	public DisplayEnumeration(Iterator categoryIterator) {
	    		this._catIter= categoryIterator;
	    	}
	    	
	    	public boolean hasMoreElements() {
	    	    return _catIter.hasNext();
	    	}
	    	
	    	public Object nextElement() {
	    	    return _catIter.next();
	    	}
	    }
		
		return new DisplayEnumeration(catIter);
	}

	private Enumeration getAllCategoriesNew() {
		LOG.debug("DisplayCategoryManager.getAllCategoriesNew: ");
		
		// Lists the server's categories without Other, and yields no elements when the server site
		// cannot be resolved.
		Iterator catIter = listCustomCategoriesInSiteNew (SERVER);
	    class DisplayEnumeration implements Enumeration {
	    	private Iterator _catIter;
	    	
	    	public DisplayEnumeration(Iterator categoryIterator) {
	    		this._catIter= categoryIterator;
	    	}
	    	
	    	public boolean hasMoreElements() {
	    	    return _catIter.hasNext();
	    	}
	    	
	    	public Object nextElement() {
	    	    return _catIter.next();
	    	}
	    }
		
		return new DisplayEnumeration(catIter);
	}
	
	private Broadcaster getBroadcaster() throws BroadcasterException {
		// A null default service becomes a BroadcasterException, which announceChanges and
		// installListener catch and log.
		Broadcaster broad = (Broadcaster)ServiceManager.getServiceManager("broadcaster").getDefaultService();
		if (broad != null) {
			return broad;
		} else {
			throw new BroadcasterException("can't get broadcaster service");
		}
	}

	/**
	 * Get the server category whose friendly ID matches the given id.
	 * If the id is empty or no category matches, the server's "Other"
	 * category is returned.
	 *
	 * @param id
	 * @return the matching category, or the server's "Other" category
	 */
	public DisplayCategory getCategoryByID(String id) {
		if (StringUtils.isEmpty(id)) {
			return getCategoryByTitle(OTHER_CATEGORY, SERVER);
		}
	    // Linear scan over the server's categories comparing their IDs with the given one; when
	    // nothing matches, the server's Other category is returned.
	    Iterator iter = listCategoriesInServer();
	    while (iter.hasNext()) {
	        DisplayCategory c = (DisplayCategory)iter.next();
	        String da = c.getID();
	        if (id.equals(da)) {
	            return c;
	        }
	    }
	    return getCategoryByTitle(OTHER_CATEGORY, SERVER);
	}

    /** Get the category to which the module belongs for the specified site.
     *
     * @param moduleId the uid representing the module who's category we need to know
     * @param siteId the site that holds the association between the module and specific category
     * @return the category to which the specified module belongs
     */
	public DisplayCategory getCategoryByModuleID(String moduleId, String siteId) {
		if (useNewAPI()) {
			return getCategoryByModuleIDNew(moduleId, siteId);
		}
		return getCategoryByModuleIDOld(moduleId, siteId);
	}
	
	/**
	 * Finds the module's association in the site, or in the server when the site follows system
	 * categories. With no association, or when the query fails, the site's Other category is
	 * returned, and it is created if it does not exist yet.
	 */
	private DisplayCategory getCategoryByModuleIDOld(String moduleId, String siteId) {
		Association assoc = null;
		
		AssociationQuery query = new AssociationQuery();
		query.setValue(MODULE_ID, moduleId);
		
		boolean isSystem = usesSystemDisplayCategories(siteId);
		if (isSystem) {
			query.setValue(SITE_ID, SERVER);
		} else {
			query.setValue(SITE_ID, siteId);
		}
		
		try {
			assoc = _moduleGroup.getAssociationByQuery(query);
		} catch (AssociationException e) {
			LOG.debug("DisplayCategoryManager:getCategoryByModuleID - failed to get module's category," +
					" returning Other Category instead");
		}
			
		if (assoc != null) {
			String categoryId = assoc.getValue(CATEGORY_ID);

			return getCategoryByUID(categoryId);
		} else {
			return getCategoryByTitle(OTHER_CATEGORY, siteId);
		}
	}
	
	/**
	 * Returns null for an unknown site, and the site's Other category when the module has no
	 * portlet or the store throws. Otherwise it returns the category the store reports for the
	 * portlet in that site, wrapped as OtherCategory when it is titled Other.
	 */
	private DisplayCategory getCategoryByModuleIDNew(String moduleUID, String siteUID) {
		LOG.error("DisplayCategoryManager.getCategoryByModuleIDNew: ");
		
		Site site = SiteManager.getInstance().getSite(siteUID);
		if (site == null) {
			LOG.debug("DisplayCategoryManager.getCategoryByModuleIDNew: site with siteID(" + siteUID + ") not found");
			return null;
		}
		
		Portlet portlet = getPortlet(moduleUID);
		if (portlet == null) {
			LOG.debug("DisplayCategoryManager.getCategoryByModuleIDNew: portlet with UID(" + moduleUID + ") not found");
			return getCategoryByTitle(OTHER_CATEGORY, siteUID);
		}
		
		try {
			PortletCategory portletCategory = _portletCategoryManager.getPortletCategoryByPortlet(portlet, site);
			DisplayCategory category = null;
			if("Other".equals(portletCategory.getTitle())) {
				category = new OtherCategory(portletCategory);
			}
			else {
				category = new DisplayCategory(portletCategory);
			}
			return category;
		} catch (PortletException e) {
			LOG.error("DisplayCategoryManager.getCategoryByModuleIDNew: " +
					"category with moduleID(" + moduleUID + ") and siteID(" + siteUID + ") not found");
			return getCategoryByTitle(OTHER_CATEGORY, siteUID);
		}
	}
	
	/**
	 * Get an instance of the display category with the specified title in the server.
	 *
	 * @param title
	 * @return null if there is no category with that title in the server
	 */
	public DisplayCategory getCategoryByTitle(String title) {
		// Always searches the server scope. It delegates through getCategoryInServerByTitle to
		// getCustomCategoryByTitle with SERVER, which chooses the store.
		return getCategoryInServerByTitle(title);
	}
	
	/**
	 * Get the category with the specified title in the desired site, or in the server
	 * if the site uses the system categories.
	 * 
	 * @param title
	 * @param siteId
	 * @return the display category, null if no such category exists in site
	 */
	public DisplayCategory getCategoryByTitle(String title, String siteId) {
		if (useNewAPI()) {
			return getCategoryByTitleNew(title, siteId);
		}
		// Old path: a site that follows system categories has the title looked up in the server.
		if (usesSystemDisplayCategories(siteId)) {
			siteId = SERVER;
		}
		
		return getCustomCategoryByTitle(title, siteId);
	}
	
	/**
	 * Public new-store lookup. Returns null for an unknown site; otherwise it searches the server
	 * when the site follows system categories, and the site itself when it does not. An Other
	 * category missing from the chosen scope is created along the way.
	 */
	public DisplayCategory getCategoryByTitleNew(String title, String siteUID) {
		Site site = SiteManager.getInstance().getSite(siteUID);
		
		if (site == null) {
			LOG.error("DisplayCategoryManager.getCategoryByTitleNew: site with UID(" + siteUID + ") not found");
			return null;
		}
	    if(usesSystemPortletCategories(site)) {
	        siteUID = SERVER;//no need to get server's site from site manager
	    }
	    
	    return getCustomCategoryByTitleNew(title, siteUID);
	}
	
	/** Get an instance of a DisplayCategory given its UID.
	 * @param categoryId a uid that represents the category instance
	 * @return the category object related to the specified categoryId
	 */
	public  DisplayCategory getCategoryByUID(String categoryId) {
		if(useNewAPI()) {
			return getCategoryByUIDNew(categoryId);
		}
		return getCategoryByUIDOld(categoryId);
	}
	
	/**
	 * Returns null for a null UID without any lookup, and null after a debug log when the category
	 * store has no such UID; otherwise the category is wrapped, as OtherCategory when it is titled
	 * Other.
	 */
	private DisplayCategory getCategoryByUIDOld(String categoryId) {
		if (categoryId == null) {
			return null;
		}
		DisplayCategory dispCat = null;
		try {
			Category cat = _catMan.getCategoryFromUID(categoryId);
			if("Other".equals(cat.getTitle())) {
				dispCat = new OtherCategory(cat);
			}
			else {
				dispCat = new DisplayCategory(cat);
			}
		} catch (CategoryNotFoundException e) {
			LOG.debug("DisplayCategoryManager:getCategoryByUID - could not find category with id [" + 
					categoryId + "]: " + e.getMessage());
		}
		return dispCat;
	}
	
	/**
	 * Returns null for a null or unknown UID. A category titled Other comes back as OtherCategory,
	 * any other as a plain DisplayCategory.
	 */
	private DisplayCategory getCategoryByUIDNew(String categoryUID) {
		LOG.debug("DisplayCategoryManager.getCategoryByUIDNew: ");
		
		DisplayCategory category = null;
		if (categoryUID == null) {
			return category;
		}
		
		PortletCategory portletCategory = getPortletCategory(categoryUID);
		if (portletCategory == null) {
			return category;
		}
		
		if ("Other".equals(portletCategory.getTitle())) {
			category = new OtherCategory(portletCategory);
		}
		else {
			category = new DisplayCategory (portletCategory);		
		}
		return category;
	}
	
    /** Get the category to which the module belongs in the server.
     *
     * @param moduleId the uid representing the module who's category we need to know
     * @return the category to which the specified module belongs
     */
	public DisplayCategory getCategoryInServerByModuleID(String moduleId) {
		return getCategoryByModuleID(moduleId, SERVER);
	}
	
	/** Get the DisplayCategory with the specified title in the server
	 * @param title the name of the category
	 *
	 * @return the category, or null if it doesn't exist
	 */
	public DisplayCategory getCategoryInServerByTitle(String title) {
		return getCustomCategoryByTitle(title, SERVER);
	}
	
	/**
	 * Reads the DATE text from the category's info association and parses it with
	 * java.sql.Date.valueOf. Returns null when the category has no info association or the query
	 * fails. Only old-store data is read.
	 */
	java.sql.Date getCreationDateOfCategory(String categoryId) {
		java.sql.Date creationDate = null;
		AssociationQuery query = new AssociationQuery();
		query.setValue(CATEGORY_ID, categoryId);
		
		try {
			Association assoc = _infoGroup.getAssociationByQuery(query);
			if (assoc == null) {
				return null;
			}
			creationDate = java.sql.Date.valueOf(assoc.getValue(DATE));
		} catch (AssociationException e) {
			LOG.debug("DisplayCategoryManager:getCreationDateOfCategory = could not get category's creation date: " 
					+ e.getMessage());
		}

		return creationDate;
	}
	
    // Looks the category up by title in the given site; a missing "Other" category is created
    private DisplayCategory getCustomCategoryByTitle(String title, String siteId) {
        // Old path: looks the title up under the site's repository category. When Other does not
        // exist yet it is created there with the standard description, so Other is made available
        // on demand. A missing title other than Other returns null.
        if(useNewAPI()) {
            return getCustomCategoryByTitleNew(title, siteId);
        }
        Category catFound = null;
        DisplayCategory dispCat = null;
        
        Category catSite = getSiteAsCategory(siteId); //from site identifier return a category from the repository
        try {
            catFound = _catMan.getCategory(title, catSite);
        } catch (CategoryNotFoundException e) {
            if("Other".equals(title)) {
                try {
                    dispCat = createCustomCategory(title, OTHER_DESCRIPTION ,siteId, null);
                } catch (CategoryStoreException e1) {
                    LOG.debug("DisplayCategoryManager:getCategoryByTitle - failed to create Other Category for site: " + e1.getMessage());
                    dispCat = null;
                }
            } else {
                LOG.debug("DisplayCategoryManager:getCategoryByTitle - no category titled [" + title
                        + "] exists in site with id [" + siteId + "]: " + e.getMessage());
            }
            return dispCat;
        }
        
        if("Other".equals(title)) {
            dispCat = new OtherCategory(catFound);
        } else {
            dispCat = new DisplayCategory(catFound);
        }
        return dispCat;
    }

	/**
	 * Searches exactly the given site, without the system-category redirect, and treats a
	 * PortletException as "not found". For Other, the category is then created through
	 * createCustomCategory, which on the new path creates it with a fresh UID. Other titles that
	 * are not found give null.
	 */
	private DisplayCategory getCustomCategoryByTitleNew(String title, String siteUID) {
		LOG.debug("DisplayCategoryManager.getCustomCategoryByTitleNew: ");

		DisplayCategory category = null;
		Site site = SiteManager.getInstance().getSite(siteUID);
		if (site == null) {
			LOG.debug("DisplayCategoryManager.getCustomCategoryByTitleNew: site with siteID(" + siteUID + ") not found");
			return category;
		}
				
		try {
			PortletCategory portletCategory = _portletCategoryManager.getPortletCategoryByTitle(title, site);
			
			if("Other".equals(portletCategory.getTitle())) {
				category = new OtherCategory(portletCategory);
			}
			else {
				category = new DisplayCategory (portletCategory);		
			}
		} catch (PortletException e) {
			if("Other".equals(title)) {
				try {
					category = createCustomCategory(title, OTHER_DESCRIPTION ,siteUID, null);
				} catch (CategoryStoreException e1) {
					LOG.error("DisplayCategoryManager.getCustomCategoryByTitleNew: failed(" + e1.getMessage() + ") to create category with title(" + title + ") and siteID(" + siteUID + ")");
				}
			} else {
				LOG.error("DisplayCategoryManager.getCustomCategoryByTitleNew: " +
					"category with title(" + title + ") and siteID(" + siteUID + ") not found");
			}
		}
		return category;
	}
	
	/**
	 * Old-store description taken from the info association; null when the category has no such
	 * association or the query fails.
	 */
	String getDescriptionOfCategory(String categoryId) {
		String desc;
		AssociationQuery query = new AssociationQuery();
		query.setValue(CATEGORY_ID, categoryId);
		
		try {
			Association assoc = _infoGroup.getAssociationByQuery(query);
			if (assoc == null) {
				return null;
			}
			desc = assoc.getValue(DESCRIPTION);
		} catch (AssociationException e) {
			LOG.debug("DisplayCategoryManager:getDescriptionOfCategory = could not get category's description: " 
					+ e.getMessage());
			desc = null;
		}
		return desc;
	}
	
	/**
	 * Reports false in every case; setDescriptorIsLoaded ignores its argument, so there is no
	 * loaded state to report.
	 */
	public boolean getDescriptorIsLoaded() {
		return false;
	}
	
	public boolean getDisplayAllCategoriesOnPage(String pageId, String siteId) {
		if (useNewAPI()) {
			return getDisplayAllCategoriesOnPageNew(pageId, siteId);
		}
		
		// Old path: the show-all flag is an association whose category ID is the system or the
		// custom pseudo ID, chosen by the site's current setting. A flag stored under the other
		// setting is therefore not seen.
		AssociationQuery query = new AssociationQuery();
		if (usesSystemDisplayCategories(siteId)) {
			query.setValue(CATEGORY_ID, ALL_SYSTEM_CATEGORIES);
		} else {
			query.setValue(CATEGORY_ID, ALL_CUSTOM_CATEGORIES);
		}
		query.setValue(PAGE_ID, pageId);
		query.setValue(SITE_ID, siteId);
	
		try {
			Association assoc = _pageGroup.getAssociationByQuery(query);
			if (assoc != null) {
				return true;
			}
		} catch (AssociationException e) {
			LOG.error("query does not conform to group", e);
		}
	
		return false;
	}

	/**
	 * Reads the page's enable-all flag from the new store. The page and the site must both
	 * resolve, otherwise the result is false. The flag is scoped by a category context: the site
	 * itself for custom categories, the system admin site when the site follows the system
	 * categories. If fetching the admin site fails, the site stays the context.
	 */
	private boolean getDisplayAllCategoriesOnPageNew(String pageUID, String siteUID) {
		LOG.debug("DisplayCategoryManager.getDisplayAllCategoriesOnPageNew: ");
		
		Page page = PageManager.getInstance().getPage(pageUID);
		if (page == null) {
			LOG.error("DisplayCategoryManager.getDisplayAllCategoriesOnPageNew: page with UID(" + pageUID + ") not found");
			return false;
		}
	
		// Site-context is a mandatory parameter for pages.
		Site site = SiteManager.getInstance().getSite(siteUID);
		if (site == null) {
			LOG.error("DisplayCategoryManager.getDisplayAllCategoriesOnPageNew: site with UID(" + siteUID + ") not found");
			return false;
		}
	
		// Portlet-category-container-context is a mandatory parameter for
		// categories.
		// Here decision, whether to show system- or custom-categories is encoded:
		// - Portlet-category-container-context = Site-context => custom-categories
		// - Portlet-category-container-context = GUID of system-admin-site => system-categories
		Site categoryContext = site;
		if (usesSystemPortletCategories(site)) {
			try {
				categoryContext = SiteManager.getInstance().getSystemAdminSite();
			} catch (SiteException e) {
				LOG.error("DisplayCategoryManager.getDisplayAllCategoriesOnPageNew: error(" + e.getMessage() + ") getting System Admin site");
			}
		}
	
		boolean checkEnableAllPortletCategories = false;
		try {
			// The page, its site UID and the category context UID together identify the flag;
			// setDisplayAllCategoriesOnPageNew writes the flag under the same three values.
			checkEnableAllPortletCategories = _portletCategoryManager.checkEnableAllPortletCategories(page, site.getUID(), categoryContext.getUID());
		} catch (PortletPersistenceException e) {
			LOG.error("DisplayCategoryManager.getDisplayAllCategoriesOnPageNew: error(" + e.getMessage() + ") when calling checkEnableAllPortletCategories");
		}
		return checkEnableAllPortletCategories;
	}

	/**
	 * Old-store friendly ID taken from the info association; null when there is no such
	 * association or the query fails, the latter being logged as an error.
	 */
	String getFriendlyIDOfCategory(String categoryId) {
		String friendlyID;
		AssociationQuery query = new AssociationQuery();
		query.setValue(CATEGORY_ID, categoryId);
		
		try {
			Association assoc = _infoGroup.getAssociationByQuery(query);
			if (assoc == null) {
				return null;
			}
			friendlyID = assoc.getValue(FRIENDLY_ID);
		} catch (AssociationException e) {
			LOG.error("could not get category's friendly id", e);
			friendlyID = null;
		}
		return friendlyID;
	}
	
	/** Get an instance of the singleton manager
	 *
	 * @return the singleton DisplayCategoryManager, or null if it could not be created
	 */
	public static synchronized DisplayCategoryManager getInstance() {
	    // The new instance is registered with UIDRegistry straight after construction, so UID
	    // lookups of the DisplayCategories type reach getObjectFromUID. If construction throws,
	    // the field is reset to null and the next call tries again.
	    if (_disMan == null) {
	        try {
	            _disMan = new DisplayCategoryManager();
				UIDRegistry.getInstance().registerUIDManager(_disMan);
			} catch (DisplayCategoryException e) {
				LOG.error("Failed to get category manager.", e);
				_disMan =  null;
			}
	    }
	    return _disMan;
	}
	
	/**
	 * Callback for UIDRegistry. It reads the old category store and wraps the result as a plain
	 * DisplayCategory, including a category titled Other.
	 */
	public UniquelyIdentifiable getObjectFromUID(String categoryId) throws UIDException {
		Category cat  = (Category) _catMan.getObjectFromUID(categoryId);
		return new DisplayCategory(cat);
	}

	/**
	 * The cast works because the lookups above wrap a category titled Other as OtherCategory; a
	 * null result passes through the cast as null.
	 */
	public OtherCategory getOtherCategoryForSite(String siteId) {
		return(OtherCategory) getCategoryByTitle(OTHER_CATEGORY, siteId);
	}
	
	/**
	 * With custom set to true the lookup skips the system-category redirect and searches the site
	 * itself.
	 */
	public OtherCategory getOtherCategoryForSite(String siteId,boolean custom) {
		return(OtherCategory) (custom?getCustomCategoryByTitle(OTHER_CATEGORY, siteId) : getCategoryByTitle(OTHER_CATEGORY, siteId));
	}
	
	public OtherCategory getOtherCategoryForServer() {
		return(OtherCategory) getCategoryByTitle(OTHER_CATEGORY, SERVER);
	}
	
	//Given a site identifier return a category from the repository
	private Category getSiteAsCategory(String siteId) {
		// Asks the category store for the category at MOD_CAT followed by the site UID. Either
		// exception is logged and null is returned, so the old-path callers then work with a null
		// parent.
		Category cat = null;
		try {
			cat = _catMan.getOrCreateCategoryFromURL(MOD_CAT + siteId);
		} catch (CategoryNotFoundException e) {
			LOG.error("[DisplayCategoryManager].[getSiteAsCategory] Exception while trying to get categories from site " + cat,e);
		} catch (CategoryNameSpaceException e) {
			LOG.error("[DisplayCategoryManager].[getSiteAsCategory] Exception while trying to get categories from " + cat,e);
		}
		return cat;
	}
	
	/**
	 * Declares DisplayCategories, the same type the old path passes when creating categories, as
	 * the only UID type this manager answers for.
	 */
	public Collection getSupportedUIDTypes() {
	    return Collections.unmodifiableCollection(Arrays.asList(new String[] {"DisplayCategories"}));
	}
	
	/**
	 * Walks the descriptor's category elements. The friendly ID comes from the id attribute; title
	 * and description come from child elements matched ignoring case, and a repeated child
	 * overwrites the earlier value. Each category is created in the server. One that cannot be
	 * created, for example because it already exists, is added to a comma-separated list that is
	 * logged once at the end instead of stopping the load.
	 */
	private void init(Element root) {
		String title = "";
		String desc = "";
		String id = "";	
		String skippedCategories = "";
		
		// get element's child nodes
		NodeList children = root.getChildNodes();
		
		// For each category node, initialize local variables		
		for (int i = 0; i < children.getLength(); i++) {
			// Reset for each element so that values from a previous category do not carry over
			// into one that lacks a title or description.
			title = "";
		    desc = "";
		    id = "";
			Node child = children.item(i);

			if (Node.ELEMENT_NODE == child.getNodeType()) {
				Element element = (Element) child;
					
				// Child nodes that are not elements, or elements with other tag names, are
				// ignored.
				if (CATEGORY_TAG.equalsIgnoreCase(element.getNodeName())) {
					// retrieve id attribute value 
					id = element.getAttribute(FRIENDLY_ID_TAG);
					    
					NodeList grandChildren = element.getChildNodes();
					for (int j = 0; j < grandChildren.getLength(); j++) {
						Node grandChild = grandChildren.item(j);
						if (Node.ELEMENT_NODE == grandChild.getNodeType()) {
				      		Element ele = (Element) grandChild;
				      		String tagName = ele.getNodeName();
				      		String data = DOMUtils.getContents(ele);
				      		if (TITLE_TAG.equalsIgnoreCase(tagName)) {
							    title = data;
                            } else if (DESCRIPTION_TAG.equalsIgnoreCase(tagName)) {
				         		desc = data;
				      		}
				      		
				      	}
				    }
				    
				    // Creation goes through the server scope, so on the new path each descriptor
				    // category gets a fresh UID under the system admin site.
				    try {
				    	createCategoryInServer(title, desc, id);
				    } catch (CategoryStoreException e) {
				    	if (StringUtils.isEmpty(skippedCategories)) {
				    		skippedCategories = title;
				    	} else {
				    		skippedCategories = skippedCategories + ", " + title;
				    	}
				    }
				}
			}
		}
		// Logged once, as a warning, listing every title that was skipped.
		if (!StringUtils.isEmpty(skippedCategories)) {		// if there are any skipped categories, alert developer to em
			LOG.warning("DisplayCategoryManager.init() - The following display categories either already existed or were not created from the descriptor file correctly ["
					+ skippedCategories + "]");
		}
	}
	
	/**
	 * Installs a broadcaster listener for display categories that have been
	 * deleted on other servers.
	 */
	private synchronized void installListener() {
		// A second call returns at once, so the listener is registered at most once per instance;
		// the method is synchronized so that two threads cannot both pass this check.
		if (_listener != null) return;
		try {
			Broadcaster broadcaster = getBroadcaster();

			BroadcastListener listener = new BroadcastListener() {

				// The handler casts each event to StringEvent and only logs the UID it carries; it
				// does not change any state here.
				public void broadcastReceived(BroadcastEvent event) {
					Object contents = ((StringEvent) event).getArg();
					if (contents != null) {
						LOG.debug("DisplayCategoryManager.installListener - Category with id " + contents + " no longer exists");
					}
				}

			};
			
			broadcaster.addListener(CATEGORY_DELETED, listener);
			_listener = listener;
		} catch (BroadcasterException e) {
			LOG.error("listener not installed due to exception", e);
		}
	}
	
	/**
	 * Compares the title of the category's parent in the category store with siteName. A null
	 * parent title matches only a null siteName, and an unknown category gives false.
	 */
	private boolean isCategoryInSite(Association association, String siteName) {
		boolean isInSite;
		String categoryId = association.getValue(CATEGORY_ID);
		
		try {
			Category category = _catMan.getCategoryFromUID(categoryId);
			Category parent = category.getParent();
			
			isInSite = parent.getTitle() != null ? parent.getTitle().equals(siteName) : siteName == null;
		} catch (CategoryNotFoundException e) {
			LOG.debug("DisplayCategoryManager:isCategoryInSite - could not find out what site category is on: " +
					e.getMessage());
			return false;
		}
		return isInSite;
	}
	
	public boolean isCategoryOnPage(String categoryId, String pageId, String siteId) {
		if(useNewAPI()) {
			return isCategoryOnPageNew(categoryId, pageId, siteId);
		}
		
		Association assoc = null;
		
		// Old path: true only when an association exists for exactly this category, page and site;
		// an unknown category or a failed query gives false.
		DisplayCategory category = getCategoryByUID(categoryId);
		if (category == null) {
			return false;
		}
		
		AssociationQuery query = new AssociationQuery();
		query.setValue(CATEGORY_ID, categoryId);
		query.setValue(PAGE_ID, pageId);
		query.setValue(SITE_ID, siteId);
		
		try {
			assoc = _pageGroup.getAssociationByQuery(query);
		} catch (AssociationException e) {
			LOG.debug("DisplayCategoryManager:isCategoryOnPage - could not test if category is on page: " + 
					e.getMessage());
			assoc = null;
		}
		
		return assoc != null;
	}
	
	/**
	 * Membership is asked of the category using the site UID exactly as given; unlike the add and
	 * remove paths, the site is not resolved first.
	 */
	private boolean isCategoryOnPageNew(String categoryUID, String pageUID, String siteUID) {
		LOG.debug("DisplayCategoryManager:isCategoryOnPageNew: ");

		PortletCategory portletCategory = getPortletCategory(categoryUID);
		if (portletCategory == null) {
			return false;
		}
		
		return portletCategory.containsPage(pageUID, siteUID);
	}
	
	/**
	 * Compares the UID of the module's current category in the site with categoryId. The site must
	 * resolve, because the chained getUID call needs a non-null category.
	 */
	public boolean isModuleInCategory(String moduleId, String categoryId, String siteId) {
		DisplayCategory cat = getCategoryByUID(categoryId);
		return getCategoryByModuleID(moduleId, siteId).getUID().equals(categoryId);
	}
	
	public boolean isModuleInCategoryInServer(String moduleId, String categoryId) {
		return isModuleInCategory(moduleId, categoryId, SERVER);
	}
	
	/** List all the category unique identifiers (UIDs) associated with the specified page
	 *  in the specified site.
	 *
	 * @param pageId the page whose categories ids we want to list
	 * @param siteId the site to which the specified page belongs
	 *
	 * @return an iterator of strings, each of which uniquely represents
	 * an association between a Category and a Page
	 */
	Iterator listAllCategoryIDsOnPage(String pageId, String siteId) {
		AssociationQuery query = new AssociationQuery();
		query.setValue(PAGE_ID, pageId);
		query.setValue(SITE_ID, siteId);

		Iterator iter = null;
		try {
			iter = _pageGroup.getAllAssociationsByQuery(query);
		} catch (AssociationException e) {
			LOG.error("DisplayCategoryManager:listAllCategoryIDsOnPage - unable to retrieve categories" +
					" on page from association group");
			return Collections.EMPTY_LIST.iterator();
		}
		
		List catIDs = new LinkedList();
		String otherCategoryForSystem = getOtherCategoryForServer().getUID();
		
		String otherCategoryForSite;
		try {
			Category category = _catMan.getCategory(OTHER_CATEGORY, getSiteAsCategory(siteId));
			otherCategoryForSite = category.getUID();
		} catch (CategoryNotFoundException e) {
			otherCategoryForSite = "";
		}
		while (iter.hasNext()) {
			Association assoc = (Association)iter.next();
			String catId = assoc.getValue(CATEGORY_ID);
			// The server's Other is checked first, so when the server is also the site the server
			// marker is the one used.
			if (otherCategoryForSystem.equals(catId)) {
				catId = OTHER_CATEGORY_IN_SYSTEM;
			} else if (otherCategoryForSite.equals(catId)) {
				catId = OTHER_CATEGORY_IN_SITE;
			}
			catIDs.add(catId);
		}
		
		return catIDs.iterator();
	}	
	
	/** Lists all of the categories that have been created in the server.
	 *
	 * @return an Iterator over the categories created in the server
	 */
	public Iterator listCategoriesInServer() {
		return listCategoriesInSite (SERVER);
	}
	
	/** Lists the categories created in a particular site.  If the site's settings
	 *  dictate that it should use the server's display categories, the server's
	 *  categories are returned instead.
	 *
	 * @param siteUID the UID represnting the site who's categories we want to know
	 * @return an Iterator over the categories
	 */
	public Iterator listCategoriesInSite (String siteUID) {
		if(useNewAPI()) {
			return listCategoriesInSiteNew(siteUID);
		}
	    if (usesSystemDisplayCategories(siteUID)) {
            siteUID = SERVER; //no need to get server's site from site manager
        }
	    return listCustomCategoriesInSite(siteUID);
	}
	
	/**
	 * Returns an empty iterator for an unknown site. Otherwise it lists the custom categories of
	 * the server or of the site, depending on the site's setting, with Other filtered out.
	 */
	public Iterator listCategoriesInSiteNew (String siteUID) {
		Site site = SiteManager.getInstance().getSite(siteUID);
		if (site == null) {
			LOG.error("DisplayCategoryManager.listCategoriesInSiteNew: site with UID(" + siteUID + ") not found");
			return new HashSet().iterator();
		}
		
	    if (usesSystemPortletCategories (site)) {
            siteUID = SERVER; //no need to get server's site from site manager
        }
		return listCustomCategoriesInSiteNew (siteUID);
	}
	
	/** List all the categories associated with the specified page.
	 *
	 * @param pageUID the page whose categories we want to list
	 * @param siteUID the site to which the specified page belongs
	 *
	 * @return an iterator of categories 
	 */
	public Iterator listCategoriesOnPage(String pageUID, String siteUID) {
		List catList = new LinkedList();
		
		if(useNewAPI()) {
			try {
				return listCategoriesOnPageNew(pageUID, siteUID);
			} catch (PortletPersistenceException e) {
				LOG.error(e);
				return catList.iterator();
			}
		}
		
		// Old path: skips the show-all pseudo IDs, unknown categories and Other, and keeps only
		// categories owned by the scope in force, which is the server for sites on system
		// categories and the site otherwise. The Other markers from listAllCategoryIDsOnPage
		// resolve to no category and are skipped as unknown.
		Iterator iter = listAllCategoryIDsOnPage(pageUID, siteUID);
		
		while (iter.hasNext()) {
			String catId = (String)iter.next();
			
			// If the site has been set to display all categories on this page, then don't do
			// anything.
			if (ALL_SYSTEM_CATEGORIES.equals(catId) || ALL_CUSTOM_CATEGORIES.equals(catId)) {
				continue;
			}
			DisplayCategory cat = getCategoryByUID(catId);
			if (cat == null) {
				continue;
			}
			
			// we don't display the "other" category
			if ("Other".equals(cat.getTitle())) {
				continue;
			}
			
			boolean isSystem = usesSystemDisplayCategories(siteUID);
			if (isSystem) {
				if (cat.getSiteID().equals(SERVER)) {
					catList.add(cat);
				}
			} else {
				if (cat.getSiteID().equals(siteUID)) {
					catList.add(cat);
				}
			}
		}
		
		return catList.iterator();
	}

	/**
	 * Lists the categories assigned to the page in the site, sorted by title ascending, leaving
	 * out Other and wrapping the rest as DisplayCategory. An unknown site gives an empty iterator;
	 * a listing error is logged and whatever was collected so far is returned.
	 */
	private Iterator listCategoriesOnPageNew(String pageUID, String siteUID) throws PortletPersistenceException {
		LOG.debug("DisplaCategoryManager.listCategoriesOnPageNew: ");
		
	    List catList = new LinkedList();
		
		Site site = SiteManager.getInstance().getSite(siteUID);
		if (site == null) {
			LOG.debug("DisplayCategoryManager.listCategoriesOnPageNew: site with UID(" + siteUID + ") not found");
		    return catList.iterator();
		}
		
		// Show only the categories assigned to the given page.
		// "Other" category assigned to given page might exist.
		Collection portletFilters = new ArrayList();
		//This filter return only the categories where the specified page is assigned to.
		portletFilters.add(new SiteAndPageBasedPortletCategoryFilter(pageUID, site));
		
		PagedIterator p;
		try {
			p = _portletCategoryManager.getPortletCategoryList(PortletField.TITLE, true, portletFilters, Integer.MAX_VALUE);
			while (p.hasNextPage()) {
			    List page = p.nextPage();
			    Iterator iterator = page.iterator();
			    
			    while(iterator.hasNext()) {
			        PortletCategory pc = (PortletCategory) iterator.next();

			        // Other can be assigned to a page but is never shown in this listing.
			        if ("Other".equals(pc.getTitle())) {
			        	continue;
			        }
			        
			        DisplayCategory cat = null;
			        cat = new DisplayCategory(pc);
			        catList.add(cat);
			    }
			}
		} catch (ListGeneratorException e) {
		    LOG.error("DisplayCategoryManager.listCategoriesOnPageNew: error(" + e.getMessage() + " when calling getPortletCategoryList");
		}
		
		return catList.iterator();
	}

    /**
     * Old path: first makes sure the site's Other category exists, then wraps each child of the
     * site's repository category except Other. The system-category setting is not applied here;
     * listCategoriesInSite applies it before calling this method.
     */
    public Iterator listCustomCategoriesInSite(String siteId) {
    	if (useNewAPI()) {
    		return listCustomCategoriesInSiteNew (siteId);
    	}
    	
        // makes sure the site's Other category exists
        getOtherCategoryForSite(siteId);
		
		Iterator siteCategories = getSiteAsCategory(siteId).listChildCategories(); //return a category from the repository
		
		DisplayCategory current = null;
		List filteredCategories = new LinkedList();
		
		while (siteCategories.hasNext()) {
		    Category category = (Category)siteCategories.next();
		    
			if (OTHER_CATEGORY.equals(category.getTitle())) {
				continue;
			}
			current = new DisplayCategory(category);
			filteredCategories.add(current);
		}
		return filteredCategories.iterator();
	}

    /**
     * Builds the filters from a site filter, which is dropped when it cannot be built, and an
     * Other filter, then returns the store's list sorted by title ascending. An unknown site or a
     * listing error gives an empty iterator.
     */
    private Iterator listCustomCategoriesInSiteNew(String siteUID) {
	    LOG.debug("DisplayCategoryManager.listCustomCategoriesInSiteNew: ");
	    Site site = SiteManager.getInstance().getSite(siteUID);
	    if (site == null) {
	        LOG.debug("DisplayCategoryManager.listCustomCategoriesInSiteNew: site with UID(" + siteUID + ") not found");
	        return new ArrayList().iterator();
	    }

	    Collection portletFilters = new ArrayList();
	    SiteBasedPortletCategoryFilter siteBasedPortletCategoryFilter = null;
	    
	    try {
	        siteBasedPortletCategoryFilter = new SiteBasedPortletCategoryFilter(site);
	    } catch (PortletPersistenceException e) {
	        LOG.debug(e);
	    }
	    
	    if (siteBasedPortletCategoryFilter != null) {
	        portletFilters.add(siteBasedPortletCategoryFilter);
	    }
	    portletFilters.add(new OtherPortletCategoryFilter());
	    try {
	        PagedIterator p = _portletCategoryManager.getPortletCategoryList(PortletField.TITLE, true, portletFilters, Integer.MAX_VALUE);
	        return new PagedCategoriesIterator(p, true);
	    } catch (ListGeneratorException e) {
	        LOG.error("DisplayCategoryManager.listCustomCategoriesInSiteNew: error(" + e.getMessage() + " when calling getPortletCategoryList");
	    }
	    return new ArrayList().iterator();
	}

	/** List all of the modules who have been placed in a particular category.
	 *
	 * @param categoryId the unique identifier, representing a catgeory, for which we are listing all the
	 * related modules.
	 * @return an iterator of modules categorized by the category unique identifier specified
	 */
	public Iterator listModulesInCategory(String categoryId) {
	    if (useNewAPI()) {
	    	return listModulesInCategoryNew(categoryId);
	    }
	    
		// Old path: the Other category is computed from modules that have no assignment. A named
		// category lists the modules of every association with its UID, resolved through
		// UIDRegistry and collected in a set; UIDs that no longer resolve are logged and skipped.
		Iterator moduleIDs;
		Iterator iter = Collections.EMPTY_LIST.iterator();
		
		DisplayCategory category = getCategoryByUID(categoryId);
		if (category == null) {
		    return iter;
		}
		
		if ("Other".equals(category.getTitle())) {
		    return listModulesInOtherCategory(category.getSiteID());
		}
		
		AssociationQuery query = new AssociationQuery();
		query.setValue(CATEGORY_ID, categoryId);
		
		try {
			moduleIDs = _moduleGroup.getAllAssociationsByQuery(query);
		} catch (AssociationException e) {
			LOG.error("failed to get module's category", e);
			return iter;
		}
        
       
        Set beans = new HashSet();
        while (moduleIDs.hasNext()) {
            Association assoc = (Association)moduleIDs.next();
            String moduleUID = assoc.getValue(MODULE_ID);
			try {
                beans.add(UIDRegistry.getInstance().getObjectFromUIDandType(moduleUID,MODULE));
            } catch (UIDException e) {
                LOG.debug("DisplayCategoryManager.listModulesInCategory() - module [" + moduleUID + "] no longer exists in UID registry");
            }
		}
		
		return beans.iterator();
	}
	
	/**
	 * Returns null, not an empty iterator, for an unknown category, so callers must check the
	 * result. Otherwise the category's portlets are handed to PagedModulesIterator.
	 */
	private Iterator listModulesInCategoryNew(String categoryUID) {
		LOG.debug("DisplayCategoryManager.listModulesInCategoryNew: ");

		PortletCategory portletCategory = getPortletCategory(categoryUID);
		if (portletCategory == null) {
			LOG.error("DisplayCategoryManager.listModulesInCategoryNew: category with UID(" + categoryUID + ") not found");
		    return null;
		}
		
		PagedIterator p = portletCategory.getPortlets(Integer.MAX_VALUE);
		return new PagedModulesIterator(p);
	}
	
    /** List all of the modules who have not be placed in a particular category.
     *
     * @param siteId the UID of the site associated with the category that is considered "other"
     * @return an iterator of modules categorized by the category unique identifier specified
     */
	Iterator listModulesInOtherCategory(String siteId) {
		List mods = new LinkedList();
        boolean isServer = SERVER.equals(siteId);
        
        if (isServer) {
			Enumeration beans = PortalBeanManager.getBeans(false);
			while (beans.hasMoreElements()) {
                PortalBean bean = (PortalBean)beans.nextElement();
                if (!PortalBeanManager.HIDDEN_CATEGORIES.contains(bean.getCategory())) {
	                mods.add(bean);
                }
			}
        } else {
            try {
                Site site = (Site)UIDRegistry.getInstance().getObjectFromUID(siteId);
                Category cat = site.getMainRepository().getSystemCategory(MODULE);
                
                Collection c = cat.getUniquelyIdentifiables();
                if (c != null) {
                    mods.addAll(c);
                }
            } catch (UIDException e) {
                LOG.error("failed to get site or site repository", e);
            } catch (CategoryException e) {
                LOG.error("failed to get categories from repository", e);
            }
        }
		
		Iterator iter = mods.iterator();
		List modsInOtherCategory = new LinkedList();

		// The candidates are chosen using the site as given, but their categories are looked up in
		// the effective scope.
		boolean isSystem = usesSystemDisplayCategories(siteId);
		if (isSystem) {
			siteId = SERVER;
		}
		while (iter.hasNext()) {
			UniquelyIdentifiable u = (UniquelyIdentifiable)iter.next();
			DisplayCategory category = getCategoryByModuleID(u.getUID(), siteId);
			String categoryName = category.getTitle(); 
			if ("Other".equals(categoryName)) {
			    modsInOtherCategory.add(u);
			}
		}
		
		return modsInOtherCategory.iterator();
	}
	
    /**
     * Finds the group by friendly ID, or creates it with CATEGORY_ID plus the given key types,
     * where descrKey is optional. Example: the module group is created with the key types
     * CATEGORY_ID, MODULE_ID and SITE_ID. A creation failure becomes DisplayCategoryException,
     * which stops construction or the upgrade.
     */
    private AssociationGroup loadAssociationGroup(
			String groupName, String catKey, String likeKey, String descrKey) throws DisplayCategoryException {
    	
		AssociationGroup _assocGroup;

    	_assocGroup = _agManager.getAssociationGroupByFriendlyID(groupName);
    	
        if ( _assocGroup != null ) {
    		return _assocGroup;
        } 

        // the group doesn't exist yet, create it
    	AssociationGroupQuery smallQuery = new AssociationGroupQuery();
    	smallQuery.setKeyType(CATEGORY_ID);
    	smallQuery.setKeyType(catKey);
    	smallQuery.setKeyType(likeKey);
    	if (descrKey != null) {
    		smallQuery.setKeyType(descrKey);
    	}
    	
        try {
            smallQuery.setFriendlyID(groupName);
            _assocGroup = _agManager.createAssociationGroup(smallQuery);
        } catch (AssociationException e) {
            LOG.error("failed to load/create " + groupName,e);
            throw new DisplayCategoryException(groupName + " not created");
        }
        
        return _assocGroup;
    }
	
	/**
	 * Only logs a warning; the InputStream overload is the one that loads a descriptor.
	 */
	public void loadDescriptorFromServer() throws CategoryDescriptorException {		
		LOG.warning("DisplayCategoryManager.loadDescriptorFromServer: this method is not doing anything anymore, deprecated");
	}
	/**
	 * Parses the stream into a DOM and passes the root to init when its tag matches ROOT_ELEMENT
	 * ignoring case; any other root throws CategoryDescriptorException before any category is
	 * created. The stream is not closed here.
	 */
	public void loadDescriptorFromServer(InputStream in) throws CategoryDescriptorException, IOException {

		// Read the document from the InputStream.
		Document xml ;
		xml = DOMUtils.getXMLDocumentFromStream(in);
		
		// Parse and import the content of the XML document
		Element root = xml.getDocumentElement();
		String tag = root.getTagName();
		
		if (ROOT_ELEMENT.equalsIgnoreCase(tag)) {
			init(root);
		} else {
			String message = "Categories Descriptor constructor could not recognize root element from xml file."
				+ " Element tag: [" + tag + "].";
			throw new CategoryDescriptorException(message);
		}
		
		return;		
	}
	
	public void removeAllCategoriesFromPage(String pageId, String siteId) {
		if (useNewAPI()) {
			try {
				removeAllCategoriesFromPageNew(pageId, siteId);
			} catch (PortletPersistenceException e) {
				LOG.error(e);
			}
			return;
		}
		
		// Old path: deletes the page's associations in this site that belong to the scope in
		// force. The show-all pseudo ID of that scope is removed and the other one kept; real
		// categories are removed only when the server owns them (system scope) or this site owns
		// them (custom scope).
		AssociationQuery query = new AssociationQuery();
		query.setValue(PAGE_ID, pageId);
		query.setValue(SITE_ID, siteId);
	
		try {
			Iterator iter = _pageGroup.getAllAssociationsByQuery(query);
			boolean isSystem = usesSystemDisplayCategories(siteId);
			while (iter.hasNext()) {
				Association assoc = (Association)iter.next();
				String catUID = assoc.getValue(CATEGORY_ID);
				if (ALL_SYSTEM_CATEGORIES.equals(catUID)) {
					if (isSystem) {
						_pageGroup.deleteAssociation(assoc);
					}
				} else if (ALL_CUSTOM_CATEGORIES.equals(catUID)) {
					if (!isSystem) {
						_pageGroup.deleteAssociation(assoc);
					}
				} else if (isSystem) {
					String siteID = getCategoryByUID(catUID).getSiteID();
					if (SERVER.equals(siteID)) {
						_pageGroup.deleteAssociation(assoc);
					}
				} else if (siteId.equals(getCategoryByUID(catUID).getSiteID())) {
					_pageGroup.deleteAssociation(assoc);
				}
			}
		} catch (AssociationException e) {
			LOG.error("query does not conform to group", e);
		}
	}
	
	/**
	 * Removes the page from each category listed for it in the site and saves each category that
	 * reports a change; failures are logged one category at a time and the loop goes on. An
	 * unknown site or page returns without any change. Errors while saving are logged rather than
	 * rethrown.
	 */
	private void removeAllCategoriesFromPageNew (String pageUID, String siteUID) throws PortletPersistenceException {
		LOG.debug("DisplayCategoryManager.removeAllCategoriesFromPageNew: ");
		
		Site site = SiteManager.getInstance().getSite(siteUID);
		if (site == null) {
			LOG.error("DisplayCategoryManager.removeAllCategoriesFromPageNew: site with UID(" + siteUID + ") not found");
			return;
		}
		
		Page page = PageManager.getInstance().getPage(pageUID);
		if (page == null) {
			LOG.error("DisplayCategoryManager.removeAllCategoriesFromPageNew: page with UID(" + pageUID + ") not found");
			return;
		}
		
		Collection filters = new ArrayList();
		filters.add(new SiteAndPageBasedPortletCategoryFilter(pageUID, site));
		
		PagedIterator p;
		try {
			p = _portletCategoryManager.getPortletCategoryList(PortletField.TITLE, true, filters, Integer.MAX_VALUE);
			while (p.hasNextPage()) {
				List page2 = p.nextPage();
				Iterator iterator = page2.iterator();
				
				while (iterator.hasNext()) {
					PortletCategory pc = (PortletCategory) iterator.next();
					// removePage returning false means no change was made to that category, so it
					// is not saved.
					if (!pc.removePage(pageUID, site.getUID())){
						LOG.debug("DisplayCategoryManager.removeAllCategoriesFromPageNew: removing page(" + page.getTitle() +") for site(" + site.getTitle() + ") for category(" + pc.getTitle() + " failed");
					} else {
						try {
							pc.save();
						} catch (PortletException e) {
							LOG.error("DisplayCategoryManager.removeAllCategoriesFromPageNew: error(" + e.getMessage() + ") when calling save");
						}
					}
				}
			}
			
			// Clears the show-all flag as well, through the public methods, which take the new
			// path; a page left without categories then also stops showing all of them.
			if (this.getDisplayAllCategoriesOnPage(pageUID, siteUID)) {
				this.setDisplayAllCategoriesOnPage(pageUID, siteUID, false);
			}
			
		} catch (ListGeneratorException e) {
			LOG.error("DisplayCategoryManager.removeAllCategoriesFromPageNew: error(" + e.getMessage() + " when calling getPortletCategoryList");
		}
	}
	
	/** Should insure that there are no associations in the AssociationGroups referring
	 *   to the category in any site.
	 * @param catId the UID of the category that should no longer have recorded
	 *                        associations to module, pages, etc.
	*/
	final void removeCategoryFromAssociations(String catId) {
		AssociationQuery query = new AssociationQuery();
		query.setValue(CATEGORY_ID, catId);
	
		try {
			Iterator iter = _infoGroup.getAllAssociationsByQuery(query);
	
			while (iter.hasNext()) {
				Association assoc = (Association)iter.next();
				_infoGroup.deleteAssociation(assoc);
			}
			iter = _moduleGroup.getAllAssociationsByQuery(query);
			while (iter.hasNext()) {
				Association assoc = (Association)iter.next();
				_moduleGroup.deleteAssociation(assoc);
			}
			iter = _pageGroup.getAllAssociationsByQuery(query);
			while (iter.hasNext()) {
				Association assoc = (Association)iter.next();
				_pageGroup.deleteAssociation(assoc);
			}
		} catch (AssociationException e) {
			LOG.error("DisplayCategoryManager.removeCategoryFromAssociations() - did not delete all"
					+ " associations that deal with category [" + catId + "]", e);
		}
	}
		
    /**
     * Removes the specified catagory from the specified page.
     * If category doesn't exist in the page, nothing happens.
     *
     * @param categoryId the category to remove
     * @param pageId the page to lose the category
     * @param siteId the site of the page
     * @return true if category exists and is removed successfully; false otherwise
     */
	public boolean removeCategoryFromPage(String categoryId, String pageId, String siteId) {
		if (useNewAPI()) {
			return removeCategoryFromPageNew(categoryId, pageId, siteId);
		}
		
		DisplayCategory category = getCategoryByUID(categoryId);
		if (category == null) {
			return false;
		}
		
		// Old path: deletes the exact category-page-site association; false when none exists or
		// the query fails.
		AssociationQuery query = new AssociationQuery();
		query.setValue(CATEGORY_ID, categoryId);
		query.setValue(PAGE_ID, pageId);
		query.setValue(SITE_ID, siteId);

		try {
			Association assoc = _pageGroup.getAssociationByQuery(query);
			if (assoc != null) {
				_pageGroup.deleteAssociation(assoc);
				return true;
			}
		} catch (AssociationException e) {
			LOG.error("query does not conform to group", e);
			return false;
		}
		return false;
	}
	
	/**
	 * Removes the page from the category in the resolved site and saves, then checks on a category
	 * fetched again by UID that the page is gone. An unknown category or site, no reported change,
	 * a failed check or a save error give false.
	 */
	private boolean removeCategoryFromPageNew(String categoryUID, String pageUID, String siteUID) {
		LOG.debug("DisplayCategoryManager.removeCategoryFromPageNew: ");
		
		PortletCategory portletCategory = getPortletCategory(categoryUID);
		if(portletCategory == null) {
			LOG.error("DisplayCategoryManager.removeCategoryFromPageNew: category with UID(" + categoryUID + ") not found");
			return false;
		}
		
		Site site = SiteManager.getInstance().getSite(siteUID);
		if (site == null) {
			LOG.error("DisplayCategoryManager.removeCategoryFromPageNew: site with UID(" + siteUID + ") not found");
			return false;
		}
		
		boolean isPageRemoved = portletCategory.removePage(pageUID, site.getUID());
		if (isPageRemoved){
			try {
				portletCategory.save();
				isPageRemoved = !(getPortletCategory(categoryUID).containsPage(pageUID, site.getUID()));

				if (!isPageRemoved) {
					LOG.error("DisplayCategoryManager.removeCategoryFromPageNew: save has failed");
				}
			} catch (PortletException e) {
				LOG.error("DisplayCategoryManager.removeCategoryFromPageNew: error(" + e.getMessage() + ") when calling save");
				return false;
			}
		}
		return isPageRemoved;
	}
	
	/**
	 * Old path: deletes the single association matching the module, category and site; true only
	 * when one existed and was deleted.
	 */
	boolean removeModuleFromCategory(String moduleId, String categoryId, String siteId) {
		if (useNewAPI()) {
			return removeModuleFromCategoryNew(moduleId, categoryId, siteId);
		}
		
		Association assoc = null;
		
		AssociationQuery query = new AssociationQuery();
		query.setValue(MODULE_ID, moduleId);
		query.setValue(CATEGORY_ID, categoryId);
		query.setValue(SITE_ID, siteId);
		
		try {
			assoc = _moduleGroup.getAssociationByQuery(query);
			if (assoc != null) {
				_moduleGroup.deleteAssociation(assoc);
				return true;
			}
		} catch (AssociationException e) {
			LOG.error("failed to remove module from category", e);
		}
		return false;
	}
	
	/**
	 * Removes the portlet from the category and saves; the site argument is not used. True only
	 * when the removal reported a change and the category fetched again no longer contains the
	 * portlet.
	 */
	boolean removeModuleFromCategoryNew(String moduleUID, String categoryUID, String siteUID) {
		LOG.error("DisplayCategoryManager.removeModuleFromCategoryNew: " +
				"category with UID(" + categoryUID + ") not found");
		
		PortletCategory portletCategory = getPortletCategory(categoryUID);
		if (portletCategory == null) {
			LOG.error("DisplayCategoryManager.removeModuleFromCategoryNew: " +
					"category with UID(" + categoryUID + ") not found");
			return false;
		}
			
		Portlet portlet = getPortlet(moduleUID);
		if (portlet == null) {
			LOG.error("DisplayCategoryManager.removeModuleFromCategoryNew: " +
					"portlet with UID(" + moduleUID + ") not found");
			return false;
		}

		boolean isModuleRemoved = portletCategory.removePortlet(portlet);
		
		if (isModuleRemoved){
			try {
				portletCategory.save();
				isModuleRemoved = !(getPortletCategory(categoryUID).containsPortlet(portlet));

				if (!isModuleRemoved) {
					LOG.error("DisplayCategoryManager.removeModuleFromCategoryNew: save has failed");
				}
			} catch (PortletException e) {
				LOG.error("DisplayCategoryManager.removeModuleFromCategoryNew: error(" + e.getMessage() + ") when calling save");
				return false;
			}
		}
		return isModuleRemoved;
	}
	
	/** Save all the associations for all display categories.
	 *
	 * @throws CategoryStoreException
	 */
	public void save() throws CategoryStoreException {
		if(useNewAPI()) {
			saveNew();
			return;
		}
		
		// Old path: saves the module, page and info associations in that order; the first failure
		// stops the rest and is rethrown as CategoryStoreException.
		try {
			saveGroup(_moduleGroup);
			saveGroup(_pageGroup);
			saveGroup(_infoGroup);
		} catch (AssociationException e) {
			LOG.error("DisplayCategoryManager:save - did not save all"
					+ " module categories successfully", e);
			throw new CategoryStoreException("did not save categories");
		}
	}
	
	/**
	 * Saves each category held in _changedList. Null entries are skipped, and save errors are
	 * logged without stopping the loop or reaching the caller.
	 */
	private void saveNew () {
		LOG.debug("DisplayCategoryManager:saveNew: ");
		
		Iterator iterator = _changedList.keySet().iterator();
		while (iterator.hasNext()) {
			String categoryUID = (String)iterator.next();
			PortletCategory portletCategory = (PortletCategory) _changedList.get(categoryUID);
			
			if(portletCategory == null) {
				LOG.debug("DisplayCategoryManager:saveNew: category(" + categoryUID + ") not found");
				continue;
			}
			
			try {
				portletCategory.save();
			} catch (PortletException e) {
				LOG.error("DisplayCategoryManager.saveNew: error(" + e.getMessage() + ") when calling save");
			}
		}
		
	}
	
	/** Save all the associations for a specific category.  These include any mappings
	 *  for modules and pages, to whom this category has been assigned.
	 */
	void save(DisplayCategory category) throws CategoryStoreException {
		// Saves the category's info association, with a warning when it is missing, then every
		// module and page association carrying its UID. Any failure is rethrown as
		// CategoryStoreException, and associations after it stay unsaved.
		Association assoc = null;
		
		AssociationQuery query = new AssociationQuery();
		query.setValue(CATEGORY_ID, category.getUID());
		try {
			assoc = _infoGroup.getAssociationByQuery(query);
			if ( assoc != null ) { 
				assoc.save();
			} else {
				LOG.warning("DisplayCategoryManager:save - could not find display category's underlying association."
						+ "  Data may not have been updated or saved correctly.");
			}			

			Iterator iter =_moduleGroup.getAllAssociationsByQuery(query);
			while (iter.hasNext()) {
				assoc = (Association)iter.next();
				assoc.save();
			}
			
			iter = _pageGroup.getAllAssociationsByQuery(query);
			while (iter.hasNext()) {
				assoc = (Association)iter.next();
				assoc.save();
			}
		} catch (AssociationException e) {
			LOG.error("did not save specified category successfully", e);
			throw new CategoryStoreException("did not save category");
		}
	}

	/**
	 * On the old path an unknown UID throws CategoryStoreException. The new path looks the UID up
	 * only in _changedList and logs at debug level when it is not there.
	 */
	public void save(String categoryId) throws CategoryStoreException {
		if(useNewAPI()) {
			saveNew(categoryId);
			return;
		}
		DisplayCategory category = getCategoryByUID(categoryId);
		
		if (category == null) {
			LOG.warning("DisplayCategoryManager:save - no category exists with the specified ID ["
					+ categoryId + "]");
			throw new CategoryStoreException("invalid category id "+ categoryId);
		}
		save(category);	
	}
	
	private void saveNew(String categoryUID) {
		LOG.debug("DisplayCategoryManager:saveNew: ");
		
		PortletCategory portletCategory = (PortletCategory) _changedList.get(categoryUID);
		if(portletCategory == null) {
			LOG.debug("DisplayCategoryManager:saveNew: category(" + categoryUID + ") not found");
		}
		else {
			try {
				portletCategory.save();
			} catch (PortletException e) {
				LOG.error("DisplayCategoryManager.saveNew: error(" + e.getMessage() + ") when calling save");
			}
		}
	}
	
	/**
	 * Saves each association in turn; an exception leaves the rest unsaved and is passed to the
	 * caller.
	 */
	private void saveGroup(AssociationGroup group) throws AssociationException {
		Iterator iter = group.getAllAssociations();
		while (iter.hasNext()) {
			Association assoc = (Association)iter.next();
			assoc.save();
		}
	}
	
	/**
	 * Refuses Other, and any category without an info association. The new value is set on the
	 * association in memory; it is written when the association is saved later.
	 */
	boolean setDescriptionOfCategory(Category category, String newDesc) {
		if ("Other".equals(category.getTitle())) {
			return false;
		}
		
		AssociationQuery query = new AssociationQuery();
		query.setValue(CATEGORY_ID, category.getUID());
		try {
			Association assoc = _infoGroup.getAssociationByQuery(query);
			if (assoc == null) {
				return false;
			}
			assoc.setValue(DESCRIPTION, newDesc);
			return true;			
		} catch (AssociationException e) {
			LOG.error("DisplayCategoryManager:setDescriptionOfCategory - failed to update display" +
					" category's description", e);
			return false;
		}
	}
	
	/**
	 * The argument is ignored; getDescriptorIsLoaded always reports false.
	 */
	public void setDescriptorIsLoaded(String loaded) {
	}
	
	public void setDisplayAllCategoriesOnPage(String pageId, String siteId, boolean enabled) {
		if (useNewAPI()) {
			setDisplayAllCategoriesOnPageNew(pageId, siteId, enabled);
			return;
		}
		
		// Old path: the flag is stored as an association with the pseudo ID that matches the
		// site's current setting; createDisplayAllAssosiation creates or deletes it.
		AssociationQuery query = new AssociationQuery();
		if (usesSystemDisplayCategories(siteId)) {
			query.setValue(CATEGORY_ID, ALL_SYSTEM_CATEGORIES);
		} else {
			query.setValue(CATEGORY_ID, ALL_CUSTOM_CATEGORIES);
		}
		query.setValue(PAGE_ID, pageId);
		query.setValue(SITE_ID, siteId);
		
		createDisplayAllAssosiation(query, enabled);
	}

	/**
	 * Grants or revokes the page's enable-all flag in the new store, choosing the context as the
	 * getter does: the site for custom categories, the system admin site for system ones. An
	 * unknown page or site returns without any change, and a persistence error is only logged.
	 */
	private void setDisplayAllCategoriesOnPageNew(String pageUID, String siteUID, boolean enabled) {
		LOG.debug("DisplayCategoryManager.setDisplayAllCategoriesOnPageNew: ");
		
		Page page = PageManager.getInstance().getPage(pageUID);
		if (page == null) {
			LOG.error("DisplayCategoryManager.setDisplayAllCategoriesOnPageNew: page with UID(" + pageUID + ") not found");
			return;
		}
	    // Site-context is a mandatory parameter for pages.
		Site site = SiteManager.getInstance().getSite(siteUID);
		if (site == null) {
			LOG.error("DisplayCategoryManager.setDisplayAllCategoriesOnPageNew: site with UID(" + siteUID + ") not found");
			return;
		}
		
	    // Portlet-category-container-context is a mandatory parameter for
	    // categories.
	    // Here decision, whether to show system- or custom-categories is encoded:
	    // - Portlet-category-container-context = Site-context => custom-categories
	    // - Portlet-category-container-context = GUID of system-admin-site => system-categories
		Site categoryContext = site;
		if (usesSystemPortletCategories(site)) {
			try {
				categoryContext = SiteManager.getInstance().getSystemAdminSite();
			} catch (SiteException e) {
				LOG.error("DisplayCategoryManager.setDisplayAllCategoriesOnPageNew: error(" + e.getMessage() + ") getting System Admin site");
			}
		}		
	
		try {
			if (enabled) {
				_portletCategoryManager.grantEnableAllPortletCategories(page, site.getUID(), categoryContext.getUID());
			} else {
				_portletCategoryManager.revokeEnableAllPortletCategories(page, site.getUID(), categoryContext.getUID());
			}
		} catch (PortletPersistenceException e) {
			LOG.error("DisplayCategoryManager.setDisplayAllCategoriesOnPageNew: error(" + e.getMessage() + ") when calling ?EnableAllPortletCategories");
		}
	}
	
	/**
	 * Old store: sets or clears the flag for showing all site categories, whatever the site's
	 * setting is.
	 */
	void setSiteDisplayAllCategoriesOnPage(String pageId, String siteId, boolean enabled) {
		AssociationQuery query = new AssociationQuery();
		query.setValue(CATEGORY_ID, ALL_CUSTOM_CATEGORIES);
		query.setValue(PAGE_ID, pageId);
		query.setValue(SITE_ID, siteId);

		createDisplayAllAssosiation(query, enabled);
	}
	
	/**
	 * Old store: sets or clears the flag for showing all system categories, whatever the site's
	 * setting is.
	 */
	void setSystemDisplayAllCategoriesOnPage(String pageId, String siteId, boolean enabled) {
		AssociationQuery query = new AssociationQuery();
		query.setValue(CATEGORY_ID, ALL_SYSTEM_CATEGORIES);
		query.setValue(PAGE_ID, pageId);
		query.setValue(SITE_ID, siteId);

		createDisplayAllAssosiation(query, enabled);
	}
	
	/**
	 * Toggle that can be repeated safely in either direction: enabling creates the association
	 * only when it is missing, and disabling deletes it only when it is present. Enabling twice
	 * therefore leaves one association. Query failures are logged at debug level and otherwise
	 * ignored.
	 */
	private void createDisplayAllAssosiation(AssociationQuery query, boolean enabled) {
		Association assoc = null;
		try {
			assoc = _pageGroup.getAssociationByQuery(query);
			if (enabled == true) {
				if (assoc == null) {
					_pageGroup.createAssociation(query);
				}
			} else {
				if (assoc != null) {
					_pageGroup.deleteAssociation(assoc);
				}		
			}
		} catch (AssociationException e) {
			LOG.debug("DisplayCategoryManager.setDisplayAllCategoriesOnPage() - query does not conform to group: "
					+ e.getMessage());
			return;
		}
	}
	
	//You should never remove the Other Category and shouldn't call this method with it either
	Category setTitleOfCategory(Category category, String newTitle) {
		// Renames an old-store category. Keeping the same title returns the category unchanged,
		// and Other cannot be renamed (null). After the title is set, the category is fetched
		// again by its new title under the same parent, and every info, module and page
		// association keyed by the old UID is pointed at that category's UID, then saved. A title
		// that is already taken, or an unknown parent, returns null.
		String oldTitle = category.getTitle();
		if (oldTitle.equals(newTitle)) {
			return category;
		}
		
		if (oldTitle.equals(OTHER_CATEGORY)) {
			return null;
		}
		
		String oldUID = category.getUID();
		
		Category newCat = null;
		try {
			category.setTitle(newTitle);
			// A CategoryNameSpaceException from setTitle means the new title is already used under
			// this parent; a CategoryNotFoundException from the lookup means the parent could not
			// be resolved.
			newCat = _catMan.getCategory(newTitle, category.getParent());
		} catch (CategoryNameSpaceException e) {
			LOG.error("DisplayCategoryManager:setTitleOfCategory - a display category with the same name"
					+ " [" + newTitle + "] already exists in this site", e);
			return null;
		} catch (CategoryNotFoundException e1) {
			LOG.error("DisplayCategoryManager:setTitleOfCategory - could not determine what site the display"
					+ " category belongs to", e1);
			return null;
		}
		
		String newUID = newCat.getUID();		
		
		AssociationQuery query = new AssociationQuery();
		// The query uses the old UID, so all three groups are searched for associations that still
		// point at it.
		query.setValue(CATEGORY_ID, oldUID);
		try {
			Association assoc = _infoGroup.getAssociationByQuery(query);
			if (assoc != null) {
				assoc.setValue(CATEGORY_ID, newUID);
			} else {
				LOG.debug("DisplayCategoryManager:setTitleOfCategory - could not find display category's underlying association."
					+ "  Title may not have been updated or saved correctly.");
			}
						
			Iterator iter =_moduleGroup.getAllAssociationsByQuery(query);
			while (iter.hasNext()) {
				assoc = (Association)iter.next();
				assoc.setValue(CATEGORY_ID, newUID);
			}
			
			iter = _pageGroup.getAllAssociationsByQuery(query);
			while (iter.hasNext()) {
				assoc = (Association)iter.next();
				assoc.setValue(CATEGORY_ID, newUID);
			}
			save(newUID);
			return newCat;
		} catch (AssociationException e) {
			LOG.error("DisplayCategory:setTitleOfCategory - failed to adjust associations of display"
					+ " category.  Data associated with this display category may have been lost.", e);
			return null;
		} catch (CategoryStoreException e) {
			LOG.error("DisplayCategory:setTitleOfCategory - failed to save changes to underlying"
					+ " associations.  Data associated with this display category may have been lost.", e);
			return null;
		}
	}
	
	/**
	 * Old-store scope decision. The server itself always counts as using system categories. For
	 * another site, "Use Server's Module Categories" is read first, and only when it is not true
	 * does "Uses System Display Categories" decide. Example: "false" for the first and "true" for
	 * the second gives true. An unknown site or unreadable settings default to true.
	 */
	private boolean usesSystemDisplayCategories(String siteId) {
		Site site;
		Settings siteSettings;
		try {
			if (SERVER.equals(siteId)) {
				return true;
			}
			
			site = (Site)UIDRegistry.getInstance().getObjectFromUID(siteId);
			siteSettings = site.getSettings();
			String systemFlag = siteSettings.getSetting("Use Server's Module Categories");
			if (!Boolean.valueOf(systemFlag)) {
				systemFlag = siteSettings.getSetting("Uses System Display Categories");
			}
			return  Boolean.valueOf(systemFlag).booleanValue();  
		} catch (UIDException e) {
			LOG.error("DisplayCategoryManager.usesSystemDisplayCategories() - failed to get site with ID ["
				+ siteId + "]", e);
		} catch (SettingsException e2) {
			LOG.error("DisplayCategoryManager.usesSystemDisplayCategories() - failed to get settings for site ["
				+ siteId + "]", e2);
		}
		
		return true;  //default is to use system categories
	}

	/**
	 * Checks sorting for the ListGenerator interface: at most one SortSpecification is allowed,
	 * and its lowercased field name must be sort_by_title or sort_by_creation_date. With no
	 * specification, the order is title ascending. Anything else throws IllegalArgumentException.
	 * Example: a specification for "Sort_By_Title" in descending order becomes sort_by_title with
	 * ascending false.
	 */
	public PagedIterator getList(Collection sortSpecifications, Collection filters, int batchSize)
			throws ListGeneratorException {
		
		String sort = "sort_by_title";
		boolean ascending = true;
		
		if (sortSpecifications != null && sortSpecifications.size() > 1) {
			throw new IllegalArgumentException("This ListGenerator implementation" +
				"will only support a single sort specification.");
		}
		// get parameters from SortSpecification object, if available
		if ((sortSpecifications != null) && (sortSpecifications.size() == 1)) {
			Object specification = sortSpecifications.iterator().next();
			if (specification instanceof SortSpecification) {
				SortSpecification sortspec = (SortSpecification) specification;
				sort = sortspec.getFieldName().toLowerCase();
				ascending = sortspec.isAscendingSort();
			} else {
				throw new IllegalArgumentException("sortSpecifications " +
						"argument to getList(Collection,Collection,int) must " +
						"contain only SortSpecification objects.");
			}
		}
		if (sort.equals("sort_by_title") || sort.equals("sort_by_creation_date")) {
			//match
		} else {
			throw new IllegalArgumentException("This ListGenerator implementation will only" +
		" support sorting on Title or CreatedDate.");
		}
		return getList(sort, ascending, filters, batchSize);
	}
	
	public PagedIterator getList(String sortField, boolean sortAscending, Collection filters, int batchSize)
		throws ListGeneratorException {
		
		if (useNewAPI()) {
			return getListNew(sortField, sortAscending, filters, batchSize);
		}
		
		// Old path: a null field means title order. The server's categories go into a TreeSet
		// ordered by the factory comparator chosen for the field, wrapped in InverseComparator for
		// descending order, and are then filtered and paged in batches of batchSize.
		if (sortField == null) {
			sortField = "sort_by_title";
		} else if (sortField.equals("sort_by_title") || sortField.equals("sort_by_creation_date")) {
			// we good
		} else {
			throw new IllegalArgumentException("This ListGenerator implementation will only support sorting on Title or CreatedDate.");
		}
		
		Comparator comparator = null;
		if (sortField.equals("sort_by_title")) {
			comparator = ComparatorFactory.getComparator(1210);
		} else {
			comparator = ComparatorFactory.getComparator(1200);
		}
		
		TreeSet list = null;
		if (sortAscending) {
			list = new TreeSet(comparator);
		} else {
			list = new TreeSet(new InverseComparator(comparator));
		}
		
		// Read through the singleton rather than this, and always from the server scope, whatever
		// instance getList was called on.
		Iterator iter = DisplayCategoryManager.getInstance().listCategoriesInServer();
		
		while (iter.hasNext()) {
			list.add(iter.next());
		}
		
		return new CollectionPagedIterator(
			new CollectionFilteredIterator(list, filters), batchSize);
	}
	
	/**
	 * Maps the field to a PortletField: null or sort_by_title gives TITLE, sort_by_creation_date
	 * gives CREATED_DATE, and any other value throws IllegalArgumentException. Filters and batch
	 * size are passed to the store unchanged.
	 */
	private PagedIterator getListNew(String sortField, boolean sortAscending, Collection filters, int batchSize)
	throws ListGeneratorException {
		
		LOG.debug("DisplayCategoryManager.getListNew: ");
		
		PortletField sort = PortletField.TITLE;
		if (sortField == null) {
			// a null field means title order
		} else if (sortField.equals("sort_by_creation_date")) {
			sort = PortletField.CREATED_DATE;
		} else if (sortField.equals("sort_by_title") || sortField.equals("sort_by_creation_date")) {
			// we good
		} else {
			throw new IllegalArgumentException("This ListGenerator implementation will only support sorting on Title or CreatedDate.");
		}
		
		return _portletCategoryManager.getPortletCategoryList(sort, sortAscending, filters, batchSize);
	}
	
	
	/**
	 * Reverses an ordering by swapping the arguments instead of negating the result, which also
	 * avoids the overflow that negating Integer.MIN_VALUE would cause. Example: compare(a, b)
	 * returns the wrapped comparator's compare(b, a).
	 */
	private static class InverseComparator implements Comparator {
        
        private Comparator comparator = null;
        
        public InverseComparator(Comparator comparator) {
            this.comparator = comparator;
        }
        
        public int compare(Object left, Object right) {
            return (comparator.compare(right, left));
        }
	}
}
