/*
 * Applies permissions recorded under a fixed category URL to a component once that component
 * exists. The entry method finds the root child titled with the component's UID. It resolves each
 * item inside that child's sub-categories through the UID registry into either an authorization
 * context or principals. It grants every principal the component's "enabled" permission in that
 * context. After that it deletes the component's category, and deletes the root once no children
 * remain. `getRootCategory` obtains the root through the creating call with autosave on, while the
 * private lookup only reads an existing one.
 */
package com.ixrotia.conversion;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.Permission;
import com.ixrotia.authorization.Principal;
import com.ixrotia.category.Category;
import com.ixrotia.category.CategoryException;
import com.ixrotia.category.CategoryItem;
import com.ixrotia.category.CategoryManager;
import com.ixrotia.category.CategoryNotFoundException;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.site.Site;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.admin.external.component.Component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Conversion which searches for and applies any recorded historical permissions to components
 */
public class PluginPermissisonApplicationConversion
{
    /**
     * The logger is built from the class literal, so it does not go through `classForName`.
     */
    private static final LogWrapper LOG = new LogWrapper(com.ixrotia.conversion.PluginPermissisonApplicationConversion.class, "com.ixrotia.conversion");

    /**
     * Root category holding one child category per component UID.
     */
    private static final String ROOT_CATEGORY_URL = "epicategory://com/ixrotia/portalbeans/admin_permissions/";

    /**
     * If a set of historical permissions is available for the given component, apply them now.  The legacy
     * permission data is organized like so in categories:
     * root level: categories whose title is the UID of a component
     * second level: categories, each holding an authorization context and zero or more principals.
     * For the matching component category, every principal of each second level category is granted the
     * component's enabled permission in that category's context, and the component category is deleted afterwards.
     * @param component the component for which permissions may be applied
     */
   public static void applyPermissionsToComponent(Component component)
   {
        String replacingComponentUID = component.getUID();
        LOG.debug("[PluginPermissisonApplicationConversion] Looking for historical permissions for component " + replacingComponentUID);
        // Null means no category exists at the root URL, so there is nothing to apply and nothing
        // to clean up.
        Category rootCategory = getRootCategoryIfExists();//retrieve the root category
        if (rootCategory != null)//we have some legacy authz info!
        {
            if (rootCategory.hasChildNamed(replacingComponentUID)) //this component has legacy authz
            {
                LOG.debug("[PluginPermissisonApplicationConversion] Attempting historical permission application for component " + replacingComponentUID);
                // `hasChildNamed` only confirms a match exists. The loop still scans children by
                // title because it needs the `Category` object itself.
                Collection componentCategories = rootCategory.getChildCategories();
                Iterator componentCategoryIter = componentCategories.iterator();
                search_for_component:
                while (componentCategoryIter.hasNext())
                {
                    Category componentCategory = (Category)componentCategoryIter.next();
                    if (componentCategory.getTitle().equals(replacingComponentUID))
                    {
                        try
                        {
                            AuthorizationManager authMan = AuthorizationManager.getAuthorizationManager();
                            UIDRegistry uidRegistry = UIDRegistry.getInstance();
                            // Only the "enabled" permission of the "std" space is granted,
                            // whatever was originally recorded.
                            AuthorizationSpace componentSpace = component.getAuthorizationSpace("std");
                            Permission componentEnabledPermission = componentSpace.getPermissionByID("enabled");
                            AuthorizationContext systemContext = AuthorizationDictionary.SYSTEM_CONTEXT;
                            // When the shared system context is null, this component category is
                            // left in place and the search moves on to the next child.
                            if (systemContext == null)
                            {
                                LOG.warning("[PluginPermissisonApplicationConversion] System Context could not be found when applying permissions to component " + replacingComponentUID + ", so its permissions will be skipped.");
                                continue search_for_component;
                            }
                            Collection contextCategories = componentCategory.getChildCategories();
                            Iterator contextCategoryIterator = contextCategories.iterator();
                            while (contextCategoryIterator.hasNext())
                            {
                                Category contextCategory = (Category)contextCategoryIterator.next();
                                // Capacity is the item count, the most principals this category
                                // can hold.
                                List principalList = new ArrayList(contextCategory.size());
                                AuthorizationContext ctx = null;
                                for (Iterator iter = contextCategory.iterator(); iter.hasNext();)
                                {
                                    CategoryItem item = (CategoryItem)iter.next();
                                    // Each item is resolved from its UID and type. If several
                                    // resolve to contexts, the last one wins. Every other object
                                    // goes into the principal list and is cast to `Principal` when
                                    // granted.
                                    Object registeredObject = uidRegistry.getObjectFromUIDandType(item.getUID(), item.getUIDType());
                                    if (registeredObject instanceof AuthorizationContext)
                                    {
                                        ctx = (AuthorizationContext)registeredObject;
                                    } else
                                    {
                                        principalList.add(registeredObject);
                                    }
                                }//we have our legacy permission info, so apply it now
                                // A category with no context grants nothing but does not stop the
                                // others. The component category is still deleted afterwards.
                                if(ctx == null){
                                        LOG.error("[PluginPermissisonApplicationConversion] Permission application for component " + replacingComponentUID + " in context " + contextCategory.getTitle() + " failed due to lack of content.");
                                }else{
                                if (ctx instanceof Site)
                                {
                                        LOG.debug("[PluginPermissisonApplicationConversion] Attempting permission application for component " + replacingComponentUID + " in site context " + ((Site)ctx).getTitle());                                } else
                                {
                                        LOG.debug("[PluginPermissisonApplicationConversion] Attempting permission application for component " + replacingComponentUID + " in context " + ctx.getUID());
                                }
                                for (Iterator iter = principalList.iterator(); iter.hasNext();)
                                {
                                    // An `AuthorizationException` here abandons the remaining
                                    // grants. It also skips the delete below, so the component
                                    // category stays for a later call.
                                    authMan.grant(component, (Principal)iter.next(), componentEnabledPermission, ctx);
                                }
                                }
                            }
                            // The delete happens only after every context category was processed
                            // without an authorization or UID exception.
                            componentCategory.delete();
                            LOG.info("[PluginPermissisonApplicationConversion] Successfully applied migrated permissions to component " + replacingComponentUID );
                            // Leaves the search after the first successful component category, so
                            // later children with the same title are not applied.
                            break search_for_component;
                        }catch (AuthorizationException authezException)
                        {
                            // After either caught exception, the scan continues with the remaining
                            // children and the root cleanup still runs.
                            LOG.warning("[PluginPermissisonApplicationConversion] Authorization issue when applying permissions to component " + replacingComponentUID + ", so its permissions will be skipped.", authezException);
                        }catch (UIDException uidException)
                        {
                            LOG.warning("[PluginPermissisonApplicationConversion] UID lookup issue when applying permissions to component " + replacingComponentUID + ", so its permissions will be skipped.", uidException);
                        }
                    }
                }
            }
            //cleanup the root category if it is empty.
            rootCategory = getRootCategoryIfExists();
            if (!rootCategory.hasChildren())
                rootCategory.delete();
        }else{
            LOG.debug("[PluginPermissisonApplicationConversion] Permission application for component " + replacingComponentUID + " skipped as there are no historical permissions recorded.");
        }
    }

    /**
     * The root is obtained through `createCategoryFromURL` rather than the lookup used below.
     * Autosave is turned on, and `CategoryException` propagates to the caller.
     */
    public static Category getRootCategory()
        throws CategoryException
    {
        CategoryManager catMan = CategoryManager.getInstance();
        Category cat = null;
        cat = catMan.createCategoryFromURL(ROOT_CATEGORY_URL);
        cat.setAutoSave(true);
        return cat;
    }

    /**
     * `CategoryNotFoundException` becomes null here, which callers use as "no recorded
     * permissions".
     */
    private static Category getRootCategoryIfExists()
    {
        CategoryManager catMan = CategoryManager.getInstance();
        Category cat = null;
        try{
        cat = catMan.getCategoryFromURL(ROOT_CATEGORY_URL);
        }catch(CategoryNotFoundException cfe){
        	cat = null;
        }
        return cat;
    }

     
    /**
     * This wraps `Class.forName`, rethrowing a missing class as `NoClassDefFoundError`.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
