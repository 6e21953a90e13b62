package com.ixrotia.navigation.display;

import com.ixrotia.navigation.MenuItem;

/**
 * This will be a tree node to represent the menuItems
 * 
 * 
 * The user must explicitly call setChildNodes method when a node(in tree) is
 * created with all possible children (including null), initially each node
 * considered as leaf, unless calling setChildNodes and any one of its node is
 * not null.
 * 
 * 
 */
public class MenuItemTreeNode {

	/** the parent node */
	protected MenuItemTreeNode parent = null;

	/** the MenuItem of this node */
	protected MenuItem menuItem = null;

	/**
	 * node's level; the pseudo-root has level -1
	 */
	protected int level = -1;

	/** a flag to indicate whether this is a leaf */
	protected boolean leaf = true;

	/** the ordered-position represented by an integer */
	protected int position = -1;

	/** null if the children is empty */
	protected MenuItemTreeNode[] children = null;

	/** the root */
	protected MenuItemTreeRoot root = null;

	/**
	 * Holds the inverse of the constructor's permitted argument, so true means the item is shown
	 * only under a condition.
	 */
	protected boolean conditionallyPermitted = false;

	/**
	 * Constructor - used by package members
	 */
	MenuItemTreeNode(MenuItem item, int level, MenuItemTreeNode parentNode, MenuItemTreeRoot root, boolean permitted) {
		this.menuItem = item;
		this.level = level;
		this.parent = parentNode;
		this.root = root;
		this.conditionallyPermitted = !permitted;
		this.leaf = true;
	}

	/**
	 * @return the parent node, or null if it's a root node
	 */
	public MenuItemTreeNode getParentNode() {
		return parent;
	}

	/**
	 * @return the MenuItem object
	 */
	public MenuItem getMenuItem() {
		return menuItem;
	}

	/**
	 * get the menuItemID of this node
	 */
	protected String getMenuItemID() {
		return this.menuItem.getUID();
	}

	/**
	 * a flag to indicate whether this node is a leaf or not.
	 */
	public boolean isLeaf() {
		return leaf;
	}

	/**
	 * returns all child nodes if there's any, or null if its a leaf or a node
	 * with no children
	 */
	public MenuItemTreeNode[] getChildNodes() {
		// The leaf flag takes precedence, so a leaf never exposes children.
		if (leaf) return null;
		return children;
	}

	/**
	 * set the children nodes, leaf flag and childNodes will be updated.
	 */
	protected void setChildNodes(MenuItemTreeNode[] childNodes) {
		if (childNodes == null) {
			leaf = true;
			children = null;
		} else {
			boolean isEmpty = true;
			int i = 0;
			// Scanning stops at the first non-null child. An all-null array leaves the node a leaf
			// and is discarded. An array such as [null, x] is kept as is, so child indexes stay
			// aligned with positions.
			while (isEmpty == true && i < childNodes.length) {
				isEmpty = (childNodes[i] == null);
				i++;
			}
			leaf = isEmpty;
			if (isEmpty) {
				children = null;
			} else {
				children = childNodes;
			}
		}
	}

	/**
	 * @return MenuItemTreeRoot
	 */
	public MenuItemTreeRoot getTreeRoot() {
		return root;
	}

	/**
	 * @return a flag to indicate whether node is conditionally permitted or not
	 */
	public boolean isConditionallyPermitted() {
		return conditionallyPermitted;
	}

	/**
	 * @return the node's level; the pseudo-root has level -1; the top-level
	 *         MenuItem objects have level 0; etc.
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * Finds the position of a node within its parent and remembers it; later
	 * calls return the remembered position.
	 * 
	 * @return the zero-indexed ordered position of this node within its parent
	 *         node, or -1 if it's the root
	 */
	public int findPosition() {
		// Only a found position is cached. If the node is not among its parent's children yet, -1
		// is returned and the search runs again on the next call.
		if (position > -1) return position;

		MenuItemTreeNode parent = getParentNode();
		if (parent == null) return -1;
		MenuItemTreeNode[] allChildNodes = parent.getChildNodes();
		if (allChildNodes == null) return -1;

		for (int i = 0; i < allChildNodes.length; i++) {
			// Matched by identity, not equals.
			if (this == allChildNodes[i]) {
				this.position = i;
				return i;
			}
		}
		return -1;
	}

}
