package com.garderen.portal.portlet.management.internal.implementation.standard;

import com.garderen.portal.cache.Cache;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.internal.implementation.PortletTypeManagerInternal;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeSpi;

import java.util.List;
import java.util.Set;

/**
 * A stateless facade: every method delegates to static methods on StandardPortletType, which owns
 * the lookup, delete and cache logic. It is a singleton only so that callers reach it through one
 * shared instance.
 */
public class StandardPortletTypeManager implements PortletTypeManagerInternal
{
    /**
     * singleton This is the singleton instance.
     */
    private static StandardPortletTypeManager singleton;

    /**
     * getInstance Gets the singleton instance.
     * 
     * @return StandardPortletTypeManager - the singleton instance.
     */
    public static synchronized StandardPortletTypeManager getInstance()
    {
        // The method is synchronized on the class, so only one instance is ever created even on
        // concurrent first calls.
        if (singleton == null)
        {
            singleton = new StandardPortletTypeManager();
        }
        return singleton;
    }

    /**
     * <p>
     * Constructor.
     * </p>
     */
    private StandardPortletTypeManager()
    {
        super();
    }

    /**
     * <p>
     * Gets a portlet type by UID.
     * </p>
     *
     * @param UID - The UID of the portlet type.
     * @return PortletType The portlet type.
     * @exception PortletResourceNotFoundException If requested resource was not found.
     * @exception PortletPersistenceException If the attempt to retrieve the portlet type
     *            failed for persistence reasons. The reasons are defined in the message.
     */
    public PortletType getPortletTypeByUID(String UID)
            throws PortletResourceNotFoundException, PortletPersistenceException
    {
        // The boolean chooses what the string is matched against: true here for a type UID, false
        // in getPortletTypeBySpID for a service provider ID. Swapping it would look up by the
        // wrong identifier.
        return StandardPortletType.getPortletType(UID, true);
    }

    /**
     * <p>
     * Gets a portlet type by service provider spID.
     * </p>
     *
     * @param providerUID The Service Provider UID of the portlet type.
     * @return PortletType The portlet type.
     * @exception PortletResourceNotFoundException If requested resource was not found.
     * @exception PortletPersistenceException If the attempt to retrieve the portlet type
     *            failed for persistence reasons. The reasons are defined in the message.
     */
    public PortletType getPortletTypeBySpID(String providerUID)
            throws PortletResourceNotFoundException, PortletPersistenceException
    {
        // The same lookup as getPortletTypeByUID but with false, so providerUID is treated as a
        // service provider ID.
        return StandardPortletType.getPortletType(providerUID, false);
    }

    /**
     * <p>
     * Gets a portlet type UID by service provider spID.
     * </p>
     *
     * @param providerUID The Service Provider UID of the portlet type.
     * @return portlet type uid.
     * @exception PortletResourceNotFoundException If requested resource was not found.
     * @exception PortletPersistenceException If the attempt to retrieve the portlet type
     *            failed for persistence reasons. The reasons are defined in the message.
     */
    public String getPortletTypeUIDBySpID(String providerUID)
            throws PortletResourceNotFoundException, PortletPersistenceException
    {
        // This returns only the UID string, for callers that need the type's identity without the
        // PortletType object.
        return StandardPortletType.getPortletTypeUIDBySpID(providerUID);
    }

    /**
     * <p>
     * Gets a portlet type by SPI Object.
     * </p>
     *
     * @param providerSPI The SPI of the portlet type.
     * @return PortletType The portlet type.
     * @exception PortletResourceNotFoundException If requested resource was not found.
     * @exception PortletPersistenceException If the attempt to retrieve the portlet type
     *            failed for persistence reasons. The reasons are defined in the message.
     */
    public PortletType getPortletTypeBySpi(PortletTypeSpi providerSPI)
            throws PortletResourceNotFoundException, PortletPersistenceException
    {
        return StandardPortletType.getPortletType(providerSPI);
    }

    /**
     * <p>
     * Deletes a portlet type.
     * </p>
     *
     * @param providerUID The SpID for the portlet type.
     * @exception PortletPersistenceException If the attempt to delete the portlet type
     *            failed for persistence reasons. The reasons are defined in the message
     */
    public void deletePortletTypeBySpID(String providerUID)
            throws PortletPersistenceException
    {
        // Deletion is keyed by service provider ID, not by portlet type UID.
        StandardPortletType.deleteObjectBySpID(providerUID);
    }

    /**
     * <p>
     * Gets a list of registered portlet types.
     * </p>
     * 
     * @param role The role.
     * 
     * @return Set of portlet type IDs.
     * @exception PortletPersistenceException If the attempt to retrieve the portlet type
     *            IDs failed for persistence reasons. The reasons are defined in the message.
     */
    public Set getRegisteredPortletTypeIDs(String role) throws PortletPersistenceException
    {
        return StandardPortletType.getRegisteredPortletTypeIDs(role);
    }

    /**
     * <p>
     * Create a PortletType.
     * </p>
     * 
     * @param spID - The service Provider ID for the portlet type.
     * @param UID - The portlet type's UID.
     * @param allowedRoles The roles that have access to this portlet type.
     * @param providerSPI PortletTypeSpi.
     * @return The associated PortletType for the PortletTypeSPI.
     * @exception PortletResourceNotFoundException If requested resource was not found.
     */
    public PortletType createPortletType(String spID, String UID, List allowedRoles,
            PortletTypeSpi providerSPI) throws PortletResourceNotFoundException
    {
        // The type is built directly from the arguments; this method does not look it up first.
        return new StandardPortletType(spID, UID, allowedRoles, providerSPI);
    }

    /**
     * <p>
     * Return the cache associated with this object.
     * </p>
     * 
     * @return Cache of the object.
     */
    public Cache getCache()
    {
        // This exposes the cache StandardPortletType uses for its lookups, so callers that
        // invalidate it affect every lookup made through this manager.
        return StandardPortletType.getPortletTypeCache();
    }

}
