/*
 * Manages WSRP portlet types for the portal: a single shared instance registers, updates and
 * deletes types, and serves lookups from a broadcasting cache keyed by type ID. The cache is
 * created with this object as its data source, so on a miss the cache calls back into load, which
 * reads the type through WsrpPortletTypeSpiImpl. Creating a type registers it with
 * PortletTypeAgent and persists it, while updates and deletes invalidate the cached entry so that
 * other readers reload it. The cache must be set up in the constructor before any save, delete or
 * lookup runs.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp;

import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDRegistry;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.internal.implementation.standard.StandardPortletTypeManager;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeAgent;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeManagerSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeSpi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

public class WsrpPortletTypeManagerSpiImpl extends CacheDataSource
implements PortletTypeManagerSpi
{
  private static final LogWrapper LOG = new LogWrapper(WsrpPortletTypeManagerSpiImpl.class, "com.garderen.portal.portlet.management.internal.implementation.provider.wsrp");

  /**
   * Eagerly built when the class loads, so cache setup runs once, before the first getInstance
   * call returns.
   */
  private static WsrpPortletTypeManagerSpiImpl instance = new WsrpPortletTypeManagerSpiImpl();
  /**
   * Holds WsrpPortletTypeSpiImpl values keyed by their ID string; it stays unset if
   * initializeCache failed.
   */
  private Cache wsrpPortletTypeCache;
  private static final String WSRP_PORTLET_TYPE_CACHE = "wsrp-portlet-type-cache";

  public static WsrpPortletTypeManagerSpiImpl getInstance()
  {
    return instance;
  }

  /**
   * Setup errors are logged rather than thrown, so class loading and getInstance still succeed
   * when the cache factory lookup or cache creation fails.
   */
  private WsrpPortletTypeManagerSpiImpl()
  {
    try
    {
      initializeCache();
    }
    catch (NamingException nex)
    {
      LOG.error("Cannot initialize manager because the cache could not be looked up.", nex);
    }
    catch (CacheException cex) {
      LOG.error("Cannot initialize manager because the cache specified already exists. Caused By: " + cex);
    }
  }

  private void initializeCache()
    throws CacheException, NamingException
  {
    PortalInitialContext context = new PortalInitialContext();
    // The factory is found through the portal naming context, and a NamingException here ends
    // construction of the cache.
    CacheFactory cacheFactory = (CacheFactory)context.lookup(CacheFactory.CONTEXT_URI);
    List strategyList = new ArrayList();

    strategyList.add(cacheFactory.createBroadcastingStrategy());
    // Passing this as the data source is what routes cache misses to load and loadAll below.
    this.wsrpPortletTypeCache = cacheFactory.createCache("wsrp-portlet-type-cache", strategyList, this);
  }

  public synchronized void initialize()
  {
  }

  /**
   * Builds a new type from the producer's portlet description and takes the create path, which
   * registers it rather than only invalidating a cache entry.
   */
  public WsrpPortletTypeSpiImpl bindWsrpPortletType(WsrpPortletApplicationSpiImpl app, ProducerOfferedPortlet pop, boolean visible)
    throws PortletResourceNotFoundException, PortletPersistenceException
  {
    WsrpPortletTypeSpiImpl wsrpPortletType = new WsrpPortletTypeSpiImpl(pop.getPortletDescription(), app, visible);
    return saveWsrpPortletType(wsrpPortletType, true);
  }

  public WsrpPortletTypeSpiImpl saveWsrpPortletType(WsrpPortletTypeSpiImpl wsrpPortletType) throws PortletPersistenceException, PortletResourceNotFoundException
  {
    return saveWsrpPortletType(wsrpPortletType, false);
  }

  /**
   * Shared by bind (create=true) and the public save (create=false). On update only the cached
   * entry for the type's ID is dropped, so the next getPortletType reloads it through load; on
   * create the type is registered, persisted and, if hidden, marked invisible.
   */
  private WsrpPortletTypeSpiImpl saveWsrpPortletType(WsrpPortletTypeSpiImpl wsrpPortletType, boolean create) throws PortletPersistenceException, PortletResourceNotFoundException
  {
    if (wsrpPortletType == null)
    {
      throw new IllegalArgumentException("WsrpPortletTypeManagerSpiImpl.saveWsrpPortletType(wsrpPortletType=NULL){}");
    }

    if (!create)
    {
      String wsrpPortletTypeUID = wsrpPortletType.getID();
      try
      {
        this.wsrpPortletTypeCache.invalidate(wsrpPortletTypeUID);
      }
      catch (CacheException cex)
      {
        throw new PortletPersistenceException(cex);
      }
    }
    else
    {
      try
      {
        // A missing title falls back to the name; a title longer than MAX_TITLE_LENGTH keeps only
        // its first MAX_TITLE_LENGTH characters, and a shorter one passes through unchanged.
        String portletTitle = wsrpPortletType.getTitle() != null ? wsrpPortletType.getTitle() : wsrpPortletType.getName();
        if (portletTitle.length() > PortletTypeAgent.MAX_TITLE_LENGTH)
        {
          portletTitle = portletTitle.substring(0, PortletTypeAgent.MAX_TITLE_LENGTH);
        }
        String portletDescripiton = wsrpPortletType.getDescription();

        // A null description stays null and is passed on as is; only an over-long one is cut to
        // MAX_DESCRIPTON_LENGTH characters.
        if ((portletDescripiton != null) && (portletDescripiton.length() > PortletTypeAgent.MAX_DESCRIPTON_LENGTH))
        {
          portletDescripiton = portletDescripiton.substring(0, PortletTypeAgent.MAX_DESCRIPTON_LENGTH);
        }

        PortletTypeAgent.getInstance().registerPortletType(portletTitle, portletDescripiton, wsrpPortletType.getKeywords(), wsrpPortletType);

        // Persistence runs after registration with the agent, with create passed through as true
        // on this path.
        wsrpPortletType.saveImpl(create);
        // A hidden type is looked up as the registered PortletType for this SPI object and then
        // flagged invisible in the UID registry.
        if (!wsrpPortletType.getIsVisible())
        {
          PortletType registeredType = StandardPortletTypeManager.getInstance().getPortletTypeBySpi(wsrpPortletType);
          UIDRegistry.getInstance().setVisible(registeredType, false);
        }
      }
      catch (UIDException uex)
      {
        throw new PortletPersistenceException(uex);
      }

    }

    return wsrpPortletType;
  }

  /**
   * Steps run in order: drop the cache entry, deregister from the agent, then delete the stored
   * data. A cache failure stops the delete before the deregistration, and only its message is kept
   * in the thrown exception.
   */
  public void deleteWsrpPortletType(WsrpPortletTypeSpiImpl wsrpPortletType) throws PortletPersistenceException, PortletResourceNotFoundException
  {
    if (wsrpPortletType == null)
    {
      throw new IllegalArgumentException("WsrpPortletTypeManagerSpiImpl.deleteWsrpPortletType(wsrpPortletTypeImpl==NULL){}");
    }

    String spID = wsrpPortletType.getID();
    try
    {
      this.wsrpPortletTypeCache.invalidate(spID);
    }
    catch (CacheException cex)
    {
      throw new PortletPersistenceException(cex.getMessage());
    }

    PortletTypeAgent.getInstance().deregisterPortletType(spID);

    wsrpPortletType.deleteImpl();
  }

  /**
   * Misses are filled by the cache through load. A cache error, or a null result, is reported as
   * PortletResourceNotFoundException.
   */
  public PortletTypeSpi getPortletType(String ID) throws PortletResourceNotFoundException
  {
    Object cachedWsrpPortletType;
    try
    {
      cachedWsrpPortletType = this.wsrpPortletTypeCache.get(ID);
    }
    catch (CacheException cex)
    {
      throw new PortletResourceNotFoundException(cex);
    }

    if (cachedWsrpPortletType == null)
    {
      throw new PortletResourceNotFoundException("could not retrieve wsrp portlet type from cache or DB.");
    }

    return (PortletTypeSpi)cachedWsrpPortletType;
  }

  Set getPortletTypesForApplication(WsrpPortletApplicationSpiImpl wsrpPortletApplication) throws PortletPersistenceException, PortletResourceNotFoundException
  {
    return WsrpPortletTypeSpiImpl.getWsrpPortletTypes(wsrpPortletApplication);
  }

  /**
   * Cache callback for a single miss; the key must be a type ID string or the cast fails. Both
   * lookup errors and an absent type are wrapped in CacheException, the latter carrying a
   * PortletResourceNotFoundException that names the UID.
   */
  public Object load(Object key, Map properties) throws CacheException
  {
    if (key == null)
    {
      throw new NullPointerException("WsrpPortletTypeManagerSpiImpl.load(key=NULL){}");
    }

    WsrpPortletTypeSpiImpl loadedWsrpPortletType = null;
    try
    {
      loadedWsrpPortletType = WsrpPortletTypeSpiImpl.getWsrpPortletType((String)key);
    }
    catch (PortletException pex)
    {
      throw new CacheException(pex);
    }

    if (loadedWsrpPortletType == null)
    {
      throw new CacheException(new PortletResourceNotFoundException(new StringBuffer().append("Cannot find wsrp portlet type with UID=").append(key).toString()));
    }

    return loadedWsrpPortletType;
  }

  /**
   * Loads each key through load, so the first key that fails aborts the whole batch with no
   * partial map; duplicate keys end up as one map entry.
   */
  public Map loadAll(Collection keys, Map properties)
    throws CacheException
  {
    Map map = new HashMap();

    Iterator iterator = keys.iterator();
    while (iterator.hasNext())
    {
      Object o = iterator.next();
      map.put(o, load(o, properties));
    }

    return map;
  }
}
