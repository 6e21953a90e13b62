/*
 * Manages portlets through a lazily created singleton that builds, duplicates, imports, saves and
 * deletes them, and serves lookups from two caches. The portlet cache is keyed by a two-part (UID,
 * friendlyID) TwoElementCacheKey, and PortletCacheDataSource fills its misses from
 * StandardPortlet. The UID cache maps a spID string to a portlet UID, and
 * PortletUIDCacheDataSource fills its misses. Saving an existing portlet, and deleting one,
 * invalidates both caches before the write, and events go out through PortletEventManager after
 * it. The one-argument save, delete and JSR duplicate paths get a Transaction from
 * TransactionManager, call begin first, and call end in a finally block.
 */
package com.garderen.portal.portlet.management.internal.implementation.standard;

import com.ixrotia.common.internal.WrapperException;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteManager;
import com.ixrotia.uid.UIDException;
import com.garderen.portal.cache.BroadcastingStrategy;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.PortletManager;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletProperties;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.external.event.PortletEventManager;
import com.garderen.portal.portlet.management.external.event.events.PortletCreatedEvent;
import com.garderen.portal.portlet.management.external.event.events.PortletDeletedEvent;
import com.garderen.portal.portlet.management.external.event.events.PortletUpdatedEvent;
import com.garderen.portal.portlet.management.external.extension.jsr.JsrPortlet;
import com.garderen.portal.portlet.management.external.extension.jsr.JsrPortletManager;
import com.garderen.portal.portlet.management.internal.implementation.PortletInternal;
import com.garderen.portal.portlet.management.internal.implementation.PortletManagerInternal;
import com.garderen.portal.portlet.management.internal.implementation.cache.TwoElementCacheKey;
import com.garderen.portal.portlet.management.internal.implementation.cache.TwoElementWildcardInvalidationCacheStrategy;
import com.garderen.portal.portlet.management.internal.implementation.standard.legacy.StandardLegacyPortlet;
import com.garderen.portal.portlet.management.internal.implementation.transaction.Transaction;
import com.garderen.portal.portlet.management.internal.implementation.transaction.TransactionManager;
import com.garderen.portal.portlet.management.internal.implementation.util.PortletAssertion;
import com.garderen.portal.portlet.management.internal.implementation.util.PortletManagementSizeBasedStrategy;
import com.garderen.portal.portlet.management.internal.managementspi.legacy.LegacyPortletSpi;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

/**
 * Manager which creates Standard Portlets and
 * handles the data access for portlet loading/saving etc.
 */
public final class StandardPortletManager implements PortletManagerInternal {

  //<editor-fold desc="Instance Fields">

  static Class standardPortletManagerClass;
  /**
   * Assigned once in the static block at the bottom of the class, so it is ready before any
   * instance exists.
   */
  private static final LogWrapper LOG;
  /**
   * Stays null until the first successful getInstance call.
   */
  private static StandardPortletManager singleton;
  /**
   * Holds Portlet values under TwoElementCacheKey keys. PortletCacheDataSource loads these values
   * on a miss.
   */
  private Cache portletCache;
  /**
   * Holds UID strings under spID string keys. PortletUIDCacheDataSource loads these values on a
   * miss.
   */
  private Cache portletUIDCache;
  /**
   * Set as a side effect of initializePortletCache. getPortletByUID and getPortletByFriendlyID ask
   * it for stored keys that match one element.
   */
  private TwoElementWildcardInvalidationCacheStrategy twoElementWildcardInvalidationCacheStrategy;

  //</editor-fold>

  //<editor-fold desc="Static Methods">

  public static synchronized StandardPortletManager getInstance() {
    // The method is synchronized, so concurrent first calls cannot build two managers.
    if (singleton == null) {
      singleton = new StandardPortletManager();
    }
    return singleton;
  }

  //</editor-fold>

  //<editor-fold desc="Constructor(s)">

  private StandardPortletManager() {
    // A failure is logged and then thrown, so no manager is kept and a later call tries again. Both
    // caches share one try, so a failure building portletCache also leaves portletUIDCache unset.
    Exception exception = null;
    try {
      // initializePortletCache runs first because it also assigns the strategy field that the
      // lookup methods depend on.
      portletCache = initializePortletCache();
      portletUIDCache = initializePortletUIDCache();
    } catch (CacheException ce) {
      exception = ce;
    } catch (NamingException ne) {
      exception = ne;
    } finally {
      if (exception != null) {
        LOG.error("Could not initialize StandardPortletManager. Exception: " + exception);
        throw new IllegalStateException("Could not initialize StandardPortletManager. Exception: " + exception);
      }
    }
  }

  //</editor-fold>

  //<editor-fold desc="Private Methods">

  private Cache initializePortletCache() throws CacheException, NamingException {
    // A fresh naming context is created on each call, and the CacheFactory is taken from it by its
    // CONTEXT_URI.
    PortalInitialContext defaultInitialContext = new PortalInitialContext();
    CacheFactory cacheFactory = (CacheFactory) defaultInitialContext.lookup(CacheFactory.CONTEXT_URI);
    // The same strategy instance is stored in the field and registered with this cache, so the
    // wildcard key queries go to the strategy attached to the "Portlet" cache.
    twoElementWildcardInvalidationCacheStrategy = new TwoElementWildcardInvalidationCacheStrategy();
    BroadcastingStrategy broadcastingStrategy = cacheFactory.createBroadcastingStrategy();
    PortletManagementSizeBasedStrategy portletManagementSizeBasedStrategy = new PortletManagementSizeBasedStrategy();
    List strategiesList = new ArrayList();
    strategiesList.add(twoElementWildcardInvalidationCacheStrategy);
    strategiesList.add(broadcastingStrategy);
    strategiesList.add(portletManagementSizeBasedStrategy);
    // The data source holds a back-reference to this manager and fills cache misses through its
    // load and loadAll methods.
    CacheDataSource portletCacheDataSource = new PortletCacheDataSource(this);
    return cacheFactory.createCache("Portlet", strategiesList, portletCacheDataSource);
  }

  /**
   * Builds the same strategy list as the portlet cache minus the two-element wildcard strategy,
   * because this cache's keys are plain spID strings.
   */
  private Cache initializePortletUIDCache() throws CacheException, NamingException {
    PortalInitialContext defaultInitialContext = new PortalInitialContext();
    CacheFactory cacheFactory = (CacheFactory) defaultInitialContext.lookup(CacheFactory.CONTEXT_URI);
    BroadcastingStrategy broadcastingStrategy = cacheFactory.createBroadcastingStrategy();
    PortletManagementSizeBasedStrategy portletManagementSizeBasedStrategy = new PortletManagementSizeBasedStrategy();
    List strategiesList = new ArrayList();
    strategiesList.add(broadcastingStrategy);
    strategiesList.add(portletManagementSizeBasedStrategy);
    CacheDataSource portletUIDCacheDataSource = new PortletUIDCacheDataSource(this);
    return cacheFactory.createCache("PortletspIDToUIDCache", strategiesList, portletUIDCacheDataSource);
  }

  //</editor-fold>

  //<editor-fold desc="PortletManager Members">

  /**
   * Constructs a new Portlet object from the PortletType.
   */
  public Portlet createPortlet(PortletType portletType) throws PortletResourceNotFoundException, PortletPersistenceException, UIDException {
    // Delegates entirely to the PortletBuilder singleton. No transaction, save or event happens
    // here.
    return PortletBuilder.getInstance().buildPortlet(portletType);
  }

  /**
   * Constructs a new legacy Portlet object given a <tt>LegacyPortletSpi</tt>
   * and a <tt>PortletType</tt>.
   *
   * @param legacyPortletSpi the legacy Portlet to wrap.
   * @param portletType      the type of the legacy Portlet.
   * @return the new Portlet.
   */
  public Portlet createLegacyPortlet(LegacyPortletSpi legacyPortletSpi, PortletType portletType) throws PortletPersistenceException, PortletResourceNotFoundException {
    // Only wraps the SPI. The new portlet is not saved and no created event is fired.
    return new StandardLegacyPortlet(legacyPortletSpi, portletType);
  }
  
  /**
   * Duplicates the portlet behind a JSR portlet for the given site and returns the copy as a
   * JsrPortlet. Null arguments fail fast, before any transaction begins.
   */
  public JsrPortlet createPortlet(JsrPortlet jsrPortlet, Site site) throws PortletResourceNotFoundException, PortletPersistenceException {

    if(jsrPortlet == null) {
      throw new NullPointerException("StandardPortletManager.createPortlet(jsrPortlet==NULL)");
    }
    if(site == null) {
      throw new NullPointerException("StandardPortletManager.createPortlet(jsrPortlet,site==NULL){}");
    }

    // The source of the copy. Its title, friendlyID, categories and localization are carried over.
    Portlet parentPortlet = jsrPortlet.getPortlet();

    // The transaction begins before the first write, and the finally block below always ends it.
    Transaction transaction = TransactionManager.getInstance().getTransaction();
    transaction.begin();

    Portlet newPortlet = null;
    WrapperException wrapperException = null;
    try {
      // first create a clone with no owner so that system admin site properties
      // are saved to the localization settings
      newPortlet = PortletBuilder.getInstance().buildPortlet(parentPortlet);
      // With isNew true, the two-argument save skips cache invalidation, calls saveImpl(true) and
      // fires a created event.
      newPortlet = savePortlet(newPortlet, true);
      String title = parentPortlet.getTitle();
      // For example, a parent title "News" becomes "News (Duplicate)".
      newPortlet.setTitle(title + " (Duplicate)");
      String friendlyID = parentPortlet.getFriendlyID();
      String newFriendlyID = friendlyID + "duplicate";
      // For example, parent friendlyID "news" becomes "newsduplicate". getNewFriendlyID then
      // appends the first counter with no clash, giving "newsduplicate1", or "newsduplicate2" if
      // that one is in use.
      newFriendlyID = getNewFriendlyID(newFriendlyID);
      newPortlet.setFriendlyID(newFriendlyID);
      Site systemAdminSite = null;
      try {
        systemAdminSite = SiteManager.getInstance().getSystemAdminSite();
      } catch (SiteException e) {
        // This exception comes from inside the try, so the finally block still ends the
        // transaction before it leaves the method.
        throw new PortletPersistenceException(e);
      }
      newPortlet.setPortletCategory(parentPortlet.getPortletCategory(systemAdminSite));
      // save the portlet to the database so that the localization settings get updated
      newPortlet.save();
      // now set the site and save it again
      newPortlet.setPortletCategory(parentPortlet.getPortletCategory(site));
      // This second save stores the category for the target site. It follows the save under the
      // system admin site category.
      newPortlet.save();
      ((PortletInternal) newPortlet).localize(parentPortlet);
    } catch (UIDException e) {
      // UIDException and SettingsException are only recorded here and are rethrown as
      // PortletPersistenceException after the transaction has ended. Other exceptions pass through
      // the finally block unchanged.
      wrapperException = e;
    } catch(SettingsException e) {
      wrapperException = e;      
    } finally {
      transaction.end();
      if(wrapperException != null) {
        throw new PortletPersistenceException(wrapperException);
      }
    }
    
    // Returns the JSR view of the new portlet. JsrPortletManager produces it from the saved
    // Portlet.
    return JsrPortletManager.getInstance().getPortlet(newPortlet);
  }

  public Portlet importPortlet(String portletFriendlyID, String portletTitle, String friendlyID, String portletCategoryFriendlyID
          , String portletUID, String portletKeywords, int height, int width, boolean isPublic
          , boolean isShared, boolean isLocked, String portletSPI, PortletProperties portletProperties
          , InputStream portletFirerwrapperSignFileInputStream, String portletFirerwrapperSignFileName, boolean isLegacy)
    throws PortletPersistenceException, PortletResourceNotFoundException {

    // Passes every argument straight to StandardPortlet.importPortlet. No transaction, cache
    // invalidation or event happens here.
    Portlet importedPortlet = StandardPortlet.importPortlet(portletFriendlyID, portletTitle, friendlyID, portletCategoryFriendlyID, portletUID
            , portletKeywords, height, width, isPublic, isShared, isLocked, portletSPI, portletProperties, portletFirerwrapperSignFileInputStream, portletFirerwrapperSignFileName, isLegacy);
    return importedPortlet;
  }

  /**
   * Saves an existing portlet inside its own transaction. The transaction ends whether the save
   * succeeds or throws.
   */
  public void savePortlet(Portlet portlet) throws PortletPersistenceException {
    if (portlet == null) {
      throw new NullPointerException("StandardPortletManager.savePortlet(portlet==NULL){}");
    }
    Transaction transaction = TransactionManager.getInstance().getTransaction();
    transaction.begin();
    // This path always takes the update route: both caches are invalidated and an updated event is
    // fired.
    boolean isNew = false;
    try {
      savePortlet(portlet, isNew);
    } catch (PortletResourceNotFoundException e) {
      // The checked not-found exception is logged and then replaced by an unchecked
      // IllegalStateException. The finally block still ends the transaction.
      LOG.error(e);
      throw new IllegalStateException("The Portlet system is in an invalid state. The exact reason to be in this state has been logged at an ERROR level.");
    } finally {
      transaction.end();
    }
  }
  
  /**
   * Writes the portlet without opening a transaction, so callers that need one must begin it
   * themselves, as the one-argument save and the JSR duplicate path do.
   */
  public Portlet savePortlet(Portlet portlet, boolean isNew)
    throws PortletResourceNotFoundException, PortletPersistenceException {
    if (portlet == null) {
      throw new NullPointerException("StandardPortletManager.savePortlet(Portlet=NULL){}");
    }
    // For an existing portlet, stale cache entries are dropped before saveImpl writes, so no
    // lookup after the write can return the old cached object.
    if (!isNew) {
      String spID = null;
      String portletUID = portlet.getUID();
      if(((PortletInternal) portlet).getPortletSpi() != null) {
        spID = ((PortletInternal) portlet).getPortletSpi().getID();
      }
      try {
        // The key uses a null friendlyID, the same shape getPortletByUID builds when the strategy
        // returns no stored key. A CacheException is rethrown as PortletPersistenceException
        // before anything is written.
        invalidatePortletCache(portletUID, null);
        // Drops the spID-to-UID mapping. spID stays null when the portlet has no SPI.
        invalidatePortletCache(spID);
      } catch (CacheException e) {
        throw new PortletPersistenceException(e);
      }
    }
    ((PortletInternal) portlet).saveImpl(isNew);

    //fire an event, no context needed.
    if (isNew) {
      // Events fire only after saveImpl returns. If the write throws, no event fires.
      firePortletCreatedEvent(portlet);
    } else {
      firePortletUpdatedEvent(portlet);
    }
    return portlet;
  }

  /**
   * Invalidates both caches, deletes the portlet and fires a deleted event, all inside one
   * transaction.
   */
  public void deletePortlet(Portlet portlet) throws PortletPersistenceException {
    if (portlet == null) {
      throw new NullPointerException("StandardPortletManager.deletePortlet(portlet=NULL){}");
    }
    Transaction transaction = TransactionManager.getInstance().getTransaction();
    transaction.begin();
    CacheException cacheException = null;
    try {
      String portletUID = portlet.getUID();
      // Both invalidations happen before deleteImpl. A CacheException therefore stops the delete
      // before anything is removed.
      invalidatePortletCache(portletUID, null);
      PortletInternal portletInternalToInvalidate = (PortletInternal) portlet;
      // Only a portlet with an SPI has a spID entry to invalidate.
      if (portletInternalToInvalidate.getPortletSpi() != null) {
        String spID = portletInternalToInvalidate.getPortletSpi().getID();
        invalidatePortletCache(spID);
      }
      portletInternalToInvalidate.deleteImpl();
      // Fires only after deleteImpl has returned normally.
      firePortletDeletedEvent(portlet);
    } catch (CacheException ce) {
      cacheException = ce;
    } finally {
      transaction.end();
      // The cache failure is rethrown only after the transaction has ended.
      if(cacheException != null) {
        throw new PortletPersistenceException(cacheException);
      }
    }
  }

  /**
   * Resolves in two steps: the UID cache maps the spID to a UID, and getPortletByUID then loads
   * the portlet through the portlet cache.
   */
  public Portlet getPortletBySpID(String spID) throws PortletResourceNotFoundException, PortletPersistenceException {

    if (spID == null) {
      throw new NullPointerException("StandardPortletManager.getPortletByspID(spID==NULL){}");
    }
    // A spID is rejected with IllegalArgumentException when PortletAssertion.isIgnWhspLenValid
    // returns false for a limit of 64 with the flag false.
    int length = 64;
    boolean isWsp = false;
    if (!PortletAssertion.isIgnWhspLenValid(spID, length, isWsp)) {
      throw new IllegalArgumentException("spIDs must be st most " 
        + length + " characters in length. StandardPortletManager:getPortletBySpID(String).");
    }

    Portlet portlet = null;
    try {
      // On a miss, PortletUIDCacheDataSource.load queries StandardPortlet. A spID with no UID
      // makes that load throw CacheException.
      String portletUID = (String) portletUIDCache.get(spID);
      portlet = getPortletByUID(portletUID);
    } catch (CacheException ce) {
      // The cause decides the exception: a PortletPersistenceException cause gives
      // PortletPersistenceException, and any other cause gives PortletResourceNotFoundException.
      // Both wrap the CacheException itself, not the cause.
      Throwable throwable = ce.getCause();
      if (throwable instanceof PortletPersistenceException) {
        throw new PortletPersistenceException(ce);
      }
      if(throwable instanceof PortletResourceNotFoundException) {
        throw new PortletResourceNotFoundException(ce);
      }
      throw new PortletResourceNotFoundException(ce);
    }
    return portlet;
  }

  /**
   * Performs the same validation and cache lookup as getPortletBySpID but returns the UID without
   * loading the portlet.
   */
  public String getPortletUIDBySpID(String spID) throws PortletResourceNotFoundException, PortletPersistenceException {

    if (spID == null) {
      throw new NullPointerException("StandardPortletManager.getPortletUIDByspID(spID==NULL){}");
    }
    int length = 64;
    boolean isWsp = false;
    if (!PortletAssertion.isIgnWhspLenValid(spID, length, isWsp)) {
      throw new IllegalArgumentException("spIDs must be st most " 
        + length + " characters in length. StandardPortletManager:getPortletBySpID(String).");
    }

    String portletUID = null;
    try {
      // The cache maps spID to UID. Errors follow the same cause-based mapping as
      // getPortletBySpID.
      portletUID = (String) portletUIDCache.get(spID);
    } catch (CacheException ce) {
      Throwable throwable = ce.getCause();
      if (throwable instanceof PortletPersistenceException) {
        throw new PortletPersistenceException(ce);
      }
      if (throwable instanceof PortletResourceNotFoundException) {
        throw new PortletResourceNotFoundException(ce);
      }
      throw new PortletResourceNotFoundException(ce);
    }
    return portletUID;
  }

  /**
   * Get portlet based on friendlyID.
   *
   * @param friendlyID the portlet  friendlyID
   * @return the portlet.
   * @throws PortletResourceNotFoundException if the portlet cannot be retrieved.
   */
  public Portlet getPortletByFriendlyID(String friendlyID) throws PortletResourceNotFoundException {
    if (friendlyID == null) {
      throw new NullPointerException("StandardPortletManager.getPortletByFriendlyID(friendlyID==NULL){}");
    }
    // The limit here is 128 characters, twice the 64 used for UIDs and spIDs.
    int length = 128;
    boolean isWsp = false;
    if (!PortletAssertion.isIgnWhspLenValid(friendlyID, length, isWsp)) {
      throw new IllegalArgumentException("friendlyID's must be at least one character and at most " +
        length + " characters in length. StandardPortletManager:getPortletByFriendlyID(String).");
    }
    Map retrievalMap = null;
    Object portlet = null;
    try {
      TwoElementCacheKey cacheKey = null;
      // The strategy is asked for stored keys whose second element equals the friendlyID. If there
      // are none, a (null, friendlyID) key is built. PortletCacheDataSource.load resolves that key
      // by friendlyID because key1 is null.
      Collection cacheKeys = twoElementWildcardInvalidationCacheStrategy.getWildcardKeysForKey2(friendlyID);
      if (cacheKeys.isEmpty()) {
        String key1 = null;
        String key2 = friendlyID;
        cacheKey = new TwoElementCacheKey(key1, key2);
      } else {
        // If several stored keys match, only the first one the collection's iterator yields is
        // used.
        cacheKey = (TwoElementCacheKey) cacheKeys.iterator().next();
      }
      Set cacheKeysSet = Collections.singleton(cacheKey);
      // loadAll re-keys each result by the loaded portlet's full (UID, friendlyID), so the
      // returned map may use a different key than the one requested.
      retrievalMap = portletCache.getAll(cacheKeysSet);
      Set cacheEntries = retrievalMap.entrySet();
      // The loop keeps the value of the last entry. With a single requested key, loadAll yields at
      // most one entry.
      for (Iterator cacheEntryIter = cacheEntries.iterator(); cacheEntryIter.hasNext();) {
        Map.Entry cacheEntry = (Map.Entry) cacheEntryIter.next();
        portlet = cacheEntry.getValue();
      }
    } catch (CacheException e) {
      // Every cache error becomes PortletResourceNotFoundException here, whereas getPortletByUID
      // reports cache errors as PortletPersistenceException.
      throw new PortletResourceNotFoundException(e);
    }
    if (portlet == null) {
      throw new PortletResourceNotFoundException("Could not retrieve portlet from cache or DB.");
    }
    return (Portlet) portlet;
  }

  /**
   * Retrieves a portlet by its UID.
   *
   * @param portletUID the portlet UID.
   * @return the portlet.
   * @throws PortletResourceNotFoundException if the portlet cannot be retrieved.
   * @throws PortletPersistenceException if the cache lookup fails.
   */
  public Portlet getPortletByUID(String portletUID) throws PortletResourceNotFoundException, PortletPersistenceException {
    // Resolves the portlet through the portlet cache, keyed by UID.
    if (portletUID == null) {
      throw new NullPointerException("StandardPortletManager.getObjectFromUID(String==NULL){}");
    }
    int length = 64;
    boolean isWsp = false;
    if (!PortletAssertion.isIgnWhspLenValid(portletUID, length, isWsp)) {
      throw new IllegalArgumentException("UID's must be at most " + length + " characters in length. StandardPortletManager:getPortletByUID(String).");
    }
    Map retrievalMap = null;
    Object portlet = null;
    try {
      TwoElementCacheKey cacheKey = null;
      // Uses the same key scheme as getPortletByFriendlyID but matches on the first element. It
      // falls back to a (UID, null) key, which load resolves by UID.
      Collection cacheKeys = twoElementWildcardInvalidationCacheStrategy.getWildcardKeysForKey1(portletUID);
      if (cacheKeys.isEmpty()) {
        String key1 = portletUID;
        String key2 = null;
        cacheKey = new TwoElementCacheKey(key1, key2);
      }
      else {
        cacheKey = (TwoElementCacheKey) cacheKeys.iterator().next();      
      }
      Set cacheKeysSet = Collections.singleton(cacheKey);
      retrievalMap = portletCache.getAll(cacheKeysSet);
      // Any result other than exactly one entry is treated as a broken invariant and raises an
      // unchecked IllegalStateException.
      if(retrievalMap.size() != 1) {
      	throw new IllegalStateException("Must retrieve a single portlet instance from the cache given a single key= " + cacheKey);
      }
      Map.Entry cacheEntry = (Map.Entry)(retrievalMap.entrySet().iterator().next());
      portlet = cacheEntry.getValue();
    } catch(CacheException ce) {
      // Cache failures, including a load that finds no portlet, surface here as
      // PortletPersistenceException.
      throw new PortletPersistenceException(ce);
    }
    // Reached only if the cache returns an entry with a null value.
    if(portlet == null) {
      throw new PortletResourceNotFoundException("Could not retrieve portlet from cache or DB.");
    }
    return (Portlet) portlet;
  }

  /**
   * Builds the two-part key from the arguments and invalidates that key in the portlet cache.
   * Callers pass a null friendlyID.
   */
  private void invalidatePortletCache(String portletUID, String friendlyID) throws CacheException {
    TwoElementCacheKey cacheKey = new TwoElementCacheKey(portletUID, friendlyID);
  	portletCache.invalidate(cacheKey);
  }

  /**
   * Removes the spID entry from the UID cache.
   */
  private void invalidatePortletCache(String spID) throws CacheException {
    portletUIDCache.invalidate(spID);
  }

  /**
   * Wraps the portlet in a PortletCreatedEvent and hands it to the PortletEventManager singleton.
   * A null portlet throws before any event is built.
   */
  private void firePortletCreatedEvent(Portlet portlet) {
    if (portlet == null) {
      throw new NullPointerException("StandardPortletManager.firePortletCreatedEvent(portlet==NULL){}");
    }
    PortletEventManager.getInstance().firePortletEvent(new PortletCreatedEvent(portlet));
  }

  /**
   * Called only after an update has been written.
   */
  private void firePortletUpdatedEvent(Portlet portlet) {
    if (portlet == null) {
      throw new NullPointerException("StandardPortletManager.firePortletUpdatedEvent(portlet==NULL){}");
    }
    PortletEventManager.getInstance().firePortletEvent(new PortletUpdatedEvent(portlet));
  }

  /**
   * Called only after deleteImpl has succeeded.
   */
  private void firePortletDeletedEvent(Portlet portlet) {
    if(portlet == null) {
      throw new NullPointerException("StandardPortletManager.firePortletDeletedEvent(portlet==NULL){}");
    }
    PortletEventManager.getInstance().firePortletEvent(new PortletDeletedEvent(portlet));
  }

  /**
   * Appends 1, 2, 3 and so on to the given ID until PortletManager.usesFriendlyID reports the
   * candidate free. For example, "abc" with "abc1" and "abc2" already taken returns "abc3". The
   * bare original is never returned, even if it is unused.
   */
  public String getNewFriendlyID(String originalFriendlyID) throws PortletPersistenceException {
    if (originalFriendlyID == null) {
      throw new NullPointerException("StandardPortletManager.getNewFriendlyID(oldFriendlyID==NULL){}");
    }
    boolean valid;
    String newFriendlyID;
    String nextValue = null;
    int counter = 0;
    PortletManager portletManager = PortletManager.getInstance();
    do {
      counter++;
      nextValue = String.valueOf(counter);
      newFriendlyID = originalFriendlyID + nextValue;
      // valid is true when the candidate is already in use, which keeps the loop running.
      valid = portletManager.usesFriendlyID(newFriendlyID);
    } while (valid);
    return newFriendlyID;
  }

  //</editor-fold>

  //<editor-fold desc="Private Static Classes">

  private static final class PortletCacheDataSource extends CacheDataSource {
    private final StandardPortletManager portletManager;

    /**
     * Stores the manager reference passed in by initializePortletCache.
     */
    private PortletCacheDataSource(StandardPortletManager portletManager) {
      this.portletManager = portletManager;
    }

    //<editor-fold desc="CacheDataSource Members">

    public Object load(Object cacheKey, Map parameters) throws CacheException {
      // Turns a two-part key into a database lookup. Every failure is reported as CacheException,
      // so it surfaces through the Cache API.
      if(cacheKey == null) {
        throw new NullPointerException("PortletManager.load(key==NULL){}");
      }
      if(!(cacheKey instanceof TwoElementCacheKey)) {
        throw new IllegalArgumentException("PortletManager.load(Object) called with an invalid key type.");
      }
      TwoElementCacheKey twoElementCacheKey = (TwoElementCacheKey) cacheKey;
      Portlet portlet = null;
      String portletUID = null;
      String portletFriendlyID = null;
      try {
        portletUID = (String) twoElementCacheKey.getKey1();
        portletFriendlyID = (String) twoElementCacheKey.getKey2();
        // A key with both elements null has nothing to query by, so it is rejected.
        if(portletUID == null && portletFriendlyID == null) {
          throw new CacheException("PortletManager.load(Object). Both elements of the cache key are null. Cannot go to the DB.");
        }
        // The UID takes precedence over the friendlyID.
        if(portletUID != null) {
          // If both elements are set, only the UID is used and the friendlyID is ignored.
          portlet = StandardPortlet.getPortletByID(portletUID, StandardPortlet.IDTYPE_UID);
        } else {
          portlet = StandardPortlet.getPortletByID(portletFriendlyID, StandardPortlet.IDTYPE_FRIENDLY_ID);
        }
      } catch (PortletException pe) {
        // PortletException is wrapped so that callers can inspect the cause of the CacheException.
        throw new CacheException(pe);
      }
      // A lookup that finds nothing is an error here, so null is never returned.
      if (portlet == null) {
        throw new CacheException("Cannot find portlet with UID=" + portletUID 
          + "or with friendlyID=" + portletFriendlyID);
      }
      return portlet;
    }

    /**
     * @return a Map, where the keys are built from the UID and friendlyID of each
     * loaded portlet and the values are the portlets.
     * @see com.garderen.portal.cache.Cache#getAll(Collection)
     */
    public Map loadAll(Collection twoElementKeysColletion, Map parameters) throws CacheException {
      // Loads the keys one at a time through load, so the first failure aborts the whole call and
      // returns no partial map. Requested keys that resolve to the same portlet collapse into one
      // entry.
      Map keysToPortletValuesMap = new HashMap();
      for(Iterator twoElementKeysCollectionIter = twoElementKeysColletion.iterator(); twoElementKeysCollectionIter.hasNext();) {
        TwoElementCacheKey cacheKey = (TwoElementCacheKey) twoElementKeysCollectionIter.next();
        Portlet portlet = (Portlet) load(cacheKey, parameters);
        String portletUID = portlet.getUID();
        String portletFriendlyID = portlet.getFriendlyID();
        // The key is rebuilt from the loaded portlet. For example, a request for (null, "news") is
        // returned under ("<uid>", "news").
        TwoElementCacheKey twoElementCacheKey = new TwoElementCacheKey(portletUID, portletFriendlyID);
        keysToPortletValuesMap.put(twoElementCacheKey, portlet);
      }
      return keysToPortletValuesMap;
    }

    //</editor-fold>
  }

  private static final class PortletUIDCacheDataSource extends CacheDataSource {
    private final StandardPortletManager portletManager;

    /**
     * Stores the manager reference passed in by initializePortletUIDCache.
     */
    private PortletUIDCacheDataSource(StandardPortletManager portletManager) {
      this.portletManager = portletManager;
    }

    //<editor-fold desc="CacheDataSource Members">

    public Object load(Object spID, Map parameters) throws CacheException {
      // Accepts only non-null String keys, and the key is treated as a spID.
      if(spID == null) {
        throw new NullPointerException("StandardPortletManager.load(key==NULL){}");
      }
      if(!(spID instanceof String)) {
        throw new IllegalArgumentException("StandardPortletManager.load(Object) called with an invalid key type.");
      }
      String portletUID = null;
      try {
        // StandardPortlet resolves the spID to a UID. A PortletException is wrapped as
        // CacheException.
        portletUID = StandardPortlet.getPortletUID((String)spID);
      } catch (PortletException pe) {
        throw new CacheException(pe);
      }
      // A missing UID is an error rather than a cached null, so getPortletBySpID reports it as not
      // found.
      if(portletUID == null) {
        throw new CacheException("Cannot find portlet UID with spID=" + spID);
      }
      return portletUID;
    }
    //</editor-fold>
  }

  //</editor-fold>

  //<editor-fold desc="Static Initialization Block">

  static Class classForName(String name) {
    // Loads the class by name and turns ClassNotFoundException into the unchecked
    // NoClassDefFoundError.
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static {
    // Builds the logger from this class, which is resolved once and kept in
    // standardPortletManagerClass, and from the package name string.
    LOG = new LogWrapper(standardPortletManagerClass == null ? (standardPortletManagerClass = classForName("com.garderen.portal.portlet.management.internal.implementation.standard.StandardPortletManager")) : standardPortletManagerClass, "com.garderen.portal.portlet.management.internal.implementation.standard");
  }

  //</editor-fold>
}
