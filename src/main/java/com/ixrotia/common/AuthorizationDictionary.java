/*
 * Collects the string constants used as authorization space names, permission names, end-user
 * policy names and permission categories, and provides two singleton objects, SYSTEM_CONTEXT and
 * SYSTEM_PERMISSIONABLE, that stand for the system as a whole. Each singleton is a nested class
 * that builds its sole instance when the nested class initializes. That instance registers itself
 * in UIDRegistry both as an identifiable object and as the manager for its own UID type, and
 * afterwards resolves only its own fixed UID. The logger is built from a class reference cached in
 * authorizationDictionaryClass through loadClass. The class is abstract and declares only static
 * members.
 */
package com.ixrotia.common;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDNotFoundException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.uid.internal.UniquelyIdentifiableManager;
import com.garderen.portal.log.LogWrapper;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public abstract class AuthorizationDictionary {

	/**
	 * authorizationDictionaryClass is declared without an initializer, so it is still null when
	 * this runs and loadClass fills it in; no later initializer overwrites the value cached here.
	 */
	private static final LogWrapper LOG = new LogWrapper(AuthorizationDictionary.authorizationDictionaryClass == null ? (AuthorizationDictionary.authorizationDictionaryClass = loadClass("com.ixrotia.common.AuthorizationDictionary")) : AuthorizationDictionary.authorizationDictionaryClass,"com.ixrotia.common");

    //////////////////////////
    //// authorization spaces
    public static final String SPACE_SYSTEM = "system";
    public static final String SPACE_SITE = "site";
    public static final String SPACE_MODULE = "module";
    public static final String SPACE_MODULE_TYPE = "module_type";
    /**
     * SPACE_PORTLET and SPACE_PORTLET_TYPE hold the same strings as SPACE_MODULE and
     * SPACE_MODULE_TYPE, so either pair of names selects the same space.
     */
    public static final String SPACE_PORTLET = "module";
    public static final String SPACE_PORTLET_TYPE = "module_type";
    public static final String SPACE_STYLE = "style";
    public static final String SPACE_STYLE_TYPE = "style_type";
    public static final String SPACE_THEME = "theme";
    public static final String SPACE_PAGE = "page";
    public static final String SPACE_MENU_ITEM = "menu_item";
    public static final String SPACE_LANGUAGE = "language";
    public static final String SPACE_USER_GROUP = "user_group";
    /**
     * SPACE_MENU holds the same string as SPACE_MENU_ITEM, so both names select one space.
     */
    public static final String SPACE_MENU = "menu_item";
    public static final String SPACE_ADMIN_COMPONENT = "admin_component";
    public static final String SPACE_TEAMSPACE = "team_space";


    /////////////////////
    //// permissions

    // administration console permissions
    public static final String VISIBLE = "visible";
    public static final String ENABLED = "enabled";
    public static final String NOT_ENABLED = "not_enabled";
    public static final String EDITABLE = "editable";
    public static final String MINIMIZABLE = "minimizable";


    // administration console site permissions
    public static final String CAN_ADD = "can_add";

    // portlet sharing
	public static final String CAN_SHARE_TO_ALL_SITES = "can_share_to_all_sites";
	public static final String CAN_MANAGE_EVERYONE_REPOSITORY = "can_manage_everyone_repository";
	public static final String CAN_SEE_SHARED_REPOSITORY = "can_see_shared_repository";

    // administration console base permissions
    public static final String CAN_ADD_TO_SITE = "can_add_to_site";
	public static final String CAN_SHARE_TO_SITE = "can_share_to_site";

	public static final String CAN_ACCESS_SYSTEM_CONSOLE = "can_access_system_console";
	public static final String CAN_ACCESS_SITE_CONSOLE = "can_access_site_console";
	
	// Teamspaces permissions
	public static final String CAN_CREATE_TEAMSPACES = "can_create_teamspaces";
	public static final String ALLOW_TEAMSPACE_GUEST_ACCESS = "allow_teamspace_guest_access";

    // creation level permissions
    public static final String CAN_CREATE = "can_create";
	public static final String CAN_CREATE_PAGES = "can_create_pages";
    public static final String CAN_CREATE_THEMES = "can_create_themes";
    public static final String CAN_CREATE_GRIDS = "can_create_grids";
    public static final String CAN_CREATE_REMOTE_PORTLETS_OR_TYPES = "can_create_remote_portlets_or_types";
    public static final String CAN_CREATE_STYLE_TYPES = "can_create_style_types";
    public static final String CAN_CREATE_USERS = "can_create_users";
    public static final String CAN_CREATE_UNGROUPED_USERS = "can_create_ungrouped_users";
    public static final String CAN_CREATE_GROUPS = "can_create_groups";
    public static final String CAN_CREATE_SITES = "can_create_sites";
    public static final String CAN_CREATE_NAVIGATION_BLOCKS = "can_create_navigation_blocks";
    public static final String CAN_CREATE_JSP_INCLUDE_PAGES = "can_create_jsp_include_pages";
    public static final String CAN_CREATE_SECONDARY_PAGE_TYPES = "can_create_secondary_page_types";

    // can edit delete
	public static final String CAN_EDIT_DELETE = "can_edit_delete";
	public static final String CAN_EDIT_DELETE_UNGROUPED_USERS = "can_edit_delete_ungrouped_users";
	public static final String CAN_EDIT_DELETE_DEFAULT_MODULE_PALETTE_TYPES = "can_edit_delete_default_module_palette_types";
	public static final String CAN_EDIT_DELETE_DEFAULT_MODULE_DISPLAY_CATEGORIES = "can_edit_delete_default_module_display_categories";
	public static final String CAN_EDIT_DELETE_MODULE_DISPLAY_CATEGORIES = "can_edit_delete_module_display_categories";
	public static final String CAN_EDIT_END_USER_PERMISSION = "can_edit_end_user_permissions";

    // can edit details
    public static final String CAN_EDIT_DETAILS = "can_edit_details";
    public static final String CAN_EDIT_SITE_NAVIGATION_TREE = "can_edit_site_navigation_tree";
    public static final String CAN_EDIT_SITE_THEME = "can_edit_site_theme";
    public static final String CAN_EDIT_SITE_GRID = "can_edit_site_grid";
    public static final String CAN_EDIT_PRESENTATION_MODE = "can_edit_presentation_mode";
    public static final String CAN_EDIT_MODULE_SET = "can_edit_module_set";

	// sharing label levels, and end user sharing label management
	public static final String CAN_MANAGE_SHARING_LABELS = "can_manage_sharing_labels";
	public static final String CAN_ALLOW_USERS_TO_LOG_IN = "can_allow_users_to_log_in";
    public static final String CAN_ALLOW_GUEST_ACCESS = "can_allow_guest_access";
    public static final String CAN_ALLOW_SELF_REGISTRATION = "can_allow_self_registration";
	public static final String CAN_ALLOW_EMAIL_REPLACEMENT_PASSWORDS = "can_allow_email_replacement_passwords";

	// can upload jsp
	public static final String CAN_UPLOAD_JSP = "can_upload_jsp";

	// translation permissions
	public static final String CAN_TRANSLATE = "can_translate";
	public static final String CAN_FORCE_REAUTHENTICATION = "can_force_reauthentication";
	public static final String VIEW_TRANSLATIONS = "view_translations";
	public static final String EDIT_TRANSLATIONS = "edit_translations";

	// can choose locale -- permissions for choosing the locale.
	public static final String CAN_CHOOSE_LOCALE = "can_choose_locale";

    // user group permissions
    public static final String CAN_ADD_REMOVE_USER = "can_add_remove_user";
    public static final String CAN_EDIT_DELETE_USER = "can_edit_delete_user";

	//user permissions
	public static final String ALLOW_LOGIN = "allow_login";
	public static final String END_USER_AVAILABLE = "end_user_available";

	// End User Permissions for READ, CREATION, and SHARE policies
	public static final String READ_POLICY="read";
	public static final String CREATION_POLICY="creation";
	public static final String SHARE_POLICY="share";
	public static final String CHILD_SHARE_POLICY="child_share";

	//end user permission categories
	public static final String ENDUSER_CATEGORY="end_user";
	public static final String ADMINISTRATIVE_CATEGORY = "administrative";
	public static final String ADMINISTRATIVE_COMPONENT_CREATION_CATEGORY="administrative_component_creation";
	public static final String ADMINISTRATIVE_SHARING_CATEGORY="administrative_sharing";
	public static final String ADMINISTRATIVE_ACCESS_CATEGORY="administrative_access";
 	public static final String ADMINISTRATIVE_BASICS="administrative_basics";
	public static final String ADMINISTRATIVE_REMOTE_PORTLETS_CATEGORY="administrative_remote_portlets";

    // used to distinguish between custom and standard space types.
    public static final String STANDARD_SPACETYPE = "std";
    public static final String CUSTOM_SPACETYPE = "cst";

    // loads a class by name, used for the logger's class reference
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Singleton authorization context for the system; it is both the object identified by its UID
     * and the UID manager that resolves that UID, so getObjectFromUID on it answers for its own
     * UID.
     */
    private static class SystemContext implements AuthorizationContext, UniquelyIdentifiableManager {
        private static final String UID = "epi_authorization_system_context";
        /**
         * Single-entry read-only list whose one type string matches getUIDType, tying this manager
         * to objects of that type only.
         */
        private static final Collection supportedTypes = Collections
        .unmodifiableCollection(Arrays.asList(new String[] { "SYSTEM_CONTEXT" }));

        public static SystemContext getInstance() { return instance;  }
        public boolean equals(Object obj) {
            // Any two SystemContext objects compare equal because UID is a constant, and hashCode
            // uses the same string, which keeps equals and hashCode consistent.
            return ((obj instanceof SystemContext) && (UID.equals(((SystemContext)obj).getUID()))) ? true : false;
        }
        public int hashCode() { return UID.hashCode();  }

        public String getUID() {return UID; }
        public String getUIDType() { return "SYSTEM_CONTEXT"; }
        /**
         * Returns this only for the exact fixed UID; any other string, including null, ends in
         * UIDNotFoundException because UID.equals(null) is false.
         */
        public UniquelyIdentifiable getObjectFromUID(String uid) throws UIDException {
            if (UID.equals(uid)) {
                return this;
            }

        throw new UIDNotFoundException("AuthorizationDictionary.SystemContext.getObjectFromUID: no SystemContext instance found for UID, " + uid + ".");
        }
        /**
         * The uid argument is not consulted: the call always deregisters this instance and its
         * manager role, and nothing here registers it again because the constructor runs only
         * once.
         */
        public void deleteObjectFromUID(String uid) throws UIDException {
        	UIDRegistry.getInstance().deregisterUID(this);
        	UIDRegistry.getInstance().deregisterUIDManager(this);
        }

        public Collection getSupportedUIDTypes() { return supportedTypes; }

        // constructor
        private SystemContext(){
        	// registers the system context under its UID
        	try
        	{
        		// A UIDException from registering the object is caught and discarded, so
        		// registerUIDManager below still runs.
        		UIDRegistry.getInstance().registerUID(this);
        	}
        	catch(UIDException uide)
        	{
        	}
        	UIDRegistry.getInstance().registerUIDManager(this);
        }

        /**
         * Declared after UID and supportedTypes so both are already set when the constructor hands
         * this object to the registry during class initialization.
         */
        private static final SystemContext instance = new SystemContext();
    }
    /**
     * Initializing AuthorizationDictionary reads this field, which initializes SystemContext and
     * so performs its registry calls.
     */
    public static final AuthorizationContext SYSTEM_CONTEXT = SystemContext.getInstance();

    /**
     * Same singleton and registry pattern as SystemContext, applied to the permissionable object
     * that stands for the system itself.
     */
    private static class SystemPermissionable implements Permissionable, UniquelyIdentifiableManager {
        private static final String UID = "epi_authorization_system_permissionable";
        private static final Collection supportedTypes = Collections
        .unmodifiableCollection(Arrays.asList(new String[] { "SYSTEM_PERMISSIONABLE" }));

        public static SystemPermissionable getInstance() { return instance;  }
        public boolean equals(Object obj) {
            return ((obj instanceof SystemPermissionable) && (UID.equals(((SystemPermissionable)obj).getUID()))) ? true : false;
        }
        public int hashCode() { return UID.hashCode();  }
        /**
         * The system object reports no end-user permissions.
         */
        public boolean hasEndUserPermissions()
		{
			return false;
		}

        public String getUID() {return UID; }
        public String getUIDType() { return "SYSTEM_PERMISSIONABLE"; }
        public UniquelyIdentifiable getObjectFromUID(String uid) throws UIDException {
            if (UID.equals(uid)) {
                return this;
            }

        throw new UIDNotFoundException("AuthorizationDictionary.SystemPermissionable.getObjectFromUID: no SystemPermissionable instance found for UID, " + uid + ".");
        }
        public void deleteObjectFromUID(String uid) throws UIDException {
        	UIDRegistry.getInstance().deregisterUID(this);
        	UIDRegistry.getInstance().deregisterUIDManager(this);
        }
        public Collection getSupportedUIDTypes() { return supportedTypes; }

		/**
		 * spaceType is ignored: every request returns the SPACE_SYSTEM space from the
		 * AuthorizationManager, and any AuthorizationSpaceException from that lookup propagates to
		 * the caller.
		 */
		public AuthorizationSpace getAuthorizationSpace(String spaceType) throws AuthorizationSpaceException
		{
			return AuthorizationManager.getAuthorizationManager().getAuthorizationSpace(AuthorizationDictionary.SPACE_SYSTEM);
		}

        // constructor
        private SystemPermissionable(){
        	// registers the system permissionable under its UID
        	try
        	{
        		// A UIDException from registering the object is caught and discarded, so the
        		// manager registration below still happens.
        		UIDRegistry.getInstance().registerUID(this);
        	}
        	catch(UIDException uide)
        	{
        	}
        	UIDRegistry.getInstance().registerUIDManager(this);

        }

        /**
         * Kept after UID and supportedTypes for the same reason as in SystemContext: the
         * constructor registers this object while the class is still initializing.
         */
        private static final SystemPermissionable instance = new SystemPermissionable();
    }


    /**
     * Like SYSTEM_CONTEXT, reading this field during AuthorizationDictionary initialization
     * triggers the registration of the system permissionable.
     */
    public static final Permissionable SYSTEM_PERMISSIONABLE = SystemPermissionable.getInstance();

    // class members
    static Class authorizationDictionaryClass;

}
