package com.garderen.portal.portlet.management.internal.managementspi;

import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.management.external.PortletAvailability;
import com.garderen.portal.portlet.management.external.PortletInvocationException;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletTimedOutException;
import com.garderen.portal.portlet.management.external.PortletUnavailableException;
import com.garderen.portal.portlet.management.external.invocationspi.PortletActionRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PortletActionResponse;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderResponse;
import com.garderen.portal.portlet.management.internal.managementspi.cache.CacheControl;

import java.util.Map;

/**
 * One portlet instance as its provider sees it. Only the render calls declare
 * PortletTimedOutException, so doAction cannot report a timeout through that exception. duplicate,
 * getCacheControl and getPortletCommunicationContext declare UnsupportedOperationException, so
 * callers must cope with providers that do not offer them. getCustomAuthorizationSpace and
 * getCustomPermissions report failures as AuthorizationSpaceException. save, delete, duplicate,
 * the request methods, getPortletAvailability and isSupported report storage failures as
 * PortletPersistenceException. isSupported may also raise PortletResourceNotFoundException instead
 * of returning false. getManager leads back to the PortletManagerSpi that can create, load, export
 * and import instances like this one.
 */
public interface
PortletSpi
{
    //
    // PortletManagerSpi getManager()
    //
    PortletManagerSpi getManager();

    //
    // String getID()
    //
    String getID();

    //
    // PortletTypeSpi getPortletTypeSpi()
    //
    PortletTypeSpi getPortletTypeSpi();

    //
    // PortletSpi duplicate()
    //
    PortletSpi duplicate() throws PortletPersistenceException, UnsupportedOperationException;

    //
    // void save()
    //
    void save() throws PortletPersistenceException;

    //
    // void delete()
    //
    void delete() throws PortletPersistenceException;

    //
    // void doAction(PortletActionRequest, PortletActionResponse)
    //
    void doAction(PortletActionRequest request, PortletActionResponse response) throws PortletUnavailableException, PortletInvocationException, PortletPersistenceException;

    /**
     * <p>
     * In the execution of doPreRender portion, a Portlet may perform data manipulation for the rendering later on in doRender.
     * An implementation should not assume that doRender will always follow doPreRender.
     * </p>
     *
     * @param request
     * @param response
     * @throws PortletUnavailableException
     * @throws PortletInvocationException
     * @throws PortletPersistenceException
     * @throws PortletTimedOutException
     */
    public void doPreRender(PortletRenderRequest request, PortletRenderResponse response) throws PortletUnavailableException, PortletInvocationException, PortletPersistenceException, PortletTimedOutException;

    //
    // void doRender(PortletRenderRequest, PortletRenderResponse)
    //
    void doRender(PortletRenderRequest request, PortletRenderResponse response) throws PortletUnavailableException, PortletInvocationException, PortletPersistenceException, PortletTimedOutException;

    //
    // PortletAvailability getPortletAvailability()
    //
    PortletAvailability getPortletAvailability() throws PortletPersistenceException;

    //
    // CacheControl getCacheControl()
    //
    CacheControl getCacheControl() throws UnsupportedOperationException;

    //
    // AuthorizationSpace getCustomAuthorizationSpace()
    //
    AuthorizationSpace getCustomAuthorizationSpace() throws AuthorizationSpaceException;

    //
    // Map getCustomPermissions()
    //
    Map getCustomPermissions() throws AuthorizationSpaceException;

    //
    // boolean isSupported(String, PortletMode)
    //
    boolean isSupported(String markupName, PortletMode portletMode) throws PortletPersistenceException, PortletResourceNotFoundException;

    //
    // PortletCommunicationContextSpi getPortletCommunicationContext()
    //
    PortletCommunicationContextSpi getPortletCommunicationContext() throws UnsupportedOperationException, PortletPersistenceException;
}
