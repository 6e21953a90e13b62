package com.ixrotia.common.website;

/**
 * A set of constants used for Object identification
 */
public class ParameterConstants {
    //Default selection for settings
    public static final String DEFAULT_SELECTION = "epi_default_selection";

    /**
     * Every constant is a key matched by its exact string. NO_SELECTION and NOTHING_SELECTED hold
     * different strings, so a value written under one is not found under the other.
     */
    public static final String NO_SELECTION = "epi_no_selection";

    //IDs for site information
    public static final String SITE_UID = "epi_siteUID";

    public static final String SITE = "epi_site";

    //IDs for menu information
    public static final String ROOT_MENU_ID = "epi_rootMenuID";

    public static final String BASE_MENU_ID = "epi_baseMenuID";

    public static final String MENU_ITEM_ID = "epi_menuItemID";

    public static final String SELECTED_MENU_ITEM = "epi_selectedMenuItem";

    public static final String MENU_ID = "epi_menuID";

    public static final String MENU_SCOPE = "epi_menuScope";

    public static final String MENU_ITERATOR = "epi_menuIterator";

    /**
     * The value ends in needs_refresh, not requires_refresh, and MENU_ITEM_PARAMS_REQUIRES_REFRESH
     * follows the same pattern. Code that spells the key out must use the string as written.
     */
    public static final String MENU_ITERATOR_REQUIRES_REFRESH = "epi_menuIterator_needs_refresh";

    public static final String MENU_ITEM_PARAMS = "epi_menu_item_params";

    public static final String MENU_ALL_NODES = "epi_menu_all_nodes";

    public static final String MENU_ITEM_PARAMS_REQUIRES_REFRESH = "epi_menu_item_params_needs_refresh";

    //IDs for user information
    public static final String USER = "epi_currentUser";

    public static final String USER_UID = "epi_currentUserUID";

    public static final String USER_ENTITY_TYPE = "epi_userEntityType";

    /**
     * The stored key says Authorization while the constant name says Authentication. Match the
     * string, not the constant name.
     */
    public static final String USER_AUTHENTICATION_STATE = "epi_userAuthorizationState";

    public static final String GUID_KEY = "epi_vmguid";

    /**
     * CONTEXT, PAGE_CONTEXT and PORTAL_CONTEXT are three distinct keys. PORTAL_CONTEXT is camel
     * case with no epi_ prefix.
     */
    public static final String CONTEXT = "epi_context";

    //Error message holder
    public static final String ERROR_MESSAGE = "epi_errorMessage";

    //IDs for page information
    public static final String PAGE_UID = "epi_pageUID";

    public static final String PAGE_TITLE = "epi_pageTitle";

    public static final String PAGE_URL = "epi_pageURL";

    public static final String LINK_TARGET = "epi_linkTarget";

    public static final String LOCATION = "epi_location";

    public static final String LOCATION_INSTANCE = "epi_location_instance";

    public static final String RETURN_LOCATION = "epi_return_location";

    public static final String ITEM_UID = "epi_itemUID";

    public static final String START_LEVEL = "epi_startLevel";

    public static final String END_LEVEL = "epi_endLevel";

    // IDs for generic object information
    public static final String TITLE = "epi_title";

    public static final String DESCRIPTION = "epi_description";

    // ID for verifying the type for a given UID
    public static final String UID_TYPE = "epi_uidType";

    //IDs for configuration information
    public static final String PATH_TO_GRID_FILES = "epi_pathToGridFiles";

    public static final String PATH_TO_SYSTEM_JSP_FILES = "epi_pathToSystemJspFiles";

    public static final String GROUP_UID = "epi_groupUID";

    //IDs for locale information
    public static final String LOCALIZER = "epi_localizer";

    public static final String LOCALES_TO_DISPLAY = "epi_locales_to_display";

    // Identification for already processed Data
    public static final String PROCESSED = "epi_processed";

    // Indicates read only view (though it is modifiable)
    public static final String READ_ONLY = "epi_read_only";
    
    // Is the given object allowed to be copied
    public static final String CAN_DUPLICATE = "epi_can_duplicate";

    //Response objects
    public static final String OUT = "out";

    /**
     * OUT, REQUEST, RESPONSE and SESSION carry no epi_ prefix; their values equal the names of the
     * standard JSP implicit objects.
     */
    public static final String REQUEST = "request";

    public static final String RESPONSE = "response";

    public static final String SESSION = "session";

    //Used to indicate from where the action handling is being invoked.
    //Identifications for state, behavior and action information
    public static final String COMING_FROM = "epi_coming_from";

    //IDs for passing of flow control logic through a request/response
    //A variable used to control which JSP page should be the final
    //one requested by the controller servlet
    public static final String REPRESS_VIEW = "repressView";

    //A variable used to tell the controller servlet that a page
    //needs to be "refresh"ed before being repainted
    public static final String REFRESH_NEEDED = "refresh_needed";

    //A variable to indicate that a "TOP" link is needed to be displayed
    //over and above the usual "RETURN" link
    public static final String NEEDS_TOP_LINK = "needs_top_link";

    public static final String SITE_PARAM = "epi_site_param";

    public static final String LABEL_PARAM = "epi_label_param";

    public static final String MENU_ITEM_ADD_TYPE = "epi_menu_item_add_type";

    // Constants related to color picking
    public static final String COLOR_CURRENT = "epi_colorpicker_current_color";

    public static final String COLOR_NEW = "epi_colorpicker_new_color";

    public static final String COLOR_NAME = "epi_colorpicker_color_name";
    
    public static final String FONT_FACE_NAME = "epi_fontpicker_font_face_name";
    
    public static final String FONT_SIZE_NAME = "epi_fontpicker_font_size_name";
    
    public static final String COMPONENT_TYPE = "epi_component_type";

    // Indicates active (list of) sharing labels
    public static final String ACTIVE_SHARING_LABELS = "active_sharing_labels";

    // Indicates branding
    public static final String BRANDING = "epi_branding";

    // Realm Identification
    public static final String REALM_ID = "epi_realm_id";

    // Referring Page
    public static final String REFERRING_LOCATION = "epi_referring_location";

    // Last known selected realm
    public static final String LAST_SELECTED_REALM = "epi_last_selected_realm";

    // This is the page being requested
    public static final String PAGE_CONTENT_TYPE = "epi-content";

    /**
     * PAGE_CONTENT_TYPE, PROCESS_PAGE, LOCALE and DEBUG_MODE use a hyphen after epi, unlike the
     * underscore keys around them. A key typed with an underscore will not match.
     */
    public static final String PROCESS_PAGE = "epi-process";

    public static final String ACTION = "epi_action";

    // Locale selection
    public static final String LOCALE = "epi-locale";

    /**
     * No epi_ prefix here, like ACTIVE_SHARING_LABELS, CRITERIA_EVALUATION_OPTION and
     * SERVLET_PATH. Keep the strings exactly as written.
     */
    public static final String TEMP_CUSTOM_COLORS = "temp_custom_colors";
    
    public static final String PERMISSION_ID = "epi_permission_id";
    
    public static final String PRINCIPAL_SET = "epi_principal_set";

    public static final String SITE_DNS_NAME = "epi_site_dns_name";

    public static final String LAST_URL = "epi_last_url";

    public static final String CONTROLLER_URL = "epi_controller_url";

    public static final String SITE_URI = "epi_site_uri";

    //Constant pages
    public static final String PAGE_FRONT_PAGE = "FRONT_PAGE";

    /**
     * The page identifiers are upper-case words without the epi_ prefix, so none of them equals a
     * parameter key in this class.
     */
    public static final String PAGE_LOGIN = "LOGIN";

    public static final String PAGE_LOGOUT = "LOGOUT";

    public static final String PAGE_REGISTER = "REGISTER";

    public static final String PAGE_CREATE_PROFILE = "CREATE_PROFILE";

    public static final String PAGE_FORGOT_PASSWORD = "FORGOT_PASSWORD";

    public static final String PAGE_MY_ACCOUNT = "MY_ACCOUNT";

    public static final String PAGE_ACCOUNT_VERIFY = "ACCOUNT_VERIFY";

    public static final String PAGE_GENERIC = "GENERIC";

    public static final String PAGE_MAXIMIZE = "MAXIMIZE";

    public static final String PAGE_PAGE = "PAGE";

    public static final String PAGE_MY_COLORS = "MY_COLORS";

    public static final String PAGE_EDIT_COLORS = "EDIT_COLORS";

    public static final String PAGE_REALM_PICKER = "REALM_PICKER";

    public static final String PAGE_CHOOSE_LANGUAGE = "CHOOSE_LANGUAGE";

    public static final String PAGE_USER_MESSAGE = "USER_MESSAGE";

    public static final String PAGE_COLOR_PICKER = "COLOR_PICKER";

    public static final String PAGE_FONT_PICKER = "FONT_PICKER";
    
    public static final String PAGE_ADD_CONTENT = "ADD_CONTENT";

    public static final String PAGE_MOVE_CONTENT = "MOVE_CONTENT";

    public static final String PAGE_SITE_PICKER = "SITE_PICKER";

    public static final String PAGE_RAW = "RAW";

    public static final String PAGE_SOLO = "SOLO";
    
    public static final String PAGE_LANGUAGE_PICKER = "LANGUAGE_PICKER";
    
    public static final String PAGE_ERROR = "ERROR";

    //Objects selected for a given action
    public static final String SELECTED_ITEMS = "epi_selected_items";

    public static final String OBJECTS_TO_SHARE = "epi_objects_to_share";
    
    // The request query
    public static final String REQUEST_QUERY = "REQUEST_QUERY";
    
    // Two related constants for requesting a redirect from a jsp page instead of mangled in the out stream
    public static final int REDIRECT_TYPE_SEND = 0;
    /**
     * The two redirect types must stay distinct; 0 and 1 are the only values defined here.
     */
    public static final int REDIRECT_TYPE_PRINT = 1;

    // Global parameter names for Named back reference events
    // The friendly id of an object to preserve state upon returning to a prior display
    public static final String FRIENDLY_ID = "epi_friendly_id";
    
    // Indicator that we are running in debug mode
    public static final String DEBUG_MODE = "epi-debug-mode";
    
    public static final String HEADER_TYPE = "epi_header_type" ;
    
    public static final String DISPLAY_MENU_ITEM = "epi_display_menu_item";
    
    // Indicator that single sign on is being performed
    public static final String SSO = "epi:single-sign-on";
    
    // Indicator that this should be remembered if we display login again
    public static final String REMEMBER_REALM = "epi:remember-realm" ;
    /**
     * SSO, REMEMBER_REALM and REMEMBER_LOGON use a colon after epi rather than an underscore or
     * hyphen.
     */
    public static final String REMEMBER_LOGON = "epi:remember-logon" ;

    public static final String PAGE_FORWARD = "epi_page_forward" ;
    
    public static final String PAGE_BACKWARD = "epi_page_backward" ;
    
    public static final String PAGE_SIZE = "epi_page_size" ;
    
    public static final String PARAMETERS = "epi_parameters" ;
    
    public static final String DISPLAYING_SEARCH_RESULTS = "epi_displaying_search_results" ;
    
    public static final String USES_MULTIPLE_TABLES = "epi_uses_multiple_tables" ;
    
    public static final String SORT_FIELD = "epi_sort_field" ;
    
    public static final String SORT_DIRECTION = "epi_sort_direction" ;
    
    public static final String PAGE_CONTEXT = "epi_page_context" ;
    
    public static final String EXPRESSION_UID = "epi_expression_uid" ;
    
    public static final String PROPERTY_DEFINITION_ID = "epi_property_definition_id" ;
    
    public static final String SELECTED_INDEX = "epi_selected_index";
    
    public static final String CRITERIA_EVALUATION_OPTION = "criteria_evaluation_option" ;
    
    public static final String MYPAGE_ID = "epi_mypage_id" ;
    
    public static final String NOTHING_SELECTED = "epi_nothing_selected" ;
    
    public static final String PORTAL_CONTEXT = "portalContext" ;
    
	public static final String REQUESTED_LOCATION = "epi_requested_location" ;
	
	public static final String SERVLET_PATH = "servlet_path" ;
	
	/**
	 * These two team space page values are lower case, while PAGE_TEAM_SPACE_MEMBERS is upper
	 * case. The case is part of the value, so changing it makes a different string.
	 */
	public static final String PAGE_TEAM_SPACE_DISPLAY = "teamspace_page_display";
	
	public static final String PAGE_TEAM_SPACE_CREATE = "teamspace_create";
	
	public static final String PAGE_TEAM_SPACE_MEMBERS = "TEAMSPACE_MEMBERS";
}
