/*
 * Records a set of permission definitions under a generated unique ID and, once committed, backs
 * them with an authorization space registered with the AuthorizationManager. Definitions may be
 * added only before commitSpace, and the space may be read only after it; it is fetched, or
 * defined again, on first use. matchesPermissionSet compares the space with a catalog and caches
 * the answer per descriptor modification time. destroySpace and
 * loadMatchingPermissionsFromPreviousSpace walk each permission's contexts and principals to
 * revoke grants, or to copy them into a replacement space by matching permission ID.
 */
package com.ixrotia.portalbeans;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.AuthorizationContextSet;
import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permission;
import com.ixrotia.authorization.PermissionDefinition;
import com.ixrotia.authorization.PermissionDefinitionList;
import com.ixrotia.authorization.PermissionList;
import com.ixrotia.authorization.Principal;
import com.ixrotia.authorization.PrincipalSet;
import com.ixrotia.permission.PermissionCatalog;
import com.ixrotia.permission.PermissionCatalogItem;
import com.ixrotia.uid.UniqueIDFactory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CustomAuthorizationSpaceState
    implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Generated once at construction; it names the space both when it is defined and when it is
     * looked up later.
     */
    private String customSpaceUID;
    /**
     * Maps each permission ID to its LitePermissionDefinition; addDefinition keeps the keys
     * unique.
     */
    private Map definitions;
    /**
     * Set by commitSpace; addDefinition requires it false and getAuthorizationSpace requires it
     * true.
     */
    private boolean committed;
    /**
     * Transient, so after deserialization the time is 0 and the cached result false, and any later
     * positive modification time forces a fresh comparison.
     */
    private transient long lastVerifiedDescriptorModificationTime;
    private transient boolean matchesAtLastVerification;
    /**
     * Transient cache of the manager's space, rebuilt by getAuthorizationSpace after
     * deserialization.
     */
    private transient AuthorizationSpace authorizationSpace;

    protected CustomAuthorizationSpaceState()
    {
        customSpaceUID = UniqueIDFactory.makeUID();
        definitions = new HashMap();
        committed = false;
        lastVerifiedDescriptorModificationTime = 0L;
        matchesAtLastVerification = false;
        authorizationSpace = null;
    }

    /**
     * Copies each catalog item's ID, name and default into a new state and commits it in one step.
     * A catalog with no items still commits but defines no space; a repeated item ID throws
     * IllegalArgumentException from addDefinition.
     */
    public static CustomAuthorizationSpaceState createCustomAuthorizationSpaceState(PermissionCatalog catalog)
        throws AuthorizationSpaceException
    {
        PermissionCatalogItem items[] = catalog.getItems();
        CustomAuthorizationSpaceState state = new CustomAuthorizationSpaceState();
        if(items != null)
        {
            for(int i = 0; i < items.length; i++)
                state.addDefinition(items[i].getID(), items[i].getName(), items[i].getDefault());

        }
        state.commitSpace();
        return state;
    }

    /**
     * Stores the result with the time it was computed and returns it, so each exit of
     * matchesPermissionSet can cache and return in one expression.
     */
    private boolean updateLastModTestResult(long lastModTime, boolean result)
    {
        lastVerifiedDescriptorModificationTime = lastModTime;
        matchesAtLastVerification = result;
        return result;
    }

    /**
     * Returns the cached answer unless lastModTime is newer than the last check: after a check at
     * time 100, calls with 100 or 90 reuse that result, while 120 compares again and stores 120.
     * The sets match when sizes agree and each space definition has an item with the same ID, name
     * and default; an empty or missing space matches only an empty or null item array. The state
     * must be committed, or getAuthorizationSpace throws IllegalStateException.
     */
    public boolean matchesPermissionSet(long lastModTime, PermissionCatalog catalog)
        throws AuthorizationSpaceException
    {
        if(lastModTime <= lastVerifiedDescriptorModificationTime)
            return matchesAtLastVerification;
        PermissionCatalogItem items[] = catalog.getItems();
        AuthorizationSpace space = getAuthorizationSpace();
        if(space == null || space.getAllDefinitions().size() == 0)
            return items == null || items.length == 0 ? updateLastModTestResult(lastModTime, true) : updateLastModTestResult(lastModTime, false);
        if(items == null || items.length == 0)
            return updateLastModTestResult(lastModTime, false);
        // With equal sizes, finding every definition among the items is taken as a full match.
        if(items.length != space.getAllDefinitions().size())
            return updateLastModTestResult(lastModTime, false);
        Iterator defIter = space.getAllDefinitions().iterator();
        do
        {
            if(!defIter.hasNext())
                break;
            PermissionDefinition def = (PermissionDefinition)defIter.next();
            boolean found = false;
            for(int i = 0; i < items.length; i++)
            {
                // The first item with the definition's ID decides; a different name or default
                // ends the check as a mismatch.
                if(!items[i].getID().equals(def.getID()))
                    continue;
                found = true;
                if(!items[i].getName().equals(def.getTitle()))
                    return updateLastModTestResult(lastModTime, false);
                if(items[i].getDefault() != def.getDefaultValue())
                    return updateLastModTestResult(lastModTime, false);
                break;
            }

            if(!found)
                return updateLastModTestResult(lastModTime, false);
        } while(true);
        return updateLastModTestResult(lastModTime, true);
    }

    /**
     * Takes the modification time and the catalog from the descriptor.
     */
    public boolean matchesPermissionSet(PortalBeanDescriptor descriptor)
        throws AuthorizationSpaceException
    {
        return matchesPermissionSet(descriptor.getLastModifiedTime(), descriptor.getCustomPermissionCatalog());
    }

    /**
     * For this bean, revokes every grant of each permission in the space: it lists the contexts
     * using the permission, then the principals holding it in each context, and revokes them one
     * at a time. Only grants are revoked; the space itself is not removed from the manager, and
     * with no space nothing happens.
     */
    public void destroySpace(PortalBean bean)
        throws AuthorizationException
    {
        AuthorizationManager authManager = AuthorizationManager.getAuthorizationManager();
        AuthorizationSpace space = getAuthorizationSpace();
        if(space != null)
        {
            PermissionList allPermList = space.getAllPermissions();
            for(Iterator allPermListIter = allPermList.iterator(); allPermListIter.hasNext();)
            {
                Permission permission = (Permission)allPermListIter.next();
                AuthorizationContextSet contextSet = authManager.listAuthorizationContexts(bean, permission);
                if(contextSet.size() > 0)
                {
                    // The manager's listing and revoke calls take a PermissionList, so the single
                    // permission is wrapped in one.
                    PermissionList singletonPermissionList = new PermissionList();
                    singletonPermissionList.add(permission);
                    Iterator contextIter = contextSet.iterator();
                    do
                    {
                        if(!contextIter.hasNext())
                            break;
                        AuthorizationContext context = (AuthorizationContext)contextIter.next();
                        PrincipalSet principalSet = authManager.listPermittedPrincipals(bean, singletonPermissionList, context);
                        if(principalSet.size() > 0)
                        {
                            Iterator principalSetIter = principalSet.iterator();
                            while(principalSetIter.hasNext())
                            {
                                Principal principal = (Principal)principalSetIter.next();
                                authManager.revoke(bean, principal, singletonPermissionList, context);
                            }
                        }
                    } while(true);
                }
            }

        }
    }

    /**
     * Copies grants from a previous state's space into this one: every pair of permissions with
     * equal IDs is collected first, then each principal granted the old permission in a context is
     * granted the new one in that same context. Permissions with no matching ID are skipped,
     * nothing is copied when either space is missing, and grants in the previous space are left in
     * place.
     */
    public void loadMatchingPermissionsFromPreviousSpace(PortalBean bean, CustomAuthorizationSpaceState previousState)
        throws AuthorizationException
    {
        AuthorizationManager authManager = AuthorizationManager.getAuthorizationManager();
        AuthorizationSpace previousSpace = previousState.getAuthorizationSpace();
        AuthorizationSpace thisSpace = getAuthorizationSpace();
        if(thisSpace == null || previousSpace == null)
            return;
        PermissionList previousPermList = previousSpace.getAllPermissions();
        PermissionList thisPermList = thisSpace.getAllPermissions();
        // Each entry holds the previous permission at index 0 and the new one at index 1; all
        // pairs are gathered before any grant is made.
        List matchingPermPairs = new LinkedList();
        for(Iterator previousPermIter = previousPermList.iterator(); previousPermIter.hasNext();)
        {
            Permission previousPerm = (Permission)previousPermIter.next();
            Iterator thisPermIter = thisPermList.iterator();
            while(thisPermIter.hasNext())
            {
                Permission thisPerm = (Permission)thisPermIter.next();
                if(thisPerm.getID().equals(previousPerm.getID()))
                    matchingPermPairs.add(new Permission[] {
                        previousPerm, thisPerm
                    });
            }
        }

        for(Iterator matchingPermPairsIter = matchingPermPairs.iterator(); matchingPermPairsIter.hasNext();)
        {
            Permission permissionPair[] = (Permission[])matchingPermPairsIter.next();
            PermissionList singlePermissionList = new PermissionList();
            singlePermissionList.add(permissionPair[0]);
            // Contexts and principals are looked up with the old permission, since the existing
            // grants are recorded against it.
            AuthorizationContextSet contextSet = authManager.listAuthorizationContexts(bean, permissionPair[0]);
            Iterator contextIter = contextSet.iterator();
            while(contextIter.hasNext())
            {
                AuthorizationContext context = (AuthorizationContext)contextIter.next();
                PrincipalSet principalSet = authManager.listPermittedPrincipals(bean, singlePermissionList, context);
                if(principalSet.size() > 0)
                {
                    Iterator principalSetIter = principalSet.iterator();
                    while(principalSetIter.hasNext())
                    {
                        Principal principal = (Principal)principalSetIter.next();
                        authManager.grant(bean, principal, permissionPair[1], context);
                    }
                }
            }
        }

    }

    /**
     * Throws IllegalStateException before commit; after commit it returns null when there are no
     * definitions. Otherwise it looks the space up by UID once and caches it; if the lookup fails
     * it defines the space from the stored definitions, which rebuilds it when the manager lacks
     * it, and if that also fails the original lookup exception is rethrown.
     */
    protected AuthorizationSpace getAuthorizationSpace()
        throws AuthorizationSpaceException
    {
        if(!committed)
            throw new IllegalStateException("Space is not committed.  Authorization space cannot be accessed until then.");
        if(authorizationSpace == null && !definitions.isEmpty())
        {
            AuthorizationManager authManager = AuthorizationManager.getAuthorizationManager();
            try
            {
                authorizationSpace = authManager.getAuthorizationSpace(customSpaceUID);
            }
            catch(AuthorizationSpaceException authorizationspaceexception)
            {
                try
                {
                    PermissionDefinitionList list = new PermissionDefinitionList();
                    for(Iterator allDefs = definitions.values().iterator(); allDefs.hasNext();)
                    {
                        LitePermissionDefinition def = (LitePermissionDefinition)allDefs.next();
                        list.add(authManager.definePermissionDefinition(def.getID(), def.getName(), def.getDefaultValue()));
                    }

                    authorizationSpace = authManager.defineAuthorizationSpace(customSpaceUID, list);
                }
                catch(AuthorizationSpaceException ase)
                {
                    throw authorizationspaceexception;
                }
            }
        }
        return authorizationSpace;
    }

    /**
     * Only allowed before commit; a repeated ID throws IllegalArgumentException and keeps the
     * first definition.
     */
    protected void addDefinition(String id, String name, boolean defaultValue)
    {
        if(committed)
            throw new IllegalStateException("Space is committed.  No further modification can be made.");
        if(definitions.keySet().contains(id))
            throw new IllegalArgumentException((new StringBuffer()).append("The ID [").append(id).append("] is already in use.").toString());
        definitions.put(id, new LitePermissionDefinition(id, name, defaultValue));
    }

    /**
     * Defines the space with the manager from all stored definitions and then marks the state
     * committed; the returned space is not kept, so getAuthorizationSpace fetches it on first use.
     * With no definitions no space is defined, yet the state still becomes committed and
     * getAuthorizationSpace returns null. A second call after commit defines nothing.
     */
    protected void commitSpace()
        throws AuthorizationSpaceException
    {
        if(!committed && !definitions.isEmpty())
        {
            AuthorizationManager authManager = AuthorizationManager.getAuthorizationManager();
            PermissionDefinitionList list = new PermissionDefinitionList();
            for(Iterator allDefs = definitions.values().iterator(); allDefs.hasNext();)
            {
                LitePermissionDefinition def = (LitePermissionDefinition)allDefs.next();
                list.add(authManager.definePermissionDefinition(def.getID(), def.getName(), def.getDefaultValue()));
            }

            authManager.defineAuthorizationSpace(customSpaceUID, list);
        }
        committed = true;
    }

    
    /**
     * Serializable holder of one definition's ID, name and default, kept in the definitions map so
     * the space can be defined again from stored state.
     */
    private static class LitePermissionDefinition implements Serializable
    {

        private static final long serialVersionUID = -1648612150581897545L;
        private String id;
        private String name;
        private boolean defaultValue;

        public String getID()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }

        public boolean getDefaultValue()
        {
            return defaultValue;
        }

        /**
         * Orders by ID alone; the argument must be a LitePermissionDefinition or a
         * ClassCastException follows.
         */
        public int compareTo(Object o)
        {
            LitePermissionDefinition other = (LitePermissionDefinition)o;
            return id.compareTo(other.id);
        }

        
        @SuppressWarnings("unused")
        private LitePermissionDefinition()
        {
        }

        public LitePermissionDefinition(String id, String name, boolean defaultValue)
        {
            this.id = id;
            this.name = name;
            this.defaultValue = defaultValue;
        }
    }

}
