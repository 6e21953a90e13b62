/*
 * Bundles the WSRP markup, runtime and user contexts a render call needs on top of the inherited
 * portlet information, and answers whether a requested window state or mode is allowed.
 */
package com.garderen.portal.portlet.wsrpconsumer.external;

import oasis.names.tc.wsrp.v1.types.MarkupParams;
import oasis.names.tc.wsrp.v1.types.RuntimeContext;
import oasis.names.tc.wsrp.v1.types.UserContext;

import org.apache.wsrp4j.consumer.PortletInformation;

public interface WsrpRenderRequest extends PortletInformation {
	
	public String getClientData();
	
	public MarkupParams getMarkupParams();
	
	public RuntimeContext getRuntimeContext();
	
	public UserContext getUserContext();
	
	public boolean isWindowStateAllowed(String windowState);
	
	public boolean isModeAllowed(String mode);
	
	public String getHttpSessionID();
}
