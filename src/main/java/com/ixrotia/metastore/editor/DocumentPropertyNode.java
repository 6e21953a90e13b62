/*
 * Shows one property of a document as a leaf, caching the value read from the document under its
 * name. A value change is written to the document first and then re-read by reset. Deleting
 * removes the property and asks the parent to refresh its cached name list.
 */
package com.ixrotia.metastore.editor;

import com.ixrotia.metastore.MetaStoreDocument;

import javax.swing.tree.TreeNode;

public class DocumentPropertyNode extends MetaStoreNode {

//	variables ///////////////////////////////////////////////

	String value;
	MetaStoreDocument document;

//	constructor /////////////////////////////////////////////

	public DocumentPropertyNode (TreeNode parent, MetaStoreDocument document, String name) {
		super();
		this.parent=parent;
		this.document=document;
		this.name=name;
		value=document.getProperty(name);
	}

//	reset	////////////////////////////////////////////////////

	public void reset() {
		value=document.getProperty(name);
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
		return "document property: "+name+" = "+value;
	}

	public boolean getAllowsChildren() {
		return false;
	}

	public boolean delete() {
		document.deleteProperty(name);
		// Refreshes the parent's cached property names so a reload of the parent no longer lists
		// the deleted one.
		resetParent();
		return true;
	}

	public void setPropertyValue(String value) {
		document.setProperty(name, value);
		reset();
	}

	public String getPropertyValue() {
		return value;
	}
}
