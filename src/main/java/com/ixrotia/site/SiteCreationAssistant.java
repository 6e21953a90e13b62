package com.ixrotia.site;

import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.navigation.Menu;
import com.ixrotia.navigation.MenuException;
import com.ixrotia.navigation.MenuManager;
import com.ixrotia.repository.Repository;
import com.ixrotia.repository.RepositoryException;
import com.ixrotia.repository.RepositoryManager;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.user.SystemUserGroupManager;
import com.ixrotia.user.UserGroup;
import com.ixrotia.user.UserGroupManager;
import com.ixrotia.user.UserGroupQueryResults;
import com.garderen.portal.log.LogWrapper;

import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An assistance class for site creation
 */
public class SiteCreationAssistant {

	static Class ownClass;

	private final static LogWrapper LOG = new LogWrapper(
		(ownClass == null ? (ownClass =
			classForName("com.ixrotia.site.SiteCreationAssistant")) : ownClass),
		"com.ixrotia.site"
	);

	//
	// Public constants
	//
	public static final String SYSTEMADMINSITE_UID = "SiteManager.systemAdminSite";
	/**
	 * Fixed values for the system admin site. Its repository UIDs are fixed too, unlike those of
	 * end-user sites.
	 */
	private static final String SYSTEMADMINSITE_DNSNAME = "serveradmin";
	private static final String SYSTEMADMINSITE_TITLE = "System Admin Site";
	private static final String SYSTEMADMINSITE_DESCRIPTION = "Administrative site for the whole portal";
	public static final String SYSTEMADMINSITE_MAINREPOSITORY_UID  = "systemAdminSite.main";
	public static final String SYSTEMADMINSITE_SHAREDREPOSITORY_UID  = "systemAdminSite.shared";
	//
	// MessageFormat for titles
	//
	private static final String TITLE_FORMAT = "{0} for site {1}";
	private static final MessageFormat titleFormat = new MessageFormat(TITLE_FORMAT);


/**
 * Creates a new instance.
 */
public SiteCreationAssistant() {
	super();
}


/**
 * Build an entity title from a simple title and a site title
 *
 * @param name The simple title
 * @param title The site title
 * @return A title for the entity
 */
public String buildTitle(String name, String title) {
	// Example: ("Root Menu", "Sales") gives "Root Menu for site Sales".
	return titleFormat.format(new String[] { name, title });
}


/**
 * The plain title is tried first. While a group with that title exists, " (1)", " (2)" and so on
 * are appended to it, e.g. "New users for site Sales (2)".
 */
private String buildUniqueGroupName(String name, String title) {
	String groupName = titleFormat.format(new String[] { name, title });
	String savedGroupName = groupName;

	UserGroupQueryResults oldGroup;
	int count = 1;
	boolean found = false;
	while (!found) {

		// Let's avoid merging conflicts if the name already exists
		try {
			oldGroup = UserGroupManager.getInstance().getUserGroups("title", groupName);
			if (oldGroup.hasNext()) {
				groupName = savedGroupName + " (" + count + ")";
				count ++;
			} else {
				LOG.debug(
					"[Site] Using name \"" + groupName + "\" instead of " +
					"\"" + savedGroupName + "\", which is already used exclusively"
				);
				found = true;
			}
		} catch (EntityManagementException ex) {


			// A failed lookup ends the search and returns the current candidate unchecked.
			LOG.debug("[Site] Cannot lookup group with name \"" + groupName + "\"", ex);
			found = true;
		}
	}

	return groupName;
}


/**
 * @param siteTitle The title of the new site
 */
protected Menu createSiteRootMenu(String siteTitle)
throws MenuException {
	// The menu is saved at once, outside the site transaction.
	Menu result = MenuManager.getInstance().createMenu();
	result.setTitle(buildTitle("Root Menu", siteTitle));
	result.save();

	return result;
}


/**
 * @param uid The UID of the repository to create
 * @param siteTitle The title of the site
 * @param repositoryName The simple title of the repository
 */
protected Repository createRepository(SiteTransaction transaction, String uid, String siteTitle, String repositoryName)
throws RepositoryException {
	Repository result = null;

	// Unlike the menu, groups and settings, the repository is created inside the transaction.
	result = RepositoryManager.getInstance().createRepository(transaction.getRepositoryTransaction(), uid, buildTitle(repositoryName, siteTitle));


	return result;
}


/**
 * @param siteTitle The title of the new site
 */
protected UserGroup createSiteAdminGroup(String siteTitle)
throws EntityManagementException {
	UserGroup result = null;
	Map properties = new HashMap();


	// Create system AdminGroup entity
	// -------------------------------
	properties.put("title", buildTitle("Admin group", siteTitle));
	// The admin group is created as a system group with no rights check, unlike
	// createSiteUserGroup.
	result = SystemUserGroupManager.getInstance().createSystemUserGroup(properties);


	return result;
}


/**
 * Creates a site group
 *
 * @param siteTitle The title of the site
 * @param groupName The simple title of the group
 *
 * @return The group that was created or <code>null</code> if it could not
 * create a group
 *
 * @throws EntityManagementException - if an error occurs
 */
protected UserGroup createSiteUserGroup(String siteTitle, String groupName)
throws EntityManagementException {
	// Returns null when the caller may not create user groups. A failed create is retried once
	// with a unique title, and a second failure propagates.
	UserGroup result = null;
	Map properties = new HashMap();

	properties.put("title", buildTitle(groupName, siteTitle));

	// Don't create it if we don't have the rights
	if (UserGroupManager.getInstance().getUserGroupEntityType().canCreate()) {
		try {
			result = UserGroupManager.getInstance().createUserGroup(properties);
		} catch (EntityManagementException ex) {

			// Let's avoid merging conflicts if the name already exists
			properties.put("title", buildUniqueGroupName(groupName, siteTitle));

			result = UserGroupManager.getInstance().createUserGroup(properties);

		}
	}


	return result;
}


/**
 * @param siteTitle The title of the new site
 */
protected Settings createSiteSettings(String siteTitle)
throws SettingsException, UIDException {
	Settings result = null;


	// Create Settings object
	// ----------------------
	result = com.ixrotia.settings.SettingsManager.getInstance().createSettings();
	result.setTitle(buildTitle("Site settings", siteTitle));



	// Initialize object
	// -----------------
	Settings siteSystemSettings = SiteManager.getInstance().getSiteSystemSettings();
	// Every system setting is copied. Each value must be a String array of at least two elements,
	// and only the first two are kept.
	Iterator i = siteSystemSettings.keySet().iterator();
	{
	   while (i.hasNext()) {
		   Object key = i.next();
		   String[] values = (String[]) siteSystemSettings.get(key);
		   // A fresh array keeps the site's settings from sharing arrays with the system settings.
		   result.put(key, new String[] { values[0], values[1] });
		}
	}


	// Save and return
	// ---------------
	result.save();
	return result;
}


/**
 * @param siteTitle The title of the new site
 */
protected Settings createSiteGroupPrecedence(String siteTitle)
throws SettingsException {
	// Group precedence starts empty; only its title is set before saving.
	Settings result = null;


	// Create Settings object
	// ----------------------
	result = SettingsManager.getInstance().createSettings();
	result.setTitle(buildTitle("Group precedence", siteTitle));


	// Save and return
	// ---------------
	result.save();
	return result;
}


/**
 * Creates the SystemAdminSite persistent object.
 * This involves the creation of repositories, users, etc
 */
public Site createSystemAdminSite(SiteTransaction transaction, String uid)
throws com.ixrotia.site.SiteException {


	try {

	   Repository mainRepository = createRepository(transaction, SYSTEMADMINSITE_MAINREPOSITORY_UID, SYSTEMADMINSITE_TITLE, "Main repository");
	   Repository sharedRepository = createRepository(transaction, SYSTEMADMINSITE_SHAREDREPOSITORY_UID, SYSTEMADMINSITE_TITLE, "Shared repository");
	   Menu rootMenu = createSiteRootMenu(SYSTEMADMINSITE_TITLE);
	   UserGroup adminGroup = createSiteAdminGroup(SYSTEMADMINSITE_TITLE);


	   // Create settings and set defaults
	   Settings siteSettings = createSiteSettings(SYSTEMADMINSITE_TITLE);
	   // Every dependent object is created before the Site, because the constructor takes their
	   // UIDs.
	   Settings groupPrecedence = createSiteGroupPrecedence(SYSTEMADMINSITE_TITLE);


	   // Create the site
	   Site result = new Site(
				   uid,
				   mainRepository.getUID(),
				   sharedRepository.getUID(),
				   rootMenu.getUID(),
				   null,
				   0,
				   adminGroup.getUID(),
				   "epi:usergroup.system.null",
				   "epi:usergroup.system.null",
				   siteSettings.getUID(),
				   SYSTEMADMINSITE_TITLE,
				   SYSTEMADMINSITE_DNSNAME,
				   false,
				   SYSTEMADMINSITE_DESCRIPTION,
				   false,
				   groupPrecedence.getUID(),
			   "system",
			   new Date());
	   transaction.create(result);


		return result;
	} catch (RepositoryException ex) {
		throw new CannotCreateSiteException("Could not create required repository", ex);
	} catch (MenuException ex) {
		throw new CannotCreateSiteException("Could not create required root menu", ex);
	} catch (EntityManagementException ex) {
		throw new CannotCreateSiteException("Could not create required admin group", ex);
	} catch (SettingsException ex) {
		throw new CannotCreateSiteException("Could not create required settings object", ex);
	} catch (UIDException ex) {
		throw new CannotCreateSiteException("Could not create site settings", ex);
	}
}


/**
 * @param transaction The calling transaction
 * @param uid The UID of the new site
 * @param siteTitle The title of the new site
 * @param dnsName The DNS name to use for the new site
 * @return the new site
 */
public Site createEndUserSite(SiteTransaction transaction, String uid, String siteTitle, String dnsName)
throws SiteException {
	try {

	   // End-user repositories get fresh UIDs, so several sites can share a title without
	   // clashing.
	   Repository mainRepository = createRepository(transaction, UniqueIDFactory.makeUID(), siteTitle, "Main repository");
	   Repository sharedRepository = createRepository(transaction, UniqueIDFactory.makeUID(), siteTitle, "Shared repository");
	   Menu rootMenu = createSiteRootMenu(siteTitle);
	   UserGroup adminGroup = createSiteAdminGroup(siteTitle);
	   UserGroup newUsersGroup = createSiteUserGroup(siteTitle, "New users");

	   // Create settings and set defaults
	   Settings siteSettings = createSiteSettings(siteTitle);
	   Settings groupPrecedence = createSiteGroupPrecedence(siteTitle);

	   // With no new-users group, the placeholder UID fills both group fields.
	   String newUsersGroupUID = (newUsersGroup != null) ? newUsersGroup.getUID() : "epi:usergroup.system.null";
	   Site result = new Site(
				   uid,
				   mainRepository.getUID(),
				   sharedRepository.getUID(),
				   rootMenu.getUID(),
				   null,
				   0,
				   adminGroup.getUID(),
				   newUsersGroupUID,
				   newUsersGroupUID,
				   siteSettings.getUID(),
				   siteTitle,
				   dnsName,
				   false,
				   "",
				   false,
				   groupPrecedence.getUID(),
				   "enduser",
				   new Date());
	   transaction.create(result);
       // The group is attached only after the site is registered in the transaction.
       if (newUsersGroup != null) {
           result.add(transaction, newUsersGroup);
       }


		return result;
	} catch (RepositoryException ex) {
		throw new CannotCreateSiteException("Could not create required repository", ex);
	} catch (MenuException ex) {
		throw new CannotCreateSiteException("Could not create required root menu", ex);
	} catch (EntityManagementException ex) {
		throw new CannotCreateSiteException("Could not create required admin group", ex);
	} catch (SettingsException ex) {
		throw new CannotCreateSiteException("Could not create required settings object", ex);
	} catch (UIDException ex) {
		throw new CannotCreateSiteException("Could not create site settings", ex);
	}
}


/**
 * A missing class is raised as an Error, so the static logger setup cannot fail with a checked
 * exception.
 */
static Class classForName(String className) {
  try {
	  return Class.forName(className);
  } catch (ClassNotFoundException e) {
	  throw new NoClassDefFoundError(e.getMessage());
  }
}
}
