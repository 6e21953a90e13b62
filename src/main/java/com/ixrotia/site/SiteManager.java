/*
 * Manages every site in the system: creation under a site-count limit, lookup by UID, DNS name,
 * URL or repository, several deletion variants, and the system-wide site settings. Reads go
 * through three caches, keyed by site UID, by DNS name and by site type, and each cache is backed
 * by the shared DBManager. Every create, delete, zombify or property change invalidates the
 * affected cache entries and updates UIDRegistry, so later reads reload current data. The default
 * site, URL map, admin site UID and wildcard DNS values are stored in system settings, and some of
 * them are created with defaults the first time they are read.
 */
package com.ixrotia.site;

import com.ixrotia.common.internal.SignedObjectUtils;
import com.ixrotia.common.listgenerator.ListGenerator;
import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.SortSpecification;
import com.ixrotia.common.listgenerator.SortSpecificationGenerator;
import com.ixrotia.common.listgenerator.filter.SearchFilter;
import com.ixrotia.common.listgenerator.filter.SearchFilterGenerator;
import com.ixrotia.common.listgenerator.implementations.sql.SQLFilter;
import com.ixrotia.common.listgenerator.implementations.sql.SQLSortSpecification;
import com.ixrotia.repository.Repository;
import com.ixrotia.repository.RepositoryElementReference;
import com.ixrotia.repository.RepositoryManager;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDNotFoundException;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistrationEvent;
import com.ixrotia.uid.internal.UIDRegistrationListener;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.uid.internal.UniquelyIdentifiableManager;
import com.garderen.portal.cache.BroadcastingStrategy;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheAlreadyExistsException;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.LiveUntilUnusedStrategy;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.util.StringUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.naming.NamingException;

public class SiteManager implements UniquelyIdentifiableManager, UIDRegistrationListener, PropertyChangeListener, ListGenerator, SearchFilterGenerator, SortSpecificationGenerator {
  /**
   * The ternary loads this class once through loadClass and stores it in siteManagerClass, so the
   * logger gets a Class object without a class literal.
   */
  private static final LogWrapper LOG = new LogWrapper((SiteManager.siteManagerClass == null ? SiteManager.siteManagerClass = loadClass("com.ixrotia.site.SiteManager") : SiteManager.siteManagerClass), "com.ixrotia.site");

  /**
   * These length limits are public constants; no code here checks them.
   */
  public static final int SITE_TITLE_LENGTH_MAX = 255;
  public static final int SITE_DESCRIPTION_LENGTH_MAX = 255;
  public static final int SITE_DNS_LENGTH_MAX = 255;

  /**
   * Keys in the system settings; each key holds either a UID that points to another Settings
   * object or a plain value.
   */
  static final String SITESYSTEMSETTINGS_KEY = "com.epi.site.SiteSystemSettings";
  static final String SITEURLMAP_KEY = "com.epi.site.SiteURLMap";
  static final String DEFAULTSITE_KEY = "com.epi.site.DefaultSite";
  static final String SYSTEMADMINSITE_KEY = "com.epi.site.SystemAdminSite";
  static final String WILDCARD_DNS_ENABLED_KEY = "com.epi.site.WildcardDNSEnabled";
  static final String WILDCARD_DNS_DOMAIN_KEY = "com.epi.site.WildcardDNSDomain";
  /**
   * Sentinel stored when no wildcard domain is set; getWildcardDNSDomain turns it back into an
   * empty string before returning.
   */
  static final String NO_WILDCARD_DNS_DOMAIN = "no wildcard DNS domain";

  public static final String UNDOCHAINEDSHARES_KEY = "com.epi.site.UndoChainedShares";
  
  private static final String SITE_CACHE_NAME = "com.ixrotia.site.SiteManager.siteCache";
  /**
   * 1000 * 60 * 60 = 3,600,000 ms; it is passed as the LiveUntilUnusedStrategy timeout in
   * setupCache.
   */
  private static final int SITE_CACHE_TIMEOUT = 1000 * 60 * 60; // 1 hour
  private static final String DNS_NAME_INDEX_CACHE_NAME = "com.ixrotia.site.SiteManager.dnsNameIndex";
  private static final int DNS_NAME_INDEX_CACHE_TIMEOUT = 1000 * 60 * 60; // 1 hour
  private static final String REPOSITORY_INDEX_CACHE_NAME = "com.ixrotia.site.SiteManager.repositoryIndex";
  private static final int REPOSITORY_INDEX_CACHE_TIMEOUT = 1000 * 60 * 60; // 1 hour

  private static final String MAX_SITES_PROPERTY = "sites.max";
  /**
   * The string "-1" parses to -1, which canCreateSite treats as no limit.
   */
  private static final String DEFAULT_MAX_SITES = "-1";
  
  /**
   * Built eagerly during class initialization. Because this line comes after LOG and the constants
   * in the source, the constructor can already log and read those constants.
   */
  private static SiteManager singleton = new SiteManager();

  /**
   * Keyed by site UID; createSite reads a new site back through it right after commit.
   */
  Cache siteCache;
  /**
   * Keyed by DNS name, so a rename must evict the old name (see propertyChange).
   */
  Cache dnsNameIndex;
  /**
   * Keyed by site type; each value is the Collection of repository UIDs for sites of that type.
   */
  Cache repositoryIndex;

  /**
   * Field initializers run before the constructor body, so this DBManager already exists when the
   * constructor gives it to the three cache data sources.
   */
  private DBManager dbManager = new SQLDBManager(this);
  private SiteEventManager eventManager = new SiteEventManager();
  private int maxNumberOfSites = -1;

  /**
   * Has no initializer, so the value stored while LOG is initialized is not reset later in static
   * initialization.
   */
  static Class siteManagerClass ;

  private SiteManager()  {
    try {
      // A naming or cache failure is only logged and construction carries on, so the later steps
      // still run; any cache not yet assigned stays null.
      PortalInitialContext context = new PortalInitialContext();
      CacheFactory factory = (CacheFactory) context.lookup(CacheFactory.CONTEXT_URI);
      siteCache = setupCache(factory, SITE_CACHE_NAME, SITE_CACHE_TIMEOUT, new SiteIndexedSiteCacheDataSource(dbManager));
      dnsNameIndex = setupCache(factory, DNS_NAME_INDEX_CACHE_NAME, DNS_NAME_INDEX_CACHE_TIMEOUT, new DNSNameIndexedSiteCacheDataSource(dbManager));
      repositoryIndex = setupCache(factory, REPOSITORY_INDEX_CACHE_NAME, REPOSITORY_INDEX_CACHE_TIMEOUT, new TypeIndexedRepositoryUIDCacheDataSource(dbManager));
    } catch (NamingException ex) {
      LOG.fatal("Fatal error during CacheFactory lookup.", ex);
    } catch (CacheException ex) {
      LOG.fatal("Fatal error during Cache setup.", ex);
    }
    
    // The site limit comes from the signed default properties; when the property is absent,
    // DEFAULT_MAX_SITES gives -1, meaning unlimited.
    Properties prop = SignedObjectUtils.getDefaultSignedProperties();
    String maxSitesStr = prop.getProperty(MAX_SITES_PROPERTY, DEFAULT_MAX_SITES);
    setMaxNumberOfSites(Integer.parseInt(maxSitesStr));

    // Registers as the UID manager for "Sites" and listens for "Menus" deregistration, so
    // uidDeregistered can clear required-menu references.
    UIDRegistry.getInstance().registerUIDManager(this);
    UIDRegistry.getInstance().addUIDRegistrationListener("Menus", this);
  }

  /**
   * Builds a cache that evicts unused entries after the timeout and broadcasts changes. If a cache
   * with this name already exists, that cache is returned as it is, and the strategies and data
   * source given here are ignored.
   */
  private Cache setupCache(CacheFactory factory, String name, int timeout, CacheDataSource dataSource) throws CacheException  {
    Cache result;
    try  {
      LiveUntilUnusedStrategy strategy = new LiveUntilUnusedStrategy(timeout);
      BroadcastingStrategy strategy1 = factory.createBroadcastingStrategy();
      List strategies = new ArrayList();
      strategies.add(strategy);
      strategies.add(strategy1);
      result = factory.createCache(name, strategies, dataSource);
    } catch (CacheAlreadyExistsException ex)  {
      result = factory.getCache(name);
    }
    return result;
  }
  
  public static SiteManager getInstance()  {
    return singleton;
  }

  DBManager getDBManager()  {
    return dbManager;
  }

  private SiteEventManager getEventManager()  {
    return eventManager;
  }
  
  /**
   * The DNS name is a fresh UID, so repeated calls never collide on DNS name.
   */
  Site createSite() throws SiteException {
    return createSite("Test site", UniqueIDFactory.makeUID());
  }

  /**
   * Checks the site limit first, builds the site inside one transaction, commits, and then gets
   * the stored Site through siteCache by its new UID. A CacheException becomes
   * CannotCreateSiteException; exceptions of type SiteException from the assistant or commit are
   * passed on to the caller unchanged.
   */
  public Site createSite(String title, String dnsName) throws SiteException {
    Site result = null;
    
    if (!canCreateSite()) {
      throw new SiteLimitExceededException();
    }

    try {
      String uid = UniqueIDFactory.makeUID();
      SiteTransaction transaction = createSiteTransaction();
      SiteCreationAssistant siteCreationAssistant = new SiteCreationAssistant();
      siteCreationAssistant.createEndUserSite(transaction, uid, title, dnsName);
      transaction.commit();
      result = (Site) siteCache.get(uid);
    } catch (CacheException ex) {
      throw new CannotCreateSiteException(ex);
    }
    return result;
  }

  /**
   * Inserts all sites in one DB call, then for each site evicts its UID entry and its type's
   * repository list. Cache and UID-registration failures are per site and do not stop the loop.
   */
  void createSites(Collection sites) throws CannotCreateSiteException, ConstraintViolationException  {
    getDBManager().createSites(sites);
    Iterator i = sites.iterator();
    while (i.hasNext()) {
      Site site = (Site) i.next();
      
      try {
        siteCache.invalidate(site.getUID());
        repositoryIndex.invalidate(site.getType());
      } catch (CacheException ex)  {
        LOG.debug("[Site] [Cache] Cannot invalidate site \"" + site.getUID() + "\" from cache", ex);
      }
      
      // A registration failure is ignored; the site is already stored in the database.
      try {
        UIDRegistry.getInstance().registerUID(site);
      } catch (UIDException ex)  {
        //nothing
      }
    }
  }

  public boolean siteExists(String uid) throws SiteException  {
    return getDBManager().siteExists(uid);
  }

  public Collection getAllSites() throws SiteException {
    return getAllSitesByType("enduser");
  }

  /**
   * Asks for one page of Integer.MAX_VALUE rows, so the first page holds every matching site,
   * sorted by title ascending. Zombie sites are skipped. A ListGeneratorException is swallowed and
   * yields an empty collection.
   */
  public Collection getAllSitesByType(String type) throws SiteException {
    Collection result = new LinkedList();
    Collection filters = new HashSet();
    filters.add(new SQLFilter("type", 2, type, 1));
    try {
      PagedIterator pi = getList("sort_by_title", true, filters, Integer.MAX_VALUE);
      if (pi.hasNextPage()) {      
        Iterator i = pi.nextPage().iterator();
        while (i.hasNext()) {
          Site site = (Site) i.next();
          if (!site.isZombie()) {
            result.add(site);
          }
        }
      }
    } catch (ListGeneratorException ex) {}
    return result;
  }

  /**
   * On first use, writes the fixed UID "SiteManager.systemAdminSite" into system settings and
   * saves it. If a SettingsException occurs, the result is whatever was assigned before it: null
   * if the read failed, or the fixed UID if the write or save failed.
   */
  public String getSystemAdminSiteUID() {
    String result = null;
    try {
      result = SettingsManager.getInstance().getSystemSettings().getSetting(SYSTEMADMINSITE_KEY);
      if (result == null) {
        result = "SiteManager.systemAdminSite";
        SettingsManager.getInstance().getSystemSettings().setSetting(SYSTEMADMINSITE_KEY, result);
        SettingsManager.getInstance().getSystemSettings().save();
      }
    } catch (SettingsException ex) {
      LOG.debug("Cannot get system setting for " + SYSTEMADMINSITE_KEY + ", using hard-coded UID instead", ex);
    }
    return result;
  }

  /**
   * Creates the admin site lazily under the configured UID. If the creating transaction fails, the
   * site is looked up once more, because it may exist despite the failure. Only when both attempts
   * give null does the method throw NullPointerException, so a normal return is never null.
   */
  public Site getSystemAdminSite() throws SiteException {
    Site result = null;
    String uid = getSystemAdminSiteUID();
    try {
      result = getSite(uid);
      if (result == null) {
        SiteTransaction transaction = createSiteTransaction();
        result = (new SiteCreationAssistant()).createSystemAdminSite(transaction, uid);
        transaction.commit();
      }
    } catch (SiteTransactionException ex) {
      LOG.warning("Site Transaction Exception", ex);
      result = getSite(uid);
      if (result == null) {
        LOG.error("SiteManager.getSystemAdminSite(): could not create systemAdminSite, result is null", new Exception());
      }
    }
    if (result == null) {
      throw new NullPointerException("SiteManager.getSystemAdminSite(): could not create systemAdminSite, result is null");
    }
    return result;    
  }

  public boolean undoChainedShares()  {
    boolean result = false;
    try  {
      SettingsManager settingsManager = SettingsManager.getInstance();
      // Boolean.valueOf gives true only for "true" in any letter case; a missing setting (null)
      // gives false.
      result = Boolean.valueOf(settingsManager.getSystemSettings().getSetting(UNDOCHAINEDSHARES_KEY)).booleanValue();
    } catch (SettingsException ex)  {
      LOG.error("Cannot retrieve admin setting \"" + UNDOCHAINEDSHARES_KEY + "\", defaulting to FALSE", ex);
    }
    return result;
  }
  
  /**
   * If the transaction fails it is rolled back, but the site is still zombified and a delete event
   * is still sent before CannotDeleteSiteException is thrown.
   */
  void deleteSiteAndEverythingInIt(Site site) throws SiteException {
    SiteTransaction transaction = createSiteTransaction();
    try {
      site.deleteSiteAndEverythingInIt(transaction);
      transaction.commit();
    } catch (SiteTransactionException ex) {
      try {
        transaction.rollback();
      } catch (SiteTransactionException ex2) {
        LOG.debug("[Site] [Deletion] Cannot rollback transaction", ex2);
      }
      zombify(site);
      getEventManager().sendDeleteSiteEvent(site);
      throw new CannotDeleteSiteException(ex);
    }
  }

  /**
   * Same as deleteSiteAndEverythingInIt, except that after a successful commit any repository
   * elements that the transaction left unreferenced are also deleted.
   */
  void deleteSiteAndEverythingInItWithCascade(Site site) throws SiteException {
    SiteTransaction transaction = createSiteTransaction();
    try {
      site.deleteSiteAndEverythingInIt(transaction);
      transaction.commit();
      cascadeDeleteRepositoryElements(transaction);
    } catch (SiteTransactionException ex) {
      try {
        transaction.rollback();
      } catch (SiteTransactionException ex2) {
        LOG.debug("[Site] [Deletion] Cannot rollback transaction", ex2);
      }
      zombify(site);
      getEventManager().sendDeleteSiteEvent(site);
      throw new CannotDeleteSiteException(ex);
    }
  }

  /**
   * After commit, a site with nothing left in it goes through the no-argument full delete. A site
   * that still holds content, such as live shares, is zombified and announced as deleted instead.
   * Unlike the full-delete variants, a failed transaction here is only rolled back and the site is
   * not zombified.
   */
  void deleteSiteExceptLiveShares(Site site) throws SiteException {
    SiteTransaction transaction = createSiteTransaction();
    try {
      site.deleteSiteExceptLiveShares(transaction);
      transaction.commit();
      if (site.isEmpty()) {
        site.deleteSiteAndEverythingInIt();
      } else {
        zombify(site);
        getEventManager().sendDeleteSiteEvent(site);
      }
    } catch (SiteTransactionException ex) {
      try {
        transaction.rollback();
      } catch (SiteTransactionException ex2) {
        LOG.debug("[Site] [Deletion] Cannot rollback transaction", ex2);
      }
      throw new CannotDeleteSiteException(ex);
    }
  }

  /**
   * Combines deleteSiteExceptLiveShares with the cascade step. The cascade runs after commit and
   * before the empty check.
   */
  void deleteSiteExceptLiveSharesWithCascade(Site site) throws SiteException {
    SiteTransaction transaction = createSiteTransaction();
    try {
      site.deleteSiteExceptLiveShares(transaction);
      transaction.commit();
      cascadeDeleteRepositoryElements(transaction);
      if (site.isEmpty()) {
        site.deleteSiteAndEverythingInIt();
      } else {
        zombify(site);
        getEventManager().sendDeleteSiteEvent(site);
      }
    } catch (SiteTransactionException ex) {
      try {
        transaction.rollback();
      } catch (SiteTransactionException ex2) {
        LOG.debug("[Site] [Deletion] Cannot rollback transaction", ex2);
      }
      throw new CannotDeleteSiteException(ex);
    }
  }

  /**
   * Removes the sites from the database in one call, then for each site evicts all three cache
   * entries, deregisters its UID and drops its URL-map entries. Each per-site failure is logged
   * and the loop continues with the next site.
   */
  void deleteSites(Collection sites) throws CannotDeleteSiteException {
    getDBManager().deleteSites(sites);
    Iterator i = sites.iterator();
    while (i.hasNext()) {
      Site site = (Site) i.next();

      try {
        siteCache.invalidate(site.getUID());
        dnsNameIndex.invalidate(site.getDNSName());
        repositoryIndex.invalidate(site.getType());
      } catch (CacheException ex) {
        LOG.debug("[Site] [Cache] Cannot invalidate site \"" + site.getUID() + "\" from cache", ex);
      }
      
      try {
        UIDRegistry.getInstance().deregisterUID(site);
      } catch (UIDException ex) {
        // don't care
      }
      
      try {
        removeSiteFromURLMap(site);
      } catch (SettingsException ex) {
        LOG.debug("[Site] [Deletion] Cannot clean URL map of site " + site.getUID(), ex);
      } catch (UIDException ex) {
        LOG.debug("[Site] [Deletion] Cannot clean URL map of site " + site.getUID(), ex);
      }
    }
  }

  /**
   * Walks the repository references deleted in this transaction. An element is deleted only when
   * RepositoryManager reports it is contained nowhere, queried with null for both extra arguments,
   * and UIDRegistry does not mark it as a system object.
   */
  private void cascadeDeleteRepositoryElements(SiteTransaction transaction) {
    Iterator i = transaction.getRepositoryTransaction().getDeletedRepositoryElementReferences().iterator();
    while (i.hasNext()) {
      RepositoryElementReference rer = (RepositoryElementReference) i.next();
      if (!RepositoryManager.getInstance().contains(rer.getRepositoryElementUID(), (String) null, (String) null)) {
        try {
          UniquelyIdentifiable uniquelyIdentifiable = UIDRegistry.getInstance().getObjectFromUID(rer.getRepositoryElementUID());
          if (!UIDRegistry.getInstance().isSystem(uniquelyIdentifiable)) {
            UIDRegistry.getInstance().deleteObjectFromUID(uniquelyIdentifiable.getUID());
          }
        } catch (UIDException ex) {
          // A cascade failure is logged only, so the site deletion still completes.
          LOG.debug("[Site] [Deletion] Cannot cascade delete repository element \"" + rer.getRepositoryElementUID() + "\", proceeding with site deletion anyway", ex);
        }
      }
    }
  }

  /**
   * Iterates over a copy of the key set so entries can be removed while looping. For example, the
   * map {k1→S1, k2→S2, k3→S1} becomes {k2→S2} when S1 is removed. The map is saved once, after all
   * removals.
   */
  private void removeSiteFromURLMap(Site site) throws SettingsException, UIDException  {
    Settings urlMap = getSiteURLMap();
    Collection keys = new ArrayList(urlMap.keySet());
    Iterator i = keys.iterator();
    while (i.hasNext()) {
      String key = (String) i.next();
      if (site.getUID().equals(urlMap.getSetting(key))) {
        urlMap.remove(key);
      }
    }
    urlMap.save();
  }
  
  /**
   * The type's repository list is evicted because it depends on which sites of that type exist; it
   * is rebuilt on the next read.
   */
  private void zombify(Site site) throws SiteException {
    site.zombify();
    try {
      repositoryIndex.invalidate(site.getType());
    } catch (CacheException ex)  {
      LOG.debug("[Site] [Cache] Cannot invalidate site type \"" + site.getType() + "\" from cache", ex);
    }
  }
  
  /**
   * A null UID returns false. Otherwise returns true as soon as any reference to the item targets
   * a repository that belongs to an end-user site; the loop stops at the first match.
   */
  public boolean isUsedInAnySite(String itemUID) {
    boolean isUsed = false;
    if (itemUID != null) {
      // get all endUserSite repositories' UIDs
      Collection siteRepositories = getRepositoryUIDsBySiteType("enduser");
      Iterator i = RepositoryManager.getInstance().getAllRepositoryElementReferences(itemUID).iterator();
      RepositoryElementReference rer;
      while (!isUsed && i.hasNext()) {
        rer = (RepositoryElementReference) i.next();
        isUsed = siteRepositories.contains(rer.getTargetUID());
      }
    }
    return isUsed;
  }

  /**
   * Counts only "enduser" sites, so the site limit ignores the system admin site.
   */
  public int numberOfSites() throws SiteException {
    return getDBManager().numberOfSites("enduser");
  }
  
  public SiteTransaction createSiteTransaction()  {
    return new SiteTransaction(getEventManager());
  }
  
  /**
   * A null UID (a request with no site) or a cache failure returns null, the same as a missing
   * site.
   */
  public Site getSite(String uid) {
    Site result = null;
    try {
      // The cache is keyed by site UID, so the null check keeps a null key from reaching it.
      if (uid != null)
        result = (Site) siteCache.get(uid);
    } catch (CacheException ex) {
      LOG.debug("[Site] [Cache] Cache failure for site \"" + uid + "\"", ex);
    }
    return result;
  }

  /**
   * A missing site becomes UIDNotFoundException, so UIDRegistry callers never receive null from
   * this method.
   */
  public UniquelyIdentifiable getObjectFromUID(String uid) throws UIDException {
    UniquelyIdentifiable result = getSite(uid);
    if (result == null) {
      throw new UIDNotFoundException(uid);
    }
    return result;
  }

  /**
   * Does nothing for an unknown UID. After the delete, a site that can still be looked up (kept
   * because content remained) has its UID registered again so it stays resolvable.
   */
  public void deleteObjectFromUID(String uid) throws UIDException {
    Site site = getSite(uid);
    if (site != null) {
      try {
        site.deleteSiteExceptLiveSharesWithCascade();
        if (getSite(uid) != null) {
          UIDRegistry.getInstance().registerUID(site);
        }
      } catch (SiteException ex) {
        throw new UIDException(ex);
      }
    }
  }

  public Collection getSupportedUIDTypes() {
    return Collections.singleton("Sites");
  }

  /**
   * A limit of -1 returns true without counting sites. Otherwise the current count must be below
   * the limit: with a limit of 3 and 3 end-user sites, the result is false.
   */
  public boolean canCreateSite() throws SiteException {
    return (getMaxNumberOfSites() == -1) || (numberOfSites() < getMaxNumberOfSites());
  }

  public int getMaxNumberOfSites() {
    return maxNumberOfSites;
  }

  /**
   * Any value below -1 is clamped to -1 (unlimited); for example, -5 becomes -1. A value of 0
   * blocks all creation, because no count is below 0.
   */
  void setMaxNumberOfSites(int maxNumberOfSites) {
    this.maxNumberOfSites = (maxNumberOfSites < -1 ? -1 : maxNumberOfSites);
  }

  /**
   * Creates the shared site settings on first call. The new object's UID is saved into system
   * settings first, then each key gets a primary and a secondary value, and the object is saved
   * last. Later calls load the object by the stored UID.
   */
  public Settings getSiteSystemSettings() throws UIDException, SettingsException {
    Settings result = null;
    String siteSystemSettingsUID = SettingsManager.getInstance().getSystemSettings().getSetting(SITESYSTEMSETTINGS_KEY);
    if (siteSystemSettingsUID != null) {
      result = (Settings) SettingsManager.getInstance().getObjectFromUID(siteSystemSettingsUID);
    } else {
      result = SettingsManager.getInstance().createSettings();
      SettingsManager.getInstance().getSystemSettings().setSetting(SITESYSTEMSETTINGS_KEY, result.getUID());
      SettingsManager.getInstance().getSystemSettings().save();

      result.setSetting("Allow Guest Access", "true");
      result.setSecondarySetting("Allow Guest Access", "false");
      result.setSetting("Allow Email Replacement Passwords", "true");
      result.setSecondarySetting("Allow Email Replacement Passwords", "false");
      result.setSetting("Allow Self Registration", "true");
      result.setSecondarySetting("Allow Self Registration", "false");
      result.setSetting("Enabled", "false");
      result.setSecondarySetting("Enabled", "false");
      result.setSetting("End-User Branding Override", "false");
      result.setSecondarySetting("End-User Branding Override", "false");
      result.setSetting("Force Reauthentication", "false");
      result.setSecondarySetting("Force Reauthentication", "false");
      result.setSetting("Use Server's Module Categories", "true");
      result.setSecondarySetting("Use Server's Module Categories", "false");
      result.setSetting("Uses System Display Categories", "true");
      result.setSecondarySetting("Uses System Display Categories", "false");
      result.setSetting("Menu Navigation Split", "0");
      result.setSecondarySetting("Menu Navigation Split", "false");
      result.setSetting("Use Precedence List", "false");
      result.setSecondarySetting("Use Precedence List", "false");
      result.setSetting("Use System Default Locale", "false");
      result.setSecondarySetting("Use System Default Locale", "false");
      result.setSetting("Allow Custom Colors", "true");
      result.setSecondarySetting("Allow Custom Colors", "false");
      result.setSetting("admin_console_appearance_setting", "true");
      result.setSecondarySetting("admin_console_appearance_setting", "false");
      result.setSetting("Enable MyPages", "true");
      result.setSecondarySetting("Enable MyPages", "false");
      
      result.save();
    }
    return result;
  }

  /**
   * Same lazy pattern as getSiteSystemSettings, but the new map starts empty. Its keys are URLs
   * and its values are site UIDs.
   */
  public Settings getSiteURLMap() throws UIDException, SettingsException {
    Settings result = null;
    String siteURLMapUID = SettingsManager.getInstance().getSystemSettings().getSetting(SITEURLMAP_KEY);
    if (siteURLMapUID != null) {
      result = (Settings) SettingsManager.getInstance().getObjectFromUID(siteURLMapUID);
    } else {
      result = SettingsManager.getInstance().createSettings();
      SettingsManager.getInstance().getSystemSettings().setSetting(SITEURLMAP_KEY, result.getUID());
      SettingsManager.getInstance().getSystemSettings().save();
      result.save();
    }
    return result;
  }

  /**
   * A cache failure is logged and gives null, the same result as an unknown DNS name.
   */
  public Site getSiteFromDNSName(String dnsName) throws SiteException {
    Site result = null;
    try {
      result = (Site) dnsNameIndex.get(dnsName);
    } catch (CacheException ex) {
      LOG.debug("[Site] [Cache] Cache failure for site \"" + dnsName + "\"", ex);
    }
    return result;
  }

  /**
   * Passes the owning site UID from the database to getSite, so a repository with no site gives
   * null instead of an exception.
   */
  public Site getSiteForRepository(Repository repository) throws SiteException {
    return getSite(getDBManager().getSiteUIDForRepository(repository.getUID()));
  }

  /**
   * Returns null when the cache fails, so callers such as isUsedInAnySite receive null.
   */
  Collection getRepositoryUIDsBySiteType(String type) {
    Collection result = null;
    try {
      result = (Collection) repositoryIndex.get(type);
    } catch (CacheException ex) {
      LOG.debug("[Site] [Cache] Cache failure for repositories of sites of type \"" + type + "\"", ex);
    }
    return result;
  }

  //---------------------WILDCARD DNS STUFF---------------------------------
  public boolean getWildcardDNSEnabled()  {
    // If the setting is absent, "false" is stored and saved, and false is returned. Otherwise only
    // "true", in any letter case, gives true.
    boolean returnVal = false;
    try  {
      Settings sysSettings = SettingsManager.getInstance().getSystemSettings();
      String enabled = sysSettings.getSetting(WILDCARD_DNS_ENABLED_KEY);
      if (enabled == null)  {
        sysSettings.setSetting(WILDCARD_DNS_ENABLED_KEY, new Boolean(returnVal).toString());
        sysSettings.save();
      } else {
        returnVal = (new Boolean(enabled)).booleanValue();
      }
    } catch (SettingsException se)  {
      LOG.error("SiteManager.getWildcardDNSEnabled() generated a SettingsException", se);
    }
    return returnVal;
  }

  public void setWildcardDNSEnabled(boolean enabled)  {

    try  {
      Settings systemSettings = SettingsManager.getInstance().getSystemSettings();
      systemSettings.setSetting(WILDCARD_DNS_ENABLED_KEY, new Boolean(enabled).toString());
      systemSettings.save();
    } catch (SettingsException ex)  {
      LOG.error("SiteManager.setWildcardDNSEnabled failed due to SettingsException in system Settings", ex);
    }
  }

  /**
   * A missing setting is initialized to the sentinel. The sentinel is returned as "", so callers
   * see "" both when no domain is set and when "" was stored.
   */
  public String getWildcardDNSDomain()  {
    String result = NO_WILDCARD_DNS_DOMAIN;
    try  {
      Settings sysSettings = SettingsManager.getInstance().getSystemSettings();
      String domain = sysSettings.getSetting(WILDCARD_DNS_DOMAIN_KEY);
      if (domain == null)  {
        sysSettings.setSetting(WILDCARD_DNS_DOMAIN_KEY, result);
        sysSettings.save();
      } else {
        result = domain;
      }
    } catch (SettingsException se)  {
      LOG.error("SiteManager.getWildcardDNSDomain() generated a SettingsException", se);
    }
    if (NO_WILDCARD_DNS_DOMAIN.equals(result))  {
      result = "";
    }
    return result;
  }

  public void setWildcardDNSDomain(String domain) {
    // A null domain is stored as the sentinel, and any other domain is trimmed first: " x " is
    // stored as "x".
    if (domain == null) {
      domain = NO_WILDCARD_DNS_DOMAIN;
    }
    try  {
      Settings systemSettings = SettingsManager.getInstance().getSystemSettings();
      systemSettings.setSetting(WILDCARD_DNS_DOMAIN_KEY, domain.trim());
      systemSettings.save();
    } catch (SettingsException ex)  {
      LOG.error("SiteManager.setWildcardDNSDomain failed due to SettingsException in system Settings", ex);
    }
  }
  //--------------------END WILDCARD DNS STUFF-------------------------------
  public Site getSiteFromURL(String url)  {
    Site result = null;
    // A null URL becomes "", so the map lookup uses the empty key instead of null.
    if (url == null)  {
      url = "";
    }
    try  {
      Settings sum = getSiteURLMap();
      String setting = sum.getSetting(url);
      if (setting != null)  {
        // A mapped UID whose site no longer exists throws UIDNotFoundException; that is logged and
        // null is returned.
        result = (Site) getObjectFromUID(setting);
      }
    } catch (SettingsException ex)  {
      LOG.debug("SiteManager.getSiteFromURL() generated a SettingsException", ex);
    } catch (UIDException ex)  {
      LOG.debug("SiteManager.getSiteFromURL() generated a UIDException", ex);
    }
    return result;
  }

  /**
   * A stored UID that no longer resolves is logged and gives null, the same as having no default
   * set.
   */
  public Site getDefaultSite()  {
    Site result = null;
    try  {
      String siteUID = SettingsManager.getInstance().getSystemSettings().getSetting(DEFAULTSITE_KEY);
      if (siteUID != null)  {
        result = (Site) getObjectFromUID(siteUID);
      }
    } catch (SettingsException ex)  {
      LOG.debug("SiteManager.getDefaultSite() unable to fetch DEFAULTSITE_KEY from system settings", ex);
    } catch (UIDException ex) {
      LOG.debug("SiteManager.getDefaultSite() unable to resolve current default site", ex);
    }
    return result;
  }

  /**
   * A null site removes the default. Either way the system settings are saved, and a failure is
   * wrapped in SiteException.
   */
  public void setDefaultSite(Site site) throws SiteException {
    try {
      if (site != null)  {
        SettingsManager.getInstance().getSystemSettings().setSetting(DEFAULTSITE_KEY, site.getUID());
      } else {
        SettingsManager.getInstance().getSystemSettings().removeSetting(DEFAULTSITE_KEY);
      }
      SettingsManager.getInstance().getSystemSettings().save();
    } catch (SettingsException ex)  {
      throw new SiteException(ex);
    }
  }

  public void uidRegistered(UIDRegistrationEvent evt)  {
    //nothing
  }
  
  /**
   * Runs when a menu UID is deregistered. Every site that named that menu as required has the
   * reference cleared; a failure on one site is logged and the loop continues.
   */
  public void uidDeregistered(UIDRegistrationEvent evt)  {
    String menuUID = evt.getUID();
    try {
      Collection siteUIDs = getDBManager().getSiteUIDsForRequiredMenu(menuUID);
      Iterator i = siteUIDs.iterator();
      while (i.hasNext()) {
        try {
          Site site = getSite((String) i.next());
          if (site != null) {
            site.setRequiredMenuUID(null);
          }
        } catch (SiteException ex) {
          LOG.debug("[Site] [UIDRegistrationListener] Unable to remove possible reference as" +
                    " requiredMenu to menu " + menuUID, ex);
        }
      }
    } catch (SiteException ex) {
      LOG.debug("[Site] [UIDRegistrationListener] Unable to locate sites with possible" +
                " requiredMenu " + menuUID, ex);
    }
  }

  /**
   * The event source must be a Site, or the cast fails. For a "dnsName" change the old value is
   * evicted, because the index is still keyed by the old name: renaming "a" to "b" evicts "a". For
   * any other property the current DNS name is evicted.
   */
  public void propertyChange(PropertyChangeEvent evt)  {
    Site site = (Site) evt.getSource();
    Object uid = site.getUID();
    Object dnsName = "dnsName".equals(evt.getPropertyName()) ? evt.getOldValue() : site.getDNSName();
    try {
      siteCache.invalidate(uid);
    } catch (CacheException ex) {
        LOG.debug("[Site] [Cache] Cannot invalidate site with UID \"" + uid + "\" from cache", ex);
    }
    try {
      dnsNameIndex.invalidate(dnsName);
    } catch (CacheException ex) {
        LOG.debug("[Site] [Cache] Cannot invalidate site with DNS name\"" + dnsName + "\" from cache", ex);
    }
  }

  // ListGenerator implementation

  public PagedIterator getList(Collection sortSpecifications, Collection filters, int rowsPerPage) throws ListGeneratorException {
    return getDBManager().getList(sortSpecifications, filters, rowsPerPage);
  }

  public PagedIterator getList(String fieldToSortOn, boolean sortAscending, Collection filters, int rowsPerPage) throws ListGeneratorException {
    return getDBManager().getList(fieldToSortOn, sortAscending, filters, rowsPerPage);
  }

  /**
   * The sort field name is passed unchanged, so it must be a field the SQL list query accepts, for
   * example "sort_by_title" as used in getAllSitesByType.
   */
  public SortSpecification getSortSpecification(String sortField, boolean isAscending) {
    return new SQLSortSpecification(sortField, isAscending, 1);
  }
  
  public SearchFilter getSearchFilter(String searchTerm, String searchProperty) {
    return new SiteSearchFilter(searchTerm, searchProperty);
  }
  
  /**
   * Declared as an inner class rather than a static one, so each instance holds a reference to its
   * SiteManager.
   */
  public class SiteSearchFilter implements SearchFilter {
    
    String searchTerm;
    /**
     * Stored and returned by its getter, but accept never uses it.
     */
    String searchProperty;
    
    public SiteSearchFilter(String searchTerm, String searchProperty) {
      this.searchTerm = searchTerm;
      this.searchProperty = searchProperty;
    }
    
    public String getSearchTerm() {
      return searchTerm;
    }
    
    public String getSearchProperty() {
      return searchProperty;
    }
    
    /**
     * Matches when the term appears, ignoring case, in the title, description or DNS name; null
     * fields are skipped. For example, the term "Sales" matches the title "West sales team". An
     * empty term accepts every site, and a non-Site argument throws IllegalArgumentException.
     */
    public boolean accept(Object object) {
      if (!(object instanceof Site)) throw new IllegalArgumentException("SiteManager$SiteSearchFilter.accept(Object)called with non Site argument.");
      boolean accept = false;
      Site item = (Site) object;
      if (!StringUtils.isEmpty(searchTerm)) {
        accept |= ((item.getTitle() != null) && (item.getTitle().toLowerCase().indexOf(searchTerm.toLowerCase()) != -1));
        accept |= ((item.getDescription() != null) && (item.getDescription().toLowerCase().indexOf(searchTerm.toLowerCase()) != -1));
        accept |= ((item.getDNSName() != null) && (item.getDNSName().toLowerCase().indexOf(searchTerm.toLowerCase()) != -1));
      } else accept = true;
      return accept;
    }
  }

  /**
   * A missing class is rethrown as NoClassDefFoundError, so a failure here, during LOG
   * initialization, stops class initialization.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
