/*
 * Computes which cached render results a portlet request should invalidate. It builds a
 * WsrpPortletCacheKey from the request and asks the cache notifier held by the cache control for
 * the matching invalidation keys.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.cache;

import com.garderen.portal.portlet.management.external.invocationspi.PortletRequest;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletSpiImpl;
import com.garderen.portal.portlet.management.internal.managementspi.cache.CacheInvalidationControl;

import java.util.Set;

public class CacheInvalidationControlImpl
  implements CacheInvalidationControl
{
  private CacheNotifierImpl cacheNotifier;
  private WsrpPortletCacheKey cacheKey;

  public CacheInvalidationControlImpl(CacheControlImpl cacheControlImpl, WsrpPortletSpiImpl portletSpi, PortletRequest portletRequest, boolean isAction)
  {
    // The notifier must be a CacheNotifierImpl, or this cast throws ClassCastException.
    this.cacheNotifier = ((CacheNotifierImpl)cacheControlImpl.getCacheNotifier());
    this.cacheKey = new WsrpPortletCacheKey(portletSpi, portletRequest);
  }

  /**
   * Each call asks the notifier afresh, so the returned set reflects the notifier's state at call
   * time.
   */
  public Set getInvalidationKeys()
  {
    return this.cacheNotifier.getInvalidationKeys(this.cacheKey);
  }
}
