package com.ixrotia.navigation.display;

import com.ixrotia.navigation.Menu;

import java.util.Hashtable;

/**
 * This will be a root node for representing logical top of tree.
 * 
 */
public class MenuItemTreeRoot extends MenuItemTreeNode {

	/** hash table of all nodes, (key, value) --- (MenuItemID, node) */
	private Hashtable treeTable = null;

	/**
	 * Constructor: the number of nodes is passed in to size the hash table
	 */
	MenuItemTreeRoot(Menu menu, int size) {
		// Level -1 and permitted true make the pseudo-root never conditional. root is set to this
		// afterwards, because this cannot be passed to super.
		super(menu, -1, null, null, true);
		// Capacity size + 10 with load factor 1 lets the expected nodes fit without rehashing.
		treeTable = new Hashtable(size + 10, 1);
		this.root = this;
	}

	/**
	 * @return MenuItemTreeNode registered for the passed in menuItemID, or
	 *         null if the ID is null or not registered
	 */
	public MenuItemTreeNode getMenuItemTreeNode(String menuItemID) {
		if (menuItemID == null) return null;

		return (MenuItemTreeNode) treeTable.get(menuItemID);
	}

	/**
	 * register a new treeNode to tree
	 */
	public void registerMenuItemTreeNode(MenuItemTreeNode node) {
		if (node != null) {
			// Keyed by item UID, so a second node for the same item replaces the first.
			treeTable.put(node.getMenuItemID(), node);
		}
	}

	/**
	 * get the tree depth, counting from 0; nav block items add no level
	 */
	public int getMenuItemTreeDepth() {
		return getMaxChildLevel(this, 0);
	}

	/**
	 * @return the max child level of node
	 */
	private int getMaxChildLevel(MenuItemTreeNode node, int level) {
		int maxLevel = level;

		if (!node.isLeaf()) {
			// Each non-leaf node adds one level for its children unless it is a nav block. Leaves
			// add nothing.
			if (!"linktype_nav_block".equals(node.getMenuItem().getLinkType())) {
				++level;
			}

			// recursive
			MenuItemTreeNode[] childNodes = node.getChildNodes();
			for (int childIndex = 0; childIndex < childNodes.length; childIndex++) {
				if (childNodes[childIndex] == null) continue;
				int maxChildLevel = getMaxChildLevel(childNodes[childIndex], level);
				maxLevel = (maxChildLevel > maxLevel) ? maxChildLevel : maxLevel;
			}
		}
		return maxLevel;
	}

}
