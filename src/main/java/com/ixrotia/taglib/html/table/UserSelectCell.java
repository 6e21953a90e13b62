/*
 * Decides, for each user row in a selectable list, whether the current user gets a selection
 * checkbox. System administrators always do. Anyone else does only if they are authorized, in the
 * cell's context and permission collection, over at least one standard or system user group that
 * the listed user belongs to. Any exception during the check is logged, and the checkbox is
 * hidden.
 */
package com.ixrotia.taglib.html.table;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.PermissionCollection;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.website.AuthorizationUtils;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityType;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * used with a list of users to ensure that the current user
 * can even select the user listed
 */
public class UserSelectCell extends PermissionableSelectCell
{
    private static final LogWrapper LOG = new LogWrapper(UserSelectCell.cachedClass == null ? (UserSelectCell.cachedClass = loadClass("com.ixrotia.taglib.html.table.UserSelectCell")) : UserSelectCell.cachedClass, "com.ixrotia.taglib.html.table");
    
    public UserSelectCell(String prefix, Entity currentUser, PermissionCollection permCollection)
    {
        // Defaults to the system authorization context, with group selection enabled and rows
        // unchecked.
        this(prefix, currentUser, permCollection, AuthorizationDictionary.SYSTEM_CONTEXT, true, false);
    }

    public UserSelectCell(String prefix, Entity currentUser, PermissionCollection permCollection, AuthorizationContext ctx, boolean isGroupSelectable, boolean defaultState)
    {
        super(prefix, currentUser, permCollection, ctx, isGroupSelectable, defaultState);
    }
    
    /**
     * currentUser, ctx and permCollection are not declared here; they come from
     * PermissionableSelectCell.
     */
    protected boolean showCheckbox(UniquelyIdentifiable item)
    {
        // Starts false, so any failure below leaves the checkbox hidden.
        boolean showCheckbox = false;
        Entity user = null;
        
        try
        {
            // An administrator skips the group lookup entirely.
            boolean isAuthorized = EntityUtils.isSystemAdminUser(currentUser);

            if ( !isAuthorized )
            {
                // The item must be an Entity that is also a ChildEntity; otherwise the cast
                // throws, the catch logs it and the box stays hidden.
                user = (Entity)item;
                // The HashSet merges the two group lookups, so a group found by both is checked
                // only once.
                Set parents = new HashSet();
                                
                EntityManager groupMgr = EntityManager.getEntityManager("epi:usergroup.standard");
                EntityType groupType = groupMgr.getEntityType("epi:usergroup.standard");
                parents.addAll(((ChildEntity)user).getParents(groupType, true));
                
                groupMgr = EntityManager.getEntityManager("epi:usergroup.system.standard");
                groupType = groupMgr.getEntityType("epi:usergroup.system.standard");
                parents.addAll(((ChildEntity)user).getParents(groupType, true));
                
                Permissionable group = null;
                Iterator i = parents.iterator();
                
                // Stops at the first group that grants authorization; with two groups where the
                // first one visited authorizes, the second is never tested.
                while ( !isAuthorized && i.hasNext() )
                {
                    group = (Permissionable) i.next();
                    isAuthorized = AuthorizationUtils.isAuthorized(group, currentUser, ctx, permCollection);                        
                }
            }
            
            showCheckbox = isAuthorized;
        }
        catch ( Exception e )
        {
            // user is still null here if the failure happened in the administrator check.
            LOG.error("UserSelectCell.showCheckbox: Unable to determine if current user, " + EntityUtils.getLogName(currentUser) + " has authorization over User, " + EntityUtils.getLogName(user) + ".", e);            
        }
        
        return showCheckbox;
    }
    static Class cachedClass;
    
    /**
     * Turns a missing class into NoClassDefFoundError for the logger's static initializer.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }    
}
