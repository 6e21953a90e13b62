/*
 * Shows one stored document as a tree node whose children are its property names, cached in an
 * array read from the document. getChildAt builds each child on demand, so getIndex matches a
 * child by property name rather than by node identity. Edits and deletes go straight to the
 * document, and reset then re-reads the names so the child count and indexes follow the store.
 */
package com.ixrotia.metastore.editor;

import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;

import javax.swing.tree.TreeNode;

public class DocumentNode extends MetaStoreNode {

//	variables ///////////////////////////////////////////////

	MetaStoreDocument document;
	/**
	 * Cached property names, where entry i is child i.
	 */
	String[] properties;

//	constructor /////////////////////////////////////////////

	public DocumentNode (TreeNode parent, MetaStoreFolder folder, MetaStoreDocument document) {
		super();
		this.parent=parent;
		this.folder=folder;
		this.document=document;
		this.name=document.getName();
		properties=document.getProperties();
	}

//	reset	////////////////////////////////////////////////////

	public void reset() {
		properties=document.getProperties();
	}

//	implements TreeNode //////////////////////////////////////////

	public TreeNode getParent() {
		return parent;
	}

	public boolean isLeaf() {
		return getChildCount()==0;
	}

	public int getIndex(TreeNode child) {
		if (child instanceof DocumentPropertyNode) {
			DocumentPropertyNode property_node=(DocumentPropertyNode)child;
			for (int i=0; i<properties.length; i++) {
				if (properties[i].equals(property_node.name)) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	public int getChildCount() {
		return properties.length;
	}

	public TreeNode getChildAt(int index) {
		// Builds a fresh node on every call, so the index must be below properties.length or the
		// array access throws.
		return new DocumentPropertyNode(this, document, properties[index]);
	}

//	overrides	//////////////////////////////////////////////

	public String toString() {
		return "document: "+name;
	}

	public boolean getAllowsChildren() {
		return false;
	}

	public boolean delete() {
		document.delete();
		document=null;
		resetParent();
		return true;
	}

	public void setProperty(String name, String value) {
		document.setProperty(name, value);
		reset();
	}
}
