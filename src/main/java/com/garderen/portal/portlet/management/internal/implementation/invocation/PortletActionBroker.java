package com.garderen.portal.portlet.management.internal.implementation.invocation;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.invocationspi.PortletActionRequest;
import com.garderen.portal.portlet.management.internal.implementation.cache.markup.MarkupCache;
import com.garderen.portal.portlet.management.internal.implementation.cache.markup.MarkupCacheException;
import com.garderen.portal.portlet.management.internal.implementation.cache.markup.MarkupCacheManager;
import com.garderen.portal.portlet.management.internal.managementspi.PortletSpi;
import com.garderen.portal.portlet.management.internal.managementspi.cache.CacheControl;
import com.garderen.portal.portlet.management.internal.managementspi.cache.CacheInvalidationControl;

import java.util.Iterator;
import java.util.Set;

/**
  * Title: PortletActionBroker.java
  * 
  * Description: Handles the interaction of the PortletSpi with the
  *     main markup cache. 
  */
public final class PortletActionBroker {

  private static final LogWrapper LOG = new LogWrapper(
    PortletActionBroker.class, 
    "com.garderen.portal.portlet.management.internal.implementation.cache.portletmarkup"
  );
  
  private static PortletActionBroker instance;
  private MarkupCache markupCache;
  
  /**
   * Creates the single broker on first use. Synchronized so that concurrent first calls cannot
   * build two instances, each fetching the cache from MarkupCacheManager.
   */
  public static synchronized PortletActionBroker getInstance() {

    if (instance == null) {
      instance = new PortletActionBroker();
    } // end if

    return instance;
  } // end getInstance

  /**
    * Constructor is private because the broker is a singleton.
    */
  private PortletActionBroker() {
    try {
      // Both brokers take their cache from MarkupCacheManager.getMarkupCache(), so keys
      // invalidated here are removed from the cache the render broker reads and fills.
      markupCache = MarkupCacheManager.getInstance().getMarkupCache();
    }
    catch (MarkupCacheException mcex) {
      // The failure is logged and construction fails, so getInstance keeps no broker and
      // tries again on the next call.
      LOG.error(new PortletException("cannot initialize broker because the cache specified already exists."));
      throw new IllegalStateException("cannot initialize broker", mcex);
    }
  } // end constructor

  /** 
    * Checks the <code>CacheControl</code> of the <code>portletSpi</code> for keys
    *     to be invalidated for the action request.  If there are, all keys are
    *     removed from the markup cache.
    * 
    * @param portletSpi the portlet SPI whose cache control is consulted.
    * @param portletActionRequest the action request.
    */
  public void doAction(PortletSpi portletSpi, PortletActionRequest portletActionRequest) {

    // A null SPI makes this a no-op. A non-null SPI must supply a cache control, or a
    // NullPointerException is thrown.
    if (portletSpi != null) {
      
      // Retrieve the cache control of the portletSpi.
      CacheControl cacheControl = portletSpi.getCacheControl();
      
      // Cache control should not be NULL.  Throw null pointer exception
      // if it is NULL.
      if (cacheControl == null) {
        throw new NullPointerException("PortletActionBroker.doAction(){cacheControl==NULL}");
      }
      
      // Retrieve the invalidation keys from the cache control.
      CacheInvalidationControl cacheInvalidationControl = cacheControl.getInvalidationControl(
        portletActionRequest, 
        true
      );
    
      // If keys should be invalidated...
      if (cacheInvalidationControl != null) {
        // A null invalidation control, a null key set and null keys are all skipped. Each
        // remaining key is invalidated in the shared markup cache in turn.
        Set inValidationKeys = cacheInvalidationControl.getInvalidationKeys();
      
        // If keys are available...
        if (inValidationKeys != null) {
          Iterator iterator = inValidationKeys.iterator();
        
          while (iterator.hasNext()) {
            Object invalidationKey = iterator.next();
          
            // If the key is not NULL...
            if (invalidationKey != null) {
              markupCache.invalidate(invalidationKey);
            } // end if
          } // end while
        } // end if
      } // end if
    } // end if
  } // end doAction
} // end PortletActionBroker
