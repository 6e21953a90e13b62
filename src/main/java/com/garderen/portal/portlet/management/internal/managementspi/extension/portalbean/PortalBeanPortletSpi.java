package com.garderen.portal.portlet.management.internal.managementspi.extension.portalbean;

/**
 * The specific PortalBeanPortletManagerSpi Extension
 * <p>
 *
 */

public interface PortalBeanPortletSpi
{

	
}
