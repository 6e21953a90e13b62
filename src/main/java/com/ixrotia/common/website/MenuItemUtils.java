/*
 * Builds the end-user navigation menu for a portal request. It first picks the selected menu item,
 * then turns the permitted menu trees into MenuItemNode lists, either as one flat depth-first list
 * or as one horizontal row per level down the selected item's trail. The permitted trees come from
 * the menu tree manager for the user's principals. A slot that is null or conditionally permitted
 * in one tree is filled from the same position in another permitted tree. My Pages nodes are
 * placed before or after the regular items by the site's My Pages navigation index. Trees,
 * principals, the selection, the My Pages list and the flat node list are cached as request
 * attributes, so later calls in one request reuse the first result; requestCleanUp and
 * sessionCleanUp drop the cached selection.
 */
package com.ixrotia.common.website;

import com.ixrotia.authorization.Principal;
import com.ixrotia.authorization.PrincipalSet;
import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.ParentEntity;
import com.ixrotia.mypage.MyPage;
import com.ixrotia.mypage.MyPageConstants;
import com.ixrotia.mypage.MyPageList;
import com.ixrotia.mypage.internal.MyPageNode;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.navigation.display.MenuItemTreeManager;
import com.ixrotia.navigation.display.MenuItemTreeNode;
import com.ixrotia.navigation.display.MenuItemTreeRoot;
import com.ixrotia.servlets.ServletUtils;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteException;
import com.ixrotia.template.TemplateUtils;
import com.ixrotia.uid.UIDException;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.admin.external.control.AdminContext;
import com.garderen.portal.website.admin.external.control.Console;
import com.garderen.portal.website.admin.internal.control.ControlUtils;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.PortalURI;
import com.garderen.portal.website.enduser.internal.requestprocessing.system.LegacyRequestProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class MenuItemUtils {
    /**
     * Holds this class's Class object, filled on first use by the LOG initializer below.
     */
    static Class menuItemUtilsClass;
    /**
     * Resolves the Class by name through classForName only while the field above is still null; a
     * missing class surfaces as NoClassDefFoundError while this class is being initialized.
     */
    private static final LogWrapper LOG = new LogWrapper((menuItemUtilsClass == null) ? (menuItemUtilsClass = classForName("com.ixrotia.common.website.MenuItemUtils")) : menuItemUtilsClass, "com.ixrotia.common.website");
    /**
     * Request attribute key under which getPermittedTrees caches the permitted menu trees for the
     * rest of the request.
     */
    private static final String NAVIGATION_TREES = "enduser_navigation_trees";
    /**
     * Shared sentinel returned when no menu item can be selected; callers can compare against it
     * or render its empty title, description and link.
     */
    public static final MenuItemNode EMPTY_NODE = new EmptyMenuItemNode();
    /**
     * Read-only collection of template IDs; calling add or remove on it throws
     * UnsupportedOperationException.
     */
    public static final Collection NAVIGATION_DISPLAY_PAGES = Collections.unmodifiableCollection(Arrays.asList(new String[] { "PAGE", "MY_PAGES_DISPLAY", "MY_PAGES_MANAGE" }));
    
    /**
     * Placeholder node with level -1, so it sits outside every real level, and a fixed uid; every
     * text getter returns the empty string rather than null.
     */
    private static class EmptyMenuItemNode extends MenuItemNode {
        private EmptyMenuItemNode() {
            super();
            level = -1;
            uid = "EmptyMenuItemNode";
        }
        
        public String getTitle() {
            return "";
        }
        
        public String getDescription() {
            return "";
        }
        
        public String getHref() {
            return "";
        }
    }
    
    /**
     * checks whether the site uses the group precedence list
     * 
     * @param site - current site
     * @return true if site uses group precedence, otherwise false
     */
    private static boolean siteUsesPrecidenceList(Site site) {
        // Only the exact lowercase string "true" turns the precedence list on; null, "TRUE" or any
        // other value leaves it off, and a settings or UID failure is logged and also yields
        // false.
        boolean returnVal = false;
        try {
            String usePrecList = site.getSettings().getSetting("Use Precedence List");
            if ("true".equals(usePrecList)) {
                returnVal = true;
            }
        } catch (SettingsException e) {
            LOG.error("MenuItemUtils:siteUsesPrecidenceList:error retrieving site Settings:e=" + e.getMessage());
        } catch (UIDException e) {
            LOG.error("MenuItemUtils:siteUsesPrecidenceList:error retrieving site Settings:e=" + e.getMessage());
        }
        
        return returnVal;
    }
    
    /**
     * returns the first group in the group precidence list in which the current user's membership exists
     * 
     * @param user - the current user
     * @param site - the current site
     * @return the first Group in the group precidence list in which the current user's membership exists.
     */
    private static Principal getFirstGroupInPrecidenceList(Entity user, Site site) {
        Principal returnVal = null;
        List groups = null;
        try {
            // If reading the precedence list fails, groups stays null and the method returns null
            // after logging.
            groups = site.getGroupPrecedence();
        } catch (SiteException e) {
            LOG.error("MenuItemUtils:getFirstGroupInPrecidenceList:Error retrieving precidence list:e=" + e.getMessage());
        }
        
        if (groups == null) {
            return returnVal;
        }
        
        // Walks the group IDs in list order and stops at the first group that has the user as a
        // member, so earlier entries win; e.g. with list [g1, g2] and the user in both, g1 is
        // returned. Null is returned when no listed group contains the user.
        Iterator allGroups = groups.iterator();
        while (allGroups.hasNext()) {
            String groupID = (String) allGroups.next();
            // If EntityUtils returns null for an ID, groupContainsUser logs that and returns
            // false, so the loop moves on to the next ID.
            Entity group = EntityUtils.getGroup(groupID);
            if (groupContainsUser(group, user)) {
                returnVal = (Principal) group;
                break;
            }
        }
        
        return returnVal;
    }
    
    /**
     * checks if a group contains current user as the member
     * 
     * @param group - A group that may contain the current user's membership
     * @param user - the current user
     * @return true if current user is a member of the group
     */
    private static boolean groupContainsUser(Entity group, Entity user) {
        boolean returnVal = false;
        
        if (group == null) {
            LOG.error("MenuItemUtils:groupContainsUser:group parameter is null");
            return returnVal;
        }
        
        if (user == null) {
            LOG.error("MenuItemUtils:groupContainsUser:user parameter is null");
            return returnVal;
        }
        
        // The casts require the group to be a ParentEntity and the user a ChildEntity; a
        // persistence error during the membership check is logged and counted as not a member.
        ParentEntity parent = (ParentEntity) group;
        ChildEntity child = (ChildEntity) user;
        try {
            returnVal = child.hasParent(parent, false);
        } catch (EntityPersistenceException e) {
            LOG.error("MenuItemUtils:groupContainsUser:e=" + e.getMessage());
        }
        
        return returnVal;
    }
    
    public static List generateMenuItemNodesForAllLevels(PageContext pageContext) throws JspException {
        // The portal context stored for the JSP page is needed, because the tree-based overload
        // reads the site, user and request from it.
        PortalContext pc = EndUserUtils.getPortalContext(pageContext);
        
        if (pc == null) {
            // No portal context available: return an empty list.
            return Collections.EMPTY_LIST;
        }
        
        return generateMenuItemNodesForAllLevels(pc);
    }
    
    public static List getNodesInVerticalOrder(List allLevels, int startLevel, int endLevel) {
        // Delegates entirely to VerticalMenuItemNode.getAll with the same level bounds.
        return VerticalMenuItemNode.getAll(allLevels, startLevel, endLevel);
    }
    
    public static List getNodesInHorizontalOrder(List allLevels, int startLevel, int endLevel) {
        List nodesInHorizontalOrder = new ArrayList(allLevels.size());
        // endLevel is clamped to the number of levels, so a large end is harmless; e.g. three rows
        // with startLevel 1 and endLevel 5 give rows 1 and 2. startLevel is not clamped, and a
        // start at or past the clamped end gives an empty list. The rows themselves are returned,
        // not their nodes.
        int maxLevel = Math.min(endLevel, allLevels.size());
        for (int i = startLevel; i < maxLevel; i++) {
            nodesInHorizontalOrder.add(allLevels.get(i));
        }
        return nodesInHorizontalOrder;
    }
    
    public static List getAllNodes(PageContext pageContext) throws JspException {
        List nodesToReturn = Collections.EMPTY_LIST;
        // A null page context yields the shared immutable empty list; with a portal context the
        // cached end-user node list is returned, otherwise the admin console path builds one from
        // the site's menu tree.
        if (pageContext != null) {
            PortalContext pc = EndUserUtils.getPortalContext(pageContext);
            if (pc != null) {
                nodesToReturn = MenuItemUtils.getAllNodes(pc);                
            }
            else {              
                nodesToReturn = getAllNodesForAdministrator(pageContext);
            }
        }
        
        return nodesToReturn;
    }
    
    /**
     * Provides a list of all nodes when the user of the current portal context is an admin
     * 
     * @param pageContext - JSP page's page context
     * @return list of all menuitem nodes for the current user's navigation controls.
     */
    private static List getAllNodesForAdministrator(PageContext pageContext) {
        List nodesToReturn = new ArrayList();
        
        if (pageContext != null) {
            // Every nested check must pass (admin context, console, site console, user console
            // admin); otherwise the returned list stays empty.
            AdminContext currentAdminContext = ControlUtils.getAdminContext((HttpServletRequest) pageContext.getRequest());
            if (currentAdminContext != null) {
                Console console = currentAdminContext.getConsole();
                if (console != null) {
                    if (console.isSiteConsole()) {
                        if (console.isUserConsoleAdmin()) {
                            Site site = console.getSiteForConsole();
                            MenuItemTreeManager menuItemTreeManager = MenuItemTreeManager.getInstance();
                            // Uses the single site menu tree from the manager, not the
                            // per-principal trees that getPermittedTrees obtains for end users.
                            MenuItemTreeRoot rootMenuItem = menuItemTreeManager.getMenuItemTree(site);
                            // Tree nodes are collected in depth-first pre-order, root first, then
                            // converted one by one; conversions that return null are dropped.
                            List nodesToConvert = getAllNodes(rootMenuItem);
                            Iterator nodesToConvertIterator = null;
                            if (nodesToConvert != null) {
                                nodesToConvertIterator = nodesToConvert.iterator();
                                if (nodesToConvertIterator != null) {
                                    while (nodesToConvertIterator.hasNext()) {
                                        MenuItemTreeNode currentNode = (MenuItemTreeNode) nodesToConvertIterator
                                                .next();
                                        MenuItemNode convertedNode = convertToMenuItemNode(currentNode, pageContext);
                                        if (convertedNode != null) {
                                            nodesToReturn.add(convertedNode);
                                        }
                                    }
                                }
                            }
                            
                        }
                    }
                }
            }
        }
        
        return nodesToReturn;
    }
    
    /**
     * Flattens the tree into a new list in depth-first pre-order; a null start node gives an empty
     * list.
     */
    private static List getAllNodes(MenuItemTreeNode startNode) {
        List nodeListToReturn = new ArrayList();
        getAllNodesHelper(startNode, nodeListToReturn);
        return nodeListToReturn;
    }
    
    private static void getAllNodesHelper(MenuItemTreeNode startNode, List nodesToReturn) {
        if (nodesToReturn != null && startNode != null) {
            // Each node is added before its children, so for root R with children A (which has
            // child A1) and B, the order is R, A, A1, B.
            nodesToReturn.add(startNode);
            MenuItemTreeNode[] children = startNode.getChildNodes();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    getAllNodesHelper(children[i], nodesToReturn);
                }
            }
        }
        
    }
    
    /**
     * Builds a node with no trail and no page URL, using the page context instead of a portal
     * context; the base menu ID is the UID of the tree root's menu item, or null when there is no
     * tree root or it has no item.
     */
    private static MenuItemNode convertToMenuItemNode(MenuItemTreeNode menuItemTreeNode, PageContext pageContext) {
        MenuItemNode menuItemNodeToReturn = null;
        if (menuItemTreeNode != null) {
            MenuItem menuItem = menuItemTreeNode.getMenuItem();
            int level = menuItemTreeNode.getLevel();
            MenuItemTreeNode parentMenuItemTreeNode = menuItemTreeNode.getParentNode();
            MenuItem parentMenuItem = null;
            if (parentMenuItemTreeNode != null) {
                parentMenuItem = parentMenuItemTreeNode.getMenuItem();
            }
            String baseMenuID = null;
            MenuItemTreeRoot rootNode = menuItemTreeNode.getTreeRoot();
            MenuItem rootMenuItem = null;
            if (rootNode != null) {
                rootMenuItem = rootNode.getMenuItem();
            }
            if (rootMenuItem != null) {
                baseMenuID = rootMenuItem.getUID();
            }
            
            menuItemNodeToReturn = new MenuItemNode(menuItem, level, parentMenuItem, null, null, baseMenuID,
                    pageContext);
        }
        
        return menuItemNodeToReturn;
        
    }
    
    private static List generateAllMenuItemNodes(List roots, List trail, String pageURL, String baseMenuID,
            PortalContext portalContext) {
        // Starts from the first non-leaf root in the permitted list; if every root is a leaf or
        // null there is nothing to list and a new empty list is returned. The result is always a
        // fresh mutable list, which getAllNodes relies on when appending My Pages nodes.
        MenuItemTreeNode aNode = getNonLeafNodeFromTheList(roots);
        if (aNode == null) {
            return new ArrayList();
        }
        
        return generateChildNodesList(aNode, roots, trail, pageURL, baseMenuID, portalContext);
    }
    
    /**
     * Produces the descendants of nonLeafNode in depth-first pre-order, each child followed by its
     * own descendants, filling gaps in this tree from the other permitted trees in roots.
     */
    private static List generateChildNodesList(MenuItemTreeNode nonLeafNode, List roots, List trail,
            String pageURL, String baseMenuID, PortalContext portalContext) {
        MenuItemTreeNode[] childNodes = nonLeafNode.getChildNodes();
        List childrenList = new ArrayList(childNodes.length + 1);
        for (int i = 0; i < childNodes.length; i++) {
            MenuItemTreeNode aPermittedChild = childNodes[i];
            boolean leafChecked = false;
            
            if (aPermittedChild == null) {
                // A null slot means this tree hides position i, so the other trees are searched at
                // the same position under the same parent item. A fully permitted non-leaf
                // candidate wins; a conditionally permitted non-leaf is taken only if a leaf
                // candidate was also found; otherwise the leaf candidate is used, which may be
                // null, in which case position i is skipped. leafChecked records that the leaf
                // came from this search.
                MenuItemTreeNode[] candidateNodes = getNthPositionChildNode(i, nonLeafNode, roots); // { permitted non-leaf, conditionally permitted non-leaf, leaf }
                if (candidateNodes[0] != null) {
                    aPermittedChild = candidateNodes[0];
                } else if (candidateNodes[1] != null && candidateNodes[2] != null) {
                    aPermittedChild = candidateNodes[1];
                } else {
                    aPermittedChild = candidateNodes[2];
                    leafChecked = true;
                }
            } else if (aPermittedChild.isConditionallyPermitted()) {
                // A conditionally permitted item is shown only when some permitted tree holds the
                // same UID without the condition; otherwise the slot is dropped together with its
                // subtree.
                String menuItemID = aPermittedChild.getMenuItem().getUID();
                
                // check if the menuitem id can be found in the permitted trees
                boolean canShow = treesContainPermittedMenuItemID(roots, menuItemID);
                
                if (!canShow) {
                    aPermittedChild = null;
                }
            }
            if (aPermittedChild != null) {
                // The parent item comes from the chosen node's own parent, which belongs to
                // another tree when the slot was filled from the cross-tree search.
                childrenList.add(new MenuItemNode(aPermittedChild.getMenuItem(), aPermittedChild.getLevel(),
                        aPermittedChild.getParentNode().getMenuItem(), trail, pageURL, baseMenuID, portalContext));
                // Descending needs a non-leaf copy of the item. A non-leaf child recurses
                // directly; a leaf found in this tree triggers a search of the other trees for a
                // non-leaf copy with the same UID; a leaf that already came from the cross-tree
                // search is not searched again.
                MenuItemTreeNode aNonLeafNonConditionalPermittedNode = aPermittedChild;
                if (aPermittedChild.isLeaf()) {
                    if (leafChecked) {
                        aNonLeafNonConditionalPermittedNode = null;
                    } else {
                        aNonLeafNonConditionalPermittedNode = getNonLeafNodeOfSameMenuItemFromTrees(
                                aPermittedChild, roots);
                    }
                }
                if (aNonLeafNonConditionalPermittedNode != null) {
                    List grandChildrenList = generateChildNodesList(aNonLeafNonConditionalPermittedNode, roots,
                            trail, pageURL, baseMenuID, portalContext);
                    // Grandchildren are appended right after their parent, so each subtree stays
                    // contiguous in the flat list.
                    if (grandChildrenList.size() > 0) {
                        childrenList.addAll(grandChildrenList);
                    }
                }
            }
        }
        return childrenList;
    }
    
    /**
     * Returns three slots, each taken from the child at the given position in another tree: index
     * 0 a fully permitted non-leaf, 1 a conditionally permitted non-leaf, 2 a leaf. Roots are
     * scanned in list order. A permitted non-leaf stops the scan at once, and the scan also stops
     * once slots 1 and 2 are both filled. A later tree overwrites an earlier candidate of the same
     * kind; e.g. a leaf in tree B, a leaf in C and a conditional non-leaf in D give slot 2 from C
     * and slot 1 from D.
     */
    private static MenuItemTreeNode[] getNthPositionChildNode(int position, MenuItemTreeNode parentnode, List roots) {
        MenuItemTreeNode[] candidatesOrder = new MenuItemTreeNode[3]; // { permitted non-leaf, conditionally permitted non-leaf, leaf }
        candidatesOrder[0] = null;
        candidatesOrder[1] = null;
        candidatesOrder[2] = null;
        
        // A parent without its own parent is a tree root, so each other tree's root stands in for
        // it; deeper parents are matched by menu item UID.
        boolean isRoot = parentnode.getParentNode() == null;
        MenuItemTreeNode otherNode = null;
        String parentItemID = parentnode.getMenuItem().getUID();
        for (int i = 0; i < roots.size(); i++) {
            MenuItemTreeRoot root = (MenuItemTreeRoot) roots.get(i);
            
            if (isRoot) {
                otherNode = root;
            } else {
                otherNode = root.getMenuItemTreeNode(parentItemID);
            }
            // The identity test skips the tree being filled, and leaf counterparts are skipped
            // because they have no child slots to offer.
            if (otherNode != null && otherNode != parentnode && !otherNode.isLeaf()) {
                MenuItemTreeNode[] childNodes = otherNode.getChildNodes();
                // Indexing by position requires the counterpart's child array to be at least as
                // long as the parent's.
                if (childNodes[position] != null) {
                    if (!childNodes[position].isLeaf()) {
                        if (!childNodes[position].isConditionallyPermitted()) {
                            candidatesOrder[0] = childNodes[position];
                            break;
                        } else {
                            candidatesOrder[1] = childNodes[position];
                            if (candidatesOrder[2] != null) {
                                break;
                            }
                        }
                    } else {
                        candidatesOrder[2] = childNodes[position];
                        if (candidatesOrder[1] != null) {
                            break;
                        }
                    }
                }
            }
        }
        return candidatesOrder;
    }
    
    private static MenuItemTreeNode getNonLeafNodeOfSameMenuItemFromTrees(MenuItemTreeNode leafNode, List roots) {
        // Searches roots in list order for a node with the same menu item UID that has children,
        // so recursion can continue beneath an item that is a leaf in the current tree; null when
        // no tree has such a node.
        String menuItemID = leafNode.getMenuItem().getUID();
        for (int i = 0; i < roots.size(); i++) {
            MenuItemTreeRoot root = (MenuItemTreeRoot) roots.get(i);
            MenuItemTreeNode otherNode = root.getMenuItemTreeNode(menuItemID);
            if (otherNode != null && !otherNode.isLeaf()) {
                return otherNode;
            }
        }
        return null;
    }
    
    private static boolean treesContainPermittedMenuItemID(List roots, String menuItemID) {
        // True as soon as any non-null root holds the item UID without the conditional flag; an
        // empty list, or an item that is only conditional or missing everywhere, gives false.
        for (int i = 0; i < roots.size(); i++) {
            MenuItemTreeRoot root = (MenuItemTreeRoot) roots.get(i);
            if (root != null) {
                MenuItemTreeNode treeNode = root.getMenuItemTreeNode(menuItemID);
                if (treeNode != null && !treeNode.isConditionallyPermitted()) {
                    return true;
                }
            }
        }
        return false;
    }
    
    private static List getPermittedTrees(PortalContext portalContext) {
        // The first successful call in a request computes the trees and stores them under
        // NAVIGATION_TREES; later calls in the same request return the stored list without
        // recomputing.
        HttpServletRequest request = portalContext.getPortalRequest().getRequest();
        
        List menuitemTrees = (List) ServletUtils.getAttribute(request, NAVIGATION_TREES);
        if (menuitemTrees != null) {
            return menuitemTrees;
        }
        
        Site site = portalContext.getCurrentSite();
        if (site == null) {
            // Without a site or user, the shared immutable empty list is returned and nothing is
            // cached, so a later call tries again.
            return Collections.EMPTY_LIST;
        }
        User user = portalContext.getCurrentUser();
        if (user == null) {
            return Collections.EMPTY_LIST;
        }
        
        PrincipalSet principals = null;
        
        // On sites with the precedence list enabled, the menu is built from the principals of the
        // first matching group; the flag arguments to getUserPrincipals differ from those used for
        // the user below.
        if (siteUsesPrecidenceList(site)) {
            //this site is one that uses group precidence to determine menu navigation controls.
            Principal firstGroup = getFirstGroupInPrecidenceList(user, site);
            if (firstGroup != null) {
                principals = AuthorizationUtils.getUserPrincipals(firstGroup, false, true, false, false);
            }
        }

        // Falls back to the user's own principal set when precedence is off, when reading the
        // setting failed, or when no listed group contains the user. That set is cached on the
        // request as epi_principal_set and reused if already present.
        if (principals == null) {
            principals = (PrincipalSet) ServletUtils.getAttribute(request, "epi_principal_set");
            if (principals == null) {
                principals = AuthorizationUtils.getUserPrincipals(
                        user, false, false, false, false);
                ServletUtils.setAttribute(request, "epi_principal_set", principals);
            }
        }

        MenuItemTreeManager manager = MenuItemTreeManager.getInstance();
        menuitemTrees = manager.getMenuItemTrees(site, principals);
        // Stored on the request so every later call in this request reuses these trees.
        ServletUtils.setAttribute(request, NAVIGATION_TREES, menuitemTrees);
        
        return menuitemTrees;
    }

    public static void sessionCleanUp(PortalContext portalContext) {
        // Removes the legacy selected menu item ID from the session, so a later legacy lookup
        // cannot fall back to that selection.
        HttpSession session =  portalContext.getPortalRequest().getSession();
        SessionUtils.removeNamespacedAttribute(session, "epi_menuItemID", null);
    }

    public static void requestCleanUp(PortalContext portalContext) {
        HttpServletRequest request = portalContext.getPortalRequest().getRequest();
        // Drops the selection cached on the request, so the next getSelectedMenuItemNode call
        // computes it afresh.
        request.removeAttribute("epi_selectedMenuItem");
    }

    public static PortalURI getForwardingURIOnFrontPage(PortalContext portalContext) {
        
        // Guests and requests without a site are not forwarded; a null result means stay on the
        // requested page.
        if (portalContext.getCurrentSite() == null || 
                portalContext.getCurrentUser().isGuestUser()) {
            return null;
        }
        
        int mypagesIdx = MyPageList.getMyPagesNavigationIndexForSite(portalContext.getCurrentSite());
        
        // A negative index, which generateFirstLevelMenuItemNodes also treats as no My Pages
        // entry, or a site with My Pages disabled, means there is nothing to forward to.
        if (mypagesIdx < 0 || !MyPageList.isEnabledForSite(portalContext.getCurrentSite())) {
            return null;
        }
        
        // There are three possibilities:
        // 1. forward to the My Pages display page when Mypage Navigation Link(s) is defined as the first link in the navigation list
        // 2. no forwarding when the user has a permitted menuitem to show
        // 3. forward to the My Pages display page when the user doesn't have permission to see other links
        
        // if this is an URI template request, we don't redirect
        if (TemplateUtils.getURITemplate(portalContext) != null) {
            return null;
        }
        
        // if this is a selected menuitem page request, we don't forward the page request
        String selectedMenuItemID = portalContext.getSelectedMenuItemId();
        if (selectedMenuItemID != null) {
            return null;
        }
        
        // Index 0 makes My Pages the first navigation entry, so the front page goes straight to
        // the My Pages display.
        if (mypagesIdx == 0) {
            return portalContext.createDisplayURI("MY_PAGES_DISPLAY");
        }
        
        List treeRoots = getPermittedTrees(portalContext);
        // Any non-null result, including EMPTY_NODE when the first permitted item has nothing
        // displayable, counts as having a menu item and stops forwarding; only when the manager
        // finds no permitted tree node does the request fall through to My Pages.
        MenuItemNode validMenuItemNode = getFirstMenuItemNode(treeRoots, null, MenuItemTreeManager.getInstance(), portalContext);
        
        if (validMenuItemNode != null) {
            return null;
        }
        
        // No permitted menuitem to show, so fall back to My Pages
        return portalContext.createDisplayURI("MY_PAGES_DISPLAY");
    }

    public static MenuItemNode getSelectedMenuItemNode(PortalContext portalContext) {
        // This variant stores its result on the request (and for legacy support in the session),
        // whereas getPreliminaryMenuItemNode makes the same choice without storing the selection
        // on the request or in the session.
        return getSelectedMenuItemNode(portalContext, true, LegacyRequestProcessor.isLegacySupportRequired);
    }

    public static MenuItemNode getPreliminaryMenuItemNode(PortalContext portalContext) {
        return getSelectedMenuItemNode(portalContext, false,LegacyRequestProcessor.isLegacySupportRequired);
    }

    /**
     * Resolution order: a node already cached on the request, then a My Pages secondary page, then
     * the menu item named by the request, then (legacy only) the ID kept in the session, then the
     * first permitted item, and finally EMPTY_NODE. Each successful branch caches its node on the
     * request when updateRequest is true.
     */
    private static MenuItemNode getSelectedMenuItemNode(PortalContext portalContext, boolean updateRequest,
            boolean supportLegacyJSP) {
        HttpServletRequest request = portalContext.getPortalRequest().getRequest();
         
        MenuItemNode menuItemNode = (MenuItemNode)request.getAttribute("epi_selectedMenuItem");
        if (menuItemNode != null) {
            return menuItemNode;
        }

        Site site = portalContext.getCurrentSite();
        if (site == null) {
            // Without a site nothing is cached, so a later call that has a site still gets a real
            // selection.
            return EMPTY_NODE;
        }

        String baseMenuID = site.getMenuUID();

        String templateFID = portalContext.getPortalRequest().getURIContextAttribute("template");
        // A template ID listed among the My Pages secondary pages routes selection to the My Pages
        // nodes instead of the menu trees.
        boolean isMyPagesSecondaryPage = templateFID != null && MyPageConstants.MYPAGES_ALL_SECONDARY_PAGES.contains(templateFID);

        if (supportLegacyJSP) {
            // Legacy support for static pages (a selected MyPage ID should be in the session):
            String myPageID = (String)SessionUtils.getNamespacedAttribute(request.getSession(), "epi_mypage_id", null);
            String pageContent = request.getParameter("epi-content");
            // A legacy URL with no epi-content parameter, a My Page ID in the session and My Pages
            // enabled is also treated as a My Pages page.
            if (LegacyRequestProcessor.isLegacyURL(request.getRequestURL().toString()) && pageContent == null && myPageID != null && site != null && MyPageList.isEnabledForSite(site)) {
                isMyPagesSecondaryPage = true;
            }
        }
        
        if (isMyPagesSecondaryPage) {
            // A My Pages page that cannot be resolved, e.g. because the user's page list is empty,
            // yields EMPTY_NODE, and that result is not cached on the request.
            MyPageNode myPageNode = getSelectedMyPageNode(templateFID, baseMenuID, portalContext, updateRequest, supportLegacyJSP);
            if (myPageNode != null) {
                if (updateRequest) {
                    request.setAttribute("epi_selectedMenuItem", myPageNode);
                }
                return myPageNode;
            } else {
                return EMPTY_NODE;
            }
        } else if (supportLegacyJSP) {
            // Legacy support for static pages:
            // Remove the session
            SessionUtils.removeNamespacedAttribute(request.getSession(), "epi_mypage_id", null);
        }

        List treeRoots = getPermittedTrees(portalContext);
        MenuItemTreeManager treeManager = MenuItemTreeManager.getInstance();

        // The request's menu item ID must resolve to a node with a valid trail in the permitted
        // trees; an empty or spacer item is replaced by the next displayable one.
        menuItemNode = getSelectedMenuItemNodeFromRequest(treeRoots, baseMenuID, treeManager, portalContext);
        if (menuItemNode != null) {
            if (updateRequest) {
                request.setAttribute("epi_selectedMenuItem", menuItemNode);
                if (supportLegacyJSP) {
                    // The session copy of the ID lets a later legacy request without a menu item
                    // keep the same selection through getSelectedMenuItemNodeFromSession.
                    SessionUtils.setNamespacedAttribute(portalContext.getPortalRequest().getSession(), "epi_menuItemID", null, menuItemNode.getID());
                }
            }
            return menuItemNode;
        }

        if (supportLegacyJSP) {
            // Legacy support for static pages:
            menuItemNode = getSelectedMenuItemNodeFromSession(treeRoots, baseMenuID, treeManager, portalContext);
            if (menuItemNode != null) {
                if (updateRequest) {
                    request.setAttribute("epi_selectedMenuItem", menuItemNode);
                }
                return menuItemNode;
            }
        }

        // The first permitted item can come back as EMPTY_NODE when it has nothing displayable;
        // that result is cached like any other node.
        menuItemNode = getFirstMenuItemNode(treeRoots, baseMenuID, treeManager, portalContext);
        if (menuItemNode != null) {
            if (updateRequest) {
                request.setAttribute("epi_selectedMenuItem", menuItemNode);
                if (supportLegacyJSP) {
                    SessionUtils.setNamespacedAttribute(portalContext.getPortalRequest().getSession(), "epi_menuItemID", null, menuItemNode.getID());
                }
            }
            return menuItemNode;
        }
        
        // Reaching here means no permitted tree node exists; caching EMPTY_NODE keeps repeated
        // calls in this request from searching again.
        if (updateRequest) {
            request.setAttribute("epi_selectedMenuItem", EMPTY_NODE);
        }
        LOG.debug("MenuItemUtils.getSelectedMenuItemNode: Cannot find a MenuItemNode, use the EmptyMenuItemNode.");
        return EMPTY_NODE;
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, an unchecked error, so the lookup can
     * run inside the static LOG initializer.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static MyPageNode getSelectedMyPageNode(String templateFID, String baseMenuID,
            PortalContext portalContext, boolean updateRequest,
            boolean supportLegacyJSP) {

        // The manage page has its own node; every other secondary page maps to a MyPage.
        if ("MY_PAGES_MANAGE".equals(templateFID)) {
            // The manage page gets its own node with no trail and does not depend on the user's
            // page list.
            return constructMyPageManageMenuNode(baseMenuID, null, portalContext);
        }

        // getMyPageList gives null for guests, requests without a site and sites with My Pages
        // off; an empty list is also rejected, and the caller then returns EMPTY_NODE.
        MyPageList mypageList = getMyPageList(portalContext);
        if (mypageList == null || mypageList.isEmpty()) {
            return null;
        }

        MyPage mypage = null;
        // The page ID comes from the URI context; when getMyPage finds nothing for it, mypage
        // stays null just as if no ID were given.
        String pageID = portalContext.getPortalRequest().getURIContextAttribute("page");
        if (pageID != null) {
            mypage = mypageList.getMyPage(pageID);
        }

        if (supportLegacyJSP) {
            // Legacy support:
            HttpSession session = portalContext.getPortalRequest().getSession();
            if (mypage == null) {
                // Look for a valid pageID in the session:
                mypage = getSelectedMyPageFromSession(mypageList, session);
            } else if (updateRequest) {
                // When the URI names a page and the result is being stored, the session copy is
                // refreshed to that page.
                SessionUtils.setNamespacedAttribute(session, "epi_mypage_id", null, mypage.getID());
            }
        }
        
        if (mypage == null) {
            // Use the first one in the list:
            mypage = (MyPage)mypageList.iterator().next();
            if (supportLegacyJSP && updateRequest) {
                // Legacy support:
                SessionUtils.setNamespacedAttribute(portalContext.getPortalRequest().getSession(), "epi_mypage_id", null, mypage.getID());
            }
        }
        
        // Secondary My Pages nodes are built at level 1 under MY_PAGES_DISPLAY and carry no trail.
        return new MyPageNode(mypage, 1, "MY_PAGES_DISPLAY",
                null, baseMenuID, portalContext);
    }

    private static MyPage getSelectedMyPageFromSession(MyPageList mypageList, HttpSession session) {
        if (mypageList != null) {
            // Only a non-null list together with a stored page ID can produce a match; otherwise
            // null.
            String pageID = (String)SessionUtils.getNamespacedAttribute(session, "epi_mypage_id", null);
            if (pageID != null) {
                return mypageList.getMyPage(pageID);
            }
        }
        return null;
    }
    
    /**
     * Method constructs MyPageNode(My Pages main menu node) object.
     * 
     * @param baseMenuID
     * @param trail
     * @param portalContext
     * @return MyPageNode(My Pages main menu node) object.
     */
    private static MyPageNode constructMyPageMenuNode(String baseMenuID, List trail,
            PortalContext portalContext) {
        // Passes 0 and the base menu ID in the slots where constructMyPageManageMenuNode passes 1
        // and MY_PAGES_DISPLAY, placing this entry one step above the manage entry.
        return new MyPageNode("MY_PAGES_DISPLAY", "My Pages", null, 0, baseMenuID, trail,
                baseMenuID, portalContext);
    }

    /**
     * Method constructs MyPageNode(My Pages Management menu node) object.
     * 
     * @param baseMenuID
     * @param trail
     * @param portalContext
     * @return MyPageNode(My Pages Management menu node) object.
     */
    private static MyPageNode constructMyPageManageMenuNode(String baseMenuID, List trail,
            PortalContext portalContext) {
        return new MyPageNode("MY_PAGES_MANAGE", "Manage My Pages", null,
                1, "MY_PAGES_DISPLAY", trail, baseMenuID, portalContext);
    }

    /**
     * Responsible for creating a MenuItemNode object from the current request for the menuitemID.
     * 
     * @param treeRoots - permitted navigation trees
     * @param baseMenuID - id of root level menu item
     * @param mgr - MenuItemTreeManager instance
     * @param portalContext
     * @return the selected MenuItemNode, or null if none is found.
     */
    private static MenuItemNode getSelectedMenuItemNodeFromRequest(List treeRoots, String baseMenuID, MenuItemTreeManager mgr, PortalContext portalContext) {
        // Returns null when the request names no item or the ID has no node with a valid trail,
        // letting the caller try the next source.
        String menuItemID = portalContext.getSelectedMenuItemId();
        if (menuItemID != null) {
            MenuItemTreeNode selectedTreeNode = mgr.getTreeNodeWithValidTrailByID(treeRoots, menuItemID);
            if (selectedTreeNode != null) {
                return getDisplayableMenuItemNodeFromTreeNode(treeRoots, selectedTreeNode, baseMenuID, mgr, portalContext);
            }
        }
        return null;
    }

    private static MenuItemNode getSelectedMenuItemNodeFromSession(List treeRoots, String baseMenuID, MenuItemTreeManager mgr, PortalContext portalContext) {
        // Same lookup as the request variant, but reads the ID saved in the session by an earlier
        // legacy selection.
        String menuItemID = (String)SessionUtils.getNamespacedAttribute(portalContext.getPortalRequest().getSession(), "epi_menuItemID", null);
        if (menuItemID != null) {
            MenuItemTreeNode selectedTreeNode = mgr.getTreeNodeWithValidTrailByID(treeRoots, menuItemID);
            if (selectedTreeNode != null) {
                return getDisplayableMenuItemNodeFromTreeNode(treeRoots, selectedTreeNode, baseMenuID, mgr, portalContext);
            }
        }
        return null;
    }

    private static MenuItemNode getFirstMenuItemNode(List treeRoots, String baseMenuID, MenuItemTreeManager mgr, PortalContext portalContext) {
        // Separates two empty outcomes: null when the manager finds no permitted node at all,
        // EMPTY_NODE when it finds one but no displayable node can be derived from it.
        MenuItemTreeNode fristTreeNode = mgr.getFirstPermittedTreeNode(treeRoots);
        if (fristTreeNode != null) {
            MenuItemNode displayableNode = getDisplayableMenuItemNodeFromTreeNode(
                    treeRoots, fristTreeNode, baseMenuID, mgr, portalContext);
            if (displayableNode != null) {
                return displayableNode;
            }
            return EMPTY_NODE; // return this when the first permitted node is a linktype_empty node.
        }
        return null;
    }

    private static MenuItemNode getDisplayableMenuItemNodeFromTreeNode(
            List treeRoots, MenuItemTreeNode treeNode, String baseMenuID, MenuItemTreeManager mgr, PortalContext portalContext) {
        MenuItemNode menuItemNode = null;

        MenuItemTreeNode diaplayableNode = treeNode;
        if (diaplayableNode != null) {
            // Empty and spacer link types are not shown as pages, so the manager is asked for the
            // next node of another type; a null answer makes the method return null.
            String selectedLinkType = diaplayableNode.getMenuItem().getLinkType();
            if ("linktype_empty".equals(selectedLinkType)
                    || "linktype_spacer".equals(selectedLinkType)) {
                diaplayableNode = mgr.findNextNonEmptyNonSpacerTypeTreeNode(treeRoots, diaplayableNode);
            }
        }
        
        if (diaplayableNode != null) {
            menuItemNode = constructMenuItemNodeFromTreeNode(treeRoots,
                    diaplayableNode, baseMenuID, mgr, portalContext);
        }
        return menuItemNode;
    }

    private static MenuItemNode constructMenuItemNodeFromTreeNode(List treeRoots,
            MenuItemTreeNode treeNode, String baseMenuID, MenuItemTreeManager mgr, PortalContext portalContext) {
        // The page URL is read from the epi_pageURL request attribute, and the node is created
        // with a null trail.
        String pageURL = (String) ServletUtils.getAttribute(portalContext.getPortalRequest().getRequest(),
                "epi_pageURL");
        
        MenuItemTreeNode parentNode = treeNode.getParentNode();
        MenuItem parentMenu = null;
        if (parentNode != null) {
            parentMenu = parentNode.getMenuItem();
        }
        List trail = null;
        return new MenuItemNode(treeNode.getMenuItem(), treeNode.getLevel(),
                parentMenu, trail, pageURL, baseMenuID, portalContext);
    }

    public static MyPageList getMyPageList(PortalContext portalContext) {
        // Guests, requests without a site and sites with My Pages disabled get null instead of a
        // list.
        if (portalContext.getCurrentSite() == null ||
                !MyPageList.isEnabledForSite(portalContext.getCurrentSite()) ||
                portalContext.getCurrentUser().isGuestUser()) {
            return null;
        }

        // Current MyPage list is cached on the portal request
        MyPageList mypageList = (MyPageList)portalContext.getPortalRequest().getAttribute("enduser_mypages_list");
        if (mypageList == null) {
            mypageList = MyPageList.getListForUser(portalContext.getCurrentUser());
            portalContext.getPortalRequest().setAttribute("enduser_mypages_list", mypageList);
        }

        return mypageList;
    }

    /**
     * Provides a list of all nodes for the current user's navigation controls.
     * 
     * @param portalContext
     * @return list of all menuitem nodes for the current user's navigation controls.
     */
    public static List getAllNodes(PortalContext portalContext) {
        HttpServletRequest request = portalContext.getPortalRequest().getRequest();
        // The flat list is cached under epi_menu_all_nodes, so only the first call per request
        // builds it.
        List allNodes = (List) ServletUtils.getAttribute(request, "epi_menu_all_nodes");
        if (allNodes != null) {
            return allNodes;
        }

        Site site = portalContext.getCurrentSite();
        if (site == null) {
            return new ArrayList();
        }

        boolean displayMyPagesMenu = !portalContext.getCurrentUser().isGuestUser()
                    && MyPageList.isEnabledForSite(site);

        // The selection determines the trail of IDs handed to every node built below.
        MenuItemNode selectedNode = getSelectedMenuItemNode(portalContext);
        if(selectedNode == null) {
            return new ArrayList();
        }

        String pageURL = (String)ServletUtils.getAttribute(request, "epi_pageURL");
        String baseMenuID = site.getMenuUID();

        List rootNodes = getPermittedTrees(portalContext);

        List trail = null;
        // My Pages nodes are not in the menu trees, so their trail is assembled directly; regular
        // items get their ancestor ID trail from the tree manager.
        if (selectedNode.isMyPage()) {
            trail = getMyPageIDsTrail(selectedNode, baseMenuID);
        } else {
            trail = MenuItemTreeManager.getInstance().getIDsTrail(rootNodes, selectedNode.getMenuItem());
        }

        int mypagesIdx = -1;
        if (displayMyPagesMenu) {
            mypagesIdx = MyPageList.getMyPagesNavigationIndexForSite(site);
        }

        // Index 0 puts the My Pages block (display node, each page, manage node) first, followed
        // by the regular items; any positive index appends the block after all regular items,
        // whatever its value.
        if (displayMyPagesMenu && mypagesIdx == 0) {
            allNodes = generateAllMyPageNodes(trail, baseMenuID, portalContext);

            List subLst = generateAllMenuItemNodes(
                    rootNodes, trail, pageURL, baseMenuID, portalContext);
            if (!subLst.isEmpty()) {
                allNodes.addAll(subLst);
            }
        } else {
            allNodes = generateAllMenuItemNodes(
                    rootNodes, trail, pageURL, baseMenuID, portalContext);
        }

        if (displayMyPagesMenu && mypagesIdx > 0) {
            List subLst = generateAllMyPageNodes(trail, baseMenuID, portalContext);
            if (!subLst.isEmpty()) {
                allNodes.addAll(subLst);
            }
        }

        // Stored on the request for later calls in this request.
        ServletUtils.setAttribute(request, "epi_menu_all_nodes", allNodes);
        return allNodes;
    }

    /**
     * Builds the ID trail from the selected My Pages node up to the base menu; e.g. a page with ID
     * p7 gives [p7, MY_PAGES_DISPLAY, base], while the display node itself gives
     * [MY_PAGES_DISPLAY, base], so the trail has at least two entries.
     */
    private static List getMyPageIDsTrail(MenuItemNode myPageNode, String baseMenuID) {
        List trail = new ArrayList(4);
        if (!"MY_PAGES_DISPLAY".equals(myPageNode.getID())) {
            trail.add(myPageNode.getID());
        }
        trail.add("MY_PAGES_DISPLAY");
        trail.add(baseMenuID);
        return trail;
    }

    /**
     * Starts with the display node and ends with the manage node, with one level-1 node per user
     * page in between; a missing or empty page list leaves just those two.
     */
    private static List generateAllMyPageNodes(List trail,
            String baseMenuID, PortalContext portalContext) {
        List mypageList = new ArrayList();
        MyPageList mypages = getMyPageList(portalContext);

        mypageList.add(constructMyPageMenuNode(baseMenuID, trail, portalContext));

        if (mypages != null && !mypages.isEmpty()) {
            Iterator i = mypages.iterator();
            while (i.hasNext()) {
                MyPage mypage = (MyPage)i.next();
                mypageList.add(new MyPageNode(mypage, 1, "MY_PAGES_DISPLAY", trail, baseMenuID,
                        portalContext));
            }
        }
        mypageList.add(constructMyPageManageMenuNode(baseMenuID, trail, portalContext));
        return mypageList;
    }

    /**
     * Same as generateAllMyPageNodes without the leading display node; used as the second menu row
     * when a My Pages node is selected.
     */
    private static List generateMyPageNodes(MyPageList mypages,
            List trail, String baseMenuID, PortalContext portalContext) {
        List mypageList = new ArrayList();
        if (mypages != null && !mypages.isEmpty()) {
            Iterator i = mypages.iterator();
            while (i.hasNext()) {
                MyPage mypage = (MyPage)i.next();
                mypageList.add(new MyPageNode(mypage, 1, "MY_PAGES_DISPLAY", trail,
                        baseMenuID, portalContext));
            }
        }
        mypageList.add(constructMyPageManageMenuNode(baseMenuID, trail, portalContext));
        return mypageList;
    }
    
    /**
     * @return This method will return a List of Lists. Each individual List in in the List will hold 
     * a List of MenuItemNodes that are meant to appear in horizontal order for a menu.  Collecting all 
     * of the individual Lists(each containing a horizontal group of MenuItemNodes) gives the menu.
     */
    public static List generateMenuItemNodesForAllLevels(PortalContext portalContext) {
        HttpServletRequest request = portalContext.getPortalRequest().getRequest();
        
        Site site = portalContext.getCurrentSite();
        if (site == null) {
            return new ArrayList();
        }

        MenuItemNode selectedNode = getSelectedMenuItemNode(portalContext);
        if(selectedNode == null) {
            return new ArrayList();
        }

        String pageURL = (String) ServletUtils.getAttribute(request, "epi_pageURL");
        String baseMenuID = site.getMenuUID();

        List rootNodes = getPermittedTrees(portalContext);
        MenuItemTreeManager mgr = MenuItemTreeManager.getInstance();

        List trail = null;
        if (selectedNode.isMyPage()) {
            trail = getMyPageIDsTrail(selectedNode, baseMenuID);
        } else {
            trail = mgr.getIDsTrail(rootNodes, selectedNode.getMenuItem());
        }
        
        // A trail of one entry or none stops after the first row, at the check below.
        int trailsize = trail.size();
        List verticalList = new ArrayList(trailsize + 1);
            
        boolean displayMyPagesMenu = !portalContext.getCurrentUser().isGuestUser()
                     && MyPageList.isEnabledForSite(site);
        
        int mypagesIdx = -1;
        MyPageList mypages = null;
        if (displayMyPagesMenu) {
            // find what position MyPages level menu will be displayed at
            mypagesIdx = MyPageList.getMyPagesNavigationIndexForSite(portalContext.getCurrentSite());
            mypages = getMyPageList(portalContext);
        }
        
        // The first row is built in every case that reaches here and is added only when non-empty.
        List horiList = generateFirstLevelMenuItemNodes(rootNodes, trail, mypagesIdx, pageURL, baseMenuID, portalContext);
        if (!horiList.isEmpty()) {
            verticalList.add(horiList);
        }
        
        if (trailsize <= 1) {
            // the current user is only in the first level
            return verticalList;
        }
        // For a My Pages selection, the second row lists the user's pages plus the manage entry,
        // and no deeper rows are built.
        if (selectedNode.isMyPage()) {
            horiList = generateMyPageNodes(mypages, trail, baseMenuID, portalContext);
            if (!horiList.isEmpty()) {
                verticalList.add(horiList);
            }
            return verticalList;
        }
        
        // trail contains (selectedNode.getMenuItem(), level = 3) -> (menuitem.getParent(), level = 2) -> (, level = 1) -> (the root MenuItem's ID). ie.
        // level 3 is the menu item that represents the current selected page.
        // level 2 is the parent of this menu item
        // so on and so forth...
        List treeNodesTrail = mgr.getTreeNodesTrail(rootNodes, selectedNode.getMenuItem());
        // treeNodesTrail is read with the selected node at index 0 and the root at the last index;
        // counter steps from the root toward the selected node. E.g. with four entries (selected,
        // parent, top-level, root) it starts at index 2, and rows follow for the children of the
        // top-level item, of the parent and of the selected node.
        int counter = treeNodesTrail.size();
        counter--; // go to list position of the root MenuItem now.

        // go to list position of the root MenuItem's child now (which is actually the top-level menu item).
        if (--counter < 0) {
            return verticalList;
        }
        MenuItemTreeNode firstLvlNode = (MenuItemTreeNode)treeNodesTrail.get(counter);
        // Collects the nodes at the top-level item's position in every permitted root, so a gap in
        // one tree can be filled from another at each level.
        List firstLvlNodeList = generateChildNodesListAtNthPosition(firstLvlNode.findPosition(), rootNodes);
        
        List parentList = firstLvlNodeList;
        while (counter >= 0) {
            List horizontalList = generateSubMenuItemNodesForMenu(parentList, trail, pageURL, baseMenuID, portalContext);
            // A null row (no non-leaf node at this level, e.g. a selected item without children)
            // or an empty row adds nothing.
            if ((horizontalList != null) && (!horizontalList.isEmpty())) {
                verticalList.add(horizontalList);
            }
            if (--counter >= 0) {
                MenuItemTreeNode treeNode = (MenuItemTreeNode) treeNodesTrail.get(counter);
                // Narrows to the children at the next trail node's position within the current
                // level's nodes, keeping the cross-tree set aligned level by level.
                parentList = generateChildNodesListAtNthPosition(treeNode.findPosition(), parentList);
            }
        }
        return verticalList;
    }
    
    private static List generateFirstLevelMenuItemNodes(List treeRoots, List trail,
            int mypagesIdx, String pageURL, String baseMenuID, PortalContext portalContext) {
    
        List firstList = new ArrayList();

        // Index 0 puts My Pages before the regular top-level items, a positive index after all of
        // them, and -1 (guest or My Pages off) leaves it out.
        if (mypagesIdx == 0) {
            firstList.add(constructMyPageMenuNode(baseMenuID, trail, portalContext));
        }

        List nodeList = generateSubMenuItemNodesForMenu(treeRoots, trail, pageURL,
            baseMenuID, portalContext);
        if (nodeList != null && !nodeList.isEmpty()) {
            firstList.addAll(nodeList);
        }

        if (mypagesIdx > 0) {
            firstList.add(constructMyPageMenuNode(baseMenuID, trail, portalContext));
        }

        return firstList; 
    }
    
    private static List generateSubMenuItemNodesForMenu(List treeNodes, List trail,
            String pageURL, String baseMenuID, PortalContext portalContext) {

        // The first non-leaf node sets the row's layout; null, not an empty list, is returned when
        // every node is a leaf or null, so callers must check for null.
        MenuItemTreeNode treeNode = getNonLeafNodeFromTheList(treeNodes);
        if (treeNode == null) {
            return null;
        }
        MenuItemTreeManager treeManager = MenuItemTreeManager.getInstance();
        MenuItemTreeNode[] childNodes = treeNode.getChildNodes();
        List childList = new ArrayList(childNodes.length + 1);
        for (int i = 0; i < childNodes.length; i++) {
            // Note that null is possible if the user can't see the current node when the currently selected node is two levels further.
            // That is, the current user has no permission on the intermediate level of the current selected page except the permission on an ancestor and a descendant of the current page.
            MenuItemTreeNode childNode = childNodes[i];
            if (childNode == null || childNode.isConditionallyPermitted()) {
                // A null or conditionally permitted slot is refilled by the tree manager from the
                // same position across all nodes in treeNodes; if the manager finds nothing, the
                // slot is left out of the row.
                childNode = treeManager.findValidChildNodeAtNthPosition(i, treeNodes);
            }
            
            if (childNode != null) {
                MenuItem item = childNode.getMenuItem();
                if (item != null) {
                    // Each node in the row gets the layout node's item as parent, even when the
                    // child itself came from another tree.
                    childList.add(new MenuItemNode(item, childNode.getLevel(), treeNode.getMenuItem(), trail,
                            pageURL, baseMenuID, portalContext));
                }
            }
        }
        return childList;
    }
    
    /**
     * Returns the first non-null node that has children, so the list order decides which tree's
     * layout is used.
     */
    private static MenuItemTreeNode getNonLeafNodeFromTheList(List treeNodes) {
        for (int i = 0; i < treeNodes.size(); i++) {
            MenuItemTreeNode aTreeNode = (MenuItemTreeNode)treeNodes.get(i);
            if (aTreeNode != null && !aTreeNode.isLeaf()) {
                return aTreeNode;
            }
        }
        return null;
    }
    
    /**
     * Gathers, from each non-leaf node, its child at the given position, skipping slots that are
     * out of range or null; a negative position or an empty list gives the shared immutable empty
     * list. E.g. for two trees whose nodes at position 2 are X and null, the result is [X].
     */
    private static List generateChildNodesListAtNthPosition(int position, List treeNodes) {
        int listSize = treeNodes.size();
        if (position < 0 || listSize == 0) {
            return Collections.EMPTY_LIST;
        }
        List childrenList = new ArrayList(listSize + 1);
        for (int i = 0; i < listSize; i++) {
            MenuItemTreeNode aTreeNode = (MenuItemTreeNode)treeNodes.get(i);
            if (!aTreeNode.isLeaf()) {
                MenuItemTreeNode[] childNodes = aTreeNode.getChildNodes();
                if (childNodes != null && position < childNodes.length && childNodes[position] != null) {
                    childrenList.add(childNodes[position]);
                }
            }
        }
        return childrenList;
    }
}
