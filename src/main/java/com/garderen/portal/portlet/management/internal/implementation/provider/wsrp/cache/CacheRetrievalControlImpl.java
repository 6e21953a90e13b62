/*
 * Decides whether a cached render may be served and under which key. The portlet SPI turns a key
 * built from the request into a user cache key, or null when no cached render may be used.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.cache;

import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderRequest;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletSpiImpl;
import com.garderen.portal.portlet.management.internal.managementspi.cache.CacheRetrievalControl;

public class CacheRetrievalControlImpl
  implements CacheRetrievalControl
{
  private boolean retrievable;
  private WsrpPortletCacheKey cacheKey;

  public CacheRetrievalControlImpl(CacheControlImpl cacheControlImpl, WsrpPortletSpiImpl portletSpi, PortletRenderRequest request)
  {
    if (cacheControlImpl == null)
    {
      throw new NullPointerException("CacheRetrievalControlImpl.CacheRetrievalControlImpl(cacheControlImpl==NULL,wsrpRenderRequest){}");
    }
    // Built the same way as in CacheInsertionControlImpl, so a lookup for a request matches what
    // was stored for the same request; null means nothing is retrievable.
    this.cacheKey = portletSpi.getUserCacheKey(new WsrpPortletCacheKey(portletSpi, request));
    this.retrievable = (this.cacheKey != null);
  }

  public boolean isRetrievable()
  {
    return this.retrievable;
  }

  public Object getKey()
  {
    return this.cacheKey;
  }
}
