package com.garderen.portal.portlet.management.internal.implementation.provider.jsr.cache;

import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationInfo;
import com.garderen.portal.portlet.jsrcontainer.external.PortletContainer;
import com.garderen.portal.portlet.jsrcontainer.external.PortletContainerFactory;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderRequest;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.deployment.PortletApplicationDecorator;
import com.garderen.portal.portlet.management.internal.managementspi.cache.CacheRetrievalControl;

/**
 * Tells the cache whether a stored render response may be served for this request, and under which
 * key.
 */
public class CacheRetrievalControlImpl implements CacheRetrievalControl {

    private boolean retrievable;

    private JsrPortletCacheKey cacheKey;

    /**
     * Creates a new CacheRetrievalControl that is constructed from the portlet
     * application name, portlet name and portlet ID of the given control and
     * from the given portlet render request. The state of the request is only
     * read in this constructor.
     * 
     * @param cacheControlImpl
     *            the parent control instance from where we can retrieve portlet
     *            instance information.
     * @param portletRenderRequest
     *            The portlet request used to build the cache key.
     */
    public CacheRetrievalControlImpl(CacheControlImpl cacheControlImpl,
            PortletRenderRequest portletRenderRequest) {

        if (cacheControlImpl == null) {
            throw new NullPointerException(
                    "CacheRetrievalControlImpl.CacheRetrievalControlImpl(cacheControlImpl==NULL,portletRenderRequest){}");
        }

        if (portletRenderRequest == null) {
            throw new NullPointerException(
                    "CacheRetrievalControlImpl.CacheRetrievalControlImpl(jsrPortletUID,portletRenderRequest==NULL){}");
        }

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

        // The key is built even when the control is not retrievable, so getKey never returns null.
        cacheKey = new JsrPortletCacheKey(portletID, portletRenderRequest);

        /*
         * Not retrievable when the application is not in the portlet container
         * or caching is disabled for the portlet.
         */
        PortletContainerFactory portletContainerFactory = PortletContainerFactory
                .getInstance();
        PortletContainer portletContainer = portletContainerFactory
                .getPortletContainer();
        // Checking applicationExists first avoids asking for the info of an undeployed
        // application. An absent application simply makes the control not retrievable.
        if (portletContainer.applicationExists(applicationName)) {

            // retrieve the descriptor from the portlet container
            PortletApplicationInfo portletApplicationInfo = portletContainer
                    .getApplicationInfo(applicationName);
            PortletApplicationDecorator portletApplicationDecorator = new PortletApplicationDecorator(
                    portletApplicationInfo);
            // Retrieval uses the same per-portlet isCacheEnabled flag as the insertion control, so
            // reads and inserts agree for a deployed application.
            retrievable = portletApplicationDecorator.isCacheEnabled(portletName);
        } else {
            // The application was not found in the portlet container, so this
            // instance is not retrievable.
            retrievable = false;
        }
    }

    /**
     * @see CacheRetrievalControl#isRetrievable()
     */
    public boolean isRetrievable() {
        // This is fixed when the control is built; later descriptor changes do not affect this
        // instance.
        return retrievable;
    }

    /**
     * @see CacheRetrievalControl#getKey()
     */
    public Object getKey() {
        return cacheKey;
    }
}
