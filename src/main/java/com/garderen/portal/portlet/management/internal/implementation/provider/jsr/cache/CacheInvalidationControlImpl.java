/*
 * Builds a JsrPortletCacheKey from the portlet ID and request at construction, and on each
 * getInvalidationKeys call asks the control's notifier which keys to invalidate for that key.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.jsr.cache;

import com.garderen.portal.portlet.management.external.invocationspi.PortletRequest;
import com.garderen.portal.portlet.management.internal.managementspi.cache.CacheInvalidationControl;

import java.util.Set;

public class CacheInvalidationControlImpl implements CacheInvalidationControl {

    private CacheNotifierImpl cacheNotifier;

    private JsrPortletCacheKey cacheKey;

    public CacheInvalidationControlImpl(CacheControlImpl cacheControlImpl,
            PortletRequest portletRequest, boolean isActionRequest) {

        // The notifier must be a CacheNotifierImpl; any other implementation fails this cast with
        // ClassCastException.
        cacheNotifier = (CacheNotifierImpl) cacheControlImpl
                .getCacheNotifier();
        String portletID = cacheControlImpl.getPortletID();
        cacheKey = new JsrPortletCacheKey(portletID, portletRequest);
    }

    /**
     * @see CacheInvalidationControl#getInvalidationKeys()
     */
    public Set getInvalidationKeys() {
        return cacheNotifier.getInvalidationKeys(cacheKey);
    }
}
