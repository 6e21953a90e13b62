package com.garderen.portal.website.admin.internal.display;

import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheAlreadyExistsException;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.LiveUntilUnusedStrategy;
import com.garderen.portal.cache.NoSuchCacheException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.website.admin.external.component.ComponentException;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.display.DisplayException;
import com.garderen.portal.website.admin.external.display.DisplayState;
import com.garderen.portal.website.admin.internal.component.ComponentImpl;
import com.garderen.portal.website.admin.internal.component.ComponentRegistry;
import com.garderen.portal.website.admin.internal.control.AdminRequestImpl;
import com.garderen.portal.website.admin.internal.control.AdminResponseImpl;
import com.garderen.portal.website.admin.internal.control.AdminURLImpl;
import com.garderen.portal.website.admin.internal.control.ControlUtils;

import java.util.Collections;

import javax.naming.NamingException;

/**
 *  Keeps display states in a cache per session and authorization context.
 */
public class DisplayStateManager
{
  /**
   * Resolves this class through loadClass and caches it in displayStateManagerClass. getInstance
   * then locks on the same object.
   */
  private static final LogWrapper LOG =
    new LogWrapper(
      (DisplayStateManager.displayStateManagerClass == null) ?
      (DisplayStateManager.displayStateManagerClass =
       loadClass("com.garderen.portal.website.admin.internal.display.DisplayStateManager")) : DisplayStateManager.displayStateManagerClass,
      "com.garderen.portal.website.admin.internal.display");

  private static final String CACHE_REGION_NAMESPACE =
    "com.garderen.portal.website.admin.internal.display.DisplayStateManager.";

  /**
   * 1800000 ms is 30 minutes.
   */
  private static final long DEFAULT_CACHE_TTL = 1800000L;

  private static long cacheTTL;

  private static volatile DisplayStateManager instance;

  private DisplayStateManager()
  {
    try
    {
      String ttl =
        System.getProperty("com.garderen.portal.website.admin.internal.display.DisplayStateManager.caching.ttl");
      // The property is in seconds, so "600" becomes 600000 ms. An unset property makes parseLong
      // throw NumberFormatException, which selects the default.
      cacheTTL = Long.parseLong(ttl) * 1000L; //property value is in seconds.
    }
    catch (NumberFormatException e)
    {
        cacheTTL = DEFAULT_CACHE_TTL;
    }
  }

  /**
   * Returns the singleton instance of this class.
   *
   * @return singleton instance of this class.
   */
  public static DisplayStateManager getInstance() {
      Class c;
    if (instance == null) {
    	  if (displayStateManagerClass == null) {
    		c = loadClass("com.garderen.portal.website.admin.internal.display.DisplayStateManager");
			displayStateManagerClass = c;
    	  } else c = displayStateManagerClass;

    	  // Locks on the class object cached in displayStateManagerClass. The second null check
    	  // stops two racing threads from each creating an instance.
    	  synchronized (c)
          {
            if (instance == null)
            {
              instance = new DisplayStateManager();
            }
          }
    }

    return instance;
  }

  /**
   * Logs and returns null if the lookup fails. getCache treats null as "no cache".
   */
  private CacheFactory getCacheFactory()
  {
    CacheFactory factory = null;

    try {
			factory = (CacheFactory)new PortalInitialContext().lookup(CacheFactory.CONTEXT_URI);
		} catch (NamingException e) {
			LOG.error("Could not get CacheFactory", e);
		}

    return factory;
  }

  /**
   * The region name is the namespace, then the session ID, then the authorization context UID. For
   * example, session "abc" with UID "u1" gives "...DisplayStateManager.abcu1".
   */
  private String getCacheID(AdminRequest request)
  {
    String ctxUID = null;
    try
    {
      // If any link in this chain is null, the UID becomes empty. States are then grouped by
      // session alone.
      ctxUID = request.getAdminContext().getConsole().getAuthorizationContext().getUID();
    }
    catch (NullPointerException e)
    {
      ctxUID = "";
    }

    return CACHE_REGION_NAMESPACE + request.getSession().getId() + ctxUID;
  }

  private DisplayStateCacheKey getCacheKey(AdminRequest request)
  {
    return new DisplayStateCacheKey(request.getComponentID(), request.getDisplayID());
  }

  private DisplayStateCacheKey getCacheKey(String displayStateID)
  {
    return new DisplayStateCacheKey(displayStateID);
  }

  private DisplayStateCacheKey getCacheKey(String componentID, String displayID)
  {
    return new DisplayStateCacheKey (componentID, displayID);
  }

  private Cache getCache(AdminRequest request)
  {
    Cache cache = null;
    CacheFactory factory = getCacheFactory();

    if (factory != null)
    {
      String cacheID = getCacheID(request);
      try
      {
        try
        {
          // The TTL strategy only applies when this call creates the region. An existing region is
          // fetched as it is.
          LiveUntilUnusedStrategy strategy = new LiveUntilUnusedStrategy(cacheTTL);
          cache =  factory.createCache(cacheID, Collections.singletonList(strategy));
        }
        catch (CacheAlreadyExistsException e)
        {
          //creating cache failed, so we'll just get it.
          cache = factory.getCache(cacheID);
        }
      }
      catch (CacheException e)
      {
        // A null cache makes every public method skip reading and writing. Lookups then return
        // null, except the request form on a miss.
        LOG.error("Unable to create display state cache.", e);
      }
    }

    return cache;
  }

  /**
   * If the current admin URL references a display state ID, moves that display state
   * to the component and display context of the request. Then updates the display
   * state of the request with the supplied request and response.
   *
   * @param request AdminRequest instance representing the command request issued from the
   *                client
   * @param response AdminResponse instance that will be passed to the client
   *
   * @exception DisplayException Thrown if the display state cannot be retrieved
   *
   */
  public void updateDisplayState(AdminRequestImpl request, AdminResponseImpl response)
    throws DisplayException
  {
    AdminURLImpl adminURL = ControlUtils.getCurrentAdminURL(request);

    // Moves a state stored under its display state ID to the key built from this request's
    // component and display IDs. The state is read before the old entry is removed.
    if (adminURL.getDisplayStateID() != null)
    {
      String displayStateID = adminURL.getDisplayStateID();

      DisplayState ds = getDisplayState(request, displayStateID);


      if (ds != null)
      {
        //url references the new state -- put it into the cache at the new location
        //(e.g. in a new window), and remove the old refererence.
        putDisplayState(request, ds);
        removeDisplayState(request, displayStateID);
      }
    }

    try
    {
      DisplayState ds = getDisplayState(request);
      if (ds != null)
      {
        // Runs on whatever state is now under the request key, including one just moved there.
        ds.update(request, response);
      }
    } catch (ComponentException e)
    {
      throw new DisplayException("Unable to retrieve display state.", e);
    }
  }

  /**
   * retrieves or creates the display state for the component and display context from the request
   *
   * @param request AdminRequest instance representing the command request issued from the
   *                client
   *
   * @return DisplayState display state
   *
   * @exception ComponentException Thrown if there is an error retrieving the component
   *
   */
  public DisplayState getDisplayState(AdminRequest request) throws ComponentException
  {
    if (request == null) throw new IllegalArgumentException("request can't be null");

    DisplayState ds = null;
    Cache cache = getCache(request);

    if (cache != null)
    {
      DisplayStateCacheKey cacheKey = getCacheKey(request);

    try
      {
        // Read errors are ignored and handled as a miss, so the component is asked instead.
        ds = (DisplayState)cache.get(cacheKey);
      }
      catch (CacheException e)
      {}

      if (ds == null)
      {
        ComponentImpl component = ComponentRegistry.getInstance().getComponent(cacheKey.getComponentID());
        // A null display ID falls back to the component's default display. The cache key still
        // holds the null display ID, so the state is stored under that key.
        ds = component.getDisplayState(cacheKey.getDisplayID() != null ? cacheKey.getDisplayID() : component.getDefaultDisplayID());

        if (ds != null)
        {
          try
          {
            // Only non-null states are stored, so a null result is looked up again on the next
            // call.
            cache.put(cacheKey, ds);
          }
          catch (CacheException e)
          {
            LOG.error("getDisplayState: unable to cache display state.", e);
          }
        }
      }
    }

    return ds;
  }

  /**
   * retrieves a display state using a display state ID
   *
   * @param request AdminRequest instance representing the command request issued from the
   *                client
   * @param displayStateID ID of the display state to be retrieved
   *
   * @return DisplayState display state
   *
   */
  public DisplayState getDisplayState(AdminRequest request, String displayStateID)
  {
    if (request == null) throw new IllegalArgumentException("request can't be null");

    if (displayStateID == null)
    {
      throw new IllegalArgumentException("The displayStateID parameter may not be null.");
    }

    DisplayState ds = null;
    Cache cache = getCache(request);

    if (cache != null)
    {
      // This lookup never creates a state. A miss or a read error returns null.
      DisplayStateCacheKey cacheKey = getCacheKey(displayStateID);

      try
      {
        ds = (DisplayState)cache.get(cacheKey);
      }
      catch (CacheException e)
      {}
    }

    return ds;
  }

  /**
   * retrieves a display state using the supplied component and display IDs
   *
   * @param request AdminRequest instance representing the command request issued from the
   *                client
   * @param componentID ID of the component associated with the display state.
   * @param displayID ID of the display state to be retrieved
   *
   * @return DisplayState display state
   *
   */
  public DisplayState getDisplayState(AdminRequest request, String componentID, String displayID)
  {
    if (request == null) throw new IllegalArgumentException("request can't be null");

    if (componentID == null || displayID == null)
    {
      // When both IDs are null, the message names componentID.
      throw new IllegalArgumentException("The " + ( componentID == null ? "componentID" : "displayID") + " parameter cannot be null.");
    }

    DisplayState ds = null;
    Cache cache = getCache(request);

    if (cache != null)
    {
      DisplayStateCacheKey cacheKey = getCacheKey(componentID, displayID);

      try
      {
        ds = (DisplayState) cache.get(cacheKey);
      }
      catch (CacheException e)
      {
    	  LOG.info("Could not get DisplayState from cache", e);
      }
    }

    return ds;
  }

  /**
   * Puts a display state for the component and display context from the request
   *
   * @param request AdminRequest instance representing the command request issued from the
   *                client
   * @param displayState display state to store
   *
   */
  public void putDisplayState(AdminRequest request, DisplayState displayState)
  {
    if (request == null) throw new IllegalArgumentException("request can't be null");
    if (displayState == null) throw new IllegalArgumentException("can't store null display state");

    Cache cache = getCache(request);

    if (cache != null)
    {
      try
      {
        // Stores under the request's component and display IDs. Any value already under that key
        // is replaced.
        cache.put(getCacheKey(request), displayState);
      }
      catch (CacheException e)
      {
        LOG.error("putDisplayState: unable to cache display state.", e);
      }

   }
  }

  /**
   * Puts a display state based on the supplied component and display IDs
   *
   * @param request AdminRequest instance representing the command request issued from the
   *                client
   * @param componentID ID of component for which to add state
   * @param displayID ID of the display within the component for which state is present
   * @param displayState state to store
   *
   */
  public void putDisplayState(AdminRequest request, String componentID, String displayID, DisplayState displayState)
  {
    if ((request == null) || (componentID == null) || (displayID == null) || (displayState == null))
      throw new IllegalArgumentException("request, componentID, displayID, and displayState parameters must be non-null");

    Cache cache = getCache(request);

    if (cache != null)
    {
      try
      {
        cache.put(getCacheKey(componentID, displayID), displayState);
      }
      catch (CacheException e)
      {
        LOG.error("putDisplayState: unable to cache display state.", e);
      }
    }

  }

  /**
   * Puts a display state under the supplied display state ID
   *
   * @param request AdminRequest instance representing the command request issued from the
   *                client
   * @param displayStateID ID of the display state to add
   * @param displayState display state to store
   *
   */
  public void putDisplayState(AdminRequest request, String displayStateID, DisplayState displayState)
  {
    if (request == null) throw new IllegalArgumentException("request can't be null");

    if (displayStateID == null)
    {
      throw new IllegalArgumentException("The displayStateID parameter may not be null.");
    }

    if (displayState == null)
    {
      throw new IllegalArgumentException("The displayState parameter may not be null.");
    }

    Cache cache = getCache(request);

    if (cache != null)
    {
      try
      {
        cache.put(getCacheKey(displayStateID), displayState);
      }
      catch (CacheException e)
      {
        LOG.error("putDisplayState: unable to cache display state with ID [" + displayStateID + "].", e);
      }
    }
  }

   /**
    * Removes a specific display state from the cache
    *
    * @param request AdminRequest instance representing the command request issued from the
    *                client
    * @param displayStateID ID of the display state to remove
     *
     */
  public void removeDisplayState(AdminRequest request, String displayStateID)
  {
    if (request == null) throw new IllegalArgumentException("request can't be null");

    if (displayStateID == null)
    {
      throw new IllegalArgumentException("The displayStateID parameter may not be null.");
    }

    Cache cache = getCache(request);

    if (cache != null)
    {
      try
      {
        // Invalidation errors are only logged at debug level. The caller cannot tell whether the
        // entry was removed.
        cache.invalidate(getCacheKey(displayStateID));
      }
      catch (CacheException e)
      {
    	  LOG.debug("Could not invalidate cache", e);
      }
    }
  }

  /**
   * Clears all the saved display states from the cache
   *
   * @param request AdminRequest instance representing the command request issued from the
   *                client
   *
   */
  public void clearDisplayStates(AdminRequest request)
  {
    if (request == null) throw new IllegalArgumentException("request can't be null");

    try
    {
      // Fetches the existing region without creating one. A missing region means nothing was
      // stored for this session and context.
      CacheFactory factory = getCacheFactory();
      if (factory != null) factory.getCache(getCacheID(request)).invalidateAll();
    }
    catch (NoSuchCacheException e)
    {
      //region already doesn't exist
    }
    catch (CacheException e)
    {
      LOG.debug("clearDisplayState: unable to clear cache  with ID [" + getCacheID(request) + "].", e);
    }
  }

  /**
   * A key has one of two forms: a display state ID alone, or a component ID and display ID pair.
   */
  class DisplayStateCacheKey implements Comparable
  {
    private String componentID;
    private String displayID;
    private String displayStateID;

    private DisplayStateCacheKey(String componentID, String displayID)
    {
      this.componentID = componentID;
      this.displayID = displayID;
      this.displayStateID = null;
    }

    private DisplayStateCacheKey(String displayStateID)
    {
      this.componentID = null;
      this.displayID = null;
      this.displayStateID =displayStateID;
    }

    public String getComponentID() {return componentID;}
    public String getDisplayID() {return displayID;}
    public String getDisplayStateID() {return displayStateID;}

    public boolean equals(Object o)
    {
      if (this == o) return true;
      if (!(o instanceof DisplayStateCacheKey)) return false;

      final DisplayStateCacheKey displayStateCacheKey = (DisplayStateCacheKey) o;

      // If this key has a display state ID, equality depends on that ID alone and the pair fields
      // are not compared.
      if (displayStateID != null)
      {
        return displayStateID.equals(displayStateCacheKey.displayStateID);
      }
      else if (componentID != null ? !componentID.equals(displayStateCacheKey.componentID) : displayStateCacheKey.componentID != null)
      {
        return false;
      }
      if (displayID != null ? !displayID.equals(displayStateCacheKey.displayID) : displayStateCacheKey.displayID != null)
      {
        return false;
      }

      return true;
    }

    /**
     * Follows the same split as equals. The ID form is the ID's hash times 29. The pair form is 29
     * * componentHash + displayHash, with 0 for a null part.
     */
    public int hashCode()
    {
      int result;

      if (displayStateID != null)
      {
        result = displayStateID.hashCode();
        result *= 29;
      }
      else
      {
        result = (componentID != null ? componentID.hashCode() : 0);
        result = 29 * result + (displayID != null ? displayID.hashCode() : 0);
      }

      return result;
    }

    /**
     * Orders by hash code only, so distinct keys with the same hash compare as 0. A null argument
     * always compares lower.
     */
    public int compareTo(Object o)
    {
      int cmp;
      if ((o == null) || (this.hashCode() > o.hashCode()))
      {
        cmp = 1;
      }
      else if (this.hashCode() < o.hashCode())
      {
        cmp = -1;
      }
      else
      {
        cmp = 0;
      }

      return cmp;
    }
  }

  static Class displayStateManagerClass;
  /**
   * A ClassNotFoundException is rethrown as NoClassDefFoundError, which callers need not declare.
   */
  static Class loadClass(String className) {
    try {
    	return Class.forName(className);
    } catch (ClassNotFoundException x) {
    	throw new java.lang.NoClassDefFoundError(x.getMessage());
    }
  }
}
