package com.ixrotia.content;

import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;

/**
 * Keeps track of which documents a folder contains.
 */
public interface DocumentIndexer {
	/**
	 * @return the names of the known documents in this folder (not folders)
	 */
	public String[] getDocumentsInIndex(MetaStoreFolder folder);

	/**
	 * Add the document to the index
	 */
	public void add(MetaStoreDocument document);

	/**
	 * Remove the document from the index
	 */
	public void remove(MetaStoreFolder folder, String filePath);
	
}
