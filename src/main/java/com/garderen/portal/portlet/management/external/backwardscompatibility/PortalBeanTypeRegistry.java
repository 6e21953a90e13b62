package com.garderen.portal.portlet.management.external.backwardscompatibility;

import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.internal.PortletManagementAPI;
import com.garderen.portal.portlet.management.internal.implementation.PortletTypeInternal;
import com.garderen.portal.util.StringUtils;

/**
 * A Helper class that provides utility methods to obtain {@link PortletType PortletTypes}
 * corresponding to {@link PortalBeanDescriptor PortalBeanTypes} and
 * {@link PortalBeanDescriptor PortalBeanTypes} corresponding to {@link PortletType PortletTypes}
 */
public final class PortalBeanTypeRegistry
{
	/**
	 * Created lazily on the first call to getInstance. That method is synchronized, so concurrent
	 * first calls still produce one shared instance.
	 */
	private static PortalBeanTypeRegistry m_instance;

	/**
	 * @return the instance of the PortalBeanTypeRegistry singleton
	 */
	public static synchronized PortalBeanTypeRegistry getInstance() {
		if (m_instance == null) {
			m_instance = new PortalBeanTypeRegistry();
		}
		return m_instance;
	}

	/**
	 * If possible retrieves the {@link PortletType} that corresponds to the
	 * {@link com.ixrotia.portalbeans.PortalBeanDescriptor} passed as parameter.
	 *
	 * @param portalbeanType the PortalBeanDescriptor for which the corresponding PortletType must be retrieved
	 * @return  the PortletType corresponding to this PortalBeanDescriptor
	 * @throws PortletResourceNotFoundException if there is no PortletType corresponding to this PortalBeanType
	 * @throws PortletPersistenceException if an error occurs accessing the persistent store
	 */
	public PortletType getPortletTypeFromPortalBeanType(PortalBeanDescriptor portalbeanType)
		throws PortletResourceNotFoundException, PortletPersistenceException
	{
		// A null argument or a null UID throws NullPointerException. A UID with no matching
		// PortletType throws PortletResourceNotFoundException.
		if (portalbeanType == null)
			throw new NullPointerException("PortalBeanTypeRegistry.getPortletTypeFromPortalBeanType(portalbean==NULL)");

		// The descriptor UID serves as the service-provider ID of the PortletType.
		// getPortalBeanTypeFromPortletType relies on the same identity in reverse.
		String spID = portalbeanType.getUID();
		if (spID == null)
			throw new NullPointerException("PortalBeanTypeRegistry.getPortletTypeFromPortalBeanType(spID==NULL)");

		PortletType portletType = PortletManagementAPI.getInstance().getPortletTypeImplementation().getPortletTypeBySpID(spID);
		if (portletType == null)
			throw new PortletResourceNotFoundException("Cannot Retrieve Portlet Type that corresponds to the PortalBeanType with UID= "+spID);

		return portletType;
	}

	/**
	 * Retrieves the {@link com.ixrotia.portalbeans.PortalBeanDescriptor PortalBeanDescriptor}
	 * that corresponds to the {@link PortletType} passed as the parameter.
	 *
	 * @param portletType the PortletType for which the corresponding PortletBeanType must be retrieved
	 * @return  the PortletBeanType corresponding to this PortletType
	 * @throws PortletResourceNotFoundException if there is no PortalBeanType corresponding to this PortletType
	 */
	public PortalBeanDescriptor getPortalBeanTypeFromPortletType(PortletType portletType)
		throws PortletResourceNotFoundException
	{
		if (portletType == null)
			throw new NullPointerException("PortalBeanTypeRegistry.getPortalBeanTypeFromPortletType(portletType==NULL){}");

		PortalBeanDescriptor portalBeanType;

		// The cast requires every PortletType passed in to be a PortletTypeInternal; any other
		// implementation fails with ClassCastException.
		String spID = ((PortletTypeInternal)portletType).getPortletTypeSpi().getID();
		if (spID == null)
			throw new NullPointerException("PortalBeanTypeRegistry.getPortalBeanTypeFromPortletType(){spID==NULL}");

		UIDRegistry uidReg = UIDRegistry.getInstance();
		try
		{
			// The UID is resolved in the "ModuleTypes" namespace of the UID registry. The cast
			// requires the object stored there to be a PortalBeanDescriptor.
			portalBeanType = (PortalBeanDescriptor) uidReg.getObjectFromUIDandType(spID, "ModuleTypes");
		}
		catch(UIDException uidx)
		{
			// The UIDException is wrapped so that callers see only
			// PortletResourceNotFoundException, both for a lookup error and for a null result.
			throw new PortletResourceNotFoundException(uidx);
		}
		if (portalBeanType == null)
			throw new PortletResourceNotFoundException("Cannot Retrieve PortalBeanType with UID "+spID );
		return portalBeanType;
	}


	/**
	 * If possible retrieves the UID of a Portlet Type in the Portlet Management Tool
	 * that corresponds to the UID of a
	 * {@link com.ixrotia.portalbeans.PortalBeanDescriptor PortalBeanDescriptor}
	 *
	 * @param PortalBeanTypeUID  UID of the PortalBeanType to be searched
	 * @return  UID of the PortletType corresponding to a PortalBean type
	 * @throws PortletResourceNotFoundException if there is no PortletType Type corresponding to this PortalBeanType
	 * @throws PortletPersistenceException if an error occurs accessing the persistent store
	 */
	public String getPortletTypeUIDFromPortalBeanTypeUID(String PortalBeanTypeUID)
		throws PortletResourceNotFoundException, PortletPersistenceException
	{
		// Both null and empty UIDs are rejected, and both are reported as NullPointerException.
		if (StringUtils.isEmpty(PortalBeanTypeUID))
			throw new NullPointerException("PortalBeanTypeRegistry.getPortletTypeUIDFromPortalBeanTypeUID(portalbeanTypeUID==NULL)");

		String portletTypeUID = PortletManagementAPI.getInstance().getPortletTypeImplementation().getPortletTypeUIDBySpID(PortalBeanTypeUID);
		if (portletTypeUID  == null)
			throw new PortletResourceNotFoundException("Cannot Retrieve PortletTypeUID that corresponds to the PortalBeanTypeUID= "+PortalBeanTypeUID);

		return portletTypeUID;
	}
}
