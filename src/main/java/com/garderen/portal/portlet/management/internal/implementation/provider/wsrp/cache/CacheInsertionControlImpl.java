/*
 * Decides whether a WSRP portlet render result may be cached, and under which key and for how
 * long. The constructor builds a per-request key, lets the portlet SPI turn it into a user cache
 * key, and treats a null result as not cacheable. When cacheable, the key's expiration is copied
 * onto the render response; the getters then report the stored decision.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.cache;

import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderResponse;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletSpiImpl;
import com.garderen.portal.portlet.management.internal.managementspi.cache.CacheInsertionControl;

public class CacheInsertionControlImpl
  implements CacheInsertionControl
{
  private WsrpPortletCacheKey cacheKey;
  private boolean cacheable;
  private int expirationSeconds;

  /**
   * cacheControlImpl is required non-null, though only the portlet SPI and request are used to
   * build the key.
   */
  public CacheInsertionControlImpl(CacheControlImpl cacheControlImpl, WsrpPortletSpiImpl portletSpi, PortletRenderRequest request, PortletRenderResponse portletRenderResponse)
  {
    if (cacheControlImpl == null)
      throw new NullPointerException("CacheInsertionControlImpl.CacheInsertionControlImpl(cacheControlImpl==NULL,wsrpRenderRequest,wsrpRenderResponse){}");
    this.cacheKey = portletSpi.getUserCacheKey(new WsrpPortletCacheKey(portletSpi, request));
    // A null key from getUserCacheKey is the only signal that the response must not be cached.
    this.cacheable = (this.cacheKey != null);

    // Stays infinite for a non-cacheable response, and the response's own expiration is then left
    // untouched.
    int effectiveCacheExpirationTimeInSeconds = PortletRenderResponse.EXPIRATION_TIME_INFINITE;
    if (this.cacheable) {
      // Uses whatever the key holds, which is 0 unless setExpirationTime was called on it.
      effectiveCacheExpirationTimeInSeconds = this.cacheKey.getExpirationTime();

      if (effectiveCacheExpirationTimeInSeconds == PortletRenderResponse.EXPIRATION_TIME_INFINITE)
      {
        effectiveCacheExpirationTimeInSeconds = PortletRenderResponse.EXPIRATION_TIME_INFINITE;
      }

      portletRenderResponse.setCacheExpirationTime(effectiveCacheExpirationTimeInSeconds);
    }

    this.expirationSeconds = effectiveCacheExpirationTimeInSeconds;
  }

  public int getExpirationTimeInSeconds()
  {
    return this.expirationSeconds;
  }

  public boolean isCacheable()
  {
    return this.cacheable;
  }

  public Object getKey()
  {
    return this.cacheKey;
  }
}
