package com.ixrotia.navigation;

import com.ixrotia.association.Association;
import com.ixrotia.association.AssociationException;
import com.ixrotia.association.AssociationGroup;
import com.ixrotia.association.AssociationGroupManager;
import com.ixrotia.association.AssociationGroupQuery;
import com.ixrotia.association.AssociationQuery;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.i18n.utils.DuplicationUtil;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.uid.internal.DuplicationNotSupportedException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.config.PortalSystem;
import com.garderen.portal.config.external.ExternalPortalSystem;
import com.garderen.portal.config.external.ExternalWebAppEnvironment;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.util.StringUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.naming.NamingException;

/**
 * MenuItem describes the attributes about a link on a menu. A MenuItem
 * keeps its attributes in a Settings object and can carry a color per site.
 */
public class MenuItem implements Permissionable {

    private static final LogWrapper LOG = new LogWrapper(MenuItem.class, "com.ixrotia.navigation");
    
    private MenuManager manager = MenuManager.getInstance();

	public static final String ADD_TO_ROOT 	= "add_to_root";

	public static final String ADD_TO_MENU 	= "add_to_menu";

	public static final String ADD_TO_MENUITEM 	= "add_to_menuitem";

	//linkTypes
	public static final String LINKTYPE_PAGE 			= "linktype_page";
	
	public static final String LINKTYPE_INCLUDE 			= "linktype_include";

	public static final String LINKTYPE_SITE 			= "linktype_site";

	public static final String LINKTYPE_SPACER 		= "linktype_spacer";

	public static final String LINKTYPE_URL 				= "linktype_url";

	public static final String LINKTYPE_NAVBLOCK 		= "linktype_nav_block";

	public static final String LINKTYPE_EMPTY 		= "linktype_empty";

	public static final String LINKTYPE_PLUGIN 			= "linktype_plugin";
	
	/**
	 * Image states are array indexes into IMAGE_STATE_RELATIVE_PATHS and the images cache.
	 * NUM_OF_IMAGE_STATES must match the number of states.
	 */
	public static int IMAGE_NORMAL = 0;
	public static int IMAGE_NORMAL_HOVER = 1;
	public static int IMAGE_SELECTED = 2;
	public static int IMAGE_SELECTED_HOVER = 3;
	public static int NUM_OF_IMAGE_STATES = 4;
	
	/**
	 * Subdirectory names, indexed by image state. getImageState reverses this mapping.
	 */
	public static final String[] IMAGE_STATE_RELATIVE_PATHS = new String[NUM_OF_IMAGE_STATES];

	static {
		IMAGE_STATE_RELATIVE_PATHS[IMAGE_NORMAL] = "normal";
		IMAGE_STATE_RELATIVE_PATHS[IMAGE_NORMAL_HOVER] = "normal_hover";
		IMAGE_STATE_RELATIVE_PATHS[IMAGE_SELECTED] = "selected";
		IMAGE_STATE_RELATIVE_PATHS[IMAGE_SELECTED_HOVER] = "selected_hover";
	}

	/**
	 * The only non-null values setLinkType accepts.
	 */
	private static final Collection VALID_LINKTYPES = Collections.unmodifiableCollection(
			Arrays.asList(new String[] {LINKTYPE_PAGE, LINKTYPE_INCLUDE,
										LINKTYPE_SITE, LINKTYPE_SPACER,
										LINKTYPE_URL,  LINKTYPE_NAVBLOCK,
										LINKTYPE_EMPTY, LINKTYPE_PLUGIN }));

	// stuff to deal with images
	public static final String IMAGES_SUB_DIR = "menuitems";

	public static final String TEMP_IMAGES_SUB_DIR = "temp";

	public static final String MENUITEM_TYPE_MENU_ITEM 	= "menuitem_type_menuitem";
	public static final String MENUITEM_TYPE_MENU 	= "menuitem_type_menu";
	public static final String MENUITEM_TYPE_SHARED_MENU 	= "menuitem_type_shared_menu";
	public static final String MENUITEM_TYPE_SYSTEM_MENU 	= "menuitem_type_system_menu";

	//settings strings
	protected static final String SETTING_TITLE = "menuitem_setting_title";
	protected static final String SETTING_DESCRIPTION = "menuitem_setting_description";
	protected static final String SETTING_LINK_TYPE = "menuitem_setting_link_type";
	protected static final String SETTING_LINK_REFERENCE = "menuitem_setting_link_reference";
	protected static final String SETTING_LINK_SCOPE = "menuitem_setting_link_scope";
	protected static final String SETTING_ICON_PATH = "menuitem_setting_icon_path";
	protected static final String SETTING_USES_ICON = "menuitem_setting_use_icon";
	protected static final String SETTING_PARENT_ID = "menuitem_setting_parent_id";
	protected static final String SETTING_QUERY_STRING = "menuitem_setting_query_string";
	protected static final String SETTING_IN_POPUP = "menuitem_setting_in_popup";  //should we open this in a popup window
	protected static final String SETTING_LAST_UPDATE = "menuitem_setting_last_update";
	
	protected static final String SETTING_USES_IMAGES = "menuitem_setting_uses_images";
	protected static final String SETTING_IMAGE_NORMAL_FILENAME = "menuitem_setting_image_normal_filename";
	protected static final String SETTING_IMAGE_NORMAL_HOVER_FILENAME = "menuitem_setting_image_normal_hover_filename";
	protected static final String SETTING_IMAGE_SELECTED_FILENAME = "menuitem_setting_image_selected_filename";
	protected static final String SETTING_IMAGE_SELECTED_HOVER_FILENAME = "menuitem_setting_image_selected_hover_filename";
	protected static final String SETTING_IMAGE_NORMAL_WIDTH = "menuitem_setting_image_normal_width";
	protected static final String SETTING_IMAGE_NORMAL_HOVER_WIDTH = "menuitem_setting_image_normal_hover_width";
	protected static final String SETTING_IMAGE_SELECTED_WIDTH = "menuitem_setting_image_selected_width";
	protected static final String SETTING_IMAGE_SELECTED_HOVER_WIDTH = "menuitem_setting_image_selected_hover_width";
	protected static final String SETTING_IMAGE_NORMAL_HEIGHT = "menuitem_setting_image_normal_height";
	protected static final String SETTING_IMAGE_NORMAL_HOVER_HEIGHT = "menuitem_setting_image_normal_hover_height";
	protected static final String SETTING_IMAGE_SELECTED_HEIGHT = "menuitem_setting_image_selected_height";
	protected static final String SETTING_IMAGE_SELECTED_HOVER_HEIGHT = "menuitem_setting_image_selected_hover_height";

	public static final String SETTING_URL_PREFIX = "menuitem_setting_url_prefix";
	public static final String SETTING_IS_POPUP = "menuitem_setting_is_popup";
	
	protected static final String FRIENDLY_ID = "MenuItem:site_color"; // friendly id of the color association group

	protected static final String KEYTYPE_ITEM_ID = "MenuItem:keytype_menuItem";

	protected static final String KEYTYPE_COLOR = "MenuItem:keytype_color";

	protected static final String KEYTYPE_SITE_ID = "MenuItem:keytype_siteID";

	/**
	 * One group shared by all menu items. Each association is keyed by item id and site id and
	 * holds the color.
	 */
	protected AssociationGroup colors = null;
	private static String menuItemsImagesDir = null;
	private static String menuItemsTempImagesDir = null;
	/**
	 * Null means not built yet. Every image setter resets it, so the next read rebuilds it from
	 * Settings.
	 */
	private	MenuItemImage[] images = null;

	private String stringID;

	private String id;

	private String type;

	private Settings settings;

	/**
	 * Creates an empty MenuItem whose fields are filled in later.
	 */
	protected MenuItem() {
		initializeColorAssociationGroup();
	}

	/**
	 * Creates a new Menu Item with a newly generated UID.
	 */
	protected MenuItem(String menuStringID, String title,
		String description, String type, String linkType, String linkReference,
		String parentID) throws MenuException {
		this(null, menuStringID, title, description, type, linkType, linkReference, parentID);
	}

	/**
	 * Creates a new Menu Item and stores it in the database.
	 * If no uid is given, a new one is generated; if the string id is empty,
	 * the uid is used as string id.
	 */
	protected MenuItem(String uid, String menuStringID, String title,
		String description, String type, String linkType, String linkReference,
		String parentID) throws MenuException {

		// A null uid makes a new one, so the same constructor serves both new and given ids.
		this.id = (uid != null)? uid : UniqueIDFactory.makeUID();

		// Empty or whitespace-only string ids fall back to the UID, so every item has a string id.
		if (StringUtils.isEmptyIgnoreWhitespace(menuStringID)) {
			setStringID(id);
		} else {
			setStringID(menuStringID);
		}

		try{
			// Settings must exist before the setters below run. setLinkType writes to the field
			// directly, without the fallback in getSettings, so moving this later would fail
			// there.
			settings = SettingsManager.getInstance().createSettings();
		}catch(SettingsException e){
			throw new MenuException("error creating settings object in MenuItem constructor:" + e.getMessage());
		}

		setTitle(title);
		setDescription(description);
		setType(type);
		setLinkType(linkType);
		setLinkReference(linkReference);
		setParentID(parentID);
		// New items always start outside a popup.
		setInPopup(false); //always default to false, it can be changed later
		//---------------------------------------------

		Connection con = null;
		PreparedStatement statement = null;
		boolean isBadConnection = false;

		try {
			con = MenuUtils.getConnection();
			// The row records the Settings UID, but the Settings themselves are saved only after
			// the insert. If that later save fails, it is just logged and the row stays.
			String sql = "INSERT INTO MenuItem (id, string_id, type, settings_id) VALUES (?, ?, ?, ?)";

			statement = con.prepareStatement(sql);
			statement.setString(1, id);
			statement.setString(2, stringID);
			statement.setString(3, type);
			statement.setString(4, getSettings().getUID());
			statement.execute();
		} catch (SQLException e) {
			// Marks the connection as bad so closeConnection can treat it accordingly.
			isBadConnection = true;
			LOG.error("MenuItem:MenuItem -- cannot create new MenuItem", e);
			throw new MenuException("MenuItem creation failed.");
		} finally {
			//always close the statement
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException sqle) {
					LOG.error("MenuItem.<init> - error closing statement", sqle);
					MenuUtils.closeConnection(con, isBadConnection);
					throw new MenuException("error closing statement: " + sqle.getMessage());
				}
			}

			if (con != null) {
				MenuUtils.closeConnection(con, isBadConnection);
			}
		}

		// Stamping and saving failures are only logged. Once the row is inserted, the constructor
		// does not fail because of Settings.
		try{
			setLastUpdate();
			getSettings().save();
		}catch(SettingsException e){
			LOG.error("MenuItem:constructor:error saving Settings object", e);
		}

		initializeColorAssociationGroup();

		//register the MenuItem in the UIDRegistry

		try{
			// A registration failure is only logged, and the constructed item is still returned.
			UIDRegistry.getInstance().registerUID(this);
		}catch(UIDException e){
			LOG.error("MenuItem:constructor:error registering UID", e);
		}
	}

	/**
	 * Returns the MenuItems String Id
	 */
	public String getStringID(){
		return stringID;
	}

	protected void setStringID(String stringID) {
		this.stringID = stringID;
	}

	/**
	 *
	 * changes the string id of a MenuItem, it returns the old String id
	 */
	public String changeStringID(String newStringID) throws MenuException {

		// Empty ids are rejected and uniqueness is checked before anything is changed. On either
		// failure the old string id stays in place.
		if(StringUtils.isEmpty(newStringID)){
			throw new MenuException("Error: StringID is empty");
		}

		if(!manager.isStringIDUnique(newStringID)){
			throw new MenuException("Error: StringID " + newStringID + " is not unique");
		}

		String oldStringID = getStringID();
		setStringID(newStringID);

		// The row is written with the new string id before the manager is told about the change.
		save();

		manager.changeMenuStringID(getUID());

		return oldStringID;
	}

	/**
	 * Returns the ID of the MenuItem
	 */
	public String getUID() {
		return id;
	}

	/**
	 * Returns the UID type of the MenuItem
	 */
	public String getUIDType() {
		return "Menus";
	}

	/**
	 * Returns the Type of the MenuItem.
	 * 'Type' could be any of the static String fields that start with MENUITEM_TYPE_
	 * Possible values include MenuItem.MENUITEM_TYPE_MENU_ITEM
	 */
	public String getType() {
		return this.type;
	}

	public String getTitle() {
		return getSettings().getSetting(SETTING_TITLE);
	}

	/**
	 * Sets the title of the MenuItem
	 */
	public void setTitle(String title) {
		getSettings().setSetting(SETTING_TITLE, title);
	}

	/**
	 * Accessor method.
	 */
	public boolean getInPopup(){
		// Boolean.valueOf gives false for null or anything but "true" (case ignored). A missing
		// setting therefore reads as false.
		return Boolean.valueOf(getSettings().getSetting(SETTING_IN_POPUP)).booleanValue();
	}

	/**
	 * Mutator method.
	 * This method will make the MenuItem open in a popup window.
	 */
	public void setInPopup(boolean inPopup){
		getSettings().setSetting(SETTING_IN_POPUP, (inPopup)? "true" : "false");
	}

	/**
	 * Returns the desription of the MenuItem
	 */
	public String getDescription() {
		return getSettings().getSetting(SETTING_DESCRIPTION);
	}

	/**
	 * Sets the description of the MenuItem.
	 */
	public void setDescription(String description) {
		getSettings().setSetting(SETTING_DESCRIPTION, description);
	}

	/**
	 * Returns the MenuItemID in link form.
	 * It will be in the format of epi_menuItemID=[UID]
	 * @return String
	 */
	public String getLink() {
		// For a UID "X" this gives "epi_menuItemID=X".
		return "epi_menuItemID=" + getUID();
	}

	/**
	 * Returns the reference information for the MenuItem link.  This
	 * may be a URL, or a Portal specific resource
	 */
	public String getLinkReference() {
		return getSettings().getSetting(SETTING_LINK_REFERENCE);
	}

    /**
     * Mutator method
     */
    public void setLinkReference(String linkReference) {
        getSettings().setSetting(SETTING_LINK_REFERENCE, linkReference);
    }

	/**
	 * Returns the MenuItem link scope
	 */
	public String getLinkScope() {
		return getSettings().getSetting(SETTING_LINK_SCOPE);
	}

    /**
     * Mutator method
     */
    public void setLinkScope(String linkScope) {
        getSettings().setSetting(SETTING_LINK_SCOPE, linkScope);
    }

	/**
	 * Same as getLinkScope().
	 *
	 * @deprecated
	 */
	public String getTemplateID() {
		return getLinkScope();
	}

	/**
	 * Same as getLinkReference().
	 *
	 * @deprecated
	 */
	public String getStyleID() {
		return getLinkReference();
	}

	/**
	 * Returns the link type for this MenuItem.  The possible linktypes are:
	 * Page, Include, Site, Spacer, URL, Navigation Block, Empty and Plugin
	 */
	public String getLinkType() {
		return getSettings().getSetting(SETTING_LINK_TYPE);
	}

	/**
	 * Sets the link type for this MenuItem.
	 * @throws MenuException if the type is not valid.
	 */
	public void setLinkType(String linkType) throws MenuException {

		// A null link type is accepted and stored. Any non-null value outside VALID_LINKTYPES is
		// rejected before anything is written.
		if ((!VALID_LINKTYPES.contains(linkType)) && (linkType != null)) {
			throw new MenuException(linkType + " is not a valid linkType");
		}

		// Uses the field rather than getSettings, so no fallback Settings object is created here.
		settings.setSetting(SETTING_LINK_TYPE, linkType);
	}

	/**
	 * Sets the id of the MenuItem that this MenuItem is added to.
	 */
	protected void setParentID(String parentID) {
		getSettings().setSetting(SETTING_PARENT_ID, parentID);
	}

	/**
	 * If this MenuItem IS NOT added to the root of a menu,
	 * this method returns the id of the MenuItem that it is
	 * added to.
	 */
	public String getParentID() {
		return getSettings().getSetting(SETTING_PARENT_ID);
	}

	/**
	 * Sets the query string. The query string
	 * is used in the construction of MenuItem links.
	 */
	public void setQueryString(String queryString) {
		getSettings().setSetting(SETTING_QUERY_STRING, queryString);
	}

	/**
	 * Gets the query string
	 */
	public String getQueryString() {
		return getSettings().getSetting(SETTING_QUERY_STRING);
	}

	/**
	 * Returns the time in number of miliseconds since the beginning
	 * of "the epoch", or -1 if it is not set.
	 */
	public long getLastUpdate() {
		// A missing or non-numeric value gives -1, because Long.parseLong throws
		// NumberFormatException for both.
		try{
			return Long.parseLong(getSettings().getSetting(SETTING_LAST_UPDATE));
		}catch(NumberFormatException e){
			return -1;
		}
	}

	/**
	 * Sets the last update property.  It sets it to the current number
	 * of milliseconds since the beginning of "the epoch"
	 */
	protected void setLastUpdate(){
		setLastUpdate(false);
	}

	/**
	 * Only saves when asked. The no-argument form leaves saving to the caller, as save() and the
	 * constructor do.
	 */
	protected void setLastUpdate(boolean save){
		getSettings().setSetting(SETTING_LAST_UPDATE, Long.toString(System.currentTimeMillis()));
		if(save){
			try{
				getSettings().save();
			}catch(SettingsException e){
				LOG.error("MenuItem.setLastUpdate: error saving Settings object", e);
			}
		}
	}

	/**
	 * Clones the MenuItem.  The clone gets the string id
	 * "getStringID()_clone" (made unique), and the same title, description,
	 * type, link type, link reference, colors and settings.
	 */
	public Object clone() {
		String newID = null;
		MenuItem menuItem = null;

		try {
			// create new menu item
			newID =
				MenuUtils.generateUniqueStringID((getStringID() + "_clone"));

			// The clone gets a fresh UID and no parent, and is inserted into the database right
			// here. Everything after this copies onto that stored item.
			menuItem = new MenuItem(
				newID,
				getTitle(),
				getDescription(),
				getType(),
				getLinkType(),
				getLinkReference(),
				null); //parentID

			// get colors for clone
			AssociationQuery aq = new AssociationQuery();
			// Colors are looked up by the original item's id and re-created per site on the clone
			// through setColor.
			aq.setValue(KEYTYPE_ITEM_ID, id);
			Association assoc = null;
			Iterator colorIter;
			try{
				colorIter = colors.getAllAssociationsByQuery(aq);
			}catch(AssociationException ae){
				LOG.error("MenuItem:clone -- error retrieving original MenuItem", ae);
				// Returns null when the original's colors cannot be read.
				return null;
			}
			while(colorIter.hasNext()){
				assoc = (Association)colorIter.next();
				menuItem.setColor(assoc.getValue(KEYTYPE_SITE_ID), assoc.getValue(KEYTYPE_COLOR));
			}

			// clone all the settings
			MenuUtils.copySettings(this, menuItem);

			//clone the MenuItem's language bundles
			try{
				// A failure to duplicate language bundles is logged, and the clone is still saved
				// and returned.
				DuplicationUtil.duplicateI18N(this.getUID(), menuItem.getUID());
			}catch(DuplicationNotSupportedException dnse){
				LOG.error("MenuItem:clone -- error cloning MenuItem language bundles; cloning will contine", dnse);
			}
			menuItem.save();

			// create the menu harness
			manager.createMenuItemHarness(menuItem);

			return menuItem;
		} catch (MenuException e) {
			LOG.error("MenuItem:clone -- error cloning MenuItem", e);
		}

		return null;
	}

	public void setColor(String siteID, String color) {
		Association curAssoc = null;
		AssociationQuery aq = new AssociationQuery();
		aq.setValue(KEYTYPE_ITEM_ID, id);
		aq.setValue(KEYTYPE_SITE_ID, siteID);

		try{
			curAssoc = colors.getAssociationByQuery(aq);

			// An empty or null color means "no color for this site": any existing association is
			// deleted and nothing is created.
			if (StringUtils.isEmpty(color)) {
				if (curAssoc != null) { // remove association if color was
					// removed
					colors.deleteAssociation(curAssoc);
				}
			} else { // change if exists, create if not
				if (curAssoc == null) {
					// The same query holding item id and site id, plus the color, becomes the
					// values of the new association.
					aq.setValue(KEYTYPE_COLOR, color);
					colors.createAssociation(aq);
				} else {
					curAssoc.setValue(KEYTYPE_COLOR, color);
					curAssoc.save();
				}
			}
		}catch(AssociationException ae){
			LOG.error("MenuItem:setColor - failed to get association " + ae.getMessage(), ae);
		}
	}

	/**
	 * Returns null if there is no color set for the given site
	 */
	public String getColor(String siteID) {
		AssociationQuery aq = new AssociationQuery();
		Association assoc = null;

		aq.setValue(KEYTYPE_ITEM_ID, id);
		aq.setValue(KEYTYPE_SITE_ID, siteID);

		try{
			assoc = colors.getAssociationByQuery(aq);
		}catch(AssociationException ae){
			LOG.error("MenuItem:getColor - failed to get association " + ae.getMessage(), ae);
		}

		if (assoc != null) {
			return assoc.getValue(KEYTYPE_COLOR);
		}

		return null;
	}

	public void deleteColor(String siteID) {
		Association assoc = null;
		AssociationQuery aq = new AssociationQuery();
		aq.setValue(KEYTYPE_ITEM_ID, id);
		aq.setValue(KEYTYPE_SITE_ID, siteID);

		try{
			assoc = colors.getAssociationByQuery(aq);
			if(assoc != null){
				colors.deleteAssociation(assoc);
			}
		}catch(AssociationException ae){
			LOG.error("MenuItem:deleteColor - failed to get association " + ae.getMessage(), ae);
		}
	}

	/**
	 * Returns the Settings object for the MenuItem
	 */
	public com.ixrotia.settings.Settings getSettings() {
		// Fallback when no Settings object is attached. Only this path turns on auto-save. The new
		// object has its own UID, so a later save() points the row's settings_id at it.
		if (this.settings == null) {
		    LOG.error("MenuItem:getSettings:settings were null for menu item " + getStringID());
			try {
				this.settings = SettingsManager.getInstance().createSettings();
				settings.setAutoSave(true);
			} catch (com.ixrotia.settings.SettingsException e) {
				LOG.error("Cannot create Settings", e);
			}
		}

		return settings;
	}

	/**
	 * Sets the Settings object for the MenuItem
	 */
	protected void setSettings(com.ixrotia.settings.Settings settings) {
		this.settings = settings;
	}

	/**
	 * Convenience method for retrieving value for given key from this MenuItem's Settings object.
	 *
	 * @param key The key to lookup in the Settings's key/value pair list.
	 *
	 */
	public String getSetting(String key) {
		return getSettings().getSetting(key);
	}

    /**
     * Convenience method for setting the value for a given key in this MenuItem's Settings object.
     *
     * @param key The key to set in the settings key/value pair list.
     * @param value The value of the specified key.
     */
    public void setSetting(String key, String value) {
        getSettings().setSetting(key, value);
    }

	/**
	 * Saves the information contained in this MenuItem in the database.
	 */
	public void save() throws MenuException {
		Connection con = null;
		PreparedStatement statement = null;
		boolean isBadConnection = false;

		try {
			con = MenuUtils.getConnection();
			// The row is updated first. Settings are stamped and saved after it, and failures
			// there are only logged. announceChange runs whenever the row update succeeded.
			statement = con.prepareStatement("UPDATE MenuItem SET string_id=?, type=?, settings_id=? WHERE id=?");

			statement.setString(1, getStringID());
			statement.setString(2, getType());
			statement.setString(3, getSettings().getUID());
			statement.setString(4, getUID());

			statement.execute();
		} catch (SQLException e) {
			isBadConnection = true;
			LOG.error("MenuItem:save -- error saving MenuItem (id = " + getUID() + ")", e);
			throw new MenuException("MenuItem:save -- error saving MenuItem (id = " + getUID() + ")");
		}finally {
			//always close the statement
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException sqle) {
					LOG.error("MenuItem.save - error closing statement", sqle);
					MenuUtils.closeConnection(con, isBadConnection);
					throw new MenuException("error closing statement: " + sqle.getMessage());
				}
			}

			//always close the connection
			if (con != null) {
			    MenuUtils.closeConnection(con, isBadConnection);
			}
		}

		try{
			setLastUpdate();
			getSettings().save(); //must save the Settings because setLastUpdate doesn't do it
		}catch(Exception e){
			LOG.error("MenuItem.save: error saving settings e=" + e.getMessage());
		}

		/**
		 * notify interested parties that this menu item
		 * needs to be refreshed in the hierarchy
		 */

		manager.announceChange(this);
	}

	protected void setID(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Builds one slot per state, leaving null where no non-blank file name is set. The array stays
	 * null when the item has no images at all.
	 */
	private void initializeImagesCache() {
		images = null;
		if(hasImages()){
			images =  new MenuItemImage [NUM_OF_IMAGE_STATES];
			for(int i = 0; i < NUM_OF_IMAGE_STATES; i++){
				String fileName = getImageFileName(i);
				if(fileName != null && !fileName.trim().equals("")){
					int imageWidth = getImageWidth(i);
					int imageHeight = getImageHeight(i);
					MenuItemImage image = new MenuItemImage(i, fileName, getUID(), imageWidth, imageHeight);
					images[i] = image;
				}
			}
		}
	}

	/**
	 * Deletes the MenuItem.
	 * This method is protected, so that only other package classes can
	 * delete an item.
	 */
	protected void delete() {
		Connection con = null;
		PreparedStatement statement = null;
		boolean isBadConnection = false;

		// A failed row delete is only logged. The Settings removal, harness cleanup, announcement
		// and deregistration still run.
		try {
			con = MenuUtils.getConnection();
			statement = con.prepareStatement("DELETE FROM MenuItem WHERE id = ?");
			statement.setString(1, getUID());
			statement.execute();
		} catch (SQLException e) {
			isBadConnection = true;
			LOG.error("MenuItem:delete error.  MenuItem id [" + getUID() + "], error = " + e.getMessage(), e);
		} finally {
			//always close the statement
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException sqle) {
					LOG.error("MenuItem.delete - error closing statement", sqle);
				}
			}

			//always close the connection
			if (con != null) {
			    MenuUtils.closeConnection(con, isBadConnection);
			}
		}

		try{
			getSettings().delete();
		}catch(SettingsException e){
			LOG.error("MenuItem:delete error.  Error deleting settings = " + e.getMessage(), e);
		}

		//remove any MenuHarnesses that use this MenuItem and all of their children MenuItems
		manager.cleanMenusDueToItemRemoval(getUID());

		//remove any MenuHarnesses that use this MenuItem
		manager.deleteMenuItemHarness(getUID());

		/**
		 * notify interested parties that this menu item
		 * has been deleted.
		 */
		manager.announceDeletion(this);

		try{
			// A deregistration failure is ignored.
			UIDRegistry.getInstance().deregisterUID(this);
		}catch(UIDException e){
		}
	}

	/**
	 * All menu items share one association group, found by FRIENDLY_ID. If it is missing, it is
	 * created with the item, color and site key types. If creation fails, colors stays null.
	 */
	private void initializeColorAssociationGroup(){
		//initialize colors association group
		colors = AssociationGroupManager.getInstance().getAssociationGroupByFriendlyID(FRIENDLY_ID);
		if(colors == null){
			AssociationGroupQuery agq = new AssociationGroupQuery();
			agq.setKeyType(KEYTYPE_ITEM_ID);
			agq.setKeyType(KEYTYPE_COLOR);
			agq.setKeyType(KEYTYPE_SITE_ID);
			try{
				agq.setFriendlyID(FRIENDLY_ID);
				colors = AssociationGroupManager.getInstance().createAssociationGroup(agq);
			}catch(AssociationException e){
				LOG.error("MenuItem:initializeColorAssociationGroup:e=" + e.getMessage(), e);
			}
		}
	}

	/**
	 * Naive implementation of the Permissionable interface; always returns true.
	 */
	public boolean hasEndUserPermissions() {
		return true;
	}

	/**
	 * Returns the "menu_item" AuthorizationSpace from the AuthorizationManager
	 * if the <code>spaceType</code> parameter is "std" for standard.
	 * A "cst" (custom) space type throws an AuthorizationSpaceException, since
	 * menu items only have a standard space; any other value, or null, throws
	 * an IllegalArgumentException.
	 */
	public AuthorizationSpace getAuthorizationSpace(String spaceType) throws AuthorizationSpaceException {

		// Null or any value other than "std" or "cst" is an argument error. "cst" is refused
		// because only a standard space exists.
		if(spaceType == null || !(spaceType.equals("std") || spaceType.equals("cst"))){
			throw new IllegalArgumentException("called getAuthorizationSpace(String) with a null or invalid parameter.");
		}else{
			if(spaceType.equals("cst")){
				throw new AuthorizationSpaceException("menuitems only have a standard space.");
			}else{
				AuthorizationManager am = AuthorizationManager.getAuthorizationManager();
				AuthorizationSpace as = null;
				try{
					as = am.getAuthorizationSpace("menu_item");
				}catch(AuthorizationSpaceException e){
					LOG.error("getAuthorizationSpace error=" + e.getMessage());
				}

				// Null when the "menu_item" space lookup fails, since that error is only logged.
				return as;
			}
		}
	}

	public boolean usesImages(){
		// A missing setting reads as false.
		return Boolean.valueOf(getSettings().getSetting(SETTING_USES_IMAGES)).booleanValue();
	}

	public void setUsesImages(boolean useImages){
		getSettings().setSetting(SETTING_USES_IMAGES, String.valueOf(useImages));
	}

	/**
	 * Only the exact state is returned. There is no fallback to other states.
	 */
	public MenuItemImage getImage(int imageState){
		return getImage(imageState, true);
	}

	/**
	 * The cache is built lazily on first use. Invalid states return null without building it.
	 */
	public MenuItemImage getImage(int imageState, boolean ignoreOtherStates){
		MenuItemImage image = null;
		if(isValidImageState(imageState)){
			//initizlize images cache if needed
			if(images == null && hasImages()){
				initializeImagesCache();
			}
			//use static method to extract that image you want
			image = getImage(imageState, ignoreOtherStates, images);
		}
		return image;
	}

	public MenuItemImage[] getAllImages(){
		if(images == null && hasImages()){
			initializeImagesCache();
		}
		return images;
	}

	/**
	 * Returns null for an array that is missing or not exactly NUM_OF_IMAGE_STATES long, and for
	 * an invalid state. When ignoreOtherStates is false and the requested slot is empty, it falls
	 * back to a related state. A normal state tries its hover partner, then the selected states. A
	 * selected state tries its hover partner, then the normal states. For example, asking for
	 * IMAGE_SELECTED_HOVER with only IMAGE_NORMAL set checks SELECTED, then NORMAL_HOVER, then
	 * returns the NORMAL image.
	 */
	public static MenuItemImage getImage(int imageState, boolean ignoreOtherStates,
			MenuItemImage[] imagesArr){
		if(imagesArr == null || imagesArr.length != NUM_OF_IMAGE_STATES){
			return null;
		}
		if(!isValidImageState(imageState)){
			LOG.error("MenuItem.getImage: Invalid image state is used:" + imageState);
			return null;
		}

		MenuItemImage image = imagesArr[imageState];
		if(image == null && !ignoreOtherStates){
			// if no image of this type try to find other similar images to this one
			if(imageState == IMAGE_NORMAL){
				image = imagesArr[IMAGE_NORMAL_HOVER];
				if(image == null){
					image = imagesArr[IMAGE_SELECTED];
				}
				if(image == null){
					image = imagesArr[IMAGE_SELECTED_HOVER];
				}
			}else if(imageState == IMAGE_NORMAL_HOVER ){
				image = imagesArr[IMAGE_NORMAL];
				if(image == null){
					image = imagesArr[IMAGE_SELECTED_HOVER];
				}
				if(image == null){
					image = imagesArr[IMAGE_SELECTED];
				}
			}else if(imageState == IMAGE_SELECTED){
				image = imagesArr[IMAGE_SELECTED_HOVER];
				if(image == null){
					image = imagesArr[IMAGE_NORMAL];
				}
				if(image == null){
					image = imagesArr[IMAGE_NORMAL_HOVER];
				}
			}else if(imageState == IMAGE_SELECTED_HOVER){
				image = imagesArr[IMAGE_SELECTED];
				if(image == null){
					image = imagesArr[IMAGE_NORMAL_HOVER];
				}
				if(image == null){
					image = imagesArr[IMAGE_NORMAL];
				}
			}
		}
		return image;
	}

	/**
	 * Returns 0 when no width is stored or the state is invalid. Invalid states are logged.
	 */
	private int getImageWidth(int imageState){
		int imageWidth = 0;
		String strWidth = null;
		if(imageState == IMAGE_NORMAL){
			strWidth = getSettings().getSetting(SETTING_IMAGE_NORMAL_WIDTH);
		}else if(imageState == IMAGE_NORMAL_HOVER){
			strWidth = getSettings().getSetting(SETTING_IMAGE_NORMAL_HOVER_WIDTH);
		}else if(imageState == IMAGE_SELECTED){
			strWidth = getSettings().getSetting(SETTING_IMAGE_SELECTED_WIDTH);
		}else if(imageState == IMAGE_SELECTED_HOVER){
			strWidth = getSettings().getSetting(SETTING_IMAGE_SELECTED_HOVER_WIDTH);
		}else{
		    LOG.error("MenuItem.getImageWidth: Invalid image state is used:" + imageState);
		}
		if(strWidth != null){
			imageWidth = Integer.valueOf(strWidth).intValue();
		}
		return imageWidth;
	}

	/**
	 * Negative widths are rejected before the state is checked. Zero is allowed.
	 */
	public void setImageWidth(int imageState, int width) throws MenuException{
		if(width < 0){
			throw new MenuException("MenuItem;setImageWidth - image width cannot be less than 0");
		}
		String str_width = String.valueOf(width);
		if(imageState == IMAGE_NORMAL){
			getSettings().setSetting(SETTING_IMAGE_NORMAL_WIDTH, str_width);
		}else if(imageState ==  IMAGE_NORMAL_HOVER){
			getSettings().setSetting(SETTING_IMAGE_NORMAL_HOVER_WIDTH, str_width);
		}else if(imageState ==  IMAGE_SELECTED){
			getSettings().setSetting(SETTING_IMAGE_SELECTED_WIDTH, str_width);
		}else if(imageState ==  IMAGE_SELECTED_HOVER){
			getSettings().setSetting(SETTING_IMAGE_SELECTED_HOVER_WIDTH, str_width);
		}else{
			throw new MenuException("MenuItem;setImageWidth - " + imageState + " is not a valid image state. Only values from " +
					IMAGE_NORMAL + " to " + IMAGE_SELECTED_HOVER + " are valid image states.");
		}
		// Drops the cached images so the new width is picked up on the next read.
		images = null;
	}

	/**
	 * Returns 0 when no height is stored or the state is invalid.
	 */
	private int getImageHeight(int imageState){
		int imageHeight = 0;
		String strHeight = null;
		if(imageState == IMAGE_NORMAL){
			strHeight = getSettings().getSetting(SETTING_IMAGE_NORMAL_HEIGHT);
		}else if(imageState == IMAGE_NORMAL_HOVER){
			strHeight = getSettings().getSetting(SETTING_IMAGE_NORMAL_HOVER_HEIGHT);
		}else if(imageState == IMAGE_SELECTED){
			strHeight = getSettings().getSetting(SETTING_IMAGE_SELECTED_HEIGHT);
		}else if(imageState == IMAGE_SELECTED_HOVER){
			strHeight = getSettings().getSetting(SETTING_IMAGE_SELECTED_HOVER_HEIGHT);
		}else{
		    LOG.error("MenuItem.getImageHeight: Invalid image state is used:" + imageState);
		}
		if(strHeight != null){
			imageHeight = Integer.valueOf(strHeight).intValue();
		}
		return imageHeight;
	}

	/**
	 * Negative heights are rejected before the state is checked. Zero is allowed.
	 */
	public void setImageHeight(int imageState, int height) throws MenuException{
		if(height < 0){
			throw new MenuException("MenuItem;setImageHeight - image height cannot be less than 0");
		}
		String str_height = String.valueOf(height);
		if(imageState == IMAGE_NORMAL){
			getSettings().setSetting(SETTING_IMAGE_NORMAL_HEIGHT, str_height);
		}else if(imageState ==  IMAGE_NORMAL_HOVER){
			getSettings().setSetting(SETTING_IMAGE_NORMAL_HOVER_HEIGHT, str_height);
		}else if(imageState ==  IMAGE_SELECTED){
			getSettings().setSetting(SETTING_IMAGE_SELECTED_HEIGHT, str_height);
		}else if(imageState ==  IMAGE_SELECTED_HOVER){
			getSettings().setSetting(SETTING_IMAGE_SELECTED_HOVER_HEIGHT, str_height);
		}else{
			throw new MenuException("MenuItem;setImageHeight - " + imageState + " is not a valid image state. Only values from " +
					IMAGE_NORMAL + " to " + IMAGE_SELECTED_HOVER + " are valid image states.");
		}
		// Drops the cached images so the new height is picked up on the next read.
		images = null;
	}

	private String getImageFileName(int imageState){
		String imageFileName = null;
		if(imageState == IMAGE_NORMAL){
			imageFileName = getSettings().getSetting(SETTING_IMAGE_NORMAL_FILENAME);
		}else if(imageState == IMAGE_NORMAL_HOVER){
			imageFileName = getSettings().getSetting(SETTING_IMAGE_NORMAL_HOVER_FILENAME);
		}else if(imageState == IMAGE_SELECTED){
			imageFileName = getSettings().getSetting(SETTING_IMAGE_SELECTED_FILENAME);
		}else if(imageState == IMAGE_SELECTED_HOVER){
			imageFileName = getSettings().getSetting(SETTING_IMAGE_SELECTED_HOVER_FILENAME);
		}else{
		    LOG.error("MenuItem.getImageFileName: Invalid image state is used:" + imageState);
		}
		// A missing name becomes "" so callers only need to test for blank.
		if(imageFileName == null){
			imageFileName = "";
		}
		return imageFileName;
	}

	public void setImageFileName(int imageState, String fileName) throws MenuException{
		Settings mis = getSettings();
		if(imageState == IMAGE_NORMAL){
			mis.setSetting(SETTING_IMAGE_NORMAL_FILENAME, fileName);
		}else if(imageState ==  IMAGE_NORMAL_HOVER){
			mis.setSetting(SETTING_IMAGE_NORMAL_HOVER_FILENAME, fileName);
		}else if(imageState ==  IMAGE_SELECTED){
			mis.setSetting(SETTING_IMAGE_SELECTED_FILENAME, fileName);
		}else if(imageState ==  IMAGE_SELECTED_HOVER){
			mis.setSetting(SETTING_IMAGE_SELECTED_HOVER_FILENAME, fileName);
		}else{
			throw new MenuException("MenuItem:setImageFileName - " + imageState + " is not a valid image state. Only values from " +
					IMAGE_NORMAL + " to " + IMAGE_SELECTED_HOVER + " are valid image states.");
		}
		// Drops the cached images so the new file name is picked up on the next read.
		images = null;
	}

	/**
	 * The valid states are exactly the four index constants, 0 to 3.
	 */
	public static boolean isValidImageState(int imageState) {
		if(imageState == IMAGE_NORMAL || imageState == IMAGE_NORMAL_HOVER
				|| imageState == IMAGE_SELECTED  || imageState == IMAGE_SELECTED_HOVER){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Built once and kept in a static field. If the naming lookup fails, it stays null and is
	 * tried again on the next call. The trimmed property is appended directly to the web app root,
	 * so it carries its own leading separator. For example, root "/app" and property "/images"
	 * give "/app/images/menuitems" on Unix.
	 */
	public static String getMenuItemsImagesDir() {
		if(menuItemsImagesDir == null){
			try{
				PortalInitialContext context = new PortalInitialContext();
		        ExternalWebAppEnvironment env = (ExternalWebAppEnvironment) context.lookup("com.garderen.portal.config.WebAppEnvironment");
		        PortalSystem portalSystem = (ExternalPortalSystem) context.lookup(PortalSystem.CONTEXT_URI);
		        String webAppPath = env.getRootDirectory().getAbsolutePath();
                String imagesPath = portalSystem.getProperties().getProperty("portal.enduser.image.path").trim();
		        menuItemsImagesDir = webAppPath + imagesPath + File.separator + IMAGES_SUB_DIR;
			}catch(NamingException e){
			    LOG.error("WebApp Environment is not available: " + e.toString());
			}
		}

		return menuItemsImagesDir;
	}

	/**
	 * Built from the images directory plus "temp" and cached once the images directory is known.
	 */
	public static String getMenuItemsTempImagesDir() {
		if(menuItemsTempImagesDir == null){
			String imagesDir = getMenuItemsImagesDir();
			if(imagesDir != null){
				menuItemsTempImagesDir = imagesDir + File.separator + TEMP_IMAGES_SUB_DIR;
			}
		}

		return menuItemsTempImagesDir;
	}

	/**
	 * Maps a subdirectory name to its state index, for example "selected_hover" to 3. Unknown
	 * names give -1.
	 */
	public static int getImageState(String dir){
		for(int i = 0; i < NUM_OF_IMAGE_STATES; i++){
			if(IMAGE_STATE_RELATIVE_PATHS[i].equals(dir)){
				return i;
			}
		}
		return -1;
	}

	/**
	 * True as soon as any state has a non-blank file name. The uses-images flag is not consulted.
	 */
	public boolean hasImages() {
		for(int i = 0; i < NUM_OF_IMAGE_STATES; i++){
			String fileName = getImageFileName(i);
			if(fileName != null && !fileName.trim().equals("")){
				return true;
			}
		}
		return false;
	}
}
