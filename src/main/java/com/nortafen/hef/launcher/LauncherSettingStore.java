/*
 * Loads and stores JDOM documents in a metastore folder, keyed by desktop id. getDocument returns
 * null when no entry exists or the stored object is not a Document.
 */
package com.nortafen.hef.launcher;

import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;

import org.jdom.Document;

public class LauncherSettingStore {

	public Document getDocument(MetaStoreFolder msFolder, String desktopId) throws Exception {
		Document doc = null;
		MetaStoreDocument msd = msFolder.getDocument(desktopId);
		if (msd != null) {
			Object object = msd.getObject();
			if (object instanceof Document) {
				doc = (Document) object;
			}
		}
		return doc;
	}

	public void setDocument(MetaStoreFolder msFolder, String desktopId, Document createdDoc) {
		msFolder.storeDocument(desktopId, createdDoc);
	}
}
