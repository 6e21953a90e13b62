/*
 * Manages team spaces. It creates them through a site transaction after checking the site limit,
 * and it looks them up by UID. It also keeps two persistent Settings objects: a set of available
 * portlet UIDs, and a configuration holding the enabled flag and two system user group UIDs. Each
 * Settings object is found through a UID stored in system settings and is created on first access
 * if that UID is absent. The constructor builds a roles cache whose data source wraps this
 * instance's DBManager, so dbManager must be assigned before the cache is created.
 */
package com.ixrotia.site.teamspace.internal;

import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteLimitExceededException;
import com.ixrotia.site.SiteManager;
import com.ixrotia.site.SiteTransaction;
import com.ixrotia.site.teamspace.TeamSpaceException;
import com.ixrotia.site.teamspace.external.TeamSpace;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.user.SystemUserGroup;
import com.ixrotia.user.SystemUserGroupManager;
import com.ixrotia.user.User;
import com.ixrotia.user.UserGroup;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheAlreadyExistsException;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.LiveUntilUnusedStrategy;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

public class TeamSpaceManager implements com.ixrotia.site.teamspace.external.TeamSpaceManager {

	private static TeamSpaceManager singleton;

	/**
	 * Key in the system settings whose value is the UID of the separate Settings object that lists
	 * available portlets.
	 */
	private static final String TEAM_SPACE_AVAILABLE_PORTLETS_SETTINGS_KEY = "com.ixrotia.site.teamspace.internal.teamspace.availableportlets";

	/**
	 * Key in the system settings whose value is the UID of the team space configuration Settings
	 * object.
	 */
	private static final String TEAM_SPACE_CONFIGURATION_SETTINGS_KEY = "com.ixrotia.site.teamspace.internal.teamspace.configuration";

	/**
	 * This key and the two below are keys inside the configuration Settings object, not inside the
	 * system settings.
	 */
	static final String TEAM_SPACES_ENABLED = "Team Spaces Enabled";

	static final String TEAM_SPACE_SYSTEM_MEMBER_GROUP = "Team Spaces System Member Group";

	static final String TEAM_SPACE_SYSTEM_GUEST_GROUP = "Team Spaces System Guest Group";

	private static final String TEAM_SPACE_CACHE_NAME = "com.ixrotia.site.teamspace.internal.TeamSpaceManager.rolesCache";

	/**
	 * Passed to LiveUntilUnusedStrategy in createCache; 10 * 60 * 1000 = 600,000, which is ten
	 * minutes when read as milliseconds.
	 */
	private static final int TEAM_SPACE_CACHE_TIMEOUT = 10 * 60 * 1000; // 10 minutes

	private DBManager dbManager;

	private Cache rolesCache;

	private static final LogWrapper LOG = new LogWrapper(TeamSpaceManager.class, "com.ixrotia.site.teamspace.internal");

	/**
	 * Creates a new TeamSpaceManager.
	 */
	public TeamSpaceManager() {
		// Must run before createCache, because the cache's data source is given this dbManager.
		dbManager = new SQLDBManager();
		rolesCache = createCache();
	}

	/**
	 * Get Cache
	 * 
	 * @return 	the team space roles cache, newly created or the existing one if it already exists.
	 */
	private Cache createCache() {
		// Naming and cache errors are logged, not thrown, so this stays null and rolesCache is
		// null if setup fails.
		Cache cache = null;
		try {
			PortalInitialContext ctx = new PortalInitialContext();
			CacheFactory factory = (CacheFactory) ctx.lookup(CacheFactory.CONTEXT_URI);
			try {
				LiveUntilUnusedStrategy timeoutStrategy = new LiveUntilUnusedStrategy(TEAM_SPACE_CACHE_TIMEOUT);
				List strategies = new ArrayList();
				strategies.add(timeoutStrategy);
				cache = factory.createCache(TEAM_SPACE_CACHE_NAME, strategies, new TeamSpaceRolesCacheDataSource(dbManager));
			} catch (CacheAlreadyExistsException e) {
				// A cache with this name already exists, so it is reused. Every manager instance
				// then shares one cache, backed by the data source of whichever instance created
				// it first.
				cache = factory.getCache(TEAM_SPACE_CACHE_NAME);
			}
		} catch (NamingException e) {
			LOG.fatal("Fatal error during CacheFactory lookup.", e);
		} catch (CacheException e) {
			LOG.fatal("Fatal error during Cache setup.", e);
		}
		return cache;
	}

	/**
	 * createTeamSpace
	 * 
	 * Create a teamspace.
	 * 
	 * @param title			- the teamspace's title
	 * @param description	- the teamspace's description
	 * @param dnsName			- the dns name you want to give this teamspace
	 * @param managingUser	- the user creating the teamspace
	 * 
	 * @throws TeamSpaceException
	 */
	public TeamSpace createTeamSpace(String title, String description, String dnsName, User managingUser) throws TeamSpaceException {
		// Delegates to the package-level variant, which returns the concrete TeamSpaceImpl type.
		return createTeamSpaceImpl(title, description, dnsName, managingUser);
	}

	TeamSpaceImpl createTeamSpaceImpl(String title, String description, String dnsName, User managingUser) throws TeamSpaceException {
		TeamSpaceImpl newTeamSpace = null;
		try {
			// The limit is checked before any UID or transaction is made. When no more sites are
			// allowed, the error wraps a SiteLimitExceededException.
			if (!SiteManager.getInstance().canCreateSite()) {
				throw new TeamSpaceException(new SiteLimitExceededException());
			}
		} catch (SiteException e1) {
			throw new TeamSpaceException(e1);
		}
		// The assistant builds the team space inside the transaction under a freshly made UID.
		// Nothing is committed until every step succeeds, and any SiteException becomes a
		// TeamSpaceException.
		try {
			// Generate a new UID for the teamspace
			String uid = UniqueIDFactory.makeUID();
			// Create a new instance of a site transaction
			SiteTransaction siteTransaction = SiteManager.getInstance().createSiteTransaction();
			// Create a new instance of a team space creation assistant
			TeamSpaceCreationAssistant teamSpaceAssistant = new TeamSpaceCreationAssistant();
			// Create the teamspace
			teamSpaceAssistant.createTeamSpaceImpl(siteTransaction, uid, title, description, dnsName, managingUser);
			// Commit the transaction
			siteTransaction.commit();
			// Read back only after commit, by the same UID. The cast assumes the site stored under
			// it is a TeamSpaceImpl.
			newTeamSpace = (TeamSpaceImpl) SiteManager.getInstance().getSite(uid);
		} catch (SiteException e) {
			throw new TeamSpaceException(e);
		}
		return newTeamSpace;
	}

	/**
	 * getTeamSpace
	 * 
	 * Get an object of type TeamSpace with the given UID
	 * 
	 * @param uid	a valid TeamSpace UID, must refer to a TeamSpaceImpl
	 * @throws TeamSpaceException
	 */
	public TeamSpaceImpl getTeamSpace(String uid) throws TeamSpaceException {
		TeamSpaceImpl teamSpace = null;
		try {
			// Only TeamSpaceImpl objects are accepted; any other object found under the UID is
			// rejected. A UIDException is turned into a message, and its cause is not kept.
			Object obj = SiteManager.getInstance().getObjectFromUID(uid);
			if (obj instanceof TeamSpaceImpl) {
				teamSpace = (TeamSpaceImpl) obj;
			} else {
				throw new TeamSpaceException("The object with this UID is not of type TEAM_SPACE. UID = " + uid);
			}
		} catch (UIDException e) {
			throw new TeamSpaceException("Could not find TeamSpaceImpl with UID = " + uid);
		}
		return teamSpace;
	}

	/**
	 * @see com.ixrotia.site.teamspace.external.TeamSpaceManager#listAvailablePortlets()
	 */
	public Collection listAvailablePortlets() {
		// Only the setting keys count. They are copied into a new set and returned read-only, so
		// the result is empty when the settings object cannot be obtained.
		Collection portletUids = new HashSet();
		Settings settings = getAvailablePortletsSettings();
		if (settings != null) {
			portletUids.addAll(settings.keySet());
		}
		return Collections.unmodifiableCollection(portletUids);
	}

	/**
	 * @see com.ixrotia.site.teamspace.external.TeamSpaceManager#addAvailablePortlet(java.lang.String)
	 */
	public void addAvailablePortlet(String portletUID) throws TeamSpaceException {
		try {
			Settings settings = getAvailablePortletsSettings();
			if (settings == null) {
				throw new TeamSpaceException("Failed to add portlet to list of available portlets");
			}
			// The value "true" is only a marker, because listAvailablePortlets reads keys alone.
			// Adding an existing UID just overwrites its entry.
			settings.setSetting(portletUID, "true");
			settings.save();
		} catch (SettingsException e) {
			throw new TeamSpaceException("Failed to add portlet to list of available portlets");
		}
	}

	/**
	 * @see com.ixrotia.site.teamspace.external.TeamSpaceManager#removeAvailablePortlet(java.lang.String)
	 */
	public void removeAvailablePortlet(String portletUID) throws TeamSpaceException {
		try {
			Settings settings = getAvailablePortletsSettings();
			if (settings == null) {
				throw new TeamSpaceException("Failed to remove portlet from list of available portlets");
			}
			// Saved at once, so the removal is persisted before this method returns.
			settings.remove(portletUID);
			settings.save();
		} catch (SettingsException e) {
			throw new TeamSpaceException("Failed to remove portlet from list of available portlets");
		}
	}

	/**
	 * @see com.ixrotia.site.teamspace.external.TeamSpaceManager#getSystemMemberUserGroup()
	 */
	public UserGroup getSystemMemberUserGroup() throws TeamSpaceException {
		UserGroup group = null;
		try {
			Settings settings = getConfigurationSettings();
			if (settings == null) {
				throw new TeamSpaceException("Cannot find the team spaces system member user group to grant portlet permissions on");
			}
			// This UID was written only if group creation succeeded when the defaults were built.
			// The cast assumes the registry object is a UserGroup.
			String system_member_group_uid = settings.getSetting(TEAM_SPACE_SYSTEM_MEMBER_GROUP);
			group = (UserGroup) UIDRegistry.getInstance().getObjectFromUID(system_member_group_uid);
		} catch (UIDException e) {
			throw new TeamSpaceException("Cannot find the team spaces system member user group to grant portlet permissions on", e);
		}
		return group;
	}

	/**
	 * @see com.ixrotia.site.teamspace.external.TeamSpaceManager#getSystemGuestUserGroup()
	 */
	public UserGroup getSystemGuestUserGroup() throws TeamSpaceException {
		UserGroup group = null;
		try {
			Settings settings = getConfigurationSettings();
			if (settings == null) {
				throw new TeamSpaceException("Cannot find the team spaces system guest user group to grant portlet permissions on");
			}
			// Same lookup as the member group, but using the guest group key.
			String system_guest_group_uid = settings.getSetting(TEAM_SPACE_SYSTEM_GUEST_GROUP);
			group = (UserGroup) UIDRegistry.getInstance().getObjectFromUID(system_guest_group_uid);
		} catch (UIDException e) {
			throw new TeamSpaceException("Cannot find the team spaces system member user group to grant portlet permissions on", e);
		}
		return group;
	}

	/**
	 * @see com.ixrotia.site.teamspace.external.TeamSpaceManager#isTeamSpacesEnabled()
	 */
	public boolean isTeamSpacesEnabled() {
		Settings settings = getConfigurationSettings();
		if (settings == null) {
			// A missing configuration is treated as disabled.
			return false;
		}
		String setting = settings.getSetting(TEAM_SPACES_ENABLED);
		// Boolean.valueOf gives true only for "true" in any letter case; a null or any other value
		// yields false.
		return Boolean.valueOf(setting).booleanValue();
	}

	/**
	 * @see com.ixrotia.site.teamspace.external.TeamSpaceManager#setTeamSpacesEnabled(boolean)
	 */
	public void setTeamSpacesEnabled(boolean enabled) {
		Settings settings = getConfigurationSettings();
		settings.setSetting(TEAM_SPACES_ENABLED, String.valueOf(enabled));
		try {
			// A save failure is only logged, so the caller is not told, and the in-memory setting
			// stays changed.
			settings.save();
		} catch (SettingsException e) {
			LOG.warning("Failed to " + enabled + " team spaces.", e);
		}
	}

	/**
	 * getAvailablePortletsSettings
	 * 
	 * @return 	a Settings object where all the available portlets are stored.
	 */
	private static synchronized Settings getAvailablePortletsSettings() {
		// Static and synchronized so the check-then-create below runs on one thread at a time. Two
		// concurrent first calls cannot each create a Settings object and overwrite the stored
		// UID. Errors are logged and leave the result null.
		Settings settings = null;
		try {
			SettingsManager manager = SettingsManager.getInstance();
			Settings sysSettings = manager.getSystemSettings();
			String settingsUid = sysSettings.getSetting(TEAM_SPACE_AVAILABLE_PORTLETS_SETTINGS_KEY);
			if (settingsUid != null) {
				settings = (Settings) SettingsManager.getInstance().getObjectFromUID(settingsUid);
			} else {
				// First use: a new empty Settings object is created. Its UID is stored and saved
				// in the system settings so that later calls take the lookup branch.
				settings = SettingsManager.getInstance().createSettings();
				SettingsManager.getInstance().getSystemSettings().setSetting(TEAM_SPACE_AVAILABLE_PORTLETS_SETTINGS_KEY, settings.getUID());
				SettingsManager.getInstance().getSystemSettings().save();
			}
		} catch (SettingsException e) {
			LOG.warning("Failed to create available portlets settings object", e);
		} catch (UIDException e) {
			LOG.warning("Failed to create available portlets settings object", e);
		}
		return settings;
	}

	/**
	 * Returns a settings object with all the configuration variables for teamspaces
	 * 
	 * @return a Settings object representing the configuration variables.
	 */
	private static synchronized Settings getConfigurationSettings() {
		Settings settings = null;
		try {
			SettingsManager manager = SettingsManager.getInstance();
			Settings sysSettings = manager.getSystemSettings();
			String settingsUid = sysSettings.getSetting(TEAM_SPACE_CONFIGURATION_SETTINGS_KEY);
			if (settingsUid != null) {
				settings = (Settings) SettingsManager.getInstance().getObjectFromUID(settingsUid);
			} else {
				// The UID is recorded in system settings only after the defaults below are saved.
				// Defaults are written only on this creation path; an existing object found by UID
				// is never refilled.
				settings = SettingsManager.getInstance().createSettings();
				// add system defaults
				settings.setSetting(TEAM_SPACES_ENABLED, "true");
				// One map is reused for both groups; the second put replaces the title before the
				// guest group is created.
				Map groupProperties = new HashMap();
				groupProperties.put("title", "Team Space System Member Group");
				try {
					SystemUserGroup systemMemberGroup = SystemUserGroupManager.getInstance().createSystemUserGroup(groupProperties);
					settings.setSetting(TEAM_SPACE_SYSTEM_MEMBER_GROUP, systemMemberGroup.getUID());
				} catch (EntityManagementException e) {
					LOG.warning("Failed to create system member group fo team spaces", e);
				}
				groupProperties.put("title", "Team Space System Guest Group");
				try {
					SystemUserGroup systemMemberGroup = SystemUserGroupManager.getInstance().createSystemUserGroup(groupProperties);
					settings.setSetting(TEAM_SPACE_SYSTEM_GUEST_GROUP, systemMemberGroup.getUID());
				} catch (EntityManagementException e) {
					LOG.warning("Failed to create system guest group fo team spaces", e);
				}
				// Saved before its UID is linked into the system settings, so the stored UID
				// always points at an object that already holds the defaults.
				settings.save();
				SettingsManager.getInstance().getSystemSettings().setSetting(TEAM_SPACE_CONFIGURATION_SETTINGS_KEY, settings.getUID());
				SettingsManager.getInstance().getSystemSettings().save();
			}
		} catch (SettingsException e) {
			LOG.warning("Failed to create configuration settings object", e);
		} catch (UIDException e) {
			LOG.warning("Failed to create configuration settings object", e);
		}
		return settings;
	}

	/**
	 * getDBManager
	 * 
	 * @return A DBManager object. DBManager is used to get direct database
	 * 		access, mainly used by the caches.
	 */
	DBManager getDBManager() {
		return dbManager;
	}

	/**
	 * May return null when createCache could not look up or set up the cache.
	 */
	Cache getRolesCache() {
		return rolesCache;
	}

}
