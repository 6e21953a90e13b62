/*
 * Adapts a PortalBeanDescriptor to the portlet type SPI interfaces. The ID, version, configuration
 * flag and default category are read from the wrapped descriptor, and the remaining queries get
 * fixed answers. Manager lookups go to the shared PortalBean type manager instance, and deletion
 * is refused.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.portalbean;

import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.garderen.portal.portlet.management.external.PortletAvailability;
import com.garderen.portal.portlet.management.external.PortletPermission;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeManagerSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeSpi;
import com.garderen.portal.portlet.management.internal.managementspi.extension.portalbean.PortalBeanPortletTypeSpi;

import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Adapter wrapper for PortalBeanDescriptor
 * 
 */
public final class PortalBeanPortletTypeSpiImpl implements PortletTypeSpi,
		PortalBeanPortletTypeSpi {

	/**
	 * Set once by the constructor; every descriptor-backed getter dereferences it, so a null
	 * descriptor fails on first use.
	 */
	private PortalBeanDescriptor pbd;

	/**
	 * PortalBeanDescriptor must be non-null.
	 * 
	 * @param portalbeanType the wrapped descriptor
	 */
	public PortalBeanPortletTypeSpiImpl(PortalBeanDescriptor portalbeanType) {
		pbd = portalbeanType;
	}

	@Override
	public String getVersion() {
		// An empty string is returned when the descriptor has no full version, so callers never
		// receive null.
		String version = "";
		PortalBeanDescriptor.FullVersion fullVersion = pbd.getFullVersion();
		if (fullVersion != null) {
			version = fullVersion.toString();
		}

		return version;
	}

	@Override
	public PortletTypeManagerSpi getManager() {
		return PortalBeanPortletTypeManagerSpiImpl.getInstance();
	}

	@Override
	public String getID() {
		return pbd.getUID();
	}

	@Override
	public boolean requiresIndividualConfiguration() {
		return pbd.requiresDetail();
	}

	@Override
	public boolean isSecure() {
		return false;
	}

	@Override
	public SortedSet getSupportedLocaleNames() {
		// A new empty sorted set is built on each call, so a caller can modify its copy without
		// affecting others.
		return new TreeSet(Collections.EMPTY_SET);
	}

	@Override
	public PortletAvailability getPortletAvailability() {
		return new PortletAvailability();
	}

	@Override
	public boolean isGrantedOnCreation(PortletPermission permission) {
		// Every permission is reported as granted on creation, whatever is passed.
		return true;
	}

	@Override
	public String getDefaultPortletCategoryName() {
		return pbd.getDisplayCategoryID();
	}

	@Override
	public void delete() {
		// Removal goes through the descriptor instead: mark it obsolete there, then redeploy.
		throw new UnsupportedOperationException(
				"PortalBean Portlet Types may not be removed from the system in this fashion. They must be marked obsolete in the descriptor and then redeployed to be removed.");
	}
}
