/*
 * Render-phase request that adds the non-targeted URI state and a render timeout.
 */
package com.garderen.portal.portlet.management.external.invocationspi;

public abstract interface PortletRenderRequest extends PortletRequest
{

	public abstract String getNonTargetedURIState();

	public abstract int getRenderTimeout();
}
