/*
 * Presents several ExtendedMetaStores as one tree: the folder at getPrefix() is the root, kept in
 * the default store and handed out wrapped in CompositeMetaStoreRootFolder. Paths below the root
 * go to the store returned by getMetaStoreForPath. Each root wrapper is registered with the shared
 * UIDRegistry so UID lookups find it. Lookups that may create folders first make sure the root
 * exists, and root-level searches run through the inherited property queries.
 */
package com.ixrotia.metastore.composite;

import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreException;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.metastore.extended.CannotCreateFolderException;
import com.ixrotia.metastore.extended.CannotDeleteFolderException;
import com.ixrotia.metastore.extended.CannotFindDocumentsException;
import com.ixrotia.metastore.extended.CannotFindFoldersException;
import com.ixrotia.metastore.extended.ExtendedMetaStore;
import com.ixrotia.metastore.extended.ExtendedMetaStoreFolder;
import com.ixrotia.services.ServiceConfiguration;
import com.ixrotia.services.ServiceException;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDNotFoundException;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class CompositeMetaStore extends ExtendedMetaStore {

    static Class compositeMetaStoreClass;

    private static final LogWrapper LOG = new LogWrapper(compositeMetaStoreClass == null ? compositeMetaStoreClass = loadClass("com.ixrotia.metastore.composite.CompositeMetaStore") : compositeMetaStoreClass,
            "com.ixrotia.metastore.composite");

    public static final String MOUNT_PROPERTY = "mount";

    public static final String ID_PROPERTY = "id";

    public static final String DEFAULT_STORE_PROPERTY = "default_store";

    /**
     * Starts as null; every root-folder method reaches it through getRelativeDefaultStore, so it
     * must be set before those run.
     */
    protected ExtendedMetaStore defaultStore = null;

    public void init(ServiceConfiguration config) throws ServiceException {
        super.init(config);

    }

    /**
     * An empty or whitespace-only path after normalizing gives null; otherwise the folder is
     * fetched with create set, building the root if needed.
     */
    public MetaStoreFolder createPath(String fullpath) {

        MetaStoreFolder result = null;
        fullpath = normalizePath(fullpath);

        if (!StringUtils.isEmptyIgnoreWhitespace(fullpath)) {
            result = getFolder(fullpath, true);
        }

        return result;

    }

    abstract Collection getChildFolders();

    abstract Collection deleteWithChangeSet() throws CannotDeleteFolderException;

    public abstract Element getTree(MetaStoreFolder rootFolderPath, Document ownerDocument, boolean showFolders, boolean showDocuments, boolean showDocumentContents, boolean showProperties,
            boolean showHidden, boolean showDeleted, String elementName);

    protected ExtendedMetaStore getRelativeDefaultStore() {
        return defaultStore;
    }

    /**
     * Each call builds a new wrapper. An existing prefix folder has its old registration removed
     * first so the new wrapper can take its UID; a missing one is created in the default store.
     * Registration failures are only logged, and the caller still gets the wrapper.
     */
    public MetaStoreFolder getRootFolder() {
        MetaStoreFolder result = null;
        MetaStoreFolder sqlFolder = getRelativeDefaultStore().getFolder(getPrefix());
        if (sqlFolder != null) {

            // remove any existing registration before the root folder is registered again
            try {
                UIDRegistry.getInstance().deregisterUID(sqlFolder);
            } catch (UIDException ex) {
                LOG.info("Failed to de-register mount point before re-registration with UIDManager: " + getPrefix());
            }

            result = new CompositeMetaStoreRootFolder(this, sqlFolder);
        } else {
            result = new CompositeMetaStoreRootFolder(this, getRelativeDefaultStore().getFolder(getPrefix(), true));
        }
        try {
            UIDRegistry.getInstance().registerUID(result);
        } catch (UIDException ex) {
            LOG.info("Failed to re-register mount point: " + getPrefix());
        }
        return result;
    }

    /**
     * Queries for pre-existence of the root folder on the backing MetaStore.
     */
    protected boolean rootFolderExists() {
        return getRelativeDefaultStore().getFolder(getPrefix()) != null;
    }

    /**
     * Example: with prefix /portal, asking for /portal/docs with create true first creates the
     * root if absent, then lets the mounted store resolve the folder. Asking for /portal returns
     * the root wrapper, or null when the root is missing and create is false.
     */
    public MetaStoreFolder getFolder(String fullpath, boolean create) {

        MetaStoreFolder result = null;
        fullpath = normalizePath(fullpath);

        if (!fullpath.equals(getPrefix())) {
            if (create && !rootFolderExists()) {
                getRootFolder();
            }
            result = getMetaStoreForPath(fullpath).getFolder(fullpath, create);
        } else if (create || rootFolderExists()) {
            result = getRootFolder();
        }

        return result;

    }

    /**
     * With create false a missing folder gives null; with create true both the folder and the
     * document are created as needed.
     */
    public MetaStoreDocument getDocument(String folderPath, String name, boolean create) {

        MetaStoreDocument result = null;
        folderPath = normalizePath(folderPath);

        MetaStoreFolder folder = getFolder(folderPath, create);

        if (folder != null) {
            result = folder.getDocument(name, create);
        }

        return result;

    }

    /**
     * Array form of the search without subfolders; a CannotFindFoldersException is logged at debug
     * and an empty array is returned instead.
     */
    public MetaStoreFolder[] findFolders(String path, String property, String value) {

        MetaStoreFolder[] result = new MetaStoreFolder[0];
        path = normalizePath(path);

        try {
            result = (MetaStoreFolder[]) findFolders(path, property, value, false).toArray(new MetaStoreFolder[0]);
        } catch (CannotFindFoldersException e) {
            LOG.debug("[metastore.composite] CompositeMetaStore.findFolders()", e);
        }

        return result;

    }

    /**
     * The path is compared as given, not normalized. A path equal to the prefix searches from the
     * root with a null starting UID, and a longer path goes to the mounted store. Anything else,
     * such as / under prefix /portal, gives an empty list.
     */
    public List findFolders(String path, String property, String value, boolean includeSubfolders) throws CannotFindFoldersException {
        List result = new ArrayList();

        if (path.equals(getPrefix())) {
            result = uidMapToObjects(retrieveFoldersByStringProperty(null, property, value, includeSubfolders));
        } else if (path.length() > getPrefix().length()) {
            result = getMetaStoreForPath(path).findFolders(path, property, value, includeSubfolders);
        }

        return result;

    }

    public List findDocuments(String path, String property, String value, boolean recurse) throws CannotFindDocumentsException {

        List result = new ArrayList();

        if (path.equals(getPrefix())) {
            result = uidMapToObjects(retrieveDocumentsByStringProperty(null, property, value, recurse));
        } else if (path.length() > getPrefix().length()) {
            result = getMetaStoreForPath(path).findDocuments(path, property, value, recurse);
        }

        return result;
    }

    public void clean() {

    }

    /**
     * A UID matching the root folder yields a fresh root wrapper; any other UID is resolved
     * through the shared registry.
     */
    public UniquelyIdentifiable getObjectFromUID(String uid) throws UIDException {

        UniquelyIdentifiable result = null;

        MetaStoreFolder rootFolder = getFolder(getPrefix());

        if (rootFolder != null && rootFolder.getUID().equals(uid)) {
            result = new CompositeMetaStoreRootFolder(this, rootFolder);
        } else {
            result = UIDRegistry.getInstance().getObjectFromUID(uid);
        }

        return result;
    }

    /**
     * getRootFolder creates and registers the root if it is missing; only the root's own UID can
     * be deleted here, and any other throws UIDNotFoundException.
     */
    public void deleteObjectFromUID(String uid) throws UIDException {
        MetaStoreFolder rootFolder = getRootFolder();
        if (rootFolder != null && rootFolder.getUID().equals(uid)) {
            rootFolder.delete();
        } else {
            throw new UIDNotFoundException("Could not delete object for UID: " + uid);
        }
    }

    /**
     * A non-null result is wrapped and registered, and a registration failure is only logged.
     */
    public MetaStoreFolder createRootFolder(String newUID) throws CannotCreateFolderException {
        MetaStoreFolder result = getRelativeDefaultStore().createRootFolder(newUID);

        if (result != null) {
            result = new CompositeMetaStoreRootFolder(this, result);
            try {
                UIDRegistry.getInstance().registerUID(result);
            } catch (UIDException ex) {
                LOG.info("Failed to re-register mount point: " + getPrefix());
            }
        }

        return result;
    }

    /**
     * Returns false and changes nothing when the path and the UID already resolve to the same
     * folder; otherwise removes any folder found by either key, recreates it and returns true.
     */
    public boolean createFolder(CompositeMetaStoreRootFolder parent, String newUID, String shortFolderName) throws MetaStoreException {
        boolean result = false;
        // Parent /portal with name docs gives /portal/docs, while an empty name targets /portal
        // itself.
        String newFolderPath = shortFolderName.length() == 0 ? parent.getPath() : appendPath(parent.getPath(), shortFolderName);

        MetaStoreFolder folderByPath = getFolder(newFolderPath, false);
        MetaStoreFolder folderByUID = null;

        // A failed registry lookup leaves folderByUID null, which counts as no folder under that
        // UID.
        try {
            folderByUID = (MetaStoreFolder) UIDRegistry.getInstance().getObjectFromUID(newUID);
        } catch (UIDException ex1) {
        }

        if (folderByUID != null && folderByPath != null && folderByUID.equals(folderByPath)) {
            result = false;
        } else {
            result = true;
            // When path and UID point to different folders both are deleted, so the new folder
            // takes over both keys.
            if (folderByUID != null)
                folderByUID.delete();
            if (folderByPath != null)
                folderByPath.delete();

            if (newFolderPath.equals(getPrefix())) {
                createRootFolder(newUID);
            } else {
                // The mounted store's root is fetched or created first; the new folder goes
                // directly under it, with an empty name when the path is the mount point itself.
                ExtendedMetaStore mountedStore = getMetaStoreForPath(newFolderPath);
                ExtendedMetaStoreFolder folder = (ExtendedMetaStoreFolder) mountedStore.getFolder(mountedStore.getPrefix(), true);

                if (newFolderPath.equals(mountedStore.getPrefix())) {
                    folder.createFolder(newUID, "");
                } else {
                    folder.createFolder(newUID, shortFolderName);
                }

            }
        }

        return result;

    }

    /**
     * Turns the checked exception into an unchecked error so the static logger initializer can
     * call it.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
