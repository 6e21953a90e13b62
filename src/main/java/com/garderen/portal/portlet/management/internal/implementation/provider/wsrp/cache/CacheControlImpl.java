/*
 * Entry point for render caching of one WSRP portlet: it hands out retrieval, insertion and
 * invalidation controls bound to that portlet's SPI. It owns one CacheNotifierImpl, and every
 * invalidation control it creates reads keys from that same notifier.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.cache;

import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderResponse;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRequest;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletSpiImpl;
import com.garderen.portal.portlet.management.internal.managementspi.cache.CacheControl;
import com.garderen.portal.portlet.management.internal.managementspi.cache.CacheInsertionControl;
import com.garderen.portal.portlet.management.internal.managementspi.cache.CacheInvalidationControl;
import com.garderen.portal.portlet.management.internal.managementspi.cache.CacheNotifier;
import com.garderen.portal.portlet.management.internal.managementspi.cache.CacheRetrievalControl;

public class CacheControlImpl
  implements CacheControl
{
  private WsrpPortletSpiImpl portletSpi;
  private CacheNotifier cacheNotifier;

  public CacheControlImpl(WsrpPortletSpiImpl portletSpi)
  {
    this.portletSpi = portletSpi;
    // CacheInvalidationControlImpl casts this notifier back to CacheNotifierImpl, so it must stay
    // that type.
    this.cacheNotifier = new CacheNotifierImpl();
  }

  /**
   * Each call builds a new control for the given render request.
   */
  public CacheRetrievalControl getRetrievalControl(PortletRenderRequest portletRenderRequest)
  {
    return new CacheRetrievalControlImpl(this, this.portletSpi, portletRenderRequest);
  }

  public CacheInsertionControl getInsertionControl(PortletRenderRequest portletRenderRequest, PortletRenderResponse portletRenderResponse)
  {
    return new CacheInsertionControlImpl(this, this.portletSpi, portletRenderRequest, portletRenderResponse);
  }

  /**
   * The invalidation control takes its key from this request and its notifier from this object.
   */
  public CacheInvalidationControl getInvalidationControl(PortletRequest portletRequest, boolean isActionRequest)
  {
    return new CacheInvalidationControlImpl(this, this.portletSpi, portletRequest, isActionRequest);
  }

  public CacheNotifier getCacheNotifier()
  {
    return this.cacheNotifier;
  }
}
