/*
 * Publishes the request's "portalContext" attribute and this class's logger as page-scope
 * attributes, so later JSP code can use them by name. Any failure is logged and rethrown as a
 * JspException that carries only the message, and the body is skipped.
 */
package com.ixrotia.taglib;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.enduser.PortalContext;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public class DefineObjectsTag extends TagSupport {

	private final static LogWrapper LOG = new LogWrapper(DefineObjectsTag.class, "com.ixrotia.taglib");

	public int doStartTag() throws JspException {
		try {
			pageContext.setAttribute("portalContext", portalContext(pageContext));
			pageContext.setAttribute("LOG", LOG);
		} catch (Exception e) {
			LOG.error(e);
			throw new JspException(e.getMessage());
		}
		return SKIP_BODY;
	}

	/**
	 * Returns the PortalContext stored in the current request.
	 * @param pageContext the current PageContext
	 * @return PortalContext
	 */
	public static PortalContext portalContext(PageContext pageContext) {
		// This returns null when the request has no such attribute, and a value of another type
		// raises ClassCastException, which doStartTag wraps.
		return (PortalContext) pageContext.getRequest().getAttribute("portalContext");
	}

}
