/*
 * A node of the console menu tree, filled through protected setters by the cache data source. A
 * node either carries a link, internal (component plus display ID) or external (URL), or holds
 * child items, and the setters throw IllegalArgumentException when asked to mix these. The title
 * is built on demand from bundle ID and key, with the default title as its English pattern. The
 * copy constructor copies the whole subtree, while getMenuItems(AdminContext) passes the children
 * through ConsoleMenuManager.
 */
package com.garderen.portal.website.admin.internal.consolemenu;

import com.ixrotia.i18n.format.Formattable;
import com.ixrotia.i18n.format.FormattableBundle;
import com.garderen.portal.website.admin.external.control.AdminContext;
import com.garderen.portal.website.admin.external.control.AdminResponse;
import com.garderen.portal.website.admin.external.control.AdminURL;
import com.garderen.portal.website.admin.external.control.WindowState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConsoleMenuItemImpl implements ConsoleMenuItem {

	private String id;
	private String componentID;

	private String defaultTitle;
	private String bundleID;
	private String titleKey;
	/**
	 * Cached result of getTitle; stays null until bundleID and titleKey are both set and getTitle
	 * has run.
	 */
	private FormattableBundle title;

	private String internalComponentID;
	private String internalDisplayID;
	private String externalURL;
	private WindowState windowState;

	private int sequence;
	/**
	 * Child items in display order; never null, since both constructors and setMenuItems always
	 * store a list.
	 */
	private List menuItems;

	private boolean expanded;

	private boolean permissionable;

	private boolean viewableByServerAdmins;
	private boolean viewableByDelegatedServerAdmins;
	private boolean viewableBySiteAdmins;
	private boolean viewableByDelegatedSiteAdmins;
	private boolean viewableByTeamspaceAdmins;

	/**
	 * Sibling IDs from the ordering table, kept in its seq order.
	 */
	private List placeBeforePrefs;
	private List placeAfterPrefs;
	
	/**
	 * Constructor
	 */
	protected ConsoleMenuItemImpl(String id) {
		// The id is what children are matched to parents by, so null is refused.
		if (id == null) {
			throw new IllegalArgumentException("id parameter cannot be null.");
		}
		this.id = id;
		menuItems = new ArrayList(0);
		placeBeforePrefs = new ArrayList(0);
		placeAfterPrefs = new ArrayList(0);
	}

	/**
	 * Constructor - this is a copy constructor that also copies the child menu items.
	 */
	protected ConsoleMenuItemImpl (ConsoleMenuItemImpl c) {
		if (c == null) {
			throw new IllegalArgumentException("can't copy a null menu item");
		}

		this.id = c.id;
		this.componentID = c.componentID;

		this.defaultTitle = c.defaultTitle;
		this.bundleID = c.bundleID;
		this.titleKey = c.titleKey;

		this.internalComponentID = c.internalComponentID;
		this.internalDisplayID = c.internalDisplayID;
		this.externalURL = c.externalURL;

		this.sequence = c.sequence;
		this.expanded = c.expanded;

		this.permissionable = c.permissionable;

		this.viewableByServerAdmins = c.viewableByServerAdmins;
		this.viewableByDelegatedServerAdmins = c.viewableByDelegatedServerAdmins;
		this.viewableBySiteAdmins = c.viewableBySiteAdmins;
		this.viewableByDelegatedSiteAdmins = c.viewableByDelegatedSiteAdmins;
		this.viewableByTeamspaceAdmins = c.viewableByTeamspaceAdmins;

		this.windowState = c.windowState;

		// Children are copied recursively, so copying the root duplicates the whole tree. The
		// cached title is not copied and is rebuilt on the first getTitle, while windowState is
		// the same object in both.
		this.menuItems = new ArrayList(c.menuItems.size());
		for (int i = 0; i < c.menuItems.size(); i++) {
			this.menuItems.add(i, new ConsoleMenuItemImpl((ConsoleMenuItemImpl)c.menuItems.get(i)));
		}

		// The preference lists become new lists holding the same ID strings.
		this.placeBeforePrefs = new ArrayList(c.placeBeforePrefs);
		this.placeAfterPrefs = new ArrayList(c.placeAfterPrefs);
	}

	// /////////////////////////////////////
	// implement ConsoleMenuItem interface

	public String getID() {
		return id;
	}

	public String getComponentID() {
		return componentID;
	}

	protected void setComponentID(String componentID) {
		this.componentID = componentID;
	}

	public String getDefaultTitle() {
		return defaultTitle;
	}

	protected void setDefaultTitle(String defaultTitle) {
		if (defaultTitle == null) {
			throw new IllegalArgumentException("defaultTitle parameter cannot be null.");
		}
		this.defaultTitle = defaultTitle;
	}

	public String getBundleID() {
		return bundleID;
	}

	protected void setBundleID(String bundleID) {
		if (bundleID == null) {
			throw new IllegalArgumentException("bundleID parameter cannot be null.");
		}
		this.bundleID = bundleID;
	}

	public String getTitleKey() {
		return titleKey;
	}

	protected void setTitleKey(String titleKey) {
		if (titleKey == null) {
			throw new IllegalArgumentException("titleKey parameter cannot be null.");
		}
		this.titleKey = titleKey;
	}

	public Formattable getTitle() {
		// When bundleID or titleKey is missing, this returns null and the check is repeated on
		// every call.
		if ((title == null) && (bundleID != null) && (titleKey != null)) {
			title = new FormattableBundle(bundleID, titleKey);

			if (defaultTitle != null) {
				title.setDefaultPattern(defaultTitle, Locale.ENGLISH);
			}
		}
		return title;
	}

	public String getInternalComponentID() {
		return internalComponentID;
	}

	protected void setInternalComponentID(String internalComponentID) {
		// Together with setExternalURL and setMenuItems, this keeps a node to one of three shapes:
		// internal link, external link, or container of child items.
		if (externalURL != null) {
			throw new IllegalArgumentException("menu items can "
				+ "have either internal or external links, but not both. "
				+ "this one already has an external link set.");
		}
		if ((menuItems != null) && (!menuItems.isEmpty())) {
			throw new IllegalArgumentException("menu items may either have links or "
				+ "contain other menu items, but not both. "
				+ "this one already has menu items.");
		}
		this.internalComponentID = internalComponentID;
	}

	public String getInternalDisplayID() {
		return internalDisplayID;
	}

	protected void setInternalDisplayID(String internalDisplayID) {
		// Must follow setInternalComponentID, since a display ID is only used together with a
		// component ID.
		if (internalComponentID == null) {
			throw new IllegalArgumentException("internal component ID must be "
				+ "set before internal display ID can be set. "
				+ "call setInternalComponentID() before calling setInternalDisplayID().");
		}
		this.internalDisplayID = internalDisplayID;
	}

	public String getExternalURL() {
		return externalURL;
	}

	protected void setExternalURL(String externalURL) {
		if (internalComponentID != null) {
			throw new IllegalArgumentException("menu items can "
				+ "have either internal or external links, but not both. "
				+ "this one already has an internal link set.");
		}
		if ((menuItems != null) && (!menuItems.isEmpty())) {
			throw new IllegalArgumentException("menu items may either have links or "
				+ "contain other menu items, but not both. "
				+ "this one already has menu items.");
		}
		this.externalURL = externalURL;
	}

	public WindowState getWindowState() {
		return windowState;
	}

	protected void setWindowState(WindowState windowState) {
		this.windowState = windowState;
	}

	public AdminURL getLink(AdminResponse response) {
		if (response == null) {
			throw new IllegalArgumentException("resposne parameter cannot be null");
		}
		AdminURL link = null;
		// An external URL takes precedence over an internal link; with neither set, the result is
		// null and no window state is applied.
		if (externalURL != null) {
			link = response.createExternalAdminURL(externalURL);
		}
		else if (internalComponentID != null) {
			link = response.createDisplayAdminURL(internalComponentID, internalDisplayID, null);
		}
		if(link != null) {
		  link.setWindowState(windowState);
		}
		return link;
	}

	/**
	 * The stored children are passed with the context to ConsoleMenuManager; the protected
	 * getMenuItems() returns the raw list instead.
	 */
	public List getMenuItems(AdminContext adminContext) {
		return ConsoleMenuManager.getMenuItems(adminContext, menuItems);
	}

	protected List getMenuItems() {
		return menuItems;
	}

	protected void setMenuItems(List subItems) {
		// This throws even for a null or empty list once a link is set, which is why the data
		// source only calls it with non-empty child lists.
		if ((externalURL != null) || (internalComponentID != null)) {
			throw new IllegalArgumentException("menu items may either have links or "
				+ "contain other menu items, but not both. "
				+ "this one already has a link.");
		}
		// The given list itself is stored, not copied, so later changes to it show in this node;
		// null becomes an empty list.
		menuItems = (subItems == null) ? new ArrayList(0) : subItems;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public boolean isExpanded() {
		return expanded;
	}

	protected void setExpanded(boolean isExpanded) {
		this.expanded = isExpanded;
	}

	protected boolean isPermissionable() {
		return permissionable;
	}

	protected void setPermissionable(boolean permissionable) {
		this.permissionable = permissionable;
	}

	protected boolean isViewableByServerAdmins() {
		return viewableByServerAdmins;
	}

	protected void setViewableByServerAdmins(boolean viewableByServerAdmins) {
		this.viewableByServerAdmins = viewableByServerAdmins;
	}

	protected boolean isViewableByDelegatedServerAdmins() {
		return viewableByDelegatedServerAdmins;
	}

	protected void setViewableByDelegatedServerAdmins(boolean viewableByDelegatedServerAdmins) {
		this.viewableByDelegatedServerAdmins = viewableByDelegatedServerAdmins;
	}

	protected boolean isViewableBySiteAdmins() {
		return viewableBySiteAdmins;
	}

	protected void setViewableBySiteAdmins(boolean viewableBySiteAdmins) {
		this.viewableBySiteAdmins = viewableBySiteAdmins;
	}

	protected boolean isViewableByDelegatedSiteAdmins() {
		return viewableByDelegatedSiteAdmins;
	}

	protected void setViewableByDelegatedSiteAdmins(boolean viewableByDelegatedSiteAdmins) {
		this.viewableByDelegatedSiteAdmins = viewableByDelegatedSiteAdmins;
	}

	public boolean isViewableByTeamspaceAdmins() {
	  return viewableByTeamspaceAdmins;
	}
	
	public void setViewableByTeamspaceAdmins(
	  boolean viewableByTeamspaceAdmins) {
	  this.viewableByTeamspaceAdmins =viewableByTeamspaceAdmins;
	}
		
	protected List getPlaceBeforePrefs() {
		return placeBeforePrefs;
	}
	
	protected void setPlaceBeforePrefs(List placeBeforePrefs) {
		this.placeBeforePrefs = placeBeforePrefs;	
	}
	
	protected List getPlaceAfterPrefs() {
		return placeAfterPrefs;
	}
	
	protected void setPlaceAfterPrefs(List placeAfterPrefs) {
		this.placeAfterPrefs = placeAfterPrefs;	
	}
}
