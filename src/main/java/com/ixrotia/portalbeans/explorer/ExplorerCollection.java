package com.ixrotia.portalbeans.explorer;

import java.util.Iterator;

/**
 * A node that ExplorerTree descends into when its ID is in the expansion set. getContents may
 * return null, which is treated as empty; otherwise it must yield ExplorerItem instances.
 */
public interface ExplorerCollection extends ExplorerItem {

	/**
	 * Obtain contents of this ExplorerCollection.
	 * @return the collection's contents, represented as an Iterator
	 */
	public Iterator getContents();


	/**
	 * Determines if a particular object needs a link leading to a category
	 * page.
	 * @return true if this collection can be expanded
	 */
	public boolean isExpandable();

}
