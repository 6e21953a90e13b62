/*
 * Gives a WSRP consumer the URL and namespace services it needs while rewriting producer markup,
 * backed by the portal render request and response. Action and render URLs are built as
 * WsrpPortletURL objects seeded with the mode and window state fixed at construction. Resource
 * URLs are routed through WsrpResourceURL with the remote session ID, and tokens are prefixed with
 * the portal namespace.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.invocation;

import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderResponse;
import com.garderen.portal.portlet.wsrpconsumer.external.WsrpRenderResponse;

import java.util.Map;

public class WsrpRenderResponseImpl implements WsrpRenderResponse {

	private PortletRenderRequest portletRenderRequest;

	private PortletRenderResponse portletRenderResponse;

	private PortletMode currentMode;

	private PortletWindowState currentWindowState;

	private String remoteSessionID;

	/**
	 * Request and response are required; mode, window state and session ID may be null and are
	 * passed on unchanged to the URLs built later.
	 */
	public WsrpRenderResponseImpl(PortletRenderRequest portletRenderRequest, PortletRenderResponse portletRenderResponse, PortletMode currentMode, PortletWindowState currentWindowState, String remoteSessionID) {
		this.portletRenderResponse = portletRenderResponse;
		if (portletRenderResponse == null) {
			throw new NullPointerException("WsrpRenderResponseImpl::CONSTRUCTOR(PortletRenderResponse=NULL)");
		}
		this.portletRenderRequest = portletRenderRequest;
		if (portletRenderRequest == null) {
			throw new NullPointerException("WsrpRenderResponseImpl::CONSTRUCTOR(PortletRenderRequest=NULL)");
		}
		this.currentMode = currentMode;
		this.currentWindowState = currentWindowState;
		this.remoteSessionID = remoteSessionID;
	}

	protected PortletRenderResponse getPortletRenderResponse() {
		return this.portletRenderResponse;
	}

	/**
	 * Params may carry wsrp-mode or wsrp-windowState overrides; without them the action URL keeps
	 * the current mode and window state.
	 */
	public String getBlockingActionURL(Map params) {
		WsrpPortletURL url = new WsrpPortletURL(params, this.currentMode, this.currentWindowState);
		return this.portletRenderResponse.createActionURL(url);
	}

	public String getRenderURL(Map params) {
		WsrpPortletURL url = new WsrpPortletURL(params, this.currentMode, this.currentWindowState);
		return this.portletRenderResponse.createRenderURL(url);
	}

	/**
	 * The proxied URL from WsrpResourceURL still goes through the portal's encodeURL before it is
	 * returned.
	 */
	public String getResourceURL(Map params) {
		WsrpResourceURL url = new WsrpResourceURL(this.portletRenderRequest, this.remoteSessionID, params);
		return this.portletRenderResponse.encodeURL(url.toString());
	}

	/**
	 * Joins namespace and token with an underscore; for example, namespace "ns1" and token "form"
	 * give "ns1_form".
	 */
	public String getNamespacedToken(String token) {
		return new StringBuffer().append(this.portletRenderResponse.getNamespace()).append("_").append(token).toString();
	}
}
