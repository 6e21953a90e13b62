package com.ixrotia.taglib;

import com.ixrotia.common.website.EndUserUtils;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.common.website.RedirectUtils;
import com.ixrotia.common.website.SessionInfo;
import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * HelpAccessControlTag provides authentication protection to help JSPs. It
 * ensures that guests and users without console access cannot access such
 * pages.
 */
public class HelpAccessControlTag extends TagSupport {

	private final static LogWrapper LOG = new LogWrapper(HelpAccessControlTag.class, "com.ixrotia.taglib");

	private final static String ACCESS_DENIED_ATTR = "com.ixrotia.taglib.HelpAccessControlTag.accessDenied";

	public int doStartTag() throws JspException {
		try {
			helpAccessControl(pageContext);
		} catch (Exception e) {
			LOG.error(e);
			throw new JspException(e.getMessage());
		}
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		if (pageContext.getAttribute(ACCESS_DENIED_ATTR) != null) {
			return SKIP_PAGE;
		}
		return EVAL_PAGE;
	}

	/**
	 * Restricts access to any pages that use this tag unless the user is sys
	 * admin or an authorized administrator. Otherwise redirects the user to the
	 * LOGIN page.
	 * @param pageContext the current PageContext
	 */
	public static void helpAccessControl(PageContext pageContext) throws JspException, IOException {
		HttpSession session = pageContext.getSession();
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		// A missing session info object is treated as a guest.
		SessionInfo sessionInfo = (SessionInfo) session.getAttribute("ixrotia_session_info");
		// "index.jsp?epi-content=LOGIN" is appended directly to the server base URL.
		String loginURL = RedirectUtils.getServerBaseURL((HttpServletRequest) pageContext.getRequest()) + "index.jsp?epi-content=LOGIN";

		//if guest (session not found), redirect to login
		if (sessionInfo == null) {
			redirectToLogin(loginURL, pageContext);
		} else {
			//check for system admin or administrator
			User user = sessionInfo.getUser();
			// A session without a user is an error rather than a guest, so the page fails instead
			// of redirecting.
			if (user == null) {
				LOG.error("EndUserUtils.getUser User is not in the SessionInfo. Stack trace following.");
				throw new JspException("User not found in SessionInfo.");
			}

			// The session's console context decides the check. The system context requires server
			// console rights. The site context requires site console access to the site whose ID
			// is in the session.
			String context = (String) SessionUtils.getNamespacedAttribute(session, "epi_context", null);
			if ("epi_context_system".equals(context)) {
				if (!isServerConsoleAdmin(user)) {
					redirectToLogin(loginURL, pageContext);
				}
			}
			//site console context: the user must be able to access the site console
			else if ("epi_context_site".equals(context)) {
				Site site = SiteManager.getInstance().getSite(SessionUtils.getSiteID(session, request));
				if (!EndUserUtils.canUserAccessSiteConsole(user, site)) {
					redirectToLogin(loginURL, pageContext);
				}
			}
			//no context: server console admins, or site console users of the session's site
			else {
				// With no context, server console admins pass. Other users pass only if the
				// session has a site whose console they can access.
				Site site = sessionInfo.getSite();
				if (!isServerConsoleAdmin(user) && (site == null || !EndUserUtils.canUserAccessSiteConsole(user, site))) {
					redirectToLogin(loginURL, pageContext);
				}
			}
		}
	}

	/**
	 * Either being a system admin or having system console access is enough.
	 */
	private static boolean isServerConsoleAdmin(User user) {
		return EntityUtils.isSystemAdminUser(user) || EndUserUtils.canUserAccessSystemConsole(user);
	}

	/**
	 * The server cannot tell whether the page is in a popup or an iframe, so the script decides in
	 * the browser which window to send to the login page. location.replace keeps the protected
	 * page out of the browser history.
	 */
	private static void redirectToLogin(String loginURL, PageContext pageContext) throws IOException {
		//Keep in mind that we won't know whether we're running in a mini-browser *or*
		//if this is being executed from an iframe. We have to cover all cases.
		StringBuffer scriptBuffer = new StringBuffer(500);
		scriptBuffer.append("\n<script language=\"JavaScript\">");
		scriptBuffer.append("\n  var isPopup = (window.opener != null || window.top.opener != null);\n");
		scriptBuffer.append("\n  if (isPopup) {    //popup window");
		scriptBuffer.append("\n    var topLevelWindow = window.top;");
		scriptBuffer.append("\n    if (topLevelWindow.opener.top.bodyFrame == null) {");
		scriptBuffer.append("\n      topLevelWindow.opener.top.location.replace(\"").append(loginURL).append("\");");
		scriptBuffer.append("\n    } else {");
		scriptBuffer.append("\n      topLevelWindow.opener.top.bodyFrame.top.location.replace(\"").append(loginURL).append("\");");
		scriptBuffer.append("\n    }");
		scriptBuffer.append("\n    topLevelWindow.opener.focus();");
		scriptBuffer.append("\n    topLevelWindow.close();");
		scriptBuffer.append("\n  } else {  //non-popup window");
		scriptBuffer.append("\n    if (top.bodyFrame == null) {");
		scriptBuffer.append("\n      top.location.replace(\"").append(loginURL).append("\");");
		scriptBuffer.append("\n    } else {");
		scriptBuffer.append("\n      top.bodyFrame.top.location.replace(\"").append(loginURL).append("\");");
		scriptBuffer.append("\n    }");
		scriptBuffer.append("\n  }");
		scriptBuffer.append("\n</script>\n");
		pageContext.getOut().println(scriptBuffer.toString());
		pageContext.setAttribute(ACCESS_DENIED_ATTR, Boolean.TRUE);
	}

}
