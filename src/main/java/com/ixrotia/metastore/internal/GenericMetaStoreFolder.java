/*
 * Provides a folder handle for a metastore that keeps only its owning GenericMetaStore, its UID,
 * its parent's UID and its path; almost every operation hands off to that store, passing either
 * this object or its path. Relative paths given to lookup and creation methods are resolved
 * against this folder's path first. Property reads fetch the store's property map for this folder
 * on each call and pick values out by their runtime type. Rename and move update the cached path
 * and parent UID only after the store call returns normally. The query methods turn the store's
 * UID results into objects, and the array forms turn lookup failures into empty arrays.
 */
package com.ixrotia.metastore.internal;

import com.ixrotia.dom.DOMUtils;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreException;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.metastore.extended.CannotDeleteFolderException;
import com.ixrotia.metastore.extended.CannotFindDocumentsException;
import com.ixrotia.metastore.extended.CannotFindFoldersException;
import com.ixrotia.metastore.extended.CannotMoveFolderException;
import com.ixrotia.metastore.extended.CannotRenameFolderException;
import com.ixrotia.metastore.extended.ExtendedMetaStoreFolder;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GenericMetaStoreFolder implements ExtendedMetaStoreFolder {

    private static final LogWrapper LOG = new LogWrapper(GenericMetaStoreFolder.class,
            "com.ixrotia.metastore.internal");

    /**
     * Package-private so that checkIfCanMoveInto can read it on another folder and compare stores
     * by identity.
     */
    GenericMetaStore store;

    private String uid;

    /**
     * Used by getParent for the registry lookup; only moveInto changes it after construction.
     */
    private String parentUID;

    /**
     * Cached copy of this folder's location in the store; rename and moveInto rewrite it, and
     * name, relative-path resolution and document access all derive from it.
     */
    private String path;

    /**
     * Stores the four values as given, with no checks, so a null UID or path surfaces later in
     * equals, hashCode or the path-based calls.
     */
    public GenericMetaStoreFolder(GenericMetaStore store, String uid, String parentUID, String path) {
        this.store = store;
        this.uid = uid;
        this.path = path;
        this.parentUID = parentUID;
    }

    @Override
	public MetaStore getStore() {
        // Returns the store's top-level MetaStore rather than the GenericMetaStore field, so
        // callers get that top store's view.
        return store.getTopMetaStore();
    }

    @Override
	public int getID() {
        // Always -1 for this folder type, whatever the UID is.
        return -1;
    }

    @Override
	public String getUID() {
        return uid;
    }

    @Override
	public String getUIDType() {
        return store.getUIDType(this);
    }

    @Override
	public boolean equals(Object object) {
        boolean result = false;

        if (this == object) {
            result = true;
        } else if ((object != null) && object instanceof MetaStoreFolder) {
            MetaStoreFolder o = (MetaStoreFolder) object;
            result = getUID().equals(o.getUID());
        } else {
            result = false;
        }
        return result;
    }

    @Override
	public int hashCode() {
        return getUID().hashCode();
    }

    @Override
	public String getName() {
        // The root path "/" gives an empty name; any other path gets its last segment from the
        // store.
        String result = "";
        if (!getPath().equals("/")) {
            result = store.getLastFolderName(getPath());
        }
        return result;
    }

    @Override
	public String getPath() {
        return this.path;
    }

    @Override
	public String[] getPathFolderNames() {
        return store.getPathFolderNames(getPath());
    }

    @Override
	public MetaStoreFolder getParent() {
        MetaStoreFolder result = null;
        try {
            result = (MetaStoreFolder) UIDRegistry.getInstance().getObjectFromUID(getParentUID());
        } catch (UIDException ex1) {
            // fall back to looking up the parent by path
            String parentPath = store.getParentPath(getPath());
            MetaStore topStore = store.getTopMetaStore();
            result = topStore.getFolder(parentPath);
            if (result == null) {
                LOG.debug("[MetaStore] Cannot locate parent folder with UID " + getParentUID(), ex1);
            }
        }
        return result;
    }

	public String getParentUID() {
        return this.parentUID;
    }

    @Override
	public MetaStoreFolder getRoot() {
        return getStore().getRootFolder();
    }

    @Override
	public boolean isRoot() {
        // Compares by UID through equals, so this is true for any handle whose UID matches the top
        // store's root folder.
        return equals(getRoot());
    }

    @Override
	public String[] getChildFolderNames() {
        // Builds names from a fresh child-folder fetch, so the order matches getChildFolders and
        // each call goes back to the store.
        MetaStoreFolder[] folders = getChildFolders();
        String[] names = new String[folders.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = folders[i].getName();
        }
        return names;
    }

    @Override
	public String[] getDocumentNames() {
        MetaStoreDocument[] documents = getDocuments();
        String[] names = new String[documents.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = documents[i].getName();
        }
        return names;
    }

    @Override
	public MetaStoreFolder getFolder(String path) {
        if (!store.absolutePath(path)) {
            path = store.appendPath(getPath(), path);
        }
        return store.getFolder(path);
    }

    @Override
	public MetaStoreFolder getFolder(String path, boolean create) {
        if (!store.absolutePath(path)) {
            path = store.appendPath(getPath(), path);
        }
        return store.getFolder(path, create);
    }

    @Override
	public MetaStoreFolder createFolder(String path) {
        // An empty or whitespace-only path skips the join and goes to createPath exactly as given;
        // every other relative path is joined to this folder's path first.
        if (!(StringUtils.isEmptyIgnoreWhitespace(path)) && !store.absolutePath(path)) {
            path = store.appendPath(getPath(), path);
        }
        return store.createPath(path);
    }

    @Override
	public MetaStoreDocument createDocument(String name) {
        return store.createDocument(getPath(), name);
    }

    @Override
	public MetaStoreDocument getDocument(String name) {
        return store.getDocument(getPath(), name);
    }

    @Override
	public MetaStoreDocument getDocument(String name, boolean create) {
        return store.getDocument(getPath(), name, create);
    }

    @Override
	public MetaStoreDocument storeDocument(String documentName, Node documentNode) {
        MetaStoreDocument document = getDocument(documentName, true);

        if (document != null) {
            document.setContents(documentNode);
        }

        return document;
    }

    @Override
	public MetaStoreDocument storeDocument(String documentName, String contentString) {
        MetaStoreDocument document = getDocument(documentName, true);

        if (document != null) {
            document.setContents(contentString);
        }

        return document;
    }

    @Override
	public MetaStoreDocument storeDocument(String documentName, Object documentObject) {
        MetaStoreDocument document = getDocument(documentName, true);

        if (document != null) {
            document.setContents(documentObject);
        }

        return document;
    }

    @Override
	public MetaStoreDocument storeDocument(String documentName, Byte[] contentBytes) {
        // Casting to Object selects the Object overload; without the cast the call would resolve
        // to this same Byte[] method and never stop recursing.
        return this.storeDocument(documentName, (Object) contentBytes);
    }

    @Override
	public MetaStoreDocument storeDocument(String documentName, byte[] contentBytes) {
        MetaStoreDocument document = getDocument(documentName, true);

        if (document != null) {
            document.setContents(contentBytes);
        }

        return document;
    }

	public MetaStoreDocument storeDocument(String documentName, URL documentURL) {
        MetaStoreDocument document = getDocument(documentName, true);

        if (document != null) {
            document.setContents(documentURL, 10000L);
        }

        return document;
    }

    /**
     * The storeNode, storeString, storeObject, storeBytes and storeURL methods only forward to the
     * matching storeDocument overload, so changes to storage behaviour belong there.
     */
    @Override
	public MetaStoreDocument storeNode(String documentName, Node documentNode) {
        return this.storeDocument(documentName, documentNode);
    }

    @Override
	public MetaStoreDocument storeString(String documentName, String contentString) {
        return this.storeDocument(documentName, contentString);
    }

    @Override
	public MetaStoreDocument storeObject(String documentName, Object documentObject) {
        return this.storeDocument(documentName, documentObject);
    }

    @Override
	public MetaStoreDocument storeBytes(String documentName, Byte[] contentBytes) {
        return this.storeDocument(documentName, contentBytes);
    }

    @Override
	public MetaStoreDocument storeURL(String documentName, URL documentURL) {
        return this.storeDocument(documentName, documentURL);
    }

    @Override
	public Date getDateProperty(String propertyName) {
        Date result = null;
        Object prop = store.getProperties(this).get(propertyName);
        if (prop instanceof Date) {
            result = (Date) prop;
        }
        return result;
    }

    @Override
	public int getIntProperty(String propertyName) {
        // A missing or non-Integer value comes back as -1, which cannot be told apart from a
        // stored -1.
        return getIntProperty(propertyName, -1);
    }

    @Override
	public int getIntProperty(String propertyName, int defaultValue) {
        // The default applies whenever getIntegerProperty gives null, meaning the value is absent
        // or not an Integer.
        Integer propertyValue = getIntegerProperty(propertyName);

        return (propertyValue == null) ? defaultValue : propertyValue.intValue();
    }

    @Override
	public Integer getIntegerProperty(String propertyName) {
        Integer result = null;
        Object prop = store.getProperties(this).get(propertyName);
        if (prop instanceof Integer) {
            result = (Integer) prop;
        }
        return result;
    }

    @Override
	public String getProperty(String propertyName) {
        // Missing values come back as an empty string; a Date property also counts as missing
        // here, because getStringProperty does not convert dates.
        return getProperty(propertyName, "");
    }

    @Override
	public String getProperty(String propertyName, String defaultValue) {
        String propertyValue = getStringProperty(propertyName);

        return (propertyValue == null) ? defaultValue : propertyValue;
    }

    @Override
	public String[] getProperties() {
        // Key order follows the property map's own iteration order; each call fetches the map from
        // the store again.
        return (String[]) store.getProperties(this).keySet().toArray(new String[0]);
    }

    @Override
	public Hashtable getPropertiesHash() {
        // Copies the map into a new Hashtable, which throws NullPointerException if any key or
        // value is null; changes to the copy do not reach the store.
        return new Hashtable(store.getProperties(this));
    }

    @Override
	public String getStringProperty(String propertyName) {
        String result = null;
        Object prop = store.getProperties(this).get(propertyName);
        if (prop instanceof String) {
            result = (String) prop;
        } else if (prop instanceof Integer) {
            result = prop.toString();
        }
        return result;
    }

    @Override
	public void setProperty(String propertyName, String value) {
        setStringProperty(propertyName, value);
    }

    @Override
	public void setProperty(String propertyName, int value) {
        setIntegerProperty(propertyName, value);
    }

    @Override
	public void setIntProperty(String propertyName, int value) {
        setIntegerProperty(propertyName, value);
    }

    @Override
	public void clearProperties() {
        store.clearProperties(this);
    }

    @Override
	public void deleteProperty(String propertyName) {
        store.deleteProperty(this, propertyName);
    }

    @Override
	public void setStringProperty(String propertyName, String value) {
        store.setProperty(this, propertyName, value);
    }

    @Override
	public void setDateProperty(String propertyName, Date value) {
        store.setProperty(this, propertyName, value);
    }

    @Override
	public void setIntegerProperty(String propertyName, int value) {
        store.setProperty(this, propertyName, value);
    }

    @Override
	public void copyInto(MetaStoreFolder source) {
        if ((source != null)) {
            copyDocumentsInto(source);
            copyProperties(source);
        }
    }

    private void copyDocumentsInto(MetaStoreFolder source) {
        // Takes a name snapshot first and then looks up each document; a name whose document is
        // gone by then is skipped.
        String[] documents = source.getDocumentNames();
        for (int i = 0; i < documents.length; ++i) {
            MetaStoreDocument oldDoc = source.getDocument(documents[i]);
            if (oldDoc != null) {
                // Creates the target document under the source document's name, then copies the
                // old document's state into it through copyInto; if the store does not create it,
                // that document is skipped.
                MetaStoreDocument newDoc = createDocument(oldDoc.getName());
                if (newDoc != null) {
                    newDoc.copyInto(oldDoc);
                }
            }
        }
    }

    private void copyProperties(MetaStoreFolder folder) {
        if (folder != null) {
            // Reads a copy of the source properties, so writing to this folder while iterating
            // cannot disturb the loop even if source and target are the same folder.
            Map properties = folder.getPropertiesHash();
            for (Iterator i = properties.keySet().iterator(); i.hasNext();) {
                String name = (String) i.next();
                copyProperty(properties.get(name), name);
            }
        }
    }

    private void copyProperty(Object value, String name) {
        // Only Date, Integer and String values are written back, each through its own typed
        // setter; any other type is logged as a warning and skipped, so it is lost in the copy.
        if (value instanceof Date) {
            setDateProperty(name, (Date) value);
        } else if (value instanceof Integer) {
            setIntegerProperty(name, ((Integer) value).intValue());
        } else if (value instanceof String) {
            setStringProperty(name, (String) value);
        } else {
            LOG.warning("Unknown key value for " + name + ": " + value);
        }
    }

    @Override
	public Element getTree() {
        // Defaults are a deep tree with folder and document properties, hidden documents left out,
        // no document contents, no parsing, and no base path, all in a new DOM document.
        return getTree(DOMUtils.createDocument(), true, true, false, true, false, false, null);
    }

    @Override
	public Element getTree(boolean deep) {
        // Same defaults as the no-argument form except that the caller decides whether child
        // folders are included.
        return getTree(DOMUtils.createDocument(), deep, true, false, true, false, false, null);
    }

    @Override
	public Element getTree(Document doc, boolean deep, boolean include_folder_properties, boolean include_hidden_documents, boolean include_doc_properties, boolean include_doc_contents, boolean parse_doc_contents, String base_path) {
        // create name attribute
        Element folder_element = doc.createElement("folder");
        folder_element.setAttribute("name", getName());

        // create path attribute
        String path = getPath();
        // With a base path, the stored path is shortened so it stays rooted at the base: for a
        // normalized base "/a/" and path "/a/b", substring(2) gives "/b", keeping the leading
        // slash. Paths outside the base are left whole.
        if (!StringUtils.isEmpty(base_path)) {
            base_path = store.normalizePath(base_path);
            if (path.startsWith(base_path)) {
                path = path.substring(base_path.length() - 1);
            }
        }
        folder_element.setAttribute("path", path);

        // if requested, create property child elements
        if (include_folder_properties) {
            // Keys and values pass through StringUtils.toString, so Dates and Integers become text
            // attributes; an entry whose name comes out empty is left out.
            Hashtable folder_properties = this.getPropertiesHash();
            if (folder_properties != null) {
                for (Enumeration e = folder_properties.keys(); e.hasMoreElements();) {
                    String name = StringUtils.toString(e.nextElement());
                    String value = StringUtils.toString(folder_properties.get(name));
                    if (!(StringUtils.isEmpty(name))) {
                        Element property = doc.createElement("property");
                        property.setAttribute("name", name);
                        property.setAttribute("value", value);
                        folder_element.appendChild(property);
                    }
                }
            }
        }

        // if requested, create child folder elements
        if (deep) {
            // Child folders are always asked for a deep tree, so one deep=true call covers the
            // whole subtree, while deep=false leaves out every child folder.
            MetaStoreFolder[] child_folders = getChildFolders();
            if (child_folders != null) {
                for (int i = 0; i < child_folders.length; i++) {
                    Element child_folder = child_folders[i].getTree(doc, true, include_folder_properties, include_hidden_documents, include_doc_properties, include_doc_contents, parse_doc_contents, base_path);
                    folder_element.appendChild(child_folder);
                }
            }
        }

        // create document elements
        MetaStoreDocument[] documents = getDocuments();
        if (documents != null) {
            for (int i = 0; i < documents.length; i++) {
                // Documents whose names start with "." count as hidden and are left out unless
                // include_hidden_documents is set; documents are listed even when deep is false.
                if (include_hidden_documents || !documents[i].getName().startsWith(".")) {
                    Element document = documents[i].getNode(doc, include_doc_properties, include_doc_contents, parse_doc_contents, base_path);
                    folder_element.appendChild(document);
                }
            }
        }

        return folder_element;
    }

    @Override
	public boolean canRename() {
        return true;
    }

    @Override
	public Collection rename(String name) throws CannotRenameFolderException {
        Collection result = store.rename(this, name);
        path = store.appendPath(store.getParentPath(path), name);
        return result;
    }

    @Override
	public boolean canMoveInto(MetaStoreFolder destination) {
        boolean result = true;
        try {
            checkIfCanMoveInto(destination);
        } catch (CannotMoveFolderException ex) {
            result = false;
        }

        return result;
    }

    @Override
	public Collection moveInto(MetaStoreFolder destination) throws CannotMoveFolderException {
        Collection result = null;

        try {
            // Checks run before any change, so a rejected move leaves both the store and this
            // handle untouched.
            checkIfCanMoveInto(destination);
        } catch (CannotMoveFolderException ex) {
            throw ex;
        }

        // The store moves first, and the cached fields are updated only after it returns. getName
        // is evaluated before path is assigned, so the new path uses the folder's old last
        // segment.
        result = store.moveInto(this, destination);
        parentUID = destination.getUID();
        this.path = store.appendPath(destination.getPath(), this.getName());

        return result;
    }

    private void checkIfCanMoveInto(MetaStoreFolder destination) throws CannotMoveFolderException {
        // Checks run in order: destination null, destination not a GenericMetaStoreFolder,
        // destination in a different store, destination path starting with this folder's path
        // (which includes the folder itself), and a folder of this name already in the
        // destination. Each failure throws with its own message.
        if (destination == null) {
            throw new CannotMoveFolderException("Cannot move null folder");
        } else if (!(destination instanceof GenericMetaStoreFolder)) {
            throw new CannotMoveFolderException("Cannot move folder of type " + destination.getClass().getName());
        } else if (((GenericMetaStoreFolder) destination).store != store) {
            throw new CannotMoveFolderException("Cannot move folder between MetaStores");
        } else if (destination.getPath().startsWith(getPath())) {
            throw new CannotMoveFolderException("Cannot move folder into subfolder");
        } else if (destination.getFolder(this.getName(), false) != null) {
            throw new CannotMoveFolderException("Destination folder already exists");
        }
    }

    /**
     * Throws nothing: a CannotDeleteFolderException is logged at debug level, and the change set
     * that deleteWithChangeSet returns is dropped.
     */
    public void delete() {
        try {
            deleteWithChangeSet();
        } catch (CannotDeleteFolderException ex) {
            LOG.debug("[MetaStoreFolder] Problem deleting folder " + getUID() + " " + getPath(), ex);
        }
    }

    @Override
	public Collection deleteWithChangeSet() throws CannotDeleteFolderException {
        return store.delete(this);
    }

    @Override
	public MetaStoreFolder[] getChildFolders() {
        // The typed empty array makes toArray return a MetaStoreFolder[], so the cast holds as
        // long as the store's collection contains only folders.
        return (MetaStoreFolder[]) store.getChildFolders(this).toArray(new MetaStoreFolder[0]);
    }

    @Override
	public MetaStoreDocument[] getDocuments() {
        return (MetaStoreDocument[]) store.getDocuments(this).toArray(new MetaStoreDocument[0]);
    }

    @Override
	public MetaStoreFolder[] retrieveFoldersByDateProperty(String propertyName, Date fromDate, Date toDate, boolean ascending) {
        MetaStoreFolder[] result = new MetaStoreFolder[0];

        try {
            result = (MetaStoreFolder[]) retrieveFoldersByDateProperty(propertyName, fromDate, toDate, ascending, false).toArray(result);
        } catch (CannotFindFoldersException ex) {
            LOG.debug("Could not find matching subfolders for folderUID: " + getUID() + " path: " + getPath() + " propertyName: " + propertyName + " oldest: " + fromDate + " newest: " + toDate + " ascendingSortOrder: " + ascending, ex);
        }

        return result;
    }

    @Override
	public List retrieveFoldersByDateProperty(String propertyName, Date fromDate, Date toDate, boolean ascending, boolean deep) throws CannotFindFoldersException {
        // The store's UID result is mapped to objects; descending order is made by reversing that
        // list in place, so its order depends on the order the store returns, and the list must be
        // modifiable.
        List result = store.uidMapToObjects(store.retrieveFoldersByDateProperty(this, propertyName, fromDate, toDate, deep));

        if (!ascending) {
            java.util.Collections.reverse(result);
        }

        return result;
    }

    @Override
	public MetaStoreFolder[] retrieveFoldersByIntegerProperty(String propertyName, int fromValue, int toValue, boolean ascending) {
        MetaStoreFolder[] result = new MetaStoreFolder[0];

        try {
            result = (MetaStoreFolder[]) retrieveFoldersByIntegerProperty(propertyName, fromValue, toValue, ascending, false).toArray(result);
        } catch (CannotFindFoldersException ex) {
            LOG.debug("Could not find matching subfolders for folderUID: " + getUID() + " path: " + getPath() + " propertyName: " + propertyName + " lowest: " + fromValue + " highest: " + toValue + " ascendingSortOrder: " + ascending, ex);
        }

        return result;
    }

    @Override
	public List retrieveFoldersByIntegerProperty(String propertyName, int fromValue, int toValue, boolean ascending, boolean deep) throws CannotFindFoldersException {
        // As with dates, the integer range goes to the store as given, and descending results come
        // from reversing the returned list.
        List result = store.uidMapToObjects(store.retrieveFoldersByIntegerProperty(this, propertyName, fromValue, toValue, deep));

        if (!ascending) {
            java.util.Collections.reverse(result);
        }

        return result;
    }

    @Override
	public MetaStoreFolder[] retrieveFoldersByIntegerProperty(String propertyName, int value) {
        MetaStoreFolder[] result = new MetaStoreFolder[0];

        try {
            result = (MetaStoreFolder[]) retrieveFoldersByIntegerProperty(propertyName, value, false).toArray(result);
        } catch (CannotFindFoldersException ex) {
            LOG.debug("Could not find matching subfolders for folderUID: " + getUID() + " path: " + getPath() + " propertyName: " + propertyName + " propertyValue: " + value, ex);
        }

        return result;
    }

    @Override
	public List retrieveFoldersByIntegerProperty(String propertyName, int value, boolean deep) throws CannotFindFoldersException {
        // Single-value matches take no sort flag, so results keep the order that uidMapToObjects
        // returns.
        return store.uidMapToObjects(store.retrieveFoldersByIntegerProperty(this, propertyName, value, deep));
    }

    @Override
	public MetaStoreFolder[] retrieveFoldersByStringProperty(String propertyName, String value) {
        MetaStoreFolder[] result = new MetaStoreFolder[0];

        try {
            result = (MetaStoreFolder[]) retrieveFoldersByStringProperty(propertyName, value, false).toArray(result);
        } catch (CannotFindFoldersException ex) {
            LOG.debug("Could not find matching subfolders for folderUID: " + getUID() + " path: " + getPath() + " propertyName: " + propertyName + " propertyValue: " + value, ex);
        }

        return result;
    }

    @Override
	public List retrieveFoldersByStringProperty(String propertyName, String value, boolean deep) throws CannotFindFoldersException {
        // The deep flag is passed to the store; the array wrapper above always passes false.
        return store.uidMapToObjects(store.retrieveFoldersByStringProperty(this, propertyName, value, deep));
    }

    @Override
	public MetaStoreDocument[] retrieveDocumentsByDateProperty(String propertyName, Date fromDate, Date toDate, boolean ascending) {
        MetaStoreDocument[] result = new MetaStoreDocument[0];

        try {
            result = (MetaStoreDocument[]) retrieveDocumentsByDateProperty(propertyName, fromDate, toDate, ascending, false).toArray(result);
        } catch (CannotFindDocumentsException ex) {
            LOG.debug("Could not find matching documents for folderUID: " + getUID() + " path: " + getPath() + " propertyName: " + propertyName + " oldest: " + fromDate + " newest: " + toDate + " ascendingSortOrder: " + ascending, ex);
        }

        return result;
    }

    @Override
	public List retrieveDocumentsByDateProperty(String propertyName, Date fromDate, Date toDate, boolean ascending, boolean deep) throws CannotFindDocumentsException {
        // Reverses the store's order for descending results, the same way as the folder queries.
        List result = store.uidMapToObjects(store.retrieveDocumentsByDateProperty(this, propertyName, fromDate, toDate, deep));

        if (!ascending) {
            java.util.Collections.reverse(result);
        }

        return result;
    }

    @Override
	public MetaStoreDocument[] retrieveDocumentsByIntegerProperty(String propertyName, int fromValue, int toValue, boolean ascending) {
        MetaStoreDocument[] result = new MetaStoreDocument[0];

        try {
            result = (MetaStoreDocument[]) retrieveDocumentsByIntegerProperty(propertyName, fromValue, toValue, ascending, false).toArray(result);
        } catch (CannotFindDocumentsException ex) {
            LOG.debug("Could not find matching documents for folderUID: " + getUID() + " path: " + getPath() + " propertyName: " + propertyName + " lowest: " + fromValue + " highest: " + toValue + " ascendingSortOrder: " + ascending, ex);
        }

        return result;
    }

    @Override
	public List retrieveDocumentsByIntegerProperty(String propertyName, int fromValue, int toValue, boolean ascending, boolean deep) throws CannotFindDocumentsException {
        // Integer range search over documents; its array wrapper logs and returns an empty array
        // on CannotFindDocumentsException.
        List result = store.uidMapToObjects(store.retrieveDocumentsByIntegerProperty(this, propertyName, fromValue, toValue, deep));

        if (!ascending) {
            java.util.Collections.reverse(result);
        }

        return result;
    }

    @Override
	public MetaStoreDocument[] retrieveDocumentsByIntegerProperty(String propertyName, int value) {
        MetaStoreDocument[] result = new MetaStoreDocument[0];

        try {
            result = (MetaStoreDocument[]) retrieveDocumentsByIntegerProperty(propertyName, value, false).toArray(result);
        } catch (CannotFindDocumentsException ex) {
            LOG.debug("Could not find matching documents for folderUID: " + getUID() + " path: " + getPath() + " propertyName: " + propertyName + " propertyValue: " + value, ex);
        }

        return result;
    }

    @Override
	public List retrieveDocumentsByIntegerProperty(String propertyName, int value, boolean deep) throws CannotFindDocumentsException {
        // Exact integer match over documents, with results kept in the order the mapping step
        // returns.
        return store.uidMapToObjects(store.retrieveDocumentsByIntegerProperty(this, propertyName, value, deep));
    }

    @Override
	public MetaStoreDocument[] retrieveDocumentsByStringProperty(String propertyName, String value) {
        MetaStoreDocument[] result = new MetaStoreDocument[0];

        try {
            result = (MetaStoreDocument[]) retrieveDocumentsByStringProperty(propertyName, value, false).toArray(result);
        } catch (CannotFindDocumentsException ex) {
            LOG.debug("Could not find matching documents for folderUID: " + getUID() + " path: " + getPath() + " propertyName: " + propertyName + " propertyValue: " + value, ex);
        }

        return result;
    }

    @Override
	public List retrieveDocumentsByStringProperty(String propertyName, String value, boolean deep) throws CannotFindDocumentsException {
        // Exact string match over documents; the value is passed to the store as given.
        return store.uidMapToObjects(store.retrieveDocumentsByStringProperty(this, propertyName, value, deep));
    }

    @Override
	public MetaStoreDocument[] retrieveDocumentsByDateModified(Date fromDate, Date toDate, boolean ascending) {
        MetaStoreDocument[] result = new MetaStoreDocument[0];

        try {
            result = (MetaStoreDocument[]) retrieveDocumentsByDateModified(fromDate, toDate, ascending, false).toArray(result);
        } catch (CannotFindDocumentsException ex) {
            LOG.debug("Could not find matching documents for folderUID: " + getUID() + " path: " + getPath() + " oldest: " + fromDate + " newest: " + toDate + " ascendingSortOrder: " + ascending, ex);
        }

        return result;
    }

    @Override
	public List retrieveDocumentsByDateModified(Date fromDate, Date toDate, boolean ascending, boolean deep) throws CannotFindDocumentsException {
        // Filters by the documents' modification dates rather than by a named property; descending
        // results again come from reversing the returned list.
        List result = store.uidMapToObjects(store.retrieveDocumentsByDateModified(this, fromDate, toDate, deep));

        if (!ascending) {
            java.util.Collections.reverse(result);
        }

        return result;
    }

    /**
     * Creates a folder with the given name and UID under this folder.
     */
    @Override
	public boolean createFolder(String uid, String name) throws MetaStoreException {
        // Returns whatever the store reports, and an error comes back as a MetaStoreException
        // rather than a null folder.
        return store.createFolder(this, uid, name);
    }

    /**
     * Creates a document with the given name and UID under this folder.
     */
    @Override
	public boolean createDocument(String uid, String name, Date dateCreated, Date dateModified, int expires) throws MetaStoreException {
        // All values, including expires, pass unchanged to the store, which decides what the
        // boolean result means.
        return store.createDocument(this, uid, name, dateCreated, dateModified, expires);
    }

    @Override
	public String toString() {
        // Adds the UID after Object's default class-and-hash text, so log lines can tell apart
        // handles that share a UID.
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" ").append(getUID());
        return result.toString();
    }
}
