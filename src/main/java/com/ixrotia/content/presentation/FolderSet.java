/*
 * Folder entry carrying its documents; the indexed accessors need the array set first and an index
 * in range.
 */
package com.ixrotia.content.presentation;

public class FolderSet extends Folder {
	private Document[] documents;

	public void setDocuments(Document[] documents) {
		this.documents = documents;
	}
	
	public Document[] getDocuments() {
		return documents;
	}

	public void setDocuments(int index, Document document) {
		this.documents[index] = document;
	}
	
	public Document getDocuments(int index) {
		return documents[index];
	}
}
