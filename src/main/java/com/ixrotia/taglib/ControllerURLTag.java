package com.ixrotia.taglib;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.enduser.internal.PortalContextImpl;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public class ControllerURLTag extends TagSupport {

	private final static LogWrapper LOG = new LogWrapper(ControllerURLTag.class, "com.ixrotia.taglib");

	public int doStartTag() throws JspException {
		try {
			// Any failure is logged and rethrown as a JspException that carries only the original
			// message.
			pageContext.setAttribute("controllerURL", controllerURL(pageContext));
		} catch (Exception e) {
			LOG.error(e);
			throw new JspException(e.getMessage());
		}
		return SKIP_BODY;
	}

	/**
	 * Returns the current base portal URI from the request's PortalContext.
	 * @param pageContext the current PageContext
	 * @return the base portal URI, or an empty string if there is none
	 */
	public static String controllerURL(PageContext pageContext) {
		ServletRequest request = pageContext.getRequest();
		// The request attribute "portalContext" must hold a PortalContextImpl. If it is absent
		// this throws NullPointerException, and if it has another type, ClassCastException.
		PortalContextImpl portalContext = (PortalContextImpl) request.getAttribute("portalContext");
		String siteURL = portalContext.getCurrentBasePortalURI();
		if (siteURL == null) {
			siteURL = "";
		}
		return siteURL;
	}

}
