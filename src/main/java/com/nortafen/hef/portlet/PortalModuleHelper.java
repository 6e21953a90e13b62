package com.nortafen.hef.portlet;

import com.nortafen.hef.portal.Owner;
import com.nortafen.hef.portal.PageLookup;
import com.nortafen.hef.portal.PortalInfo;
import com.nortafen.hef.portal.PortalModuleException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.PortletURL;
import javax.portlet.ReadOnlyException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * Helper that processes the requests of a BeanPortlet. It handles the portlet
 * modes, the portlet preferences, session values and page anchors.
 */
public class PortalModuleHelper extends HEFPortletHelper {
	/**
	 * The class is loaded once and kept in portalModuleHelperClass, and the logger is named after
	 * it.
	 */
	private static Logger mLogger = Logger
			.getLogger((PortalModuleHelper.portalModuleHelperClass == null ? (portalModuleHelperClass = loadClass("com.nortafen.hef.portlet.PortalModuleHelper"))
					: PortalModuleHelper.portalModuleHelperClass)
					.getName());
	public final String NAME_SPACE = "NameSpace";
	/**
	 * These strings are the session keys. Changing one loses the values stored under the old key.
	 */
	public final String CURRENT_PORTAL_USER_ID = "CURENT_PORTAL_USER_ID";

	protected String username;

	public String portletId;
	public String userId;

	protected String systemId;
	protected String siteId;
	private String nodeId;
	private List nodeList;
	private String mFriendlyId;
	protected Hashtable userList;
	private String title;
	private String VIEW_URL;
	private String EDIT_URL;
	private String mckCssPath;
	private String mNamespace;

	public PortalModuleHelper() {
	}

	public PortalModuleHelper(GenericPortlet portlet, PortletRequest request,
			PortletResponse response) {

		super(portlet, request, response);
		// If no PortalInfo is in the session, the node, user, friendly id and CSS fields stay
		// null, and setPageAnchor and getPageAnchor do nothing.
		PortalInfo portalInfo = PortalInfo.getPortalInfo(request
				.getPortletSession());

		if (portalInfo != null) {
			setNodeList(portalInfo.getPageNodes());
			setCurrentNodeId(portalInfo.getCurrentNodeId());
			setCurrentUserId(portalInfo.getCurrentUserId());
			setCurrentUserDisplayName(portalInfo.getCurrentUserName());
			setFriendlyId(portalInfo.getFriendlyId(request));
			setMckCssPath(portalInfo.getMckCssPath());
		} else {
			mLogger.warning("PortalInfo not found in portlet session.");
		}
	}

	/**
	 * Relies on the namespace and user id already being set on this helper or held in the session.
	 * Otherwise portletId is "" and userId may be null.
	 */
	protected void initialize() {
		portletId = getNamespace();
		userId = getCurrentUserId();
		username = getCurrentUserDisplayName();
	}

	/**
	 * Returns the BeanPortlet connected to this helper
	 */
	public BeanPortlet getBean() {
		return (BeanPortlet) getPortlet();
	}

	/**
	 * Returns the session attribute with the given name.
	 */
	public Object getSessionValue(String name) {
		return mSession.getAttribute(name);

	}

	/**
	 * Places a value in the session for the given name
	 */
	public void putSessionValue(String name, Object value) {
		mSession.setAttribute(name, value);
	}

	/**
	 * Removes the session attribute with the given name from the session
	 */
	public void removeSessionValue(String name) {
		mSession.removeAttribute(name);
	}

	/**
	 * Returns the request parameter with the given name.
	 * 
	 * @param variableName
	 *            Name of the parameter
	 * @return the parameter value, or an empty string if it does not exist.
	 */
	public String request(String variableName) {
		String value = mRequest.getParameter(variableName);
		if (value == null) {
			value = "";
		}
		return value;
	}

	/**
	 * A null namespace is not written, so the session keeps whatever value it already held.
	 */
	protected void setNamespace(String namespace) {
		mNamespace = namespace;
		try {
			if (mNamespace != null) {
				putSessionValue(NAME_SPACE, mNamespace);
			}
		} catch (Exception ex) {
			mLogger.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
		}
	}

	/**
	 * This never returns null: a missing value becomes "" and is cached, so the session is not
	 * read again for this helper.
	 */
	public String getNamespace() {
		if (mNamespace == null) {
			try {
				mNamespace = (String) getSessionValue(NAME_SPACE);
			} catch (Exception ex) {
				mLogger.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
			}
		}
		if (mNamespace == null)
			mNamespace = "";

		return mNamespace;
	}

	/**
	 * prepends the name space to the passed name
	 */
	public String getQName(String name) {
		// getNamespace never returns null, so the result is always the namespace followed by the
		// name. An empty namespace leaves the name unchanged.
		return (getNamespace() == null) ? name : getNamespace() + name;
	}

	/**
	 * Returns the PortletPreferences for the portlet
	 */
	public PortletPreferences getPreferences() {
		return mRequest.getPreferences();
	}

	/**
	 * The namespace is pushed to the session on each render so that a later action request, whose
	 * response has no namespace, can still find the session keys built from it.
	 */
	public void doView(RenderRequest request, RenderResponse response)
			throws PortalModuleException {
		setNamespace(response.getNamespace());
		title = getBean().getTitle(request);
		// In the render phase this URL already carries the page anchor. It is cached under the
		// namespace-scoped key so that the edit actions can redirect to it later.
		String url = getViewURL();
		VIEW_URL = getNamespace() + "viewURL";
		if (url != null) {
			putSessionValue(VIEW_URL, url);
		}

	}

	public void doProcessView(ActionRequest request, ActionResponse response)
			throws PortalModuleException {

		try {
			response.setPortletMode(PortletMode.VIEW);
		} catch (Exception e) {
			throw new PortalModuleException("Failed to set the portlet mode.", e);
		}
	}

	public void doProcessAdmin(ActionRequest request, ActionResponse response)
			throws PortalModuleException {
		// Processing an admin action only returns to CONFIG mode, with no preferences saved.
		doAdminCancel(request, response);
	}

	/**
	 * Save the change and go back to the admin page (config).
	 */
	public void doAdminSave(ActionRequest request, ActionResponse response)
			throws PortalModuleException {

		try {
			setPreferences();
			getPreferences().store();
			response.setPortletMode(HEFPortletMode.CONFIG);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}

	/*
	 * Reset changes and go back to the admin page (config).
	 * 
	 */
	public void doAdminReset(ActionRequest request, ActionResponse response)
			throws PortalModuleException {
		try {
			resetPreferences();
			getPreferences().store();
			response.setPortletMode(HEFPortletMode.CONFIG);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}

	/**
	 * Cancel back to the admin page (config).
	 */
	public void doAdminCancel(ActionRequest request, ActionResponse response)
			throws PortalModuleException {
		try {
			response.setPortletMode(HEFPortletMode.CONFIG);
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}

	/**
	 * Render the portlet when it is in edit mode.
	 */
	public void doEdit(RenderRequest request, RenderResponse response)
			throws PortalModuleException {
		setNamespace(response.getNamespace());
		title = getBean().getTitle(request);
		String url = getEditURL();
		EDIT_URL = getNamespace() + "editURL";
		if (url != null) {
			putSessionValue(EDIT_URL, url);
		}
		setPageAnchor();
	}

	/**
	 * Render the portlet when it is in help mode.
	 */
	public void doHelp(RenderRequest request, RenderResponse response)
			throws PortalModuleException {
		setNamespace(response.getNamespace());
		title = getBean().getTitle(request);
	}

	public void doProcessEdit(ActionRequest request, ActionResponse response)
			throws PortalModuleException {

		try {
			// Processing an edit action only redirects back to the view, the same as cancel.
			doEditCancel(request, response);
		} catch (Exception e) {
			throw new PortalModuleException("Failed to set the portlet mode.", e);
		}
	}

	public void doEditSave(ActionRequest request, ActionResponse response)
			throws PortalModuleException {

		// setPreferences already stores each name, so this store covers the whole set. The anchor
		// is set before getViewURL so the redirect target ends with it.
		try {
			setPreferences();
			getPreferences().store();

			setPageAnchor();

			response.sendRedirect(getViewURL());
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}

	public void doEditReset(ActionRequest request, ActionResponse response)
			throws PortalModuleException {
		try {
			resetPreferences();
			getPreferences().store();
			setPageAnchor();

			response.sendRedirect(getViewURL());
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}

	public void doEditCancel(ActionRequest request, ActionResponse response)
			throws PortalModuleException {

		try {
			setPageAnchor();

			response.sendRedirect(getViewURL());
		} catch (Exception e) {
			throw new PortalModuleException(e);
		}
	}

	public void doAdmin(RenderRequest request, RenderResponse response)
			throws PortalModuleException {

		setNamespace(response.getNamespace());
	}

	/**
	 * Render the portlet when it is in about mode.
	 */
	public void doAbout(RenderRequest request, RenderResponse response)
			throws PortalModuleException {
		setNamespace(response.getNamespace());
		title = getBean().getTitle(request);
	}

	/**
	 * Render the portlet when it is in defaults mode.
	 */
	public void doDefaults(RenderRequest request, RenderResponse response)
			throws PortalModuleException {
		setNamespace(response.getNamespace());
		title = getBean().getTitle(request);
	}

	/**
	 * Returns the value of a request parameter as a String, or the default
	 * value if the parameter does not exist.
	 * 
	 * @param name
	 *            a String specifying the name of the parameter
	 * @param checkSession
	 *            whether to check the session data.
	 * @param defaultValue
	 *            the default if the parameter does not exist.
	 * @return a String representing the single value of the parameter
	 */
	public String getParameter(String name, boolean checkSession,
			String defaultValue) {

		String value = mRequest.getParameter(name);
		if (value == null && checkSession) {
			// The session value must be a String, or the cast fails.
			value = (String) getSessionValue(name);
		}
		if (value == null) {
			value = defaultValue;
		}
		return value;
	}

	/**
	 * Returns an array of String objects containing all of the values the given
	 * request parameter has, or null if the parameter does not exist.
	 * 
	 * @param name
	 *            a String containing the name of the parameter whose value is
	 *            requested
	 * @param checkSession
	 *            whether to check session for values.
	 * @return an array of String objects containing the parameter's values
	 */
	public String[] getParameterValues(String name, boolean checkSession) {
		String[] values = mRequest.getParameterValues(name);
		// An empty array is treated like a missing parameter when checkSession is set. The session
		// value must be a String[], or the cast fails.
		if ((values == null || values.length == 0) && checkSession) {
			values = (String[]) getSessionValue(name);
		}
		return values;
	}

	/**
	 * Sets the anchor for current page.
	 * 
	 * @param anchorName
	 *            the anchor name.
	 */
	public void setPageAnchor(String anchorName) {
		if (nodeId != null) {
			getHPPContext().setPageAnchor(nodeId, anchorName);
		}
	}

	/**
	 * Sets the anchor for current page. Defaults to portlet friendly Id.
	 * 
	 */
	public void setPageAnchor() {
		// Uses the friendly id, which is null when no PortalInfo was found.
		setPageAnchor(mFriendlyId);
	}

	/**
	 * Gets the anchor for current page.
	 * 
	 * @return the anchor name, null if not found.
	 */
	public String getPageAnchor() {
		String anchor = null;
		if (nodeId != null) {
			anchor = getHPPContext().getPageAnchor(nodeId);
		}
		return anchor;
	}

	protected List getNodeList() {
		return nodeList;
	}

	public void setNodeList(List list) {
		nodeList = list;
	}

	protected Hashtable getUserList() {
		return userList;
	}

	public void setUserList(Hashtable table) {
		userList = table;
	}

	public String getCurrentNodeId() {
		return nodeId;
	}

	/**
	 * Sets current node id for portlet.
	 * 
	 * @param id
	 *            the node id to set
	 */
	public void setCurrentNodeId(String id) {
		nodeId = id;
	}

	/**
	 * Gets the name of the current user.
	 * 
	 * @return the user name, can be null if not set or accessible.
	 */
	public String getCurrentUserDisplayName() {
		return username;
	}

	/**
	 * Sets current user name for portlet.
	 * 
	 * @param name
	 *            the name to set
	 */
	public void setCurrentUserDisplayName(String name) {
		username = name;
	}

	/**
	 * Gets the id of the current user.
	 * 
	 * @return the user id, can be null if not set or accessible.
	 */
	public String getCurrentUserId() {
		// A null from the session is not cached, so later calls try the session again.
		if (userId == null) {
			try {
				userId = (String) getSessionValue(CURRENT_PORTAL_USER_ID);
			} catch (Exception ex) {
				mLogger.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
			}
		}
		return userId;
	}

	/**
	 * Sets current user id for portlet.
	 * 
	 * @param id
	 *            the id to set.
	 */
	public void setCurrentUserId(String id) {
		userId = id;
		try {
			// Written to the session so that getCurrentUserId on a later helper for the same
			// session can recover it.
			if (userId != null) {
				putSessionValue(CURRENT_PORTAL_USER_ID, userId);
			}
		} catch (Exception ex) {
			mLogger.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
		}
	}

	public String getTitle() {
		return title;
	}

	public String getSiteID() {
		return siteId;
	}

	public void setSiteID(String id) {
		siteId = id;
	}

	public String getFriendlyId() {
		return mFriendlyId;
	}

	public void setFriendlyId(String id) {
		mFriendlyId = id;
	}

	/**
	 * gets preferences for the whole site to which the portlet is attached
	 */

	public PortletPreferences getSitePreferences() {
		// The site values are copied onto this portlet's preferences object without calling
		// store(). A key that is absent is skipped, and only the first array element is used. An
		// exception, for example from a null map or an empty array, is logged. The values copied
		// before it stay set, and the preferences are still returned.
		PortletPreferences pref = getPreferences();
		HEFPreferencesDataObject hpdo = new HEFPreferencesDataObject();
		HashMap map = hpdo.getSitePreferencesData(getSiteID());
		try {
			String[] display_hmi = (String[]) map
					.get("display_hmi_image_link_default");
			if (display_hmi != null)
				pref.setValue("display_hmi_image_link_default",
						display_hmi[0]);

			String[] url = (String[]) map.get("hmi_web_server_URL");
			if (url != null)
				pref.setValue("hmi_web_server_URL", url[0]);

			String[] user_id = (String[]) map.get("hmi_user_id");
			if (user_id != null)
				pref.setValue("hmi_user_id", user_id[0]);

			String[] facility = (String[]) map.get("hmi_facility");
			if (facility != null)
				pref.setValue("hmi_facility", facility[0]);

			String[] kill_switch = (String[]) map.get("hmi_kill_switch");
			if (kill_switch != null)
				pref.setValue("hmi_kill_switch", kill_switch[0]);

			String[] encryption_key = (String[]) map.get("hmi_key");
			if (encryption_key != null)
				pref.setValue("hmi_key", encryption_key[0]);
		} catch (Exception ex) {
			String msg = "Exception has been caught in getSitePreferences() PortalModuleHelper "
					+ ex.getLocalizedMessage();
			mLogger.log(Level.SEVERE, msg, ex);
		}
		return pref;
	}

	/**
	 * Render phase: the URL is built fresh by the superclass. Action phase: it is read from the
	 * session key that doView wrote, so it is null if the view has not been rendered in this
	 * session. Any other response type also gives null.
	 */
	public String getViewURL(boolean withanchor) {
		String url = null;
		VIEW_URL = getNamespace() + "viewURL";

		try {
			if (mResponse instanceof RenderResponse)
				url = super.getViewURL();
			else if (mResponse instanceof ActionResponse)
				url = (String) getSessionValue(VIEW_URL);

		} catch (Exception ex) {
			mLogger.log(Level.SEVERE,
					"Exception in getViewURL() in PortalModulehelper "
							+ ex.getLocalizedMessage(), ex);
		}

		// Any existing fragment is replaced, so "p?a=1#old" with anchor "x" becomes "p?a=1#x". A
		// '#' at index 0 is not stripped, and a second fragment is appended after it.
		if (withanchor && url != null && getPageAnchor() != null) {
			int index = url.indexOf("#");
			if (index > 0)
				url = url.substring(0, index);

			url = url + "#" + getPageAnchor();
		}
		return url;
	}

	public String getViewURL() {
		return getViewURL(true);
	}

	/**
	 * Resolved the same way as getViewURL, except that the action-phase value comes from the key
	 * that doEdit wrote.
	 */
	public String getEditURL(boolean withanchor) {
		String url = null;
		EDIT_URL = getNamespace() + "editURL";
		try {
			if (mResponse instanceof RenderResponse)
				url = super.getEditURL();
			else if (mResponse instanceof ActionResponse)
				url = (String) getSessionValue(EDIT_URL);
		} catch (Exception ex) {
			mLogger.log(Level.SEVERE,
					"Exception in getEditURL() in PortalModulehelper "
							+ ex.getLocalizedMessage(), ex);
		}

		if (withanchor && url != null && getPageAnchor() != null) {
			int index = url.indexOf("#");
			if (index > 0)
				url = url.substring(0, index);

			url = url + "#" + getPageAnchor();
		}

		return url;
	}

	public String getEditURL() {
		return getEditURL(true);
	}

	public String getAdminURL() throws PortletModeException {
		try {
			// The cast fails during an action request, and that failure becomes an
			// IllegalStateException.
			RenderResponse rsp = (RenderResponse) mResponse;
			PortletURL url = rsp.createRenderURL();
			url.setPortletMode(HEFPortletMode.CONFIG);

			return url.toString();
		} catch (ClassCastException cce) {
			throw new IllegalStateException("Method can only be involked in a render view.");
		}
	}

	/**
	 * Creates an action URL in CONFIG mode. Can only be used while rendering.
	 * 
	 * @throws PortletModeException
	 *             If something goes wrong during creation of the process admin
	 *             url.
	 */
	public String getProcessAdminURL() throws PortletModeException {
		try {
			RenderResponse rsp = (RenderResponse) mResponse;
			PortletURL url = rsp.createActionURL();
			url.setPortletMode(HEFPortletMode.CONFIG);

			return url.toString();
		} catch (ClassCastException cce) {
			throw new IllegalStateException("Method can only be involked in a render view.");
		}
	}

	/**
	 * Returns all the users associated with the site and excluded the users
	 * specified in users.
	 * 
	 * @param users
	 *            list of users to exclude from the returned array.
	 * @return array of users.
	 */
	public Owner[] getAvailableUsers(ArrayList users) {
		Owner[] owners = HPPPortletUtils.getAvailableUsers(getUserList(),
				users);

		return owners;
	}

	/**
	 * Returns all the users associated with the site.
	 * 
	 * @return array of users.
	 */
	public Owner[] getAllUsers() {
		return HPPPortletUtils.getAllUsers(getUserList());
	}

	/**
	 * Gets the page lookups for the page nodes of this helper.
	 * 
	 * @return an array of page lookups.
	 */
	public PageLookup[] getPageLookups() {
		return HPPPortletUtils.getPageLookups(getNodeList());
	}

	/**
	 * Only names that already exist in the preferences and are also sent as request parameters are
	 * written. A read-only name is written only when HEFPortletMode.isStandard is false for the
	 * current mode. Each name is stored on its own, and a failure is logged and skipped, so the
	 * earlier names stay stored.
	 */
	public void setPreferences() {
		Enumeration names = mPreferences.getNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();

			String value = mRequest.getParameter(name);

			if (value != null) {
				try {
					if (mPreferences.isReadOnly(name)) {
						if (!HEFPortletMode.isStandard(mRequest
								.getPortletMode())) {
							setPreference(name, value);
						}

					} else {
						setPreference(name, value);
					}

					mPreferences.store();
				} catch (Exception e) {
					mLogger.log(Level.SEVERE, "Unexpected Exception", e);
				}
			}
		}
	}

	/**
	 * Like setPreferences, this only touches names that are present as request parameters, but it
	 * never stores. Callers must call store() afterwards, as doAdminReset and doEditReset do.
	 */
	public void resetPreferences() {
		Enumeration names = mPreferences.getNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			String value = mRequest.getParameter(name);
			if (value != null) {
				try {
					if (mPreferences.isReadOnly(name)) {
						if (!HEFPortletMode.isStandard(mRequest
								.getPortletMode())) {
							mPreferences.reset(name);
						}

					} else {
						mPreferences.reset(name);
					}
				} catch (ReadOnlyException e) {
					mLogger.log(Level.SEVERE, "Unexpected ReadOnlyException", e);
				}
			}
		}
	}

	public void setPreference(String name, String value)
			throws ReadOnlyException {
		// A null or empty value resets the preference to its default and does not store an empty
		// string.
		if (value == null || value.length() == 0) {
			mPreferences.reset(name);
		} else {
			mPreferences.setValue(name, value);
		}
	}

	/**
	 * Unlike setPreferences(), this has no read-only check and does not store. A ReadOnlyException
	 * stops the loop and leaves the earlier names set.
	 */
	public void setPreferences(Collection names) throws ReadOnlyException {
		Iterator iter = names.iterator();
		while (iter.hasNext()) {
			String name = (String) iter.next();
			String value = mRequest.getParameter(name);
			if (value != null) {
				setPreference(name, value);
			}
		}
	}

	public String getMckCssPath() {
		return mckCssPath;
	}

	public void setMckCssPath(String path) {
		mckCssPath = path;
	}

	/**
	 * Wraps a missing class as NoClassDefFoundError, so a failure while initialising the logger
	 * surfaces as an Error.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class portalModuleHelperClass;
}
