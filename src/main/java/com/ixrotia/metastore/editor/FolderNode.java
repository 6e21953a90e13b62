/*
 * Shows a store folder as a tree node whose children come from three arrays cached from the
 * folder: child folders first, then property names, then documents. getChildAt builds a new node
 * of the matching kind on each request. getIndex maps a node back by folder or document identity,
 * or by property name, and offsets it by the sizes of the earlier groups. reset re-reads all three
 * arrays after a change so counts and indexes match the store.
 */
package com.ixrotia.metastore.editor;

import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;

import javax.swing.tree.TreeNode;

public class FolderNode extends MetaStoreNode {

//	variables ///////////////////////////////////////////////

	MetaStoreDocument[] documents;
	MetaStoreFolder[] folders;
	String[] properties;

//	constructor /////////////////////////////////////////////

	public FolderNode (MetaStoreFolder folder) {
		// Used for the root, which has no parent.
		super();
		this.folder=folder;
		documents=folder.getDocuments();
		properties=folder.getProperties();
		folders=folder.getChildFolders();
	}

	public FolderNode (TreeNode parent, MetaStoreFolder folder) {
		super();
		this.parent=parent;
		this.folder=folder;
		documents=folder.getDocuments();
		properties=folder.getProperties();
		folders=folder.getChildFolders();
	}

//	implements TreeNode //////////////////////////////////////////

	public TreeNode getParent() {
		return parent;
	}

	public boolean isLeaf() {
		return false;
	}

	public int getIndex(TreeNode child) {
		if (child instanceof FolderNode) {
			FolderNode folder_node=(FolderNode)child;
			for (int i=0; i<folders.length; i++) {
				MetaStoreFolder f=folders[i];
				if (f == folder_node.folder) return i;
			}
			return -1;
		} else if (child instanceof PropertyNode) {
			PropertyNode property_node=(PropertyNode)child;
			for (int i=0; i<properties.length; i++) {
				// Properties come after the folders, so with 2 folders property 0 is child 2.
				if (properties[i].equals(property_node.name)) return i + folders.length;
			}
			return -1;
		} else if (child instanceof DocumentNode) {
			DocumentNode doc_node=(DocumentNode)child;
			for (int i=0; i<documents.length; i++) {
				if (documents[i] == doc_node.document) return i + folders.length + properties.length;
			}
			return -1;
		} else {
			return -1;
		}
	}

	public int getChildCount() {
		return folders.length + properties.length + documents.length;
	}

	public TreeNode getChildAt(int index) {
		// With 2 folders, 3 properties and 1 document, index 1 is folder 1, index 4 is property 2
		// (4-2) and index 5 is document 0 (5-2-3).
		if (index < folders.length) {
			return new FolderNode(this, folders[index]);
		} else if (index < folders.length+properties.length) {
			return new PropertyNode(this, folder, properties[index-folders.length]);
		} else if (index < folders.length+properties.length+documents.length) {
			int doc_index=index-folders.length-properties.length;
			MetaStoreDocument document=documents[doc_index];
			if (document != null) {
				return new DocumentNode(this, folder, documents[doc_index]);
			}
		}
		// Reached for an index past the last child or for a null document entry, and gives a
		// childless placeholder node.
		return new MetaStoreNode(this, folder, "No data available.");
	}

//	reset	////////////////////////////////////////////////////

	public void reset() {
		documents=folder.getDocuments();
		properties=folder.getProperties();
		folders=folder.getChildFolders();
	}

//	overrides	//////////////////////////////////////////////

	public boolean delete() {
		folder.delete();
		folder=null;
		resetParent();
		return true;
	}

	public void setProperty(String name, String value) {
		folder.setProperty(name, value);
		reset();
	}

	public String toString() {
		if (folder.isRoot()) {
			return "/";
		} else {
			return folder.getName()+"/";
		}
	}

	public boolean getAllowsChildren() {
		return false;
	}

}
