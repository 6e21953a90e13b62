/*
 * Loads, caps, stores and resets a user's auto-suspend and auto-logoff timeouts, plus a print
 * window timeout, kept in a shared metastore folder with one subfolder per logon. Callers run init
 * first: it derives a session-based ceiling in minutes, reads the shared values, lets a
 * non-admin's subfolder override the suspend and logoff values, then caps them at that ceiling.
 * Save and reset write back through the folder and user that init found, so they rely on init
 * having run. The suspend check and the retry counter read the HTTP session and a request cookie,
 * not instance fields.
 */
package com.nortafen.hef.user.preference;

import com.ixrotia.common.website.CookieUtils;
import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.user.User;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class Suspend {
	/**
	 * Shared folder holding the site-wide settings; each user's own values sit in a subfolder
	 * named by that user's logon property.
	 */
	public final static String User_Preference_Folder_Name = "/bean/shared/sharedcontextsettings";
	/**
	 * Keys under which each setting is stored; the suspend and logoff keys are reused inside
	 * per-user subfolders.
	 */
	public final static String Name_PrintWindowTimeoutSeconds = "PrintWindowTimeoutSeconds";
	public final static String Name_AutosuspendTimeoutMinutes = "AutosuspendTimeoutMinutes";
	public final static String Name_AutosuspendTimeoutMinutes_Maximum = "AutosuspendTimeoutMinutesMaximum";
	public final static String Name_AutosuspendTimeoutMinutes_Minimum = "AutosuspendTimeoutMinutesMinimum";
	public final static String Name_AutologoffTimeoutMinutes = "AutologoffTimeoutMinutes";
	public final static String Name_AutologoffTimeoutMinutes_Maximum = "AutologoffTimeoutMinutesMaximum";
	public final static String Name_AutologoffTimeoutMinutes_Minimum = "AutologoffTimeoutMinutesMinimum";

	/**
	 * Fallbacks used when no stored value exists; the maxima have no constant and instead fall
	 * back to the session-derived ceiling.
	 */
	public final static int Default_AutosuspendTimeoutMinutes = 10;
	public final static int Default_AutosuspendTimeoutMinutes_Minimum = 1;
	public final static int Default_AutologoffTimeoutMinutes = 10;
	public final static int Default_AutologoffTimeoutMinutes_Minimum = 1;

	public final static int Default_PrintWindowTimeoutSeconds = 15;

	/**
	 * Static, so every instance shares it and the latest init call sets it; the getter and
	 * saveSuspendPreference read whatever value was set last.
	 */
	static int Weblogic_Httpd_Session_TimeoutMinutes = 0;

	/**
	 * Set by init from the session; its logon property names the per-user subfolder, so save and
	 * reset need it non-null.
	 */
	private User user = null;
	/**
	 * Chooses between writing the shared folder plus the admin's own subfolder, or only the user's
	 * own subfolder.
	 */
	private boolean isAdmin = false;
	/**
	 * Shared settings folder; assigned by init, getLogoff, getSuspend and the non-admin reset
	 * path, and read by save and reset.
	 */
	private MetaStoreFolder user_Preference_Folder_Admin;


	int printWindowTimeoutSeconds = Default_PrintWindowTimeoutSeconds;
	int autosuspendTimeoutMinutes = Default_AutosuspendTimeoutMinutes;
	int autosuspendTimeoutMinutes_Minimum = Default_AutosuspendTimeoutMinutes_Minimum;
	/**
	 * Both maxima stay 0 unless init finds the shared folder, since neither has an initializer.
	 */
	int autosuspendTimeoutMinutes_Maximum;
	int autologoffTimeoutMinutes = Default_AutologoffTimeoutMinutes;
	int autologoffTimeoutMinutes_Minimum = Default_AutologoffTimeoutMinutes_Minimum;
	int autologoffTimeoutMinutes_Maximum;
	boolean autoSuspend = false;
	boolean isPortalSuspended = false;
	/**
	 * Converts the session's max inactive interval in seconds to whole minutes minus one, e.g.
	 * 1800 s gives 30 - 1 = 29 and 90 s gives 1 - 1 = 0. Intervals of 60 s or less, including
	 * negative ones, and any exception such as a null session keep the fallback of 29.
	 */
	public static int getWebLogicSessionTimeout(HttpSession session) {
		int timeoutMins = 29;
		try {
			int timeoutSecs = session.getMaxInactiveInterval();
			if (timeoutSecs > 60) {
				timeoutMins = ((timeoutSecs / 60) - 1); // USE ONE LESS MINUTE THAN REAL TIMEOUT
			}
		} catch (Exception e) {
		}
		return timeoutMins;

	}
	/**
	 * Initialises as a non-admin, so a per-user subfolder may override the shared timeouts.
	 */
	public void init(HttpSession session){
		init(session,false);
	}
	
	public void init(HttpSession session, boolean isAdministrator) {

		this.setIsAdmin(isAdministrator);

		// Computed before the reads because it is the fallback for both maxima and the cap applied
		// at the end.
		Weblogic_Httpd_Session_TimeoutMinutes = getWebLogicSessionTimeout(session);

		user = SessionUtils.getCurrentUser(session);

		user_Preference_Folder_Admin = MetaStore.getDefaultMetaStoreRootFolder()
				.getFolder(User_Preference_Folder_Name, true);

		if (null != user_Preference_Folder_Admin) {
			// Each read passes the current field as the fallback, so a missing key keeps the
			// compiled default.
			printWindowTimeoutSeconds = MetaStoreFunctions.getSettingFromFolder(user_Preference_Folder_Admin,
					Name_PrintWindowTimeoutSeconds, printWindowTimeoutSeconds);

			autosuspendTimeoutMinutes = MetaStoreFunctions.getSettingFromFolder(user_Preference_Folder_Admin,
					Name_AutosuspendTimeoutMinutes, autosuspendTimeoutMinutes);
			autosuspendTimeoutMinutes_Minimum = MetaStoreFunctions.getSettingFromFolder(user_Preference_Folder_Admin,
					Name_AutosuspendTimeoutMinutes_Minimum, autosuspendTimeoutMinutes_Minimum);
			autosuspendTimeoutMinutes_Maximum = MetaStoreFunctions.getSettingFromFolder(user_Preference_Folder_Admin,
					Name_AutosuspendTimeoutMinutes_Maximum, Weblogic_Httpd_Session_TimeoutMinutes);
			autologoffTimeoutMinutes = MetaStoreFunctions.getSettingFromFolder(user_Preference_Folder_Admin,
					Name_AutologoffTimeoutMinutes, autologoffTimeoutMinutes);
			autologoffTimeoutMinutes_Minimum = MetaStoreFunctions.getSettingFromFolder(user_Preference_Folder_Admin,
					Name_AutologoffTimeoutMinutes_Minimum, autologoffTimeoutMinutes_Minimum);
			autologoffTimeoutMinutes_Maximum = MetaStoreFunctions.getSettingFromFolder(user_Preference_Folder_Admin,
					Name_AutologoffTimeoutMinutes_Maximum, Weblogic_Httpd_Session_TimeoutMinutes);

			// Admins see only shared values; other users take their subfolder's values, falling
			// back to the shared ones just read.
			if (null != user && !isAdmin) {
				MetaStoreFolder user_Preference_Folder_User = user_Preference_Folder_Admin.getFolder(user
						.getProperty("logon").toString());

				if (null != user_Preference_Folder_User) {
					int autosuspendTimeoutMinutes_User = MetaStoreFunctions.getSettingFromFolder(
							user_Preference_Folder_User, Name_AutosuspendTimeoutMinutes, autosuspendTimeoutMinutes);
					autosuspendTimeoutMinutes = autosuspendTimeoutMinutes_User;
					int autologoffTimeoutMinutes_User = MetaStoreFunctions.getSettingFromFolder(
							user_Preference_Folder_User, Name_AutologoffTimeoutMinutes, autologoffTimeoutMinutes);
					autologoffTimeoutMinutes = autologoffTimeoutMinutes_User;
				}
			}
		}

		// Caps both timeouts and both maxima at the session ceiling; e.g. a stored 45 with an 1800
		// s session becomes 29. Minimums are not capped.
		if (autosuspendTimeoutMinutes > Weblogic_Httpd_Session_TimeoutMinutes) {
			autosuspendTimeoutMinutes = Weblogic_Httpd_Session_TimeoutMinutes;
		}
		if (autologoffTimeoutMinutes > Weblogic_Httpd_Session_TimeoutMinutes) {
			autologoffTimeoutMinutes = Weblogic_Httpd_Session_TimeoutMinutes;
		}
		if (autosuspendTimeoutMinutes_Maximum > Weblogic_Httpd_Session_TimeoutMinutes) {
			autosuspendTimeoutMinutes_Maximum = Weblogic_Httpd_Session_TimeoutMinutes;
		}
		if (autologoffTimeoutMinutes_Maximum > Weblogic_Httpd_Session_TimeoutMinutes) {
			autologoffTimeoutMinutes_Maximum = Weblogic_Httpd_Session_TimeoutMinutes;
		}
	}

	// GETs:
	public int getAutosuspendTimeoutMinutes() {
		return autosuspendTimeoutMinutes;
	}

	public int getAutosuspendTimeoutMinutes_Minimum() {
		return autosuspendTimeoutMinutes_Minimum;
	}

	public int getAutosuspendTimeoutMinutes_Maximum() {
		return autosuspendTimeoutMinutes_Maximum;
	}

	public int getPrintWindowTimeoutSeconds() {
		return printWindowTimeoutSeconds;
	}

	public int getAutologoffTimeoutMinutes() {
		return autologoffTimeoutMinutes;
	}

	public int getAutologoffTimeoutMinutes_Minimum() {
		return autologoffTimeoutMinutes_Minimum;
	}

	public int getAutologoffTimeoutMinutes_Maximum() {
		return autologoffTimeoutMinutes_Maximum;
	}

	public int getWeblogic_Httpd_Session_TimeoutMinutes() {
		return Weblogic_Httpd_Session_TimeoutMinutes;
	}

	/**
	 * Re-reads the shared logoff value straight from the store, ignoring any per-user override and
	 * the session cap; the field is used only as the fallback.
	 */
	public int getLogoff() {
		user_Preference_Folder_Admin = MetaStore.getDefaultMetaStoreRootFolder().getFolder(User_Preference_Folder_Name, true);
		int logoff = MetaStoreFunctions.getSettingFromFolder(user_Preference_Folder_Admin,
				Name_AutologoffTimeoutMinutes, autologoffTimeoutMinutes);

		return logoff;
	}

	/**
	 * Same as getLogoff but for the shared suspend value, with no per-user override or cap.
	 */
	public int getSuspend() {
		user_Preference_Folder_Admin = MetaStore.getDefaultMetaStoreRootFolder().getFolder(User_Preference_Folder_Name, true);

		int suspend = MetaStoreFunctions.getSettingFromFolder(user_Preference_Folder_Admin,
				Name_AutosuspendTimeoutMinutes, autosuspendTimeoutMinutes);

		return suspend;
	}

	/**
	 * Returns the counter stored by setTryTimes; a missing attribute makes intValue fail on null
	 * and a non-Integer fails the cast, and the swallowed exception yields 0.
	 */
	public int getTryTimes(HttpSession session) {
		int trys = 0;
		try {
			trys = ((Integer) session.getAttribute("suspendTries")).intValue();
		} catch (Exception e) {
		}
		return trys;
	}

	public boolean isAutoSuspend() {
		return autoSuspend;
	}

	/**
	 * A request cookie marked TRUE wins; otherwise the session attribute must equal YES. Neither
	 * the isPortalSuspended field nor setPortalSuspended affects this result.
	 */
	public boolean isPortalSuspended(HttpSession session,HttpServletRequest request) {
		boolean isPortalSuspended = CookieUtils.matchesCookieValue(request, "portal_user_suspended", "TRUE");
		if (!isPortalSuspended) {
			String is_session_suspended_string = (String) session.getAttribute("session_suspended");
			if (is_session_suspended_string != null) {
				isPortalSuspended = is_session_suspended_string.equals("YES");
			}
		}
		return isPortalSuspended;
	}

	// PUTs:
	public void setPrintWindowTimeoutSeconds(int value) {
		printWindowTimeoutSeconds = value;
	}
	public void setAutosuspendTimeoutMinutes(int value) {
		autosuspendTimeoutMinutes = value;
	}
	
	public void setAutosuspendTimeoutMinutes_Minimum(int value) {
		autosuspendTimeoutMinutes_Minimum = value;
	}

	public void setAutosuspendTimeoutMinutes_Maximum(int value) {
		autosuspendTimeoutMinutes_Maximum = value;
	}

	public void setAutologoffTimeoutMinutes(int value) {
		autologoffTimeoutMinutes = value;
	}

	public void setAutologoffTimeoutMinutes_Minimum(int value) {
		autologoffTimeoutMinutes_Minimum = value;
	}

	public void setAutologoffTimeoutMinutes_Maximum(int value) {
		autologoffTimeoutMinutes_Maximum = value;
	}

	/**
	 * Stored as an Integer under the same key getTryTimes reads back.
	 */
	public void setTryTimes(HttpSession session, int tryTimes) {
		session.setAttribute("suspendTries", new Integer(tryTimes));
	}

	public void setAutoSuspend(boolean autoSuspend) {
		this.autoSuspend = autoSuspend;
	}

	public void setPortalSuspended(boolean portalSuspended) {
		isPortalSuspended = portalSuspended;
	}

	public void setIsAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	/**
	 * Writes the in-memory values, as left by init and the setters, to the store; init must have
	 * run so the folder and user are set.
	 */
	public void saveSuspendPreference() {

		try {
			if (isAdmin) {
				// The admin path writes every shared setting, with the current session ceiling as
				// the companion value for the maxima, then its own subfolder.
				MetaStoreFunctions.setSettingToFolder(user_Preference_Folder_Admin,
						Name_PrintWindowTimeoutSeconds, printWindowTimeoutSeconds,Default_PrintWindowTimeoutSeconds);
				MetaStoreFunctions.setSettingToFolder(user_Preference_Folder_Admin,
						Name_AutosuspendTimeoutMinutes, autosuspendTimeoutMinutes,Default_AutosuspendTimeoutMinutes);
				MetaStoreFunctions.setSettingToFolder(user_Preference_Folder_Admin,
						Name_AutologoffTimeoutMinutes, autologoffTimeoutMinutes,Default_AutologoffTimeoutMinutes);

				MetaStoreFunctions.setSettingToFolder(user_Preference_Folder_Admin,
						Name_AutosuspendTimeoutMinutes_Minimum, autosuspendTimeoutMinutes_Minimum,Default_AutosuspendTimeoutMinutes_Minimum);
				MetaStoreFunctions.setSettingToFolder(user_Preference_Folder_Admin,
						Name_AutosuspendTimeoutMinutes_Maximum, autosuspendTimeoutMinutes_Maximum,Weblogic_Httpd_Session_TimeoutMinutes);

				MetaStoreFunctions.setSettingToFolder(user_Preference_Folder_Admin,
						Name_AutologoffTimeoutMinutes_Minimum, autologoffTimeoutMinutes_Minimum,Default_AutologoffTimeoutMinutes_Minimum);
				MetaStoreFunctions.setSettingToFolder(user_Preference_Folder_Admin,
						Name_AutologoffTimeoutMinutes_Maximum, autologoffTimeoutMinutes_Maximum,Weblogic_Httpd_Session_TimeoutMinutes);

				MetaStoreFolder user_Preference_Folder_User = user_Preference_Folder_Admin.getFolder(user.getProperty(
						"logon").toString(), true);

				if (null != user_Preference_Folder_User) {
					// Clearing first drops every other property in the subfolder, leaving only the
					// two timeouts written next.
					user_Preference_Folder_User.clearProperties();
					MetaStoreFunctions.setSettingToFolder(user_Preference_Folder_User,
							Name_AutosuspendTimeoutMinutes, autosuspendTimeoutMinutes,Default_AutosuspendTimeoutMinutes);
					MetaStoreFunctions.setSettingToFolder(user_Preference_Folder_User,
							Name_AutologoffTimeoutMinutes, autologoffTimeoutMinutes,Default_AutologoffTimeoutMinutes);
				}
			} else {
				MetaStoreFolder user_Preference_Folder_User = user_Preference_Folder_Admin.getFolder(user.getProperty(
						"logon").toString(), true);
				if (null != user_Preference_Folder_User) {
					user_Preference_Folder_User.clearProperties();
					MetaStoreFunctions.setSettingToFolder(user_Preference_Folder_User,
							Name_AutosuspendTimeoutMinutes, autosuspendTimeoutMinutes,Default_AutosuspendTimeoutMinutes);
					MetaStoreFunctions.setSettingToFolder(user_Preference_Folder_User,
							Name_AutologoffTimeoutMinutes, autologoffTimeoutMinutes,Default_AutologoffTimeoutMinutes);
				}
			}

		} catch (Exception e) {
			// Any failure, such as a null user or folder, is logged and swallowed, so writes made
			// before it stay in place.
			mLogger.log(Level.SEVERE,
					new StringBuffer("Exception happened in saveSuspendPreference: e=")
							.append(e.getLocalizedMessage()).toString(), e);

		}
	}

	/**
	 * Restores stored values without touching this object's fields, which still hold what init
	 * loaded.
	 */
	public void resetSuspendPreference() {

		try {
			if (isAdmin) {
				// Admins reset only the shared suspend and logoff values to 10; subfolders and
				// other shared keys are left as they are.
				MetaStoreFunctions.setSettingToFolder(user_Preference_Folder_Admin,
						Name_AutosuspendTimeoutMinutes, Default_AutosuspendTimeoutMinutes,Default_AutosuspendTimeoutMinutes);
				MetaStoreFunctions.setSettingToFolder(user_Preference_Folder_Admin,
						Name_AutologoffTimeoutMinutes, Default_AutologoffTimeoutMinutes,Default_AutologoffTimeoutMinutes);
			}
			else{
			
				// Re-fetched so the non-admin copy takes the latest shared values, defaulting to
				// 10 when a key is absent.
				user_Preference_Folder_Admin = MetaStore.getDefaultMetaStoreRootFolder().getFolder(User_Preference_Folder_Name, true);

				int autosuspendTimeoutMinutesAdmin = MetaStoreFunctions.getSettingFromFolder(user_Preference_Folder_Admin,
						Name_AutosuspendTimeoutMinutes, Default_AutosuspendTimeoutMinutes);
				
				int autologoffTimeoutMinutesAdmin = MetaStoreFunctions.getSettingFromFolder(user_Preference_Folder_Admin,
						Name_AutologoffTimeoutMinutes, Default_AutologoffTimeoutMinutes);
			
				MetaStoreFolder user_Preference_Folder_User = user_Preference_Folder_Admin.getFolder(user.getProperty(
						"logon").toString(), true);

				if (null != user_Preference_Folder_User) {
					// The subfolder ends up holding a snapshot of the shared values, so later
					// shared changes don't reach this user until another reset, since init prefers
					// subfolder values.
					user_Preference_Folder_User.clearProperties();
					MetaStoreFunctions.setSettingToFolder(user_Preference_Folder_User,
							Name_AutosuspendTimeoutMinutes, autosuspendTimeoutMinutesAdmin,Default_AutosuspendTimeoutMinutes);
					MetaStoreFunctions.setSettingToFolder(user_Preference_Folder_User,
							Name_AutologoffTimeoutMinutes, autologoffTimeoutMinutesAdmin,Default_AutologoffTimeoutMinutes);
				}

			}

		} catch (Exception e) {
			mLogger.log(Level.SEVERE,
					new StringBuffer("Exception happened in resetSuspendPreference: e=")
							.append(e.getLocalizedMessage()).toString(), e);
		}
	}

	/**
	 * Declared last but, being static, it is initialised when the class loads, before any method
	 * can log.
	 */
	private static Logger mLogger = Logger.getLogger(Suspend.class.getName());

}
