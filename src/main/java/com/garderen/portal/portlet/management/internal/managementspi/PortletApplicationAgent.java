/*
 * Registers a portlet application that a provider supplies, creating and saving it only when its
 * ID is not yet known to the portal. getInstance hands out one shared instance. The work runs only
 * while this thread holds the inherited suspend flag, so a nested registration on the same thread
 * is skipped silently.
 */
package com.garderen.portal.portlet.management.internal.managementspi;

import com.ixrotia.uid.UIDException;
import com.garderen.portal.portlet.management.external.PortletApplication;
import com.garderen.portal.portlet.management.external.PortletApplicationManager;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.internal.PortletManagementAPI;
import com.garderen.portal.portlet.management.internal.implementation.PortletApplicationInternal;
import com.garderen.portal.portlet.management.internal.implementation.PortletApplicationManagerInternal;

//
// class PortletApplicationAgent
//
public final class
PortletApplicationAgent extends SuspendableAgent
{
    private static PortletApplicationAgent instance = null;

    //
    // getInstance
    //
    public static synchronized PortletApplicationAgent getInstance()
    {
        // Lazily creates the single instance. The method is synchronized so that two threads
        // calling it at the same time cannot each build one.
        return instance == null ? instance = new PortletApplicationAgent() : instance;
    }

    //
    // void registerPortletApplication(PortletApplicationSpi)
    //
    public void registerPortletApplication(PortletApplicationSpi portletApplicationSpi) throws PortletPersistenceException
    {
        if (portletApplicationSpi == null) throw new NullPointerException("PortletApplicationAgent.registerPortletApplication(portletApplicationSpi=NULL){}");

        // If this thread is already inside a suspended call, suspend returns false and nothing is
        // registered. resume sits inside this branch so that a nested call never clears the outer
        // call's flag.
        if (suspend())
        {
            try
            {
               String spID = portletApplicationSpi.getID();

               // Only the exception from this lookup matters. A found application is left
               // unchanged, while a UIDException means the ID is unknown and leads to creation
               // below.
               PortletApplicationManager.getInstance().getObjectFromUID(spID);

            } // catch specified portletApplicationSpi is unknown
            catch(UIDException uidex)
            {
                PortletManagementAPI portletManagementAPI = PortletManagementAPI.getInstance();

                PortletApplicationManagerInternal portletApplicationManagerInternal = portletManagementAPI.getPortletApplicationImplementation();

                PortletApplication portletApplication = portletApplicationManagerInternal.createPortletApplication(portletApplicationSpi);

                ((PortletApplicationInternal)portletApplication).save();
            }
            finally
            {
                resume();
            }
        }
    }

}
