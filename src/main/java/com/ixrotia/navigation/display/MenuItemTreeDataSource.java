package com.ixrotia.navigation.display;

import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.PermissionCollection;
import com.ixrotia.authorization.Principal;
import com.ixrotia.authorization.PrincipalSet;
import com.ixrotia.common.website.AuthorizationUtils;
import com.ixrotia.navigation.Menu;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.navigation.MenuUtils;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.user.UserGroupManager;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MenuItemTreeDataSource extends CacheDataSource {

    /**
     * cachedClass is filled in by this initializer. Its own declaration below has no initializer,
     * so the value set here is not reset. Giving it "= null" would clear it again after LOG is
     * built.
     */
    private final static LogWrapper LOG = new LogWrapper(MenuItemTreeDataSource.cachedClass == null
            ? (MenuItemTreeDataSource.cachedClass = classForName("com.ixrotia.navigation.display.MenuItemTreeDataSource"))
            : MenuItemTreeDataSource.cachedClass, "com.ixrotia.navigation.display");

    /**
     * Default constructor
     */
    public MenuItemTreeDataSource() {
    }

    /**
     * no need to worry about properties here,to retrieve the MenuItemTree so
     * simply use the overridden load method.
     */
    public Object load(Object key, Map properties) throws CacheException {
        // The cached tree depends only on the key; properties are ignored.
        return load(key);
    }

    /**
     * no need to worry about the properties coming in here, simply return the
     * 'load' result
     */
    public Map loadAll(Collection keys, Map properties) throws CacheException {
        // Each key is loaded on its own. A key that is not a MenuItemTreeKey, or cannot be
        // resolved, maps to a null value instead of failing the batch.
        Map result = new HashMap(keys.size());
        final Iterator iter = keys.iterator();
        while (iter.hasNext()) {
            final Object key = iter.next();
            result.put(key, load(key, properties));
        }
        return result;
    }

    /**
     * This method expects a 'MenuItemTreeKey' object and returns a 'MenuItemTree (for that key)'
     * 
     * @param key
     * @return
     */
    private Object load(Object key) {
        // level 5 is debug logging
        if (LOG.willLogAtLevel(LogWrapper.DEBUG))
            return loadWithLogging(key);
        final MenuItemTreeKey treeKey;
        // Any other key type, and null, yields null.
        if (key instanceof MenuItemTreeKey && (treeKey = (MenuItemTreeKey)key) != null) {
            Site site = null;
            if(treeKey.siteID != null) {
                // An unknown site ID leaves site null, and both tree builders then return null.
                site = SiteManager.getInstance().getSite(treeKey.siteID);
            } 
            // "*" asks for the unfiltered tree of the whole site. A null groupID leaves group
            // null, so the result is null.
            if("*".equals(treeKey.groupID))
                // navigation structure for ALL managed menu_items
                return createMenuItemTree(site);
            // return navigation structure for a *group*
            Principal group = null;
            try {
                // The ID is tried first as a user group. On UIDException it is tried through the
                // general registry, and if that also fails the error is logged and no tree is
                // built.
                if(treeKey.groupID != null){
                    group = (Principal)UserGroupManager.getInstance().getObjectFromUID(treeKey.groupID);
                }
            } catch (UIDException uidE1) {
                // was not group, still could be valid ID
                try {
                    group = (Principal)UIDRegistry.getInstance().getObjectFromUID(treeKey.groupID);
                } catch(UIDException uidE2) {
                    LOG.error("MenuItemTreeDataSource.load: Unable to retrieve group with id["
                            + treeKey.groupID + "]", uidE2);
                    group = null;
                }
            }
            return createMenuItemTree(site, group);
        }
        return null;
    }

    /**
     * Same as load, but also writes a debug message describing the key.
     * 
     * @param key assumed key is MenuItemTreeKey
     * @return
     */
    private Object loadWithLogging(Object key) {
        final StringBuffer logMessage = new StringBuffer("MenuItemTreeDataSource.load navigation tree for ");
        final MenuItemTreeKey treeKey;
        if (key instanceof MenuItemTreeKey && (treeKey = (MenuItemTreeKey)key) != null) {
            Site site = null;
            if(treeKey.siteID != null) {
                site = SiteManager.getInstance().getSite(treeKey.siteID);
            }
            logMessage.append("site[").append((site==null ? "null" : site.getTitle()))
                .append("] ");
            // This path returns before the debug message is written, so "*" loads are not logged.
            if("*".equals(treeKey.groupID)){
                // navigation structure for ALL managed menu_items
                return createMenuItemTree(site);
            }
            Principal group = null;
            try {
                if(treeKey.groupID != null){
                    group = (Principal)UserGroupManager.getInstance().getObjectFromUID(treeKey.groupID);
                }
            } catch (UIDException uidE1) {
                // was not group, still could be valid ID
                try {
                    group = (Principal)UIDRegistry.getInstance().getObjectFromUID(treeKey.groupID);
                } catch(UIDException uidE2) {
                    LOG.error("MenuItemTreeDataSource.load: Unable to retrieve group with id["
                            + treeKey.groupID + "]", uidE2);
                    group = null;
                }
            }
            // The group ID is logged only when it resolved to a principal.
            logMessage.append(", group[").append((group==null ? "null" : treeKey.groupID))
            .append("].");
            LOG.debug(logMessage.toString());
            return createMenuItemTree(site, group);
        }
        logMessage.append("a not valid key, return null.");
        LOG.debug(logMessage.toString());
        return null;
    }

    /**
     * create a navigation structure without regard to Group
     * 
     * @param site
     * @return
     */
    private MenuItemTreeRoot createMenuItemTree(Site site) {
        // A missing site, or a site whose menu lookup throws UIDException, gives null instead of
        // an empty root.
        if(site == null) {
            return null;
        }
        Menu rootMenu = null;
        try {
            rootMenu = site.getMenu();
        }catch (UIDException uide){
            rootMenu = null;
        }
        if (rootMenu == null) {
            return null;
        }
        final MenuItemTreeRoot root
            = new MenuItemTreeRoot(rootMenu, rootMenu.size());
        final Enumeration childItems = rootMenu.getMenuItems();
        if (childItems.hasMoreElements()) {
            final List childrenList = new ArrayList();
            /*
             * first create @ root's level
             */
            while (childItems.hasMoreElements()) {
                final MenuItem menuItem = (MenuItem)childItems.nextElement();
                // With null permitted IDs every node is permitted, so no node is dropped.
                // Navigation blocks stay as nodes of their own.
                final MenuItemTreeNode node
                    = createMenuItemTreeNode(menuItem,
                                             0,
                                             root,
                                             root,
                                             null,
                                             true);
                childrenList.add(node);
            }
            if (childrenList.size() > 0) {
                MenuItemTreeNode[] childNodes
                    = new MenuItemTreeNode[childrenList.size()];
                childNodes = (MenuItemTreeNode[])childrenList
                    .toArray(childNodes);
                root.setChildNodes(childNodes);
            }
            return root;
        }
        return root;

    }

    /**
     * @param site
     * @param group
     * @return
     */
    private MenuItemTreeRoot createMenuItemTree(Site site, Principal group) {
        // Both site and group are required; either missing gives null before any permission
        // lookup.
        if(group == null || site == null) {
            return null;
        }
        Menu rootMenu = null;
        try {
            rootMenu = site.getMenu();
        } catch (UIDException uide){
            rootMenu = null;
        }
        // The permitted set holds the IDs the single group has "enabled" permission for in the
        // "menu_item" space.
        final PrincipalSet principals = new PrincipalSet();
        principals.add(group);
        AuthorizationSpace authSpace = null;
        try {
            authSpace
                = AuthorizationManager.getAuthorizationManager().getAuthorizationSpace("menu_item");
        } catch (AuthorizationSpaceException aspE){
            authSpace = null;
        }
        final PermissionCollection permCollection
            = AuthorizationUtils.getPermissionCollectionFromArray(new String[] {
                "enabled"}, authSpace);
        /**
         * From the group passed in, create a UID map of objectID's
         * the group's principals are granted permission to
         */
        final Set ids = AuthorizationUtils.getPermittedObjectIDs(principals,
                                                               permCollection,
                                                               site);
        // The permission set is computed even when the site has no menu.
        if (rootMenu == null) {
            return null;
        }
        final MenuItemTreeRoot root
            = new MenuItemTreeRoot(rootMenu,
                                   ids.size());

        final Enumeration childItems = rootMenu.getMenuItems();
        if (childItems.hasMoreElements()) {
            final List childrenList = new ArrayList();
            /*
             * first create @ root's level
             */
            while (childItems.hasMoreElements()) {
                final MenuItem menuItem = (MenuItem)childItems.nextElement();
                MenuItemTreeNode node;
                // At root level a navigation block is not a node. Its items are placed directly
                // under the root at level 0.
                if ("menuitem_type_shared_menu".equals(menuItem.getType())) {
                    List grandChildren
                        = createListOfNavBlockChildNodes((Menu)menuItem,
                                                         0,
                                                         root,
                                                         root,
                                                         ids);
                    if (grandChildren != null) {
                        childrenList.addAll(grandChildren);
                    }
                } else {
                    // A leaf the group may not see comes back null and is still added, so the
                    // child array can hold null entries.
                    node = createMenuItemTreeNode(menuItem,
                                                  0,
                                                  root,
                                                  root,
                                                  ids,
                                                  false);
                    childrenList.add(node);
                }
            }
            if (childrenList.size() > 0) {
                MenuItemTreeNode[] childNodes
                    = new MenuItemTreeNode[childrenList.size()];
                childNodes = (MenuItemTreeNode[])childrenList
                    .toArray(childNodes);
                root.setChildNodes(childNodes);
            }
            return root;
        }
        return root;

    }

    /**
     * This method recursively creates ids for a MenuItemTree STARTING with the
     * MenuItem passed in
     * (This method removes the visited items from the actual "permittedIDs".)
     * 
     * @param item
     *            (the menuItem to set as the root)
     * 
     * @param level
     *            depth IS REQUIRED to know
     * 
     * @param parent
     *            MenuItemTreeNode (parent of this item)
     * 
     * @param root
     *            MenuItemTreeRoot (if this is * the * root, then this will be
     *            the SAME node)
     * 
     * @param addNavBlocks
     *            if navigation blocks should be processed AS navigational-nodes
     */
    private MenuItemTreeNode createMenuItemTreeNode(MenuItem item,
                                                int level,
                                                MenuItemTreeNode parent,
                                                MenuItemTreeRoot root,
                                                Set permittedIDs,
                                                boolean addNavBlocks) {
        final boolean isMenu = MenuUtils.isMenu(item);
        // remove() both tests and consumes the ID. The set is shrunk as the tree is built, so a
        // second node with the same UID, such as an item reached through two blocks, is treated as
        // not permitted.
        final boolean isPermitted = (permittedIDs == null ? true
                                                         : permittedIDs
                                                             .remove(item
                                                                 .getUID()));
        final MenuItemTreeNode thisnode = new MenuItemTreeNode(item,
                                                           level,
                                                           parent,
                                                           root,
                                                           isPermitted);
        // Children are built depth-first in enumeration order, after this node has consumed its
        // own ID.
        if (isMenu) {
            /*
             * all menu children are enumerated here
             */
            final Menu menu = (Menu)item;
            final Enumeration childItems = menu.getMenuItems();
            if (childItems.hasMoreElements()) {
                final List childrenList = new ArrayList();
                /*
                 * children will be found here for all levels
                 */
                while (childItems.hasMoreElements()) {
                    final MenuItem menuItem = (MenuItem)childItems
                        .nextElement();
                    /*
                     * Unless navigation blocks are requested, their items are
                     * added in place of the navigation-block objects
                     */
                    if (!addNavBlocks
                            && "menuitem_type_shared_menu".equals(menuItem.getType())) {
                        // Block items take this node as parent and level + 1, exactly like direct
                        // children.
                        final List grandChildren
                            = createListOfNavBlockChildNodes((Menu)menuItem,
                                                             level + 1,
                                                             thisnode,
                                                             root,
                                                             permittedIDs);
                        if (grandChildren != null) {
                            childrenList.addAll(grandChildren);
                        }
                    } else {
                        MenuItemTreeNode _childNode = createMenuItemTreeNode(menuItem,
                                                          level + 1,
                                                          thisnode,
                                                          root,
                                                          permittedIDs,
                                                          addNavBlocks);
                        childrenList.add(_childNode);
                    }
                }
                if (childrenList.size() > 0) {
                    final MenuItemTreeNode[] childNodes
                        = new MenuItemTreeNode[childrenList.size()];
                    // childrenList is never empty here; toArray fills the pre-sized array in
                    // place.
                    childrenList.toArray(childNodes);
                    thisnode.setChildNodes(childNodes);
                }
            }
        }
        // Only unpermitted leaves are dropped. An unpermitted branch is kept so permitted items
        // below it stay reachable.
        if(!isPermitted && thisnode.isLeaf()) {
            /*
             * A leaf that is NOT permitted is removed
             * (not added to the node-map, not returned).
             */
            return null;
        }
        /*
         * Map id to node for every viable leaf and branch, permitted or not.
         */
        root.registerMenuItemTreeNode(thisnode);
        return thisnode;
    }

    /**
     * return a list of nodes, based on those items that live in the block
     * 
     * @param block
     *            (the Navigation Block to use)
     * 
     * @param level
     *            depth IS REQUIRED to know
     * 
     * @param parent
     *            MenuItemTreeNode (parent of THIS navigation Block)
     * 
     * @param root
     *            MenuItemTreeRoot (if this is * the * root, then this will be
     *            the SAME node)
     */
    private List createListOfNavBlockChildNodes(Menu block,
                                               int level,
                                               MenuItemTreeNode parent,
                                               MenuItemTreeRoot root,
                                               Set permittedIDs) {

        // An empty block gives null, not an empty list; callers check for null before addAll.
        int size = block.size();
        if (size == 0) {
            return null;
        }
        final Enumeration childItems = block.getMenuItems();
        if (!childItems.hasMoreElements()) {
            return null;
        }
        final List childrenList = new ArrayList();
        /*
         * children will be found here for all levels
         */
        while (childItems.hasMoreElements()) {
            final MenuItem menuItem = (MenuItem)childItems.nextElement();
            // The block itself never becomes a node and never consumes a permitted ID. Its items
            // take the block's own level and parent, and nested blocks are flattened the same way.
            if ("menuitem_type_shared_menu".equals(menuItem.getType())) {
                final List grandChildren
                    = createListOfNavBlockChildNodes((Menu)menuItem,
                                                     level,
                                                     parent,
                                                     root,
                                                     permittedIDs);
                if (grandChildren != null) {
                    childrenList.addAll(grandChildren);
                }
                continue;
            }
            final MenuItemTreeNode _childNode = createMenuItemTreeNode(menuItem,
                                              level,
                                              parent,
                                              root,
                                              permittedIDs,
                                              false);
            childrenList.add(_childNode);
        }
        return childrenList;
    }

    /**
     * ClassNotFoundException is rethrown as NoClassDefFoundError, so a failure surfaces during
     * static initialization.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class cachedClass;
}
