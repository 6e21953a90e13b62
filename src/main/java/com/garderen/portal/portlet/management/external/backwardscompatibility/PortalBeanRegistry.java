package com.garderen.portal.portlet.management.external.backwardscompatibility;

import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanManager;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.extension.portalbean.PortalBeanPortletManager;
import com.garderen.portal.portlet.management.internal.PortletManagementAPI;
import com.garderen.portal.portlet.management.internal.implementation.PortletInternal;
import com.garderen.portal.portlet.management.internal.implementation.provider.PortletServiceProviderRegistry;
import com.garderen.portal.portlet.management.internal.managementspi.PortletManagerSpi;
import com.garderen.portal.portlet.management.internal.managementspi.legacy.LegacyPortletAgent;
import com.garderen.portal.portlet.management.internal.managementspi.legacy.LegacyPortletSpi;
import com.garderen.portal.util.StringUtils;

/**
 * A Helper class that provides utility methods to obtain {@link Portlet Portlets}
 * corresponding to {@link PortalBean PortalBeans} and
 * {@link PortalBean PortalBeans} corresponding to {@link Portlet Portlets}
 */
public final class PortalBeanRegistry
{
	/**
	 * Created lazily on the first call to getInstance. That method is synchronized, so concurrent
	 * first calls still produce one shared instance.
	 */
	private static PortalBeanRegistry m_instance;

	/**
	 * @return the instance of the PortalBeanRegistry singleton
	 */
	public static synchronized PortalBeanRegistry getInstance() {
		if (m_instance == null) {
			m_instance = new PortalBeanRegistry();
		}
		return m_instance;
	}

	/**
	 * If possible retrieves the {@link Portlet} that corresponds to the
	 * {@link PortalBean} passed as parameter.
	 *
	 * @param portalbean the PortalBean for which the corresponding Portlet must be retrieved
	 * @return  the Portlet corresponding to the PortalBean
	 * @throws PortletResourceNotFoundException if there is no Portlet corresponding to this PortalBean
	 * @throws PortletPersistenceException if an error occurs accessing the persistent store
	 */
	public Portlet getPortletFromPortalBean(PortalBean portalbean)
		throws PortletResourceNotFoundException, PortletPersistenceException
	{
		// A null argument or a null UID throws NullPointerException. A UID with no matching
		// Portlet throws PortletResourceNotFoundException instead.
		if (portalbean == null)
			throw new NullPointerException("PortalBeanRegistry.getPortletFromPortalbean(portalbean==NULL)");

		// The PortalBean UID is used directly as the service-provider ID of the Portlet.
		// getPortalBeanFromPortlet relies on the same identity in reverse.
		String spID  =  portalbean.getUID();
		if (spID == null)
			throw new NullPointerException("PortalBeanRegistry.getPortletFromPortalbean(spID==NULL)");

		Portlet portlet = PortletManagementAPI.getInstance().getPortletImplementation().getPortletBySpID(spID);
		if (portlet == null)
			throw new PortletResourceNotFoundException("Cannot Retrieve Portlet that corresponds to the PortalBean with UID= " + spID);

		return portlet;
	}

	/**
	 * Retrieves the {@link PortalBean} that corresponds to the {@link Portlet} passed as the parameter.
	 *
	 * @param portlet the Portlet for which the corresponding PortaBean must be retrieved
	 * @return  the PortalBean corresponding to this Portlet
	 * @throws PortletResourceNotFoundException if there is no PortalBean corresponding to this Portlet
	 */
	public PortalBean getPortalBeanFromPortlet(Portlet portlet)
		throws PortletResourceNotFoundException
	{
		if (portlet == null)
			throw new NullPointerException("PortalBeanRegistry.getPortalBeanFromPortlet(portlet==NULL){}");

		// The cast requires every Portlet passed in to be a PortletInternal; any other
		// implementation fails with ClassCastException. The SPI ID is then looked up as a
		// PortalBean UID.
		String spID = ((PortletInternal)portlet).getPortletSpi().getID();
		if (spID == null)
			throw new NullPointerException("PortalBeanRegistry.getPortalBeanFromPortlet(){spID==NULL}");

		PortalBean portalbean = PortalBeanManager.getBeanByUID(spID);
		if (portalbean == null)
			throw new PortletResourceNotFoundException("Cannot Retrieve Portalbean with UID "+spID );

		return portalbean;
	}

	/**
	 * Registers a PortalBean in the Portlet Management Tool as a legacy portlet
	 * and returns the Portlet that corresponds to it.
	 *
	 * @param portalbean The PortalBean to be registered in the Portlet Management Tool
	 * @return the equivalent Portlet
	 * @throws PortletResourceNotFoundException if no Portlet corresponding to the PortalBean
	 *          can be retrieved after registration
	 * @throws PortletPersistenceException if an error occurs accessing the persistent store
	 */
	public Portlet registerPortalBean(PortalBean portalbean)
		throws PortletResourceNotFoundException, PortletPersistenceException {

		if(portalbean==null)
				throw  new NullPointerException("PortalBeanRegistry.registerPortalbean(portalbean==NULL){}");

	// Order matters here. The SPI is fetched from the PortalBean provider and registered with the
	// legacy agent before the Portlet is looked up by the same spID.
	PortletManagerSpi portletManager = PortletServiceProviderRegistry.getInstance().getPortletManager(PortalBeanPortletManager.PROVIDER);
		String spID = portalbean.getUID();

		// The cast requires the PortalBean provider to return LegacyPortletSpi instances. A
		// missing SPI is reported as NullPointerException, not PortletResourceNotFoundException.
		LegacyPortletSpi legacyPortletSpi = (LegacyPortletSpi)portletManager.getPortlet(spID);
		if (legacyPortletSpi == null)
			throw new NullPointerException("PortalBeanRegistry.registerPortalbean(){legacyPortletSpi==NULL}");

		LegacyPortletAgent.getInstance().registerLegacyPortlet(legacyPortletSpi);

		// This lookup happens only after registration, so failure here means the registered SPI
		// did not produce a retrievable Portlet.
		Portlet portlet = PortletManagementAPI.getInstance().getPortletImplementation().getPortletBySpID(spID);
		if(portlet == null)
			throw new PortletResourceNotFoundException ("Cannot Retrieve Portlet that corresponds to the PortalBean with UID= " +spID);

		return portlet;

	}

	/**
	 * If possible retrieves the UID of a Portlet in the Portlet Management Tool that corresponds to the
	 * UID of a PortalBean
	 *
	 * @param PortalBeanUID  the UID of the PortalBean to be searched for
	 * @return the UID of a Portlet that corresponds to a PortalBean
	 * @throws PortletResourceNotFoundException if there is no Portlet corresponding to this PortalBean
	 * @throws PortletPersistenceException if an error occurs accessing the persistent store
	 */
	public String getPortletUIDFromPortalBeanUID(String PortalBeanUID)
		throws PortletResourceNotFoundException, PortletPersistenceException
	{
		// Both null and empty UIDs are rejected, and both are reported as NullPointerException.
		if (StringUtils.isEmpty(PortalBeanUID))
			throw new NullPointerException("PortalBeanRegistry.getPortletUIDFromPortalBeanUID(portalbeanUID==NULL)");


		String portletUID = PortletManagementAPI.getInstance().getPortletImplementation().getPortletUIDBySpID(PortalBeanUID);
		if (portletUID  == null)
			throw new PortletResourceNotFoundException("Cannot Retrieve PortletUID that corresponds to the PortalBeanUID= " + PortalBeanUID);

		return portletUID ;
	}
}
