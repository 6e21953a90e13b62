/*
 * Presents a generic PortletType as a JSR portlet type by reaching through it to its service
 * provider object. Each query casts the wrapped type to PortletTypeInternal, casts its
 * PortletTypeSpi to JsrPortletTypeSpi and reads the answer there. getPortletApplication goes one
 * step further: it takes the application SPI from the type SPI and hands it to the portlet
 * application manager implementation from the PortletManagementAPI singleton. That manager builds
 * the public PortletApplication. The class keeps no state beyond the wrapped type.
 */
package com.garderen.portal.portlet.management.internal.implementation.extension.jsr;

import com.garderen.portal.portlet.management.external.PortletApplication;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.external.extension.jsr.JsrPortletType;
import com.garderen.portal.portlet.management.internal.PortletManagementAPI;
import com.garderen.portal.portlet.management.internal.implementation.PortletApplicationManagerInternal;
import com.garderen.portal.portlet.management.internal.implementation.PortletTypeInternal;
import com.garderen.portal.portlet.management.internal.managementspi.PortletApplicationSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeSpi;
import com.garderen.portal.portlet.management.internal.managementspi.extension.jsr.JsrPortletTypeSpi;

public class JsrPortletTypeImpl implements JsrPortletType {
	/**
	 * Non-null after construction; it is the only state, and every answer is read through it at
	 * call time rather than cached.
	 */
	private PortletType portletType;

	public String getName() {
		// Both casts fail with ClassCastException unless the wrapped type is an internal type
		// whose SPI is a JSR SPI; getPortletApplication and isOrphaned repeat the same chain.
		PortletTypeSpi portletTypeSpi = ((PortletTypeInternal) portletType).getPortletTypeSpi();
		JsrPortletTypeSpi jsrPortletTypeSpi = (JsrPortletTypeSpi) portletTypeSpi;
		return jsrPortletTypeSpi.getName();
	}

	public JsrPortletTypeImpl(PortletType portletType) {
		if (portletType == null) {
			throw new NullPointerException("JsrPortletTypeImpl.JsrPortletTypeImpl(portletType==NULL){}");
		}

		this.portletType = portletType;
	}

	public PortletType getPortletType() {
		return portletType;
	}

	public PortletApplication getPortletApplication() throws PortletPersistenceException {
		/**
		 * Get the JsrPortletType spi from the portletType implementation
		 */
		PortletTypeSpi portletTypeSpi = ((PortletTypeInternal) portletType).getPortletTypeSpi();
		JsrPortletTypeSpi jsrPortletTypeSpi = (JsrPortletTypeSpi) portletTypeSpi;
		/**
		 * Get the associated PortletApplicationSpi from the JsrPortletTypeSpi
		 */
		PortletApplicationSpi portletApplicationSpi = jsrPortletTypeSpi.getPortletApplicationSpi();
		/**
		 * Get the PortletApplicationManagerInternal so that we can get the PortletApplication
		 * implementation.
		 */
		PortletManagementAPI portletManagementAPI = PortletManagementAPI.getInstance();
		// The manager turns the raw SPI into the external PortletApplication type, so callers
		// never receive the SPI object.
		PortletApplicationManagerInternal portletApplicationManagerInternal = portletManagementAPI.getPortletApplicationImplementation();
		/**
		 * Return the created PortletApplication implementation
		 */
		return portletApplicationManagerInternal.createPortletApplication(portletApplicationSpi);
	}

	public boolean isOrphaned() {
		PortletTypeSpi portletTypeSpi = ((PortletTypeInternal) portletType).getPortletTypeSpi();
		JsrPortletTypeSpi jsrPortletTypeSpi = (JsrPortletTypeSpi) portletTypeSpi;
		// The orphaned flag is asked of the SPI on every call, so it reflects the SPI's state at
		// that moment.
		return jsrPortletTypeSpi.isOrphaned();
	}
}
