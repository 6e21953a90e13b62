/*
 * Turns WSRP resource-URL parameters into a consumer-side URL that routes the resource through
 * WsrpResourceURLServlet. The constructor computes the URL once from wsrp-url, the rewrite flag
 * and the remote session ID. toString returns that stored value.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.invocation;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderRequest;

import java.util.Map;

public class WsrpResourceURL {

   static Class resourceURLClass;

   private static final LogWrapper LOG = new LogWrapper(resourceURLClass == null ? (resourceURLClass = loadClass("com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.invocation.WsrpResourceURL"))
         : resourceURLClass, "com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.invocation");

   private String resourceURL;

   public WsrpResourceURL(PortletRenderRequest renderRequest, String remoteSessionID, Map params) {
      String urlToResource = (String) params.get("wsrp-url");
      // A missing wsrp-url is only logged; construction continues and the null reaches the servlet
      // helper.
      if (urlToResource == null) {
         LOG.error("Resource URL to proxy was not provided.");
      }
      String requiresURLWriting = (String) params.get("wsrp-requiresRewrite");
      // An absent wsrp-requiresRewrite defaults to the string "false"; a given value is passed on
      // as text without parsing.
      if (requiresURLWriting == null) {
         requiresURLWriting = "false";
      }
      this.resourceURL = WsrpResourceURLServlet.getProxiedResourceURL(renderRequest.getHttpServletRequest(), remoteSessionID, urlToResource, requiresURLWriting);
   }

   public String toString() {
      return this.resourceURL;
   }


	/**
	 * Same NoClassDefFoundError wrapper used by the logger initializer above.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (java.lang.ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}


}
