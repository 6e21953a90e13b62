/*
 * Holds the identity of one portlet instance, namely its application name, portlet name and
 * portlet ID, and creates the per-request retrieval, insertion and invalidation controls that read
 * that identity back from it. Each control object is new per call. The CacheNotifierImpl built in
 * the constructor is shared by every invalidation control created from this instance, so keys
 * registered with it stay visible to later invalidation lookups.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.jsr.cache;

import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderResponse;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRequest;
import com.garderen.portal.portlet.management.internal.managementspi.cache.CacheControl;
import com.garderen.portal.portlet.management.internal.managementspi.cache.CacheInsertionControl;
import com.garderen.portal.portlet.management.internal.managementspi.cache.CacheInvalidationControl;
import com.garderen.portal.portlet.management.internal.managementspi.cache.CacheNotifier;
import com.garderen.portal.portlet.management.internal.managementspi.cache.CacheRetrievalControl;

public class CacheControlImpl implements CacheControl {

    private String applicationName;

    private String portletName;

    private String portletID;

    private CacheNotifier cacheNotifier;

    /**
     * All three identity values are required; the control objects created later read them back and
     * check them again.
     */
    public CacheControlImpl(String applicationName, String portletName,
            String portletID) {
        if (applicationName == null) {
            throw new NullPointerException(
                    "CacheControlImpl.CacheControlImpl(applicationName==NULL,portletName,portletID");
        }

        if (portletName == null) {
            throw new NullPointerException(
                    "CacheControlImpl.CacheControlImpl(applicationName,portletName==NULL,portletID){}");
        }

        if (portletID == null) {
            throw new NullPointerException(
                    "CacheControlImpl.CacheControlImpl(applicationName,portletName,portletID==NULL){}");
        }

        this.applicationName = applicationName;
        this.portletName = portletName;
        this.portletID = portletID;
        // One notifier per instance; CacheInvalidationControlImpl casts the result of
        // getCacheNotifier to CacheNotifierImpl, so this field must keep holding that class.
        this.cacheNotifier = new CacheNotifierImpl();
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getPortletName() {
        return portletName;
    }

    public String getPortletID() {
        return portletID;
    }

    /**
     * @see CacheControl#getRetrievalControl(PortletRenderRequest)
     */
    public CacheRetrievalControl getRetrievalControl(
            PortletRenderRequest portletRenderRequest) {

        if (portletRenderRequest == null) {
            throw new NullPointerException(
                    "CacheControlImpl.getRetrievalControl(portletRenderRequest==NULL){}");
        }

        // A retrieval control queries the portlet container's descriptor while it is built, so
        // each call repeats that lookup.
        CacheRetrievalControl cacheRetrievalControl = new CacheRetrievalControlImpl(
                this, portletRenderRequest);
        return cacheRetrievalControl;
    }

    /**
     * @see CacheControl#getInsertionControl(PortletRenderRequest,PortletRenderResponse)
     */
    public CacheInsertionControl getInsertionControl(
            PortletRenderRequest portletRenderRequest,
            PortletRenderResponse portletRenderResponse) {

        // Both request and response are checked here; the insertion control reads the expiration
        // time from the response.
        if (portletRenderRequest == null) {
            throw new NullPointerException(
                    "CacheControlImpl.getInsertionControl(portletRenderRequest==NULL,portletRenderResponse){}");
        }

        if (portletRenderResponse == null) {
            throw new NullPointerException(
                    "CacheControlImpl.getInsertionControl(portletRenderResponse==NULL){}");
        }

        CacheInsertionControl cacheInsertionControl = new CacheInsertionControlImpl(
                this, portletRenderRequest, portletRenderResponse);
        return cacheInsertionControl;
    }

    /**
     * @see CacheControl#getInvalidationControl(PortletRequest,boolean)
     */
    public CacheInvalidationControl getInvalidationControl(
            PortletRequest portletRequest, boolean isActionRequest) {

        // Only the request is checked; the flag is passed to the control unchanged.
        if (portletRequest == null) {
            throw new NullPointerException(
                    "CacheControlImpl.getInvalidationControl(portletRequest==NULL,isRequest){}");
        }
        CacheInvalidationControl cacheInvalidationControl = new CacheInvalidationControlImpl(
                this, portletRequest, isActionRequest);
        return cacheInvalidationControl;
    }

    /**
     * @see CacheControl#getCacheNotifier()
     */
    public CacheNotifier getCacheNotifier() {
        // Returns the same notifier on every call, so keys put through it and invalidation lookups
        // meet in one map.
        return cacheNotifier;
    }

}
