package com.ixrotia.common;

import com.ixrotia.common.website.CharacterEncodingUtils;
import com.ixrotia.common.website.CookieUtils;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.common.website.RedirectUtils;
import com.ixrotia.common.website.RequestUtils;
import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.components.PortalServicesComponent;
import com.ixrotia.metastore.servlet.MetaStoreServletMultipartRequest;
import com.ixrotia.permission.PermissionUtils;
import com.ixrotia.users.User;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Use this class for JSPs to expose common website functionality
 */

public class WebsiteUtils {
    private static final LogWrapper LOG = new LogWrapper(WebsiteUtils.class, "com.ixrotia.common");
	public static final String END_USER_PAGE_TITLE = "ui.text.resource.enduser.pagetitle";
	public static final String ADMIN_PAGE_TITLE = "ui.text.resource.admin.pagetitle";
	public static final String ADMIN_TITLE = "ui.text.resource.admin.title";
	public static final String END_USER_HOME_VIEW = "ui.text.resource.enduser.home.view";
	public static final String END_USER_GENERIC_VIEW= "ui.text.resource.enduser.generic.view";
	public static final String SYSTEM_TITLE= "ui.text.resource.system.title";
	public static final String END_USER_HOME_VIEW_POSSESSIVE="ui.text.resource.enduser.home.view.possessive";

	/**
	 * Retrieves a TextResource
	 *
	 * @param resourceID Name of the TextResource to get
	 * @return The TextResource value, or an empty string if there is none
	 */
	public static String getTextResource(String resourceID) {
		String resource = HtmlUtils.getTextResource(resourceID);
		return resource == null ? "" : resource;
	}
	/**
	 * Gets the value of the specified referrer data (from the query string or POST data)
	 *
	 * @param name Name of the referrer data (query string or POST data)
	 * @return String value of the referrer data, or an empty string if absent
	 */
	public static String getReferrerData(HttpServletRequest request, String name) {
		String value = RequestUtils.getParameter(request, name);
		return value == null ? "" : value;
	}

	/**
	 *  Returns the current portal's codeset
	 *  @return siteCodeSet String for portal's codeset
	 */
	public static String getSiteCharacterEncoding() {
		return CharacterEncodingUtils.getCharacterEncoding();
	}

	/**
	 * Used by PropertyNameEnumeration to pass each name it returns through the request's
	 * character-set handling.
	 */
	private static String accountForCharset(HttpServletRequest req, String oldValue) {
		return CharacterEncodingUtils.accountForCharset(req, oldValue);
	}

	private static String revertToCharset(HttpServletRequest req, String oldValue) {
		return CharacterEncodingUtils.revertToCharset(req, oldValue);
	}

	public static String getRequestCharacterEncoding(HttpServletRequest req) {
		return CharacterEncodingUtils.getRequestCharacterEncoding(req);
	}

	public static MetaStoreServletMultipartRequest getMetaStoreServletMultipartRequest(HttpServletRequest request) {
		return RequestUtils.getMetaStoreServletMultipartRequest(request);
	}

	/**
	 * Does nothing.
	 */
	public static void triggerCleaner() {

	}

	public static boolean isIsMapUsed(HttpServletRequest request) {
		return RequestUtils.isIsMapUsed(request);
	}

	public static String getIsMapValue(HttpServletRequest request) {
		return RequestUtils.getIsMapValue(request);
	}

	/** Returns an Enumeration of the names contained in the referrerData */
	public static Enumeration getReferrerDataNames(HttpServletRequest request) {
		return RequestUtils.getParameterNames(request);
	}

	/** Returns the values for the given ReferrerData name, or null if there are none */
	public static String[] getReferrerDataValues(HttpServletRequest request, String name) {
		// Copies the values into a String array. A value that is not a String throws
		// ClassCastException here.
		Vector tmp = new Vector();
		Enumeration e = RequestUtils.getParameterValues(request, name);
		while (e.hasMoreElements()) {
			tmp.add((String)e.nextElement());
		}

		String[] array = new String[tmp.size()];
		for (int i = 0; i < array.length; i++){
			array[i] = (String)tmp.get(i);
		}

		// With no values this returns null, not an empty array, so callers must check for null
		// before looping.
		return array.length > 0?array:null;
	}

	public static String getFirstParameterValue(HttpServletRequest request, String name) {
		return RequestUtils.getFirstParameterValue(request, name);
	}

	/** Get the fullname of a formElement which may contain a unique identifier. */
	public static String getFormElement(HttpServletRequest request, String key) {
		return RequestUtils.getParameterName(request, key);
	}

	public static boolean isFormElement(HttpServletRequest request, String key) {
		return RequestUtils.containsParameter(request, key, true);
	}

	public static void displayFormElements(HttpServletRequest request, HttpServletResponse response) {
		// The dump is built before the writer is fetched, so a failure while building it is not
		// caught below.
		String dump = RequestUtils.getParameterDumpAsHtml(request);
		try {
			PrintWriter out = response.getWriter();
			out.println(dump);
			out.flush();
			// This closes the response writer, so nothing more can be written to the response
			// after this call. Any failure is logged and not thrown.
			out.close();
		}
		catch (Exception e) {
			LOG.error("WebsiteUtils.displayFormElements: caught exception writing dump: " + e);
		}
	}

	public static String substring(String source, String beginStr, String endStr) {
		return StringUtils.substring(source, beginStr, endStr);
	}

	/**
	 * @return false if beanID is null, an empty string, or equal to 'spacer'
	 */
	public static boolean isValidBeanID(String beanID) {
		// Null and "" both count as invalid. Whitespace-only IDs pass this check.
		if (StringUtils.isEmpty(beanID))
		{
			return false;
		}
		// The match is case-sensitive, so "Spacer" counts as a valid ID.
		if (beanID.equals("spacer"))
		{
			return false;
		}
		return true;
	}

	/**
	 * Checking and not checking boxes on subsequent runs
	 * Example: WebsiteUtils.check(adminEditGroupForm.getExpireNever(),"true")
	 */
	public static String check(String value, String expected) {
		return HtmlUtils.getInitialCheckboxState(value, expected);
	}
	/**
	 * Checking and not checking boxes on subsequent runs
	 * Example: WebsiteUtils.check(dateForm.getDate(0),1)
	 */
	public static String check(int value, int expected) {
		return HtmlUtils.getInitialCheckboxState(value, expected);
	}

	/**
	 * Optionally selecting option
	 * Example: WebsiteUtils.select(adminEditGroupForm.getExpireNever(),"true")
	 */
	public static String select(String value, String expected) {
		return HtmlUtils.getInitialSelectionState(value, expected);
	}
	/**
	 * Optionally selecting option
	 * Example: WebsiteUtils.select(dateForm.getDate(0),1)
	 */
	public static String select(int value, int expected) {
		return HtmlUtils.getInitialSelectionState(value, expected);
	}

	public static javax.servlet.http.Cookie getCookieByName(HttpServletRequest request, String cookie_name) {
		return CookieUtils.getCookie(request, cookie_name);
	}

	public static String getCookieValueByName(HttpServletRequest req, String name) {
		return CookieUtils.getCookieValue(req, name);
	}

	public static void setCookieValueByName(HttpServletRequest req, HttpServletResponse res, String name, String value) {
		CookieUtils.setCookie(req, res, name, value);
	}

	/**
	 * Sets the given value on all cookies with the given cookie_name.
	 */
	public static void multiSetCookieValueByName(HttpServletRequest request, HttpServletResponse response, String cookie_name, String value) {
		CookieUtils.setAllCookies(request, response, cookie_name, value);
	}

	public static boolean compareCookieValueByName(HttpServletRequest req, String name, String toMatch) {
		return CookieUtils.matchesCookieValue(req, name, toMatch);
	}

	/**
	 * Sets the login cookies for uid; loginP tells whether "true" was chosen.
	 */
	public static void setCookiesLoginID(HttpServletResponse response, String loginP, String uid) {
		// The match ignores case, so "TRUE" also counts as chosen. Any other value counts as not
		// chosen, and a null loginP throws NullPointerException.
		if(loginP.equalsIgnoreCase("true")) {
			CookieUtils.addLoginCookies(response, true, uid);
		} else {
			CookieUtils.addLoginCookies(response, false, uid);
		}
	}

	public static void expireCookie(HttpServletRequest request, HttpServletResponse response, String cookieName) {
		CookieUtils.expireCookie(request, response, cookieName);
	}

	public static void verifyObject(HttpServletRequest request, HttpServletResponse response, Object obj, String msg) {
		String page = request.getRequestURI();
		// Redirects only when obj is null. Otherwise the method does nothing.
		if (null == obj) {
			// The path is relative, so it resolves against the current request's location. The
			// page URI and msg are joined into the query string as they are.
			String str = "genericError.jsp?msg=Error on page " + page +"<br>";
			str = str + "Error descripton: " + msg + "<br>";
			try {
				// Any exception from the redirect is logged, so the method returns normally in
				// both cases.
				sendRedirect(request, response, str);
			} catch (Exception exc) {
				LOG.error("WebsiteUtils.verifyObject: unable to redirect to error page: " + exc);
			}
		}
	}

	/**
	 * checks to see if the permissionID is one of the admin permissions....
	 */

	public static boolean isAdminPermission(String perm) {
		return PermissionUtils.isAdminPermission(perm);
	}

	/**
	 * Takes a java.util.Enumeration and returns a subset of it
	 *
	 * @param all_items The entire set
	 * @param offset The offset to retrieve (0 based)
	 * @param numItems How many items to return
	 * @return An Enumeration of the subset, or null if all_items is null
	 */
	public static Enumeration getItemSubset(Enumeration all_items, int offset, int numItems) {
		// Reads all_items in place. Skipped and returned items are consumed from the caller's
		// enumeration.
		Vector subset = new Vector();
		int count = 0;

		if (all_items == null)
		{
			return null;
		}

		// offset
		for (count=0; count<offset && all_items.hasMoreElements(); count++)
		{
			all_items.nextElement();
		}

		// numItems
		for (count=0; count < numItems && all_items.hasMoreElements(); count++)
		{
			subset.addElement(all_items.nextElement());
		}

		return subset.elements();
	}

	/**
	 * portal_services is not used. This overload gives the same result as the one-argument form.
	 */
	public static User getUserFromSession(HttpSession session, PortalServicesComponent portal_services) {
		return getUserFromSession(session);
	}

	public static User getUserFromSession(HttpSession session) {
		com.ixrotia.user.User user = SessionUtils.getCurrentUser(session);
		// Converts the session's user entity into a User. Without a current user this returns
		// null.
		if(user != null) return EntityUtils.getUserFromUserEntity(user);
		return null;
	}

	public static boolean isAuthorizedAdmin(User user) {
		return false;
	}

	public static boolean isAuthorizedAdmin(HttpSession session) {
		return false;
	}

	public static boolean isAuthorizedUser(HttpSession session) {
		return false;
	}

	/**
	 * Writes javascript to pop up a window on the aboutBox command.
	 */
	public static void printAboutJavaScript(JspWriter out) {
		try {
			String about_js = HtmlUtils.getAboutPopupJavascript();
			out.println(about_js);
		}
		catch(IOException e) {
			LOG.error("WebsiteUtils.printAboutJavaScript: unable to write aboutBox() script: " + e);
		}
	}

	/**
	 * Writes javascript to pop up the help page
	 */
	public static void printHelpJavaScript(JspWriter out) {
		try {
			String help_js = HtmlUtils.getHelpPopupJavascript();
			out.println(help_js);
		}
		catch (IOException e) {
			LOG.error("WebsiteUtils.printHelpJavaScript: unable to write helpBox() script: " + e);
		}
	}

	/**
	 * Writes hidden fields built from the entries of ht.
	 */
	public static void printHiddenFields(Writer out, Hashtable ht) {
		try {
			// Entries are written as they come from the table. The writer is flushed but left open
			// for the caller.
			String hiddens = HtmlUtils.buildHiddenFields(ht, false);
			out.write(hiddens);
			out.flush();
		}
		catch (IOException e) {
			LOG.error("WebsiteUtils.printHiddenFields: unable to write html: " + e);
		}
	}

	/**
	 * Returns defaultString if the currentString is null or currentString is empty.
	 */
	public static String defaultStringIfEmpty(String currentString, String defaultString) {
		return StringUtils.getString(currentString, defaultString);
	}

	/**
	 * Always returns null.
	 */
	public static User getOwnerFromID(int userID) {
		return null;
	}
	/**
	 * Delegates to StringUtils.encodeXMLText().
	 */
	public static String escapeHTMLString(String input) {
		return StringUtils.encodeXMLText(input);
	}

	/**
	 * Delegates to StringUtils.decodeXMLText().
	 */
	public static String unEscapeHTMLString(String input) {
		return StringUtils.decodeXMLText(input);
	}

	public static String getSessionValueName(String scope, String name)
	{
		// The argument order is swapped here: the helper takes the name first and the scope
		// second.
		return SessionUtils.getNamespacedAttributeName(name, scope);
	}

	/**
	 * Always returns false.
	 */
	public static boolean isUserUngrouped(User curUser, User delegatedAdmin, boolean isManagerMod) {
		return false;
	}

	/**
	 * Always returns an empty string.
	 */
	public static String getPageIDfromBeanID(HttpSession session, int beanID) {
		return "";
	}


	/**
	 * Returns the number of users to display on admin browse users page.
	 */
	public static int getUsersDisplayCutoff() {
		return HtmlUtils.getUsersDisplayCutoff();
	}

	/**
	 * Returns the number of users to display on users in a group page.
	 */
	public static int getGroupsUsersDisplayCutoff() {
		return HtmlUtils.getGroupsUsersDisplayCutoff();
	}

	/**
	 * Returns true if addr is a valid e-mail address.
	 */
	public static boolean isSaneAddress(String addr) {
		return StringUtils.isValidEmailAddress(addr);
	}

	/**
	 * Forwards to the requested resource.
	 */
	public static void forward(PageContext pageContext, String path) throws IOException {
		RedirectUtils.forward(pageContext, path);
	}

	public static void sendRedirect(HttpServletRequest req, HttpServletResponse res, String path) throws IOException {
		RedirectUtils.sendRedirect(req, res, path);
	}

	/**
	 * Get the host name and port if applicable from HttpServletRequest
	 */
	public static String getHostName(HttpServletRequest request) {
		return RedirectUtils.getHostName(request);
	}

	private static void initServerRedirectionMap() {
	}

	public static String getAlternativeProtocol(String oldHost, String oldProtocol) {
		return RedirectUtils.getAlternativeProtocol(oldHost, oldProtocol);
	}

	public static String getAlternativeProtocol(HttpServletRequest request) {
		// The host string from getHostName may include the port, and the scheme is taken from the
		// request.
		return getAlternativeProtocol(getHostName(request), request.getScheme());
	}

	public static int getAlternativePort(String oldHost, int oldPort) {
		return RedirectUtils.getAlternativePort(oldHost, oldPort);
	}

	public static int getAlternativePort(HttpServletRequest request) {
		// Starts from the port the request arrived on. The helper keeps or replaces it depending
		// on the host.
		return getAlternativePort(getHostName(request), request.getServerPort());
	}

	public static String getAlternativeHost(String oldHost) {
		return RedirectUtils.getAlternativeHost(oldHost);
	}

	public static String getAlternativeHost(HttpServletRequest request) {
		return getAlternativeHost(getHostName(request));
	}

	/**
	 * Return the base URL of the server
	 */
	public static String getServerBaseURL(HttpServletRequest request) {
		return RedirectUtils.getServerBaseURL(request);
	}

	public static void printRedirect(Writer out, String url) {
		RedirectUtils.printRedirect(out, url);
	}

	/**
	 * Returns the color stored in the session, or "ffffff" if it is blank
	 */
	public static String getColorValue(HttpSession session, String colorName) {
		// Throws ClassCastException if the attribute is not a String. Blank or whitespace-only
		// values fall back to white.
		String color = (String)session.getAttribute(colorName);
		return StringUtils.isEmptyIgnoreWhitespace(color) ? "ffffff" : color;
	}

	public static String getFontValue(HttpSession session, String fontName) {
		String font = (String) session.getAttribute(fontName);
		// A missing or blank font gives "" rather than null.
		return StringUtils.isEmptyIgnoreWhitespace(font) ? "" : font;
	}

	/**
	 * Maps the older color and font setting names to the newer dotted keys, ignoring case. Null
	 * and unknown names are returned unchanged.
	 */
	public static String remapFontColorValue(String oldValue) {
		String retVal = oldValue;

		if (oldValue != null) {
			if (oldValue.equalsIgnoreCase("pageBackgroundColor")) {
				retVal = "bgColor.page";
			} else if (oldValue.equalsIgnoreCase("pageTextColor")) {
				retVal = "fontColor.bodyText";
			} else if (oldValue.equalsIgnoreCase("pageLinkColor")) {
				retVal = "fontColor.linkNormal";
			} else if (oldValue.equalsIgnoreCase("pageActiveLinkColor")) {
				retVal = "fontColor.linkHover";
			} else if (oldValue.equalsIgnoreCase("pageVisitedLinkColor")) {
				retVal = "fontColor.linkVisited";
			} else if (oldValue.equalsIgnoreCase("moduleTitleColor")) {
				retVal = "fontColor.chromeHeader";
			} else if (oldValue.equalsIgnoreCase("moduleBannerColor")) {
				retVal = "bgColor.chromeHeader";
			} else if (oldValue.equalsIgnoreCase("moduleSubBannerColor")) {
				retVal = "bgColor.contentBlock";
			} else if (oldValue.equalsIgnoreCase("moduleBackgroundColor")) {
				retVal = "bgColor.chrome";
			} else if (oldValue.equalsIgnoreCase("moduleFrameColor")) {
				retVal = "color.chromeBorder";
			} else if (oldValue.equalsIgnoreCase("mainSystemFont")) {
				retVal = "font.body.face";
			} else if (oldValue.equalsIgnoreCase("primaryFontSize")) {
				retVal = "font.body.normal";
			}
		}

		return retVal;
	}

    /**
     * Each field stays null unless its argument is non-blank. A null field makes the matching
     * getter return the caller's value.
     */
    private static class RedirectionStructure {
        private String host;
        private String protocol;
        private Integer port;

        RedirectionStructure(String host, String port, String protocol) {
			if (!StringUtils.isEmptyIgnoreWhitespace(host)) {
				this.host = host.trim();
			}
			// The port is trimmed before parsing, so " 8443 " becomes 8443. A non-numeric port
			// logs a warning and stays null, so the old port is kept.
			if (!StringUtils.isEmptyIgnoreWhitespace(port)) {
				try {
					this.port = new Integer(port.trim());
				} catch (NumberFormatException nfe) {
					LOG.warning("WebsiteUtils.initServerRedirectionMap redirect port " + port + " is not a valid integer.");
				}			
			}
			if (!StringUtils.isEmptyIgnoreWhitespace(protocol)) {
				this.protocol = protocol.trim();
			}
        }

        public String getAlternativeProtocol(String oldProtocol) {
            return (protocol != null) ? protocol : oldProtocol;
        }

        public int getAlternativePort(int oldPort) {
            return (port != null) ? port.intValue() : oldPort;
        }

        public String getAlternativeHost(String oldHost) {
            return (host != null) ? host : oldHost;
        }
    }

    /**
     * Wraps a name enumeration, passing each name through accountForCharset as it is read. A
     * non-String element throws ClassCastException.
     */
    private static class PropertyNameEnumeration implements Enumeration {
        private HttpServletRequest request;
        private Enumeration source;
        public PropertyNameEnumeration(HttpServletRequest request, Enumeration source) {
            this.request = request;
            this.source = source;
        }
        public boolean hasMoreElements() {
            return source.hasMoreElements();
        }
        public Object nextElement() {
            return WebsiteUtils.accountForCharset(request, (String)source.nextElement());
        }
    }

}
