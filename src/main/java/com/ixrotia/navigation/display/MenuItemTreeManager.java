package com.ixrotia.navigation.display;

import com.ixrotia.authorization.Principal;
import com.ixrotia.authorization.PrincipalSet;
import com.ixrotia.common.Props;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.site.Site;
import com.ixrotia.topic.Subscriber;
import com.ixrotia.topic.TopicManager;
import com.ixrotia.topic.TopicMessage;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.user.UserManager;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheAlreadyExistsException;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.LiveUntilUnusedStrategy;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.naming.NamingException;

/**
 * Singleton that serves one navigation tree per site and principal from a shared cache region. The
 * whole region is invalidated when an authorization change concerns menus or menu items.
 */
public class MenuItemTreeManager {
	private static final LogWrapper LOG = new LogWrapper(MenuItemTreeManager.class, "com.ixrotia.navigation.display");

	private static volatile MenuItemTreeManager instance = null;
	private static final String CACHE_REGION_ID = "epi:MenuItemTreeManager:cache_region_id";
	/**
	 * Default is 60 * 60 * 1000 = 3,600,000 ms. The constructor may overwrite it, and it is read
	 * only when the cache region is first created.
	 */
	private static long CACHE_REGION_TTL = 60 * 60 * 1000l; // by default 60
															// minute
	private static Cache cache = null;

	/**
	 * Constructing the listener subscribes it to authorization topics, so each manager instance
	 * adds one subscription.
	 */
	private LocalEventListener listener = new LocalEventListener();

	private Principal everyoneGroup = null;
	private String userEntityTypeID = null;

	// TreeNode types - for checking what is retrieved
	private static final byte OBJTYPE_TREENODE = 0;
	/**
	 * These codes tell addObjectToTheList what to collect for each trail node: the node, its
	 * MenuItem, or its UID.
	 */
	private static final byte OBJTYPE_MENUITEM = 1;
	private static final byte OBJTYPE_STRINGID = 2;

	private MenuItemTreeManager() {

		// check "site.navigation.cache.timeout" property first
		String TTL_String = Props.getProperty("site.navigation.cache.timeout");
		if (TTL_String != null) {
			try {
				int TTL_int = Integer.parseInt(TTL_String.trim());
				if (TTL_int > 0) {
					// The property is in minutes and computed in int, e.g. 30 gives 30 * 60 * 1000
					// = 1,800,000 ms. Zero, negative or unparsable values keep the default.
					CACHE_REGION_TTL = TTL_int * 60 * 1000;
					LOG.info("site.navigatin.cache.timeout sets to " + TTL_int + "minutes");
				}
			} catch (NumberFormatException nfe) {
				// keep the default TTL value, don't throw an exception
			}
		}
		// Captured once and used by getMenuItemTrees to leave out the everyone group and
		// individual users.
		everyoneGroup = (Principal) EntityUtils.getEveryoneSystemGroup();
		userEntityTypeID = UserManager.getInstance().getUserEntityType().getID();
	}

	/**
	 * The second null check runs under the class lock, so only one thread ever runs the
	 * constructor.
	 */
	public static MenuItemTreeManager getInstance() {
		if (instance == null) {
			synchronized (MenuItemTreeManager.class) {
				if (instance == null) instance = new MenuItemTreeManager();
			}
		}
		return instance;
	}

	/**
	 * The region keeps entries until unused for the TTL and uses a broadcasting strategy. If
	 * another caller already created the region, it is fetched instead. On a naming or cache error
	 * this returns null and logs, and the next call tries again.
	 */
	private Cache getCache() {
		if (cache == null) {
			try {
				CacheFactory cf = (CacheFactory) new PortalInitialContext().lookup(CacheFactory.CONTEXT_URI);
				try {
					LiveUntilUnusedStrategy strat = new LiveUntilUnusedStrategy(CACHE_REGION_TTL);
					List strats = new ArrayList();
					strats.add(strat);
					strats.add(cf.createBroadcastingStrategy());
					cache = cf.createCache(CACHE_REGION_ID, strats, new MenuItemTreeDataSource());
				} catch (CacheAlreadyExistsException caee) {
					cache = cf.getCache(CACHE_REGION_ID);
				}
			} catch (NamingException e) {
				LOG.error("MenuItemTreeManager.getCache() could not get cache factory", e);
			} catch (CacheException e) {
				LOG.error("MenuItemTreeManager.getCache() could not get cache", e);
			}
		}
		return cache;
	}

	public void invalidateAllCache() {
		LOG.debug("MenuItemTreeManager.invalidateAllCache.");
		try {
			// A CacheException here is ignored and the trees stay as they are.
			Cache treeCache = getCache();
			if (treeCache != null) treeCache.invalidateAll();
		} catch (CacheException e) {
			// can't do much, it has been logged already
		}
	}

	public MenuItemTreeRoot getMenuItemTree(Site site) {
		StringBuffer logMessage = null;
		// The debug text is built only when level 5 is enabled, so the StringBuffer stays null
		// otherwise.
		boolean willLog = LOG.willLogAtLevel(LogWrapper.DEBUG);
		if (willLog) {
			logMessage = new StringBuffer("MenuItemTreeManager.getMenuItemTrees for site[");
			logMessage.append(site == null ? "null" : site.getTitle()).append("]");
		}
		// A null principal maps to the "*" key, the tree not tied to any group.
		MenuItemTreeRoot treeRoot = getMenuItemTree(site, null);
		if (willLog) LOG.debug(logMessage.toString());
		return treeRoot;
	}

	/**
	 * Returns one tree per group principal that has a tree. The everyone group (same instance) and
	 * principals of the user entity type are skipped, so the list can be shorter than the set. A
	 * null set gives an empty list.
	 */
	public List getMenuItemTrees(Site site, PrincipalSet principals) {
		StringBuffer logMessage = null;
		boolean willLog = LOG.willLogAtLevel(LogWrapper.DEBUG);
		if (willLog) {
			logMessage = new StringBuffer("MenuItemTreeManager.getMenuItemTrees for site[");
			logMessage.append(site == null ? "null" : site.getTitle()).append("]");
		}
		List treeSet = new ArrayList();
		if (principals != null) {
			if (willLog) logMessage.append(", groups[");
			for (Iterator i = principals.iterator(); i.hasNext();) {
				Principal group = (Principal) i.next();
				if (group != everyoneGroup && !group.getUIDType().equals(userEntityTypeID)) {
					MenuItemTreeRoot treeRoot = getMenuItemTree(site, group);
					if (willLog) logMessage.append(",").append(group == null ? "null" : group.getUID());
					if (treeRoot != null) {
						treeSet.add(treeRoot);
					} else {
						if (willLog) logMessage.append("-no tree");
					}
				}
			}
			if (willLog) logMessage.append("] tree size:").append(treeSet.size());
		} else if (willLog) logMessage.append(", PrincipalSet[null] empty list return.");

		if (willLog) LOG.debug(logMessage.toString());
		return treeSet;
	}

	/**
	 * Returns null for a null site or when the cache read fails. The key is the site UID plus the
	 * principal UID, or "*".
	 */
	public MenuItemTreeRoot getMenuItemTree(Site site, Principal principal) {
		MenuItemTreeRoot menuItemTreeRoot = null;
		if (site != null) {
			String principalID = (principal == null) ? "*" : principal.getUID();
			MenuItemTreeKey treeKey = new MenuItemTreeKey(site.getUID(), principalID);
			try {
				Cache treeCache = getCache();
				if (treeCache != null) menuItemTreeRoot = (MenuItemTreeRoot) treeCache.get(treeKey);
			} catch (CacheException e) {
				LOG.info("MenuItemTreeManager.getMenuItemTree could not get " + treeKey + " from cache", e);
			}
		}
		return menuItemTreeRoot;
	}

	/*
	 * This method needs to be called after getMenuItemTree or getMenuItemTrees
	 * methods have been called (and permissions have been checked)
	 */
	public MenuItemTreeNode getTreeNodeWithValidTrailByID(List roots, String menuItemID) {
		// A node is returned only if every conditionally permitted ancestor on its trail is also
		// present, unconditionally, in some tree of roots.
		if (menuItemID == null) return null;

		MenuItemTreeNode aTreeNode = getTreeNodeByMenuItemID(roots, menuItemID);
		if (nodeHasValidPath(roots, aTreeNode)) { return aTreeNode; }
		return null;
	}

	private boolean nodeHasValidPath(List roots, MenuItemTreeNode aNode) {
		if (aNode == null) return false;
		MenuItemTreeNode checkNode = aNode;
		// Stops before the pseudo-root, whose parent is null, so the root itself is never checked.
		while (checkNode.getParentNode() != null) {
			if (checkNode.isConditionallyPermitted()) { // check this node
				// Conditional in this tree is enough if any other tree holds the same item
				// unconditionally.
				if ((!treesContainPermittedMenuItemID(roots, checkNode.getMenuItem().getUID()))) { return false; }
			}
			checkNode = checkNode.getParentNode();
		}

		return true;
	}

	/*
	 * Algorithm: check all trees to see if there's one tree with
	 * isConditionallyPermitted=false for this node, then we know this node is
	 * opened to the current user. Return true if we get one opened tree for
	 * current node. Return false otherwise.
	 */
	private boolean treesContainPermittedMenuItemID(List roots, String menuItemID) {

		for (int i = 0; i < roots.size(); i++) {
			MenuItemTreeRoot root = (MenuItemTreeRoot) roots.get(i);
			if (root != null) {
				MenuItemTreeNode treeNode = root.getMenuItemTreeNode(menuItemID);
				if (treeNode != null && !treeNode.isConditionallyPermitted()) { return true; }

			}
		}

		return false;
	}

	/*
	 * treeNodes list would be sorted by its roots sequence, which matched the
	 * tree nodes trail sequence, with items closer to current item take higher
	 * priority.
	 */
	public List getTreeNodesTrail(List roots, MenuItem menuItem) {
		if (menuItem == null) return new ArrayList();

		return getTrail(roots, menuItem.getUID(), OBJTYPE_TREENODE);
	}

	/**
	 * The trail runs from the selected node up through every ancestor, ending with the tree's
	 * pseudo-root. E.g. a level-2 node gives 4 entries (levels 2, 1, 0, -1), with capacity 2 + 3 =
	 * 5.
	 */
	private List getTrail(List roots, String menuItemID, byte listObjType) {
		MenuItemTreeNode selectedNode = getTreeNodeByMenuItemID(roots, menuItemID);
		if (selectedNode == null) return new ArrayList();

		int listSize = selectedNode.getLevel() + 3; // initial capacity for the
													// trail, reasonably larger
													// than expected size
		List pathTrail = new ArrayList(listSize);
		pathTrail = addObjectToTheList(pathTrail, selectedNode, listObjType);
		MenuItemTreeNode parentNode = selectedNode.getParentNode();
		while (parentNode != null) {
			pathTrail = addObjectToTheList(pathTrail, parentNode, listObjType);
			parentNode = parentNode.getParentNode();
		}

		return pathTrail;
	}

	private List addObjectToTheList(List theList, MenuItemTreeNode treeNode, byte listObjType) {
		MenuItem menuItem = null;
		// Any other type code adds nothing, leaving the list unchanged.
		switch (listObjType) {
			case OBJTYPE_TREENODE:
				theList.add(treeNode);
				break;

			case OBJTYPE_MENUITEM:
				menuItem = treeNode.getMenuItem();
				if (menuItem != null) theList.add(menuItem);
				break;

			case OBJTYPE_STRINGID:
				menuItem = treeNode.getMenuItem();
				if (menuItem != null) theList.add(menuItem.getUID());
				break;
		}

		return theList;
	}

	public List getMenuItemsTrail(List roots, MenuItem menuItem) {
		if (menuItem == null) return new ArrayList();

		return getTrail(roots, menuItem.getUID(), OBJTYPE_MENUITEM);
	}

	public List getIDsTrail(List roots, MenuItem menuItem) {
		if (menuItem == null) return new ArrayList();

		return getTrail(roots, menuItem.getUID(), OBJTYPE_STRINGID);
	}

	/*
	 * return the first tree node found for the menu item ID in the given
	 * trees, or null if none has it
	 */
	private MenuItemTreeNode getTreeNodeByMenuItemID(List roots, String menuItemID) {

		// The order of roots decides which tree's node, and therefore which trail, is used when
		// several trees hold the item.
		for (int i = 0; i < roots.size(); i++) {
			MenuItemTreeRoot root = (MenuItemTreeRoot) roots.get(i);
			if (root != null) {
				// get the node from this tree
				MenuItemTreeNode treeNode = root.getMenuItemTreeNode(menuItemID);
				if (treeNode != null) return treeNode;
			}
		}

		return null;
	}

	/*
	 * Algorithm: From the permitted (in the correct trail) NST subtree
	 * (treeNodes list), go through all nodes to find the leftmost, along its
	 * first child, NST subtree to the node which is non empty and non spacer
	 * type. If a child node is null, choose next (next) leftmost NST subtree
	 * until one is found or no more child nodes are available.
	 */
	public MenuItemTreeNode findNextNonEmptyNonSpacerTypeTreeNode(List roots, MenuItemTreeNode originalNode) {
		// originalNode and its MenuItem must be non-null. The same item is gathered from every
		// tree so children can be compared position by position across trees.
		List nodesList = getTreesByMenuItemID(roots, originalNode.getMenuItem().getUID());
		MenuItemTreeNode nonLeafNode = getNonLeafNodeFromTheList(nodesList);
		if (nonLeafNode != null) {
			// The child count comes only from the first non-leaf node. Positions beyond its length
			// in other trees are not visited.
			for (int i = 0; i < nonLeafNode.getChildNodes().length; i++) {
				MenuItemTreeNode childNode = findNextNonEmptyNonSpacerTypeTreeNodeFromChildren(generateChildNodesListAtNthPosition(i, nodesList));
				if (childNode != null) return childNode;
			}
		}

		// get an arbitrary node from this tree nodes list
		MenuItemTreeNode thisNode = null;
		MenuItemTreeNode parentNode = null;
		if (nonLeafNode != null) {
			thisNode = nonLeafNode;
		} else if (nodesList.size() > 0) {
			thisNode = (MenuItemTreeNode) nodesList.get(0);
		}

		if (thisNode != null) {
			parentNode = thisNode.getParentNode();
			while (parentNode != null) {
				// Need to move right at this level
				if (parentNode.getParentNode() != null) {
					// Below the pseudo-root, siblings are gathered from the parent item in every
					// tree. At the top level the roots themselves are the parents.
					nodesList = getTreesByMenuItemID(roots, parentNode.getMenuItem().getUID());
				} else nodesList = roots;

				// get position().
				int thisPosition = thisNode.findPosition();
				for (int i = thisPosition + 1; i < parentNode.getChildNodes().length; i++) {
					MenuItemTreeNode childNode = findNextNonEmptyNonSpacerTypeTreeNodeFromChildren(generateChildNodesListAtNthPosition(i, nodesList));
					if (childNode != null) return childNode;
				}

				// if there is no good node from here, start searching from very
				// left again but only up to the original position
				for (int i = 0; i < thisPosition; i++) {
					MenuItemTreeNode childNode = findNextNonEmptyNonSpacerTypeTreeNodeFromChildren(generateChildNodesListAtNthPosition(i, nodesList));
					if (childNode != null) return childNode;
				}

				// move up one level and search the siblings of the parent
				thisNode = parentNode;
				parentNode = thisNode.getParentNode();
			}
		} else return null;

		return null;
	}

	private MenuItemTreeNode findNextNonEmptyNonSpacerTypeTreeNodeFromChildren(List treeNodes) {
		// The group is used only if at least one of its nodes is unconditionally permitted. An
		// empty list returns here, before anything is removed.
		if (treeNodes.size() == 0 || !validTreeNodes(treeNodes)) return null;

		MenuItemTreeNode aTreeNode = (MenuItemTreeNode) treeNodes.get(0);
		String itemLinkType = aTreeNode.getMenuItem().getLinkType();
		// Empty and spacer items are not targets themselves. Their children are searched instead.
		if ("linktype_empty".equals(itemLinkType) || "linktype_spacer".equals(itemLinkType)) {
			// If this node is a leaf, drop it and continue with another
			// non-leaf node of the list
			if (aTreeNode.isLeaf()) {
				// This mutates the passed list. Callers pass lists freshly built by
				// generateChildNodesListAtNthPosition.
				treeNodes.remove(0);
				aTreeNode = getNonLeafNodeFromTheList(treeNodes);
				if (aTreeNode == null) return null;
			}

			for (int i = 0; i < aTreeNode.getChildNodes().length; i++) {
				MenuItemTreeNode aChildNode = findNextNonEmptyNonSpacerTypeTreeNodeFromChildren(generateChildNodesListAtNthPosition(i, treeNodes));
				if (aChildNode != null) return aChildNode;
			}
		} else return aTreeNode;

		return null;
	}

	/*
	 * as long as one node in the list is isConditionallyPermitted = false, it
	 * returns true.
	 */
	private boolean validTreeNodes(List treeNodes) {

		// A single unconditional node makes the whole list valid. An empty list gives false.
		for (int i = 0; i < treeNodes.size(); i++) {
			MenuItemTreeNode aTreeNode = (MenuItemTreeNode) treeNodes.get(i);
			if (!aTreeNode.isConditionallyPermitted()) return true;
		}

		return false;
	}

	/*
	 * return a List of MenuItemTreeNode which would have the same menuItemID,
	 * or an empty list if none found
	 */
	private List getTreesByMenuItemID(List roots, String id) {
		int size = roots.size();
		List nodesList = new ArrayList(size + 1);
		for (int i = 0; i < size; i++) {
			MenuItemTreeRoot root = (MenuItemTreeRoot) roots.get(i);
			if (root != null) {
				MenuItemTreeNode aNode = root.getMenuItemTreeNode(id);
				if (aNode != null) {
					nodesList.add(aNode);
				}
			}
		}

		return nodesList;
	}

	/**
	 * 
	 * Algorithm: From the top level NST subtree (treeNodes list), go through
	 * all nodes to find the leftmost, along its first child, NST subtree to the
	 * current node. Then go to the smllest positioned child and return it,
	 * continue looking at the smallest positioned child after returning null.
	 */
	public MenuItemTreeNode getFirstPermittedTreeNode(List roots) {
		// The first root that is not a leaf drives the child count. At each position, its own
		// child is tried first, then the child at that position in any root.
		MenuItemTreeNode nonLeafNode = getNonLeafNodeFromTheList(roots);
		if (nonLeafNode == null) return null;

		MenuItemTreeNode[] childNodes = nonLeafNode.getChildNodes();
		for (int i = 0; i < childNodes.length; i++) {
			if (childNodes[i] != null && !childNodes[i].isConditionallyPermitted()) return childNodes[i];

			MenuItemTreeNode anotherNode = findValidChildNodeAtNthPosition(i, roots);
			if (anotherNode != null) return anotherNode;
		}

		return null;
	}

	private static MenuItemTreeNode getNonLeafNodeFromTheList(List treeNodes) {
		MenuItemTreeNode aTreeNode = null;
		for (int i = 0; i < treeNodes.size(); i++) {
			aTreeNode = (MenuItemTreeNode) treeNodes.get(i);
			// Null entries are skipped. If every entry is null or a leaf, this returns null.
			if (aTreeNode != null && !aTreeNode.isLeaf()) return aTreeNode;
		}

		return null;
	}

	private List generateChildNodesListAtNthPosition(int position, List treeNodes) {
		MenuItemTreeNode aTreeNode = null;
		List childrenList = null;
		int listSize = treeNodes.size();
		// The shared empty list is immutable. It is safe here only because
		// findNextNonEmptyNonSpacerTypeTreeNodeFromChildren returns on size 0 before removing.
		if (position < 0 || listSize == 0) return Collections.EMPTY_LIST;

		childrenList = new ArrayList(listSize + 1);
		for (int i = 0; i < listSize; i++) {
			aTreeNode = (MenuItemTreeNode) treeNodes.get(i);
			// getChildNodes returns null for leaves, so they must be skipped before indexing.
			if (aTreeNode.isLeaf()) continue;
			MenuItemTreeNode[] childNodes = aTreeNode.getChildNodes();
			if (childNodes != null && position < childNodes.length && childNodes[position] != null) {
				childrenList.add(childNodes[position]);
			}
		}

		return childrenList;
	}

	/**
	 * Returns the child at the position from the first tree, in list order, where that child
	 * exists and is unconditionally permitted.
	 */
	public MenuItemTreeNode findValidChildNodeAtNthPosition(int position, List treeNodes) {
		int size = treeNodes.size();
		if (position < 0 || size == 0) return null;

		MenuItemTreeNode aTreeNode = null;
		for (int i = 0; i < size; i++) {
			aTreeNode = (MenuItemTreeNode) treeNodes.get(i);
			if (aTreeNode.isLeaf()) continue;
			MenuItemTreeNode[] childNodes = aTreeNode.getChildNodes();
			if (position < childNodes.length && childNodes[position] != null
					&& !childNodes[position].isConditionallyPermitted()) { return childNodes[position]; }
		}

		return null;
	}

	// listens for authorization changes and invalidates the cache
	private class LocalEventListener implements Subscriber {
		private LocalEventListener() {
			TopicManager.getInstance().subscribe("epi.authorization.change", this);
		}

		public void onMessage(TopicMessage message) {
			String messageSubjectUID = (String) message.getProperty("subjectUID");
			try {
				String uidType = UIDRegistry.getInstance().getTypeFromUID(messageSubjectUID);
				// Only Menus and MenuItems subjects invalidate, and always the whole region rather
				// than single keys.
				if ("Menus".equals(uidType) || "MenuItems".equals(uidType)) {
					invalidateAllCache();
					LOG.debug("MenuItemTreeManager.listener.onMessage: site navigation permissions have changed, invalidate all cache.");
				}
			} catch (UIDException uide) {
				LOG.error("MenuItemTreeManager.listener.onMessage receives an UID of unknown type." + uide.getMessage());
			}
		}
	}
}
