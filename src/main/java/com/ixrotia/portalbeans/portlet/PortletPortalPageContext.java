/*
 * Adds to PortalPageContext the portlet render request and response plus a requested portal bean
 * UID, which PortletPortalPageContextImpl returns from its constructor arguments.
 */
package com.ixrotia.portalbeans.portlet;

import com.ixrotia.portalbeans.PortalPageContext;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderResponse;

public abstract interface PortletPortalPageContext extends PortalPageContext
{
	public abstract PortletRenderRequest getPortletRenderRequest();
	
	public abstract PortletRenderResponse getPortletRenderResponse();
	
	public abstract String getRequestPortalBeanUID();
}
