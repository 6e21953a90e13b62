/*
 * Writes one "site" element per visited Site into the inherited fragment of the inherited
 * document, with its children in a fixed order. Most Site properties become a child element
 * holding the value as text. site-default-locale is written only when LocaleManager reports a
 * default set for that site, and zombie and exclusive-menu-mode are empty marker elements present
 * only when their flag is true. A my-pages element always holds a display-category-list with one
 * display-category per exportable portlet category ID for the site. The created date is formatted
 * with the inherited dateFormat().
 */
package com.ixrotia.site;

import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.i18n.locale.LocaleManager;
import com.ixrotia.mypage.internal.MyPageManager;
import com.garderen.portal.portlet.management.external.deployment.XMLPortletCategoryExporter;

import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Generates an XML representation of Site objects
 */
public class DOMGenerator extends com.ixrotia.deployment.DOMGenerator {

    /**
     * Element names of the generated XML; changing a value changes the format this class produces.
     */
    public static final String SITE_LIST_NODE = "site-list";
    public static final String SITE_NODE = "site";
    public static final String UID_NODE = "uid";
    public static final String MAIN_REPOSITORY_UID_NODE = "main-repository-uid";
    public static final String SHARED_REPOSITORY_UID_NODE = "shared-repository-uid";
    public static final String MENU_UID_NODE = "menu-uid";
    public static final String REQUIRED_MENU_UID_NODE = "required-menu-uid";
    public static final String REQUIRED_MENU_POSITION_NODE = "required-menu-position";
    public static final String ADMIN_GROUP_UID_NODE = "admin-group-uid";
    public static final String NEW_USERS_GROUP_UID_NODE = "new-users-group-uid";
    public static final String SELF_REGISTERED_GROUP_UID_NODE = "self-registered-group-uid";
    public static final String SETTINGS_UID_NODE = "settings-uid";
    public static final String TITLE_NODE = "title";
    public static final String DNS_NAME_NODE = "dns-name";
    public static final String ZOMBIE_NODE = "zombie";
    public static final String DESCRIPTION_NODE = "description";
    public static final String EXCLUSIVE_MENU_MODE_NODE = "exclusive-menu-mode";
    public static final String GROUP_PRECEDENCE_UID_NODE = "group-precedence-uid";
    public static final String SITE_DEFAULT_LOCALE = "site-default-locale";
    public static final String TYPE_NODE = "type";
    public static final String CREATED_DATE_NODE = "created-date";
    public static final String MY_PAGES_NODE = "my-pages";
    public static final String DISPLAY_CATEGORY_LIST_NODE = "display-category-list";
    public static final String DISPLAY_CATEGORY_NODE = "display-category";
    public static final String DISPLAY_CATEGORY_UID_NODE = "display-category-uid";
    public static final String DISPLAY_CATEGORY_SITE_UID_NODE = "display-category-site-uid";
    
    /**
     * Creates a DOMGenerator with a specified DOM Document
     * @param document The document to generate into
     * @param logger The DeploymentLogger to use
     */
    public DOMGenerator(Document document, DeploymentLogger logger) {
        super(document, logger);
    }
    
    /**
     * Visits the specified site.
     * This involves adding site sub-element for the specified site, 
     * with children for site attributes.
     * @param site The Site to visit
     */
    public void visitSite(Site site) {
        // The site element is attached to the fragment first and filled afterwards, so its
        // children appear in exactly the order the steps below run.
        Element node = document.createElement(SITE_NODE);
        fragment.appendChild(node);
        
        Element child = document.createElement(UID_NODE);
        child.appendChild(document.createTextNode(site.getUID()));
        node.appendChild(child);
        
        child = document.createElement(MAIN_REPOSITORY_UID_NODE);
        child.appendChild(document.createTextNode(site.getMainRepositoryUID()));
        node.appendChild(child);
        
        child = document.createElement(SHARED_REPOSITORY_UID_NODE);
        child.appendChild(document.createTextNode(site.getSharedRepositoryUID()));
        node.appendChild(child);
        
        child = document.createElement(MENU_UID_NODE);
        child.appendChild(document.createTextNode(site.getMenuUID()));
        node.appendChild(child);
        
        child = document.createElement(REQUIRED_MENU_UID_NODE);
        child.appendChild(document.createTextNode(site.getRequiredMenuUID()));
        node.appendChild(child);
        
        child = document.createElement(REQUIRED_MENU_POSITION_NODE);
        // The int position is written as decimal text, for example 3 becomes "3".
        String requiredMenuPosition = 
            Integer.toString(site.getRequiredMenuPosition());
        child.appendChild(document.createTextNode(requiredMenuPosition));
        node.appendChild(child);
        
        child = document.createElement(ADMIN_GROUP_UID_NODE);
        child.appendChild(document.createTextNode(site.getAdminGroupUID()));
        node.appendChild(child);
        
        child = document.createElement(NEW_USERS_GROUP_UID_NODE);
        String newUsersGroupUID = site.getNewUsersGroupUID();
        child.appendChild(document.createTextNode(newUsersGroupUID));
        node.appendChild(child);
        
        child = document.createElement(SELF_REGISTERED_GROUP_UID_NODE);
        String selfRegisteredGroup = site.getSelfRegisteredGroupUID();
        child.appendChild(document.createTextNode(selfRegisteredGroup));
        node.appendChild(child);
        
        child = document.createElement(SETTINGS_UID_NODE);
        child.appendChild(document.createTextNode(site.getSettingsUID()));
        node.appendChild(child);
        
        child = document.createElement(TITLE_NODE);
        child.appendChild(document.createTextNode(site.getTitle()));
        node.appendChild(child);
        
        child = document.createElement(DNS_NAME_NODE);
        child.appendChild(document.createTextNode(site.getDNSName()));
        node.appendChild(child);
        
        LocaleManager localeManager = LocaleManager.getInstance();
        // Written only when a default locale was explicitly set for this site UID, so a site
        // without one produces no such element.
        if (localeManager.hasSetDefaultLocale(site.getUID())) {
            child = document.createElement(SITE_DEFAULT_LOCALE);
            String defaultLocale = site.getDefaultLocale().toString();
            child.appendChild(document.createTextNode(defaultLocale));
            node.appendChild(child);
        }
        
        // Presence of the empty element means true; absence means false.
        if (site.isZombie()) {
            child = document.createElement(ZOMBIE_NODE);
            node.appendChild(child);
        }
        
        child = document.createElement(DESCRIPTION_NODE);
        child.appendChild(document.createTextNode(site.getDescription()));
        node.appendChild(child);

        // Same marker convention as zombie: an empty element only when the flag is true.
        if (site.isExclusiveMenuMode()) {
            child = document.createElement(EXCLUSIVE_MENU_MODE_NODE);
            node.appendChild(child);
        }
        
        child = document.createElement(GROUP_PRECEDENCE_UID_NODE);
        child.appendChild(document.createTextNode(site.getGroupPrecedenceUID()));
        node.appendChild(child);
        
        // my-pages and its display-category-list are always written, even when the site has no
        // categories.
        Element pages = document.createElement(MY_PAGES_NODE);
        node.appendChild(pages);
        Element displayCategoryList = document.createElement(DISPLAY_CATEGORY_LIST_NODE);
        pages.appendChild(displayCategoryList);
        String cPageID = MyPageManager.getInstance()
            .getIDForDisplayCategories();
        Set displayCategoryUIDs = null;
        Exception error = null;
        // The category IDs are looked up from the display-categories page ID supplied by
        // MyPageManager, together with this site's UID.
        displayCategoryUIDs = 
            XMLPortletCategoryExporter.getExportablePortletCategoryIDs(
                cPageID, site.getUID());
        Iterator itr = displayCategoryUIDs.iterator();
        while (itr.hasNext()) {
            // Each ID becomes its own display-category element holding a display-category-uid
            // child with the ID as text.
            String categoryUID = (String)itr.next();
            Element displayCategory = 
                document.createElement(DISPLAY_CATEGORY_NODE);
            displayCategoryList.appendChild(displayCategory);
            child = document.createElement(DISPLAY_CATEGORY_UID_NODE);
            child.appendChild(document.createTextNode(categoryUID));
            displayCategory.appendChild(child);
        }
        // type and created-date come after my-pages, keeping the fixed child order.
        child = document.createElement(TYPE_NODE);
        child.appendChild(document.createTextNode(site.getType()));
        node.appendChild(child);
        
        child = document.createElement(CREATED_DATE_NODE);
        String createdDate = dateFormat().format(site.getCreatedDate());
        child.appendChild(document.createTextNode(createdDate));
        node.appendChild(child);
    }
}
