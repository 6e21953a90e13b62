package com.garderen.portal.portlet.management.external.extension.wsrp;

import com.garderen.portal.portlet.management.external.PortletApplication;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.external.PortletUnavailableException;

/**
 * A class that represents an internal Portlet Type definition of the WSRP provider.
 * <p/>
 * While the WSRP Provider in the Portlet Management API might hold much more internal data, the intent of this interface and its methods is to
 * provide a concise and simple usage context for the Portlet Builder.
 *
 */
public interface WsrpPortletType {


    /**
     * Provides the wrapped Portlet Type definition.
     *
     * @return The wrapped Portlet Type definition. Not <code>null</code>.
     */
    public PortletType getPortletType();


    /**
     * Provides the corresponding Portlet Application for this Portlet Type definition.
     *
     * @return The Portlet Application that corresponds to this Portlet Type definition. Not <code>null</code>.
     */
    public PortletApplication getPortletApplication() throws PortletPersistenceException;


    /**
     * Provides access to the Portlet Type's local name.
     *
     * @return The Portlet Type's local name. Might be <code>null</code>.
     */
    public String getName();


    /**
     * Provides flag that states whether this Portlet Type definition is visible for wiring.
     *
     * @return Flag that states whether this Portlet Type definition is visible for wiring.
     */
    public boolean getIsVisible();


    /**
     * Updates the availability on provider side. For this operation, it is important that the operation
     * {@link WsrpPortletManager#getPortletType(com.garderen.portal.portlet.management.external.PortletType)} has
     * been used at least once for the given Portlet Type definition, so the agent has been
     * installed. Furthermore, this instance must be the one with the wrapped object reference of the given Portlet Type.
     * In any other case, this method has no effect.
     */
    public void updateAvailability();


    /**
     * Provides the localized title of the WSRP Portlet Builder application. The implementation is allowed to examine the Publish Information
     * and to retrieve the corresponding Portlet Definition for the provided Portlet Type Entity.
     *
     * @return Not <code>null</code> and non-empty title of the (calendar) Locale specified within the Publish Information of
     *         the current ExecutionContext
     * @throws IllegalStateException            if one of the following conditions occurs:<br> - no unique Portlet Definition found for the
     *                                          given Portlet Type
     * @throws PortletUnavailableException      if no valid WSDL has been found/parsed for the given PortletType to determine the name of the
     *                                          corresponding Portlet Definition.
     * @throws PortletPersistenceException      invokes {@link WsrpPortletManager#getPortletType(com.garderen.portal.portlet.management.external.PortletType)}
     *                                          in order to retrieve the required Portlet Type internal entity in case it cannot be
     *                                          examined otherwise.
     */
    public String getBuilderApplicationTitle() throws IllegalStateException, PortletUnavailableException, PortletPersistenceException;

}
