/*
 * Holds the string keys that identify each kind of uniquely identifiable object, plus three
 * read-only groupings of them. Callers compare these keys with equals, so AliasManager's SITES
 * check and the UID type stored in a ScopeKey depend on the exact text, not the constant name.
 * REPOSITORY_TYPES, ENTITY_TYPES and ALL_TYPES are unmodifiable views over arrays built once when
 * the class loads, and calling add or remove on them throws UnsupportedOperationException. A
 * constant belongs to a grouping only if it is written into that grouping's array.
 */
package com.ixrotia.uid.internal;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class UIDTypes {
	
	public static final String STYLE_TYPES = "Style Types"; 
	public static final String SECONDARY_PAGE_TYPES = "Secondary Page Types"; 
	public static final String MENUS = "Menus"; 
	public static final String MENUITEMS = "MenuItems"; 
	public static final String MODULES = "Modules"; 
	public static final String MODULE_TYPES = "ModuleTypes"; 
	public static final String PAGES = "Pages"; 
	/**
	 * AliasManager registers for this type, and when an object of it is deregistered it deletes
	 * every alias row whose Site column equals that object's UID.
	 */
	public static final String SITES = "Sites"; 
	public static final String STYLES = "Styles"; 
	public static final String GRIDS = "Grids"; 
	public static final String JSP_INCLUDES = "JSP Includes"; 
	public static final String SECONDARY_PAGES = "Secondary Pages"; 
	public static final String THEMES = "Themes"; 
	/**
	 * This key and the user and system group keys below use a prefixed form, unlike the plain-word
	 * keys. REPOSITORY_TYPES includes this one, while the related system group keys go in
	 * ENTITY_TYPES.
	 */
	public static final String GROUPS = "epi:usergroup.standard";
	// UID types for portlets
	public static final String PORTLET_TYPE = "PortletType";
	public static final String PORTLET = "Portlet";
	
	public static final String ASSOCIATIONS = "Associations";
	public static final String ASSOCIATION_GROUPS = "AssociationGroups";
	public static final String DISPLAY_CATEGORIES = "DisplayCategories";
	public static final String CATEGORIES = "Categories";
	public static final String SETTINGS = "Settings";
	public static final String REPOSITORIES = "Repositories";
	public static final String ENTITIES = "Entities";
	public static final String USERS = "epi:user.standard";
	public static final String GUEST_USER = "epi:user.guest";
	public static final String ADMIN_GROUPS = "epi:usergroup.system.standard";
	public static final String UBER_ADMIN_GROUP = "epi:usergroup.system.admin";
	public static final String EVERYONE_GROUP = "epi:usergroup.system.everyone";
	public static final String REGISTERED_USERS_GROUP = "epi:usergroup.system.registered";
	public static final String LANGUAGES = "Languages";
	public static final String PERMISSION_WRAPPER = "PermissionWrapper";
	public static final String SHARING_LABELS = "SharingLabels";
	public static final String SYSTEM_JSP_INCLUDES = "System JSP Includes";
	public static final String SYSTEM_GRIDS = "System Grids";
	/**
	 * The stored text reads System Navigations, not System Menus, so any comparison must use this
	 * constant rather than a literal built from the name.
	 */
	public static final String SYSTEM_MENUS = "System Navigations";
	public static final String SYSTEM_PERMISSIONABLE = "SYSTEM_PERMISSIONABLE";
	public static final String SYSTEM_CONTEXT = "SYSTEM_CONTEXT";
	
	public static final String REPOSITORY_ELEMENTS = "Repository Elements";
	
	public static final String STANDARD_EXPRESSIONS = "StandardExpression";
	public static final String CUSTOM_EXPRESSIONS = "CustomExpression";
	public static final String SEGMENTS = "Segment";
	
	public static final String METASTORE_FOLDER = "MetaStoreFolder";	
	public static final String METASTORE_DOCUMENT = "MetaStoreDocument";
	
	public static final String PORTLET_APPLICATION = "PortletApplication";
	public static final String PORTLET_CATEGORY = "PortletCategory"; 
	
	public static final String ADMIN_COMPONENT = "Admin Component";
	

	//all uid types which are lying in a repository, but NOT including the system related constants
	public static final Collection REPOSITORY_TYPES = Collections.unmodifiableCollection(Arrays.asList(new String[] {
			STYLE_TYPES,SECONDARY_PAGE_TYPES,GROUPS,MENUS,MODULES,MODULE_TYPES,PAGES,SITES,STYLES,GRIDS,JSP_INCLUDES,SECONDARY_PAGES,THEMES,
			PORTLET, PORTLET_TYPE }));
	
	/**
	 * Holds seven keys: the general entity type, the standard and guest user types and the four
	 * system group types. All seven also appear in ALL_TYPES.
	 */
	public static final Collection ENTITY_TYPES = Collections.unmodifiableCollection(Arrays.asList(new String[] {
			ENTITIES,USERS,GUEST_USER,ADMIN_GROUPS,UBER_ADMIN_GROUP,EVERYONE_GROUP,REGISTERED_USERS_GROUP}));
	
	//all (hopefully) UIDTypes as a convenience
	public static final Collection ALL_TYPES = Collections.unmodifiableCollection(Arrays.asList(new String[] {
			STYLE_TYPES,SECONDARY_PAGE_TYPES,GROUPS,MENUS,MODULES,MODULE_TYPES,PAGES,SITES,STYLES,GRIDS,JSP_INCLUDES,SECONDARY_PAGES,THEMES,
			ASSOCIATIONS,ASSOCIATION_GROUPS,CATEGORIES,SETTINGS,REPOSITORIES,ENTITIES,USERS,GUEST_USER,ADMIN_GROUPS,UBER_ADMIN_GROUP,EVERYONE_GROUP,REGISTERED_USERS_GROUP,LANGUAGES,PERMISSION_WRAPPER,SHARING_LABELS,SYSTEM_JSP_INCLUDES,SYSTEM_GRIDS,SYSTEM_MENUS,SYSTEM_PERMISSIONABLE,SYSTEM_CONTEXT,STANDARD_EXPRESSIONS,CUSTOM_EXPRESSIONS,SEGMENTS,
			METASTORE_FOLDER,METASTORE_DOCUMENT, ADMIN_COMPONENT,
			PORTLET,PORTLET_TYPE,PORTLET_APPLICATION,PORTLET_CATEGORY
	}));
}
