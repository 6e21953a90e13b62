package com.ixrotia.common.website;

import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.category.Category;
import com.ixrotia.category.CategoryNameSpaceException;
import com.ixrotia.category.CategoryNotFoundException;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.i18n.locale.LocaleWrapper;
import com.ixrotia.navigation.Menu;
import com.ixrotia.navigation.MenuException;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.page.Page;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.ixrotia.portalbeans.PortalBeanPersistificationException;
import com.ixrotia.portalbeans.categories.CategoryStoreException;
import com.ixrotia.portalbeans.categories.DisplayCategory;
import com.ixrotia.portalbeans.categories.DisplayCategoryManager;
import com.ixrotia.segment.internal.Segment;
import com.ixrotia.segment.internal.SegmentException;
import com.ixrotia.segment.internal.SegmentManager;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteException;
import com.ixrotia.template.Style;
import com.ixrotia.template.Template;
import com.ixrotia.template.TemplateStoreException;
import com.ixrotia.template.Theme;
import com.ixrotia.template.ThemeException;
import com.ixrotia.template.sqltemplatemanager.SQLStyle;
import com.ixrotia.template.sqltemplatemanager.SQLTemplate;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletCategory;
import com.garderen.portal.portlet.management.external.PortletType;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Provides a set of static accessor methods to manipulate the most commonly used <code>UniquelyIdentifiable</code> objects,
 * hiding the discrepancies of the methods exposed by each of these objects.
 *
 */
public class ObjectUtils
{
    private final static LogWrapper LOG = new LogWrapper(ObjectUtils.class, "com.ixrotia.common.website"); //$NON-NLS-1$
    
    /**
     * Special UIDType used to look up the component name of a Server Tool.
     */
    public static final String SERVER_TOOLS_NAME = "server_tools_name";
    /**
     * Special UIDType for the System UIDType for which we wish to display the Default Module Palette.
     */
    public static final String MODULE_PALETTE_NAME = "module_palette_name";
    /**
     * Special UIDType that is used when we need to display a blank icon.
     */
    public static final String BLANK_ICON = "blank_icon";
    /**
     * Special UIDType used when we need to display the Server Settings icon. 
     */
    public static final String SERVER_SETTINGS_ICON = "server_settings_icon";
    /**
     * Special UIDType used when we need to display the URL Mappings icon. 
     */
    public static final String URL_MAPPINGS_ICON = "url_mappings_icon";
    /**
     * Special UIDType used when we need to display the icon for a short-cut to a collection of shared objects (one of "in" or "out" cases).
     */
    public static final String SHARED_COMPONENTS = "shared_components"; 
  
    /**
     * Special UIDType used when we need to display the icon for a shared item being shared inward.
     */ 
    public static final String SHARED_COMPONENTS_IN = "shared_components_in"; 
   /**
     * Special UIDType used when we need to display the icon for a shared item being shared out.
     */
    public static final String SHARED_COMPONENTS_OUT = "shared_components_out";
 

    /**
     * Both property ids hold "created_date". They are kept as separate non-final fields so the
     * user and group lookups can be changed independently.
     */
    protected static String USER_ENTITY_CREATED_DATE_PROPERTY_ID =
        "created_date"; 
    protected static String GROUP_ENTITY_CREATED_DATE_PROPERTY_ID =
        "created_date"; 

    /**
     * Keys are UIDType strings plus the special constants declared above. A type that is not
     * present, or null, yields null from getComponentName. Several keys share one display name;
     * for example SYSTEM_PERMISSIONABLE and SYSTEM_CONTEXT both map to "Server Console".
     */
    protected static Map uidTypeToNameMap = new HashMap(37);
    static {
    	// Add a mapping of type_id to the corresponding component name.  
        
        uidTypeToNameMap.put("epi:usergroup.system.standard", "Site Admin Group");
        
        uidTypeToNameMap.put("Associations", "Association");
        uidTypeToNameMap.put("AssociationGroups", "Association Group");
        
        uidTypeToNameMap.put("Categories", "Category");
        uidTypeToNameMap.put("DisplayCategories", "Module Category");
        
        
        uidTypeToNameMap.put("epi:usergroup.system.everyone", "Everyone Group");
        
        uidTypeToNameMap.put("Grids", "Grid");
        uidTypeToNameMap.put("epi:usergroup.standard", "Group");
        uidTypeToNameMap.put("epi:user.guest", "Guest User");
        uidTypeToNameMap.put("JSP Includes", "JSP Include Page");
        uidTypeToNameMap.put("Languages", "Language");
        
        // Navigations
        uidTypeToNameMap.put("Menus", "Navigation Block");
        
        
        uidTypeToNameMap.put("Modules", "Module");
        uidTypeToNameMap.put(MODULE_PALETTE_NAME, "Module Palette");
        uidTypeToNameMap.put("ModuleTypes", "Module Type");
        uidTypeToNameMap.put("Pages", "Page");
        uidTypeToNameMap.put("PermissionWrapper", "Permission Wrapper");
        
        // Users
        uidTypeToNameMap.put("epi:usergroup.system.registered", "Registered Users Group");
        
		uidTypeToNameMap.put("Repositories", "Repository");
		uidTypeToNameMap.put("Settings", "Setting");
        
        // Server Console
        uidTypeToNameMap.put(SERVER_TOOLS_NAME, "Server Tool");
        uidTypeToNameMap.put("SharingLabels", "Sharing Label");

        uidTypeToNameMap.put("Sites", "Site");
        uidTypeToNameMap.put("Styles", "Style");
        uidTypeToNameMap.put("System JSP Includes", "System JSP Include");
        uidTypeToNameMap.put("System Grids", "System Grid");
        uidTypeToNameMap.put("System Navigations", "System Menu");
        uidTypeToNameMap.put("Secondary Pages", "Secondary Page");
        
        uidTypeToNameMap.put("Style Types", "Style Type");
        uidTypeToNameMap.put("Secondary Page Types", "Secondary Page Type");
        uidTypeToNameMap.put("Themes", "Theme");
        
        // Users
        uidTypeToNameMap.put("epi:usergroup.system.admin", "System Admin Group");

        uidTypeToNameMap.put("epi:user.standard", "User");

        uidTypeToNameMap.put("SYSTEM_PERMISSIONABLE", "Server Console");
        uidTypeToNameMap.put("SYSTEM_CONTEXT", "Server Console");
        
        // SHARED COMPONENTS
        uidTypeToNameMap.put(SHARED_COMPONENTS, "Item");
  	  	// All three shared-component keys show the same name, "Item"; they are told apart only by
  	  	// their icons.
  	  	uidTypeToNameMap.put(SHARED_COMPONENTS_IN, "Item");
  	  	uidTypeToNameMap.put(SHARED_COMPONENTS_OUT, "Item");
        
   	  	// SEGMENT
        uidTypeToNameMap.put("Segment", "Segment");
        
    }
    
    // Map UIDType to corresponding component icon.
    protected static Map uidTypeToIconMap = new HashMap(37);
    static {
    	// The icon map covers fewer types than the name map. Associations, Categories,
    	// Repositories, Settings and others have no icon, so getComponentIcon returns null for
    	// them.
    	uidTypeToIconMap.put("epi:usergroup.system.standard", "/icons/icon_groups.gif");
    	uidTypeToIconMap.put(BLANK_ICON, "/misc/spacer.gif");
        uidTypeToIconMap.put("DisplayCategories", "/icons/icon_page.gif");
        uidTypeToIconMap.put("epi:usergroup.system.everyone", "/icons/icon_groups.gif");
        uidTypeToIconMap.put("Grids", "/icons/icon_grid.gif");
        uidTypeToIconMap.put("System Grids", "/icons/icon_grid.gif");
        uidTypeToIconMap.put("epi:usergroup.standard", "/icons/icon_groups.gif");
        uidTypeToIconMap.put("epi:user.guest", "/icons/icon_users.gif");
        uidTypeToIconMap.put("JSP Includes", "/icons/icon_jsp_page.gif");
        uidTypeToIconMap.put("Languages", "/icons/icon_language.gif");
        uidTypeToIconMap.put("Menus", "/icons/icon_menu.gif");
        uidTypeToIconMap.put("System Navigations", "/icons/icon_menu.gif");
        uidTypeToIconMap.put("Modules", "/icons/icon_module.gif");
        uidTypeToIconMap.put("ModuleTypes", "/icons/icon_module.gif"); 
        uidTypeToIconMap.put("Pages", "/icons/icon_page.gif");
        uidTypeToIconMap.put("epi:usergroup.system.registered", "/icons/icon_groups.gif");
        uidTypeToIconMap.put(SERVER_SETTINGS_ICON, "/icons/icon_server_settings2.gif");
        uidTypeToIconMap.put("SharingLabels", "/icons/icon_server_settings2.gif");

        uidTypeToIconMap.put("Sites", "/icons/icon_site.gif");
        uidTypeToIconMap.put("Styles", "/icons/icon_style.gif");
        uidTypeToIconMap.put("System JSP Includes", "/icons/icon_style.gif");
        uidTypeToIconMap.put("Secondary Pages", "/icons/icon_style.gif");
        uidTypeToIconMap.put("Style Types", "/icons/icon_style_type.gif");
        uidTypeToIconMap.put("Secondary Page Types", "/icons/icon_style_type.gif");
        
        uidTypeToIconMap.put("Themes", "/icons/icon_theme.gif");
        uidTypeToIconMap.put("epi:usergroup.system.admin", "/icons/icon_groups.gif");
        uidTypeToIconMap.put(URL_MAPPINGS_ICON, "/icons/icon_url.gif");
        uidTypeToIconMap.put("epi:user.standard", "/icons/icon_users.gif");
        uidTypeToIconMap.put(SHARED_COMPONENTS, "/icons/icon_shared_components.gif");
        uidTypeToIconMap.put(SHARED_COMPONENTS_IN, "/icons/icon_shared_in_section.gif");
        uidTypeToIconMap.put(SHARED_COMPONENTS_OUT, "/icons/icon_shared_out_section.gif");
        uidTypeToIconMap.put("Segment", "/icons/icon_user_segments.gif");
    }
    
    /**
     * Private constructor, to prevent this class from being instantiated.
     */
    private ObjectUtils() {}
    
    /**
     * Gets the corresponding component icon for a given type Id.
     *
     * @param uidType  the given type Id.
     * @return  the corresponding component icon.
     */
    public static String getComponentIcon(String uidType) {
        // Returns null for an unmapped or null uidType.
        return (String) uidTypeToIconMap.get(uidType);
    }

    /**
     * Gets the corresponding component name for a given type Id.
     *
     * @param uidType  the given type Id.
     * @return  the corresponding component name.
     */
    public static String getComponentName(String uidType) {
        return (String) uidTypeToNameMap.get(uidType);
    }
    
    /**
     * Gets the corresponding component name for a given type Id.  
     *
     * @param uidType  the given type Id.
     * @param locale the requested locale; currently ignored.
     * @return  the corresponding component name.
     */
    public static String getComponentName(String uidType, Locale locale) {
    	// locale is ignored
        return getComponentName(uidType);
    }


    /**
     * Gets the corresponding component name for a given <code>UniquelyIdentifiable</code>.
     *
     * @param ui  the given UniquelyIdentifiable.
     * @return  the corresponding component name.
     */
    public static String getComponentName(UniquelyIdentifiable ui) {
    	// A null ui is looked up as a null type and so yields null.
    	return getComponentName((ui != null) ? ui.getUIDType() : null);
    }
    
    /**
     * Gets the corresponding component name for a given <code>UniquelyIdentifiable</code>.  
     *
     * @param ui  the given UniquelyIdentifiable.
     * @param locale the requested locale; currently ignored.
     * @return  the corresponding component name.
     */
    public static String getComponentName(UniquelyIdentifiable ui, Locale locale) {
        return getComponentName((ui != null) ? ui.getUIDType() : null, locale);
    }
    
    /**
     * This method returns the name for a given UniquelyIdentifiable.
     *
     * @param   ui  the given UniquelyIdentifiable
     * @param   locale the requested locale; currently ignored.
     * @return  the name for a given UniquelyIdentifiable.
     */
    public static String getTitle(UniquelyIdentifiable ui, Locale locale) {
        // locale is ignored
        return getTitle(ui);                   
    }
    
    /**
     * This method returns the name for a given UniquelyIdentifiable object.
     *
     * @param   ui  the given UniquelyIdentifiable object
     * @return  the name for a given UniquelyIdentifiable object, or null if it is null or of an unknown type.
     */
    public static String getTitle(UniquelyIdentifiable ui) {
        // Dispatch is on the UIDType string, and each branch casts ui to the class that type
        // stands for. An object whose UIDType does not match its class fails with
        // ClassCastException. The constant-first equals calls keep a null UIDType from throwing,
        // so it falls through to the null return.
        String type = null;
        if (ui != null) {
        	type = ui.getUIDType();
        	// Modules
	        if ("Portlet".equals(type)) {
	            Portlet portlet = (Portlet)ui;
	            return portlet.getTitle();
	        }
	        else if ("PortletType".equals(type)) {
	            PortletType portletType = (PortletType)ui;
	            return portletType.getTitle();
	        }
	        else if ("PortletCategory".equals(type)) {
	            PortletCategory cat = (PortletCategory)ui;
	            return cat.getTitle();
	        }
        	else if ("Modules".equals(type)) { 
	            PortalBean bean = (PortalBean)ui;
	            return bean.getTitle();
	        }
	        else if ("Pages".equals(type)) { 
	            Page page = (Page)ui;
	            return page.getTitle();
	        }
	        else if ("Menus".equals(type)) {
	            MenuItem menuItem = (MenuItem)ui;
	            return menuItem.getTitle();
	        }
	        else if ("Style Types".equals(type) ||
	            "Secondary Page Types".equals(type)) {
	            Template template = (Template)ui;
	            return template.getTitle();
	        }
	        else if ("Styles".equals(type) ||
	        		 "Grids".equals(type) ||
	            	 "JSP Includes".equals(type) ||
	                 "System JSP Includes".equals(type) ||
	                 "Secondary Pages".equals(type) ||
	                 "System Grids".equals(type) || 
	                 "System Navigations".equals(type)) {
	            Style style = (Style)ui;
	            return style.getTitle();
	        }
	        else if ("Themes".equals(type)) {
	            Theme theme = (Theme)ui;
	            return theme.getTitle();
	        }
        	else if ("Sites".equals(type)) {
	            Site site = (Site)ui;
	            return site.getTitle();
	        }
	        else if ("ModuleTypes".equals(type)) {
	            PortalBeanDescriptor pbd = (PortalBeanDescriptor)ui;
	            return pbd.getTitle();
	        }
	        else if ("Languages".equals(type)) {
	            LocaleWrapper localeWrapper = (LocaleWrapper)ui;
	            // The locale argument is ignored, so a language's title is its locale's display
	            // name in the JVM default locale.
	            return localeWrapper.getLocale().getDisplayName();
	        }
	        // Categories
	        else if ("DisplayCategories".equals(type)) { 
	            // ui need not be a DisplayCategory; the title comes from the category the manager
	            // holds under ui's UID.
	            DisplayCategoryManager mgr = DisplayCategoryManager.getInstance();
	            DisplayCategory category = mgr.getCategoryByUID(ui.getUID());
	            return category.getTitle();
	        }
	        else if ("SharingLabels".equals(type) ||
	        		 "Categories".equals(type)) {
	            Category category = (Category)ui;
	            return category.getTitle();
	        }
        	// Users
        	else if ("epi:usergroup.standard".equals(type) ||
                	 "epi:usergroup.system.standard".equals(type) ||
                	 "epi:usergroup.system.everyone".equals(type) ||
                 	 "epi:usergroup.system.registered".equals(type) ||
                 	 "epi:usergroup.system.admin".equals(type)) {
	            try {
	                // A group's title is its "title" property. A group type without that property
	                // yields null instead of an exception.
	                return (String)((Entity)ui).getProperty("title");
	            }
	            catch (PropertyNotFoundException e) {
	                return null;
	            }
	        }
        	else if ("epi:user.standard".equals(type) || 
	                 "epi:user.guest".equals(type)) {
                return EntityUtils.getFullName((Entity)ui);
            }
        	// Server Console
        	else if ("SYSTEM_PERMISSIONABLE".equals(type)) {
        		// return constant key and resolve locale string in JSP
        		return "Server Console as Permissionable";
        	}
        	else if("SYSTEM_CONTEXT".equals(type)) {
        		// return constant key and resolve locale string in JSP
        		return "Server Console as AuthorizationContext";
        	}
            else if ("Segment".equals(type)) {
            		Segment segment = (Segment)ui;
            		return segment.getTitle();
            }
        
        }

        return null;
    }

    /**
     * This method returns the description for a given UniquelyIdentifiable
     *
     * @param   ui  the given UniquelyIdentifiable
     * @param   locale the requested locale; currently ignored.
     * @return  the description for a given UniquelyIdentifiable 
     */
    public static String getDescription(UniquelyIdentifiable ui, Locale locale) {
        // locale is ignored
        return getDescription(ui);
    }
    
    /**
     * This method returns the description for a given UniquelyIdentifiable object.
     *
     * @param   ui  the given UniquelyIdentifiable object
     * @return  the description for a given UniquelyIdentifiable object, or null if it is null or of an unknown type.
     */
    public static String getDescription(UniquelyIdentifiable ui) {
        String type = null;
        if (ui != null) {
        	type = ui.getUIDType();
        	// Modules
        	if ("Modules".equals(type)) { 
	            PortalBean bean = (PortalBean)ui;
	            return bean.getDescription();
        	} else
	        if ("Pages".equals(type)) { 
	            Page page = (Page)ui;
	            return page.getDescription();
	        } else
        	// Navigation Node
	        if ("Menus".equals(type) || 
	            "System Navigations".equals(type)) { // System Menus
	            MenuItem menuItem = (MenuItem)ui;
	            return menuItem.getDescription();
	        } else
	        // Plumbing Node
	        if ("Style Types".equals(type) || 
	            "Secondary Page Types".equals(type)) {
	            Template template = (Template)ui;
	            return template.getDescription();
	        } else
	        if ("Styles".equals(type) ||
	        	"Grids".equals(type) ||
	            "JSP Includes".equals(type) ||
	            "System JSP Includes".equals(type) ||
	            "System Grids".equals(type) ||
	            "Secondary Pages".equals(type)) {
	            Style style = (Style)ui;
	            return style.getDescription();
	        } else
	        if ("Themes".equals(type)) {
	            Theme theme = (Theme)ui;
	            return theme.getDescription();
	        } else
	        if ("Sites".equals(type)) {
	            Site site = (Site)ui;
	            return site.getDescription();
	        } else
	        if ("ModuleTypes".equals(type)) {
	            PortalBeanDescriptor pbd = (PortalBeanDescriptor)ui;
	            return pbd.getDescription();
	        } else
	        // Categories
	        if ("DisplayCategories".equals(type)) { 
	            DisplayCategoryManager mgr = DisplayCategoryManager.getInstance();
	            DisplayCategory category = mgr.getCategoryByUID(ui.getUID());
	            return category.getDescription();
	        } else
	        if ("SharingLabels".equals(type) || "Categories".equals(type)) {
	            Category category = (Category)ui;
	            return category.getDescription();
	        } else
        	// Users
	        if ("epi:usergroup.standard".equals(type)) {
	            try {
	                return (String)((Entity)ui).getProperty("description");
	            } catch (PropertyNotFoundException e) {
	                // A standard group type without a "description" property yields null instead
	                // of an exception.
	                return null;
	            }
	        }
	        else if ("Segment".equals(type)) {
        		Segment segment = (Segment)ui;
        		return segment.getDescription();
	        }
        }

        return null;
    }

    /**
     * This method returns the created date for a given UniquelyIdentifiable
     *
     * @param   ui    the given UniquelyIdentifiable
     * @param   locale the requested locale; currently ignored.
     * @return  the created date for a given UniquelyIdentifiable 
     */
    public static Date getCreatedDate(UniquelyIdentifiable ui, Locale locale) {
        // locale is ignored
        return getCreatedDate(ui);                         
    }
    
    /**
     * This method returns the created date field for a given UniquelyIdentifiable object.
     *
     * @param   ui  the given UniquelyIdentifiable object
     * @return  the createdDate field for a given UniquelyIdentifiable object, or null if there is none.
     */
    public static Date getCreatedDate(UniquelyIdentifiable ui) {
        String type = null;
        if (ui != null) {
        	type = ui.getUIDType();
        	if ("Modules".equals(type)) { 
	            PortalBean bean = (PortalBean)ui;
	            return bean.getCreatedDate();
        	} else
	        if ("Pages".equals(type)) { 
	            Page page = (Page)ui;
	            return page.getCreatedDate();
	        } else
        	// Navigation Node
	        if ("Menus".equals(type) || "System Navigations".equals(type)) {
                // Menus, Themes, Sites and ModuleTypes are answered with null before the Entity
                // branch below is ever reached.
                return null;
            } else
            // Plumbing Node
	        if ("Style Types".equals(type) || 
	            "Secondary Page Types".equals(type)) {
	            Template template = (Template)ui;
	            return template.getCreatedDate();
	        } else
	        if ("Styles".equals(type) || 
	        	"Grids".equals(type) ||
	            "JSP Includes".equals(type) ||
	            "System JSP Includes".equals(type) ||
	            "System Grids".equals(type) ||
	            "Secondary Pages".equals(type)) {
	            Style style = (Style)ui;
	            return style.getCreatedDate();
	        } else
	        if ("Themes".equals(type)) {
                return null;
            } else
            if ("Sites".equals(type)) {
	            return null;
	        } else
	        if ("ModuleTypes".equals(type)) {
	            return null;
	        } else
	        // Categories
	        if ("DisplayCategories".equals(type)) { 
	            DisplayCategoryManager mgr = DisplayCategoryManager.getInstance();
	            DisplayCategory category = mgr.getCategoryByUID(ui.getUID());
	            return category.getCreatedDate();
	        } else
	        // Users
	        if (ui instanceof Entity) {
	            Entity e = (Entity)ui;
	            EntityType et = e.getEntityType();                
	            String createdDateID = null;
	            EntityManager.getEntityManager(et.getID());
                // Only the entity type id "epi:user.standard" reads the user property id. Every
                // other entity type, including the guest user and all group types, reads the group
                // property id.
                if (et.getID().equals("epi:user.standard")) {
                    createdDateID = USER_ENTITY_CREATED_DATE_PROPERTY_ID;
                } else {
                    createdDateID = GROUP_ENTITY_CREATED_DATE_PROPERTY_ID;
                }
                // getProperty is not caught here and the method declares no checked exception. The
                // containsProperty guard is therefore what turns an entity type lacking the
                // created-date property into a null result instead of an exception.
                return (et.containsProperty(createdDateID) ? (Date)e.getProperty(createdDateID) : null);                   
	            
	        }
	        else if ("Segment".equals(type)) {
	            Segment segment = (Segment)ui;
	            return segment.getCreatedDate();
	        }
        }

        return null;
    }
    
    /**
     * This method determines if the given UniquelyIdentifiable has a "created" date field.
     *
     * @param   ui  the given UniquelyIdentifiable
     * @return  true if the given UniquelyIdentifiable has a "created" date field, and false otherwise.
     */
    public static boolean hasCreatedDateField(UniquelyIdentifiable ui) {
        // A null object has no created-date field.
        if (ui == null) {
            return false;
        } else {
            return hasCreatedDateField(ui.getUIDType());
        }
    }
    
    /**
     * This method determines if a UniquelyIdentifiable with the given UIDType has a "created" date field.
     *
     * @param   UIDType  the given UIDType
     * @return  true if a UniquelyIdentifiable with the given UIDType has a "created" date field, and false otherwise.
     */
    public static boolean hasCreatedDateField(String UIDType) {
        boolean hasField = false;

        if (UIDType != null) {
            // This list must stay in step with the types getCreatedDate reads a date from. Menus,
            // Themes, Sites and ModuleTypes report false to match the nulls returned there.
            if (UIDType.equals("Modules") ||
                UIDType.equals("Pages")  ||
                UIDType.equals("Styles") ||
                UIDType.equals("Grids") ||
                UIDType.equals("JSP Includes") ||
                UIDType.equals("System JSP Includes") ||
                UIDType.equals("System Grids") ||
                UIDType.equals("Style Types") ||
                UIDType.equals("Secondary Page Types") ||    
                UIDType.equals("Secondary Pages") ||
                UIDType.equals("DisplayCategories") ||
                UIDType.equals("Segment")) {
                hasField = true;
            } else if (UIDType.equals("epi:user.standard")) {
                // check to see if this entity's type has the created date field
                EntityType type;
                // Only the two standard entity types are checked, each against its current entity
                // type definition. Guest users and system groups report false here even though
                // getCreatedDate may return a date for them.
                EntityManager mgr = EntityManager.getEntityManager("epi:user.standard");
                type = mgr.getEntityType("epi:user.standard");
                hasField = (type.containsProperty(USER_ENTITY_CREATED_DATE_PROPERTY_ID));
            } else if (UIDType.equals("epi:usergroup.standard")) {
                // check to see if this entity's type has the created date field
                EntityType type;
                EntityManager mgr = EntityManager.getEntityManager("epi:usergroup.standard");
                type = mgr.getEntityType("epi:usergroup.standard");
                hasField = (type.containsProperty(GROUP_ENTITY_CREATED_DATE_PROPERTY_ID));
            }
        }
        
        return hasField;
    }
    
    /**
     * This method will set the title for a given UniquelyIdentifiable object.
     *
     * @param   ui  the given UniquelyIdentifiable object
     * @param   title  the title that should be applied to the UniquelyIdentifiable
     * @param   locale the requested locale; currently ignored.
     */
    public static void setTitle(UniquelyIdentifiable ui, String title, Locale locale) {
        // locale is ignored
        setTitle(ui, title);       
    }
    
    /**
     * This method will set the title for a given UniquelyIdentifiable object.
     *
     * @param   ui  the given UniquelyIdentifiable object
     * @param   title  the title that should be applied to the UniquelyIdentifiable
     * @return  the given object, or for a display category the stored category (null if the title was not accepted).
     */
    public static UniquelyIdentifiable setTitle(UniquelyIdentifiable ui, String title) {
        String type = null;
        if (ui != null) {
        	type = ui.getUIDType();
        	if ("Modules".equals(type)) { 
	            PortalBean bean = (PortalBean)ui;
	            bean.setTitle(title);
        	} else
	        if ("Pages".equals(type)) { 
	            Page page = (Page)ui;
	            page.setTitle(title);
	        } else
        	// Navigation Node
	        if ("Menus".equals(type) || "System Navigations".equals(type)) { // System Menu
	            MenuItem menuItem = (MenuItem)ui;
	            menuItem.setTitle(title);
	        } else
            // Plumbing Node
	        if ("Style Types".equals(type) || 
	            "Secondary Page Types".equals(type)) {
	            // Only SQLTemplate implementations take a title here. Any other template of these
	            // types is left unchanged but is still returned as though the title had been set.
	            if (ui instanceof SQLTemplate) {
                    SQLTemplate template = (SQLTemplate)ui;
                    template.setTitle(title);
	            }
	        } else
	        if ("Styles".equals(type) || 
	        	"Grids".equals(type) ||
	            "JSP Includes".equals(type) ||
	            "System JSP Includes".equals(type) ||
	            "System Grids".equals(type) ||
	            "Secondary Pages".equals(type)) {
                // Only SQLStyle implementations take a title; other styles of these types are left
                // unchanged without notice.
                if (ui instanceof SQLStyle) {
	                SQLStyle style = (SQLStyle)ui;
	                style.setTitle(title);
	            }
	        } else
	        if ("Themes".equals(type)) {
	            Theme theme = (Theme)ui;
	            theme.setTitle(title);
	        } else
	        if ("Sites".equals(type)) {
	            Site site = (Site)ui;
	            try {
                    site.setTitle(title);
                }
                catch (SiteException e) {
                    // The SiteException is logged and swallowed, so the caller gets ui back with
                    // no sign that the title was not applied.
                    LOG.error("ObjectUtils.setTitle: unable to set title on Site.", e);
                }
	        } else
	        // Categories
	        if ("DisplayCategories".equals(type)) { 
	            DisplayCategoryManager mgr = DisplayCategoryManager.getInstance();
                DisplayCategory category = mgr.getCategoryByUID(ui.getUID());
                // For display categories the title is set on the category the manager returns for
                // ui's UID, not on ui itself. That category is returned only when its setTitle
                // reports success, and null otherwise. Callers that go on to save or display the
                // object should use the return value rather than ui.
                return (category.setTitle(title) ? category : null);
	        } else
	        if ("SharingLabels".equals(type) || "Categories".equals(type)) {
	            Category category = (Category)ui;
                try {
                    category.setTitle(title);
                }
                catch (CategoryNameSpaceException e) {
                    // A rejected title is logged and swallowed; the method still returns ui. The
                    // log text says Sharing Label for plain categories too.
                    LOG.error("ObjectUtils.setTitle: unable to set title on Sharing Label.", e);
                }
	        }
	        else if ("Segment".equals(type)) {
	            Segment segment = (Segment)ui;
	            segment.setTitle(title);
	        }
        }
        // For every type except display categories the given object is returned. This includes
        // null, unknown types and skipped implementations, where nothing was changed.
        return ui;
    }

        
    /**
     * This method will set the description for a given UniquelyIdentifiable object.
     *
     * @param   ui           the given UniquelyIdentifiable object
     * @param   description  the description that should be applied to the UniquelyIdentifiable
     * @param   locale       the requested locale; currently ignored.
     */
    public static void setDescription(UniquelyIdentifiable ui, String description, Locale locale) {
        // locale is ignored
        setDescription(ui, description);              
    }

    /**
     * This method will set the description for a given UniquelyIdentifiable object.
     *
     * @param   ui           the given UniquelyIdentifiable object
     * @param   description  the description that should be applied to the UniquelyIdentifiable
     */
    public static void setDescription(UniquelyIdentifiable ui, String description) {
        String type = null;
        if (ui != null) {
        	type = ui.getUIDType();
        	if ("Modules".equals(type)) { 
	            PortalBean bean = (PortalBean)ui;
	            bean.setDescription(description);
        	} else
	        if ("Pages".equals(type)) { 
	            Page page = (Page)ui;
	            page.setDescription(description);
	        } else
        	// Navigation Node
	        if ("Menus".equals(type) || "System Navigations".equals(type)) { // System Menu
	            MenuItem menuItem = (MenuItem)ui;
	            menuItem.setDescription(description);
	        } else
            // Plumbing Node
	        if ("Style Types".equals(type) || 
	            "Secondary Page Types".equals(type)) {
	            // A template of these types that is not an SQLTemplate keeps its old description
	            // without notice.
	            if (ui instanceof SQLTemplate) {
                    SQLTemplate template = (SQLTemplate)ui;
                    template.setDescription(description);
	            }
	        } else
	        if ("Styles".equals(type) || 
	        	"Grids".equals(type) ||
	            "JSP Includes".equals(type) ||
	            "System JSP Includes".equals(type) ||
	            "System Grids".equals(type) ||
	            "Secondary Pages".equals(type)) {
                if (ui instanceof SQLStyle) {
	                SQLStyle style = (SQLStyle)ui;
	                style.setDescription(description);
	            }
	        } else
	        if ("Themes".equals(type)) {
	            Theme theme = (Theme)ui;
	            theme.setDescription(description);
	        } else
	        if ("Sites".equals(type)) {
	            Site site = (Site)ui;
	            try {
                    site.setDescription(description);
                }
                catch (SiteException e) {
                    LOG.error ("ObjectUtils.setDescription: unable to set description on Site.", e);
                }
	        } else
	        // Categories
	        if ("DisplayCategories".equals(type)) { 
	            DisplayCategoryManager mgr = DisplayCategoryManager.getInstance();
                DisplayCategory category = mgr.getCategoryByUID(ui.getUID());
	            // The description goes onto the manager's category for ui's UID. Unlike setTitle,
	            // no success or failure is reported.
	            category.setDescription(description);
	        } else
	        if ("SharingLabels".equals(type) || "Categories".equals(type)) {
	            Category category = (Category)ui;
	            try {
                    category.setDescription(description);
                }
                catch (CategoryNameSpaceException e) {
                    LOG.error ("ObjectUtils.setDescription: unable to set description on Sharing Label.", e);
                }
	        }
	        else if ("Segment".equals(type)) {
        		Segment segment = (Segment)ui;
        		segment.setDescription(description);
	        }
        }
    }
    
    /**
     * This method will save the attributes (mainly title/description) of the UniquelyIdentifiable object being
     * currently managed.
     *
     * @param   ui  the UniquelyIdentifiable object being edited/created
     * @throws  ErrorException if the UniquelyIdentifiable cannot be saved.
     */
    public static void save(UniquelyIdentifiable ui) throws ErrorException {
        String type = null;
        if (ui != null) {
        	type = ui.getUIDType();
        	if ("Modules".equals(type)) { 
	            PortalBean bean = (PortalBean)ui;
	            try {
                    bean.save();
                }
                catch (PortalBeanPersistificationException e) {
	                // Only the message of the underlying exception is carried into ErrorException;
	                // the original exception and its stack trace are not kept. The other
	                // rethrowing branches below do the same.
	                throw new ErrorException (e.getMessage());
                }
        	} else
	        if ("Pages".equals(type)) { 
	            Page page = (Page)ui;
	            page.save();
	        } else
        	// Navigation Node
	        if ("Menus".equals(type) || "System Navigations".equals(type)) { // System Menu
	            // Menus are saved through Menu, not MenuItem, so an object of these types must
	            // implement Menu to be saved.
	            Menu menu = (Menu)ui;
                try {
	                menu.save();
	            }
                catch (MenuException e) {
                    throw new ErrorException (e.getMessage());
                }
	        } else
            // Plumbing Node
	        if ("Style Types".equals(type) || 
	            "Secondary Page Types".equals(type)) {
	            // A template of these types that is not an SQLTemplate is skipped without saving
	            // and without an error.
	            if (ui instanceof SQLTemplate) {
                    SQLTemplate template = (SQLTemplate)ui;
                    try {
	                    template.save();
	                }
	                catch (TemplateStoreException e) {
	                    throw new ErrorException (e.getMessage());
	                }
	            }
	        } else
	        if ("Styles".equals(type) || 
	        	"Grids".equals(type) ||
	            "JSP Includes".equals(type) ||
	            "System JSP Includes".equals(type) ||
	            "System Grids".equals(type) ||
	            "Secondary Pages".equals(type)) {
                if (ui instanceof SQLStyle) {
	                SQLStyle style = (SQLStyle)ui;
	                try {
	                    style.save();
	                }
	                catch (TemplateStoreException e) {
	                    throw new ErrorException (e.getMessage());
	                }
	            }
	        } else
	        if ("Themes".equals(type)) {
	            Theme theme = (Theme)ui;
	            try {
                    theme.save();
                }
                catch (ThemeException e) {
                    throw new ErrorException (e.getMessage());
                }
	        } else
	        // Categories
	        if ("DisplayCategories".equals(type)) { 
			    DisplayCategoryManager mgr = DisplayCategoryManager.getInstance();
                // The category saved is the one the manager holds for ui's UID, which is also
                // where setTitle and setDescription apply their changes.
                DisplayCategory category = mgr.getCategoryByUID(ui.getUID());
	            try {
                    category.save();
                }
                catch (CategoryStoreException e) {
	                throw new ErrorException (e.getMessage());
                }
	        } else	        
        	// Users
	        if (ui instanceof Entity) {
	            try {
                    ((Entity)ui).save();
                }
                catch (EntityManagementException e) {
	                throw new ErrorException (e.getMessage());
                }
	        }
	        else if ("SharingLabels".equals(type) || "Categories".equals(type)) {
	            Category category = (Category)ui;
	            try {
                    category.save();
                }
                catch (CategoryNotFoundException e) {
                    // A category that cannot be saved is logged and reported to the caller as an
                    // ErrorException.
                    LOG.error("ObjectUtils:save:Sharing Label e="+e.getMessage());
                    throw new ErrorException (e.getMessage());
                }
	        }
	        else if ("Segment".equals(type)) {
	            Segment segment = (Segment)ui;
	            try {
		            SegmentManager.getInstance().saveSegment(segment);
                }
                catch (SegmentException cpe) {
                    // As with categories, a segment save failure is logged and rethrown.
                    LOG.error("ObjectUtils:save:Segment e="+cpe.getMessage());
                    throw new ErrorException (cpe.getMessage());
                }
	        }

        }
    }
    
    /**
     * This method will delete the UniquelyIdentifiable object being currently managed.
     *
     * @param   ui  the UniquelyIdentifiable
     * @throws  ErrorException if the UniquelyIdentifiable cannot be deleted.
     */
    public static void delete(UniquelyIdentifiable ui) throws ErrorException {
        if (ui != null) {
	        try {
	        	// Deletion goes through the UID registry by UID for every type, so no per-type
	        	// branching is needed. A null ui is ignored without error.
	        	UIDRegistry.getInstance().deleteObjectFromUID(ui.getUID());
	        }
	        catch (UIDException uie) {
	            throw new ErrorException (uie.getMessage());
	        }
        }
    }
    
    /**
     * This method determines if objects of a given type are eligible for recursive sharing.
     *
     * @param   type  the given type
     * @return  whether objects of a certain type are eligible for virtual recursive sharing.
     */
    public static boolean isRecursivelySharable(String type) {
        // null and any type not listed return false. The explicit false branches restate that
        // default, so removing one changes nothing, but adding a true entry requires a branch.
        if (type != null) {    
			if ("Modules".equals(type)) { 
		        return false;
			} else
            if ("ModuleTypes".equals(type)) {
                return false;
            } else
	        if ("Pages".equals(type)) { 
	            return true;
	        } else
			// Navigation Node
	        if ("Menus".equals(type) || "System Navigations".equals(type)) { 
	            return true;
	        } else
	        // Plumbing Node
	        if ("Style Types".equals(type) || 
	            "Secondary Page Types".equals(type)) {
	            return true;
	        } else
	        if ("Styles".equals(type) || 
	        	"Grids".equals(type) ||
	            "JSP Includes".equals(type) ||
	            "System JSP Includes".equals(type) ||
	            "System Grids".equals(type) ||
	            "Secondary Pages".equals(type)) {
	            return false;
	        } else
	        if ("Themes".equals(type)) {
	            return true;
	        } else
	        if ("Sites".equals(type)) {
	            return true;
	        } else
	        // Special Entry Types
	        if ("PermissionWrapper".equals(type) || "Languages".equals(type)) {
	            return false;
	        } else
	        // Categories
	        if ("DisplayCategories".equals(type)) { 
	            return false;
	        } else
	        // User groups
	        if ("epi:usergroup.standard".equals(type) || "epi:usergroup.system.standard".equals(type)) {
	            return false;
	        } else
	        if ("Segment".equals(type)) {
	            return false;
	        }
        }
        
        return false;
    }
    
    /**
     * This method gets the Authorization space associated with a given UIDType.
     *
     * @param   type  the given UIDType
     * @return  the Authorization space associated with a given UIDType.
     */
    public static AuthorizationSpace getAuthorizationSpaceForUIDType(String type) {
        if (type != null) {
            AuthorizationManager authMan = AuthorizationManager.getAuthorizationManager();
            try {
				if ("Modules".equals(type)) { 
				    return authMan.getAuthorizationSpace("module");
				} else
		        if ("ModuleTypes".equals(type)) {
	                return authMan.getAuthorizationSpace("module_type");
		        } else
				if ("Portlet".equals(type)) {
				    // Portlets and portlet types share the spaces used for modules and module
				    // types.
				    return authMan.getAuthorizationSpace("module");
				} else
		        if ("PortletType".equals(type)) {
	                return authMan.getAuthorizationSpace("module_type");
		        } else
				if ("Pages".equals(type)) { 
				    return authMan.getAuthorizationSpace("page");
				} else
				// Navigation Node
				if ("Menus".equals(type) || "System Navigations".equals(type)) { 
	                return authMan.getAuthorizationSpace("menu_item");
				} else
		        // Plumbing Node
				if ("Style Types".equals(type) || 
				    "Secondary Page Types".equals(type)) {
					return authMan.getAuthorizationSpace("style_type");
				} else
				if ("Styles".equals(type) || 
					"JSP Includes".equals(type) ||
					"System JSP Includes".equals(type) ||
					"System Grids".equals(type) ||
					"Grids".equals(type) ||
					"Secondary Pages".equals(type)) {
				    return authMan.getAuthorizationSpace("style");
				} else
				if ("Themes".equals(type)) {
				    return authMan.getAuthorizationSpace("theme");
				} else
				if ("Sites".equals(type)) {
				    return authMan.getAuthorizationSpace("site");
				} else
				// Special Entry Types
				if ("PermissionWrapper".equals(type) || "Languages".equals(type)) {
	                // PermissionWrapper shares the language space with Languages.
	                return authMan.getAuthorizationSpace("language");	
				} else
				// Categories
				if ("DisplayCategories".equals(type)) { 
				    // Display categories have no authorization space; this null is
				    // indistinguishable from the one returned for an unknown type.
				    return null;
				} else
				// User groups
				if ("epi:usergroup.standard".equals(type) || "epi:usergroup.system.standard".equals(type)) {
	                return authMan.getAuthorizationSpace("user_group");        
				} else // Admin Component
		        if ("Admin Component".equals(type)) {
	                return authMan.getAuthorizationSpace("admin_component");	
		        } else
		        if (AuthorizationDictionary.SYSTEM_PERMISSIONABLE.getUIDType().equals(type)) {
		            return authMan.getAuthorizationSpace("system");	
		        } 
			} 
            catch (AuthorizationException e) {
				// A failed lookup is logged and null is returned, so callers cannot tell a failure
				// from a type that has no space.
				LOG.error("auth space exception:"+e.getMessage());
			}
        }
		return null;
    }

}
