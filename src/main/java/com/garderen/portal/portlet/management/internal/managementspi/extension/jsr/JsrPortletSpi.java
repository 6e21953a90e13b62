package com.garderen.portal.portlet.management.internal.managementspi.extension.jsr;

/**
 * The specific JSR portlet Manager Spi Extension
 * <p>
 *
 */

public interface JsrPortletSpi
{
}
