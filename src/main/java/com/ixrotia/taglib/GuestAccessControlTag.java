package com.ixrotia.taglib;

import com.ixrotia.common.website.EndUserUtils;
import com.ixrotia.common.website.RedirectUtils;
import com.ixrotia.components.PortalServicesComponent;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * GuestAccessControlTag provides guest access control capabilities to any page
 * protected within the portal.To implement this, simple stick this tag in any
 * page that guests should be redirected from.
 */
public class GuestAccessControlTag extends TagSupport {

	private final static LogWrapper LOG = new LogWrapper(GuestAccessControlTag.class, "com.ixrotia.taglib");

	/**
	 * Value for the optional "destination" parameter that redirects to the
	 * front door page. The default is to redirect to the standard login page.
	 */
	public static String DESTINATION_FRONTDOOR = "redirect_to_frontdoor";

	/**
	 * Optional parameter allowing the user to specify the redirection
	 * destination.
	 */
	private String redirectDestination = "LOGIN";
	/**
	 * Optional parameter choosing between RedirectUtils.printRedirect and
	 * RedirectUtils.sendRedirect
	 */
	private boolean usePrintRedirect = true;

	/**
	 * The check runs at the end tag so that SKIP_PAGE can stop the rest of the JSP once a redirect
	 * has been written.
	 */
	public int doEndTag() throws JspException {
		boolean isRedirecting = false;
		try {
			isRedirecting = guestAccessControl(pageContext);
		} catch (Exception e) {
			LOG.error(e);
			throw new JspException(e.getMessage());
		}

		//If we are redirecting, skip the rest of the page, else evaluate this page
		if (isRedirecting) {
			return SKIP_PAGE;
		} else {
			return EVAL_PAGE;
		}
	}

	/**
	 * Redirects a guest to the Portal FrontDoor page, or to the configured
	 * redirect destination (the LOGIN page by default).
	 * @param pageContext the current PageContext
	 * @return true if currently redirecting
	 */
	public boolean guestAccessControl(PageContext pageContext) throws JspException, IOException {
		if (EndUserUtils.isGuest(pageContext)) {
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
			HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();

			//see if this code is being called from a mini-browser (popup) window
			String pageContent = request.getParameter("epi-content");
			// Only an exact "COLOR_PICKER" value counts as a popup. An absent, empty or other
			// value is treated as a full page.
			boolean isPopup = false;
			if (pageContent != null && !"".equals(pageContent)) {
				isPopup = "COLOR_PICKER".equals(pageContent);
			}

			// The request attribute takes precedence and must end with "/", because "index.jsp" is
			// appended directly. For example, "/portal/" gives "/portal/index.jsp".
			String frontdoorURL = (String) request.getAttribute("epi_controller_url");
			if (frontdoorURL == null) {
				frontdoorURL = PortalServicesComponent._getPortalHttpRoot() + "/";
			}
			frontdoorURL = frontdoorURL + "index.jsp";

			String redirectURL = frontdoorURL;
			// Any destination other than DESTINATION_FRONTDOOR becomes the epi-content value. The
			// default "LOGIN" gives "index.jsp?epi-content=LOGIN".
			if (!redirectDestination.equals(DESTINATION_FRONTDOOR)) {
				redirectURL = redirectURL + "?epi-content=" + redirectDestination;
			}

			if (!isPopup) {
				if (usePrintRedirect) {
					RedirectUtils.printRedirect(response.getWriter(), redirectURL);
				} else {
					RedirectUtils.sendRedirect(request, response, redirectURL);
				}
			} else {
				//otherwise, this is a popup window and we don't want to print a whole
				// new page inside the mini-browser, so just redirect the existing
				// top frame to the redirect URL
				StringBuffer scriptBuffer = new StringBuffer(500);
				scriptBuffer.append("\n<script language=\"JavaScript\">\n");
				scriptBuffer.append("window.opener.top.location.href = \"");
				scriptBuffer.append(redirectURL);
				scriptBuffer.append("\";\nwindow.opener.focus();\nwindow.close();\n");
				scriptBuffer.append("</script>");

				pageContext.getOut().println(scriptBuffer.toString());
			}
			// Every guest gets true, popup or not, so the caller skips the page.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the redirection destination used for this page.
	 * @return String a redirect destination
	 */
	public String getRedirectDestination() {
		return redirectDestination;
	}

	/**
	 * Sets the optional redirection destination.
	 * @param redirectDestination a String to be used as the redirect location
	 */
	public void setRedirectDestination(String redirectDestination) {
		this.redirectDestination = redirectDestination;
	}

	/**
	 * Sets the optional redirection type to use, ie, use RedirectUtils
	 * printRedirect ("true") or sendRedirect (anything else).
	 * @param redirectType "true" to use printRedirect
	 */
	public void setIsPrintRedirectType(String redirectType) {
		// Only "true", ignoring case, selects printRedirect. Null or any other text selects
		// sendRedirect.
		this.usePrintRedirect = Boolean.valueOf(redirectType).booleanValue();
	}

}
