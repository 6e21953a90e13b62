package com.garderen.portal.portlet.management.internal.implementation.standard.legacy;

import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletProperties;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletSpecies;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.external.util.DeterministicUIDMaker;
import com.garderen.portal.portlet.management.internal.PortletManagementAPI;
import com.garderen.portal.portlet.management.internal.implementation.PortletPropertyManagerInternal;
import com.garderen.portal.portlet.management.internal.implementation.standard.StandardPortlet;
import com.garderen.portal.portlet.management.internal.managementspi.PortletSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeSpi;
import com.garderen.portal.portlet.management.internal.managementspi.legacy.LegacyPortletAgent;
import com.garderen.portal.portlet.management.internal.managementspi.legacy.LegacyPortletSpi;
import com.garderen.portal.util.StringUtils;

import java.io.InputStream;
import java.sql.Timestamp;

/**
 * implements a <TT>Portlet</TT> instance (local) that is legacy portlet.
 */
public final class StandardLegacyPortlet extends StandardPortlet
{

    /**
     * Creates an instance from a portlet type.
     * 
     * @param portletType The type from which this portlet will be created.
     * @exception PortletResourceNotFoundException In the event that the requested
     *            resource was not found.
     * @exception PortletPersistenceException Unexpected persistence conditions.
     */
    public StandardLegacyPortlet(PortletType portletType)
            throws PortletResourceNotFoundException, PortletPersistenceException
    {
        super(portletType);
    }

    /**
     * Construct a StandardLegacyPortlet from a Portlet.
     * 
     * @param portlet The Portlet from which the portlet instance resp. its instance data
     *            are obtained.
     * @throws PortletResourceNotFoundException In the event that the requested resource
     *             was not found.
     * @throws PortletPersistenceException Unexpected persistence conditions.
     */
    public StandardLegacyPortlet(Portlet portlet)
            throws PortletResourceNotFoundException, PortletPersistenceException
    {
        super(portlet);
    }

    /**
     * Constructs a <TT>StandardPortlet</TT> instance.
     *
     * @param UID The instance's existing UID.
     * @param spID The instance's service provider specific identifier.
     * @param friendlyID An optional friendly identifier that may be used by certain
     *            clients of this API; may be null.
     * @param title The instance's title; non-empty, not null.
     * @param description The instance's description; may be null or empty.
     * @param portletSpeciesName The portlet's species name.
     * @param width The instance's width in pixels ? 0.
     * @param timeout The instance's timeout in minutes ? 0.
     * @param chromeDisplayed The displayed/not displayed toggle.
     * @param published The instance's published/not published toggle.
     * @param selectable The instance's selectable/not selectable toggle.
     * @param portletKind The kind of portlet, either values of <TT>REMOTE</TT> or
     *            <TT>LOCAL</TT>.
     * @param customProperties The PortletProperties object.
     * @param providerOpaqueState The instance's opaque state that's used by the
     *            underlying service provider implementation.
     * @param serviceProviderName Explicit service provider name.
     * @throws PortletResourceNotFoundException If requested resource was not found. In
     *             this case the given service provider ID is not registered in this
     *             system.
     * @throws PortletPersistenceException Persistence irregularities not related to
     *             programming. The reasons are defined in the message.
     */
    public StandardLegacyPortlet(String UID, String spID, String friendlyID,
            String title, String description, String portletSpeciesName, int width,
            int timeout, boolean chromeDisplayed, boolean published, boolean selectable,
            String portletKind, PortletProperties customProperties,
            java.io.InputStream providerOpaqueState, String serviceProviderName)
            throws PortletResourceNotFoundException, PortletPersistenceException
    {
        super(UID, spID, friendlyID, title, description, portletSpeciesName, width,
                timeout, chromeDisplayed, published, selectable, portletKind,
                customProperties, providerOpaqueState, serviceProviderName);
    }

    /**
     * Constructs an instance without an SPI. This constructor adds the creation date
     * to the base constructor.
     * 
     * @param UID The instance's existing UID.
     * @param typeUID The instance's portlet type UID.
     * @param spID The instance's service provider specific identifier.
     * @param friendlyID An optional friendly identifier that may be used by certain
     *            clients of this API; may be null.
     * @param title The instance's title; non-empty, not null.
     * @param description The instance's description; may be null or empty.
     * @param portletSpeciesName The portlet's species name.
     * @param width The instance's width in pixels ? 0.
     * @param timeout The instance's timeout in minutes ? 0.
     * @param chromeDisplayed The displayed/not displayed toggle.
     * @param published The instance's published/not published toggle.
     * @param selectable The instance's selectable/not selectable toggle.
     * @param portletKind The kind of portlet, either values of <TT>REMOTE</TT> or
     *            <TT>LOCAL</TT>.
     * @param creationDate The instance's creation date.
     * @throws PortletResourceNotFoundException If the portlet type could not be located.
     * @throws PortletPersistenceException If the portlet type could not be located for
     *             persistence reasons. The reasons are defined in the message
     */
    public StandardLegacyPortlet(String UID, String typeUID, String spID,
            String friendlyID, String title, String description, Timestamp creationDate,
            String portletSpeciesName, int width, int timeout, boolean chromeDisplayed,
            boolean published, boolean selectable, String portletKind)
            throws PortletResourceNotFoundException, PortletPersistenceException
    {
        // Passes no SPI and null for the remaining trailing arguments. This builds an instance
        // from stored fields alone, for example when loading from persistence.
        super(null, UID, typeUID, spID, friendlyID, title, description, creationDate,
                portletSpeciesName, width, timeout, chromeDisplayed, published,
                selectable, portletKind, null, null, null, false);
    }

    /**
     * Turn PortletSpi into Portlet from the legacy implementation.
     * 
     * @param portletSpi the portlet instance SPI.
     * @param portletType the portlet type.
     * @exception PortletResourceNotFoundException resource was not found.
     * @exception PortletPersistenceException persistence irregularities not related to
     *            the programming.
     */
    public StandardLegacyPortlet(LegacyPortletSpi portletSpi, PortletType portletType)
            throws PortletResourceNotFoundException, PortletPersistenceException
    {
        // The UID is derived from the legacy SPI's ID rather than generated, so the same legacy
        // portlet always yields the same UID. Title and description are cut to 255 characters; the
        // timeout is fixed at 20, published starts false, the creation date is null, and the kind
        // is REMOTE or LOCAL depending on whether the type's provider is remote.
        super(portletSpi, DeterministicUIDMaker.getInstance().makeUID(portletSpi.getID()),
                portletType.getUID(), portletSpi.getID(), portletSpi.getFriendlyID(),
                StringUtils.truncate(portletSpi.getTitle(), DBDictionary.SIZE_OF_TABLE_PORTLETS_COLUMN_TITLE, true), StringUtils
                        .truncate(portletSpi.getDescription(), DBDictionary.SIZE_OF_TABLE_PORTLETS_COLUMN_DESCRIPTION, true), null,
                PortletSpecies.STANDARD_PORTLET.getName(), portletSpi.getWidth(), DEFAULT_TIMEOUT,
                portletSpi.isChromeDisplayed(), false, portletSpi.isSelectable(),
                (portletType.getPortletServiceProvider().isRemoteProvider()) ? StandardPortlet.PortletKind.REMOTE
                        .getName()
                        : StandardPortlet.PortletKind.LOCAL.getName(), null, null, null,
                false);
    }

    /**
     * Gets the instance's width.
     * 
     * @return The width in pixels.
     */
    public int getWidth()
    {
        // Width, selectable, chrome and properties are read from the SPI, not from base class
        // fields. Values set only on the base class would not show here.
        return ((LegacyPortletSpi) portletSpi).getWidth();
    }

    /**
     * Gets the property value associated with <TT>key</TT>.
     * 
     * @param key The key whose value is to be retrieved. Must be non-null.
     * @return The property value; may be null.
     * @throws NullPointerException If key is null.
     */
    public String getProperty(String key)
    {
        if (key == null)
        {
            throw new NullPointerException(
                    "StandardLegacyPortlet.getProperty(key==NULL){}");
        }

        return ((LegacyPortletSpi) portletSpi).getProperty(key);
    }

    /**
     * Indicates whether it is OK to attempt to configure the portlet, e.g. through the
     * Studio.
     * 
     * @return A Boolean value indicating whether the portlet should be selectable.
     */
    public boolean isSelectable()
    {
        return ((LegacyPortletSpi) portletSpi).isSelectable();
    }

    /**
     * Indicates whether the portlet chrome should be displayed.
     * 
     * @return A Boolean value indicating whether the portlet chrome should be displayed.
     */
    public boolean isChromeDisplayed()
    {
        return ((LegacyPortletSpi) portletSpi).isChromeDisplayed();
    }

    /**
     * Sets the instance's title.
     * 
     * @param title The desired title: non-empty, not null.
     * @throws IllegalArgumentException Invalid title.
     */
    public void setTitle(String title)
    {
        // The base class is updated first. If it rejects the title and throws, the SPI is left
        // unchanged.
        super.setTitle(title);
        ((LegacyPortletSpi) portletSpi).setTitle(title);
    }

    /**
     * Sets the instance's description.
     * 
     * @param description The desired description; may be empty or null.
     */
    public void setDescription(String description)
    {
        // The description is kept on both the base class and the SPI so that the two stay in step.
        super.setDescription(description);
        ((LegacyPortletSpi) portletSpi).setDescription(description);
    }

    /**
     * Set the portlet instance's optional friendly identifier, both on this instance
     * and on the legacy portlet SPI.
     *
     * @param friendlyID the friendly ID.
     */
    public void setFriendlyID(String friendlyID)
    {
        // The friendly ID is set on the base class first and then mirrored to the SPI, in the same
        // order as setTitle.
        super.setFriendlyID(friendlyID);
        ((LegacyPortletSpi) portletSpi).setFriendlyID(friendlyID);
    }

    /**
     * Sets whether it is OK to attempt to configure the portlet, e.g. through the Studio.
     * 
     * @param newValue The Boolean value indicating whether the portlet should be
     *            selectable in Studio.
     */
    public void setSelectable(boolean newValue)
    {
        ((LegacyPortletSpi) portletSpi).setSelectable(newValue);
    }

    /**
     * Set whether the portlet chrome should be displayed.
     * 
     * @param newValue The Boolean value indicating whether the portlet chrome should be
     *            displayed.
     */
    public void setChromeDisplayed(boolean newValue)
    {
        ((LegacyPortletSpi) portletSpi).setChromeDisplayed(newValue);
    }

    /**
     * Sets the instance's width in pixels.
     * 
     * @param widthInPixels The desired portlet width. (>= 0).
     * @throws IllegalArgumentException Invalid width.
     */
    public void setWidth(int widthInPixels)
    {
        // A negative width is rejected before the SPI is touched.
        if (widthInPixels < 0)
        {
            throw new IllegalArgumentException(
                    "StandardLegacyPortlet.setWidth(widthInPixels<0)");
        }

        ((LegacyPortletSpi) portletSpi).setWidth(widthInPixels);
    }

    /**
     * Stores the value associated with key, replacing any existing association.
     * 
     * @param key The key whose value is to be set. Must be non-null.
     * @param value The value to be stored.
     * @throws NullPointerException If key is null.
     */
    public void setProperty(String key, String value)
    {
        if (key == null)
        {
            throw new NullPointerException(
                    "StandardLegacyPortlet.setProperty(key=NULL,value){}");
        }

        ((LegacyPortletSpi) portletSpi).setProperty(key, value);
    }

    /** Create portlet instance while the legacy portlet agent is suspended. */
    protected PortletSpi doProviderCreate(PortletTypeSpi portletTypeSPI)
            throws PortletPersistenceException, PortletResourceNotFoundException
    {
        // Every provider operation below follows the same pattern. If suspend() returns false, the
        // operation is skipped entirely, and the create, duplicate and import methods return null.
        // Callers must handle that null.
        PortletSpi result = null;
        LegacyPortletAgent lpa = LegacyPortletAgent.getInstance();
        if (lpa.suspend())
        {
            try
            {
                result = super.doProviderCreate(portletTypeSPI);
            }
            finally
            {
                // resume() runs in finally so the agent is never left suspended when the provider
                // call throws.
                lpa.resume();
            }
        }
        return result;
    }

    /** Duplicate portlet instance while the legacy portlet agent is suspended. */
    protected PortletSpi doProviderDuplicate() throws PortletPersistenceException
    {
        PortletSpi result = null;
        LegacyPortletAgent lpa = LegacyPortletAgent.getInstance();
        // On a failed suspend, null is returned here without a duplicate being attempted.
        if (lpa.suspend())
        {
            try
            {
                result = super.doProviderDuplicate();
            }
            finally
            {
                lpa.resume();
            }
        }
        return result;
    }

    /** Save portlet instance while the legacy portlet agent is suspended. */
    protected void doProviderSave() throws PortletPersistenceException
    {
        LegacyPortletAgent lpa = LegacyPortletAgent.getInstance();
        // If suspend() returns false, the save silently does nothing and no exception is raised.
        if (lpa.suspend())
        {
            try
            {
                super.doProviderSave();
            }
            finally
            {
                lpa.resume();
            }
        }
    }

    /** Delete portlet instance while the legacy portlet agent is suspended. */
    protected void doProviderDelete() throws PortletPersistenceException
    {
        LegacyPortletAgent lpa = LegacyPortletAgent.getInstance();
        // If suspend() returns false, the delete silently does nothing and no exception is raised.
        if (lpa.suspend())
        {
            try
            {
                super.doProviderDelete();
            }
            finally
            {
                lpa.resume();
            }
        }
    }

    /** Import portlet instance while the legacy portlet agent is suspended. */
    protected PortletSpi doProviderImport(InputStream providerOpaqueState)
            throws PortletPersistenceException, PortletResourceNotFoundException
    {
        PortletSpi result = null;
        LegacyPortletAgent lpa = LegacyPortletAgent.getInstance();
        // On a failed suspend, the stream is not read and null is returned.
        if (lpa.suspend())
        {
            try
            {
                result = super.doProviderImport(providerOpaqueState);
            }
            finally
            {
                lpa.resume();
            }
        }
        return result;
    }

    /**
     * Gets the properties backed by the legacy portlet SPI.
     *
     * @return The as-needed instantiated PortletProperties object.
     */
    public PortletProperties getProperties()
    {
        // Each call returns a new properties object backed by this portlet's SPI. Changes made
        // through it go straight to the SPI, and nothing is cached on this instance.
        PortletManagementAPI managementAPI = PortletManagementAPI.getInstance();
        PortletPropertyManagerInternal propertyImplementation = managementAPI
                .getPortletPropertyImplementation();
        return propertyImplementation
                .createPortletProperties((LegacyPortletSpi) portletSpi);
    }

}
