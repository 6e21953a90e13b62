/*
 * Lets service providers register, update and remove portlet types, and list the IDs of types
 * registered under a provider manager, through one shared agent. Each public operation checks its
 * required arguments and then does its work only when suspend() returns true. That work gets the
 * type manager from PortletManagementAPI, delegates to it, and calls resume() in a finally block.
 * Registration looks up the type by its SPI and updates it, or creates and saves a new one when
 * that lookup throws not-found. When suspend() returns false, the mutating calls do nothing and
 * the ID query returns an empty set.
 */
package com.garderen.portal.portlet.management.internal.managementspi;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.internal.PortletManagementAPI;
import com.garderen.portal.portlet.management.internal.implementation.PortletTypeInternal;
import com.garderen.portal.portlet.management.internal.implementation.PortletTypeManagerInternal;
import com.garderen.portal.portlet.management.internal.implementation.provider.PortletServiceProviderRegistry;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

//
// class PortletTypeAgent
//
public final class
PortletTypeAgent extends SuspendableAgent
{
    /**
     * Logger for this agent. The Class argument is resolved through classForName on first use and kept
     * in the static field below.
     */
    private static final LogWrapper LOG = new LogWrapper((PortletTypeAgent.portletTypeAgentClass == null ?
        (PortletTypeAgent.portletTypeAgentClass = classForName("com.garderen.portal.portlet.management.internal.managementspi.PortletTypeAgent")) : PortletTypeAgent.portletTypeAgentClass), "com.garderen.portal.portlet.management.internal.maangementspi");
    /**
     * Created lazily by getInstance and only assigned under that method's class lock.
     */
    private static PortletTypeAgent instance = null;
    public static final int MAX_TITLE_LENGTH = 80;
    public static final int MAX_DESCRIPTON_LENGTH = 255;
    public static final int MAX_KEYWORD_LENGTH = 255;

    //
    // getInstance
    //
    public static synchronized PortletTypeAgent getInstance()
    {
        // Creates the agent on the first call. Because the method is synchronized, two concurrent
        // first calls cannot create two agents.
        return instance == null ? instance = new PortletTypeAgent() : instance;
    }

    //
    // void registerPortletType(String, String, List, PortletTypeSpi)
    //
    public void registerPortletType(String title, String description, List keywords, PortletTypeSpi portletTypeSpi) throws com.garderen.portal.portlet.management.external.PortletPersistenceException
    {
        // Title and SPI are checked before suspend(), so a null argument fails at once without
        // suspending. Description and keywords may be null and are passed on unchecked.
        if (title == null) throw new NullPointerException("PortletTypeAgent.registerPortletType(title=NULL,description,keywords,portletTypeSpi){}");

        if (portletTypeSpi == null) throw new NullPointerException("PortletTypeAgent.registerPortletType(title,description,keywords,portletTypeSpi=NULL){}");

        // When suspend() returns false, registration is skipped silently with no exception.
        if (suspend())
        {
            PortletManagementAPI portletManagementAPI = PortletManagementAPI.getInstance();

            PortletTypeManagerInternal portletTypeManagerInternal = portletManagementAPI.getPortletTypeImplementation();

            try
            {
                PortletType portletType = portletTypeManagerInternal.getPortletTypeBySpi(portletTypeSpi);

                // A type already bound to this SPI is overwritten with the new title, description
                // and keywords, then saved through save(false).
                updatePortletType(portletType, title, description, keywords);

            } // catch not found
            catch(PortletResourceNotFoundException prnfex)
            {
                PortletType portletType = null;

                try
                {
                    // Reached when the SPI has no type yet. The new type is saved with save(true),
                    // unlike the update path, which uses save(false).
                    portletType = portletTypeManagerInternal.createPortletType(title, description, keywords, portletTypeSpi);

                } // catch not found
                catch(PortletResourceNotFoundException prnfexInner)
                {
                    // A second not-found here means no service provider matches the SPI. It is
                    // turned into an unchecked IllegalArgumentException instead of the checked
                    // not-found exception.
                    throw new IllegalArgumentException("PortletTypeAgent.registerPortletType(title,description,keywords,portletTypeSpi=INVALID.){Cannot Find service provider for specified portletTypeSpi}");
                }

                ((PortletTypeInternal)portletType).save(true);
            }
            finally
            {
                // Runs on every exit after a successful suspend(), including when creation or
                // saving throws.
                resume();
            }
        }
    }

    //
    // void updatePortletType(String, String, List, PortletTypeSpi)
    //
    public void updatePortletType(String title, String description, List keywords, PortletTypeSpi portletTypeSpi) throws PortletResourceNotFoundException, PortletPersistenceException
    {
        if (title == null) throw new NullPointerException("PortletTypeAgent.updatePortletType(title=NULL,description,keywords,portletTypeSpi){}");

        if (portletTypeSpi == null) throw new NullPointerException("PortletTypeAgent.updatePortletType(tile,description,keywords,portletTypeSpi=NULL){}");

        if (suspend())
        {
            try
            {
                PortletManagementAPI portletManagementAPI = PortletManagementAPI.getInstance();

                PortletTypeManagerInternal portletTypeManagerInternal = portletManagementAPI.getPortletTypeImplementation();

                // Unlike registration, a missing type is not created here;
                // PortletResourceNotFoundException propagates to the caller.
                PortletType portletType = portletTypeManagerInternal.getPortletTypeBySpi(portletTypeSpi);

                updatePortletType(portletType, title, description, keywords);
            }
            finally
            {
                resume();
            }
        }
    }

    //
    // void updatePortletType(PortletType, String, String, List)
    //
    private void updatePortletType(PortletType portletType, String title, String description, List keywords) throws PortletPersistenceException
    {
        // Shared helper for registration and update. It does not call suspend() itself, because
        // its callers already did, and it writes title, description and keywords before a single
        // save(false).
        if (portletType == null) throw new NullPointerException("PortletTypeAgent.updatePortletType(portletType=NULL,title,description,keywords){}");

        if (title == null) throw new NullPointerException("PortletTypeAgent.updatePortletType(portletType,title=NULL,description,keywords){}");

        ((PortletTypeInternal)portletType).setTitle(title);

        ((PortletTypeInternal)portletType).setDescription(description);

        ((PortletTypeInternal)portletType).setKeywords(keywords);

        ((PortletTypeInternal)portletType).save(false);
    }

    //
    // void deregisterPortletType(String)
    //
    public void deregisterPortletType(String spID) throws PortletPersistenceException
    {
        if (spID == null) throw new NullPointerException("PortletTypeAgent.deregisterPortletType(spID=NULL){}");

        if (suspend())
        {
            try
            {
                PortletManagementAPI portletManagementAPI = PortletManagementAPI.getInstance();

                PortletTypeManagerInternal portletTypeManagerInternal = portletManagementAPI.getPortletTypeImplementation();

                // Deletion is keyed by the service provider ID string, not by an SPI object.
                portletTypeManagerInternal.deletePortletTypeBySpID(spID);
            }
            finally
            {
                resume();
            }
        }
    }

    //
    // Set getRegisteredPortletTypeIDs(PortletTypeManagerSpi)
    //
    public Set getRegisteredPortletTypeIDs(PortletTypeManagerSpi portletTypeManagerSpi) throws PortletPersistenceException, PortletResourceNotFoundException
    {
        if (portletTypeManagerSpi == null) throw new NullPointerException("PortletTypeAgent.getPortletTypeIDsByManager(portletTypeManagerSpi=NULL){}");

        // Stays null when suspend() returns false, which the return statement turns into an empty
        // set.
        Set spIDs = null;

        if (suspend())
        {
            try
            {
                // check specified manager is defined
                String providerName = PortletServiceProviderRegistry.getInstance().getPortletTypeServiceProviderByManager(portletTypeManagerSpi).getName();

                // The manager was first mapped to its provider through the registry, and the IDs
                // are then looked up by that provider's name.
                PortletManagementAPI portletManagementAPI = PortletManagementAPI.getInstance();

                PortletTypeManagerInternal portletTypeManagerInternal = portletManagementAPI.getPortletTypeImplementation();

                spIDs = portletTypeManagerInternal.getRegisteredPortletTypeIDs(providerName);
            }
            finally
            {
                resume();
            }
        }

        // Callers never receive null: they get an empty HashSet when the agent did not suspend or
        // the manager returned null.
        return spIDs == null ? new HashSet() : spIDs;
    }

    /**
     * Wraps the checked ClassNotFoundException in NoClassDefFoundError so this can be called from
     * the static initializer of LOG.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Holds the agent's Class object, filled in when LOG is initialized. It has no initializer of
     * its own, so the value assigned there is kept.
     */
    static Class portletTypeAgentClass;
}
