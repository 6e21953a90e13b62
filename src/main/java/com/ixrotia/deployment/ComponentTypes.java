/*
 * Defines the fixed set of component type names used across the deployment framework as string
 * constants, then groups some of them into two read-only collections for membership checks. Being
 * interface fields, every value is implicitly public, static and final, so classes that implement
 * or reference ComponentTypes share one copy, set once when the interface is initialized.
 */
package com.ixrotia.deployment;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * The ComponentTypes interface defines a list of all the component types that are to be used within the deployment framework.
 */
public interface ComponentTypes
{
    /**
     * Each constant's value is the literal type name, so code comparing types has to match these
     * exact strings, spaces and case included.
     */
    public static final String STYLE_TYPES          = "Style Types";
    public static final String SECONDARY_PAGE_TYPES = "Secondary Page Types";
    public static final String SYSTEM_MENUS         = "System Navigations";
    public static final String STYLES               = "Styles";
    public static final String GRIDS                = "Grids";
    public static final String JSP_INCLUDES         = "JSP Includes";
    public static final String SECONDARY_PAGES      = "Secondary Pages";
    public static final String SYSTEM_JSP_INCLUDES  = "System JSP Includes";
    public static final String SYSTEM_GRIDS         = "System Grids";
    public static final String MENUS                = "Menus";
    public static final String MENUITEMS            = "MenuItems";
    public static final String SHARED_MENUS         = "Shared Menus";
    public static final String MENUITEM_FILE_ASSETS = "Menuitem File Assets";
    public static final String MODULES              = "Modules";
    public static final String MODULE_TYPES         = "ModuleTypes";
    public static final String PAGES                = "Pages";
    public static final String SITES                = "Sites";
    public static final String THEMES               = "Themes";
    public static final String REPOSITORIES         = "Repositories";
    public static final String REPOSITORY_ELEMENTS  = "Repository Elements";
    public static final String CATEGORIES           = "Categories";
    public static final String SETTINGS             = "Settings";
    public static final String BRANDINGS            = "Brandings";
    public static final String FONTS                = "Fonts";
    public static final String COLORS               = "Colors";
    public static final String THEME_STYLES         = "Theme Styles";
    public static final String PERMISSIONS          = "Permissions";
    public static final String DISPLAY_CATEGORY     = "Display Category";
    /**
     * Unlike the display-style names around them, these two values are namespaced identifiers
     * rather than readable labels.
     */
    public static final String ENTITIES             = "epi:usergroup.standard";
    public static final String SYSTEM_ENTITIES      = "epi:usergroup.system.standard";
    public static final String ENTITY_RELATIONSHIPS = "Entity Relationships";
    public static final String SERVICE_TYPES        = "Service Types";
    public static final String SERVICE_IMPLEMENTATIONS = "Service Implementations";
    public static final String SERVICE_INSTANCES    = "Service Instances";
    public static final String STANDARD_EXPRESSIONS    = "StandardExpression";
    public static final String CUSTOM_EXPRESSIONS    = "StandardExpression";
    public static final String SEGMENTS    = "Segment";
    public static final String GENERIC_COMPONENT    = "Generic Component";
    public static final String ADMIN_COMPONENT = "Admin Component";
    public static final String PORTLET = "Portlet";
    public static final String PORTLET_CATEGORY = "PortletCategory";
    /**
     * Collections.unmodifiableCollection wraps the fixed-size Arrays.asList view, so callers can
     * read the grouping or call contains on it but cannot add or remove entries; for example,
     * ALL_TEMPLATES.contains(STYLE_TYPES) is true and contains(STYLES) is false.
     */
    public static final Collection ALL_TEMPLATES = Collections.unmodifiableCollection(Arrays.asList(
        new String[]{STYLE_TYPES, SECONDARY_PAGE_TYPES}));
    /**
     * Groups seven style-related types, including the system variants; SYSTEM_MENUS belongs here
     * even though its value, "System Navigations", does not say style.
     */
    public static final Collection ALL_STYLES = Collections.unmodifiableCollection(Arrays.asList(
        new String[]{STYLES, GRIDS, JSP_INCLUDES, SECONDARY_PAGES, SYSTEM_JSP_INCLUDES, SYSTEM_GRIDS, SYSTEM_MENUS}));


}
