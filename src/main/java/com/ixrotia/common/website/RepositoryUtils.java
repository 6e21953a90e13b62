/*
 * Static helpers that find, count and unshare content items held in site repositories, site shared
 * repositories and the system shared repository. getRepositoryItems is the main dispatcher. In
 * site context it reads a system category of the site's main repository. In any other context it
 * asks the manager that owns the item type for every instance. getStyleCount, getModuleCount and
 * getUsers call it and then filter or expand what it returns. The sharing checks ask a Site for
 * its inbound or outbound shares, and removeItemsFromSystemSharedRepository walks from a shared
 * element back to its owning site's outbound share to unshare it. The only shared state is the
 * logger, the cached Class object and a static list of accepted item types that the static
 * initializer fills.
 */
package com.ixrotia.common.website;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.category.Category;
import com.ixrotia.category.CategoryException;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.filter.HiddenObjectFilter;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityQueryManager;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityType;
import com.ixrotia.navigation.Menu;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.navigation.MenuManager;
import com.ixrotia.navigation.MenuUtils;
import com.ixrotia.page.PageManager;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.ixrotia.portalbeans.PortalBeanManager;
import com.ixrotia.repository.CannotCreateRepositoryException;
import com.ixrotia.repository.CannotLoadRepositoryElementReferenceException;
import com.ixrotia.repository.ChildCollector;
import com.ixrotia.repository.RecursivelyShareableRepositoryElement;
import com.ixrotia.repository.Repository;
import com.ixrotia.repository.RepositoryElement;
import com.ixrotia.repository.RepositoryElementReference;
import com.ixrotia.repository.RepositoryException;
import com.ixrotia.repository.RepositoryManager;
import com.ixrotia.repository.ShareableRepositoryElement;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteManager;
import com.ixrotia.site.SiteShare;
import com.ixrotia.template.Style;
import com.ixrotia.template.Template;
import com.ixrotia.template.TemplateManager;
import com.ixrotia.template.TemplateStoreException;
import com.ixrotia.template.TemplateUtils;
import com.ixrotia.template.ThemeManager;
import com.ixrotia.template.sqltemplatemanager.SQLTemplateManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.PortletField;
import com.garderen.portal.portlet.management.external.PortletManager;
import com.garderen.portal.portlet.management.external.PortletTypeManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Every member is static and no instance state exists, so the public constructor only produces an
 * empty object.
 */
public class RepositoryUtils
{

    /**
     * repositoryUtilsClass has no initializer, so it is still null when this initializer runs.
     * loadClass then resolves the class by name and stores it, and that assignment is kept for
     * later reads of the field.
     */
    private static final LogWrapper LOG = new LogWrapper(RepositoryUtils.repositoryUtilsClass==null ? (RepositoryUtils.repositoryUtilsClass = loadClass("com.ixrotia.common.website.RepositoryUtils")) : RepositoryUtils.repositoryUtilsClass, "com.ixrotia.common.website");
    public static final String WSUI_DESCRIPTOR_ID = "com.ixrotia.wsui.Manager";
    public static final String MWS_DESCRIPTOR_ID = "com.ixrotia.mws.Tool";
    public static final String REPOSITORY_MANAGER_DESCRIPTOR_ID = "com.ixrotia.contentmanagement.IxrotiaContentManager";
    public static final String CONTENT_LOADER_DESCRIPTOR_ID = "com.ixrotia.contentmanagement.BulkUploader";
    /**
     * Holds the item types that getItemsFromSiteRepository accepts, matched with case-sensitive
     * equals through List.contains. The static initializer adds exactly 12 names, so the initial
     * capacity of 12 never has to grow.
     */
    private static final List GET_ITEMS_FROM_SITE_REPOSITORY_SUPPORTED_UID_TYPES = new ArrayList(12);
    /**
     * Package-private cache for this class's Class object, filled lazily the first time the LOG
     * initializer runs.
     */
    static Class repositoryUtilsClass;

    public RepositoryUtils()
    {
    }

    /**
     * Reads the system category named itemType from the site's main repository and copies its
     * uniquely identifiable objects into a new LinkedList. If the category is absent, or it has no
     * collection, the method returns an empty list instead of failing.
     */
    public static List getItemsFromSiteRepository(String itemType, Site site)
        throws RepositoryException
    {
        List items = new LinkedList();
        // The type check runs before the null-site check. For example, a call with "Menus" and a
        // null site reports the invalid uidType, not the null site. Both IllegalArgumentExceptions
        // are thrown outside the try block, so they reach the caller unwrapped.
        if(!GET_ITEMS_FROM_SITE_REPOSITORY_SUPPORTED_UID_TYPES.contains(itemType))
            throw new IllegalArgumentException((new StringBuffer()).append("RepositoryUtils.getItemsFromSiteRepository: uidType [").append(itemType).append("] is invalid").toString());
        if(site == null)
            throw new IllegalArgumentException("RepositoryUtils.getItemsFromSiteRepository: site parameter cannot be null");
        try
        {
            Repository siteRepository = site.getMainRepository();
            Category itemCat = siteRepository.getSystemCategory(itemType);
            Collection itemCol = null;
            // getSystemCategory can return null when the repository has no category of that type,
            // so each step is guarded before addAll.
            if(itemCat != null)
                itemCol = itemCat.getUniquelyIdentifiables();
            if(itemCol != null)
                items.addAll(itemCol);
            return items;
        }
        catch(Exception e)
        {
            // The catch takes Exception, so runtime failures inside the lookup are also rethrown
            // as a RepositoryException with the original as its cause.
            throw new RepositoryException(e);
        }
    }

    public static Collection getAllChildShareableRepositoryElements(ShareableRepositoryElement item)
    {
        // Builds a ChildCollector for the item with its flag set to true and returns whatever
        // collection it gathers. Nothing is copied or filtered here.
        return (new ChildCollector(item, true)).getChildren();
    }

    /**
     * Works like getItemsFromSiteRepository but takes the repository directly, returns an
     * ArrayList and does not check itemType against the supported list. Only CategoryException is
     * declared, and a null repository fails with a NullPointerException at the getSystemCategory
     * call.
     */
    public static List getItemsFromRepository(String itemType, Repository repository)
        throws CategoryException
    {
        List items = new ArrayList();
        Category itemCat = repository.getSystemCategory(itemType);
        Collection itemCol = null;
        if(itemCat != null)
            itemCol = itemCat.getUniquelyIdentifiables();
        if(itemCol != null)
            items.addAll(itemCol);
        return items;
    }

    /**
     * Resolves the site from its UID through UIDRegistry and gathers itemType from the site's
     * shared repository. When asked, it also gathers from the system shared repository. UID,
     * category and settings failures are turned into IllegalArgumentException carrying only the
     * original message, so the cause chain is lost.
     */
    public static List getItemsFromSiteSharedRepository(String itemType, String siteUID, boolean includeSystemSharedRepository)
        throws RepositoryException
    {
        if(itemType == null)
            throw new IllegalArgumentException("RepositoryUtils.getItemsFromSiteSharedRepository: itemType paramter was null!");
        if(siteUID == null)
            throw new IllegalArgumentException("RepositoryUtils.getItemsFromSiteSharedRepository: siteUID parameter was null!");
        List items = new LinkedList();
        Site site = null;
        try
        {
            // The registry result is cast to Site, so a UID that names some other kind of object
            // fails with a ClassCastException rather than one of the caught exceptions.
            site = (Site)UIDRegistry.getInstance().getObjectFromUID(siteUID);
            Repository siteSharedRepository = site.getSharedRepository();
            items.addAll(getItemsFromRepository(itemType, siteSharedRepository));
            // System-shared items are appended after the site's shared items. Nothing removes
            // duplicates, so an element present in both repositories appears twice.
            if(includeSystemSharedRepository)
            {
                Repository systemSharedRepository = RepositoryManager.getInstance().getSystemSharedRepository();
                items.addAll(getItemsFromRepository(itemType, systemSharedRepository));
            }
        }
        catch(UIDException e)
        {
            throw new IllegalArgumentException((new StringBuffer()).append("RepositoryUtils.getItemsFromSiteSharedRepository: e:").append(e.getMessage()).toString());
        }
        catch(CategoryException e)
        {
            throw new IllegalArgumentException((new StringBuffer()).append("RepositoryUtils.getItemsFromSiteSharedRepository: e:").append(e.getMessage()).toString());
        }
        catch(SettingsException e)
        {
            throw new IllegalArgumentException((new StringBuffer()).append("RepositoryUtils.getItemsFromSiteSharedRepository: e:").append(e.getMessage()).toString());
        }
        return items;
    }

    /**
     * Scans every site of type "enduser" and keeps those whose main repository contains the item,
     * in the order the site manager returns them.
     */
    public static List getSitesContainingItem(RepositoryElement item)
    {
        List sites = new LinkedList();
        Site site = null;
        try
        {
            Iterator allSites = SiteManager.getInstance().getAllSitesByType("enduser").iterator();
            while(allSites.hasNext()) 
            {
                site = (Site)allSites.next();
                if(site.getMainRepository().contains(item))
                    sites.add(site);
            }
        }
        catch(SiteException se)
        {
            LOG.error("RepositoryUtils.getSitesContainingItem: Unable to get list of all Sites from system.", se);
            // On failure the partial result is cleared, so callers get either every matching site
            // or an empty list, never a prefix of the scan.
            sites.clear();
        }
        catch(UIDException uide)
        {
            LOG.error((new StringBuffer()).append("RepositoryUtils.getSitesContainingItem: Unable to get shared Repository for Site, ").append(site.getTitle()).append(".").toString(), uide);
            // As in the branch above, any sites already found are dropped so the failure is
            // reported as an empty result.
            sites.clear();
        }
        return sites;
    }

    /**
     * Counts the styles that belong to templateUID across every UID type the template supports,
     * fetching each type's items through getRepositoryItems with the given site and context. For
     * example, if the template supports "Styles" and "Grids" in system context, and 3 styles of
     * all ui-element templates plus 0 grid styles carry this templateUID, the result is 3. An
     * unknown template yields 0.
     */
    public static int getStyleCount(String templateUID, Site site, String context)
    {
        int count = 0;
        Template template = TemplateManager.getInstance().getTemplateByID(templateUID);
        if(template != null)
            try
            {
                // A null site gives a null siteUID. This works only outside site context, where
                // getRepositoryItems never reads siteUID.
                String siteUID = site == null ? null : site.getUID();
                Style style = null;
                for(Iterator types = template.getSupportedUIDTypes().iterator(); types.hasNext();)
                    for(Iterator styles = getRepositoryItems((String)types.next(), siteUID, context).iterator(); styles.hasNext();)
                    {
                        style = (Style)styles.next();
                        // Each item is cast to Style and compared with equals against the
                        // requested UID, so the match is exact and case-sensitive.
                        if(style.getTemplateUID().equals(templateUID))
                            count++;
                    }

            }
            catch(RepositoryException re)
            {
                // A repository failure is logged and the count reached so far is returned, so the
                // value can be partial rather than an error.
                LOG.error("RepositoryUtils.getStyleCount: Unable to get list of Styles.", re);
            }
        return count;
    }

    /**
     * Looks up the menu by ID and returns 0 when no such menu exists; otherwise it delegates to
     * the recursive overload.
     */
    public static int getMenuItemCount(String menuUID)
    {
        int count = 0;
        Menu menu = MenuManager.getInstance().getMenuByID(menuUID);
        if(menu == null)
            return count;
        else
            return getMenuItemCount(menu);
    }

    /**
     * Walks the menu's items depth-first, counting printing elements and descending into every
     * item that is itself a menu.
     */
    private static int getMenuItemCount(Menu menu)
    {
        int count = 0;
        for(Enumeration menuItems = menu.getMenuItems(); menuItems.hasMoreElements();)
        {
            MenuItem menuItem = (MenuItem)menuItems.nextElement();
            if(MenuUtils.isPrintingElement(menuItem))
                count++;
            // This is a separate test, not an else branch. An item that is both a printing element
            // and a menu counts once for itself and then again for each printing element under it.
            if(MenuUtils.isMenu(menuItem))
                count += getMenuItemCount((Menu)menuItem);
        }

        return count;
    }

    /**
     * Resolves the module type from its UID, takes its descriptor ID and counts the modules whose
     * descriptor ID equals it. "Modules" is not in the site-repository supported list, but
     * getRepositoryItems does not consult that list.
     */
    public static int getModuleCount(String pbdUID, Site site, String context)
    {
        int count = 0;
        try
        {
            PortalBeanDescriptor pbd = (PortalBeanDescriptor)UIDRegistry.getInstance().getObjectFromUID(pbdUID);
            String descriptorID = pbd.getDescriptorID();
            String siteUID = site == null ? null : site.getUID();
            for(Iterator mods = getRepositoryItems("Modules", siteUID, context).iterator(); mods.hasNext();)
            {
                PortalBean module = (PortalBean)mods.next();
                if(module.getDescriptorID().equals(descriptorID))
                    count++;
            }

        }
        catch(UIDException uide)
        {
            // A UID failure happens before the loop, so this path always returns 0.
            LOG.error((new StringBuffer()).append("RepositoryUtils.getModuleCount: Unable to retrieve Module Type for UID, ").append(pbdUID).append(".").toString(), uide);
        }
        catch(RepositoryException re)
        {
            // A failure while listing modules is logged and the count so far is returned.
            LOG.error("RepositoryUtils.getModuleCount: Unable to get list of Modules.", re);
        }
        return count;
    }

    /**
     * Central lookup for items of one type. The context is validated first. "SharingLabels" is
     * answered in every context from the system shared repository's user categories. In site
     * context, any itemType is read from the site main repository's system category, and a missing
     * category gives an empty list. In other contexts each known type maps to its own manager, and
     * an unknown type throws RepositoryException.
     */
    public static List getRepositoryItems(String itemType, String siteUID, String context)
        throws RepositoryException
    {
        List items = new LinkedList();
        Site site = null;
        if(!ContextUtils.isValidContext(context))
            throw new IllegalArgumentException((new StringBuffer()).append("RepositoryUtils.getRepositoryItems: invalid context parameter, ").append(context).append(".").toString());
        // This check comes before the context branch, so sharing labels never depend on siteUID or
        // on the site.
        if("SharingLabels".equals(itemType))
        {
            items = getSharingLabels();
        } else
        {
            if("epi_context_site".equals(context))
            {
                site = SiteManager.getInstance().getSite(siteUID);
                // A missing site is reported as IllegalArgumentException, not RepositoryException,
                // so callers that catch only RepositoryException will not see it.
                if(site == null)
                    throw new IllegalArgumentException((new StringBuffer()).append("RepositoryUtils.getRepositoryItems: context was SITE_CONTEXT, but no Site was found for siteUID, ").append(siteUID).append(".").toString());
                try
                {
                    Repository siteRepository = site.getMainRepository();
                    Category itemCat = siteRepository.getSystemCategory(itemType);
                    Collection itemCol = null;
                    if(itemCat != null)
                        itemCol = itemCat.getUniquelyIdentifiables();
                    if(itemCol != null)
                        items.addAll(itemCol);
                }
                catch(UIDException uide)
                {
                    throw new RepositoryException(uide);
                }
                catch(CategoryException ce)
                {
                    throw new RepositoryException(ce);
                }
            } else
            {
                // Every non-site branch fills this temporary collection, and a single addAll
                // copies it into items at the end. A branch that throws therefore leaves items
                // untouched.
                Collection allItems = new LinkedList();
                if("Menus".equals(itemType))
                {
                    MenuManager mgr = MenuManager.getInstance();
                    // The add sits in the for-loop update clause, so each element is collected as
                    // the loop advances and the loop body is empty. The same pattern recurs in the
                    // branches below.
                    for(Enumeration e = mgr.getAllSharedMenus(); e.hasMoreElements(); allItems.add(e.nextElement()));
                } else
                if("Modules".equals(itemType))
                {
                    Enumeration e = PortalBeanManager.getBeans(false);
                    while(e.hasMoreElements()) 
                        allItems.add(e.nextElement());
                } else
                if("Pages".equals(itemType))
                {
                    PageManager mgr = PageManager.getInstance();
                    for(Enumeration e = mgr.getPages(); e.hasMoreElements(); allItems.add(e.nextElement()));
                } else
                if("Sites".equals(itemType))
                {
                    try
                    {
                        SiteManager mgr = SiteManager.getInstance();
                        Collection sites = mgr.getAllSitesByType("enduser");
                        allItems.addAll(sites);
                    }
                    catch(SiteException e)
                    {
                        throw new RepositoryException(e);
                    }
                } else
                if("Styles".equals(itemType))
                {
                    TemplateManager mgr = TemplateManager.getInstance();
                    // Styles are gathered only when the template manager is the SQL
                    // implementation. With any other manager this branch returns an empty list
                    // without reporting anything.
                    if(mgr instanceof SQLTemplateManager)
                    {
                        SQLTemplateManager sqlMgr = (SQLTemplateManager)mgr;
                        Template template = null;
                        Enumeration styles = null;
                        // Collects the styles of every template of type "templatetype_ui_element".
                        // "Style Types" returns those same templates themselves rather than their
                        // styles.
                        for(Enumeration templates = sqlMgr.getAllSQLTemplatesByType("templatetype_ui_element"); templates.hasMoreElements();)
                        {
                            template = (Template)templates.nextElement();
                            for(styles = template.getAllStyles(); styles.hasMoreElements(); allItems.add(styles.nextElement()));
                        }

                    }
                } else
                if("Grids".equals(itemType))
                {
                    try
                    {
                        // Grids are the styles of the single default grid template. A template
                        // store failure is rethrown with only its message.
                        Template gridTemplate = TemplateUtils.getDefaultGridTemplate();
                        for(Enumeration styles = gridTemplate.getAllStyles(); styles.hasMoreElements(); allItems.add(styles.nextElement()));
                    }
                    catch(TemplateStoreException tse)
                    {
                        throw new RepositoryException((new StringBuffer()).append("RepositoryUtils.getRepositoryItems: Unable to retrieve default Grid Style Type: ").append(tse.getMessage()).toString());
                    }
                } else
                if("JSP Includes".equals(itemType))
                {
                    try
                    {
                        // JSP Includes are the styles of the default JSP include template,
                        // obtained and reported the same way as Grids.
                        Template jspIncludeTemplate = TemplateUtils.getDefaultJspIncludeTemplate();
                        for(Enumeration styles = jspIncludeTemplate.getAllStyles(); styles.hasMoreElements(); allItems.add(styles.nextElement()));
                    }
                    catch(TemplateStoreException tse)
                    {
                        throw new RepositoryException((new StringBuffer()).append("RepositoryUtils.getRepositoryItems: Unable to retrieve default JSP Include Style Type: ").append(tse.getMessage()).toString());
                    }
                } else
                if("Secondary Pages".equals(itemType))
                {
                    TemplateManager mgr = TemplateManager.getInstance();
                    if(mgr instanceof SQLTemplateManager)
                    {
                        SQLTemplateManager sqlMgr = (SQLTemplateManager)mgr;
                        Template template = null;
                        Enumeration styles = null;
                        // Secondary pages are the styles of every
                        // "templatetype_page_content_include" template. "Secondary Page Types"
                        // below returns those templates themselves.
                        for(Enumeration templates = sqlMgr.getAllSQLTemplatesByType("templatetype_page_content_include"); templates.hasMoreElements();)
                        {
                            template = (Template)templates.nextElement();
                            for(styles = template.getAllStyles(); styles.hasMoreElements(); allItems.add(styles.nextElement()));
                        }

                    }
                } else
                if("Style Types".equals(itemType))
                {
                    TemplateManager mgr = TemplateManager.getInstance();
                    if(mgr instanceof SQLTemplateManager)
                    {
                        SQLTemplateManager sqlMgr = (SQLTemplateManager)mgr;
                        for(Enumeration e = sqlMgr.getAllSQLTemplatesByType("templatetype_ui_element"); e.hasMoreElements(); allItems.add(e.nextElement()));
                    }
                } else
                if("Secondary Page Types".equals(itemType))
                {
                    TemplateManager mgr = TemplateManager.getInstance();
                    if(mgr instanceof SQLTemplateManager)
                    {
                        SQLTemplateManager sqlMgr = (SQLTemplateManager)mgr;
                        for(Enumeration e = sqlMgr.getAllSQLTemplatesByType("templatetype_page_content_include"); e.hasMoreElements(); allItems.add(e.nextElement()));
                    }
                } else
                if("Themes".equals(itemType))
                {
                    ThemeManager mgr = ThemeManager.getInstance();
                    for(Enumeration e = mgr.getAllThemes(); e.hasMoreElements(); allItems.add(e.nextElement()));
                } else
                if("PortletType".equals(itemType))
                {
                    PortletTypeManager portletTypeManager = PortletTypeManager.getInstance();
                    PagedIterator portletTypeIterator = null;
                    try
                    {
                        // The lister is asked for the infinite page size, so reading only the
                        // first page below relies on that page holding the whole list.
                        portletTypeIterator = portletTypeManager.getPortletTypeList(null, false, null, PagedIterator.INFINITE_PAGE_SIZE);
                    }
                    catch(ListGeneratorException lgenex)
                    {
                        throw new RepositoryException(lgenex);
                    }
                    if(portletTypeIterator.hasNextPage())
                    {
                        List portletTypeList = portletTypeIterator.nextPage();
                        allItems.addAll(portletTypeList);
                    }
                } else
                if("epi:usergroup.standard".equals(itemType))
                {
                    try
                    {
                        // Groups come from an entity query for every entity of this type. The
                        // system-standard branch below differs only in the entity type string.
                        EntityManager em = EntityManager.getEntityManager("epi:usergroup.standard");
                        EntityType groupEntityType = em.getEntityType("epi:usergroup.standard");
                        EntityQueryManager eqm = em.getQueryManager(groupEntityType);
                        EntityQueryResults groupsFound = eqm.getAllEntitiesOfType(groupEntityType);
                        while(groupsFound.hasNext()) 
                            allItems.add(groupsFound.next());
                    }
                    catch(EntityManagementException e)
                    {
                        throw new RepositoryException(e);
                    }
                } else
                if("epi:usergroup.system.standard".equals(itemType))
                {
                    try
                    {
                        EntityManager em = EntityManager.getEntityManager("epi:usergroup.system.standard");
                        EntityType groupEntityType = em.getEntityType("epi:usergroup.system.standard");
                        EntityQueryManager eqm = em.getQueryManager(groupEntityType);
                        EntityQueryResults groupsFound = eqm.getAllEntitiesOfType(groupEntityType);
                        while(groupsFound.hasNext()) 
                            allItems.add(groupsFound.next());
                    }
                    catch(EntityManagementException e)
                    {
                        throw new RepositoryException(e);
                    }
                } else
                if("Portlet".equals(itemType))
                {
                    // This branch catches any Exception, not only checked repository errors, and
                    // wraps it in RepositoryException.
                    try
                    {
                        PortletManager mgr = PortletManager.getInstance();
                        Collection filters = new HashSet();
                        filters.add(new HiddenObjectFilter());
                        // Portlets are listed by the TITLE field name with a HiddenObjectFilter in
                        // the filter set.
                        PagedIterator pager = mgr.getPortletLister().getList(PortletField.TITLE.getName(), true, filters, PagedIterator.INFINITE_PAGE_SIZE);
                        // A null pager or one with no pages leaves the result empty instead of
                        // failing.
                        if(pager != null && pager.hasNextPage())
                            allItems.addAll(pager.nextPage());
                    }
                    catch(Exception e)
                    {
                        throw new RepositoryException(e);
                    }
                } else
                if("PortletType".equals(itemType))
                {
                    try
                    {
                        PortletTypeManager mgr = PortletTypeManager.getInstance();
                        Collection filters = new HashSet();
                        filters.add(new HiddenObjectFilter());
                        PagedIterator pager = mgr.getPortletTypeLister().getList(PortletField.TITLE.getName(), true, filters, PagedIterator.INFINITE_PAGE_SIZE);
                        if(pager != null && pager.hasNextPage())
                            allItems.addAll(pager.nextPage());
                    }
                    catch(Exception e)
                    {
                        throw new RepositoryException(e);
                    }
                } else
                {
                    // Types without a branch fail here. "MenuItems" is accepted by
                    // getItemsFromSiteRepository and works in site context, but outside site
                    // context it ends up here.
                    throw new RepositoryException((new StringBuffer()).append("RepositoryUtils.getRepositoryItems: invalid itemType parameter, ").append(itemType).append(".").toString());
                }
                items.addAll(allItems);
            }
        }
        return items;
    }

    /**
     * Builds the users an entity may deal with by expanding groups into their members. Users are
     * collected in a HashSet, so a user found in several groups appears once, and the returned
     * ArrayList follows HashSet iteration order.
     */
    public static List getUsers(Entity entity, Site site, String context, boolean filterByVisibility)
    {
        Set users = new HashSet();
        // Visibility filtering needs an entity to check permissions for, and site context needs a
        // site, so both combinations are rejected up front.
        if(filterByVisibility && entity == null)
            throw new IllegalArgumentException("RepositoryUtils.getUsers: filterByVisibility was true, but entity parameter was null.");
        if("epi_context_site".equals(context) && site == null)
            throw new IllegalArgumentException("RepositoryUtils.getUsers: context was SITE_CONTEXT but site parameter was null.");
        List groups = new LinkedList();
        // A system admin in site context gets the members of the site's standard groups plus its
        // admin group. Outside site context the admin gets every user in the system.
        if(EntityUtils.isSystemAdminUser(entity))
        {
            if("epi_context_site".equals(context))
            {
                try
                {
                    groups.addAll(getRepositoryItems("epi:usergroup.standard", site.getUID(), context));
                }
                catch(RepositoryException re)
                {
                    LOG.error((new StringBuffer()).append("RepositoryUtils.getUsers: Unable to retrieve list of Group Entities from Site, ").append(site.getTitle()).append(".").toString(), re);
                    // Clearing drops any groups gathered so far, so the lookup failure gives an
                    // empty group set rather than a partial one.
                    groups.clear();
                }
                try
                {
                    groups.add(site.getAdminGroup());
                }
                catch(UIDException uide)
                {
                    LOG.error((new StringBuffer()).append("RepositoryUtils.getUsers: Unable to retrieve Site Admin Group from Site, ").append(site.getTitle()).append(".").toString(), uide);
                    // This clear also discards the standard groups fetched just before, so an
                    // admin-group failure leaves no groups to expand.
                    groups.clear();
                }
                Iterator i = groups.iterator();
                while(i.hasNext()) 
                {
                    // The false argument is passed unchanged to EntityUtils.getUsersFromGroup for
                    // every group.
                    users.addAll(EntityUtils.getUsersFromGroup((Entity)i.next(), false));
                }
            } else
            {
                users.addAll(EntityUtils.getAllUsers());
            }
        } else
        {
            if("epi_context_site".equals(context))
            {
                try
                {
                    // For a non-admin, site context gathers the same site groups as in the admin
                    // branch.
                    groups.addAll(getRepositoryItems("epi:usergroup.standard", site.getUID(), context));
                }
                catch(RepositoryException re)
                {
                    LOG.error((new StringBuffer()).append("RepositoryUtils.getUsers: Unable to retrieve list of Group Entities from Site, ").append(site.getTitle()).append(".").toString(), re);
                    groups.clear();
                }
                try
                {
                    groups.add(site.getAdminGroup());
                }
                catch(UIDException uide)
                {
                    LOG.error((new StringBuffer()).append("RepositoryUtils.getUsers: Unable to retrieve Site Admin Group from Site, ").append(site.getTitle()).append(".").toString(), uide);
                    groups.clear();
                }
            } else
            {
                try
                {
                    // The system context is passed explicitly with a null siteUID, so the group
                    // list comes from the entity query branch of getRepositoryItems whatever
                    // context the caller gave.
                    groups.addAll(getRepositoryItems("epi:usergroup.standard", null, "epi_context_system"));
                }
                catch(RepositoryException re)
                {
                    LOG.error("RepositoryUtils.getUsers: Unable to retrieve list of all Groups in system.", re);
                    groups.clear();
                }
                try
                {
                    groups.addAll(getRepositoryItems("epi:usergroup.system.standard", null, "epi_context_system"));
                }
                catch(RepositoryException re)
                {
                    LOG.error("RepositoryUtils.getUsers: Unable to retrieve list of all Site Admin Groups in system.", re);
                    // A failure on the system-standard groups clears the standard groups added
                    // just before as well.
                    groups.clear();
                }
            }
            if(filterByVisibility)
            {
                Entity group = null;
                // Visibility is always checked in the system authorization context with the
                // "visible" permission, whatever context the caller passed.
                AuthorizationContext ctx = AuthorizationDictionary.SYSTEM_CONTEXT;
                String visibilePermID = "visible";
                Iterator i = groups.iterator();
                // The do-while(true) with a break on an exhausted iterator behaves like a plain
                // while loop over the groups.
                do
                {
                    if(!i.hasNext())
                        break;
                    group = (Entity)i.next();
                    // Each group is cast to Permissionable for the check. Only members of groups
                    // the entity may see are added.
                    if(AuthorizationUtils.isAuthorized((Permissionable)group, entity, ctx, visibilePermID))
                        users.addAll(EntityUtils.getUsersFromGroup(group, false));
                } while(true);
            }
        }
        return new ArrayList(users);
    }


    /**
     * Returns the user categories of the system shared repository, copied into a new LinkedList.
     * The messages name getRepositoryItems because that is where sharing labels are requested, and
     * each rethrow keeps only the original message.
     */
    public static List getSharingLabels() throws RepositoryException {
      List allItems = new LinkedList();

      RepositoryManager rm;
      Repository systemSharing;
      Collection collection;
      Category label;

      try {

        rm = RepositoryManager.getInstance();
        systemSharing = rm.getSystemSharedRepository();
        collection = systemSharing.getUserCategories();

      } catch (SettingsException e) {

	throw new RepositoryException((new StringBuffer()).append("RepositoryUtils.getRepositoryItems: SettingsException getting Sharing Labels:").append(e.getMessage()).toString());

      } catch (UIDException e) {

	throw new RepositoryException((new StringBuffer()).append("RepositoryUtils.getRepositoryItems: UIDException getting Sharing Labels:").append(e.getMessage()).toString());

      } catch (CategoryException e) {
	
	throw new RepositoryException((new StringBuffer()).append("RepositoryUtils.getRepositoryItems: CategoryException getting Sharing Labels:").append(e.getMessage()).toString());

      }

      for (Iterator iterator = collection.iterator(); iterator.hasNext(); ) {

	// Every element is cast to Category, so a non-category entry fails with a ClassCastException.
	label = (Category) iterator.next();
	allItems.add(label);

      }

      return allItems;
    }


    /**
     * True when the item has at least one inbound site share or inbound system site share in this
     * site. Because of short-circuit OR, system shares are built only when no site share exists.
     */
    public static boolean isSharedIn(String itemUID, Site site)
    {
        if(itemUID == null)
            throw new IllegalArgumentException("RepositoryUtils.isSharedIn: itemUID parameter was null");
        if(site == null)
            throw new IllegalArgumentException("RepositoryUtils.isSharedIn: site parameter was null");
        try
        {
            return !site.buildInboundSiteShares(itemUID).isEmpty() || !site.buildInboundSystemSiteShares(itemUID).isEmpty();
        }
        catch(SiteException ex)
        {
            // A SiteException is reported as false, so a failed lookup looks the same as an item
            // that is not shared.
            return false;
        }
    }

    /**
     * Outbound mirror of isSharedIn, with the same short-circuit order and the same false on
     * SiteException.
     */
    public static boolean isSharedOut(String itemUID, Site site)
    {
        if(itemUID == null)
            throw new IllegalArgumentException("RepositoryUtils.isSharedOut: itemUID parameter was null");
        if(site == null)
            throw new IllegalArgumentException("RepositoryUtils.isSharedOut: site parameter was null");
        try
        {
            return !site.buildOutboundSiteShares(itemUID).isEmpty() || !site.buildOutboundSystemSiteShares(itemUID).isEmpty();
        }
        catch(SiteException ex)
        {
            return false;
        }
    }

    /**
     * Scans every repository except this site's main, this site's shared and the system shared
     * repository. It returns true as soon as one of them contains itemUID.
     */
    public static boolean isUsedInOtherSites(String itemUID, Site site)
        throws RepositoryException
    {
        if(itemUID == null)
            throw new IllegalArgumentException("RepositoryUtils.isUsedInOtherSite: itemUID parameter was null");
        if(site == null)
            throw new IllegalArgumentException("RepositoryUtils.isUsedInOtherSite: site parameter was null");
        boolean isUsed = false;
        try
        {
            RepositoryManager rm = RepositoryManager.getInstance();
            // !isUsed in the loop condition stops the scan at the first hit. Without it, a later
            // repository's false result would overwrite the true from the assignment below.
            for(Iterator i = rm.getAllRepositories().iterator(); i.hasNext() && !isUsed;)
            {
                Repository r = (Repository)i.next();
                // The site's two repositories and the system shared repository are fetched again
                // for each repository in the loop.
                if(!r.equals(site.getMainRepository()) && !r.equals(site.getSharedRepository()) && !r.equals(rm.getSystemSharedRepository()))
                    isUsed = r.contains(itemUID);
            }

        }
        catch(Exception e)
        {
            // Any failure, checked or runtime, is rethrown with the original exception's toString
            // in the message and no cause attached.
            throw new RepositoryException((new StringBuffer()).append("RepositoryUtils.isUsedInOtherSite: ").append(e).toString());
        }
        return isUsed;
    }

    public static boolean isUsedInAnySite(String itemUID)
    {
        SiteManager siteManager = SiteManager.getInstance();
        // Delegates the whole check to the site manager.
        return siteManager.isUsedInAnySite(itemUID);
    }

    /**
     * Returns the system shared repository's contents as a collection. Each checked failure is
     * logged and rethrown as a RepositoryException carrying only the message.
     */
    public static Collection getSystemSharedRepositoryElements()
        throws RepositoryException
    {
        try
        {
            RepositoryManager rm = RepositoryManager.getInstance();
            Repository ssr = rm.getSystemSharedRepository();
            return ssr.toCollection();
        }
        catch(CannotCreateRepositoryException e)
        {
            LOG.error((new StringBuffer()).append("RepositoryUtils:getSystemSharedRepositoryElements:CannotCreateRepositoryException:").append(e.getMessage()).toString());
            throw new RepositoryException(e.getMessage());
        }
        catch(CannotLoadRepositoryElementReferenceException e)
        {
            LOG.error((new StringBuffer()).append("RepositoryUtils:getSystemSharedRepositoryElements:CannotLoadRepositoryElementReferenceException:").append(e.getMessage()).toString());
            throw new RepositoryException(e.getMessage());
        }
        catch(SettingsException e)
        {
            LOG.error((new StringBuffer()).append("RepositoryUtils:getSystemSharedRepositoryElements:SettingsException:").append(e.getMessage()).toString());
            throw new RepositoryException(e.getMessage());
        }
        catch(UIDException e)
        {
            LOG.error((new StringBuffer()).append("RepositoryUtils:getSystemSharedRepositoryElements:UIDException:").append(e.getMessage()).toString());
            throw new RepositoryException(e.getMessage());
        }
    }

    /**
     * For each ID, the method takes the first inbound shared element of the system shared
     * repository and the site owning that element's source repository. It then takes that site's
     * first outbound system share for the ID and unshares it. Only the first reference and the
     * first share are handled per ID. A thrown exception stops the remaining IDs, while unshares
     * already done stay in effect.
     */
    public static void removeItemsFromSystemSharedRepository(List itemIDList)
        throws RepositoryException
    {
        Iterator ids = itemIDList.iterator();
        // The initial true is never used, because each item sets recursive from its own element
        // before unsharing.
        boolean recursive = true;
        try
        {
            RepositoryManager rm = RepositoryManager.getInstance();
            Repository ssr = rm.getSystemSharedRepository();
            do
            {
                if(!ids.hasNext())
                    break;
                String id = (String)ids.next();
                Collection c = ssr.getInboundSharedElements(id);
                // The collection is turned into an array only to take its first element, or null
                // when it is empty.
                Object objects[] = c.toArray();
                // items without an inbound reference or share are skipped
                RepositoryElementReference rer = objects.length > 0 ? (RepositoryElementReference)objects[0] : null;
                if(rer == null)
                    continue;
                Repository repository = rer.getSource();
                SiteManager sm = SiteManager.getInstance();
                Site site = sm.getSiteForRepository(repository);
                // An element whose source repository belongs to no site is skipped without an
                // error.
                if(site == null)
                    continue;
                Collection shares = site.buildOutboundSystemSiteShares(id);
                Object shareArray[] = shares.toArray();
                SiteShare siteShare = shareArray.length > 0 ? (SiteShare)shareArray[0] : null;
                if(siteShare == null)
                    continue;
                // Elements that can be shared recursively are unshared recursively. All other
                // elements are unshared with recursive set to false.
                recursive = rer.getRepositoryElement() instanceof RecursivelyShareableRepositoryElement;
                siteShare.unshare(recursive);
            } while(true);
        }
        catch(CannotCreateRepositoryException e)
        {
            LOG.error((new StringBuffer()).append("RepositoryUtils:removeItemsFromSystemSharedRepository:CannotCreateRepositoryException:").append(e.getMessage()).toString());
            throw new RepositoryException(e.getMessage());
        }
        catch(SettingsException e)
        {
            LOG.error((new StringBuffer()).append("RepositoryUtils:removeItemsFromSystemSharedRepository:SettingsException:").append(e.getMessage()).toString());
            throw new RepositoryException(e.getMessage());
        }
        catch(UIDException e)
        {
            LOG.error((new StringBuffer()).append("RepositoryUtils:removeItemsFromSystemSharedRepository:UIDException:").append(e.getMessage()).toString());
            throw new RepositoryException(e.getMessage());
        }
        catch(SiteException e)
        {
            LOG.error((new StringBuffer()).append("RepositoryUtils:removeItemsFromSystemSharedRepository:SiteException:").append(e.getMessage()).toString());
            throw new RepositoryException(e.getMessage());
        }
    }

    /**
     * Fills the supported-type list once at class load. Order does not matter because the list is
     * only searched with contains.
     */
    static
    {
        GET_ITEMS_FROM_SITE_REPOSITORY_SUPPORTED_UID_TYPES.add("Portlet");
        GET_ITEMS_FROM_SITE_REPOSITORY_SUPPORTED_UID_TYPES.add("PortletType");
        GET_ITEMS_FROM_SITE_REPOSITORY_SUPPORTED_UID_TYPES.add("Pages");
        GET_ITEMS_FROM_SITE_REPOSITORY_SUPPORTED_UID_TYPES.add("Secondary Pages");
        GET_ITEMS_FROM_SITE_REPOSITORY_SUPPORTED_UID_TYPES.add("Secondary Page Types");
        GET_ITEMS_FROM_SITE_REPOSITORY_SUPPORTED_UID_TYPES.add("JSP Includes");
        GET_ITEMS_FROM_SITE_REPOSITORY_SUPPORTED_UID_TYPES.add("Grids");
        GET_ITEMS_FROM_SITE_REPOSITORY_SUPPORTED_UID_TYPES.add("Themes");
        GET_ITEMS_FROM_SITE_REPOSITORY_SUPPORTED_UID_TYPES.add("Styles");
        GET_ITEMS_FROM_SITE_REPOSITORY_SUPPORTED_UID_TYPES.add("Style Types");
        GET_ITEMS_FROM_SITE_REPOSITORY_SUPPORTED_UID_TYPES.add("MenuItems");
        GET_ITEMS_FROM_SITE_REPOSITORY_SUPPORTED_UID_TYPES.add("epi:usergroup.standard");

    }



    
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error. A checked
     * exception could not be thrown from the LOG field initializer that calls this method.
     */
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
