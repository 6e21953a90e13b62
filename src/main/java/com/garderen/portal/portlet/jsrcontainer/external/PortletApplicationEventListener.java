/*
 * Callback for PortletApplicationEvent instances; PortletContainer.init takes one of these.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

public interface PortletApplicationEventListener {

	public void onEvent(PortletApplicationEvent event);

}
