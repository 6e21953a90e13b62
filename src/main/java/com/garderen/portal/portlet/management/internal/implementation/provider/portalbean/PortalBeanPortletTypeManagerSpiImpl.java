package com.garderen.portal.portlet.management.internal.implementation.provider.portalbean;

import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistrationEvent;
import com.ixrotia.uid.internal.UIDRegistrationListener;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanTypeRegistry;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeAgent;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeManagerSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeSpi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The Portlet Type Manager SPI implementation for portal bean descriptors.
 */
public final class PortalBeanPortletTypeManagerSpiImpl implements PortletTypeManagerSpi, UIDRegistrationListener {
	private static final LogWrapper LOG = new LogWrapper(PortalBeanPortletTypeManagerSpiImpl.class, "com.garderen.portal.portlet.internal.implementation.provider.portalbean");
	private static PortalBeanPortletTypeManagerSpiImpl instance;

	/**
	 * Returns the singleton instance of this class.
	 * 
	 * @return The singleton instance of this class.
	 */
	public static synchronized PortalBeanPortletTypeManagerSpiImpl getInstance() {
		// Created lazily under the class lock, so concurrent first calls share one instance.
		return (instance == null) ? (instance = new PortalBeanPortletTypeManagerSpiImpl()) : instance;
	}

	/**
	 * The SPI is initialized by calling its initialize method.
	 */
	public synchronized void initialize() {
		PortletTypeAgent pTAgent = PortletTypeAgent.getInstance();

		//make sure that all portletTypes returned by PM.getPT are valid
		try {
			// Prunes registered type IDs whose descriptor no longer resolves; each miss is logged
			// and deregistered. A PortletException from the agent ends the pruning, but
			// registration below still runs.
			Set PBDUIDs = pTAgent.getRegisteredPortletTypeIDs(this);
			Iterator i = PBDUIDs.iterator();
			PortletTypeSpi ptSpi = null;
			while (i.hasNext()) {
				String PBDUID = (String) i.next();
				try {
					ptSpi = getPortletType(PBDUID);
				}
				catch (PortletResourceNotFoundException prnfex) {
					ptSpi = null;
					StringBuffer sb = new StringBuffer();
					sb.append("PortalBeanPortletTypeManagerSpiImpl.initialize(){");
					sb.append("Cannot retrieve PBD with UID ");
					sb.append(PBDUID);
					sb.append(" Therefore deregistering it from the Portlet Management System}");
					LOG.info(sb.toString());
				}
				finally {
					// ptSpi is set to null on a miss, so the finally block deregisters exactly the
					// IDs that failed to resolve.
					if (ptSpi == null) {
						pTAgent.deregisterPortletType(PBDUID);
					}
				}
			}
		}
		catch (PortletException pex) {
			LOG.error(pex);
		}

		Iterator visibleDescriptors = getVisiblePortalBeanDescriptors().iterator();
		if (visibleDescriptors != null) {
			PortalBeanDescriptor portalBeanDescriptor = null;

			while (visibleDescriptors.hasNext()) {
				try {
					portalBeanDescriptor = (PortalBeanDescriptor) visibleDescriptors.next();
					// A failed registration is logged and skipped, so the remaining descriptors
					// still register.
					pTAgent.registerPortletType(portalBeanDescriptor.getTitle(), portalBeanDescriptor.getDescription(), Collections.EMPTY_LIST, new PortalBeanPortletTypeSpiImpl(portalBeanDescriptor));
				}
				catch (PortletPersistenceException ppex) {
					LOG.error(ppex);
				}
			}
		}

		//Support Manageable SystemPortalBeans
		Iterator invisibleDescriptors = getInvisiblePortalBeanDescriptors().iterator();

		if (invisibleDescriptors != null) {
			UIDRegistry uidRegistry = UIDRegistry.getInstance();
			PortalBeanDescriptor portalBeanDescriptor = null;

			while (invisibleDescriptors.hasNext()) {
				portalBeanDescriptor = (PortalBeanDescriptor) invisibleDescriptors.next();
				Exception e = null;
				try {
					PortalBeanTypeRegistry portalBeanTypeRegistry = PortalBeanTypeRegistry.getInstance();
					PortletType portletType = portalBeanTypeRegistry.getPortletTypeFromPortalBeanType(portalBeanDescriptor);
					// SYSTEM descriptors are hidden in the UID registry. Failures are logged per
					// descriptor and the loop continues. A SYSTEM descriptor is also registered
					// above unless SYSTEM is one of the admin categories.
					uidRegistry.setVisible(portletType, false);
				}
				catch (UIDException uidex) {
					e = uidex;
				}
				catch (PortletResourceNotFoundException prnfex) {
					e = prnfex;
				}
				catch (PortletPersistenceException ppex) {
					e = ppex;
				}
				finally {
					if (e != null) {
						LOG.error(e);
					}
				}
			}
		}
	}

	/**
	 * validates that a certain portlet type is still valid
	 * configured in the pms container
	 * 
	 * @param ID The portlet type UID
	 * @return the PortletTypeSpi of the portlet with that id
	 * @exception PortletResourceNotFoundException Throws if not found
	 *  
	 */
	public PortletTypeSpi getPortletType(String ID) throws PortletResourceNotFoundException {
		PortalBeanPortletTypeSpiImpl spi = null;
		try {
			// A UIDException from the lookup becomes PortletResourceNotFoundException. A UID
			// mapping to a non-descriptor object raises an unwrapped ClassCastException.
			spi = new PortalBeanPortletTypeSpiImpl((PortalBeanDescriptor) UIDRegistry.getInstance().getObjectFromUID(ID));
		}
		catch (UIDException e) {
			throw new PortletResourceNotFoundException(e);
		}
		return spi;
	}

	/**
	 * @see com.ixrotia.uid.internal.UIDRegistrationListener#uidRegistered(UIDRegistrationEvent)
	 */
	public void uidRegistered(UIDRegistrationEvent evt) {
		//Registration needs no handling here.
	}

	/**
	 * Deregisters the portlet type whose descriptor UID was deregistered.
	 *
	 * @param event
	 *            The deregistration event.
	 */
	public void uidDeregistered(UIDRegistrationEvent event) {
		try {
			String descriptorUID = event.getUID();
			// Failures are logged and not propagated to the caller.
			PortletTypeAgent.getInstance().deregisterPortletType(descriptorUID);
		}
		catch (PortletException pex) {
			LOG.error(pex);
		}
	}

	/**
	 * Returns the list of Visible PortalBeans Descriptors
	 * @return The list of Visible PortalBeans Descriptors
	 */
	public static List getVisiblePortalBeanDescriptors() {
		List list = new ArrayList();
		Enumeration allDescriptors = PortalBeanDescriptor.getDescriptorEnum();
		Set adminCategories = PortalBeanPortletManagerSpiImpl.getInstance().getAdminCategories();

		while (allDescriptors.hasMoreElements()) {
			PortalBeanDescriptor descriptor = (PortalBeanDescriptor) allDescriptors.nextElement();
			String category = descriptor.getCategory();
			// Descriptors in any admin category are excluded.
			if (!adminCategories.contains(category)) {
				list.add(descriptor);
			}
		}
		return list;
	}

	/**
	 * Returns the list of InVisible PortalBeans Descriptors
	 * @return The list of InVisible PortalBeans Descriptors
	 */
	public static List getInvisiblePortalBeanDescriptors() {
		List list = new ArrayList();
		Enumeration allDescriptors = PortalBeanDescriptor.getDescriptorEnum();

		while (allDescriptors.hasMoreElements()) {
			PortalBeanDescriptor descriptor = (PortalBeanDescriptor) allDescriptors.nextElement();
			String category = descriptor.getCategory();
			// Every descriptor must have a non-null category here, or equals throws
			// NullPointerException.
			if (category.equals("SYSTEM")) {
				list.add(descriptor);
			}
		}
		return list;
	}
}
