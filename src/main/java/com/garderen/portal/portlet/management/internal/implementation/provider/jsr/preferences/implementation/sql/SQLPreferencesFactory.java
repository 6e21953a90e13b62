package com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.implementation.sql;

import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.internal.implementation.util.PortletManagementSizeBasedStrategy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

/**
 * Factory and cache data source for SQLPreferences objects.
 */
public final class SQLPreferencesFactory extends CacheDataSource
{

  /** the log. */
  private static final LogWrapper LOG = new LogWrapper( SQLPreferencesFactory.class, 
      "com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.implementation.sql" );

  /** the name of the preferences cache. */
  private static final String JSR_PREFERENCES_CACHE = "jsr-preferences-cache";

  /** the cache where this object stores persisted SQLPreferences objects. */
  private Cache preferenceCache;

  /** the static SQLPreferencesFactory instance. */
  private static SQLPreferencesFactory instance;
  
  /**
   * @return the singleton instance of this class.
   */
  public static synchronized SQLPreferencesFactory getInstance()
  {
    // Lazy creation under the class lock yields one instance, and therefore one cache, per class
    // loader.
    return ( instance == null ) ? ( instance = new SQLPreferencesFactory() ) : instance;
  }

  /**
   * Constructor for SQLPreferencesFactory.
   */
  public SQLPreferencesFactory()
  {
    try
    {
      // If this fails, the error is logged and construction fails, so no instance is kept with a
      // null preferenceCache.
      initializeCache();
    }
    catch ( NamingException nex )
    {
      LOG.error( "Cannot initialize manager because the cache could not be looked up.", nex );
      throw new RuntimeException( "Cannot initialize manager because the cache could not be looked up.", nex );
    }
    catch ( CacheException cex )
    {
      LOG.error( 
          "Cannot initialize manager because the cache " 
          + "specified already exists. Caused By: " + cex );
      throw new RuntimeException( "Cannot initialize manager because the cache specified already exists.", cex );
    }
  }

  /**
   * Used to initialize the cache used by this manager.
   * @throws CacheException Thrown if the cache specified by this manager already
   *           exists.
   * @throws NamingException Thrown if the cache could not be looked up.
   */
  private void initializeCache() throws CacheException, NamingException
  {
    final PortalInitialContext context = new PortalInitialContext();
    final CacheFactory cacheFactory = (CacheFactory)context.lookup( CacheFactory.CONTEXT_URI );

    final List strategyList = new ArrayList();
    // Both strategies are passed to the cache. Passing this as the data source makes a cache miss
    // call load.
    strategyList.add( cacheFactory.createBroadcastingStrategy() );
    strategyList.add( new PortletManagementSizeBasedStrategy() );

    this.preferenceCache = cacheFactory.createCache( JSR_PREFERENCES_CACHE, strategyList, this );
  }
  
  /**
   * Gets a SQLPreferences object with the given UID.
   * @param UID ID of the SQLPreferences requested.
   * @throws PortletPersistenceException Thrown if the cache or underlying data
   *           store encounters a persistence error.
   * @throws PortletResourceNotFoundException Thrown if the SQLPreferences requested
   *           does not exist in the cache or the datastore.
   */
  public SQLPreferences getPreferencesByUID( final String UID )
    throws PortletPersistenceException, PortletResourceNotFoundException
  {
    Object cachedPreferences = null;
    try
    {
      // A miss calls load, which wraps the persistence errors of getPreferences in a
      // CacheException.
      cachedPreferences = this.preferenceCache.get(UID);
    }
    catch ( final CacheException cex )
    {
      // The original portlet exceptions are unwrapped for callers. Any other cause is dropped, and
      // the null result below reports the object as not found.
      final Throwable cause = cex.getCause();
      if (cause instanceof PortletPersistenceException)
      {
        throw (PortletPersistenceException)cause;
      }
      else if (cause instanceof PortletResourceNotFoundException)
      {
        throw (PortletResourceNotFoundException)cause;
      }
    }

    if (cachedPreferences == null)
    {
      throw new PortletResourceNotFoundException("could not retrieve jsr prefrences from cache or DB.");
    }
    // Each caller gets its own copy with its own map, so set and reset never change the cached
    // instance.
    return (SQLPreferences)((SQLPreferences)cachedPreferences).clone();
  }

  /**
   * Load implementation callback.
   * @param preferenceUID the unique identifier of the SQLPreferences to be retrieved.
   * @param parameters unused.
   * @throws CacheException thrown if the requested preferences instance can't be loaded
   * from the underlying PortletPersistenceProvider (database).
   */
  public Object load( final Object preferenceUID, final Map parameters ) throws CacheException
  {
    if (preferenceUID == null)
    {
      throw new NullPointerException(
          "JsrPortletManagerSpiImpl.load(preferenceUID=NULL){}" );
    }

    SQLPreferences preferences = null;
    try
    {
      preferences = SQLPreferences.getPreferences( (String)preferenceUID );
    }
    catch ( PortletException pex )
    {
      throw new CacheException( pex );
    }
    
    // getPreferences throws rather than returning null, but a null result would still be reported
    // as not found.
    if (preferences == null)
    {
      throw new CacheException( new PortletResourceNotFoundException(
          "Cannot find jsr preferences with UID=" + preferenceUID ) );
    }
    return preferences;
  }

  /**
   * @param preferenceUIdCollection The collection of SQLPreferences UIDs that
   *          should be pre-loaded into the cache.
   * @param parameters Unused.
   * @return SQLPreferences instances preloaded into a cache.
   * @throws CacheException Thrown if there was an error loading one or more of
   *           the objects.
   */
  public Map loadAll( final Collection preferenceUIdCollection, final Map parameters )
    throws CacheException
  {
    final Map map = new HashMap();
    for ( final Iterator iterator = preferenceUIdCollection.iterator(); iterator.hasNext(); )
    {
      final Object o = iterator.next();
      // The first failing UID aborts the whole call, and nothing loaded so far is returned.
      map.put( o, load( o, parameters ) );
    }
    return map;
  }
  
  /**
   * Attempts to save the SQLPreferences object.
   * @param sqlPreferences The SQLPreferences object requested.
   * @throws PortletPersistenceException Thrown if an error occurs while saving
   *           the SQLPreferences object in the datastore.
   */
  public void save( final SQLPreferences sqlPreferences ) throws PortletPersistenceException
  {
    save( sqlPreferences, false );
  }

  /**
   * Saves the given SQLPreferences instance as part of an import.
   * @param sqlPreferences the SQLPreferences instance to import.
   * @throws PortletPersistenceException Thrown if there is an error persisting this
   * entry in the database.
   */
  public void importPreferences( final SQLPreferences sqlPreferences ) throws PortletPersistenceException
  {
    save( sqlPreferences, true );
  }

  /**
   * An internal method for the storing of SQLPreferences instances in the datastore.
   * @param sqlPreferences the entity to store.
   * @param importing a flag indicating if this preferences object is being imported or not.
   * @throws PortletPersistenceException Thrown if an error occurs while saving
   *           the SQLPreferences object in the datastore.
   */
  private void save( final SQLPreferences sqlPreferences, boolean importing ) throws PortletPersistenceException
  {
    if (sqlPreferences == null)
    {
      throw new NullPointerException(
          "SQLPreferencesFactory.save(sqlPreferences==NULL){}" );
    }
    try
    {
      final String UID = sqlPreferences.getUID();
      // The entry is invalidated before and after writing, so the next get reloads from the
      // database. A failure with any cause other than persistence is only logged, and the save
      // proceeds.
      this.preferenceCache.invalidate(UID);
    }
    catch ( final CacheException cex )
    {
      final Throwable cause = cex.getCause();
      if (cause instanceof PortletPersistenceException)
      {
        throw (PortletPersistenceException)cause;
      }
      LOG.error(cex);
    }
    
    // The flag is only passed on to saveImpl.
    sqlPreferences.saveImpl( importing );
    try
    {
      this.preferenceCache.invalidate( sqlPreferences.getUID() );
    }
    catch ( final CacheException cex )
    {
      LOG.error( cex );
    }
  }

  /**
   * Attempts to remove the given SQLPreferences object from the datastore.
   * @param preferences The SQLPreferences object to be deleted.
   * @throws PortletPersistenceException Thrown if the SQLPreferences object could not
   *           be removed from the datastore.
   */
  public void delete(final SQLPreferences preferences) throws PortletPersistenceException
  {
    if (preferences == null)
    {
      throw new NullPointerException(
          "SQLPreferencesFactory.delete(preferences==NULL){}" );
    }
    
    try
    {
      // The entry is invalidated before the rows are removed, so a later get reloads and reports
      // the object as not found.
      this.preferenceCache.invalidate(preferences.getUID());
    }
    catch ( final CacheException cex )
    {
      final Throwable cause = cex.getCause();
      if (cause instanceof PortletPersistenceException)
      {
        throw (PortletPersistenceException)cause;
      }
      LOG.error(cex);
    }
    
    preferences.deleteImpl();
  }
}
