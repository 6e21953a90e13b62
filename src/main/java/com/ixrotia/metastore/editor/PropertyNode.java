/*
 * Shows one property of a folder as a leaf, caching the value read from the folder under its name.
 * Writes and deletes act on the folder first. Afterwards reset re-reads the value, or resetParent
 * makes the parent folder node re-read its lists.
 */
package com.ixrotia.metastore.editor;

import com.ixrotia.metastore.MetaStoreFolder;

import javax.swing.tree.TreeNode;

public class PropertyNode extends MetaStoreNode {

//	variables ///////////////////////////////////////////////

	String value;

//	constructor /////////////////////////////////////////////

	public PropertyNode (TreeNode parent, MetaStoreFolder folder, String name) {
		super();
		this.parent=parent;
		this.folder=folder;
		this.name=name;
		// The value is read with an empty string as the second argument, as in reset, so both
		// reads match.
		value=folder.getProperty(name, "");
	}

//	reset	////////////////////////////////////////////////////

	public void reset() {
		value=folder.getProperty(name, "");
	}

//	implements TreeNode //////////////////////////////////////////

	public TreeNode getParent() {
		return parent;
	}

	public boolean isLeaf() {
		return true;
	}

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

	public String toString() {
		return "property: "+name+" = "+value;
	}

	public boolean getAllowsChildren() {
		return false;
	}

	public boolean delete() {
		folder.deleteProperty(name);
		resetParent();
		return true;
	}

	public void setPropertyValue(String value) {
		folder.setProperty(name, value);
		reset();
	}

  public String getPropertyValue() {
    return value;
  }

}
