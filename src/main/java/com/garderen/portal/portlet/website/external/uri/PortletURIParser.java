package com.garderen.portal.portlet.website.external.uri;

import javax.servlet.http.HttpServletRequest;

/**
 * A <code>PortletURIParser</code> is responsible for interpreting HTTP
 * query parameters and constructing a <code>PortletRequestURIContext</code>.
 */
public interface PortletURIParser {
    /**
     * Interprets the URI query parameters from the <code>HttpServletRequest
     * </code>
     */
    PortletRequestURIContext parseURI(HttpServletRequest servletRequest);
}
