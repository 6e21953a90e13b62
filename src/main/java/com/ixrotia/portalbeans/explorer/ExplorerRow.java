/*
 * Holds one flattened tree row: the item, its nesting depth, whether it is its parent's last child
 * and, for collections, whether it is expanded. ExplorerTree builds these rows while flattening;
 * the first constructor, used for plain items, leaves expanded false.
 */
package com.ixrotia.portalbeans.explorer;

import java.io.Serializable;

public class ExplorerRow implements Serializable {
	static final long serialVersionUID = 1L;
	
	private ExplorerItem item;
	private boolean expanded;
	private int depth;
	private boolean lastInBranch;

	public ExplorerRow(ExplorerItem item, int depth, boolean lastInBranch) {
		this.item = item;
		this.depth = depth;
		this.lastInBranch = lastInBranch;
	}

	public ExplorerRow(ExplorerCollection explorerCollection, int depth, boolean expanded, boolean lastInBranch) {
		this.item = explorerCollection;
		this.depth = depth;
		this.lastInBranch = lastInBranch;
		this.expanded = expanded;
	}

	public ExplorerItem getItem() { return item; }
	public boolean getExpanded() { return this.expanded; }
	public int getDepth() { return this.depth; }
	public boolean getLastInBranch() { return this.lastInBranch; }
}
