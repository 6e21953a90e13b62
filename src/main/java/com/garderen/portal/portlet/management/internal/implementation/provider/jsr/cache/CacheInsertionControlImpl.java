/*
 * Decides, when constructed, whether a rendered portlet fragment may be cached, under which key
 * and for how long. The constructor checks its inputs, builds a JsrPortletCacheKey from the
 * portlet ID and render request, reads the application's descriptor from the portlet container
 * through a PortletApplicationDecorator, and fixes the cacheable flag and the expiration seconds.
 * The three getters then only return these stored values. Expiration prefers the render response's
 * value and falls back to the descriptor when the response leaves it undefined.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.jsr.cache;

import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationInfo;
import com.garderen.portal.portlet.jsrcontainer.external.PortletContainer;
import com.garderen.portal.portlet.jsrcontainer.external.PortletContainerFactory;
import com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderResponse;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.deployment.PortletApplicationDecorator;
import com.garderen.portal.portlet.management.internal.managementspi.cache.CacheInsertionControl;

public class CacheInsertionControlImpl implements CacheInsertionControl {

    private JsrPortletCacheKey cacheKey;

    private boolean cacheable;

    /**
     * Holds Integer.MAX_VALUE both when the portlet is not cacheable and when the expiry is
     * unlimited.
     */
    private int expirationSeconds;

    public CacheInsertionControlImpl(CacheControlImpl cacheControlImpl,
            PortletRenderRequest portletRenderRequest,
            PortletRenderResponse portletRenderResponse) {

        if (cacheControlImpl == null) {
            throw new NullPointerException(
                    "CacheInsertionControlImpl.CacheInsertionControlImpl(cacheControlImpl==NULL,portletRenderRequest,portletRenderResponse){}");
        }

        if (portletRenderResponse == null) {
            throw new NullPointerException(
                    "CacheInsertionControlImpl.CacheInsertionControlImpl(cacheControlImpl,portletRenderRequest,portletRenderResponse==NULL){}");
        }

        // The portlet ID, name and application name are each required, as they feed the key, the
        // cache-enabled check and the descriptor lookup.
        String portletID = cacheControlImpl.getPortletID();
        if (portletID == null) {
            throw new NullPointerException(
                    "CacheRetrievalControlImpl.CacheRetrievalControlImpl(){portletID==NULL}");
        }

        String portletName = cacheControlImpl.getPortletName();
        if (portletName == null) {
            throw new NullPointerException(
                    "CacheRetrievalControlImpl.CacheRetrievalControlImpl(){portletName==NULLL}");
        }

        String applicationName = cacheControlImpl.getApplicationName();
        if (applicationName == null) {
            throw new NullPointerException(
                    "CacheRetrievalControlImpl.CacheRetrievalControlImpl(){applicationName==NULL}");
        }

        cacheKey = new JsrPortletCacheKey(portletID, portletRenderRequest);

        PortletApplicationDecorator portletApplicationDecorator = getPortletApplicationDecorator(applicationName);

        cacheable = isCacheEnabled(portletApplicationDecorator, portletName);

        /*
         * The expiration seconds are taken from the render response. If the
         * response sets none (-1), the descriptor value is used, where a
         * descriptor value of -1 means the biggest time allowed and a value of
         * 0 means caching is disabled.
         */
        int effectiveCacheExpirationTimeInSeconds = Integer.MAX_VALUE;
        // Worked cases: not cacheable gives MAX_VALUE; a response value of 300 gives 300; an
        // undefined response with a descriptor value of 120 gives 120; an undefined response with
        // descriptor EXPIRATION_TIME_INFINITE gives MAX_VALUE; an undefined response with a
        // descriptor value of 0 makes the constructor throw IllegalStateException.
        if (cacheable) {
            effectiveCacheExpirationTimeInSeconds = portletRenderResponse
                    .getCacheExpirationTimeInSeconds();
            if (effectiveCacheExpirationTimeInSeconds == PortletRenderResponse.EXPIRATION_TIME_UNDEFINED) {
                effectiveCacheExpirationTimeInSeconds = getDescriptorCacheExpirationTimeInSeconds(
                        portletApplicationDecorator, portletName);
            } else if (effectiveCacheExpirationTimeInSeconds == Integer.MAX_VALUE) {
                effectiveCacheExpirationTimeInSeconds = Integer.MAX_VALUE;
            }
        }
        this.expirationSeconds = effectiveCacheExpirationTimeInSeconds;
    }

    /**
     * @see CacheInsertionControl#getExpirationTimeInSeconds()
     */
    public int getExpirationTimeInSeconds() {
        return expirationSeconds;
    }

    /**
     * @see CacheInsertionControl#isCacheable()
     */
    public boolean isCacheable() {
        return cacheable;
    }

    /**
     * @see CacheInsertionControl#getKey()
     */
    public Object getKey() {
        return cacheKey;
    }

    /**
     * Wraps the descriptor of the named application from the portlet container.
     */
    private PortletApplicationDecorator getPortletApplicationDecorator(
            String applicationName) {
        // A new decorator is built on every call, so each insertion control reads the descriptor
        // afresh from the container.
        PortletContainerFactory portletContainerFactory = PortletContainerFactory
                .getInstance();
        PortletContainer portletContainer = portletContainerFactory
                .getPortletContainer();

        // retrieve the descriptor from the portlet container
        PortletApplicationInfo portletApplicationInfo = portletContainer
                .getApplicationInfo(applicationName);
        PortletApplicationDecorator portletApplicationDecorator = new PortletApplicationDecorator(
                portletApplicationInfo);
        return portletApplicationDecorator;
    }

    private boolean isCacheEnabled(
            PortletApplicationDecorator portletApplicationDecorator,
            String portletName) {
        boolean enabled = portletApplicationDecorator
                .isCacheEnabled(portletName);
        return enabled;
    }

    private int getDescriptorCacheExpirationTimeInSeconds(
            PortletApplicationDecorator portletApplicationDecorator,
            String portletName) {
        int descriptorExpirationInSeconds = portletApplicationDecorator
                .getCacheExpirationTimeInSeconds(portletName);
        // Zero from the descriptor is rejected rather than returned; this is reached only when the
        // response left the expiry undefined, and it aborts the whole constructor.
        if (descriptorExpirationInSeconds == 0) {
            throw new IllegalStateException(
                    "Caching is disabled at the descriptor level.");
        }
        // EXPIRATION_TIME_INFINITE is mapped to Integer.MAX_VALUE so callers see a single value
        // for unlimited; any other value is returned as is.
        if (descriptorExpirationInSeconds == PortletDescriptor.EXPIRATION_TIME_INFINITE) {
            descriptorExpirationInSeconds = Integer.MAX_VALUE;
        }
        return descriptorExpirationInSeconds;
    }
}
