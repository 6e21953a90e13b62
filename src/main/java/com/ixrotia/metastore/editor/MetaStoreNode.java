/*
 * Base tree node for the editor, giving JTree a TreeNode with no children and no-op edit hooks,
 * and also serving as a plain labelled placeholder. Subclasses override the child methods, reset,
 * delete and the property accessors. resetParent lets a child ask its parent to re-read its cached
 * store data after a change.
 */
package com.ixrotia.metastore.editor;

import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreFolder;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

public class MetaStoreNode implements TreeNode {

//	variables ///////////////////////////////////////////////

	MetaStore store=MetaStore.getDefaultMetaStore();
	MetaStoreFolder folder;
	/**
	 * Shown by toString and used by subclasses as the property name.
	 */
	String name="";
	TreeNode parent;

//	constructor /////////////////////////////////////////////

	public MetaStoreNode () {
	}

	public MetaStoreNode (TreeNode parent, MetaStoreFolder folder, String name) {
		super();
		this.parent=parent;
		this.folder=folder;
		this.name=name;
	}

//	delete	////////////////////////////////////////////////////

	public boolean delete() {
		// false tells DeleteAction that nothing was removed and no reload is needed.
		return false;
	}

	public void reset() {
	}

	public void resetParent() {
		// A parent that is not a MetaStoreNode has no cached data to refresh.
		if (parent instanceof MetaStoreNode) {
			((MetaStoreNode)parent).reset();
		}
	}

//	implements TreeNode //////////////////////////////////////////

	public TreeNode getParent() {
		return parent;
	}

	public boolean hasChildren() {
		return getChildCount() > 0;
	}

	public boolean isLeaf() {
		return true;
	}

	public Enumeration children() {
	  if (hasChildren()) {
	  	return new MetaStoreNodeEnumeration();
	  } else {
	  	return null;
	  }
	}

	/**
	 * Builds each child through getChildAt when it is reached and checks getChildCount on every
	 * step.
	 */
	class MetaStoreNodeEnumeration implements Enumeration {

		int count=0;

		public boolean hasMoreElements() {
			return count < getChildCount();
		}

		public Object nextElement() {
			TreeNode node=getChildAt(count);
			count++;
			return node;
		}
	};

	public int getIndex(TreeNode child) {
		return -1;
	}

	public int getChildCount() {
		return 0;
	}

	public TreeNode getChildAt(int index) {
		return null;
	}

//	overrides	//////////////////////////////////////////////

	public boolean getAllowsChildren() {
		return false;
	}

	public void setProperty(String name, String value) {
	}

	public void setPropertyValue(String value) {
	}

	public String getPropertyValue() {
	  return "";
	}

	public String toString() {
		return name;
	}
}
