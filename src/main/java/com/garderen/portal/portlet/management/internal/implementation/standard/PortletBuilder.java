package com.garderen.portal.portlet.management.internal.implementation.standard;

import com.ixrotia.uid.UIDException;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletProperties;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletServiceProvider;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.external.PortletTypeManager;
import com.garderen.portal.portlet.management.internal.implementation.provider.PortletServiceProviderRegistry;
import com.garderen.portal.portlet.management.internal.implementation.standard.legacy.StandardLegacyPortlet;

import java.io.InputStream;
import java.sql.Timestamp;

/**
 * This is a "fancy" factory that builds the appropriate Portlet depending on
 * the provider.
 */
public final class PortletBuilder {

    /**
     * Returns the singleton instance of the portlet builder.
     * @return the singleton instance.
     */
    public static synchronized PortletBuilder getInstance() {
        // Creates the single builder on the first call. The method is synchronized, so concurrent
        // first calls cannot create two builders.
        return instance == null ? (instance = new PortletBuilder()) : instance;
    }

    /**
     * Build and return a portlet, with timestamp.
     * @param UID the UID.
     * @param typeUID the type UID.
     * @param spID the service provider ID.
     * @param friendlyID the friendly ID.
     * @param title the title.
     * @param description the description.
     * @param createdDate the created date.
     * @param portletSpeciesName the name of the portlet.
     * @param width the width.
     * @param timeout the timeout.
     * @param chromeDisplayed is the chrome displayed?
     * @param published is it published?
     * @param selectable is it selectable?
     * @param kind the kind of portlet.
     * @throws PortletResourceNotFoundException if the provider cannot be
     *         found or the type cannot be found or the type's provider cannot
     *         be found.
     * @throws PortletPersistenceException if a generic exception occurs with
     *         the database.
     */
    public StandardPortlet buildPortlet(String UID, String typeUID, String spID, String friendlyID, String title, String description, Timestamp createdDate, String portletSpeciesName, int width, int timeout, boolean chromeDisplayed, boolean published, boolean selectable, String kind) throws PortletResourceNotFoundException, PortletPersistenceException {
        // typeUID is the key for the type lookup below. A null is reported as NullPointerException
        // rather than as a missing resource.
        if (typeUID==null) {
            throw new NullPointerException("PortletBuilder.buildPortlet(typeUID=NULL){}");
        }
        PortletType portletType = null;
        try {
            // A UIDException from the type lookup is rethrown as PortletResourceNotFoundException,
            // so callers see one checked type for an unknown type UID.
            portletType = (PortletType)PortletTypeManager.getInstance().getObjectFromUID(typeUID);
        } catch (UIDException uidex) {
            throw new PortletResourceNotFoundException(uidex);
        }
        // The provider comes from the resolved type, not from spID. The legacy flag on that
        // provider alone decides which class is built.
        PortletServiceProvider provider = portletType.getPortletServiceProvider();
        if (provider.isLegacyProvider()) {
            return new StandardLegacyPortlet(UID, typeUID, spID, friendlyID, title, description, createdDate, portletSpeciesName, width, timeout, chromeDisplayed, published, selectable, kind);
        } else {
            // This overload always passes null for the first argument and for the three object
            // arguments after kind, and false for the final flag.
            return new StandardPortlet(null, UID, typeUID, spID, friendlyID, title, description, createdDate, portletSpeciesName, width, timeout, chromeDisplayed, published, selectable, kind, null, null, null, false);
        }
    }

    /**
     * Build and return a standard portlet.
     * @param UID the UID.
     * @param spID the service provider ID.
     * @param friendlyID the friendly ID.
     * @param title the title.
     * @param description the description.
     * @param portletSpeciesName the species name.
     * @param width the width.
     * @param timeout the timeout.
     * @param chromeDisplayed is chrome displayed?
     * @param published is it published?
     * @param selectable is it selectable?
     * @param kind the kind of portlet.
     * @param customProperties The custom properties of the portlet.
     * @param providerOpaqueState The provider opaque state associated with the
     *        portlet.
     * @param serviceProviderName the name of the portlet service provider.
     * @throws PortletResourceNotFoundException if the provider cannot be
     *         found or the type cannot be found or the type's provider cannot
     *         be found.
     * @throws PortletPersistenceException if a generic exception occurs with
     *         the database.
     */
    public StandardPortlet buildPortlet(String UID, String spID, String friendlyID, String title, String description, String portletSpeciesName, int width, int timeout, boolean chromeDisplayed, boolean published, boolean selectable, String kind, PortletProperties customProperties, InputStream providerOpaqueState, String serviceProviderName) throws PortletResourceNotFoundException, PortletPersistenceException {
        // The provider here is found by name in the provider registry, not through a portlet type
        // as in the overload above.
        if (serviceProviderName==null) {
            throw new NullPointerException("PortletBuilder.buildPortlet(serviceProviderName=NULL){}");
        }
        PortletServiceProvider provider = PortletServiceProviderRegistry.getInstance().getPortletServiceProviderByName(serviceProviderName);
        // A name the registry cannot resolve is reported as IllegalArgumentException, not as
        // PortletResourceNotFoundException.
        if (provider==null) {
            throw new IllegalArgumentException("PortletBuilder.buildPortlet(){provider=NULL, portletSpeciesName did not resolve correctly.}");
        }
        if (provider.isLegacyProvider()) {
            return new StandardLegacyPortlet(UID, spID, friendlyID, title, description, portletSpeciesName, width, timeout, chromeDisplayed, published, selectable, kind, customProperties, providerOpaqueState, serviceProviderName);
        } else {
            return new StandardPortlet(UID, spID, friendlyID, title, description, portletSpeciesName, width, timeout, chromeDisplayed, published, selectable, kind, customProperties, providerOpaqueState, serviceProviderName);
        }
    }

    /**
     * Build and return a standard portlet using a source template.
     * @param templateToUse the template to use.
     * @throws PortletResourceNotFoundException if the provider cannot be
     *         found or the type cannot be found or the type's provider cannot
     *         be found.
     * @throws PortletPersistenceException if a generic exception occurs with
     *         the database.
     * @throws UIDException if a UID error occurs.
     */
    public StandardPortlet buildPortlet(Portlet templateToUse) throws PortletResourceNotFoundException, PortletPersistenceException, UIDException {
        if (templateToUse==null) {
            throw new NullPointerException("PortletBuilder.buildPortlet(templateToUse==NULL){}");
        }
        // The template's own provider picks the class, so the result keeps the legacy or
        // non-legacy form of its template.
        PortletServiceProvider provider = templateToUse.getPortletServiceProvider();
        if (provider.isLegacyProvider()) {
            return new StandardLegacyPortlet(templateToUse);
        } else {
            return new StandardPortlet(templateToUse);
        }
    }

    /**
     * Builds and returns a standard portlet.
     * @param portletType the type to use to build the portlet.
     * @throws PortletResourceNotFoundException if any resource cannot be found.
     * @throws PortletPersistenceException if any persistence error occurs.
     * @throws UIDException if a UID error occurs.
     */
    public StandardPortlet buildPortlet(PortletType portletType) throws PortletResourceNotFoundException, PortletPersistenceException, UIDException {
        if (portletType==null) {
            throw new NullPointerException("PortletBuilder.buildPortlet(portletType==NULL){}");
        }
        // The provider of the given type picks the class, as in the other overloads.
        PortletServiceProvider provider = portletType.getPortletServiceProvider();
        if (provider.isLegacyProvider()) {
            return new StandardLegacyPortlet(portletType);
        } else {
            return new StandardPortlet(portletType);
        }
    }

    /**
     * Set once by getInstance and only read or written inside that synchronized method.
     */
    private static PortletBuilder instance = null;
}
