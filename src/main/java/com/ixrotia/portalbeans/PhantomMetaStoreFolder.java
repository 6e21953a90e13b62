/*
 * Lets callers hold a handle for a metastore folder that may not exist yet, without the store
 * creating it. Each phantom keeps a parent and a name, builds its path from the parent, and holds
 * the real folder once it exists. Read and query methods never create it; while none exists they
 * return empty arrays, null, zero, an empty string or the caller's default. Storing, setting
 * properties, copying, creating documents, building trees, getID and getUID first call
 * createActualFolder, which creates missing ancestors up the phantom chain before this folder, and
 * log a warning if that fails.
 */
package com.ixrotia.portalbeans;

import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.garderen.portal.log.LogWrapper;

import java.net.URL;
import java.util.Date;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Every instance has a parent, so getStore, getRoot and getUIDType climb the chain of phantoms
 * until they reach a folder of another type.
 */
class PhantomMetaStoreFolder implements MetaStoreFolder {
	/**
	 * The classForName helper turns a ClassNotFoundException into a NoClassDefFoundError, so a failed
	 * lookup fails class initialization instead of leaving LOG null.
	 */
	private static final LogWrapper LOG = new LogWrapper(classForName("com.ixrotia.portalbeans.PhantomMetaStoreFolder"));

	public static final String PHANTOM_PATH = "/users/";

	// handles delayed creation of folders

	private MetaStoreFolder parent;
	/**
	 * Null until the backing folder is found or created, and set back to null by delete. When the
	 * parent is itself a phantom, createActualFolder stores what the parent's getFolder returns,
	 * which is another phantom wrapping the real folder rather than the real folder itself.
	 */
	private MetaStoreFolder actualFolder;
	/**
	 * Held without its outer slashes, since getPath appends its own slash after it.
	 */
	private String name;
	
	/**
	 * Starts with no backing folder, so nothing is created until a method needs one.
	 */
	PhantomMetaStoreFolder(MetaStoreFolder parent, String name) {
		this(parent, name, null);
	}
	
	/**
	 * getChildFolders and getFolder pass a real folder they already hold, so createActualFolder
	 * finds it set and does no lookup.
	 */
	PhantomMetaStoreFolder(MetaStoreFolder parent,
						   String name,
						   MetaStoreFolder actualFolder) {
		this.parent = parent;
		this.actualFolder = actualFolder;
		
		// strip "/" on either side of the name
		if (name.startsWith("/")) {
			name = name.substring(1);
		}
		if (name.endsWith("/")) {
			name = name.substring(0, name.length() - 1);
		}
		this.name = name;
	}
	
	// creates the actual folder corresponding to this phantom
	// if it does not already exist
	// returns true if successful, or if it existed already
	private boolean createActualFolder() {
		// check
		if (actualFolder == null) {
			// not yet created...
			if (parent instanceof PhantomMetaStoreFolder) {
				// parent also is a phantom
				PhantomMetaStoreFolder phantomParent = (PhantomMetaStoreFolder)parent;
				// Recursion climbs to the first existing ancestor or non-phantom parent, then each
				// level creates its own folder on the way back down. If any ancestor fails,
				// actualFolder stays null and false passes down to the caller.
				if (phantomParent.createActualFolder()) {
					// we were either able to create the real parent now, or it already existed
					// *recursively*...
					actualFolder = parent.getFolder(name, true);
				}
			}
			else {
				// parent is a real folder
				actualFolder = parent.getFolder(name, true);
			}
		}
		
		// True both when the folder already existed and when it was just created; callers treat
		// false as failure and fall back to a logged default.
		return (actualFolder != null);
	}
	
	public MetaStore getStore() {
		return parent.getStore();
	}

	/**
	 * Asking for the ID forces the real folder into existence, since a phantom has no ID of its
	 * own; -1 marks failure.
	 */
	public int getID() {
		if (createActualFolder()) {
			return actualFolder.getID();
		}
		
		LOG.warning("Phantom Folder was unable to create real folder, returning -1 for its ID.");

		return -1;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * With a parent path "/x/" and name "a" this gives "/x/a/". The result always ends in a slash,
	 * which the prefix test in getFolder relies on.
	 */
	public String getPath() {
		// do not use actualFolder.getPath(), since it can be null (by design)
		return parent.getPath() + name + "/";
	}

	/**
	 * The store splits the derived path, so this works whether or not the real folder exists.
	 */
	public String[] getPathFolderNames() {
		return getStore().getPathFolderNames(getPath());
	}
	
	public MetaStoreFolder getParent() {
		return parent;
	}

	public MetaStoreFolder getRoot() {
		return parent.getRoot();
	}

	/**
	 * A phantom always has a parent, so it is never the root.
	 */
	public boolean isRoot() {
		return false;
	}

	/**
	 * Does nothing when no real folder is held. Clearing the reference lets a later write recreate
	 * the folder through createActualFolder.
	 */
	public void delete() {
		if (actualFolder != null) {
			actualFolder.delete();
			actualFolder = null;
		}
	}

	public MetaStoreFolder[] getChildFolders() {
		if (actualFolder == null) {
			// nothing to get, return an empty array
			return new MetaStoreFolder[0];
		}
		
		MetaStoreFolder[] realChildFolders = actualFolder.getChildFolders();

		// need to wrap these with phantoms as well
		MetaStoreFolder[] wrappedChildFolders =
			new MetaStoreFolder[realChildFolders.length];
		for (int i = 0; i < realChildFolders.length; i ++) {
			// Each child gets this phantom as parent, so its path is built from this phantom's
			// path and its own lookups go through phantom logic.
			wrappedChildFolders[i] = new PhantomMetaStoreFolder(this,
																realChildFolders[i].getName(),
																realChildFolders[i]);
		}
		return wrappedChildFolders;
	}

	public String[] getChildFolderNames() {
		if (actualFolder == null) {
			return new String[0];
		}

		return actualFolder.getChildFolderNames();
	}

	public MetaStoreDocument[] getDocuments() {
		if (actualFolder == null) {
			// nothing to get, return an empty array
			return new MetaStoreDocument[0];
		}
		
		// Documents come straight from the real folder and are not wrapped.
		return actualFolder.getDocuments();
	}
	
	public String[] getDocumentNames() {
		if (actualFolder == null) {
			return new String[0];
		}
		
		return actualFolder.getDocumentNames();
	}


	public String[] getProperties() {
		if (actualFolder == null) {
			return new String[0];
		}
		
		return actualFolder.getProperties();
	}
	
	/**
	 * A new empty Hashtable is returned on each call, so changes made to it are kept nowhere.
	 */
	public Hashtable getPropertiesHash() {
		if (actualFolder == null) {
			return new Hashtable();
		}
		
		return actualFolder.getPropertiesHash();
	}
	
	public MetaStoreFolder getFolder(String path) {
		return getFolder(path, false);
	}

	/**
	 * Resolves a path one segment at a time through phantom children, so the result is a phantom
	 * even when the real folder exists. Without create it returns null once a segment has no real
	 * folder; with create it returns a phantom for every segment, creating real folders where it
	 * can.
	 */
	public MetaStoreFolder getFolder(String path, boolean create) {
		String myPath = getPath();
		String absolute_path;
		if (getStore().absolutePath(path)) {
			absolute_path = path;
		} else {
			absolute_path = getStore().normalizePath(myPath + path);
		}

		MetaStoreFolder folder = null;
		// The prefix test works because myPath ends in a slash: "/a/" does not match "/ab/c".
		if (absolute_path.startsWith(myPath)) {
			// check the leaf and make one if we don't have one
			String subFolderName = absolute_path.substring(myPath.length());
			if (subFolderName.indexOf('/') != -1) {
				subFolderName = subFolderName.substring(0, subFolderName.indexOf('/'));
			}
			
			MetaStoreFolder realSubFolder = null;
			
			// when creating, try to create a real one (allow delayed creation strategy)
			if (create) {
				// The result is ignored: if creation fails, actualFolder stays null and a phantom
				// child with no real folder is still returned below.
				createActualFolder();
			}
			
			if (actualFolder != null) {
				// Only this one segment is asked of the real folder; deeper segments go through
				// the child phantom's own getFolder.
				realSubFolder = actualFolder.getFolder(subFolderName, create);
			}
			
			if (create) {
				folder = new PhantomMetaStoreFolder(this, subFolderName, realSubFolder);
			}
			else {
				// Without create, a missing segment ends the walk and null is returned.
				if (realSubFolder != null) {
					folder = new PhantomMetaStoreFolder(this, subFolderName, realSubFolder);
				}
			}

			// if we are still not at the end, dive in recursively
			// but realize that the original input string could have
			// ended in a slash, so renormalize if necessary
			if (folder != null) {
				// The full absolute path goes down one level at a time. In the example, the child
				// at "/users/jdoe/a/" takes "b" and stops, since nothing follows "b/".
				if (absolute_path.length() > myPath.length() + subFolderName.length() + 1) {
					// Continuing the example, "/a/b/c" has length 6, more than 3 + 1 + 1, so the
					// child at "/a/b/" gets the same path; there 6 is not more than 5 + 1 + 1 and
					// the walk stops. A trailing slash, as in "/a/b/", gives length 5 and no
					// further step.
					folder = folder.getFolder(absolute_path, create);
				}
			}
		} else {
			// A path outside this subtree goes to the parent; each phantom repeats this one level
			// up until an ancestor's path is a prefix, then the walk comes back down.
			folder = parent.getFolder(absolute_path, create);
		}
		
		return folder;
	}

	public MetaStoreFolder createFolder(String path) {
		// If creation fails, this still returns a phantom that holds no real folder.
		return getFolder(path, true);
	}
	
	// now we actually create the real thing!

	public MetaStoreDocument createDocument(String name) {
		// A document needs a real folder, so the folder and any uncreated ancestors are made
		// first; null signals failure.
		if (createActualFolder()) {
			return actualFolder.createDocument(name);
		}

		LOG.warning("[createDocument] Phantom Folder was unable to create real folder, child document could not be created.");

		return null;
	}
	
	public MetaStoreDocument getDocument(String name) {
		return getDocument(name, false);
	}
	
	public MetaStoreDocument getDocument(String name, boolean create) {
		// Without create, a missing folder reads as a missing document rather than creating the
		// folder just to look.
		if ((actualFolder == null) && !create) {
			return null;
		}
		
		if (createActualFolder()) {
			return actualFolder.getDocument(name, create);
		}

		LOG.warning("[getDocument] Phantom Folder was unable to create real folder, child document could not be created.");

		return null;
	}

	public MetaStoreDocument storeDocument(String name, Node node) {
		// Every store method follows this pattern: create the folder chain, delegate, or log and
		// return null.
		if (createActualFolder()) {
			return actualFolder.storeDocument(name, node);
		}
		
		LOG.warning("[storeDocument(Node)] Phantom Folder was unable to create real folder, child document could not be created.");
		
		return null;
	}

	public MetaStoreDocument storeDocument(String name, String text) {
		if (createActualFolder()) {
			return actualFolder.storeDocument(name, text);
		}

		LOG.warning("[storeDocument(String)] Phantom Folder was unable to create real folder, child document could not be created.");

		return null;
	}

	public MetaStoreDocument storeDocument(String name, Object object) {
		if (createActualFolder()) {
			return actualFolder.storeDocument(name, object);
		}

		LOG.warning("[storeDocument(Object)] Phantom Folder was unable to create real folder, child document could not be created.");

		return null;
	}

	public MetaStoreDocument storeDocument(String name, Byte[] data) {
		if (createActualFolder()) {
			return actualFolder.storeDocument(name, data);
		}

		LOG.warning("[storeDocument(Byte[])] Phantom Folder was unable to create real folder, child document could not be created.");

		return null;
	}

	public MetaStoreDocument storeNode(String name, Node node) {
		if (createActualFolder()) {
			return actualFolder.storeNode(name, node);
		}

		LOG.warning("[storeNode(Node)] Phantom Folder was unable to create real folder, child document could not be created.");

		return null;
	}

	public MetaStoreDocument storeString(String name, String text) {
		if (createActualFolder()) {
			return actualFolder.storeString(name, text);
		}

		LOG.warning("[storeString(String)] Phantom Folder was unable to create real folder, child document could not be created.");

		return null;
	}
	
	public MetaStoreDocument storeObject(String name, Object object) {
		if (createActualFolder()) {
			return actualFolder.storeObject(name, object);
		}

		LOG.warning("[storeObject(Object)] Phantom Folder was unable to create real folder, child document could not be created.");

		return null;
	}

	public MetaStoreDocument storeBytes(String name, Byte[] data) {
		if (createActualFolder()) {
			return actualFolder.storeBytes(name, data);
		}

		LOG.warning("[storeBytes(Byte[])] Phantom Folder was unable to create real folder, child document could not be created.");

		return null;
	}

	public MetaStoreDocument storeURL(String name, URL url) {
		if (createActualFolder()) {
			return actualFolder.storeURL(name, url);
		}

		LOG.warning("[storeURL(URL)] Phantom Folder was unable to create real folder, child document could not be created.");

		return null;
	}

	public void copyInto(MetaStoreFolder source) {
		// On failure nothing is copied and no exception reaches the caller, only the warning.
		if (createActualFolder()) {
			actualFolder.copyInto(source);
		}
		else {
			LOG.warning("[copyInto] Phantom Folder was unable to create real folder, contents could not be copied.");
		}
	}
	
	public Element getTree() {
		// Building a tree creates the folder even for an empty phantom, so a tree request changes
		// the store.
		if (createActualFolder()) {
			return actualFolder.getTree();
		}
		else {
			LOG.warning("[getTree] Phantom Folder was unable to create real folder, tree could not be built.");
		}
		return null;
	}
	
	public Element getTree(boolean deep) {
		if (createActualFolder()) {
			return actualFolder.getTree(deep);
		}
		else {
			LOG.warning("[getTree(boolean)] Phantom Folder was unable to create real folder, tree could not be built.");
		}
		return null;
	}
	
	public Element getTree(Document doc, boolean deep, boolean include_folder_properties, boolean include_hidden_documents, boolean include_doc_properties, boolean include_doc_contents, boolean parse_doc_contents, String base_path) {
		if (createActualFolder()) {
			return actualFolder.getTree(doc, deep, include_folder_properties, include_hidden_documents, include_doc_properties, include_doc_contents, parse_doc_contents, base_path);
		}
		else {
			LOG.warning("[getTree(...)] Phantom Folder was unable to create real folder, tree could not be built.");
		}
		return null;
	}

	/**
	 * Removal is skipped when no real folder exists, since nothing is stored, and it creates no
	 * folder.
	 */
	public void clearProperties() {
		if (actualFolder != null) {
			actualFolder.clearProperties();
		}
	}
	
	public void deleteProperty(String name) {
		if (actualFolder != null) {
			actualFolder.deleteProperty(name);
		}
	}

	/**
	 * Defaults while uncreated: 0 here, null for getIntegerProperty and getDateProperty, an empty
	 * string for getProperty and getStringProperty, and the caller's value for the two-argument
	 * forms.
	 */
	public int getIntProperty(String propertyName) {
		if (actualFolder == null) {
			return 0;
		}
		
		return actualFolder.getIntProperty(propertyName);
	}
	
	public void setIntProperty(String propertyName, int propertyValue) {
		// Setting one property makes this folder and any uncreated ancestors real.
		if (createActualFolder()) {
			actualFolder.setIntProperty(propertyName, propertyValue);
		}
		else {
			LOG.warning("[setIntProperty] Phantom Folder was unable to create real folder, property could not be set.");
		}
	}
	
	public Integer getIntegerProperty(String propertyName) {
		if (actualFolder == null) {
			return null;
		}
		
		return actualFolder.getIntegerProperty(propertyName);
	}

	public void setIntegerProperty(String propertyName, int propertyValue) {
		if (createActualFolder()) {
			actualFolder.setIntegerProperty(propertyName, propertyValue);
		}
		else {
			LOG.warning("[setIntegerProperty] Phantom Folder was unable to create real folder, property could not be set.");
		}
	}

	public int getIntProperty(String name, int defval) {
		if (actualFolder == null) {
			return defval;
		}
		
		return actualFolder.getIntProperty(name, defval);
	}

	public String getProperty(String name) {
		if (actualFolder == null) {
			return "";
		}
		
		return actualFolder.getProperty(name);
	}

	public String getProperty(String name, String defval) {
		if (actualFolder == null) {
			return defval;
		}

		return actualFolder.getProperty(name, defval);
	}

	public void setProperty(String name, String val) {
		if (createActualFolder()) {
			actualFolder.setProperty(name, val);
		}
		else {
			LOG.warning("[setProperty(String)] Phantom Folder was unable to create real folder, property could not be set.");
		}
	}

	public void setProperty(String name, int val) {
		if (createActualFolder()) {
			actualFolder.setProperty(name, val);
		}
		else {
			LOG.warning("[setProperty(int)] Phantom Folder was unable to create real folder, property could not be set.");
		}
	}

	public String getStringProperty(String propertyName) {
		if (actualFolder == null) {
			return "";
		}

		return actualFolder.getStringProperty(propertyName);
	}

	public void setStringProperty(String propertyName, String propertyValue) {
		if (createActualFolder()) {
			actualFolder.setStringProperty(propertyName, propertyValue);
		}
		else {
			LOG.warning("[setProperty(String)] Phantom Folder was unable to create real folder, property could not be set.");
		}
	}

	public Date getDateProperty(String propName) {
		if (actualFolder == null) {
			return null;
		}

		return actualFolder.getDateProperty(propName);
	}

	public void setDateProperty(String propName, Date val) {
		if (createActualFolder()) {
			actualFolder.setDateProperty(propName, val);
		}
		else {
			LOG.warning("[setProperty(Date)] Phantom Folder was unable to create real folder, property could not be set.");
		}
	}

	public MetaStoreFolder[] retrieveFoldersByDateProperty(String propertyName,
														   Date oldest,
														   Date latest,
														   boolean ascendingSortOrder) {
		// Queries search only the real folder; returned folders are not wrapped in phantoms.
		if (actualFolder == null) {
			return new MetaStoreFolder[0];
		}

		return actualFolder.retrieveFoldersByDateProperty(propertyName, oldest, latest, ascendingSortOrder); 
	}

	public MetaStoreFolder[] retrieveFoldersByIntegerProperty(String propertyName,
															  int lowest,
															  int highest,
															  boolean ascendingSortOrder) {
		if (actualFolder == null) {
			return new MetaStoreFolder[0];
		}
		
		return actualFolder.retrieveFoldersByIntegerProperty(propertyName, lowest, highest, ascendingSortOrder);
	}

	public MetaStoreFolder[] retrieveFoldersByIntegerProperty(String propertyName, int propertyValue) {
		if (actualFolder == null) {
			return new MetaStoreFolder[0];
		}
		
		return actualFolder.retrieveFoldersByIntegerProperty(propertyName, propertyValue);
	}

	public MetaStoreDocument[] retrieveDocumentsByDateProperty(String propertyName,
															   Date oldest,
															   Date latest,
															   boolean ascendingSortOrder) {
		if (actualFolder == null) {
			return new MetaStoreDocument[0];
		}
		
		return actualFolder.retrieveDocumentsByDateProperty(propertyName, oldest, latest, ascendingSortOrder);
	}

	public MetaStoreDocument[] retrieveDocumentsByIntegerProperty(String propertyName,
																  int lowest,
																  int highest,
																  boolean ascendingSortOrder) {
		if (actualFolder == null) {
			return new MetaStoreDocument[0];
		}
		
		return actualFolder.retrieveDocumentsByIntegerProperty(propertyName, lowest, highest, ascendingSortOrder);
	}

	public MetaStoreDocument[] retrieveDocumentsByIntegerProperty(String propertyName, int propertyValue) {
		if (actualFolder == null) {
			return new MetaStoreDocument[0];
		}
		
		return actualFolder.retrieveDocumentsByIntegerProperty(propertyName, propertyValue);
	}

	public MetaStoreDocument[] retrieveDocumentsByDateModified(Date oldest, Date newest, boolean ascendingSortOrder) {
		if (actualFolder == null) {
			return new MetaStoreDocument[0];
		}
		
		return actualFolder.retrieveDocumentsByDateModified(oldest, newest, ascendingSortOrder);
	}

	public String getUID() {
		// Like getID, asking for the UID creates the folder; an empty string marks failure.
		if (createActualFolder()) {
			return actualFolder.getUID();
		}
		
		LOG.warning("Phantom Folder was unable to create real folder, returning \"\" for its UID.");

		return "";
	}

	/**
	 * Answered from the parent, so it works before the folder is created.
	 */
	public String getUIDType() {
		// always delegate
		return parent.getUIDType();
	}

	public MetaStoreDocument[] retrieveDocumentsByStringProperty(String propertyName, String propertyValue) {
		if (actualFolder == null) {
			return new MetaStoreDocument[0];
		}
		
		return actualFolder.retrieveDocumentsByStringProperty(propertyName, propertyValue);
	}

	public MetaStoreFolder[] retrieveFoldersByStringProperty(String propertyName, String propertyValue) {
		if (actualFolder == null) {
			return new MetaStoreFolder[0];
		}
		
		return actualFolder.retrieveFoldersByStringProperty(propertyName, propertyValue);
	}
	
	/**
	 * Takes a primitive byte array, unlike the Byte[] overload above; both create the folder
	 * first.
	 */
	public MetaStoreDocument storeDocument(String name, byte[] data) {
		if (createActualFolder()) {
			return actualFolder.storeDocument(name, data);
		}

		LOG.warning("[storeDocument(Object)] Phantom Folder was unable to create real folder, child document could not be created.");

		return null;
	}

	/**
	 * Static so the static LOG initializer can call it while the class is being initialized.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
