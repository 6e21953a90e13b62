/*
 * Presents several MetaStore services as one tree: a default store supplies the root, and other
 * stores are attached under it as named folders. init reads the default store and the mount list
 * from the service configuration into mountedStoresRelativePath, then calls
 * setMountingInformation, which gives each mounted store its path prefix and rebuilds
 * mountedStoresAbsolutePath. Every later lookup, tree build, search and delete reads that absolute
 * map, so it has to be built before any of them is used. Each query starts from the default
 * store's answer and merges in the answer of each mounted store, and a mounted folder wins over a
 * default-store folder of the same name.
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
import com.ixrotia.metastore.extended.ExtendedMetaStore;
import com.ixrotia.metastore.extended.ExtendedMetaStoreFolder;
import com.ixrotia.services.IndexedPropertySet;
import com.ixrotia.services.Property;
import com.ixrotia.services.PropertySet;
import com.ixrotia.services.ServiceConfiguration;
import com.ixrotia.services.ServiceController;
import com.ixrotia.services.ServiceException;
import com.ixrotia.services.ServiceProperty;
import com.ixrotia.services.ValueProperty;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A composite store whose root content comes from defaultStore and whose extra top-level folders
 * are whole MetaStore services, each found through its own path prefix.
 */
public class MountingMetaStore extends CompositeMetaStore
{
    private final static LogWrapper LOG = new LogWrapper(MountingMetaStore.class, "com.ixrotia.metastore.composite");

    // Stores mounted on this MetaStore, keyed by their mount folder name
    private HashMap mountedStoresRelativePath = new HashMap();

    // Stores mounted on this MetaStore, keyed by their absolute path
    private HashMap mountedStoresAbsolutePath = new HashMap();

    // The String used to identify the serviceproperty containing the initialization request mount paths for a Composite MetaStore
    public final static String PATH_PROPERTY = "path";


    /**
     * The order matters here: the default store and the mounts are read first, and only then are
     * prefixes assigned, because setMountingInformation walks both the default store and the mount
     * table.
     */
    public void init(ServiceConfiguration serviceConfig) throws ServiceException
    {
        super.init(serviceConfig);

        // Initialize the MetaStore service with a default Stores with regard for its path.
        Property ssVal = serviceConfig.get("default_store");
        // A missing default_store entry, or one that is not a service property, leaves
        // defaultStore untouched; a service id that resolves to no store is only logged, so init
        // goes on without a default store.
        if ((ssVal != null) && (ssVal instanceof ServiceProperty))
        {
            String serviceID = ((ServiceProperty) ssVal).getServiceID();
            defaultStore = (ExtendedMetaStore) MetaStore.getMetaStore(serviceID);
            if (defaultStore == null)
                LOG.fatal("[metastore.composite] MountingMetaStore.init(): MetaStore service " + serviceID + " could not be initialized at  mount path: " + "/");
        }

        // Grab all the mounts specified in the service configuration.
        IndexedPropertySet currentSet = (IndexedPropertySet) serviceConfig.get("mount");

        // Each mount entry needs an id that is a service property and a path that is a value
        // property; entries lacking either, or of another property type, are skipped without any
        // log.
        for (int i = 0; i < currentSet.getPropertySet().length; i++)
        {
            PropertySet mountPropSet = currentSet.getPropertySet(i);
            // Gaps in the indexed property set are skipped.
            if (mountPropSet == null) continue;
            Property serviceIDProp = mountPropSet.get("id");
            Property pathProp = mountPropSet.get(PATH_PROPERTY);

            if ((serviceIDProp != null) && (pathProp != null) && (serviceIDProp instanceof ServiceProperty) && (pathProp instanceof ValueProperty))
            {
                String serviceID = ((ServiceProperty) serviceIDProp).getServiceID();
                String path = (String) ((ValueProperty) pathProp).getValue();
                // A service id that resolves to no MetaStore is logged and that mount is dropped,
                // while the remaining mounts are still processed.
                MetaStore metaStore = MetaStore.getMetaStore(serviceID);
                if (metaStore != null)
                {
                    // Only the last folder name of the configured path is kept as the key, so two
                    // mounts whose paths end in the same name share one key, and the later entry
                    // replaces the earlier one in the HashMap.
                    String lastFolderName = getLastFolderName(path);
                    if (lastFolderName != null)
                    {
                        // Map the key into the metastore table.
                        mountedStoresRelativePath.put(lastFolderName, metaStore);
                    }
                    else
                    {
                        LOG.fatal("[metastore.composite] MountingMetaStore.init(): Invalid mount point path: " + path);
                    }
                }
                else
                {
                    LOG.fatal("[metastore.composite] MountingMetaStore.init(): MetaStore service " + serviceID + " could not be initialized at  mount path: " + path);
                }
            }
        }

        // The composite mounts itself at "/" as its own top store; a failure here is logged and
        // does not stop init.
        try
        {
            setMountingInformation(this, "/");
        }
        catch (MetaStoreException mse)
        {
            LOG.fatal("Error processing MetaStore mount points for MetaStore service: " + getServiceController().getServiceConfiguration().getID(), mse);
        }

        // Load the root folder.
        if (defaultStore != null)
            getRootFolder();
    }


    protected ServiceController createController()
    {
        // The controller for this service is built around this store instance.
        return new MountingMetaStoreController(this);
    }


    /**
     * Recursively assigns each metastore service in the mounted stores hashtable with a fully qualified prefix.
     * @param topStore The uppermost metastore in the chain of nested mounted stores.
     * @param parentPath The fully qualifed path to this store from the topstore in the nested chain.
     * @exception com.ixrotia.metastore.MetaStoreException Thrown if the mounting information of this store or its default store cannot be set.
     */
    public void setMountingInformation(MetaStore topStore, String parentPath) throws MetaStoreException
    {
        // This store's own prefix is set first, because getPrefix() is read below when the
        // absolute keys are built.
        super.setMountingInformation(topStore, parentPath);
        // The default store gets the composite's own parent path, not a deeper one, so its content
        // appears at the composite's root rather than under a folder.
        if (defaultStore != null)
            defaultStore.setMountingInformation(topStore, parentPath);

        // The loop runs over a clone, so failed mounts can be removed from
        // mountedStoresRelativePath during iteration; the clone still holds every store for the
        // lookups further down.
        HashMap clonedStores = (HashMap) mountedStoresRelativePath.clone();
        HashSet storesRelativePath = new HashSet(clonedStores.keySet());

        for (Iterator i = storesRelativePath.iterator(); i.hasNext();)
        {
            String currPath = (String) i.next();
            ExtendedMetaStore currMetastore = (ExtendedMetaStore) clonedStores.get(currPath);
            // Each mounted store gets the same top store as this one and a path one folder deeper,
            // built from parentPath and its mount name, so nested composites pass the top store
            // down unchanged.
            try
            {
                // try to mount the store.  If it already has a parent, and it is a different parent than this, remove.
                currMetastore.setMountingInformation(topStore, appendPath(parentPath, currPath));
            }
            catch (MetaStoreException ex)
            {
                // remove the offending mountpoint and log the error.
                mountedStoresRelativePath.remove(currPath);
                // The failed key has already been removed from the relative map, so the absolute
                // map built below leaves this store out.
                LOG.fatal("[metastore.composite] Illegal operation.  Cannot mount MetaStore: " + currMetastore.getServiceController().getServiceConfiguration().getID() + " under MetaStore " + this.getServiceController().getServiceConfiguration().getID() + " - it is already mounted.", ex);
            }
        }

        // The map is cleared and rebuilt on every call, so mounting this store again under a new
        // parent replaces all of the old absolute keys.
        mountedStoresAbsolutePath.clear();

        // Register the mounted stores by their absolute path.
        HashSet storesAbsolutePath = new HashSet(mountedStoresRelativePath.keySet());
        for (Iterator i = storesAbsolutePath.iterator(); i.hasNext();)
        {
            String currPath = (String) i.next();
            // Keys join this store's prefix and the mount name by plain string concatenation; for
            // example, a prefix of "/a/" and a mount named "docs" give the key "/a/docs".
            mountedStoresAbsolutePath.put(getPrefix() + currPath, clonedStores.get(currPath));
        }
    }


    /**
     * The result's order follows HashMap iteration, not folder names, and the method assumes
     * getRelativeDefaultStore returns a store.
     */
    Collection getChildFolders()
    {
        // Folders keyed by their name; mounted stores take precedence over the default store.
        HashMap folderUIDMap = new HashMap();

        // First get the root folders of the mounted stores
        for (Iterator i = mountedStoresAbsolutePath.values().iterator(); i.hasNext();)
        {
            ExtendedMetaStore currStore = (ExtendedMetaStore) i.next();
            // A mounted store whose root folder cannot be found adds nothing, and its name stays
            // free for a default-store folder.
            MetaStoreFolder currFolder = currStore.getFolder(currStore.getPrefix());
            if (currFolder != null)
                folderUIDMap.put(currFolder.getName(), currFolder);
        }

        // Add the default store's top-level folders that are not shadowed by a mount.
        ExtendedMetaStore defaultMetaStore = getRelativeDefaultStore();
        // Only the direct children of the default store's root are listed, because that root
        // stands for this composite's own root.
        MetaStoreFolder rootFolder = defaultMetaStore.getFolder(defaultMetaStore.getPrefix());
        if (rootFolder != null)
        {
            MetaStoreFolder defaultMetaStoreChildren[] = rootFolder.getChildFolders();
            for (int i = 0; i < defaultMetaStoreChildren.length; i++)
            {
                // With a mount named docs and default-store children docs and images, the result
                // holds the mounted docs and the default images.
                if (!folderUIDMap.keySet().contains(defaultMetaStoreChildren[i].getName()))
                    folderUIDMap.put(defaultMetaStoreChildren[i].getName(), defaultMetaStoreChildren[i]);
            }
        }

        return folderUIDMap.values();


    }


    public MetaStoreDocument[] findDocuments(String expression, String type, String subtype)
    {
        MetaStoreDocument[] results = new MetaStoreDocument[0];

        expression = normalizePath(expression);

        try
        {
            // Delegates to the four-argument overload with false as its last argument and copies
            // the returned collection into a typed array.
            Collection c = findDocuments(expression, type, subtype, false);
            results = (MetaStoreDocument[]) c.toArray(new MetaStoreDocument[0]);
        }
        catch (CannotFindDocumentsException ex)
        {
            // A failed search is logged at debug level only and returns the empty array set up
            // above, so callers see no difference between no match and a failure.
            LOG.debug("[metastore.composite] MountingMetaStore.findDocuments()", ex);
        }

        return results;
    }


    /**
     * Returns null when the path lies outside this store's prefix; otherwise it returns a mounted
     * store whose prefix starts the path, or failing that the default store.
     */
    public ExtendedMetaStore getMetaStoreForPath(String path)
    {
        ExtendedMetaStore metaStore = null;

        // If it starts with this prefix
        if (path.startsWith(getPrefix()))
        {
            // If it is not for the root folder
            if (path.length() > getPrefix().length())
            {
                // Get all MetaStores and look for one that matches the given path.
                for (Iterator storeList = mountedStoresAbsolutePath.values().iterator(); storeList.hasNext();)
                {
                    ExtendedMetaStore currMetaStore = (ExtendedMetaStore) storeList.next();

                    // if the given path starts with the path identified by the MountPoint
                    if (path.startsWith(currMetaStore.getPrefix()))
                    {
                        // There is no break, so when several mounted prefixes match, the one met
                        // last in HashMap order is kept rather than the longest. Plain startsWith
                        // also means that a prefix "/docs" matches "/docs2/x".
                        metaStore = currMetaStore;
                    }
                }
            }

            // If we couldn't find a store, get the default store.
            if (metaStore == null)
            {
                // This covers both the composite's root path itself and any path that no mount
                // claims.
                metaStore = getRelativeDefaultStore();
            }
        }

        return metaStore;
    }

    /**
     * Loads the metadata xml from the folder specified and returns an Element containing it.  When recursive,
     * the trees of the mounted stores are added, replacing identically named children.
     * @param rootFolder The folder to begin retrieving the tree.
     * @param basePath The base path to begin retrieving the path structure tree.
     * @return Element The root cumulative XML of all data found starting at and below the folder specified.
     */
    public Element getTree(MetaStoreFolder rootFolder, Document d, boolean recursive, boolean getFolders, boolean getHiddenDocuments, boolean getContentProviderProperties, boolean getContent, boolean getBinary, String basePath)
    {
        Element e = null;

        // With no base path, the root folder's own path is used, and that same base path is passed
        // to every mounted tree as well.
        if (basePath == null)
        {
            basePath = rootFolder.getPath();
        }

        // get the metadata from this metastore element.
        e = rootFolder.getTree(d, recursive, getFolders, getHiddenDocuments, getContentProviderProperties, getContent, getBinary, basePath);

        // Mounted trees are merged only when recursive is set; otherwise the element comes from
        // rootFolder alone.
        if (recursive)
        {
            for (Iterator i = mountedStoresAbsolutePath.values().iterator(); i.hasNext();)
            {
                ExtendedMetaStore mountedStore = (ExtendedMetaStore) i.next();

                MetaStoreFolder mountedFolder = mountedStore.getFolder(mountedStore.getPrefix());
                if (mountedFolder != null)
                {
                    Element child;
                    // Each mounted subtree is built from its store's root folder, and its name
                    // attribute is then used to look for a same-named child of e.
                    child = mountedFolder.getTree(d, recursive, getFolders, getHiddenDocuments, getContentProviderProperties, getContent, getBinary, basePath);
                    // if we have already added an identically named node, replace it.
                    Node childNode = DOMUtils.getChild(e, child.getAttributes().getNamedItem("name").getNodeValue());
                    // Replacing rather than appending means a mounted store hides a default-store
                    // folder of the same name, which matches the precedence used in
                    // getChildFolders.
                    if (childNode != null)
                    {
                        // replace the old identically named node with this child.
                        e.replaceChild(child, childNode);
                    }
                    else
                    {
                        // otherwise, just append
                        e.appendChild(child);
                    }
                }
            }
        }

        return e;
    }


    /**
     * Results are keyed by the property key. Each mounted store's set for that key is added into
     * the default store's set, which is created first if the default store returned none.
     */
    public TreeMap retrieveFoldersByIntegerProperty(MetaStoreFolder currFolder, String prefix, int propertyKey, boolean recursive) throws CannotFindFoldersException
    {
        TreeMap folderMap = new TreeMap();
        // Unlike the other searches here, this one passes the caller's folder to the default store
        // as given.
        folderMap = getRelativeDefaultStore().retrieveFoldersByIntegerProperty(currFolder, prefix, propertyKey, recursive);

        Integer key = new Integer(propertyKey);
        Set folderUIDS = (Set) folderMap.get(key);
        if (folderUIDS == null)
        {
            folderUIDS = new HashSet();
            folderMap.put(key, folderUIDS);
        }

        for (Iterator i = mountedStoresAbsolutePath.values().iterator(); i.hasNext();)
        {
            ExtendedMetaStore currMetastore = (ExtendedMetaStore) i.next();
            // currFolder is reused to hold each mounted store's root folder, and it is passed on
            // even when that root is null.
            currFolder = currMetastore.getFolder(currMetastore.getPrefix());
            TreeMap currFolderMap = currMetastore.retrieveFoldersByIntegerProperty(currFolder, prefix, propertyKey, recursive);
            folderUIDS.addAll((Set) currFolderMap.get(key));
        }
        return folderMap;
    }


    // Results are keyed by the property value.
    public TreeMap retrieveFoldersByStringProperty(MetaStoreFolder currFolder, String prefix, String propertyKey, boolean recursive) throws CannotFindFoldersException
    {
        TreeMap folderMap = new TreeMap();
        // The default store is always searched from this composite's root folder, whatever
        // currFolder was passed; currFolder is only reused below to hold the mounted roots.
        folderMap = getRelativeDefaultStore().retrieveFoldersByStringProperty(getFolder(getPrefix()), prefix, propertyKey, recursive);

        // The set under propertyKey is shared, so each mounted store's set for the same key is
        // added into it, and the map ends with one merged entry for that key.
        Set folderUIDS = (Set) folderMap.get(propertyKey);
        if (folderUIDS == null)
        {
            folderUIDS = new HashSet();
            folderMap.put(propertyKey, folderUIDS);
        }

        for (Iterator i = mountedStoresAbsolutePath.values().iterator(); i.hasNext();)
        {
            ExtendedMetaStore currMetastore = (ExtendedMetaStore) i.next();
            currFolder = currMetastore.getFolder(currMetastore.getPrefix());
            TreeMap currFolderMap = currMetastore.retrieveFoldersByStringProperty(currFolder, prefix, propertyKey, recursive);
            folderUIDS.addAll((Set) currFolderMap.get(propertyKey));
        }

        return folderMap;
    }


    /**
     * Merges key by key: every date a mounted store returns is added to the default store's set
     * for that date, and the set is created when the default store had none.
     */
    public TreeMap retrieveFoldersByDateProperty(MetaStoreFolder currFolder, String prefix, Date oldTime, Date newTime, boolean recursive) throws CannotFindFoldersException
    {
        TreeMap folderUIDMap = new TreeMap();
        folderUIDMap = getRelativeDefaultStore().retrieveFoldersByDateProperty(getFolder(getPrefix()), prefix, oldTime, newTime, recursive);

        for (Iterator i = mountedStoresAbsolutePath.values().iterator(); i.hasNext();)
        {
            ExtendedMetaStore currMetastore = (ExtendedMetaStore) i.next();
            currFolder = currMetastore.getFolder(currMetastore.getPrefix());
            // Mounted stores with no root folder are skipped, so they add no keys.
            if (currFolder != null)
            {
                TreeMap currFolderUIDMap = currMetastore.retrieveFoldersByDateProperty(currFolder, prefix, oldTime, newTime, recursive);

                for (Iterator j = currFolderUIDMap.keySet().iterator(); j.hasNext();)
                {
                    Date key = (Date) j.next();
                    Set folderUIDS = (Set) folderUIDMap.get(key);
                    if (folderUIDS == null)
                    {
                        folderUIDS = new HashSet();
                        folderUIDMap.put(key, folderUIDS);
                    }
                    folderUIDS.addAll((Collection) currFolderUIDMap.get(key));
                }
            }

        }

        return folderUIDMap;
    }


    /**
     * Uses the same key-by-key merge as the date range search, keyed by the Integer values each
     * store reports for the range oldInt to newInt.
     */
    public TreeMap retrieveFoldersByIntegerProperty(MetaStoreFolder currFolder, String prefix, int oldInt, int newInt, boolean recursive) throws CannotFindFoldersException
    {
        TreeMap folderUIDMap = new TreeMap();
        folderUIDMap = getRelativeDefaultStore().retrieveFoldersByIntegerProperty(getFolder(getPrefix()), prefix, oldInt, newInt, recursive);

        for (Iterator i = mountedStoresAbsolutePath.values().iterator(); i.hasNext();)
        {
            ExtendedMetaStore currMetastore = (ExtendedMetaStore) i.next();
            currFolder = currMetastore.getFolder(currMetastore.getPrefix());

            if (currFolder != null)
            {
                TreeMap currFolderUIDMap = currMetastore.retrieveFoldersByIntegerProperty(currFolder, prefix, oldInt, newInt, recursive);

                for (Iterator j = currFolderUIDMap.keySet().iterator(); j.hasNext();)
                {
                    Integer key = (Integer) j.next();
                    Set folderUIDS = (Set) folderUIDMap.get(key);
                    if (folderUIDS == null)
                    {
                        folderUIDS = new HashSet();
                        folderUIDMap.put(key, folderUIDS);
                    }
                    folderUIDS.addAll((Collection) currFolderUIDMap.get(key));
                }
            }
        }

        return folderUIDMap;
    }


    /**
     * Mounted stores are consulted only when recursive is set, so a non-recursive search returns
     * the default store's map alone.
     */
    public TreeMap retrieveDocumentsByStringProperty(MetaStoreFolder currFolder, String prefix, String stringProperty, boolean recursive) throws CannotFindDocumentsException
    {
        TreeMap docUIDMap = new TreeMap();

        docUIDMap = getRelativeDefaultStore().retrieveDocumentsByStringProperty(getFolder(getPrefix()), prefix, stringProperty, recursive);

        if (recursive)
        {
            // The set for stringProperty is created when it is missing, so the merge below always
            // has a target; every mounted store's set for that same key is added into it.
            Set docUIDS = (Set) docUIDMap.get(stringProperty);
            if (docUIDS == null)
            {
                docUIDS = new HashSet();
                docUIDMap.put(stringProperty, docUIDS);
            }
            for (Iterator i = mountedStoresAbsolutePath.values().iterator(); i.hasNext();)
            {
                ExtendedMetaStore currMetastore = (ExtendedMetaStore) i.next();
                currFolder = currMetastore.getFolder(currMetastore.getPrefix());
                TreeMap currDocUIDMap = currMetastore.retrieveDocumentsByStringProperty(currFolder, prefix, stringProperty, recursive);
                docUIDS.addAll((Set) currDocUIDMap.get(stringProperty));
            }
        }
        return docUIDMap;
    }


    /**
     * The merge runs per date key and only when recursive is set; mounted stores whose root folder
     * is missing are skipped.
     */
    public TreeMap retrieveDocumentsByDateProperty(MetaStoreFolder currFolder, String prefix, Date oldTime, Date newTime, boolean recursive) throws CannotFindDocumentsException
    {
        TreeMap docUIDMap = new TreeMap();
        docUIDMap = getRelativeDefaultStore().retrieveDocumentsByDateProperty(getFolder(getPrefix()), prefix, oldTime, newTime, recursive);

        if (recursive)
        {
            for (Iterator i = mountedStoresAbsolutePath.values().iterator(); i.hasNext();)
            {
                ExtendedMetaStore currMetastore = (ExtendedMetaStore) i.next();
                currFolder = currMetastore.getFolder(currMetastore.getPrefix());

                if (currFolder != null)
                {
                    TreeMap currDocUIDMap = currMetastore.retrieveDocumentsByDateProperty(currFolder, prefix, oldTime, newTime, recursive);
                    for (Iterator j = currDocUIDMap.keySet().iterator(); j.hasNext();)
                    {
                        Date key = (Date) j.next();
                        Set docUIDS = (Set) docUIDMap.get(key);
                        if (docUIDS == null)
                        {
                            docUIDS = new HashSet();
                            docUIDMap.put(key, docUIDS);
                        }
                        docUIDS.addAll((Collection) currDocUIDMap.get(key));
                    }
                }
            }
        }

        return docUIDMap;
    }


    /**
     * Uses the same recursive-only, per-key merge as the date range search, with Integer keys.
     */
    public TreeMap retrieveDocumentsByIntegerProperty(MetaStoreFolder currFolder, String prefix, int oldInt, int newInt, boolean recursive) throws CannotFindDocumentsException
    {
        TreeMap docUIDMap = new TreeMap();
        docUIDMap = getRelativeDefaultStore().retrieveDocumentsByIntegerProperty(getFolder(getPrefix()), prefix, oldInt, newInt, recursive);

        if (recursive)
        {
            for (Iterator i = mountedStoresAbsolutePath.values().iterator(); i.hasNext();)
            {
                ExtendedMetaStore currMetastore = (ExtendedMetaStore) i.next();
                currFolder = currMetastore.getFolder(currMetastore.getPrefix());

                if (currFolder != null)
                {
                    TreeMap currDocUIDMap = currMetastore.retrieveDocumentsByIntegerProperty(currFolder, prefix, oldInt, newInt, recursive);
                    for (Iterator j = currDocUIDMap.keySet().iterator(); j.hasNext();)
                    {
                        Integer key = (Integer) j.next();
                        Set docUIDS = (Set) docUIDMap.get(key);
                        if (docUIDS == null)
                        {
                            docUIDS = new HashSet();
                            docUIDMap.put(key, docUIDS);
                        }
                        docUIDS.addAll((Collection) currDocUIDMap.get(key));
                    }
                }
            }
        }

        return docUIDMap;
    }


    /**
     * Matches retrieveDocumentsByStringProperty, with the merge done under the single Integer key
     * built from integerProperty.
     */
    public TreeMap retrieveDocumentsByIntegerProperty(MetaStoreFolder currFolder, String prefix, int integerProperty, boolean recursive) throws CannotFindDocumentsException
    {
        TreeMap docUIDMap = new TreeMap();

        docUIDMap = getRelativeDefaultStore().retrieveDocumentsByIntegerProperty(getFolder(getPrefix()), prefix, integerProperty, recursive);

        if (recursive)
        {
            Integer key = new Integer(integerProperty);
            Set docUIDS = (Set) docUIDMap.get(key);
            if (docUIDS == null)
            {
                docUIDS = new HashSet();
                docUIDMap.put(key, docUIDS);
            }
            for (Iterator i = mountedStoresAbsolutePath.values().iterator(); i.hasNext();)
            {
                ExtendedMetaStore currMetastore = (ExtendedMetaStore) i.next();
                currFolder = currMetastore.getFolder(currMetastore.getPrefix());
                TreeMap currDocUIDMap = currMetastore.retrieveDocumentsByIntegerProperty(currFolder, prefix, integerProperty, recursive);
                docUIDS.addAll((Set) currDocUIDMap.get(key));
            }
        }
        return docUIDMap;
    }


    /**
     * Keyed by modification date; it uses the same recursive-only, per-key merge as the other date
     * searches, and the default store is again searched from this composite's root.
     */
    public TreeMap retrieveDocumentsByDateModified(MetaStoreFolder currFolder, Date oldTime, Date newTime, boolean recursive) throws CannotFindDocumentsException
    {
        TreeMap docUIDMap = new TreeMap();

        docUIDMap = getRelativeDefaultStore().retrieveDocumentsByDateModified(getFolder(getPrefix()), oldTime, newTime, recursive);

        if (recursive)
        {
            for (Iterator i = mountedStoresAbsolutePath.values().iterator(); i.hasNext();)
            {
                ExtendedMetaStore currMetastore = (ExtendedMetaStore) i.next();
                currFolder = currMetastore.getFolder(currMetastore.getPrefix());
                if (currFolder != null)
                {
                    TreeMap currDocUIDMap = currMetastore.retrieveDocumentsByDateModified(currFolder, oldTime, newTime, recursive);
                    for (Iterator j = currDocUIDMap.keySet().iterator(); j.hasNext();)
                    {
                        Date key = (Date) j.next();
                        Set docUIDS = (Set) docUIDMap.get(key);
                        if (docUIDS == null)
                        {
                            docUIDS = new HashSet();
                            docUIDMap.put(key, docUIDS);
                        }
                        docUIDS.addAll((Collection) currDocUIDMap.get(key));
                    }
                }
            }
        }
        return docUIDMap;
    }


    /**
     * Deletes the root folder of each mounted store, then the default store's root, and gathers
     * the UIDs each deletion reports. After that, it deregisters the composite root's UID.
     */
    Collection deleteWithChangeSet() throws CannotDeleteFolderException
    {
        Collection deletedUIDs = new HashSet();

        for (Iterator i = mountedStoresAbsolutePath.values().iterator(); i.hasNext();)
        {
            ExtendedMetaStore currMetastore = (ExtendedMetaStore) i.next();
            // A mounted store whose root folder is missing is passed over, and the loop carries on
            // with the rest.
            ExtendedMetaStoreFolder currFolder = (ExtendedMetaStoreFolder) currMetastore.getFolder(currMetastore.getPrefix());
            if (currFolder != null)
                deletedUIDs.addAll(currFolder.deleteWithChangeSet());
        }

        ExtendedMetaStoreFolder currFolder = (ExtendedMetaStoreFolder) defaultStore.getFolder(defaultStore.getPrefix());

        if (currFolder != null)
            deletedUIDs.addAll(currFolder.deleteWithChangeSet());

        // The wrapper is built only to be handed to the UID registry, and currFolder may be null
        // here when the default root was not found.
        CompositeMetaStoreRootFolder rootFolder = new CompositeMetaStoreRootFolder(this, currFolder);

        try
        {
            UIDRegistry.getInstance().deregisterUID(rootFolder);
        }
        catch (UIDException uidEx)
        {
            // A failed deregistration is only logged.
            LOG.debug("[CompositeMetaStoreRootFolder] Could not delete folder: " + getPrefix(), uidEx);
        }

        // The returned set holds the UIDs from both the mounted and the default deletions; the
        // composite root's own UID is not added to it.
        return deletedUIDs;
    }
}
