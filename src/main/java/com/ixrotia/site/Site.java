package com.ixrotia.site;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.Policy;
import com.ixrotia.authorization.Principal;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.listgenerator.ListGenerator;
import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.i18n.LocalizedBundle;
import com.ixrotia.i18n.locale.LocaleException;
import com.ixrotia.i18n.locale.LocaleManager;
import com.ixrotia.i18n.locale.Localizable;
import com.ixrotia.navigation.Menu;
import com.ixrotia.navigation.MenuManager;
import com.ixrotia.navigation.SharedMenu;
import com.ixrotia.repository.CannotCreateRepositoryElementReferenceException;
import com.ixrotia.repository.CannotCreateRepositoryException;
import com.ixrotia.repository.CannotLoadRepositoryElementReferenceException;
import com.ixrotia.repository.ChildCollector;
import com.ixrotia.repository.Repository;
import com.ixrotia.repository.RepositoryElement;
import com.ixrotia.repository.RepositoryElementReference;
import com.ixrotia.repository.RepositoryException;
import com.ixrotia.repository.RepositoryManager;
import com.ixrotia.repository.RepositoryTransactionException;
import com.ixrotia.repository.ShareableRepositoryElement;
import com.ixrotia.repository.UnsupportedShareException;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.user.UserGroup;
import com.garderen.portal.log.LogWrapper;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * <p/>
 * <code>Site</code> represents a logical set of content, users,
 * security settings, and customized menus that can be managed
 * independently from the content and users of other sites.
 * 
 */
public class Site implements Localizable, UniquelyIdentifiable,
		AuthorizationContext, Permissionable {

	/**
	 * The Class is resolved through classForName on first use and cached in the static field. Log
	 * messages go under the "com.ixrotia.site" category.
	 */
	private static final LogWrapper LOG = new LogWrapper(
			(Site.siteClass == null ? Site.siteClass = classForName("com.ixrotia.site.Site")
					: Site.siteClass),
			"com.ixrotia.site");

	/**
	 * A string constant which defines the main repository property
	 */
	public static final String MAIN_REPOSITORY_PROPERTY = "mainRepository";

	/**
	 * A string constant which defines the shared repository property
	 */
	public static final String SHARED_REPOSITORY_PROPERTY = "sharedRepository";

	/**
	 * A string constant which defines the admin group property
	 */
	public static final String ADMIN_GROUP_PROPERTY = "adminGroup";

	/**
	 * A string constant which defines the title property
	 */
	public static final String TITLE_PROPERTY = "title";

	/**
	 * A string constant which defines the DNS name property
	 */
	public static final String DNS_NAME_PROPERTY = "dnsName";

	/**
	 * A string constant which defines the description property
	 */
	public static final String DESCRIPTION_PROPERTY = "description";

	/**
	 * A string constant which defines the exclusive menu mode property
	 */
	public static final String EXCLUSIVE_MENU_MODE_PROPERTY = "exclusiveMenuMode";

	/**
	 * A string constant which defines the menu property
	 */
	public static final String MENU_PROPERTY = "menu";

	/**
	 * A string constant which defines the required menu property
	 */
	public static final String REQUIRED_MENU_PROPERTY = "requiredMenu";

	/**
	 * A string constant which defines the new users property
	 */
	public static final String NEW_USERS_GROUP_PROPERTY = "newUsersGroup";

	/**
	 * A string constant which defines the self-registered property
	 */
	public static final String SELF_REGISTERED_GROUP_PROPERTY = "selfRegisteredGroup";

	/**
	 * A string constant which defines the required menu position property
	 */
	public static final String REQUIRED_MENU_POSITION_PROPERTY = "requiredMenuPosition";

	/**
	 * A string constant which defines the settings property
	 */
	public static final String SETTINGS_PROPERTY = "settings";

	public static final String GROUP_PRECEDENCE_PROPERTY = "groupPrecedence";

	/**
	 * A string constant which defines the zombie flag property
	 */
	public static final String ZOMBIE_PROPERTY = "zombie";

	/**
	 * An integer constant which represents the top menu position
	 */
	public static final int MENU_POSITION_TOP = 0;

	/**
	 * An integer constant which represents the bottom menu position
	 */
	public static final int MENU_POSITION_BOTTOM = 1;

	private String uid;

	private String mainRepositoryUID;

	private String sharedRepositoryUID;

	private String menuUID;

	private String requiredMenuUID;

	private int requiredMenuPosition;

	private String adminGroupUID;

	private String newUsersGroupUID;

	private String selfRegisteredGroupUID;

	private String settingsUID;

	private String groupPrecedenceUID;

	private String title;

	private String dnsName;

	private String description;

	private boolean exclusiveMenuMode;

	private LocalizedBundle resourceBundle;
	private Date createdDate;

	protected Site() {
	}

	/**
	 * The constructor fills fields through the update* methods, so no veto or change event fires
	 * and none of the public setters' checks apply. A requiredMenuPosition other than
	 * MENU_POSITION_TOP or MENU_POSITION_BOTTOM is stored as given. The admin group UID is not
	 * checked for being a Principal. Title and description still turn null into an empty string.
	 */
	protected Site(String uid, String mainRepositoryUID,
			String sharedRepositoryUID, String menuUID, String requiredMenuUID,
			int requiredMenuPosition, String adminGroupUID,
			String newUsersGroupUID, String selfRegisteredGroupUID,
			String settingsUID, String title, String dnsName, boolean zombie,
			String description, boolean exclusiveMenuMode,
			String groupPrecedenceUID, String type, Date createdDate) {
		this.uid = uid;
		this.type = type;
		this.updateMainRepositoryUID(mainRepositoryUID);
		this.updateSharedRepositoryUID(sharedRepositoryUID);
		this.updateMenuUID(menuUID);
		this.updateRequiredMenuUID(requiredMenuUID);
		this.updateRequiredMenuPosition(requiredMenuPosition);
		this.updateAdminGroupUID(adminGroupUID);
		this.updateNewUsersGroupUID(newUsersGroupUID);
		this.updateSelfRegisteredGroupUID(selfRegisteredGroupUID);
		this.updateSettingsUID(settingsUID);
		this.updateTitle(title);
		this.updateDNSName(dnsName);
		this.updateZombie(zombie);
		this.updateDescription(description);
		this.updateExclusiveMenuMode(exclusiveMenuMode);
		this.updateGroupPrecedenceUID(groupPrecedenceUID);
		this.setCreateDate(createdDate);
	}

	/*
	 * Firing mechanism
	 */

	private PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	/**
	 * Instance field initializers run before any constructor body, so pcs and vcs exist before the
	 * constructors use them, even though they are declared later.
	 */
	private VetoableChangeSupport vcs = new VetoableChangeSupport(this);

	/**
	 * Adds a <code>java.beans.PropertyChangeListener</code> to be notified
	 * 
	 * @param listener A property change listener
	 * @see PropertyChangeListener
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		this.pcs.addPropertyChangeListener(listener);
	}

	/**
	 * Adds a <code>java.beans.PropertyChangeListener</code> to be notified for
	 * a particular property
	 * 
	 * @param propertyName The name of the property to register for
	 * @param listener A property change listener
	 * @see PropertyChangeListener
	 */
	public void addPropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		this.pcs.addPropertyChangeListener(propertyName, listener);
	}

	/**
	 * Removes a <code>java.beans.PropertyChangeListener</code> from listener
	 * list
	 * 
	 * @param listener The property change listener
	 * @see PropertyChangeListener
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		this.pcs.removePropertyChangeListener(listener);
	}

	/**
	 * Removes a <code>java.beans.PropertyChangeListener</code> for a specific
	 * property from listener list
	 * 
	 * @param propertyName The name of the property
	 * @param listener The property change listener
	 * @see PropertyChangeListener
	 */
	public void removePropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		this.pcs.removePropertyChangeListener(propertyName, listener);
	}

	/**
	 * Adds a <code>VetoableChangeListener</code> to be notified
	 * 
	 * @param listener A vetoable change listener
	 */
	public void addVetoableChangeListener(VetoableChangeListener listener) {
		this.vcs.addVetoableChangeListener(listener);
	}

	/**
	 * Adds a <code>VetoableChangeListener</code>, registered for a particular
	 * property
	 * 
	 * @param propertyName The name of the property
	 * @param listener A vetoable change listener
	 * @see VetoableChangeListener
	 */
	public void addVetoableChangeListener(String propertyName,
			VetoableChangeListener listener) {
		this.vcs.addVetoableChangeListener(propertyName, listener);
	}

	/**
	 * Removes a vetoable change listener from listener list
	 * 
	 * @param listener A vetoable change listener
	 * @see VetoableChangeListener
	 */
	public void removeVetoableChangeListener(VetoableChangeListener listener) {
		this.vcs.removeVetoableChangeListener(listener);
	}

	/**
	 * Removes a vetoable change listener for a specific property from listener
	 * list
	 * 
	 * @param propertyName The name of the property
	 * @param listener A vetoable change listener
	 * @see VetoableChangeListener
	 */
	public void removeVetoableChangeListener(String propertyName,
			VetoableChangeListener listener) {
		this.vcs.removeVetoableChangeListener(propertyName, listener);
	}

	/*
	 * Main repository
	 */

	/**
	 * Returns the unique ID of the site's main <code>Repository</code>
	 * 
	 * @return The unique ID of the main repository
	 * @see Repository
	 */
	public String getMainRepositoryUID() {
		return this.mainRepositoryUID;
	}

	/**
	 * Every set* method here uses the same order: veto listeners first, then the field, then
	 * change listeners. A veto leaves the field untouched and surfaces as SiteException with the
	 * veto as cause. java.beans fires neither event when the old and new values are equal and
	 * non-null. This setter is package-private, so only code in this package can repoint the main
	 * repository.
	 */
	void setMainRepositoryUID(String mainRepositoryUID) throws SiteException {
		String oldMainRepositoryUID = getMainRepositoryUID();
		try {
			this.vcs.fireVetoableChange(MAIN_REPOSITORY_PROPERTY,
					oldMainRepositoryUID, mainRepositoryUID);
			updateMainRepositoryUID(mainRepositoryUID);
			this.pcs.firePropertyChange(MAIN_REPOSITORY_PROPERTY,
					oldMainRepositoryUID, mainRepositoryUID);
		} catch (PropertyVetoException ex) {
			throw new SiteException("Change was denied: " + ex.getMessage(), ex);
		}
	}

	/**
	 * This writes the field without events. The constructor uses it so that building a Site
	 * notifies no one and cannot be vetoed.
	 */
	private void updateMainRepositoryUID(String mainRepositoryUID) {
		this.mainRepositoryUID = mainRepositoryUID;
	}

	/**
	 * Returns the site's main <code>Repository</code>
	 * 
	 * @return The main repository
	 * @throws UIDException If unable to resolve the UID.
	 * @see Repository
	 */
	public Repository getMainRepository() throws UIDException {
		return (Repository) RepositoryManager.getInstance()
				.getObjectFromUID(getMainRepositoryUID());
	}

	/**
	 * Returns the site's main <code>Repository</code>. This method first
	 * checks if there is a repository with the given UID which has been created
	 * during the given transaction and returns it, or otherwise the saved copy.
	 * 
	 * @param transaction A transaction context
	 * @return The main repository
	 * @throws UIDException If unable to resolve the UID.
	 * @see Repository
	 */
	public Repository getMainRepository(SiteTransaction transaction)
			throws UIDException {
		// A repository created in this transaction with the same UID takes precedence over the
		// saved one. RepositoryManager is asked only when the transaction holds none.
		Repository result = transaction.getRepositoryTransaction()
				.getCreatedRepository(getMainRepositoryUID());
		if (result == null) {
			result = (Repository) RepositoryManager.getInstance()
					.getObjectFromUID(getMainRepositoryUID());
		}
		return result;
	}

	/**
	 * Returns a listgenerator for a site
	 * 
	 * @param uidType
	 * @return A listgenerator
	 * @throws ListGeneratorException If unable to create new list generator
	 */
	public ListGenerator getListGeneratorForType(String uidType)
			throws ListGeneratorException {
		// A new SiteListGenerator is built on each call, so nothing is shared between callers.
		return new SiteListGenerator(this, uidType);
	}

	/*
	 * Shared repository
	 */

	/**
	 * Returns the unique ID of the site's shared repository
	 * 
	 * @return The unique ID of the shared repository
	 * @see Repository
	 */
	public String getSharedRepositoryUID() {
		return this.sharedRepositoryUID;
	}

	void setSharedRepositoryUID(String sharedRepositoryUID) throws SiteException {
		String oldSharedRepositoryUID = getSharedRepositoryUID();
		try {
			this.vcs.fireVetoableChange(SHARED_REPOSITORY_PROPERTY,
					oldSharedRepositoryUID, sharedRepositoryUID);
			updateSharedRepositoryUID(sharedRepositoryUID);
			this.pcs.firePropertyChange(SHARED_REPOSITORY_PROPERTY,
					oldSharedRepositoryUID, sharedRepositoryUID);
		} catch (PropertyVetoException ex) {
			throw new SiteException("Change was denied: " + ex.getMessage(), ex);
		}
	}

	private void updateSharedRepositoryUID(String sharedRepositoryUID) {
		this.sharedRepositoryUID = sharedRepositoryUID;
	}

	/**
	 * Returns the site's shared <code>Repository</code>
	 * 
	 * @return The shared repository
	 * @throws UIDException If unable to resolve the UID
	 * @see Repository
	 */
	public Repository getSharedRepository() throws UIDException {
		return (Repository) RepositoryManager.getInstance()
				.getObjectFromUID(getSharedRepositoryUID());
	}

	/**
	 * Returns the site's shared <code>Repository</code>. This method first
	 * checks if there is a repository with the given UID which has been created
	 * during the given transaction and returns it, or otherwise the saved copy.
	 * 
	 * @param transaction A transaction context
	 * @return The shared repository
	 * @throws UIDException If unable to resolve the UID
	 * @see Repository
	 */
	public Repository getSharedRepository(SiteTransaction transaction)
			throws UIDException {
		Repository result = transaction.getRepositoryTransaction()
				.getCreatedRepository(getSharedRepositoryUID());
		if (result == null) {
			result = (Repository) RepositoryManager.getInstance()
					.getObjectFromUID(getSharedRepositoryUID());
		}
		return result;
	}

	/*
	 * Admin group
	 */

	/**
	 * Returns the unique ID of the site's administrator's group
	 * 
	 * @return The unique ID of the admin group
	 * @see UserGroup
	 */
	public String getAdminGroupUID() {
		return this.adminGroupUID;
	}

	/**
	 * The admin group must resolve to a Principal before any listener is consulted. An
	 * unresolvable UID also ends in SiteException, but the UIDException appears only in the
	 * message text, not as the cause.
	 */
	void setAdminGroupUID(String adminGroupUID) throws SiteException {
		try {
			if (!(UIDRegistry.getInstance().getObjectFromUID(
					adminGroupUID) instanceof Principal)) {
				throw new SiteException("Illegal admin group UID "
						+ adminGroupUID + ", the object must support "
						+ (principalClass == null ? principalClass = classForName("com.ixrotia.authorization.Principal")
								: principalClass)
								.getName());
			}
		} catch (UIDException ex) {
			throw new SiteException("Illegal admin group UID " + adminGroupUID
					+ ": " + ex);
		}
		String oldAdminGroupUID = getAdminGroupUID();
		try {
			this.vcs.fireVetoableChange(ADMIN_GROUP_PROPERTY, oldAdminGroupUID,
					adminGroupUID);
			updateAdminGroupUID(adminGroupUID);
			this.pcs.firePropertyChange(ADMIN_GROUP_PROPERTY, oldAdminGroupUID,
					adminGroupUID);
		} catch (PropertyVetoException ex) {
			throw new SiteException("Change was denied: " + ex.getMessage(), ex);
		}
	}

	private void updateAdminGroupUID(String adminGroupUID) {
		this.adminGroupUID = adminGroupUID;
	}

	/**
	 * Returns the site's <code>UserGroup</code>
	 * 
	 * @return The site's admin group
	 * @throws UIDException If unable to resolve the UID
	 * @see UserGroup
	 */
	public UserGroup getAdminGroup() throws UIDException {
		return (UserGroup) UIDRegistry.getInstance().getObjectFromUID(
				getAdminGroupUID());
	}

	/*
	 * Title
	 */

	/**
	 * Returns the site's title
	 * 
	 * @return The site's title
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * Sets the site's title
	 * 
	 * @param title The site's title
	 * @throws SiteException
	 */
	public void setTitle(String title) throws SiteException {
		// Null becomes "" before the veto, so listeners and the stored field never see null.
		if (title == null) {
			title = "";
		}
		String oldTitle = this.title;
		try {
			this.vcs.fireVetoableChange(TITLE_PROPERTY, oldTitle, title);
			updateTitle(title);
			this.pcs.firePropertyChange(TITLE_PROPERTY, oldTitle, title);
		} catch (PropertyVetoException ex) {
			throw new SiteException("Change was denied: " + ex.getMessage(), ex);
		}
		// Rename the various site objects
		SiteCreationAssistant assistant = new SiteCreationAssistant();
		try {
			UserGroup adminGroup = getAdminGroup();
			adminGroup.setProperty("title", assistant.buildTitle("Admin group",
					getTitle()));
			adminGroup.save();
		} catch (UIDException ex) {
			LOG.debug("[Site] Cannot find admin group for site " + getUID(), ex);
		} catch (EntityManagementException ex) {
			LOG.debug("[Site] Cannot rename admin group for site " + getUID(),
					ex);
		}
		try {
			getMainRepository().setTitle(
					assistant.buildTitle("Main repository", getTitle()));
		} catch (UIDException ex) {
			LOG.debug("[Site] Cannot find main repository for site " + getUID(),
					ex);
		} catch (RepositoryException ex) {
			LOG.debug("[Site] Cannot rename main repository for site "
					+ getUID(), ex);
		}
		try {
			getSharedRepository().setTitle(
					assistant.buildTitle("Shared repository", getTitle()));
		} catch (UIDException ex) {
			LOG.debug("[Site] Cannot find shared repository for site "
					+ getUID(), ex);
		} catch (RepositoryException ex) {
			LOG.debug("[Site] Cannot rename shared repository for site "
					+ getUID(), ex);
		}
	}

	private void updateTitle(String title) {
		this.title = title != null ? title : "";
	}

	/*
	 * DNS name
	 */

	/**
	 * Returns the site's DNS name
	 * 
	 * @return The site's DNS name
	 */
	public String getDNSName() {
		return this.dnsName;
	}

	/**
	 * Sets the site's DNS name. A site's DNS name must be unique
	 * 
	 * @param dnsName The site's DNS name
	 * @throws SiteException
	 */
	public void setDNSName(String dnsName) throws SiteException {
		// Unlike title and description, the DNS name is not normalized, so null is passed to
		// listeners and stored as given.
		String oldDNSName = this.dnsName;
		try {
			this.vcs.fireVetoableChange(DNS_NAME_PROPERTY, oldDNSName, dnsName);
			updateDNSName(dnsName);
			this.pcs.firePropertyChange(DNS_NAME_PROPERTY, oldDNSName, dnsName);
		} catch (SQLConstraintViolationException ex) {
			throw new DNSNameAlreadyInUseException("Change was denied: "
					+ ex.getMessage(), ex);
		} catch (PropertyVetoException ex) {
			throw new SiteException("Change was denied: " + ex.getMessage(), ex);
		}
	}

	private void updateDNSName(String dnsName) {
		this.dnsName = dnsName;
	}

	/*
	 * Description
	 */

	/**
	 * Returns the description of the site
	 * 
	 * @return The description of the site
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * Sets the description of the site
	 * 
	 * @param description The description of the site
	 * @throws SiteException
	 */
	public void setDescription(String description) throws SiteException {
		if (description == null) {
			description = "";
		}
		String oldDescription = this.description;
		try {
			this.vcs.fireVetoableChange(DESCRIPTION_PROPERTY, oldDescription,
					description);
			updateDescription(description);
			this.pcs.firePropertyChange(DESCRIPTION_PROPERTY, oldDescription,
					description);
		} catch (PropertyVetoException ex) {
			throw new SiteException("Change was denied: " + ex.getMessage(), ex);
		}
	}

	private void updateDescription(String description) {
		this.description = description != null ? description : "";
	}

	/*
	 * Menu mode
	 */

	/**
	 * Returns <code>true</code> if the given site is in combined menu mode, or
	 * <code>false</code> otherwise
	 * 
	 * @return <code>true</code> if the given site is in combined menu mode, or
	 *         <code>false</code> otherwise
	 */
	public boolean isCombinedMenuMode() {
		return !(this.exclusiveMenuMode);
	}

	/**
	 * Sets the given site to combined mode, so that it displays user menu items
	 * as well as any shared or required menu items.
	 * 
	 * @throws SiteException
	 */
	public void setCombinedMenuMode() throws SiteException {
		// Combined and exclusive mode share one field. Combined mode stores exclusiveMenuMode as
		// false, and isCombinedMenuMode returns its negation.
		boolean oldExclusiveMenuMode = this.exclusiveMenuMode;
		try {
			this.vcs.fireVetoableChange(EXCLUSIVE_MENU_MODE_PROPERTY,
					oldExclusiveMenuMode, false);
			updateExclusiveMenuMode(false);
			this.pcs.firePropertyChange(EXCLUSIVE_MENU_MODE_PROPERTY,
					oldExclusiveMenuMode, false);
		} catch (PropertyVetoException ex) {
			throw new SiteException("Change was denied: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Returns <code>true</code> if this site is in exclusive menu mode. Only
	 * shared menu items are displayed, user menu items are ignored.
	 * 
	 * @return <code>true</code> if this site is in exclusive menu mode
	 */
	public boolean isExclusiveMenuMode() {
		return this.exclusiveMenuMode;
	}

	/**
	 * Only menu items sharedMenu are displayed, all user menu items are ignored
	 * 
	 * @throws SiteException
	 */
	public void setExclusiveMenuMode() throws SiteException {
		boolean oldExclusiveMenuMode = this.exclusiveMenuMode;
		try {
			this.vcs.fireVetoableChange(EXCLUSIVE_MENU_MODE_PROPERTY,
					oldExclusiveMenuMode, true);
			updateExclusiveMenuMode(true);
			this.pcs.firePropertyChange(EXCLUSIVE_MENU_MODE_PROPERTY,
					oldExclusiveMenuMode, true);
		} catch (PropertyVetoException ex) {
			throw new SiteException("Change was denied: " + ex.getMessage(), ex);
		}
	}

	private void updateExclusiveMenuMode(boolean exclusiveMenuMode) {
		this.exclusiveMenuMode = exclusiveMenuMode;
	}

	/*
	 * Menu
	 */

	/**
	 * Returns the unique ID of the site's menu
	 * 
	 * @return The unique ID of the site's menu
	 * @see Menu
	 */
	public String getMenuUID() {
		return this.menuUID;
	}

	void setMenuUID(String menuUID) throws SiteException {
		String oldMenuUID = getMenuUID();
		try {
			this.vcs.fireVetoableChange(MENU_PROPERTY, oldMenuUID, menuUID);
			updateMenuUID(menuUID);
			this.pcs.firePropertyChange(MENU_PROPERTY, oldMenuUID, menuUID);
		} catch (PropertyVetoException ex) {
			throw new SiteException("Change was denied: " + ex.getMessage(), ex);
		}
	}

	private void updateMenuUID(String menuUID) {
		this.menuUID = menuUID;
	}

	/**
	 * Returns the menu for the site
	 * 
	 * @return The menu for the site
	 * @see Menu
	 * @throws UIDException If unable to get the object with the given UID
	 */
	public Menu getMenu() throws UIDException {
		return (Menu) MenuManager.getInstance().getObjectFromUID(getMenuUID());
	}

	/**
	 * Sets the menu for this site
	 * 
	 * @param menu The site's menu
	 * @throws SiteException
	 */
	public void setMenu(Menu menu) throws SiteException {
		// menu must be non-null. Null throws NullPointerException before any event fires.
		setMenuUID(menu.getUID());
	}

	/*
	 * Required menu
	 */

	/**
	 * Returns the unique ID of the site's required menu
	 * 
	 * @return The unique ID of the site's required menu
	 * @see Menu
	 */
	public String getRequiredMenuUID() {
		return this.requiredMenuUID;
	}

	void setRequiredMenuUID(String requiredMenuUID) throws SiteException {
		String oldRequiredMenuUID = getRequiredMenuUID();
		try {
			this.vcs.fireVetoableChange(REQUIRED_MENU_PROPERTY,
					oldRequiredMenuUID, requiredMenuUID);
			updateRequiredMenuUID(requiredMenuUID);
			this.pcs.firePropertyChange(REQUIRED_MENU_PROPERTY,
					oldRequiredMenuUID, requiredMenuUID);
		} catch (PropertyVetoException ex) {
			throw new SiteException("Change was denied: " + ex.getMessage(), ex);
		}
	}

	private void updateRequiredMenuUID(String requiredMenuUID) {
		this.requiredMenuUID = requiredMenuUID;
	}

	/**
	 * Returns the sites required menu
	 * 
	 * @return The sites required menu
	 * @see SharedMenu
	 * @throws UIDException If unable to get the corresponding object
	 */
	public SharedMenu getRequiredMenu() throws UIDException {
		SharedMenu result = null;
		// A null UID means the site has no required menu, and null is returned without asking
		// MenuManager. getMenu has no such check and always resolves.
		if (getRequiredMenuUID() != null) {
			result = (SharedMenu) MenuManager.getInstance().getObjectFromUID(
					getRequiredMenuUID());
		}
		return result;
	}

	/**
	 * Sets the required menu for this site
	 * 
	 * @param requiredMenu Required menu for this site
	 * @throws SiteException
	 */
	public void setRequiredMenu(SharedMenu requiredMenu) throws SiteException {
		// Passing null clears the required menu by storing a null UID. The change still goes
		// through the veto and change events.
		if (requiredMenu != null) {
			setRequiredMenuUID(requiredMenu.getUID());
		} else {
			setRequiredMenuUID(null);
		}
	}

	/*
	 * New users group
	 */

	/**
	 * Returns the unique ID of the site's default user group for new users
	 * 
	 * @return The unique ID of the site's default user group for new users
	 */
	public String getNewUsersGroupUID() {
		return this.newUsersGroupUID;
	}

	void setNewUsersGroupUID(String newUsersGroupUID) throws SiteException {
		try {
			String oldNewUsersGroupUID = getNewUsersGroupUID();
			this.vcs.fireVetoableChange(NEW_USERS_GROUP_PROPERTY,
					oldNewUsersGroupUID, newUsersGroupUID);
			updateNewUsersGroupUID(newUsersGroupUID);
			this.pcs.firePropertyChange(NEW_USERS_GROUP_PROPERTY,
					oldNewUsersGroupUID, newUsersGroupUID);
		} catch (PropertyVetoException ex) {
			throw new SiteException("Change was denied: " + ex.getMessage(), ex);
		}
	}

	private void updateNewUsersGroupUID(String newUsersGroupUID) {
		this.newUsersGroupUID = newUsersGroupUID;
	}

	/**
	 * Returns the site's default new users group
	 * 
	 * @return The site's default new users group
	 * @throws UIDException If unable to resolve the UID
	 * @see UserGroup
	 */
	public UserGroup getNewUsersGroup() throws UIDException {
		UserGroup result = null;
		// A null UID returns null without consulting the registry.
		if (getNewUsersGroupUID() != null) {
			result = (UserGroup) UIDRegistry.getInstance().getObjectFromUID(
					getNewUsersGroupUID());
		}
		return result;
	}

	/**
	 * Sets the site's default new users group
	 * 
	 * @param newUsersGroup The site's default new users group
	 * @throws SiteException
	 */
	public void setNewUsersGroup(UserGroup newUsersGroup) throws SiteException {
		if (newUsersGroup != null) {
			setNewUsersGroupUID(newUsersGroup.getUID());
		} else {
			setNewUsersGroupUID(null);
		}
	}

	/*
	 * Self-registered group
	 */

	/**
	 * Returns the unique ID of the site's default user group for users that
	 * self-register
	 * 
	 * @return The unique ID of the site's default user group for users that
	 *         self-register
	 */
	public String getSelfRegisteredGroupUID() {
		return this.selfRegisteredGroupUID;
	}

	void setSelfRegisteredGroupUID(String selfRegisteredGroupUID)
			throws SiteException {
		try {
			String oldSelfRegisteredGroupUID = getSelfRegisteredGroupUID();
			this.vcs.fireVetoableChange(SELF_REGISTERED_GROUP_PROPERTY,
					oldSelfRegisteredGroupUID, selfRegisteredGroupUID);
			updateSelfRegisteredGroupUID(selfRegisteredGroupUID);
			this.pcs.firePropertyChange(SELF_REGISTERED_GROUP_PROPERTY,
					oldSelfRegisteredGroupUID, selfRegisteredGroupUID);
		} catch (PropertyVetoException ex) {
			throw new SiteException("Change was denied: " + ex.getMessage(), ex);
		}
	}

	private void updateSelfRegisteredGroupUID(String selfRegisteredGroupUID) {
		this.selfRegisteredGroupUID = selfRegisteredGroupUID;
	}

	/**
	 * Returns the site's default self-registered group
	 * 
	 * @return The site's default self-registered group
	 * @throws UIDException If unable to resolve the UID
	 * @see UserGroup
	 */
	public UserGroup getSelfRegisteredGroup() throws UIDException {
		UserGroup result = null;
		if (getSelfRegisteredGroupUID() != null) {
			result = (UserGroup) UIDRegistry.getInstance().getObjectFromUID(
					getSelfRegisteredGroupUID());
		}
		return result;
	}

	/**
	 * Sets the site's default self-registered group
	 * 
	 * @param selfRegisteredGroup The site's default self-registered group
	 * @throws SiteException
	 */
	public void setSelfRegisteredGroup(UserGroup selfRegisteredGroup)
			throws SiteException {
		if (selfRegisteredGroup != null) {
			setSelfRegisteredGroupUID(selfRegisteredGroup.getUID());
		} else {
			setSelfRegisteredGroupUID(null);
		}
	}

	/*
	 * Required menu position
	 */

	/**
	 * Returns the menu position used when combining the required menu with the
	 * site's user-defined menu. Required menu items can be displayed before
	 * user-defined menu items, or afterwards.
	 * 
	 * @return The required menu position
	 */
	public int getRequiredMenuPosition() {
		return this.requiredMenuPosition;
	}

	/**
	 * Sets the required menu position to the specified integer value. This
	 * property controls the order in which required menu items appear in the
	 * combined menu view. If the required menu position is
	 * {@link #MENU_POSITION_TOP} then any required menu items will be displayed
	 * before any user menu items, and if the required menu position is
	 * {@link #MENU_POSITION_BOTTOM} then any required menu items will be
	 * displayed after any user menu items.
	 * 
	 * @param requiredMenuPosition The required menu position
	 * @throws SiteException
	 */
	public void setRequiredMenuPosition(int requiredMenuPosition)
			throws SiteException {
		// Only MENU_POSITION_TOP (0) and MENU_POSITION_BOTTOM (1) are accepted. Any other value,
		// for example 2 or -1, throws before veto listeners are called and leaves the field
		// unchanged.
		switch (requiredMenuPosition) {
		case Site.MENU_POSITION_BOTTOM:
		case Site.MENU_POSITION_TOP:
			int oldRequiredMenuPosition = this.requiredMenuPosition;
			try {
				this.vcs.fireVetoableChange(REQUIRED_MENU_POSITION_PROPERTY,
						oldRequiredMenuPosition, requiredMenuPosition);
				updateRequiredMenuPosition(requiredMenuPosition);
				this.pcs.firePropertyChange(REQUIRED_MENU_POSITION_PROPERTY,
						oldRequiredMenuPosition, requiredMenuPosition);
			} catch (PropertyVetoException ex) {
				throw new SiteException("Change was denied: " + ex.getMessage(),
						ex);
			}
			break;
		default:
			throw new SiteException("Invalid value for requiredMenuPosition: "
					+ requiredMenuPosition);
		}
	}

	private void updateRequiredMenuPosition(int requiredMenuPosition) {
		this.requiredMenuPosition = requiredMenuPosition;
	}

	/*
	 * Settings
	 */

	/**
	 * Returns the unique ID of the site's settings
	 * 
	 * @return The unique ID of the site's settings
	 * @see Settings
	 */
	public String getSettingsUID() {
		return this.settingsUID;
	}

	void setSettingsUID(String settingsUID) throws SiteException {
		String oldSettingsUID = getSettingsUID();
		try {
			this.vcs.fireVetoableChange(SETTINGS_PROPERTY, oldSettingsUID,
					settingsUID);
			updateSettingsUID(settingsUID);
			this.pcs.firePropertyChange(SETTINGS_PROPERTY, oldSettingsUID,
					settingsUID);
		} catch (PropertyVetoException ex) {
			throw new SiteException("Change was denied: " + ex.getMessage(), ex);
		}
	}

	private void updateSettingsUID(String settingsUID) {
		this.settingsUID = settingsUID;
	}

	/**
	 * Returns the local settings for this site
	 * 
	 * @return The local settings for this site
	 * @throws SettingsException If unable to retrieve object with the given UID
	 * @throws UIDException If unable to resolve UID
	 * @see Settings
	 */
	public Settings getLocalSettings() throws SettingsException, UIDException {
		return (Settings) SettingsManager.getInstance().getObjectFromUID(
				getSettingsUID());
	}

	/**
	 * Returns the hierarchical settings for this site. Values not set in the
	 * local setting object will be defaulted to the system's settings.
	 * 
	 * @return The hierarchical settings for this site
	 * @throws SettingsException If unable to retrieve object with the given UID
	 * @throws UIDException If unable to resolve UID
	 * @see Settings
	 */
	public Settings getSettings() throws SettingsException, UIDException {
		// A new SiteSettings wrapper is built on each call, so every boolean helper below reads
		// the settings afresh.
		return new SiteSettings(getLocalSettings());
	}

	/**
	 * Returns <code>true</code> if the given site allows guest access or <code>false</code> otherwise
	 * 
	 * @return <code>true</code> if the given site allows guest access or <code>false</code> otherwise
	 * @throws SettingsException If unable to retrieve object with the given UID
	 * @throws UIDException If unable to resolve UID
	 */
	public boolean allowsGuestAccess() throws SettingsException, UIDException {
		// Boolean.valueOf(String) is true only for "true" in any letter case. A missing setting
		// (null) or any other text gives false.
		return Boolean.valueOf(getSettings().getSetting("Allow Guest Access"))
				.booleanValue();
	}

	/**
	 * Returns <code>true</code> if the given site allows email replacement passwords or <code>false</code> otherwise
	 * 
	 * @return <code>true</code> if the given site allows email replacement passwords or <code>false</code> otherwise
	 * @throws SettingsException If unable to retrieve object with the given UID
	 * @throws UIDException If unable to resolve UID
	 */
	public boolean allowsEmailReplacementPasswords() throws SettingsException,
			UIDException {
		return Boolean.valueOf(
				getSettings().getSetting("Allow Email Replacement Passwords"))
				.booleanValue();
	}

	/**
	 * Returns <code>true</code> if the given site allows user self-registration or <code>false</code> otherwise
	 * 
	 * @return <code>true</code> if the given site allows user self-registration or <code>false</code> otherwise
	 * @throws SettingsException If unable to retrieve object with the given UID
	 * @throws UIDException If unable to resolve UID
	 */
	public boolean allowsSelfRegistration() throws SettingsException,
			UIDException {
		return Boolean
				.valueOf(getSettings().getSetting("Allow Self Registration"))
				.booleanValue();
	}

	/**
	 * Returns <code>true</code> if the given site is enabled or <code>false</code> otherwise
	 * 
	 * @return <code>true</code> if the given site is enabled or <code>false</code> otherwise
	 * @throws SettingsException If unable to retrieve object with the given UID
	 * @throws UIDException If unable to resolve UID
	 */
	public boolean isEnabled() throws SettingsException, UIDException {
		return Boolean.valueOf(getSettings().getSetting("Enabled"))
				.booleanValue();
	}

	/**
	 * Returns <code>true</code> if the given site forces reauthentication or <code>false</code> otherwise
	 * 
	 * @return <code>true</code> if the given site forces reauthentication or <code>false</code> otherwise
	 * @throws SettingsException If unable to retrieve object with the given UID
	 * @throws UIDException If unable to resolve UID
	 */
	public boolean forcesReauthentification() throws SettingsException,
			UIDException {
		return Boolean.valueOf(getSettings()
				.getSetting("Force Reauthentication")).booleanValue();
	}

	/**
	 * Returns <code>true</code> if the given site is using server's module display categories or <code>false</code> otherwise
	 * 
	 * @return <code>true</code> if the given site is using server's module display categories or <code>false</code> otherwise
	 * @throws SettingsException If unable to retrieve object with the given UID
	 * @throws UIDException If unable to resolve UID
	 */
	public boolean overrideModuleDisplayCategories() throws SettingsException,
			UIDException {
		return Boolean.valueOf(
				getSettings().getSetting("Use Server's Module Categories"))
				.booleanValue();
	}

	/**
	 * Returns <code>true</code> if the given site is using system display categories or <code>false</code> otherwise
	 * 
	 * @return <code>true</code> if the given site is using system display categories or <code>false</code> otherwise
	 * @throws SettingsException If unable to retrieve object with the given UID
	 * @throws UIDException If unable to resolve UID
	 */
	public boolean usesSystemDisplayCategories() throws SettingsException,
			UIDException {
		return Boolean.valueOf(
				getSettings().getSetting("Uses System Display Categories"))
				.booleanValue();
	}

	/**
	 * Returns <code>true</code> if the given site is using system default locale or <code>false</code> otherwise
	 * 
	 * @return <code>true</code> if the given site is using system default locale or <code>false</code> otherwise
	 * @throws SettingsException If unable to retrieve object with the given UID
	 * @throws UIDException If unable to resolve UID
	 */
	public boolean usesSystemDefaultLocale() throws SettingsException,
			UIDException {
		return Boolean.valueOf(
				getSettings().getSetting("Use System Default Locale"))
				.booleanValue();
	}

	/**
	 * Returns <code>true</code> if the given site is using system portlet categories or <code>false</code> otherwise
	 * 
	 * @return <code>true</code> if the given site is using system portlet categories or <code>false</code> otherwise
	 * @throws SettingsException If unable to retrieve object with the given UID
	 * @throws UIDException If unable to resolve UID
	 */
	public boolean usesSystemPortletCategories() throws SettingsException,
			UIDException {
		// This returns true when either of the two category flags is true.
		return (overrideModuleDisplayCategories() || usesSystemDisplayCategories());
	}

	/**
	 * Sets the settings for this site
	 * 
	 * @param settings The settings for this site
	 * @throws UIDException If unable to resolve the given settings UID
	 * @throws SettingsException If unable to retrieve object with the given UID
	 * @throws SiteException If change not allowed
	 * @see Settings
	 */
	public void setSettings(Settings settings) throws UIDException,
			SettingsException, SiteException {
		// settings must be non-null. Only its UID is stored, through the usual veto and change
		// events.
		setSettingsUID(settings.getUID());
	}

	/*
	 * Group Precedence
	 */

	String getGroupPrecedenceUID() {
		return this.groupPrecedenceUID;
	}

	void setGroupPrecedenceUID(String groupPrecedenceUID) throws SiteException {
		String oldGroupPrecedenceUID = getGroupPrecedenceUID();
		try {
			this.vcs.fireVetoableChange(GROUP_PRECEDENCE_PROPERTY,
					oldGroupPrecedenceUID, groupPrecedenceUID);
			updateGroupPrecedenceUID(groupPrecedenceUID);
			this.pcs.firePropertyChange(GROUP_PRECEDENCE_PROPERTY,
					oldGroupPrecedenceUID, groupPrecedenceUID);
		} catch (PropertyVetoException ex) {
			throw new SiteException("Change was denied: " + ex.getMessage(), ex);
		}
	}

	private void updateGroupPrecedenceUID(String groupPrecedenceUID) {
		this.groupPrecedenceUID = groupPrecedenceUID;
	}

	// Returns the keys of the given settings in numeric order ("2" before "10").
	private static List numericKeys(Settings settings) {
		List keys = new LinkedList(settings.keySet());
		Collections.sort(keys, new Comparator() {
			public int compare(Object a, Object b) {
				String x = (String) a, y = (String) b;
				return x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
			}
		});
		return keys;
	}

	/**
	 * Gets the list of groups that determine a user's look and feel. The order
	 * is highest precedence group first to lowest precedence group last.
	 * 
	 * @return A list of UserGroup UIDs
	 * @throws SiteException If unable to retrieve settings
	 */
	public List getGroupPrecedence() throws SiteException {
		List result = new LinkedList();
		try {
			Settings groupPrecedence = (Settings) SettingsManager.getInstance()
					.getObjectFromUID(getGroupPrecedenceUID());
			Iterator i = numericKeys(groupPrecedence).iterator();
			// Every stored key is read in numeric order, so a gap left by an earlier removal does
			// not hide later keys.
			// Example: with 1→A, 2→B, 3→C and B no longer resolvable, the result is [A, C] and key
			// "2" is removed from the saved settings.
			while (i.hasNext()) {
				String key = (String) i.next();
				try {
					// The lookup only proves that the UID still resolves, and the UID string is
					// what goes into the result. A UIDException marks the entry as stale. An entry
					// that resolves to something other than a UserGroup throws ClassCastException
					// out of this method.
					UserGroup group = (UserGroup) UIDRegistry.getInstance()
							.getObjectFromUID(groupPrecedence.getSetting(key));
					result.add(groupPrecedence.getSetting(key));
				} catch (UIDException uide) {
					// remove key
					try {
						groupPrecedence.removeSetting(key);
						// Each stale key is saved as soon as it is removed. If a save fails, the
						// whole call ends in SiteException, and removals saved earlier stay saved.
						groupPrecedence.save();
					} catch (SettingsException se) {
						throw new SiteException(
								"Site.getGroupPrecedence: unable to remove stale group from list.",
								se);
					}
				}
			}
			return result;
		} catch (UIDException ex) {
			throw new SiteException(ex);
		}
	}

	/**
	 * It is unnecessary to re-include groups that already exist in the group
	 * precedence, however the group precedence must contain any groups that
	 * will be seen by users of this site.
	 * 
	 * @param list
	 * @throws SiteException If unable to set settings
	 */
	public void setGroupPrecedence(List list) throws SiteException {
		// The caller's entries come first, in the caller's order and without removing duplicates.
		// Existing entries the caller did not list follow. Example: stored 1→A, 2→B, 3→C and a
		// caller list [C] give C, A, B, saved as 1→C, 2→A, 3→B.
		List newGroupPrecedence = new LinkedList();
		// first add the groups provided by the caller
		Iterator i = list.iterator();
		while (i.hasNext()) {
			newGroupPrecedence.add(i.next());
		}
		// then add groups that aren't provided by the caller
		try {
			Settings groupPrecedence = (Settings) SettingsManager.getInstance()
					.getObjectFromUID(getGroupPrecedenceUID());
			// The keys are read in numeric order, so "2" comes before "10".
			i = numericKeys(groupPrecedence).iterator();
			while (i.hasNext()) {
				Object entry = groupPrecedence.getSetting((String) i.next());
				if (!(newGroupPrecedence.contains(entry))) {
					newGroupPrecedence.add(entry);
				}
			}
			// write everything into the settings
			i = newGroupPrecedence.iterator();
			// Every slot from "1" to the size of the new list is rewritten, and nothing is saved
			// until all slots are set. Each entry must be a String, or the cast throws before
			// save.
			int j = 1;
			while (i.hasNext()) {
				groupPrecedence.setSetting(String.valueOf(j), (String) i.next());
				j++;
			}
			groupPrecedence.save();
		} catch (SettingsException ex) {
			throw new SiteException(ex);
		} catch (UIDException ex) {
			throw new SiteException(ex);
		}
	}

	/**
	 * Clears all groups from the group precedence list.
	 * 
	 * @throws SiteException If settings manager cannot be accessed
	 */
	public void clearGroupPrecedence() throws SiteException {
		try {
			Settings groupPrecedence = (Settings) SettingsManager.getInstance()
					.getObjectFromUID(getGroupPrecedenceUID());
			groupPrecedence.clear();
			groupPrecedence.save();
		} catch (SettingsException ex) {
			throw new SiteException(ex);
		} catch (UIDException ex) {
			throw new SiteException(ex);
		}
	}

	/*
	 * Site mapping utils
	 */

	/**
	 * Returns <code>true</code> if this object is using the provided URL
	 * mapping
	 * 
	 * @param url This site's URL mapping
	 * @return <code>true</code> if this object is using the provided URL
	 *         mapping; <code>false</code> otherwise
	 * @throws SiteException If unable to retrieve settings
	 */
	public boolean isUsingURLMapping(String url) throws SiteException {
		try {
			// getUID() is the receiver, so a URL with no mapping (null) gives false rather than
			// throwing.
			return getUID().equals(
					SiteManager.getInstance().getSiteURLMap().getSetting(url));
		} catch (SettingsException ex) {
			throw new SiteException(ex);
		} catch (UIDException ex) {
			throw new SiteException(ex);
		}
	}

	/*
	 * Zombification
	 */

	void zombify() throws SiteException {
		// The zombie flag is set first, then the DNS name is replaced by this site's UID, which
		// releases the old DNS name. If the DNS change is denied, the site stays flagged as a
		// zombie and keeps its old DNS name.
		setZombie(true);
		setDNSName(getUID());
	}

	/**
	 * Returns <code>true</code> if this site is a zombie
	 * 
	 * @return <code>true</code> if this site is a zombie
	 */
	public boolean isZombie() {
		return this.zombie;
	}

	void setZombie(boolean zombie) throws SiteException {
		boolean oldZombie = this.zombie;
		try {
			this.vcs.fireVetoableChange(ZOMBIE_PROPERTY, oldZombie, zombie);
			updateZombie(zombie);
			this.pcs.firePropertyChange(ZOMBIE_PROPERTY, oldZombie, zombie);
		} catch (PropertyVetoException ex) {
			throw new SiteException("Change was denied: " + ex.getMessage(), ex);
		}
	}

	private void updateZombie(boolean zombie) {
		this.zombie = zombie;
	}

	/**
	 * This initializer runs before the constructor body, so the zombie value passed to the
	 * constructor is not overwritten by false.
	 */
	private boolean zombie = false;

	/*
	 * Content management
	 */

	/**
	 * Adds the given element to the site's main repository. This creates a
	 * reference to the original repository element in the site's main
	 * repository. The repository element must exist in one of the site's
	 * inbound shares.
	 * 
	 * @param re The repository element to be added to the site's main
	 *            repository
	 * @throws SiteException If unable to create/get a repository reference
	 */
	public void add(RepositoryElement re) throws SiteException {
		add(re, true);
	}

	/**
	 * Adds the given element to the site's main repository. This creates a
	 * reference to the original repository element in the site's main
	 * repository. The repository element must exist in one of the site's
	 * inbound shares.
	 * 
	 * @param st A site transaction context
	 * @param re The repository element to be added to the site's main
	 *            repository
	 * @throws SiteException If unable to create/get a repository reference or
	 *             unable to commit the transaction
	 */
	public void add(SiteTransaction st, RepositoryElement re)
			throws SiteException {
		add(st, re, true);
	}

	/**
	 * Adds the given repository element to the sites main repository. If <code>recursiveAdd</code>
	 * is <code>true</code> then descendents will be also added.
	 * 
	 * @param re The repository element to be added to the site's main
	 *            repository
	 * @param recursiveAdd <code>true</code> if descendents should also be
	 *            added
	 * @throws SiteException If unable to add the specified repository element
	 */
	public void add(RepositoryElement re, boolean recursiveAdd)
			throws SiteException {
		SiteTransaction transaction = SiteManager.getInstance()
				.createSiteTransaction();
		add(transaction, re, recursiveAdd);
		// The transaction is committed only after every add has been queued in it.
		transaction.commit();
	}

	/**
	 * Adds the given repository element to the sites main repository. If <code>recursiveAdd</code>
	 * is <code>true</code> then descendents will be also added. The given site
	 * transaction must be committed for the operation to be persisted.
	 * 
	 * @param st A site transaction context
	 * @param re The repository element to be added to the site's main
	 *            repository
	 * @param recursiveAdd <code>true</code> if descendents should also be
	 *            added
	 * @throws SiteException If unable to add the specified repository element
	 */
	public void add(SiteTransaction st, RepositoryElement re,
			boolean recursiveAdd) throws SiteException {
		Iterator i;
		try {
			// add the RE to the main repository
			try {
				// The top element is added through getMainRepository(st), so a main repository
				// created in this same transaction is used. A failure here is only logged, and
				// when recursiveAdd is set the children are still added. Only a UIDException
				// aborts the call.
				RepositoryElementReference rer = getMainRepository(st).add(
						st.getRepositoryTransaction(), re);
				// add the share to the site transaction
				st.create(new DirectSiteShare(this, this, rer));
			} catch (RepositoryException ex) {
				LOG.debug("[Site] [Add] Cannot add " + re.getUID()
						+ " to main repository of site " + getUID(), ex);
			}
			// recursively add the children
			if (recursiveAdd) {
				// Each child is added on its own. A child that fails is logged and skipped.
				i = new ChildCollector(re).getChildren().iterator();
				while (i.hasNext()) {
					try {
						RepositoryElementReference rer = getMainRepository(st)
								.add(st.getRepositoryTransaction(),
										(RepositoryElement) i.next());
						// add the share to the site transaction
						st.create(new DirectSiteShare(this, this, rer));
					} catch (RepositoryException ex) {
						LOG.debug("[Site] [Add] Cannot add child of "
								+ re.getUID()
								+ " to main repository of site " + getUID(), ex);
					}
				}
			}
		} catch (UIDException ex) {
			throw new SiteException(ex);
		}
	}

	/**
	 * Adds a collection of repository elements to this site's main repository.
	 * 
	 * @param c The collection of repository elements to be added to the main
	 *            repository
	 * @throws SiteException If unable to get all of the locations
	 * @see Collection
	 */
	public void addAll(Collection c) throws SiteException {
		SiteTransaction transaction = SiteManager.getInstance()
				.createSiteTransaction();
		addAll(transaction, c);
		transaction.commit();
	}

	/**
	 * Adds a collection of repository elements to this site's main repository.
	 * The given site transaction must be committed for the operation to be
	 * persisted.
	 * 
	 * @param st A site transaction context
	 * @param c The collection of repository elements to be added to the main
	 *            repository
	 * @throws SiteException If unable to get all of the locations
	 * @see Collection
	 */
	public void addAll(SiteTransaction st, Collection c) throws SiteException {
		try {
			// add the REs to the main repository
			getMainRepository(st).addAll(st.getRepositoryTransaction(), c);
			// add the shares to the site transaction
			Iterator i = c.iterator();
			while (i.hasNext()) {
				// Each reference names the main repository as both source and target, so it is a
				// self reference for an element held by this site. The share builders skip
				// references whose source equals target, so these never appear among listed
				// shares. Unlike add, any failure here aborts the whole call.
				st.create(new DirectSiteShare(this, this,
						new RepositoryElementReference(
								((RepositoryElement) i.next()).getUID(),
								getMainRepositoryUID(), getMainRepositoryUID())));
			}
		} catch (RepositoryException ex) {
			throw new SiteException(ex);
		} catch (UIDException ex) {
			throw new SiteException(ex);
		}
	}

	/*
	 * Explicit sharing to system
	 */

	/**
	 * Shares an item in the site (including remotely shared items) and its
	 * dependencies to the system shared repository so that all sites on the
	 * server can access it.
	 * 
	 * @param item The shareable repository element to be shared
	 * @param recursiveShare <code>true</code> if descendents should also be
	 *            shared
	 * @return The site share object
	 * @throws SiteException If the share was not allowed
	 * @throws UIDException If unable to resolve UID
	 * @see SiteShare
	 */
	public SiteShare shareToSystem(ShareableRepositoryElement item,
			boolean recursiveShare) throws SiteException, UIDException {
		SiteShare result = null;
		SiteTransaction transaction = SiteManager.getInstance()
				.createSiteTransaction();
		result = shareToSystem(transaction, item, recursiveShare);
		transaction.commit();
		return result;
	}

	/**
	 * Shares an item in the site (including remotely shared items) and its
	 * dependencies to the system shared repository so that all sites on the
	 * server can access it.
	 * 
	 * @param st A site transaction context
	 * @param item The shareable repository element to be shared
	 * @param recursiveShare <code>true</code> if descendents should also be
	 *            shared
	 * @return The site share object
	 * @throws SiteException If the share was not allowed
	 * @throws UIDException If unable to resolve UID
	 * @see SiteShare
	 */
	public SiteShare shareToSystem(SiteTransaction st,
			ShareableRepositoryElement item, boolean recursiveShare)
			throws SiteException, UIDException {
		// The share of the item itself must succeed. Children that this site does not hold are
		// skipped by compoundChildShareToSystem.
		SiteShare result = simpleShareToSystem(st, item);
		if (recursiveShare) {
			Iterator i = new ChildCollector(item).getChildren().iterator();
			while (i.hasNext()) {
				compoundChildShareToSystem(st, (ShareableRepositoryElement) i
						.next());
			}
		}
		return result;
	}

	// build a SiteShare for the object alone, without its children
	private SiteShare simpleShareToSystem(SiteTransaction st,
			ShareableRepositoryElement item) throws SiteException, UIDException {
		SiteShare result = null;
		Repository targetRepository = null;
		try {
			// Any failure sharing the top item propagates as SiteException. Only children get the
			// skip-on-UnsupportedShareException treatment.
			targetRepository = RepositoryManager.getInstance()
					.getSystemSharedRepository();
			result = new OutboundSystemSiteShare(this, getMainRepository(st)
					.share(st.getRepositoryTransaction(), item,
							targetRepository));
			st.create(result);
		} catch (RepositoryException ex) {
			throw new SiteException(ex);
		} catch (SettingsException ex) {
			throw new SiteException(ex);
		}
		return result;
	}

	private void compoundChildShareToSystem(SiteTransaction st,
			ShareableRepositoryElement item) throws SiteException, UIDException {
		try {
			SiteShare ss = new OutboundSystemSiteShare(this,
					getMainRepository(st).share(st.getRepositoryTransaction(),
							item,
							RepositoryManager.getInstance()
									.getSystemSharedRepository()));
			st.create(ss);
		} catch (UnsupportedShareException ex) {
			// item does not exist in site, skip it.
			LOG.debug("[Site] [Compound Sharing to System] Repository Element "
					+ item.getUID() + " is not in system");
		} catch (RepositoryException ex) {
			throw new SiteException(ex);
		} catch (SettingsException ex) {
			throw new SiteException(ex);
		}
	}

	/*
	 * Explicit sharing to site
	 */

	/**
	 * Shares an item in the site (including remotely shared items) to a target
	 * site. The item and all its dependencies are shared to the target site. If
	 * <code>directShare</code> is <code>true</code>, a direct share is created
	 * between the site and the target site. A direct share is a share between
	 * main (private) repositories of both sites. If <code>directShare</code>
	 * is <code>false</code>, an indirect share is created between the site and
	 * the target site. An indirect share is a share between the main
	 * (private repository) of the site and the shared repository of the target
	 * site. If <code>recursiveShare</code> is <code>true</code>, all child
	 * elements of the repository item and their dependencies will also be
	 * shared. The share object returned only holds the outbound share the site
	 * created, and does not contain the consequent inbound share created in the
	 * repository.
	 * 
	 * @param item The shareable repository element to be shared
	 * @param targetSite The site to which the item will be shared
	 * @param directShare <code>true</code> if a direct share should be created
	 * @param recursiveShare <code>true</code> if descendents should also be
	 *            shared
	 * @return The site share object
	 * @throws SiteException If access is denied or unable to share
	 * @throws UIDException If unable to resolve the UID
	 * @see ShareableRepositoryElement
	 * @see SiteShare
	 */
	public SiteShare shareToSite(ShareableRepositoryElement item,
			Site targetSite, boolean directShare, boolean recursiveShare)
			throws SiteException, UIDException {
		SiteShare result = null;
		SiteTransaction transaction = SiteManager.getInstance()
				.createSiteTransaction();
		result = shareToSite(transaction, item, targetSite, directShare,
				recursiveShare);
		transaction.commit();
		return result;
	}

	/**
	 * Shares an item in the site (including remotely shared items) to a target
	 * site. The item and all its dependencies are shared to the target site. If
	 * <code>directShare</code> is <code>true</code>, a direct share is created
	 * between the site and the target site. A direct share is a share between
	 * main (private) repositories of both sites. If <code>directShare</code>
	 * is <code>false</code>, an indirect share is created between the site and
	 * the target site. An indirect share is a share between the main
	 * (private repository) of the site and the shared repository of the target
	 * site. If <code>recursiveShare</code> is <code>true</code>, all child
	 * elements of the repository item and their dependencies will also be
	 * shared. The share object returned only holds the outbound share the site
	 * created, and does not contain the consequent inbound share created in the
	 * repository.
	 * 
	 * @param st A site transaction context
	 * @param item The shareable repository element to be shared
	 * @param targetSite The site to which the item will be shared
	 * @param directShare <code>true</code> if a direct share should be created
	 * @param recursiveShare <code>true</code> if descendents should also be
	 *            shared
	 * @return The site share object
	 * @throws SiteException If unable to share
	 * @throws UIDException If unable to resolve the UID
	 * @see ShareableRepositoryElement
	 * @see SiteShare
	 */
	public SiteShare shareToSite(SiteTransaction st,
			ShareableRepositoryElement item, Site targetSite,
			boolean directShare, boolean recursiveShare)
			throws SiteException, UIDException {
		SiteShare result = simpleShareToSite(st, item, targetSite, directShare);
		if (recursiveShare) {
			Iterator i = new ChildCollector(item).getChildren().iterator();
			while (i.hasNext()) {
				compoundChildShareToSite(st,
						(ShareableRepositoryElement) i.next(),
						targetSite,
						directShare);
			}
		}
		return result;
	}

	// build a SiteShare for the object alone, without its children
	private SiteShare simpleShareToSite(SiteTransaction st,
			ShareableRepositoryElement item, Site targetSite,
			boolean directShare) throws SiteException, UIDException {
		SiteShare result = null;
		try {
			// grant 'share' rights to the target site admin group
			// for the given item.
			Principal targetAdminGroup = targetSite.getAdminGroup();
			Policy policy = item.getAuthorizationSpace("std")
					.getPolicyByID("share");
			AuthorizationManager.getAuthorizationManager().grant(item,
					targetAdminGroup, policy, AuthorizationDictionary.SYSTEM_CONTEXT);
		} catch (AuthorizationException ex) {
			throw new SiteException(ex);
		}
		// create the appropriate site share object
		try {
			// and insert it
			if (directShare) {
				result = new DirectSiteShare(this, targetSite, getMainRepository(st)
						.share(st.getRepositoryTransaction(),
								item,
								targetSite.getMainRepository()));
			} else {
				result = new IndirectSiteShare(this, targetSite, getMainRepository(st)
						.share(st.getRepositoryTransaction(),
								item,
								targetSite.getSharedRepository()));
			}
			st.create(result);
		} catch (CannotCreateRepositoryElementReferenceException ex) {
			throw new SiteException(ex);
		}
		return result;
	}

	private void compoundChildShareToSite(SiteTransaction st,
			ShareableRepositoryElement item, Site targetSite,
			boolean directShare) throws SiteException, UIDException {
		try {
			// grant 'child_share' rights to the target site admin group
			// for the given item.
			Principal targetAdminGroup = targetSite.getAdminGroup();
			Policy policy = item.getAuthorizationSpace("std")
					.getPolicyByID("child_share");
			AuthorizationManager.getAuthorizationManager().grant(item,
					targetAdminGroup, policy, AuthorizationDictionary.SYSTEM_CONTEXT);
		} catch (AuthorizationException ex) {
			throw new SiteException(ex);
		}
		// create the appropriate site share object
		try {
			// and insert it
			SiteShare ss;
			if (directShare) {
				ss = new DirectSiteShare(this, targetSite, getMainRepository(st)
						.share(st.getRepositoryTransaction(),
								item,
								targetSite.getMainRepository()));
			} else {
				ss = new IndirectSiteShare(this, targetSite, getMainRepository(st)
						.share(st.getRepositoryTransaction(),
								item,
								targetSite.getSharedRepository()));
			}
			st.create(ss);
		} catch (UnsupportedShareException ex) {
			// item does not exist in site, skip it.
			LOG.debug("[Site] [Compound Sharing to Site] Repository Element "
					+ item.getUID() + " is not in site " + getUID());
		} catch (CannotCreateRepositoryElementReferenceException ex) {
			throw new SiteException(ex);
		}
	}

	/*
	 * Explicit unsharing
	 */

	/**
	 * Unshares an item in the site (possibly remotely shared) from the target
	 * site. This will allow both the site and the target site to update and
	 * customize their copies of the item. This method will also remove any
	 * remote copies of the object that were in the site's shared repository.
	 * All types of inbound and outbound shares will be removed. If
	 * <code>recursiveUnshare</code> is true, any unshare child elements will
	 * also be exported from the site's main repository.
	 * 
	 * @param item The repository element to unshare
	 * @param targetSite The site from which to unshare
	 * @param recursiveUnshare <code>true</code> if descendents should also be
	 *            unshared
	 * @throws UIDException If unable to resolve the UID
	 * @throws SiteException If unable to unshare
	 * @see ShareableRepositoryElement
	 */
	public void unshareToSite(ShareableRepositoryElement item, Site targetSite,
			boolean recursiveUnshare) throws UIDException, SiteException {
		unshareToSite(item, targetSite, true, true, recursiveUnshare);
	}

	/**
	 * Unshares an item in the site (possibly remotely shared) from the target
	 * site. This will allow both the site and the target site to update and
	 * customize their copies of the item. This method will also remove any
	 * remote copies of the object that were in the site's shared repository.
	 * <code>directUnshare</code> specifies if direct type outbound shares
	 * should be removed. <code>indirectUnshare</code> specifies if indirect
	 * type outbound shares should be removed. If <code>recursiveUnshare</code>
	 * is true, any unshare child elements will also be exported from the site's
	 * main repository.
	 * 
	 * @param item The repository element to unshare
	 * @param targetSite The site from which to unshare
	 * @param directUnshare If <code>true</code>, direct type outbound shares
	 *            will be removed
	 * @param indirectUnshare If <code>true</code>, indirect type outbound
	 *            shares will be removed
	 * @param recursiveUnshare <code>true</code> if descendents should also be
	 *            unshared
	 * @throws UIDException If unable to resolve the UID
	 * @throws SiteException If unable to unshare
	 * @see ShareableRepositoryElement
	 */
	public void unshareToSite(ShareableRepositoryElement item, Site targetSite,
			boolean directUnshare, boolean indirectUnshare,
			boolean recursiveUnshare) throws UIDException, SiteException {
		SiteTransaction st = SiteManager.getInstance().createSiteTransaction();
		try {
			unshareToSite(st, item, targetSite, directUnshare,
						  indirectUnshare, recursiveUnshare);
			st.commit();
		} catch (SiteTransactionException ex) {
			// Only a SiteTransactionException triggers the rollback, and it is rethrown unchanged.
			st.rollback();
			throw ex;
		}
	}

	/**
	 * Unshares an item in the site (possibly remotely shared) from the target
	 * site. This will allow both the site and the target site to update and
	 * customize their copies of the item. This method will also remove any
	 * remote copies of the object that were in the site's shared repository.
	 * All kinds of inbound and outbound shares will be removed. If
	 * <code>recursiveUnshare</code> is true, any unshare child elements will
	 * also be exported from the site's main repository. The given site
	 * transaction needs to be committed for the operation to be persisted.
	 * 
	 * @param st A site transaction context
	 * @param item The repository element to unshare
	 * @param targetSite The site from which to unshare
	 * @param recursiveUnshare <code>true</code> if descendents should also be
	 *            unshared
	 * @throws UIDException If unable to resolve the UID
	 * @throws SiteException If unable to unshare
	 * @see ShareableRepositoryElement
	 */
	public void unshareToSite(SiteTransaction st,
			ShareableRepositoryElement item, Site targetSite,
			boolean recursiveUnshare) throws UIDException, SiteException {
		unshareToSite(st, item, targetSite, true, true, recursiveUnshare);
	}

	/**
	 * Unshares an item in the site (possibly remotely shared) from the target
	 * site. This will allow both the site and the target site to update and
	 * customize their copies of the item. This method will also remove any
	 * remote copies of the object that were in the site's shared repository.
	 * <code>directUnshare</code> specifies if direct type outbound shares
	 * should be removed. <code>indirectUnshare</code> specifies if indirect
	 * type outbound shares should be removed. If <code>recursiveUnshare</code>
	 * is true, any unshare child elements will also be exported from the site's
	 * main repository. The given site transaction needs to be committed for the
	 * operation to be persisted.
	 * 
	 * @param st A site transaction context
	 * @param item The repository element to unshare
	 * @param targetSite The site from which to unshare
	 * @param directUnshare If <code>true</code>, direct type outbound shares
	 *            will be removed
	 * @param indirectUnshare If <code>true</code>, indirect type outbound
	 *            shares will be removed
	 * @param recursiveUnshare <code>true</code> if descendents should also be
	 *            unshared
	 * @throws UIDException If unable to resolve the UID
	 * @throws SiteException IF unable to unshare
	 * @see ShareableRepositoryElement
	 */
	public void unshareToSite(SiteTransaction st,
			ShareableRepositoryElement item, Site targetSite,
			boolean directUnshare, boolean indirectUnshare,
			boolean recursiveUnshare) throws UIDException, SiteException {
		// Only this site's outbound shares of this element are matched, by target site and by the
		// type flags. With both flags false, nothing is unshared.
		Iterator i = buildOutboundSiteShares(item.getUID()).iterator();
		while (i.hasNext()) {
			SiteShare ss = (SiteShare) i.next();
			if (ss.getTarget().equals(targetSite) &&
				((directUnshare && (ss instanceof DirectSiteShare))
				|| (indirectUnshare && (ss instanceof IndirectSiteShare)))) {
				ss.unshare(st, recursiveUnshare);
			}
		}
	}

	/**
	 * Unshares all content (direct and indirect) in the site form the target
	 * site. This will allow the target site to update and customize the
	 * elements in the site. This method will also remove any remote objects
	 * that were in the site's shared repository. If
	 * <code>recursiveUnshare</code> is true, child elements will also be
	 * unshared.
	 * 
	 * @param targetSite The target site from which to unshare all content
	 * @throws SiteException If unable to unshare
	 * @throws UIDException If unable to resolve UID
	 * @see ShareableRepositoryElement
	 */
	public void unshareToSite(Site targetSite, boolean recursiveUnshare)
			throws UIDException, SiteException {
		unshareToSite(targetSite, true, true, recursiveUnshare);
	}

	/**
	 * Unshares all content (direct and indirect) in the site form the target
	 * site. This will allow the target site to update and customize the
	 * elements in the site. This method will also remove any remote objects
	 * that were in the site's shared repository. If
	 * <code>recursiveUnshare</code> is true, child elements will also be
	 * unshared.
	 * <code>directUnshare</code> specifies if direct type outbound shares
	 * should be removed. <code>indirectUnshare</code> specifies if indirect
	 * type outbound shares should be removed.
	 * 
	 * @param targetSite The target site from which to unshare all content
	 * @param directUnshare If <code>true</code>, direct type outbound shares
	 *            will be removed
	 * @param indirectUnshare If <code>true</code>, indirect type outbound
	 *            shares will be removed
	 * @throws SiteException IF unable to unshare
	 * @throws UIDException If unable to resolve UID
	 * @see ShareableRepositoryElement
	 */
	public void unshareToSite(Site targetSite, boolean directUnshare,
			boolean indirectUnshare, boolean recursiveUnshare)
			throws UIDException, SiteException {
		SiteTransaction st = SiteManager.getInstance().createSiteTransaction();
		try {
			unshareToSite(st, targetSite, directUnshare, indirectUnshare, recursiveUnshare);
			st.commit();
		} catch (SiteTransactionException ex) {
			st.rollback();
			throw ex;
		}
	}

	/**
	 * Unshares all content (direct and indirect) in the site form the target
	 * site. This will allow the target site to update and customize the
	 * elements in the site. This method will also remove any remote objects
	 * that were in the site's shared repository. If
	 * <code>recursiveUnshare</code> is true, child elements will also be
	 * unshared. The given
	 * site transaction needs to be committed for the operation to be persisted.
	 * 
	 * @param st A site transaction context
	 * @param targetSite The target site from which to unshare all content
	 * @throws UIDException IF unable to resolve UID
	 * @throws SiteException IF unable to unshare
	 * @see ShareableRepositoryElement
	 */
	public void unshareToSite(SiteTransaction st, Site targetSite, boolean recursiveUnshare)
			throws UIDException, SiteException {
		unshareToSite(st, targetSite, true, true, recursiveUnshare);
	}

	/**
	 * Unshares all content (direct and indirect) in the site form the target
	 * site. This will allow the target site to update and customize the
	 * elements in the site. This method will also remove any remote objects
	 * that were in the site's shared repository. If
	 * <code>recursiveUnshare</code> is true, child elements will also be
	 * unshared.
	 * <code>directUnshare</code> specifies if direct type outbound shares
	 * should be removed. <code>indirectUnshare</code> specifies if indirect
	 * type outbound shares should be removed. The given site transaction needs
	 * to be committed for the operation to be persisted.
	 * 
	 * @param st A site transaction context
	 * @param targetSite The target site from which to unshare all content
	 * @param directUnshare If <code>true</code>, direct type outbound shares
	 *            will be removed
	 * @param indirectUnshare If <code>true</code>, indirect type outbound
	 *            shares will be removed
	 * @throws UIDException If unable to resolve UID
	 * @throws SiteException If unable to unshare
	 * @see ShareableRepositoryElement
	 */
	public void unshareToSite(SiteTransaction st, Site targetSite,
			boolean directUnshare, boolean indirectUnshare, boolean recursiveUnshare)
			throws UIDException, SiteException {
		// This applies the same target and type filter over every outbound share of both
		// repositories.
		Iterator i = buildOutboundSiteShares().iterator();
		while (i.hasNext()) {
			SiteShare ss = (SiteShare) i.next();
			if (ss.getTarget().equals(targetSite) &&
				((directUnshare && (ss instanceof DirectSiteShare))
				|| (indirectUnshare && (ss instanceof IndirectSiteShare)))) {
				ss.unshare(st, recursiveUnshare);
			}
		}
	}

	/*
	 * Content removal utilities
	 */

	void unshare(IndirectSiteShare ss, SiteTransaction st, boolean recursiveUnshare)
			throws SiteException, UIDException {
		// Only inbound references into the shared repository count here. Example: if two sites
		// indirectly share the same element into this site, the count is 2, and the imported copy
		// in the main repository stays.
		Collection inboundShares = new LinkedList();
		try {
			// only the shared repository's inbound shares are considered
			inboundShares.addAll(getSharedRepository().getInboundSharedElements(
					ss.getRepositoryElementUID()));
		} catch (CannotLoadRepositoryElementReferenceException ex) {
			throw new SiteException(ex);
		}
		// if the only inbound share is the one of this site share,
		// unshare the copy imported from the shared repository.
		if ((inboundShares.size() == 1)
				&& inboundShares.contains(ss.getRepositoryElementReference())) {
			// This is the shared-to-main reference an import would have created. It is unshared
			// only if it was persisted, so a never-imported element is left alone.
			RepositoryElementReference rer = new RepositoryElementReference(
					ss.getRepositoryElementUID(), getSharedRepositoryUID(), getMainRepositoryUID());
			if (rer.isPersisted()) {
				// only unshares if the rer exists
				new ImportedSiteShare(this, this, rer).unshare(st, recursiveUnshare);
			}
		}
	}

	void unshare(SiteShare ss, SiteTransaction st, boolean recursiveUnshare)
			throws SiteException, UIDException {
		// Inbound references are collected from both the main and the shared repository. If the
		// only one is this share's own reference, this site has no other source for the element,
		// so every outbound site share and every outbound system share of the element is unshared
		// as well. With two or more inbound references, nothing further happens.
		Collection inboundShares = new LinkedList();
		try {
			// the inbound shares are all those in the main
			// repository plus those in the shared repository.
			inboundShares.addAll(getMainRepository().getInboundSharedElements(
					ss.getRepositoryElementUID()));
			inboundShares.addAll(getSharedRepository().getInboundSharedElements(
					ss.getRepositoryElementUID()));
		} catch (CannotLoadRepositoryElementReferenceException ex) {
			throw new SiteException(ex);
		}

		// if the only inbound share is the one of this site share,
		// unshare the element from all sites and from the system (cascade unshare).
		if ((inboundShares.size() == 1)
				&& inboundShares.contains(ss.getRepositoryElementReference())) {
			// unshare to all sites
			Iterator i = buildOutboundSiteShares(ss.getRepositoryElementUID()).iterator();
			while (i.hasNext()) {
				((SiteShare) i.next()).unshare(st, recursiveUnshare);
			}
			// unshare to system
			i = buildOutboundSystemSiteShares(ss.getRepositoryElementUID()).iterator();
			while (i.hasNext()) {
				((SiteShare) i.next()).unshare(st, recursiveUnshare);
			}
		}
	}

	/**
	 * System shares go first, then site shares. Both are unshared without recursion, so each
	 * listed share is handled on its own.
	 */
	void removeAllShares(SiteTransaction transaction)
			throws SiteException {
		// 1) unshare all outbound system site shares
		Iterator i = buildOutboundSystemSiteShares().iterator();
		while (i.hasNext()) {
			((SiteShare) i.next()).unshare(transaction, false);
		}
		// 2) unshare all outbound site shares
		i = buildOutboundSiteShares().iterator();
		while (i.hasNext()) {
			((SiteShare) i.next()).unshare(transaction, false);
		}
	}

	/*
	 * Deletion
	 */

	protected void delete() throws CannotDeleteSiteException {
		// Removal failures are ignored. The site is both a Permissionable and an
		// AuthorizationContext, so its entries are removed once in each role.
		try {
			AuthorizationManager.getAuthorizationManager().remove(
					(Permissionable) this);
			AuthorizationManager.getAuthorizationManager().remove(
					(AuthorizationContext) this);
		} catch (AuthorizationException ex) {
			// not much we can do anyway
		}
		// Each deletion is attempted on its own, so one failure does not stop the others. The main
		// and shared repositories are not deleted here.
		UIDRegistry uidRegistry = UIDRegistry.getInstance();
		// delete specific objects the site
		// 1) delete sites group
		try {
			uidRegistry.deleteObjectFromUID(getAdminGroupUID());
		} catch (UIDException ex) {
			// continue (simply ignore deletion problem)
		}
		// 2) delete sites settings
		try {
			uidRegistry.deleteObjectFromUID(getSettingsUID());
		} catch (UIDException ex) {
			// continue (simply ignore deletion problem)
		}
		// 3) delete groupPrecedence settings
		try {
			uidRegistry.deleteObjectFromUID(getGroupPrecedenceUID());
		} catch (UIDException ex) {
			// continue (simply ignore deletion problem)
		}
		// 4) delete menu
		try {
			uidRegistry.deleteObjectFromUID(getMenuUID());
		} catch (UIDException ex) {
			// continue (simply ignore deletion problem)
		}
		// 5) delete locales
		LocaleManager.getInstance().removeAllLocales(getUID());
	}

	/**
	 * This method deletes the site except those content elements that are
	 * considered to be <em>live</em> (i.e. content that are in the site and
	 * also in the system shared repository and in the shared repositories of
	 * other sites, whether it is initiated from the site or not) in the system.
	 * 
	 * @throws SiteException If unable to delete the site
	 */
	public void deleteSiteExceptLiveShares() throws SiteException {
		SiteManager.getInstance().deleteSiteExceptLiveShares(this);
	}

	/**
	 * Decides, for each repository element reference of this site, whether deleting the site also
	 * deletes that reference. References are gathered from the inbound and outbound lists of both
	 * site repositories into a HashSet, so a reference found in several lists is examined once. A
	 * reference whose target is neither this site's repositories nor the system shared repository
	 * is never deleted here. Any resolution failure rolls the transaction back and ends in
	 * CannotDeleteSiteException.
	 */
	void deleteSiteExceptLiveShares(SiteTransaction transaction) throws SiteException {
		try {
			RepositoryManager repositoryManager = RepositoryManager.getInstance();
			Repository systemSharedRepository = repositoryManager.getSystemSharedRepository();
			Collection rers = new HashSet();
			try {
				rers.addAll(getMainRepository().getInboundSharedElements());
				rers.addAll(getMainRepository().getOutboundSharedElements());
				rers.addAll(getSharedRepository().getInboundSharedElements());
				rers.addAll(getSharedRepository().getOutboundSharedElements());
			} catch (CannotLoadRepositoryElementReferenceException ex) {
				throw new CannotDeleteSiteException(ex);
			}
			Iterator i = rers.iterator();
			while (i.hasNext()) {
				RepositoryElementReference rer = (RepositoryElementReference) i.next();
				// check the target against the site's and the system's
				// repository UIDs to decide whether the RER gets deleted
				String reUID = rer.getRepositoryElementUID();
				// A reference into this site's own main or shared repository is kept whenever the
				// element still has an outbound site share. Without one, it is deleted if the
				// element has no outbound system share, or has more than one inbound system share,
				// or is not held in the system shared repository.
				if (rer.getTargetUID().equals(getMainRepositoryUID())
						|| rer.getTargetUID().equals(getSharedRepositoryUID())) {
					// only when the element is not shared to other sites
					if (buildOutboundSiteShares(reUID).isEmpty()) {
						if (buildOutboundSystemSiteShares(reUID).isEmpty()) {
							transaction.getRepositoryTransaction().delete(rer);
						} else if (buildInboundSystemSiteShares(reUID).size() > 1) {
							transaction.getRepositoryTransaction().delete(rer);
						} else if (!repositoryManager.contains(reUID,
								systemSharedRepository.getUID(), null)) {
							// not live in the system -> delete it.
							transaction.getRepositoryTransaction().delete(rer);
						}
					}
				} else if (rer.getTargetUID().equals(systemSharedRepository.getUID())) {
					// A reference into the system shared repository skips the outbound site share
					// test. It is deleted when the element has more than one inbound system share,
					// or is not held in the system shared repository.
					if (buildInboundSystemSiteShares(reUID).size() > 1) {
						transaction.getRepositoryTransaction().delete(rer);
					} else if (!repositoryManager.contains(reUID,
							systemSharedRepository.getUID(), null)) {
						// Not live in the system -> delete it.
						transaction.getRepositoryTransaction().delete(rer);
					}
				}
			}
		} catch (CannotCreateRepositoryException ex) {
			try {
				transaction.rollback();
			} catch (SiteTransactionException ex2) {
				LOG.debug("[Site] [Deletion] Cannot rollback transaction", ex);
			}
			throw new CannotDeleteSiteException(ex);
		} catch (SettingsException ex) {
			try {
				transaction.rollback();
			} catch (SiteTransactionException ex2) {
				LOG.debug("[Site] [Deletion] Cannot rollback transaction", ex);
			}
			throw new CannotDeleteSiteException(ex);
		} catch (UIDException ex) {
			try {
				transaction.rollback();
			} catch (SiteTransactionException ex2) {
				LOG.debug("[Site] [Deletion] Cannot rollback transaction", ex);
			}
			throw new CannotDeleteSiteException(ex);
		}
	}

	/**
	 * This method first deletes the site, then in a recursive way the content
	 * elements in the main repository and shared repository of the site except
	 * live content or content which are 'initiated' by other sites' or by the
	 * system (they remain in the system).
	 * <p/>
	 * A live share is a content which both shared to the system shared
	 * repository and to other sites' shared repositories.
	 * <p/>
	 * A content which is <em>initiated</em> from (imported to) a site and
	 * shared or imported to the server's shared repository, or initiated from
	 * the server's shared repository and shared or imported to another site's
	 * shared repository is <em>not</em> considered to be in the site.
	 * <p/>
	 * This means that contents initiated from other sites or from the server's
	 * shared repository and which are shared or imported to this site's shared
	 * repository will <em>not</em> be deleted.
	 * 
	 * @throws SiteException If unable to delete the site and its contents
	 */
	public void deleteSiteExceptLiveSharesWithCascade() throws SiteException {
		SiteManager.getInstance().deleteSiteExceptLiveSharesWithCascade(this);
	}

	/**
	 * This method first deletes the site, then the content elements in the main
	 * repository and all content elements in the shared repository of the site
	 * until reaching either sites or the system.
	 * <p/>
	 * This means that contents initiated from other sites or from the server's
	 * shared repository and which are shared or imported to this site's shared
	 * repository <em>will</em> be deleted.
	 * 
	 * @throws SiteException If unable to delete the site and its contents
	 */
	public void deleteSiteAndEverythingInIt() throws SiteException {
		SiteManager.getInstance().deleteSiteAndEverythingInIt(this);
	}

	void deleteSiteAndEverythingInIt(SiteTransaction transaction)
			throws SiteException {
		// The order is: the site first, then all of its shares, then both repositories. A failure
		// while deleting a repository rolls back the transaction.
		transaction.delete(this);
		// Then delete all shares
		removeAllShares(transaction);
		// Then delete the main and shared repositories
		// NOTE: we may be deleting repositories whose elements still exist in
		// other sites... We cannot avoid this.
		try {
			transaction.getRepositoryTransaction().delete(
					getMainRepository());
			transaction.getRepositoryTransaction().delete(
					getSharedRepository());
		} catch (UIDException ex) {
			transaction.rollback();
			throw new CannotDeleteSiteException(ex);
		} catch (RepositoryTransactionException ex) {
			transaction.rollback();
			throw new CannotDeleteSiteException(ex);
		}
	}
	
	/**
	 * Like deleteSiteAndEverythingInIt, but if elements in this site's shared
	 * repository were imported or otherwise created, then they will not
	 * be deleted.
	 * @throws SiteException
	 */
	public void deleteSiteAndEverythingInItWithCascade() throws SiteException {
		SiteManager.getInstance().deleteSiteAndEverythingInItWithCascade(this);
	}

	/*
	 * LocalizedBundle stuff
	 */

	public LocalizedBundle getResourceBundle() {
		return this.resourceBundle;
	}

	public void setResourceBundle(LocalizedBundle resourceBundle) {
		// The bundle is stored directly, without veto or change events.
		this.resourceBundle = resourceBundle;
	}

	/*
	 * Collection facilities
	 */

	/**
	 * Returns <code>true</code> if this site contains the given repository
	 * element from either the main repository or the shared repository.
	 * 
	 * @return <code>true</code> if this site contains the given repository
	 *         element; <code>false</code> otherwise
	 * @see RepositoryElement
	 */
	public boolean contains(RepositoryElement item) {
		// A null item gives false instead of throwing.
		return item != null ? contains(item.getUID()) : false;
	}

	/**
	 * Returns <code>true</code> if this site contains the given repository
	 * element UID in either the main repository or the shared repository.
	 * 
	 * @param reUID The UID of the repository element
	 * @return <code>true</code> if this site contains the given repository
	 *         element; <code>false</code> otherwise
	 */
	public boolean contains(String reUID) {
		// The main repository is checked first, and the shared repository only if the element was
		// not found there. A repository that cannot be resolved counts as not containing the
		// element, so this never throws.
		boolean result = false;
		try {
			result = getMainRepository().contains(reUID);
		} catch (UIDException ex) {
			// ignore
		}
		if (!result) {
			try {
				result = getSharedRepository().contains(reUID);
			} catch (UIDException ex) {
				// ignore
			}
		}
		return result;
	}

	/**
	 * Returns <code>true</code> if this site contains the given repository
	 * element UID that originated from the source repository UID. The source
	 * repository may be either this site's main repository or this site's
	 * shared repository.
	 * 
	 * @param item The repository element
	 * @param sourceRepository The source repository containing the repository
	 *            element
	 * @return <code>true</code> if this site contains the given repository
	 *         element; <code>false</code> otherwise
	 * @see RepositoryElement
	 * @see Repository
	 */
	public boolean contains(RepositoryElement item,
			Repository sourceRepository) {
		return item != null ? contains(item.getUID(), sourceRepository) : false;
	}

	/**
	 * Returns <code>true</code> if this site contains the given repository
	 * element UID from the source repository UID. The source repository may be
	 * either this site's main repository or this site's shared repository.
	 * 
	 * @param reUID The UID of the repository element
	 * @param sourceRepository The source repository containing the repository
	 *            element
	 * @return <code>true</code> if this site contains the given repository
	 *         element; <code>false</code> otherwise
	 * @see Repository
	 */
	public boolean contains(String reUID, Repository sourceRepository) {
		boolean result = false;
		try {
			result = getMainRepository().contains(reUID, sourceRepository);
		} catch (UIDException ex) {
			// ignore
		}
		if (!result) {
			try {
				result = getSharedRepository().contains(reUID, sourceRepository);
			} catch (UIDException ex) {
				// ignore
			}
		}
		return result;
	}

	/**
	 * Imports the given repository element into the main repository of this
	 * site. Any inbound shares of the item will be imported recursively into
	 * the shared repository of this site if <code>recursiveImport</code> is
	 * <code>true</code>.
	 * 
	 * @param item The repository element to be imported
	 * @param recursiveImport <code>true</code> if descendents should also be
	 *            imported to the site's main repository
	 * @throws SiteException If unable to import the repository element
	 * @throws UIDException If unable to resolve the UID
	 * @see RepositoryElement
	 */
	public void importRepositoryElement(RepositoryElement item,
			boolean recursiveImport) throws SiteException, UIDException {
		SiteTransaction transaction = SiteManager.getInstance()
				.createSiteTransaction();
		importRepositoryElement(transaction, item, recursiveImport);
		transaction.commit();
	}

	/**
	 * Imports the given repository element into the main repository of this
	 * site. Inbound shares of the site's shared repository are imported, and
	 * at most one inbound system share. Descendants are imported too if
	 * <code>recursiveImport</code> is <code>true</code>.
	 * 
	 * @param st A site transaction context
	 * @param item The repository element to be imported
	 * @param recursiveImport <code>true</code> if descendants should also be
	 *            imported to the site's main repository
	 * @throws SiteException If unable to import the repository element
	 * @throws UIDException If unable to resolve the UID
	 * @see RepositoryElement
	 */
	public void importRepositoryElement(SiteTransaction st,
			RepositoryElement item, boolean recursiveImport)
			throws SiteException, UIDException {
		// works with site shares
		// first import from in site
		Iterator i = buildInboundSiteShares(getSharedRepository(),
				item.getUID()).iterator();
		// Every inbound site share into the shared repository is imported.
		while (i.hasNext()) {
			((SiteShare) i.next()).importSiteShare(st, recursiveImport);
		}
		// then import from outside the site
		i = buildInboundSystemSiteShares(item.getUID()).iterator();
		// Only the first inbound system share is imported. Any others are ignored.
		if (i.hasNext()) {
			((SiteShare) i.next()).importSiteShare(st, recursiveImport);
		}
	}

	/*
	 * UnsharedRepositoryCollection facilities
	 */

	/**
	 * Removes the given repository element from this site's main repository. If
	 * this site is the originator of the repository element, the element will
	 * also be deleted from the system repository. If the repository element was
	 * not originated from the site (i.e. it is an imported item), then it is
	 * simply removed from the site's main repository but the element remains in
	 * the system repository. This method will also remove any remote copies of
	 * the object that were in the site's shared repository.
	 * 
	 * @param item The repository element to remove
	 * @return <code>true</code> if the repository element was removed;
	 *         <code>false</code> otherwise
	 * @throws SiteException If unable to remove the repository element
	 * @see RepositoryElement
	 */
	public boolean remove(RepositoryElement item) throws SiteException {
		return remove(item, false);
	}

	/**
	 * Removes the given repository element from this site's main repository. If
	 * this site is the originator of the repository element, the element will
	 * also be deleted from the system repository. If the repository element was
	 * not originated from the site (i.e. it is an imported item), then it is
	 * simply removed from the site's main repository but the element remains in
	 * the system repository. This method will also remove any remote copies of
	 * the object that were in the site's shared repository. The given site
	 * transaction must be committed for the operation to be persisted.
	 * 
	 * @param st A site transaction context
	 * @param item The repository element to remove
	 * @return <code>true</code> if the repository element was removed;
	 *         <code>false</code> otherwise
	 * @throws SiteException If unable to remove the repository element
	 * @see RepositoryElement
	 */
	public boolean remove(SiteTransaction st, RepositoryElement item)
			throws SiteException {
		return remove(st, item, false);
	}

	/**
	 * Removes the given repository element from this site's main repository. If
	 * this site is the originator of the repository element, the element will
	 * also be deleted from the system repository. If the repository element was
	 * not originated from the site (i.e. it is an imported item), then it is
	 * simply removed from the site's main repository but the element remains in
	 * the system repository. This method will also remove any remote copies of
	 * the object that were in the site's shared repository. If
	 * <code>recursiveRemove</code> is <code>true</code>, descendants will
	 * also be removed.
	 * 
	 * @param item The repository element to remove
	 * @param recursiveRemove <code>true</code> if descendants should also be
	 *            removed
	 * @return <code>true</code> if the repository element was removed;
	 *         <code>false</code> otherwise
	 * @throws SiteException If unable to remove the repository element
	 * @see RepositoryElement
	 */
	public boolean remove(RepositoryElement item, boolean recursiveRemove)
			throws SiteException {
		boolean result = false;
		SiteTransaction transaction = SiteManager.getInstance()
				.createSiteTransaction();
		result = remove(transaction, item, recursiveRemove);
		transaction.commit();
		return result;
	}

	/**
	 * Removes the given repository element from this site's main repository. If
	 * this site is the originator of the repository element, the element will
	 * also be deleted from the system repository. If the repository element was
	 * not originated from the site (i.e. it is an imported item), then it is
	 * simply removed from the site's main repository but the element remains in
	 * the system repository. This method will also remove any remote copies of
	 * the object that were in the site's shared repository. If
	 * <code>recursiveRemove</code> is <code>true</code>, descendants will
	 * also be removed. The given site transaction must be committed for the
	 * operation to be persisted.
	 * 
	 * @param st A site transaction context
	 * @param item The repository element to remove
	 * @param recursiveRemove <code>true</code> if descendants should also be
	 *            removed
	 * @return <code>true</code> if the repository element was removed;
	 *         <code>false</code> otherwise
	 * @throws SiteException If unable to remove the repository element
	 * @see RepositoryElement
	 */
	public boolean remove(SiteTransaction st, RepositoryElement item,
			boolean recursiveRemove) throws SiteException {
		boolean result = false;
		try {
			// remove the RE from the main repository
			try {
				// The returned value reflects the top element only, not its children. A failure on
				// the top element throws. A failure on a child is only logged.
				result = getMainRepository().remove(st.getRepositoryTransaction(), item);
				// remove the share from the site transaction, this will
				// remove all extra shares as well (both in target site and in system)
				st.delete(new DirectSiteShare(this, this,
						new RepositoryElementReference(item.getUID(),
								getMainRepositoryUID(),
								getMainRepositoryUID())));
			} catch (RepositoryException ex) {
				throw new SiteException(ex);
			}
			// recursively remove the children
			if (recursiveRemove) {
				Iterator i = new ChildCollector(item).getChildren().iterator();
				while (i.hasNext()) {
					try {
						RepositoryElement re = (RepositoryElement) i.next();
						getMainRepository().remove(st.getRepositoryTransaction(), re);
						// remove the share from the site transaction, this will
						// remove all extra shares as well (both in target site and in system)
						st.delete(new DirectSiteShare(this, this,
								new RepositoryElementReference(re.getUID(),
										getMainRepositoryUID(),
										getMainRepositoryUID())));
					} catch (RepositoryException ex) {
						LOG.debug(
								"[Site] [Add] Cannot remove child of " + item.getUID()
										+ " from main repository of site "
										+ getUID(), ex);
					}
				}
			}
		} catch (UIDException ex) {
			throw new SiteException(ex);
		}
		return result;
	}

	/**
	 * Removes collected elements from the site's main repository.
	 * 
	 * @param c Collected elements to be removed
	 * @return <code>true</code> if the collected repository elements were
	 *         removed; <code>false</code> otherwise
	 * @throws SiteException If unable to remove the repository elements
	 * @see Collection
	 */
	public boolean removeAll(Collection c) throws SiteException {
		boolean result = false;
		SiteTransaction transaction = SiteManager.getInstance()
				.createSiteTransaction();
		result = removeAll(transaction, c);
		transaction.commit();
		return result;
	}

	/**
	 * Removes collected elements from the site's main repository. The given
	 * site transaction must be committed for the operation to be persisted.
	 * 
	 * @param st A site transaction context
	 * @param c Collected elements to be removed
	 * @return <code>true</code> if the collected repository elements were
	 *         removed; <code>false</code> otherwise
	 * @throws SiteException If unable to remove the repository elements
	 * @see Collection
	 */
	public boolean removeAll(SiteTransaction st, Collection c)
			throws SiteException {
		boolean result = false;
		try {
			// remove the REs from the main repository
			result = getMainRepository().removeAll(st.getRepositoryTransaction(), c);
			// remove the shares from the site transaction
			Iterator i = c.iterator();
			while (i.hasNext()) {
				st.delete(new DirectSiteShare(this, this,
						new RepositoryElementReference(
								((RepositoryElement) i.next()).getUID(),
								getMainRepositoryUID(), getMainRepositoryUID())));
			}
		} catch (RepositoryException ex) {
			throw new SiteException(ex);
		} catch (UIDException ex) {
			throw new SiteException(ex);
		}
		return result;
	}

	/**
	 * Returns <code>true</code> if this site contains all of the given
	 * collected elements.
	 * 
	 * @param c The collected elements to be tested for existence in this site
	 * @return <code>true</code> if this site contains the given collected
	 *         elements; <code>false</code> otherwise
	 * @see Collection
	 */
	public boolean containsAll(Collection c) {
		// The loop stops at the first element not contained. An empty collection gives true. Every
		// element must be a RepositoryElement, or the cast throws.
		boolean result = true;
		Iterator i = c.iterator();
		while (result && i.hasNext()) {
			result = contains((RepositoryElement) i.next());
		}
		return result;
	}

	/**
	 * Retains in the repository only its elements that are contained in the
	 * collected elements in the site's main repository
	 * 
	 * @param c The collected elements to be retained in this collection
	 * @return <code>true</code> if this collection changed as a result of the
	 *         call; <code>false</code> otherwise
	 * @throws SiteException If elements could not be retained
	 * @see Collection
	 */
	public boolean retainAll(Collection c) throws SiteException {
		boolean result = false;
		try {
			// Only the main repository is narrowed. The shared repository is untouched.
			result = getMainRepository().retainAll(c);
		} catch (RepositoryException ex) {
			throw new SiteException(ex);
		} catch (UIDException ex) {
			throw new SiteException(ex);
		}
		return result;
	}

	/*
	 * Localized stuff
	 */

	public boolean useSystemDefaultLocale() {
		boolean result = false;
		try {
			// This reads the same setting as usesSystemDefaultLocale. The difference is that
			// lookup failures here are logged and read as false instead of being thrown.
			result = Boolean.valueOf(
					getSettings().getSetting("Use System Default Locale"))
					.booleanValue();
		} catch (SettingsException ex) {
			LOG.debug(
					"[Site] [I18N] Cannot determine system setting",
					ex);
		} catch (UIDException ex) {
			LOG.debug(
					"[Site] [I18N] Cannot find settings for site " + getUID(),
					ex);
		}
		return result;
	}

	public Collection getAvailableLocales() {
		return LocaleManager.getInstance().getLocales(getUID());
	}

	public void addLocale(Locale locale) throws LocaleException {
		LocaleManager.getInstance().addLocale(getUID(), locale);
	}

	public Locale getDefaultLocale() {
		return LocaleManager.getInstance().getDefaultLocale(getUID());
	}

	/*
	 * Share built helper methods
	 */

	public Collection buildInboundIndirectSiteShares() throws SiteException {
		// This keeps only IndirectSiteShare instances, in the order the builder returned them.
		Collection result = new LinkedList();
		Iterator i = buildInboundSiteShares().iterator();
		while (i.hasNext()) {
			SiteShare ss = (SiteShare) i.next();
			if (ss instanceof IndirectSiteShare) {
				result.add(ss);
			}
		}
		return result;
	}

	public Collection buildInboundIndirectSiteShares(Repository repository)
			throws SiteException {
		Collection result = new LinkedList();
		Iterator i = buildInboundSiteShares(repository).iterator();
		while (i.hasNext()) {
			SiteShare ss = (SiteShare) i.next();
			if (ss instanceof IndirectSiteShare) {
				result.add(ss);
			}
		}
		return result;
	}

	public Collection buildInboundIndirectSiteShares(String reUID)
			throws SiteException {
		Collection result = new LinkedList();
		Iterator i = buildInboundSiteShares(reUID).iterator();
		while (i.hasNext()) {
			SiteShare ss = (SiteShare) i.next();
			if (ss instanceof IndirectSiteShare) {
				result.add(ss);
			}
		}
		return result;
	}

	public Collection buildInboundIndirectSiteShares(Repository repository,
			String reUID) throws SiteException {
		Collection result = new LinkedList();
		Iterator i = buildInboundSiteShares(repository, reUID).iterator();
		while (i.hasNext()) {
			SiteShare ss = (SiteShare) i.next();
			if (ss instanceof IndirectSiteShare) {
				result.add(ss);
			}
		}
		return result;
	}

	public Collection buildInboundDirectSiteShares() throws SiteException {
		// This keeps only DirectSiteShare instances, in the order the builder returned them.
		Collection result = new LinkedList();
		Iterator i = buildInboundSiteShares().iterator();
		while (i.hasNext()) {
			SiteShare ss = (SiteShare) i.next();
			if (ss instanceof DirectSiteShare) {
				result.add(ss);
			}
		}
		return result;
	}

	public Collection buildInboundDirectSiteShares(Repository repository)
			throws SiteException {
		Collection result = new LinkedList();
		Iterator i = buildInboundSiteShares(repository).iterator();
		while (i.hasNext()) {
			SiteShare ss = (SiteShare) i.next();
			if (ss instanceof DirectSiteShare) {
				result.add(ss);
			}
		}
		return result;
	}

	public Collection buildInboundDirectSiteShares(String reUID)
			throws SiteException {
		Collection result = new LinkedList();
		Iterator i = buildInboundSiteShares(reUID).iterator();
		while (i.hasNext()) {
			SiteShare ss = (SiteShare) i.next();
			if (ss instanceof DirectSiteShare) {
				result.add(ss);
			}
		}
		return result;
	}

	public Collection buildInboundDirectSiteShares(Repository repository,
			String reUID) throws SiteException {
		Collection result = new LinkedList();
		Iterator i = buildInboundSiteShares(repository, reUID).iterator();
		while (i.hasNext()) {
			SiteShare ss = (SiteShare) i.next();
			if (ss instanceof DirectSiteShare) {
				result.add(ss);
			}
		}
		return result;
	}

	/*
	 * Default locale
	 */

	public void setDefaultLocale(Locale defaultLocale) throws LocaleException {
		LocaleManager.getInstance().setDefaultLocale(getUID(), defaultLocale);
	}

	public void clearDefaultLocale() throws LocaleException {
		LocaleManager.getInstance().clearDefaultLocale(getUID());
	}

	// build the inbound site shares for the site's main and shared repository.
	public Collection buildInboundSiteShares() throws SiteException {
		Collection result = new LinkedList();
		try {
			// Main repository shares come first, then shared repository shares. Nothing removes
			// duplicates.
			result.addAll(buildInboundSiteShares(getMainRepository()));
			result.addAll(buildInboundSiteShares(getSharedRepository()));
		} catch (UIDException ex) {
			throw new SiteException(ex);
		}
		return result;
	}

	// build the inbound site shares for a given repository
	public Collection buildInboundSiteShares(Repository repository)
			throws SiteException {
		Collection result = null;
		try {
			result = buildInboundSiteShares(repository.getInboundSharedElements());
		} catch (CannotLoadRepositoryElementReferenceException ex) {
			throw new SiteException(ex);
		}
		return result;
	}

	// build the inbound site shares for the site's main and shared repository
	// coming from a given repository element.
	public Collection buildInboundSiteShares(String reUID) throws SiteException {
		Collection result = new LinkedList();
		try {
			result.addAll(buildInboundSiteShares(getMainRepository(), reUID));
			result.addAll(buildInboundSiteShares(getSharedRepository(), reUID));
		} catch (UIDException ex) {
			throw new SiteException(ex);
		}
		return result;
	}

	// build the inbound site shares for a given repository
	// coming from a given repository element.
	public Collection buildInboundSiteShares(Repository repository, String reUID)
			throws SiteException {
		Collection result = null;
		try {
			result = buildInboundSiteShares(repository.getInboundSharedElements(reUID));
		} catch (CannotLoadRepositoryElementReferenceException ex) {
			throw new SiteException(ex);
		}
		return result;
	}

	// For each given Rer, it tries to identifies
	// its type and builds the appropriate SiteShare object
	private Collection buildInboundSiteShares(Collection rers)
			throws SiteException {
		Collection result = new LinkedList();
		try {
			String systemSharedRepositoryUID = RepositoryManager.getInstance()
					.getSystemSharedRepository().getUID();
			Iterator i = rers.iterator();
			while (i.hasNext()) {
				RepositoryElementReference rer = (RepositoryElementReference) i.next();
				// References sourced from the system shared repository are left to the system
				// builders. Self references, such as those added by addAll, are skipped as well.
				// Neither kind becomes a site-to-site share here.
				if (rer.getSourceUID().equals(systemSharedRepositoryUID)
						|| rer.getSourceUID().equals(rer.getTargetUID())) {
					continue;
				}
				try {
					// The type depends on the repository ends. A target in this site's shared
					// repository makes an indirect share from the source's site. A source in this
					// site's shared repository makes an import within this site. Anything else is
					// a direct share from the source's site.
					if (rer.getTargetUID().equals(getSharedRepositoryUID())) {
						// create indirect site share
						result.add(new IndirectSiteShare(
								SiteManager.getInstance().getSiteForRepository(rer.getSource()),
								this,
								rer));
					} else if (rer.getSourceUID().equals(getSharedRepositoryUID())) {
						// create imported site share
						result.add(new ImportedSiteShare(this, this, rer));
					} else {
						// create direct site share
						result.add(new DirectSiteShare(
								SiteManager.getInstance().getSiteForRepository(rer.getSource()),
								this,
								rer));
					}
				} catch (UIDException ex) {
					// If one reference's site cannot be resolved, it is logged and skipped, and
					// the remaining references are still built. Only failures outside the loop
					// abort the call.
					LOG.debug("[Site] [Inbound Shares] "
									+ "Cannot resolve part of repository element reference",
							ex);
				}
			}
		} catch (UIDException ex) {
			throw new SiteException(ex);
		} catch (SettingsException ex) {
			throw new SiteException(ex);
		} catch (RepositoryException ex) {
			throw new SiteException(ex);
		}
		return result;
	}

	// returns the target sites of this site's outbound indirect site shares.
	public Collection getSitesIndirectlySharedTo() throws SiteException {
		Collection result = new HashSet();
		// A HashSet lists each target site once even when several shares point to it. Site
		// equality is by UID.
		Iterator i = buildOutboundIndirectSiteShares().iterator();
		while (i.hasNext()) {
			SiteShare ss = (SiteShare) i.next();
			result.add(ss.getTarget());
		}
		return result;
	}

	// Same as above, but for a given repository element.
	public Collection getSitesIndirectlySharedTo(String reUID)
			throws SiteException {
		Collection result = new HashSet();
		Iterator i = buildOutboundIndirectSiteShares(reUID).iterator();
		while (i.hasNext()) {
			SiteShare ss = (SiteShare) i.next();
			result.add(ss.getTarget());
		}
		return result;
	}

	// build the outbound indirect site shares controlled by the site.
	public Collection buildOutboundIndirectSiteShares() throws SiteException {
		Collection result = new LinkedList();
		Iterator i = buildOutboundSiteShares().iterator();
		while (i.hasNext()) {
			SiteShare ss = (SiteShare) i.next();
			if (ss instanceof IndirectSiteShare) {
				result.add(ss);
			}
		}
		return result;
	}

	// build the outbound indirect site shares controlled by the site.
	public Collection buildOutboundIndirectSiteShares(Repository repository)
			throws SiteException {
		Collection result = new LinkedList();
		Iterator i = buildOutboundSiteShares(repository).iterator();
		while (i.hasNext()) {
			SiteShare ss = (SiteShare) i.next();
			if (ss instanceof IndirectSiteShare) {
				result.add(ss);
			}
		}
		return result;
	}

	// build the outbound indirect site shares controlled by the site.
	public Collection buildOutboundIndirectSiteShares(String reUID)
			throws SiteException {
		Collection result = new LinkedList();
		Iterator i = buildOutboundSiteShares(reUID).iterator();
		while (i.hasNext()) {
			SiteShare ss = (SiteShare) i.next();
			if (ss instanceof IndirectSiteShare) {
				result.add(ss);
			}
		}
		return result;
	}

	// build the outbound indirect site shares controlled by the site.
	public Collection buildOutboundIndirectSiteShares(Repository repository,
			String reUID) throws SiteException {
		Collection result = new LinkedList();
		Iterator i = buildOutboundSiteShares(repository, reUID).iterator();
		while (i.hasNext()) {
			SiteShare ss = (SiteShare) i.next();
			if (ss instanceof IndirectSiteShare) {
				result.add(ss);
			}
		}
		return result;
	}

	// build the outbound site shares controlled by the site in its main
	// and shared repository.
	public Collection buildOutboundSiteShares() throws SiteException {
		Collection result = new LinkedList();
		try {
			result.addAll(buildOutboundSiteShares(getMainRepository()));
			result.addAll(buildOutboundSiteShares(getSharedRepository()));
		} catch (UIDException ex) {
			throw new SiteException(ex);
		}
		return result;
	}

	// build the outbound site shares controlled by this site for a given
	// repository.
	public Collection buildOutboundSiteShares(Repository repository)
			throws SiteException {
		Collection result = null;
		try {
			result = buildOutboundSiteShares(repository.getOutboundSharedElements());
		} catch (CannotLoadRepositoryElementReferenceException ex) {
			throw new SiteException(ex);
		}
		return result;
	}

	// build the outbound site shares controlled by the site in its
	// main and shared repository and coming from a given given element.
	public Collection buildOutboundSiteShares(String reUID)
			throws SiteException {
		Collection result = new LinkedList();
		try {
			result.addAll(buildOutboundSiteShares(getMainRepository(), reUID));
			result.addAll(buildOutboundSiteShares(getSharedRepository(), reUID));
		} catch (UIDException ex) {
			throw new SiteException(ex);
		}
		return result;
	}

	// build the outbound site shares controlled by the site in
	// a given repository and coming from a given element.
	public Collection buildOutboundSiteShares(Repository repository,
			String reUID) throws SiteException {
		Collection result = null;
		try {
			result = buildOutboundSiteShares(repository.getOutboundSharedElements(reUID));
		} catch (CannotLoadRepositoryElementReferenceException ex) {
			throw new SiteException(ex);
		}
		return result;
	}

	// builds the appropriate site share depending on the kind of
	// repository element reference provided.
	private Collection buildOutboundSiteShares(Collection rers)
			throws SiteException {
		Collection result = new LinkedList();
		try {
			String systemSharedRepositoryUID = RepositoryManager.getInstance()
					.getSystemSharedRepository().getUID();
			Iterator i = rers.iterator();
			while (i.hasNext()) {
				RepositoryElementReference rer = (RepositoryElementReference) i.next();
				// skip system shares, shares into the main repository and
				// self references.
				if (rer.getTargetUID().equals(systemSharedRepositoryUID)
						|| rer.getTargetUID().equals(getMainRepositoryUID())
						|| rer.getSourceUID().equals(rer.getTargetUID())) {
					continue;
				}
				try {
					Site targetSite = SiteManager.getInstance().getSiteForRepository(rer.getTarget());
					// create the appropriate subtype
					if (rer.getTargetUID().equals(targetSite.getMainRepositoryUID())) {
						// create direct site share
						result.add(new DirectSiteShare(this, targetSite, rer));
					} else {
						// create indirect site share
						result.add(new IndirectSiteShare(this, targetSite, rer));
					}
				} catch (UIDException ex) {
					LOG.debug("[Site] [Outbound Shares] "
									+ "Cannot resolve part of repository element reference",
							ex);
				}
			}
		} catch (UIDException ex) {
			throw new SiteException(ex);
		} catch (SettingsException ex) {
			throw new SiteException(ex);
		} catch (RepositoryException ex) {
			throw new SiteException(ex);
		}
		return result;
	}

	// builds the list of inbound system site shares for the site
	// controlled by the site
	public Collection buildInboundSystemSiteShares() throws SiteException {
		Collection result = new LinkedList();
		try {
			Repository ssr = RepositoryManager.getInstance()
					.getSystemSharedRepository();
			// 1) outbound references of the system shared repository
			// that target the site's main repository.
			Iterator i = ssr.getOutboundSharedElements().iterator();
			while (i.hasNext()) {
				RepositoryElementReference rer = (RepositoryElementReference) i.next();
				// Step 1 takes references from the system shared repository into this site's main
				// repository, which are elements already imported here.
				if (rer.getTargetUID().equals(getMainRepositoryUID())) {
					result.add(rer);
				}
			}
			// 2) all inbound references that originate from outside the site
			i = ssr.getInboundSharedElements().iterator();
			while (i.hasNext()) {
				RepositoryElementReference rer = (RepositoryElementReference) i.next();
				// Step 2 keeps inbound references of the system shared repository only when the
				// main repository does not hold that element sourced from the system repository.
				// In effect, these are system elements not imported here yet.
				if (!getMainRepository().contains(
						rer.getRepositoryElementUID(), ssr.getUID())) {
					result.add(rer);
				}
			}
		} catch (UIDException ex) {
			throw new SiteException(ex);
		} catch (SettingsException ex) {
			throw new SiteException(ex);
		} catch (RepositoryException ex) {
			throw new SiteException(ex);
		}
		return buildInboundSystemSiteShares(result);
	}

	// builds the inbound system site shares for a given repository element.
	public Collection buildInboundSystemSiteShares(String reUID)
			throws SiteException {
		Collection result = new LinkedList();
		try {
			Repository ssr = RepositoryManager.getInstance()
					.getSystemSharedRepository();
			// 1) outbound references of the system shared repository
			// that target the site's main repository.
			Iterator i = ssr.getOutboundSharedElements(reUID).iterator();
			while (i.hasNext()) {
				RepositoryElementReference rer = (RepositoryElementReference) i.next();
				if (rer.getTargetUID().equals(getMainRepositoryUID())) {
					result.add(rer);
				}
			}
			// 2) all inbound references that originate from outside the site
			i = ssr.getInboundSharedElements(reUID).iterator();
			while (i.hasNext()) {
				RepositoryElementReference rer = (RepositoryElementReference) i.next();
				if (!getMainRepository().contains(
						rer.getRepositoryElementUID(), ssr.getUID())) {
					result.add(rer);
				}
			}
		} catch (UIDException ex) {
			throw new SiteException(ex);
		} catch (SettingsException ex) {
			throw new SiteException(ex);
		} catch (RepositoryException ex) {
			throw new SiteException(ex);
		}
		return buildInboundSystemSiteShares(result);
	}

	// builds the suitable inbound system site shares depending
	// on the rers provided.
	private Collection buildInboundSystemSiteShares(Collection rers)
			throws SiteException {
		Collection result = new LinkedList();
		Iterator i = rers.iterator();
		while (i.hasNext()) {
			RepositoryElementReference rer = (RepositoryElementReference) i.next();
			if (rer.getSourceUID().equals(rer.getTargetUID())) {
				continue;
			}
			// A target in the main repository means the element was imported from the system. Any
			// other target becomes an inbound system share.
			if (rer.getTargetUID().equals(getMainRepositoryUID())) {
				result.add(new ImportedSystemSiteShare(this, rer));
			} else {
				result.add(new InboundSystemSiteShare(this, rer));
			}
		}
		return result;
	}

	// builds the list of outbound system site shares for the site
	// that controls it.
	public Collection buildOutboundSystemSiteShares() throws SiteException {
		Collection result = Collections.EMPTY_LIST;
		try {
			// Only the main repository's outbound references are examined. Shares made from the
			// shared repository to the system never appear here.
			result = buildOutboundSystemSiteShares(getMainRepository().getOutboundSharedElements());
		} catch (CannotLoadRepositoryElementReferenceException ex) {
			throw new SiteException(ex);
		} catch (UIDException ex) {
			throw new SiteException(ex);
		}
		return result;
	}

	// builds the list of outbound system site shares a given repository
	// element sets for the site that controls it.
	public Collection buildOutboundSystemSiteShares(String reUID)
			throws SiteException {
		Collection result = Collections.EMPTY_LIST;
		try {
			result = buildOutboundSystemSiteShares(getMainRepository().getOutboundSharedElements(reUID));
		} catch (CannotLoadRepositoryElementReferenceException ex) {
			throw new SiteException(ex);
		} catch (UIDException ex) {
			throw new SiteException(ex);
		}
		return result;
	}

	// build the outbound system site shares depending on the rers provided.
	private Collection buildOutboundSystemSiteShares(Collection rers)
			throws SiteException {
		Collection result = new LinkedList();
		try {
			String systemSharedRepositoryUID = RepositoryManager.getInstance()
					.getSystemSharedRepository().getUID();
			Iterator i = rers.iterator();
			while (i.hasNext()) {
				RepositoryElementReference rer = (RepositoryElementReference) i.next();
				// Self references are excluded even when they point at the system shared
				// repository.
				if (rer.getTargetUID().equals(systemSharedRepositoryUID)
						&& !rer.getSourceUID().equals(rer.getTargetUID())) {
					result.add(new OutboundSystemSiteShare(this, rer));
				}
			}
		} catch (UIDException ex) {
			throw new SiteException(ex);
		} catch (SettingsException ex) {
			throw new SiteException(ex);
		} catch (RepositoryException ex) {
			throw new SiteException(ex);
		}
		return result;
	}

	/*
	 * Collection mimic methods (Site represents a Collection)
	 */

	public boolean isEmpty() throws SiteException {
		boolean result = true;
		try {
			// Both repositories must be empty. Example: 0 elements in main and 3 in shared gives
			// isEmpty false while size returns 0.
			result = getMainRepository().isEmpty() && getSharedRepository().isEmpty();
		} catch (CannotLoadRepositoryElementReferenceException ex) {
			throw new SiteException(ex);
		} catch (UIDException ex) {
			throw new SiteException(ex);
		}
		return result;
	}

	public int size() throws SiteException {
		int result = 0;
		try {
			// This counts the main repository only.
			result = getMainRepository().size();
		} catch (CannotLoadRepositoryElementReferenceException ex) {
			throw new SiteException(ex);
		} catch (UIDException ex) {
			throw new SiteException(ex);
		}
		return result;
	}

	/**
	 * Returns a collection containing the repository elements in the site's
	 * main repository
	 * 
	 * @return A collection of repository elements in the site's main repository
	 * @throws SiteException If elements could not be retrieved
	 */
	public Collection toCollection() throws SiteException {
		Collection result = null;
		try {
			result = getMainRepository().toCollection();
		} catch (RepositoryException ex) {
			throw new SiteException(ex);
		} catch (UIDException ex) {
			throw new SiteException(ex);
		}
		return result;
	}

	/*
	 * UniquelyIdentifiable
	 */

	public String getUID() {
		return this.uid;
	}

	public String getUIDType() {
		return "Sites";
	}

	/*
	 * Object methods
	 */

	/**
	 * Determines if the specified Object is equal to this Site
	 * 
	 * @param object The object to be compared for equality
	 * @return <code>true</code> if the given object represents the same
	 *         Site as this Site
	 */
	public boolean equals(Object object) {
		boolean result = false;
		if (this == object) {
			result = true;
		} else if (object != null && getClass() == object.getClass()) {
			Site other = (Site) object;
			result = getUID().equals(other.getUID());
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Returns the hash code for this object
	 * 
	 * @return The hash code for this object
	 */
	public int hashCode() {
		// This matches equals: the same UID always gives the same hash.
		return getUID().hashCode();
	}

	/*
	 * Permissionable interface implementation
	 */

	/**
	 * Site is a Permissionable and supports member permissions as supplied by
	 * the authorization system.
	 */
	public boolean hasEndUserPermissions() {
		return true;
	}

	public AuthorizationSpace getAuthorizationSpace(String spaceType)
			throws AuthorizationSpaceException {
		AuthorizationSpace result = null;
		// Null or unknown names throw IllegalArgumentException, and "cst" throws
		// AuthorizationSpaceException. For "std", the space is looked up by the fixed name "site",
		// not by this site's UID. A lookup failure is logged and null is returned.
		if (spaceType == null
				|| !(spaceType.equals("std") || spaceType.equals("cst"))) {
			throw new IllegalArgumentException(
					"called getAuthorizationSpace(String) with a null or invalid parameter.");
		} else if (spaceType.equals("cst")) {
			throw new AuthorizationSpaceException(
					"sites only have a standard space.");
		} else {
			try {
				result = AuthorizationManager.getAuthorizationManager().getAuthorizationSpace("site");
			} catch (AuthorizationSpaceException ex) {
				LOG.error("getAuthorizationSpace error=" + ex.getMessage());
			}
		}
		return result;
	}

	/**
	 * type is set only by the constructor and has no setter. Nothing here checks that it is one of
	 * TYPE_SYSTEM, TYPE_ENDUSER or TYPE_TEAMSPACE.
	 */
	private String type;

	public static final String TYPE_SYSTEM = "system";

	public static final String TYPE_ENDUSER = "enduser";

	public static final String TYPE_TEAMSPACE = "teamspace";

	public String getType() {
		return type;
	}
	
	void setCreateDate(Date date) {
		this.createdDate = date;
	}
	
	public Date getCreatedDate() {
		return this.createdDate;
	}

	/**
	 * This resolves a class by name. A ClassNotFoundException becomes NoClassDefFoundError, which
	 * is unchecked, so static field initializers can call it without a try block.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	static Class siteClass;
	static Class principalClass;
}
