/*
 * Holds one authorization space: its permission definitions, policies and categories, keyed by
 * string IDs. Definitions live in a private two-map structure that readers can query without
 * locking, while writers serialize through its writer-preference read/write lock. Lookups resolve
 * a definition by ID, then ask the subclass to build the Permission, Policy or category list
 * through the abstract create methods. Subclasses fill the policy and category maps through the
 * protected storage getters and add definitions through addPermissionDefinition or
 * replacePermissionDefinitions0.
 */
package com.ixrotia.authorization;

import com.ixrotia.common.OrderedHashMap;
import com.garderen.portal.util.concurrent.ReadWriteLock;
import com.garderen.portal.util.concurrent.Sync;
import com.garderen.portal.util.concurrent.WriterPreferenceReadWriteLock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AuthorizationSpace  {

    private String spaceID = null;
    /**
     * Maps each policy ID to a List of permission ID strings, which getPolicyByID resolves one by
     * one.
     */
    private Map allPolicies = null;
    private DipolarOrderedHashMap allDefinitions;
    /**
     * Exposed only through getCategoryStorage; this class never reads it itself.
     */
    private Map allCategories = null;

    protected AuthorizationSpace(String spaceID) {
        this.spaceID = spaceID;
        allPolicies = new HashMap();
        allDefinitions = new DipolarOrderedHashMap();
        allCategories = new HashMap();
    }

    public String getID() {
        return spaceID;
    }

    /**
     * Returns the live map, so entries a subclass puts here are what getPolicyByID finds.
     */
    protected Map getPolicyStorage() {
        return allPolicies;
    }

    protected Map getCategoryStorage() {
        return allCategories;
    }

    public PermissionDefinition getDefinitionByID(String definitionID) throws AuthorizationSpaceException {
        if (definitionID == null) {
            throw new IllegalArgumentException("getDefinitionByID(String) called with null argument.");
        }

        // A lock-free read; it may run while a writer is mid-update and then returns whichever map
        // version the retry loop settles on.
        Object definition = allDefinitions.get(definitionID);
        if (definition == null) {
            throw new AuthorizationSpaceException(new StringBuffer().append("permission definition with ID=").append(definitionID).append(
                    "does not exist in space: ").append(spaceID).toString());
        }
        return (PermissionDefinition) definition;
    }

    public PermissionDefinitionList getDefinitionsByDefaultAccess(boolean defaultAccess) {
        PermissionDefinitionList definitions = new PermissionDefinitionList();
        PermissionDefinition definition;

        // values() returns a copied list, so later writes do not affect this iteration.
        Collection collection = allDefinitions.values();
        Iterator iterator = collection.iterator();

        while (iterator.hasNext()) {
            definition = (PermissionDefinition) iterator.next();
            if (definition.getDefaultValue() == defaultAccess) {
                definitions.add(definition);
            }
        }
        return definitions;
    }

    public PermissionDefinitionList getAllDefinitions() {
        return new PermissionDefinitionList(allDefinitions.values());
    }

    public Permission getPermissionByID(String permissionID) throws AuthorizationSpaceException {
        // getDefinitionByID throws for an unknown ID, so the subclass's createPermission only
        // receives IDs that have a definition.
        PermissionDefinition definition = getDefinitionByID(permissionID);
        if (definition == null) {
            return null;
        }
        return createPermission(definition.getID());
    }

    public PermissionList getPermissionsByDefaultAccess(boolean defaultAccess) {
        PermissionList permissions = new PermissionList();
        PermissionDefinitionList definitions = getDefinitionsByDefaultAccess(defaultAccess);

        Iterator iterator = definitions.iterator();
        while (iterator.hasNext()) {
            try {
                // A failure here is reported through assertion and that definition is left out, so
                // the result can be shorter than the definition list.
                permissions.add(createPermission(((PermissionDefinition) iterator.next()).getID()));
            } catch (AuthorizationSpaceException spex) {
                assertion(false, "get permissions by default access threw an authorization space exception. this is an \' impossible\' condition.");
            }
        }
        return permissions;
    }

    public PermissionList getAllPermissions() {
        PermissionList permissions = new PermissionList();
        Permission permission;
        boolean acquired = false;

        // Retries until the read lock is held; an InterruptedException only causes another
        // attempt.
        while (!acquired) {
            try {
                allDefinitions.readLock().acquire();
                acquired = true;
            } catch (InterruptedException e) {
            }
        }
        try {

            // Holding the read lock keeps writers out while each ID is resolved, so every ID is
            // looked up against the same definition set.
            List names = allDefinitions.orderedKeys();

            Iterator iterator = names.iterator();
            while (iterator.hasNext()) {
                try {
                    permission = getPermissionByID((String) iterator.next());
                    // One unresolvable definition makes the whole result PermissionList.EMPTY
                    // rather than a partial list.
                    if (!assertion(permission != null, new StringBuffer().append("initialization Of AuthorizationSpace: ").append(getID()).append("has fatal problems").toString())) {
                        return PermissionList.EMPTY;
                    }
                    permissions.add(permission);
                } catch (AuthorizationSpaceException spex) {
                    spex.log(getClass(), "getAllPermissions()");
                    return PermissionList.EMPTY;
                }
            }
        } finally {
            allDefinitions.readLock().release();
        }
        return permissions;

    }

    public Policy getPolicyByID(String policyID) throws AuthorizationSpaceException {
        if (policyID == null) {
            throw new IllegalArgumentException("getPolicy(String) called with null policyID.");
        }

        Object key = allPolicies.get(policyID);
        if (key == null) {
            throw new AuthorizationSpaceException(new StringBuffer().append("policy \"").append(policyID).append("\" does not exist in space: ").append(spaceID).toString());
        }

        Policy policy = createPolicy(policyID);

        // Each stored permission ID is resolved through getPermissionByID, so an ID with no
        // definition throws and no policy is returned.
        Iterator iterator = ((List) key).iterator();

        while (iterator.hasNext()) {
            policy.add(getPermissionByID((String) iterator.next()));
        }

        return policy;
    }

    protected static boolean assertion(boolean condition, String failmessage) {
        return AuthorizationManager.assertion(condition, failmessage);
    }

    public PermissionDefinitionList getDefinitionsByCategory(String categoryID) throws AuthorizationSpaceException {
        if (categoryID == null) {
            throw new IllegalArgumentException("no null parameters allowed in getDefinitionsByCategory(String)");
        }
        return createDefinitionsByCategory(categoryID);
    }

    protected abstract PermissionDefinitionList createDefinitionsByCategory(String categoryID) throws AuthorizationSpaceException;

    protected abstract Policy createPolicy(String policyID);

    protected abstract Permission createPermission(String permissionID) throws AuthorizationSpaceException;

    /**
     * The base space refuses replacement; replacePermissionDefinitions0 is the protected operation
     * that actually swaps the definition set.
     */
    public void replacePermissionDefinitions(PermissionDefinitionList definitions) throws AuthorizationSpaceException {
        throw new AuthorizationSpaceException(new UnsupportedOperationException("this operation is not supported on this Authorization Space"));
    }

    public abstract String getType();

    public List getAllDefinitionIDs() {
        // A snapshot copy in insertion order, not a live view.
        return allDefinitions.orderedKeys();
    }

    protected void addPermissionDefinition(PermissionDefinition newDefinition) {
        // lock for write.
        boolean acquired = false;

        while (!acquired) {
            try {
                allDefinitions.writeLock().acquire();
                acquired = true;
            } catch (InterruptedException e) {
            }
        }
        try {
            // An existing ID has its definition replaced rather than duplicated.
            allDefinitions.put(newDefinition.getID(), newDefinition);
        } finally {
            allDefinitions.writeLock().release();
        }
    }

    protected void replacePermissionDefinitions0(PermissionDefinitionList replacements) {
        boolean acquired = false;

        while (!acquired) {
            try {
                allDefinitions.writeLock().acquire();
                acquired = true;
            } catch (InterruptedException e) {
            }
        }
        try {
            // Readers holding the read lock see either the old set or the complete new one; get()
            // and values() take no lock and retry only on counter changes.
            allDefinitions.clear();

            for (Iterator iter = replacements.iterator(); iter.hasNext();) {
                PermissionDefinition definition = (PermissionDefinition) iter.next();
                allDefinitions.put(definition.getID(), definition);
            }
        } finally {
            allDefinitions.writeLock().release();
        }
    }

    /**
     * Two copies of the same ordered map: readers use external, a writer updates internal, swaps
     * the two, then repeats the change on the new internal so both copies match. accessCounter
     * works as a version stamp that readers compare before and after a read. put and clear do no
     * locking of their own, so callers must hold writeLock() to keep two writers apart.
     */
    private static class DipolarOrderedHashMap {

        private volatile OrderedHashMap external = new OrderedHashMap();
        private OrderedHashMap internal = new OrderedHashMap();

        private ReadWriteLock lock = new WriterPreferenceReadWriteLock();
        /**
         * Raised by 4 on every put or clear, then kept below 10000; for example 9998 becomes 10002
         * and then 2.
         */
        private volatile int accessCounter = 0;

        public Sync readLock() {
            return lock.readLock();
        }

        public Sync writeLock() {
            return lock.writeLock();
        }

        public Object get(Object key) {
            int count;
            Object retVal;

            do {
                count = accessCounter;
                retVal = external.get(key);
            } while (count != accessCounter);
            return retVal;
        }

        public List orderedKeys() {
            int count;
            List retVal;

            do {
                count = accessCounter;
                // Copied so the caller's list stays fixed after later writes swap the maps.
                retVal = new ArrayList(external.orderedKeys());
            } while (count != accessCounter);
            return retVal;
        }

        public void put(Object key, Object value) {
            accessCounter++;
            internal.put(key, value);
            accessCounter++;
            // After the swap readers see the updated map at once; the old external becomes
            // internal and gets the same put so the copies stay equal.
            OrderedHashMap temp = external;
            external = internal;
            accessCounter++;
            internal = temp;
            accessCounter++;
            internal.put(key, value);
            accessCounter %= 10000;
        }

        public List values() {
            int count;
            List retVal;

            do {
                count = accessCounter;
                retVal = new ArrayList(external.values());
            } while (count != accessCounter);
            return retVal;
        }

        public void clear() {
            accessCounter++;
            internal.clear();
            // Also clears the list returned by orderedKeys() so this copy starts empty in both its
            // entries and its key order.
            internal.orderedKeys().clear();
            accessCounter++;
            OrderedHashMap temp = external;
            external = internal;
            accessCounter++;
            internal = temp;
            accessCounter++;
            internal.clear();
            internal.orderedKeys().clear();
            accessCounter %= 10000;
        }
    }

}
