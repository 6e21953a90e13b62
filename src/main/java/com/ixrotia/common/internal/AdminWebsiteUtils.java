package com.ixrotia.common.internal;

import com.ixrotia.common.ActiveUserGroupNotFoundException;
import com.garderen.portal.log.LogWrapper;

import javax.servlet.http.HttpSession;

public class AdminWebsiteUtils {

	private static final LogWrapper LOG = new LogWrapper(com.ixrotia.common.internal.AdminWebsiteUtils.adminWebsiteUtilsClass == null ? com.ixrotia.common.internal.AdminWebsiteUtils.adminWebsiteUtilsClass = classForName("com.ixrotia.common.internal.AdminWebsiteUtils") : com.ixrotia.common.internal.AdminWebsiteUtils.adminWebsiteUtilsClass, "com.ixrotia.common.internal");

	public static final int EVERYONE_ID = -1;
	public static final int DEFAULT_PAGE_SET_ID = -2;
	public static final int GUEST_PAGE_SET_ID = -3;
	public static final int DEFAULT_MODULE_SET_ID = -4;
	public static final int GUEST_MODULE_SET_ID = -5;
	public static final int DEFAULT_STYLE_ID = -6;
	public static final int GUEST_STYLE_ID = -7;
	// the placeholder id for users w/ no default usergroup
	public static final int UNGROUPED_USERS_ID = -8;

	/**
	 * No longer supported; always throws.
	 * Use <code>com.ixrotia.common.website.EntityUtils.getActiveGroup()</code> instead.
	 *
	 * @param session servlet framework session
	 */
	public static int getActiveUserGroupID(HttpSession session)
		throws ActiveUserGroupNotFoundException {
		throw new ActiveUserGroupNotFoundException(
			"AdminWebsiteUtils.getActiveUserGroupID: method no longer supported; use com.ixrotia.common.website.EntityUtils.getActiveGroup() instead");
	}

	/**
	 * No longer supported; always throws.
	 * Use <code>com.ixrotia.common.website.EntityUtils.getActiveGroup()</code> instead.
	 *
	 * @param session servlet framework session
	 */
	public static int getActiveUserGroupID(HttpSession session, boolean logErrors)
		throws ActiveUserGroupNotFoundException {
		throw new ActiveUserGroupNotFoundException(
			"AdminWebsiteUtils.getActiveUserGroupID: method no longer supported; use com.ixrotia.common.website.EntityUtils.getActiveGroup() instead");
	}

	/**
	 * No longer supported; always throws.
	 * Use <code>com.ixrotia.common.website.EntityUtils.setActiveGroup()</code> instead.
	 *
	 * @param session servlet framework session
	 * @param groupID active user group id value.
	 */
	public static void setActiveUserGroupID(HttpSession session, int groupID) {
		throw new ActiveUserGroupNotFoundException(
			"AdminWebsiteUtils.setActiveUserGroupID: method no longer supported; use com.ixrotia.common.website.EntityUtils.setActiveGroup() instead");
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	} static Class adminWebsiteUtilsClass;

}
