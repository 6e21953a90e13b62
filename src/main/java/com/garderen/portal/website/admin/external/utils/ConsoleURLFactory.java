/*
 * Builds URLs to the /console servlet for code running outside the admin website. Each method
 * first checks its arguments and rejects the call when an admin request is current. It then fills
 * an AdminURLImpl with the request's context path and the console servlet path, clears the context
 * state and renders the URL with toString.
 */
package com.garderen.portal.website.admin.external.utils;

import com.ixrotia.site.Site;
import com.garderen.portal.website.admin.internal.control.AdminURLImpl;
import com.garderen.portal.website.admin.internal.control.ControlUtils;

import javax.servlet.http.HttpServletRequest;

public class ConsoleURLFactory {

	private ConsoleURLFactory() {
	}

	public static String getServerConsoleURL(HttpServletRequest request) {
		if (request == null) {
			throw new IllegalArgumentException("request parameter may not be null.");
		} else if (ControlUtils.getCurrentAdminRequest(request) != null) {
			throw new IllegalStateException("This method may not be used from within the admin website.");
		} else {
			AdminURLImpl adminURL = new AdminURLImpl();
			adminURL.setContextPath(request.getContextPath());
			adminURL.setServletPath("/console");
			adminURL.clearContextState();
			return adminURL.toString();
		}
	}

	public static String getSiteConsoleURL(HttpServletRequest request, Site site) {
		if (request != null && site != null) {
			if (ControlUtils.getCurrentAdminRequest(request) != null) {
				throw new IllegalStateException("This method may not be used from within the admin website.");
			} else {
				AdminURLImpl adminURL = new AdminURLImpl();
				adminURL.setContextPath(request.getContextPath());
				adminURL.setServletPath("/console");
				// Setting the site's UID as the context ID is the only step that
				// getServerConsoleURL does not have.
				adminURL.setContextID(site.getUID());
				adminURL.clearContextState();
				return adminURL.toString();
			}
		} else {
			throw new IllegalArgumentException("request and site parameters may not be null.");
		}
	}

}
