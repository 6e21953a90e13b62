/*
 * Presents a folder of an underlying meta store as the mount-point folder of a CompositeMetaStore.
 * Rename and move are always refused. Deletion, child listing, subfolder creation, tree building
 * and property or date searches go through the composite store, with the search results converted
 * into folder or document objects by store.uidMapToObjects. Path lookups are routed by the store
 * prefix either to the composite store or to the top meta store. Identity, name, path, properties
 * and document storage are forwarded to the wrapped folder, and equality and hashing use its UID.
 */
package com.ixrotia.metastore.composite;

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
import com.garderen.portal.log.LogWrapper;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * CompositeMetaStoreRootFolder.
 * The mount-point folder of a CompositeMetaStore. Folder lookups go to the
 * CompositeMetaStore or to the top meta store depending on the store prefix;
 * everything else is delegated to the wrapped folder.
 */

public class CompositeMetaStoreRootFolder implements ExtendedMetaStoreFolder {

    /**
     * The class object comes from classForName, so a failed lookup surfaces as
     * NoClassDefFoundError while this class is being initialised.
     */
    private static final LogWrapper LOG = new LogWrapper(classForName("com.ixrotia.metastore.composite.CompositeMetaStoreRootFolder"), "com.ixrotia.metastore.composite");
    /**
     * Composite store that supplies the prefix, path normalisation, searches, child folders,
     * subfolder creation, tree building, deletion, the folder UID type and the top meta store.
     */
    private CompositeMetaStore store;
    /**
     * Wrapped folder; UID, name, path, properties, documents and stored content all come from it,
     * and its parent is the starting point for getParent.
     */
    private MetaStoreFolder folder;

    public CompositeMetaStoreRootFolder(CompositeMetaStore store, MetaStoreFolder folder) {
        this.store = store;
        this.folder = folder;
    }

    /**
     * Always false, matching rename, which always throws.
     */
    public boolean canRename() {
        return false;
    }

    /**
     * Throws on every call regardless of newName; the message carries the wrapped folder's path.
     */
    public Collection rename(String newName) throws CannotRenameFolderException {
        throw new CannotRenameFolderException("Folder at path " + getPath() + " cannot be renamed - it is a mount point");
    }

    /**
     * Always false for any target, matching moveInto, which always throws.
     */
    public boolean canMoveInto(MetaStoreFolder folder) {
        return false;
    }

    public Collection moveInto(MetaStoreFolder folder) throws CannotMoveFolderException {
        throw new CannotMoveFolderException("Folder at path " + getPath() + " cannot be moved - it is a mount point");
    }

    /**
     * Deletion is handed to the composite store as a whole rather than to the wrapped folder; the
     * store's returned collection is passed straight back as the change set.
     */
    public Collection deleteWithChangeSet() throws CannotDeleteFolderException {
        return store.deleteWithChangeSet();
    }

    /**
     * Passing this lets the store scope the search to this folder. The store's matches are taken
     * as ascending and reversed only for descending, so matches A, B, C are returned as C, B, A
     * when ascendingSortOrder is false.
     */
    public List retrieveFoldersByDateProperty(String propertyName, Date oldest, Date newest, boolean ascendingSortOrder, boolean recursive) throws CannotFindFoldersException {
        List result = store.uidMapToObjects(store.retrieveFoldersByDateProperty(this, propertyName, oldest, newest, recursive));
        if (!ascendingSortOrder) {
            Collections.reverse(result);
        }
        return result;
    }

    /**
     * Same pattern as the date search: the list is taken as ascending from the store and reversed
     * in place when descending order is requested.
     */
    public List retrieveFoldersByIntegerProperty(String propertyName, int lowest, int highest, boolean ascendingSortOrder, boolean recursive) throws CannotFindFoldersException {
        List result = store.uidMapToObjects(store.retrieveFoldersByIntegerProperty(this, propertyName, lowest, highest, recursive));
        if (!ascendingSortOrder) {
            Collections.reverse(result);
        }
        return result;
    }

    /**
     * Exact-value search has no sort flag; the list keeps whatever order uidMapToObjects produces.
     */
    public List retrieveFoldersByIntegerProperty(String propertyName, int propertyValue, boolean recursive) throws CannotFindFoldersException {
        return store.uidMapToObjects(store.retrieveFoldersByIntegerProperty(this, propertyName, propertyValue, recursive));
    }

    public List retrieveFoldersByStringProperty(String propertyName, String propertyValue, boolean recursive) throws CannotFindFoldersException {
        return store.uidMapToObjects(store.retrieveFoldersByStringProperty(this, propertyName, propertyValue, recursive));
    }

    /**
     * Document searches mirror the folder searches, and recursive is forwarded unchanged to the
     * store.
     */
    public List retrieveDocumentsByDateProperty(String propertyName, Date oldest, Date newest, boolean ascendingSortOrder, boolean recursive) throws CannotFindDocumentsException {
        List result = store.uidMapToObjects(store.retrieveDocumentsByDateProperty(this, propertyName, oldest, newest, recursive));
        if (!ascendingSortOrder) {
            Collections.reverse(result);
        }
        return result;
    }

    public List retrieveDocumentsByIntegerProperty(String propertyName, int lowest, int highest, boolean ascendingSortOrder, boolean recursive) throws CannotFindDocumentsException {
        List result = store.uidMapToObjects(store.retrieveDocumentsByIntegerProperty(this, propertyName, lowest, highest, recursive));
        if (!ascendingSortOrder) {
            Collections.reverse(result);
        }
        return result;
    }

    public List retrieveDocumentsByIntegerProperty(String propertyName, int propertyValue, boolean recursive) throws CannotFindDocumentsException {
        return store.uidMapToObjects(store.retrieveDocumentsByIntegerProperty(this, propertyName, propertyValue, recursive));
    }

    public List retrieveDocumentsByStringProperty(String propertyName, String propertyValue, boolean recursive) throws CannotFindDocumentsException {
        return store.uidMapToObjects(store.retrieveDocumentsByStringProperty(this, propertyName, propertyValue, recursive));
    }

    /**
     * The modification-date search takes no property name; the range and the recursive flag go to
     * the store, and the ascending result is reversed for descending order.
     */
    public List retrieveDocumentsByDateModified(Date oldest, Date newest, boolean ascendingSortOrder, boolean recursive) throws CannotFindDocumentsException {
        List result = store.uidMapToObjects(store.retrieveDocumentsByDateModified(this, oldest, newest, recursive));
        if (!ascendingSortOrder) {
            Collections.reverse(result);
        }
        return result;
    }

    /**
     * A CannotDeleteFolderException is caught and only logged at debug level, so callers of delete
     * get no signal that the deletion failed.
     */
    public void delete() {
        try {
            deleteWithChangeSet();
        } catch (CannotDeleteFolderException ex) {
            LOG.debug("[CompositeMetaStoreRootFolder] Could not delete folder: " + getPath(), ex);
        }
    }

    /**
     * Names come from getChildFolders, so they follow the composite store's child list in the same
     * order, not the wrapped folder's children.
     */
    public String[] getChildFolderNames() {
        MetaStoreFolder[] folders = getChildFolders();
        String[] result = new String [folders.length];
        for (int i = 0; i < folders.length; i++) {
            result[i] = folders[i].getName();
        }
        return result;
    }

    public MetaStoreFolder getFolder(String path, boolean create) {

        MetaStoreFolder result = null;
        // Normalising first means the absolute-path test and the prefix test below both see the
        // store's canonical form of the path.
        path = store.normalizePath(path);
        if (!store.absolutePath(path)) {
            // Relative paths are joined to the prefix by plain concatenation with no separator
            // inserted; with prefix "/shared/" and path "docs/x" the lookup is for
            // "/shared/docs/x".
            path = store.getPrefix() + path;
            result = store.getFolder(path, create);
        } else {
            // Absolute paths inside the mount, those starting with the prefix, stay in the
            // composite store; all other absolute paths are resolved by the top meta store, so
            // this folder can reach folders outside its own mount.
            if (path.startsWith(store.getPrefix())) {
                result = store.getFolder(path, create);
            } else {
                result = store.getTopMetaStore().getFolder(path, create);
            }
        }
        return result;
    }

    public MetaStoreFolder getFolder(String path) {
        return getFolder(path, false);
    }

    /**
     * Creation uses the same prefix routing as getFolder, with create set to true.
     */
    public MetaStoreFolder createFolder(String path) {
        return getFolder(path, true);
    }

    /**
     * Creates through the wrapped folder's getDocument with create set to true, not through the
     * composite store.
     */
    public MetaStoreDocument createDocument(String name) {
        return getDocument(name, true);
    }

    /**
     * Defaults: deep, folder properties and document properties on; hidden documents, document
     * contents and content parsing off; no base path. A fresh DOM document is created on each
     * call.
     */
    public Element getTree() {
        return getTree(DOMUtils.createDocument(), true, true, false, true, false, false, null);
    }

    public Element getTree(boolean deep) {
        return getTree(DOMUtils.createDocument(), deep, true, false, true, false, false, null);
    }

    public Element getTree(Document doc, boolean deep, boolean include_folder_properties,
                            boolean include_hidden_documents, boolean include_doc_properties,
                            boolean include_doc_contents, boolean parse_doc_contents, String base_path) {


        // The store builds the tree from the wrapped folder, not from this wrapper.
        return store.getTree(folder, doc, deep, include_folder_properties, include_hidden_documents,
                include_doc_properties, include_doc_contents, parse_doc_contents, base_path);
    }

    /**
     * Array overloads search non-recursively. Passing a zero-length array to toArray makes it
     * allocate an array of the right runtime type, so the cast holds. On
     * CannotFindFoldersException the error is logged and the empty array is returned.
     */
    public MetaStoreFolder[] retrieveFoldersByDateProperty(String propertyName, Date oldest, Date latest, boolean ascendingSortOrder) {
        MetaStoreFolder[] result = new MetaStoreFolder [0];
        try {
            result = (MetaStoreFolder[])retrieveFoldersByDateProperty(propertyName, oldest, latest, ascendingSortOrder, false).toArray(result);
        } catch (CannotFindFoldersException ex) {
            LOG.debug("[metastore.composite] CompositeMetaStoreRootFolder.retrieveFoldersByDateProperty(): Could not find matching subfolders for folderUID: " + getUID() + " path: " + getPath() + " propertyName: " + propertyName + " oldest: " + oldest + " newest: " + latest + " ascendingSortOrder: " + ascendingSortOrder, ex);
        }
        return result;
    }

    /**
     * Same wrapper as the date search: non-recursive, empty array on failure.
     */
    public MetaStoreFolder[] retrieveFoldersByIntegerProperty(String propertyName, int lowest, int highest, boolean ascendingSortOrder) {
        MetaStoreFolder[] result = new MetaStoreFolder [0];
        try {
            result = (MetaStoreFolder[])retrieveFoldersByIntegerProperty(propertyName, lowest, highest, ascendingSortOrder, false).toArray(result);
        } catch (CannotFindFoldersException ex) {
            LOG.debug("[metastore.composite] CompositeMetaStoreRootFolder.retrieveFoldersByIntegerProperty() : Could not find matching subfolders for folderUID: " + getUID() + " path: " + getPath() + " propertyName: " + propertyName + " lowest: " + lowest + " highest: " + highest + " ascendingSortOrder: " + ascendingSortOrder, ex);
        }
        return result;
    }

    public MetaStoreFolder[] retrieveFoldersByIntegerProperty(String propertyName, int propertyValue) {
        MetaStoreFolder[] result = new MetaStoreFolder [0];
        try {
            result = (MetaStoreFolder[])retrieveFoldersByIntegerProperty(propertyName, propertyValue, false).toArray(result);
        } catch (CannotFindFoldersException ex) {
            LOG.debug("[metastore.composite] CompositeMetaStoreRootFolder.retrieveFoldersByIntegerProperty(): Could not find matching subfolders for folderUID: " + getUID() + " path: " + getPath() + " propertyName: " + propertyName + " propertyValue: " + propertyValue, ex);
        }
        return result;
    }

    public MetaStoreFolder[] retrieveFoldersByStringProperty(String propertyName, String propertyValue) {
        MetaStoreFolder[] result = new MetaStoreFolder [0];
        try {
            result = (MetaStoreFolder[])retrieveFoldersByStringProperty(propertyName, propertyValue, false).toArray(result);
        } catch (CannotFindFoldersException ex) {
            LOG.debug("[metastore.composite] CompositeMetaStoreRootFolder.retrieveFoldersByStringProperty(): Could not find matching subfolders for folderUID: " + getUID() + " path: " + getPath() + " propertyName: " + propertyName + " propertyValue: " + propertyValue, ex);
        }
        return result;
    }

    /**
     * Document array overloads follow the folder pattern: a non-recursive search, a typed toArray,
     * and an empty array after logging any CannotFindDocumentsException.
     */
    public MetaStoreDocument[] retrieveDocumentsByDateProperty(String propertyName, Date oldest, Date latest, boolean ascendingSortOrder) {
        MetaStoreDocument[] result = new MetaStoreDocument [0];
        try {
            result = (MetaStoreDocument[])retrieveDocumentsByDateProperty(propertyName, oldest, latest, ascendingSortOrder, false).toArray(result);
        } catch (CannotFindDocumentsException ex) {
            LOG.debug("[metastore.composite] CompositeMetaStoreRootFolder.retrieveDocumentsByDateProperty(): Could not find matching documents for folderUID: " + getUID() + " path: " + getPath() + " propertyName: " + propertyName + " lowest: " + oldest + " highest: " + latest + " ascendingSortOrder: " + ascendingSortOrder, ex);
        }
        return result;
    }

    public MetaStoreDocument[] retrieveDocumentsByIntegerProperty(String propertyName, int lowest, int highest, boolean ascendingSortOrder) {
        MetaStoreDocument[] result = new MetaStoreDocument [0];
        try {
            result = (MetaStoreDocument[])retrieveDocumentsByIntegerProperty(propertyName, lowest, highest, ascendingSortOrder, false).toArray(result);
        } catch (CannotFindDocumentsException ex) {
            LOG.debug("[metastore.composite] CompositeMetaStoreRootFolder.retrieveDocumentsByIntegerProperty(): Could not find matching documents for folderUID: " + getUID() + " path: " + getPath() + " propertyName: " + propertyName + " lowest: " + lowest + " highest: " + highest + " ascendingSortOrder: " + ascendingSortOrder, ex);
        }
        return result;
    }

    public MetaStoreDocument[] retrieveDocumentsByIntegerProperty(String propertyName, int propertyValue) {
        MetaStoreDocument[] result = new MetaStoreDocument [0];
        try {
            result = (MetaStoreDocument[])retrieveDocumentsByIntegerProperty(propertyName, propertyValue, false).toArray(result);
        } catch (CannotFindDocumentsException ex) {
            LOG.debug("[metastore.composite] CompositeMetaStoreRootFolder.retrieveDocumentsByIntegerProperty(): Could not find matching documents for folderUID: " + getUID() + " path: " + getPath() + " propertyName: " + propertyName + " propertyValue: " + propertyValue, ex);
        }
        return result;
    }

    public MetaStoreDocument[] retrieveDocumentsByStringProperty(String propertyName, String propertyValue) {
        MetaStoreDocument[] result = new MetaStoreDocument [0];
        try {
            result = (MetaStoreDocument[])retrieveDocumentsByStringProperty(propertyName, propertyValue, false).toArray(result);
        } catch (CannotFindDocumentsException ex) {
            LOG.debug("[metastore.composite] CompositeMetaStoreRootFolder.retrieveDocumentsByStringProperty(): Could not find matching documents for documentUID: " + getUID() + " path: " + getPath() + " propertyName: " + propertyName + " propertyValue: " + propertyValue, ex);
        }
        return result;
    }

    /**
     * Non-recursive modification-date search; a failed search yields an empty array rather than an
     * exception.
     */
    public MetaStoreDocument[] retrieveDocumentsByDateModified(Date oldest, Date newest, boolean ascendingSortOrder) {
        MetaStoreDocument[] result = new MetaStoreDocument [0];
        try {
            result = (MetaStoreDocument[])retrieveDocumentsByDateModified(oldest, newest, ascendingSortOrder, false).toArray(result);
        } catch (CannotFindDocumentsException ex) {
            LOG.debug("[metastore.composite] CompositeMetaStoreRootFolder.retrieveDocumentsByDateModified(): Could not find matching documents for folderUID: " + getUID() + " path: " + getPath() + " lowest: " + oldest + " newest: " + newest + " ascendingSortOrder: " + ascendingSortOrder, ex);
        }
        return result;
    }

    /**
     * Child folders come from the composite store's own list, which getChildFolderNames also
     * relies on.
     */
    public MetaStoreFolder[] getChildFolders() {
        return (MetaStoreFolder[])store.getChildFolders().toArray(new MetaStoreFolder [0]);
    }

    public boolean createFolder(String uid, String name) throws MetaStoreException {
        // Subfolder creation goes through the store with this wrapper as the parent, not through
        // the wrapped folder.
        return store.createFolder(this, uid, name);
    }

    public boolean createDocument(String uid, String name, Date dateCreated, Date dateModified, int expires) throws MetaStoreException {
        // Document creation requires the wrapped folder to be an ExtendedMetaStoreFolder; any
        // other folder type causes a ClassCastException here.
        return ((ExtendedMetaStoreFolder)folder).createDocument(uid, name, dateCreated, dateModified, expires);
    }


    /**
     * Compare an object to the current object.  true if they are
     * equal.<br>
     *
     * @param object the object that we want to compare
     * @return true if the objects are equal
     */
    public boolean equals(Object object) {
        // Any MetaStoreFolder with an equal UID counts as equal, including the wrapped folder
        // itself. getUID must not return null, or the comparison throws a NullPointerException.
        boolean result = false;

        if (this == object) {
            result = true;
        } else if (object != null && object instanceof MetaStoreFolder) {
            MetaStoreFolder other = (MetaStoreFolder)object;
            result = getUID().equals(other.getUID());
        } else {
            result = false;
        }

        return result;
    }


    public int hashCode() {
        // Hashes the same UID that equals compares, so objects that are equal also share a hash
        // code.
        return getUID().hashCode();
    }


    public String toString() {
        // Object.toString calls the overridden hashCode, so the text holds the class name, the hex
        // of the UID's hash and then the UID itself.
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" ").append(getUID());
        return result.toString();
    }

    public MetaStore getStore() {
        // Reports the top meta store rather than the composite store, so callers see the outer
        // store as the owner.
        return store.getTopMetaStore();
    }

    public MetaStoreFolder getParent() {

        MetaStoreFolder parentFolder = null;

        String prefix = store.getPrefix();
        parentFolder = folder.getParent();
        // If the wrapped folder's parent reports the same path as the folder itself, the wrapped
        // store gives nothing higher. The parent is then taken from the top store at the parent
        // path of the prefix, which climbs out of the mount into the outer tree. The wrapped
        // folder's getParent must not return null, or getPath on it throws.
        if (folder.getPath().equals(parentFolder.getPath())) {
            String parentPath = store.getParentPath(prefix);
            MetaStore topStore = store.getTopMetaStore();
            parentFolder = topStore.getFolder(parentPath);
        }
        return parentFolder;
    }

    public boolean isRoot() {
        // Root status is the wrapped folder's own view and is not adjusted for the mount.
        return folder.isRoot();
    }

    public String getUID() {
        return folder.getUID();
    }

    public String getUIDType() {
        // The UID value comes from the wrapped folder, but its type is reported by the composite
        // store.
        return store.getFolderUIDType();
    }

    public void copyInto(MetaStoreFolder source) {
        // Copying goes directly into the wrapped folder with no path routing.
        folder.copyInto(source);
    }

    public MetaStoreDocument storeBytes(String name, Byte[] data) {
        return folder.storeBytes(name, data);
    }

    public int getID() {
        return folder.getID();
    }

    public String getName() {
        return folder.getName();
    }

    public String getPath() {
        return folder.getPath();
    }

    public String[] getPathFolderNames() {
        return folder.getPathFolderNames();
    }

    public MetaStoreFolder getRoot() {
        return folder.getRoot();
    }

    public String[] getDocumentNames() {
        return folder.getDocumentNames();
    }

    public String[] getProperties() {
        return folder.getProperties();
    }

    public Hashtable getPropertiesHash() {
        return folder.getPropertiesHash();
    }

    public MetaStoreDocument getDocument(String name) {
        // Document access stays inside the wrapped folder; names are not routed through the prefix
        // as folder paths are.
        return folder.getDocument(name);
    }

    public MetaStoreDocument getDocument(String name, boolean create) {
        return folder.getDocument(name, create);
    }

    public MetaStoreDocument storeDocument(String name, Node node) {
        return folder.storeDocument(name, node);
    }

    public MetaStoreDocument storeDocument(String name, String text) {
        return folder.storeDocument(name, text);
    }

    public MetaStoreDocument storeDocument(String name, Object object) {
        return folder.storeDocument(name, object);
    }

    public MetaStoreDocument storeDocument(String name, Byte[] data) {
        return folder.storeDocument(name, data);
    }

    public MetaStoreDocument storeDocument(String name, byte[] data) {
        return folder.storeDocument(name, data);
    }

    public MetaStoreDocument storeNode(String name, Node node) {
        return folder.storeNode(name, node);
    }

    public MetaStoreDocument storeString(String name, String text) {
        return folder.storeString(name, text);
    }

    public MetaStoreDocument storeObject(String name, Object object) {
        return folder.storeObject(name, object);
    }

    public MetaStoreDocument storeURL(String name, URL url) {
        return folder.storeURL(name, url);
    }

    public void clearProperties() {
        // Property changes apply to the wrapped folder, so they are visible through both the
        // wrapper and the underlying store.
        folder.clearProperties();
    }

    public void deleteProperty(String name) {
        folder.deleteProperty(name);
    }

    public int getIntProperty(String propertyName) {
        return folder.getIntProperty(propertyName);
    }

    public int getIntProperty(String propertyName, int defval) {
        return folder.getIntProperty(propertyName, defval);
    }

    public void setIntProperty(String propertyName, int propertyValue) {
        folder.setIntProperty(propertyName, propertyValue);
    }

    public Integer getIntegerProperty(String propertyName) {
        return folder.getIntegerProperty(propertyName);
    }

    public void setIntegerProperty(String propertyName, int propertyValue) {
        folder.setIntegerProperty(propertyName, propertyValue);
    }

    public String getProperty(String name) {
        return folder.getProperty(name);
    }

    public String getProperty(String name, String defval) {
        return folder.getProperty(name, defval);
    }

    public void setProperty(String name, String val) {
        folder.setProperty(name, val);
    }

    public void setProperty(String name, int val) {
        folder.setProperty(name, val);
    }

    public String getStringProperty(String propertyName) {
        return folder.getStringProperty(propertyName);
    }

    public void setStringProperty(String propertyName, String propertyValue) {
        folder.setStringProperty(propertyName, propertyValue);
    }

    public Date getDateProperty(String propName) {
        return folder.getDateProperty(propName);
    }

    public void setDateProperty(String propName, Date val) {
        folder.setDateProperty(propName, val);
    }

    public MetaStoreDocument[] getDocuments() {
        return folder.getDocuments();
    }

    static Class classForName(String className) {
        // Converts the checked ClassNotFoundException into NoClassDefFoundError, so it can be used
        // in the static initialiser of LOG without a try block.
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
