package com.nortafen.hef.portal.personalworklist;

import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.user.User;
import com.nortafen.hef.html.LookupSelect;
import com.nortafen.hef.portal.Group;
import com.nortafen.hef.portal.HPPModuleUtils;
import com.nortafen.hef.portal.Owner;
import com.nortafen.hef.portal.PageLookup;
import com.nortafen.hef.portal.PortalModuleBean;
import com.nortafen.hef.portal.PortalModuleException;
import com.nortafen.hef.portal.preferences.ColumnPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * PersonalWorklistEdit provides access to set up default views for personal
 * 
 * worklist and allowed other user can access certain worklist.
 * 
 * The PersonalWorklistEdit class is mostly view way, which will fill necessary
 * 
 * information into front JSP file for display.
 * 
 * There are several action states, which are doAction, createField,
 * 
 * setPersonalWorklistDefault
 * 
 * 
 * <p>
 * 
 * <CODE>doAction</CODE> provides button actions for user to select or cancel
 * the view default setup. It also separateds to three branches for different
 * actions.
 * <p>
 * 
 * <CODE>createFields</CODE> creates fields and its value for display
 * 
 * 
 * <p>
 * 
 * <CODE>setPersonalWorklistDefault</CODE> is a late action to store necessary
 * information into portal profile.
 * 
 * 
 * <p>
 */

public class PersonalWorklistEdit extends PersonalWorklistCommonModule {
	/**
	 * cachedClass is declared below without an initializer, so the value assigned here during
	 * static initialization is not reset afterwards.
	 */
	private static Logger mLogger = Logger
			.getLogger((PersonalWorklistEdit.cachedClass == null ? (cachedClass = classForName("com.nortafen.hef.portal.personalworklist.PersonalWorklistEdit"))
					: PersonalWorklistEdit.cachedClass).getName());

	public LookupSelect defaultList;

	public LookupSelect linkTabs;

	public LookupSelect manageGroupList;

	public LookupSelect shareGroupList;

	public LookupSelect availableUserList;

	public LookupSelect allowedUserList;

	private String mDefaultGroup;

	private String mLinktab;

	private String mManageGroupList;

	private String mShareGroup;

	private String mAllowedUsers;

	private String mAction;

	private String selectedAvailableUser;

	public String findUser = "";

	// filed names from jsp
	public String DEFAULT_WORKLIST_SELECT = getQName("defaultWorklist");

	/**
	 * These names are instance fields, so getQName runs per instance, after the superclass
	 * constructor has completed.
	 */
	public String DEFAULT_LINKTAB_SELECT = getQName("defaultLinktabs");

	public String MANAGEMENT_WORKLIST_SELECT = getQName("manageWorklist");

	public String WORKLIST_GROUPS = getQName("worklistGroups");

	public String SHARE_WORKLIST_SELECT = getQName("shareWorklist");

	public String AVAILABLE_USER_LIST = getQName("availableUsers");

	public String ALLOWED_USER_LIST = getQName("allowedUserList");

	/**
	 * Besides naming the form field, this qualified name is also the preference key under which
	 * setPersonalWorklistDefault stores the allowed users.
	 */
	public String ALLOWED_USERS = getQName("allowedUsers");

	public String FIND_USER_ELEMENT_NAME = getQName("finaUser");

	public String ACTION_ELEMENT_NAME = getQName("action_option");

	public static final String SAVE_ACTION = "Save";

	public static final String APPLY_ACTION = "Apply";

	public static final String CANCEL_ACTION = "Cancel";

	public static final String SWITCH_LIST_ACTION = "Switch";

	public PersonalWorklistEdit(PortalModuleBean bean,
			PortalPageContext context, String jspFilename) {
		super(bean, context, jspFilename);
		// cpUtil supplies the page lookups that createFields offers as link tabs.
		cpUtil = new ColumnPreferencesUtil(this);
		mLogger.log(Level.FINE, "After PersonalWorklistEdit constructor.");
	}

	public void doEdit(HttpServletRequest request,
			HttpServletResponse response)
			throws PortalModuleException {
		super.doEdit(request, response);
		setPageAnchor();
		doAction();
	}

	/**
	 * doAction() provides button actions for user to select or cancel the view
	 * default setup. It also separateds to three branches for different
	 * actions.
	 */
	private void doAction() {

		mDefaultGroup = getParameter(DEFAULT_WORKLIST_SELECT, false, false,
				null);
		mLinktab = getParameter(DEFAULT_LINKTAB_SELECT, false, false, null);
		mManageGroupList = getParameter(WORKLIST_GROUPS, false, false, "");
		mShareGroup = getParameter(SHARE_WORKLIST_SELECT, false, false, null);
		mAllowedUsers = getParameter(ALLOWED_USERS, true, false, "");
		selectedAvailableUser = getParameter(AVAILABLE_USER_LIST, true, false,
				"");
		findUser = getParameter(FIND_USER_ELEMENT_NAME, true, false, "");
		mAction = getParameter(ACTION_ELEMENT_NAME, false, false, null);

		String target = null;
		// A missing or blank action counts as a first visit. Save stores the settings and then
		// redirects to the view. Cancel redirects without storing. Apply stores and stays on the
		// page. Switch stores nothing and only rebuilds the lists for the newly picked share
		// group. Any other value does nothing.
		if (mAction != null && !mAction.trim().equals("")) {
			if (mAction.equals(SAVE_ACTION) || mAction.equals(CANCEL_ACTION)) {
				target = getViewURL();
			}
			if (mAction.equals(SAVE_ACTION) || mAction.equals(APPLY_ACTION)) {
				// save allowed users and worklist defaults
				setAllowedUsers(mShareGroup, mAllowedUsers);
				setPersonalWorklistDefault("", mDefaultGroup, mLinktab,
						mManageGroupList, mAllowedUsers);

				if (mAction.equals(APPLY_ACTION)) {
					pwDefault = getPersonalWorklistDefault();
				}

			}
		}

		else {
			// by default, set mAction as null so the fields get created below
			mAction = null;

			// user calls this for the first time, default is null and we load
			// here to display properly
			pwDefault = getPersonalWorklistDefault();
		}

		if (target != null) {
			try {
				getPortalPageContext().sendRedirect(target);
			} catch (Exception ex) {
				String msg = "Wrong URL to redirect the page " + target + " "
						+ ex.getLocalizedMessage();
				// A failed redirect is only logged, and processing continues without rebuilding
				// the fields.
				mLogger.log(Level.SEVERE, msg, ex);
			}
		}

		// if the action is one of the Apply, Switch or we just loaded from view,
		// we need to create Fields
		if (mAction == null || mAction.equals(APPLY_ACTION)
				|| mAction.equals(SWITCH_LIST_ACTION)) {
			// Save and Cancel leave the select lists unset because the response has been
			// redirected.
			createFields();
		}

	}

	/**
	 * createFields creates fields and its value for display. First it checks
	 * pwDefault, which is the object get from personal worklist
	 * 
	 * default table and fills corresponding fields in jsp.
	 * 
	 * For those parameters do not store in personalworklistdefault table, they
	 * will get their value from users submitted form. If pwDefault is null or
	 * some parameters are null, we need to get reasonable nondefault values for
	 * them.
	 */
	private void createFields() {
		mLogger.log(Level.FINE, "PersonalWorklistEdit createFields() "
				+ "Begin Method");

		String defaultGroup = "";
		String defaultLinkTab = "";
		Group[] groups = null;
		PageLookup[] pages = cpUtil.getPageLookups();

		if (pwDefault != null) {
			defaultGroup = pwDefault.getDefaultGroup();
			// groups is null when the stored group string yields no entries, and the selects below
			// then receive a null array.
			groups = getGroups();
			defaultList = new LookupSelect(DEFAULT_WORKLIST_SELECT, groups,
					defaultGroup);

			defaultLinkTab = pwDefault.getLinkTab();
		}

		else {
			// need to create a default object
			defaultGroup = "Worklist";

			// With no stored defaults the form offers a single "Worklist" group, which also serves
			// as the default and the share group.
			groups = new Group[1];
			groups[0] = new Group(defaultGroup, defaultGroup);
			defaultList = new LookupSelect(DEFAULT_WORKLIST_SELECT, groups,
					defaultGroup);

			// Without page lookups the default link tab stays an empty string.
			if (pages != null) {
				defaultLinkTab = pages[0].getCode();
			}

		}
		linkTabs = new LookupSelect(DEFAULT_LINKTAB_SELECT, pages,
				defaultLinkTab);

		// note when default worklist changes, default applies to manage group
		// list
		manageGroupList = new LookupSelect(MANAGEMENT_WORKLIST_SELECT, groups,
				defaultGroup);
		manageGroupList.setSize(5);

		// Share group precedence is the posted value, then the stored default group, then the
		// first group in the list.
		if (mShareGroup == null && pwDefault != null) {
			mShareGroup = pwDefault.getDefaultGroup();
		}
		if (mShareGroup == null && groups != null) {
			mShareGroup = groups[0].getCode();
		}
		shareGroupList = new LookupSelect(SHARE_WORKLIST_SELECT, groups,
				mShareGroup);
		shareGroupList.setOnChange("javascript:doSwitch()");

		Owner[] allowedUsers = getAllowedUsers();
		// The allowed and available lists both depend on mShareGroup, so they are built only after
		// it has been resolved above.
		allowedUserList = new LookupSelect(ALLOWED_USER_LIST, allowedUsers, "");
		allowedUserList.setSize(15);

		Owner[] availableUsers = getAvailablePortalUsers();
		availableUserList = new LookupSelect(AVAILABLE_USER_LIST,
				availableUsers, selectedAvailableUser);
		availableUserList.setSize(15);

		mLogger.log(Level.FINE, "PersonalWorklistEdit createFields() "
				+ "End Method");
	} // end createFields

	// Obtains the arrayList as a Group Array for use in the select
	// drop down box

	/**
	 * getGroups builds the sorted group list from pwDefault, it is used by
	 * createFields method
	 * 
	 * 
	 * <p>
	 */
	private Group[] getGroups() {
		mLogger.log(Level.FINE, "PersonalWorklistEdit getDefaultGroup() "
				+ "Begin Method");

		// The stored groups are one colon-separated string, and each name becomes both code and
		// label. Example: "Rounds:Clinic" yields Clinic, then Rounds, after sorting with lkc. An
		// empty result returns null, not an empty array.
		ArrayList gList = HPPModuleUtils.convertStringToArrayList(pwDefault
				.getGroups(), ":");
		Group[] groups = null;

		if (gList != null && gList.size() > 0) {
			groups = new Group[gList.size()];
			for (int i = 0; i < gList.size(); i++) {
				groups[i] = new Group((String) gList.get(i),
						(String) gList.get(i));
			}
		}
		if(groups != null) {
			Arrays.sort(groups, lkc);
		}
		return groups;
	} // end getGroups

	/**
	 * The logon id becomes the option value and the formatted name its label. A null user gives an
	 * empty string.
	 */
	private String createUserOption(User theUser) {
		StringBuffer strB = new StringBuffer();
		String user_id = "";

		if (theUser != null) {
			user_id = (String) theUser.getProperty("logon");

			strB.append("<option value=\"");
			strB.append(user_id);
			strB.append("\">");
			strB.append(HPPModuleUtils
					.getLastNameFirstNamefromUserName(user_id));
			strB.append("</option>\n");
		}

		return strB.toString();
	} // end createUserOption

	// Obtains the arrayList as a Owner Array for use in the select
	// drop down box

	/**
	 * getAllowedUsers get allowed users. It get raw data throught pwDataManager
	 * getAllowedUsers method. Then it redims array and compose data into Owner
	 * object array node.
	 * 
	 * 
	 * <p>
	 */
	private Owner[] getAllowedUsers() {
		mLogger.log(Level.FINE, "PersonalWorklistEdit getAllowedUsers() "
				+ "Begin Method");
		Owner[] owners = null;

		ArrayList allowedowners = null;
		if (pwDataManager != null) {
			allowedowners = pwDataManager.getAllowedUsers(username, moduleID,
					mShareGroup);
		}

		// An empty or missing result still yields a list holding only the current user, so the
		// owner always appears in the select.
		if (allowedowners != null && allowedowners.size() > 0) {
			mLogger.log(Level.FINE,"PersonalWorklistModule getAllowedOwners() "
					+ "number of owners = " + allowedowners.size());
			owners = new Owner[allowedowners.size()];
			for (int i = 0; i < allowedowners.size(); i++) {
				String ownerName = (String) allowedowners.get(i);
				owners[i] = new Owner(ownerName, HPPModuleUtils
						.getLastNameFirstNamefromUserName(ownerName));
			}
		} else {
			// need to create a default array
			owners = new Owner[1];
			owners[0] = new Owner(username, HPPModuleUtils
					.getLastNameFirstNamefromUserName(username));
		}

		if (owners != null) {

			Arrays.sort(owners, lkc);

			// make sure the current user is first on the list
			Owner[] temp = new Owner[owners.length + 1];
			temp[0] = new Owner(username, HPPModuleUtils
					.getLastNameFirstNamefromUserName(username));
			int num = 0;
			for (int i = 0; i < owners.length; i++) {
				// Index 0 already holds the current user, so the user's own entry is skipped here.
				// Every other owner moves up one slot and keeps its sorted order. Example: sorted
				// [adam, me, zoe] becomes [me, adam, zoe].
				if (!username.equals(owners[i].getCode())) {
					num++;
					temp[num] = owners[i];
				}
			}

			owners = new Owner[num + 1];
			System.arraycopy(temp, 0, owners, 0, num + 1);

		}
		return owners;
	} // end getAllowedUsers

	/**
	 * getAvailablePortalUsers finds portal availble users and excludes those
	 * users is owner's allowed users. This is a synchronized method.
	 * 
	 * <p>
	 */
	private synchronized Owner[] getAvailablePortalUsers() {
		mLogger.log(Level.FINE,
				"PersonalWorklistEdit getAvailablePortalUsers() " + "Begin Method");
		ArrayList users = new ArrayList();
		StringBuffer strB = new StringBuffer();
		String portalUser = username;
		ArrayList allowedUsers = null;
		// Without a data manager, only the current user is passed as already allowed.
		if (pwDataManager != null) {
			allowedUsers = pwDataManager.getAllowedUsers(username, moduleID,
					mShareGroup);
		} else {
			allowedUsers = new ArrayList();
			allowedUsers.add(username);
		}

		return HPPModuleUtils.getAvailableUsers(site, allowedUsers);

	} // end getAvailablePortalUsers

	/**
	 * setAllowedUsers calls pwDateamanager setAlloweUsers method which stores
	 * allowed users and its group in the database table.
	 * 
	 * 
	 * <p>
	 * 
	 * @param groupID
	 *        The group ID for which the allowed user want to be defined.
	 * 
	 * @param allowedUsers
	 *        The allowed user list, Strings are seperated by ":"
	 */
	private void setAllowedUsers(String groupID, String allowedUsers) {

		// get the array list using the ":" as delimiter
		ArrayList allowedUserArrayList = HPPModuleUtils.convertStringToArrayList(
				allowedUsers, ":");

		pwDataManager.setAllowedUsers(username, moduleID, groupID,
				allowedUserArrayList);

	} // end setAllowedUsers

	/**
	 * setPersonalWorklistDefault stores the worklist defaults into the portal
	 * preference content values.
	 * 
	 * @param defaultView
	 *        Default view code
	 * 
	 * @param defaultGroup
	 *        Default worklist name
	 * 
	 * @param linkTab
	 *        Default link tab
	 * 
	 * @param groups
	 *        Worklist groups
	 * 
	 * @param allowedUsers
	 *        allowed user ids
	 */

	public synchronized void setPersonalWorklistDefault(String defaultView,
			String defaultGroup, String linkTab, String groups,
			String allowedUsers) {
		mLogger.log(Level.FINE, "PersonalWorklistEdit setPersonalWorklistDefault() "
				+ "Begin Method");

		PersonalWorklistDefault pwD = new PersonalWorklistDefault(username,
				moduleID, defaultView, defaultGroup, linkTab, groups, allowedUsers);

		// Store default values into the portal preferences
		try {
			// Three keys are fixed strings, while the allowed-user key is the qualified field name
			// ALLOWED_USERS.
			prefI.setValue("default_worklist", defaultGroup);
			prefI.setValue("default_linktab", linkTab);
			prefI.setValue("worklist_array", groups);
			prefI.setValue(ALLOWED_USERS, allowedUsers);

			// persist the values set above
			prefI.store();

		} catch (Exception ex) {
			// Any failure, including the store call, is only logged, so the caller cannot tell
			// whether the defaults were saved.
			mLogger.log(Level.SEVERE, "Exception has been caught in PerosnalWorklistEdit "
					+ "setPersonalWorklistDefault() method:"
					+ ex.getLocalizedMessage(), ex);
		}

		mLogger.log(Level.FINE, "PersonalWorklistEdit setPersonalWorklistDefault() "
				+ "End Method");
	} // end setPersonalWorklistDefault

	/**
	 * Returns true if the user is the portal user or is in the allowed users.
	 */

	private synchronized boolean userIsAllowed(User theUser,
			ArrayList allowedUsers, String portalUser) {
		boolean allowed = false;
		String user_id = "";

		// theUser, its logon property and allowedUsers must all be non-null. Matching is exact and
		// case-sensitive.
		user_id = (String) theUser.getProperty("logon");

		// test to see if the user is the owner, because the owner is
		// always granted permission to view its own worklist
		if (user_id.equals(portalUser)) {
			allowed = true;
		}

		for (int i = 0; i < allowedUsers.size(); i++) {
			if (user_id.equals((String) allowedUsers.get(i))) {
				return true;
			}
		}

		return allowed;

	} // end userIsAllowed

	public LookupSelect getDefaultList() {
		return defaultList;
	}

	public LookupSelect getLinkTabs() {
		return linkTabs;
	}

	public LookupSelect getManageGroupList() {
		return manageGroupList;
	}

	public LookupSelect getShareGroupList() {
		return shareGroupList;
	}

	public LookupSelect getAvailableUserList() {
		return availableUserList;
	}

	public LookupSelect getAllowedUserList() {
		return allowedUserList;
	}

	public void setDefaultList(LookupSelect select) {
		defaultList = select;
	}

	public void setLinkTabs(LookupSelect select) {
		linkTabs = select;
	}

	public void setManageGroupList(LookupSelect select) {
		manageGroupList = select;
	}

	public void setShareGroupList(LookupSelect select) {
		shareGroupList = select;
	}

	public void setAvailableUserList(LookupSelect select) {
		availableUserList = select;
	}

	public void setAllowedUserList(LookupSelect select) {
		allowedUserList = select;
	}

	static Class cachedClass;

	/**
	 * A missing class is rethrown as NoClassDefFoundError, so the static logger setup fails with
	 * an Error.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
} // end class PersonalWorklistEdit
