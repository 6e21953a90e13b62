package com.ixrotia.metastore.composite;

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
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.DigestUtils;
import com.garderen.portal.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A specific implementation of the MetaStore Service.  It distributes
 * the function of its sub-MetaStores across the various mount points
 * using a distribution algorithm based on MD5 hashes.  For ease of discussion,
 * each mount point will be referred to as a <i>distributed-store</i>.
 * <p>
 * A DistributingMetaStore is useful when the underlying directory structure
 * represented by the sub-MetaStores need to be distributed across a cluster of
 * servers.  Each sub-MetaStore mount point listed in a DistributingMetaStore's 
 * configuration points to a MetaStore implementation that represents the portion 
 * of the overall directory structure hosted on the local server of the Ixrotia 
 * Portal ECmp Server cluster on which this particular MetaStore resides.
 * <p>
 * Whenever a folder under this MetaStore's prefix is asked for by clients, the full
 * path is broken into its componenet parts, "/a/b/c/d".  The <i>name</i> of the first
 * folder, "a", is converted to an MD5 hash.  The first character of that hash, converted
 * to an integer, is divided modulis the number of distributed-stores this DistributingMetaStore
 * is composed of.  This returns the index of the array of distributed stores, which is
 * returns to the client.  Therefore, the first folder immediately under this MetaStore
 * is spread across the colelction of distributed stores.  In the example "/a/b/c/d", "d" 
 * would reside on the same server as does "b".
 *
 * @see  ExtendedMetaStore
 *
 */
public class DistributingMetaStore extends CompositeMetaStore
{
    /** Standard Logging issue. */
    private static final LogWrapper log = new LogWrapper(loadClass("com.ixrotia.metastore.composite.DistributingMetaStore"), "com.ixrotia.metastore.composite");
 
    /** List of defined MetaStore service instances. */
    private ArrayList distributedStores = new ArrayList();
   

    /**
     * Initializes this store with the MetaStore services configured
     * as its mount points and mounts them under "/".
     */
    public void init(ServiceConfiguration config) throws ServiceException
    {
        // Only mount entries whose "id" is a ServiceProperty are used. Stores that resolve are
        // appended in configuration order, and that order fixes each store's index and so where
        // every top-level folder is routed.
        super.init(config);

        IndexedPropertySet mounts = (IndexedPropertySet)config.get("mount");
        for (int i = 0; i < mounts.getPropertySet().length; i++)
        {
            PropertySet mount = mounts.getPropertySet(i);
            if (mount != null) {
                Property propertyID = mount.get("id");
                if (propertyID != null && propertyID instanceof ServiceProperty) {
                    // determine MetaStore service instance to use
                    String mountPointID = ((ServiceProperty)propertyID).getServiceID();
                    // The cast assumes every mounted service is an ExtendedMetaStore; any other
                    // MetaStore type fails here with a ClassCastException.
                    ExtendedMetaStore store = (ExtendedMetaStore)MetaStore.getMetaStore(mountPointID);
                    if (store != null) {
                        distributedStores.add(store);
                        // If this is the first store in the set, make it the default
                        // store
                        if (i == 0) {
                            defaultStore = store;
                        }
                    }
                    else {
                        // A store that cannot be resolved is logged and skipped rather than
                        // failing init, so each later store moves down one index.
                        log.fatal("[metastore.composite] DistributingMetaStore." +
                                  "init(): MetaStore service " + mountPointID +
                                  " could not be initialized");
                    }

                }
            }
        }
        // An empty list is refused here because getMetaStoreForPath takes the store count as a
        // modulo divisor and would throw ArithmeticException on every path.
        if (distributedStores.isEmpty()) {
            throw new ServiceException("[metastore.composite] DistributingMetaStore." + 
                "init(): MetaStore service " +
                 getServiceController().getServiceConfiguration().getID() +
                 " illegally configured. There are no distributed stores." + 
                 " At least one distributed store must be specified for "+ 
                 "this store." );

        }

        // This overrides the i == 0 assignment above. If mount 0 was skipped, the default becomes
        // the first store that did load, for example mount 1.
        defaultStore = 
          ((ExtendedMetaStore)distributedStores.iterator().next());

        try
        {
            // A store rejected by setMountingInformation is dropped from the list there. Any other
            // mounting failure is only logged, so init still completes.
            setMountingInformation(this, "/");
        } 
        catch(MetaStoreException ex)
        {
            log.fatal("Error processing MetaStore mount points for MetaStore "
                        + "service: " + 
                getServiceController().getServiceConfiguration().getID(), ex);
        }
    }

    /**
     * For this DistributingMetaStore's prefix, sets <i>all</i> 
     * of its distributed-store's prefixes to the topMetaStore
     * argument. In addition, sets this DistributingMetaStore's 
     * prefix to the prefix arugment.
     *
     * @param  topMetaStore The top-level MetaStore that points to this
     *         DistributingMetaStore.
     * @param  prefix The combined prefix used by the topMetaStore.
     */
    public void setMountingInformation(MetaStore topMetaStore, 
       String prefix )
       throws MetaStoreException
    {
        // Every store gets the same top store and prefix so they all resolve the same paths. A
        // store that rejects the mount is removed rather than rethrown, which shrinks the list and
        // changes the modulo used for routing.
        super.setMountingInformation(topMetaStore, prefix);

        //Operate on a copy to prevent concurrent modification
        //exceptions in the control flow
        Iterator i = ((List)distributedStores.clone()).iterator();
        while (i.hasNext()) {
            ExtendedMetaStore store = 
               (ExtendedMetaStore)i.next();
            try
            {
                store.setMountingInformation(topMetaStore, prefix);
            }
            catch(MetaStoreException ex)
            {
                //Remove offending store
                distributedStores.remove(store);
                //Log error - do not rethrow.
                log.fatal("[metastore.composite] Illegal operation.  Cannot " +
                     "mount MetaStore: " +
                     store.getServiceController().getServiceConfiguration().getID()
                     + " under MetaStore " +
                     getServiceController().getServiceConfiguration().getID()
                     + " - it is already mounted.", ex);
            }
        }
    }

    /**
     * Creates DistributingMetaStoreController. Final implementation.
     *
     * @return ServiceController for this MetaStore instance
     * @see com.ixrotia.metastore.extended.ExtendedMetaStore
     */
    protected ServiceController createController()
    {
        // The controller keeps a reference back to this store.
        return new DistributingMetaStoreController(this);
    }


    /**
     * Responsible for distributing the pass-through of the 
     * MetaStore methods to the correct MetaStore.  In other words,
     * if a client calls getFolder(<i>folderName</i>), he wants this
     * DistributingMetaStore to find which distributed-store this folder 
     * resides on, and pass on the same call.  This method does 
     * that logic.  When a client comes in with a fully qualified
     * folderPath, it is converted and a: 
     * <ol>
     * <li>MD5 hash is made from the first folder in that path.
     * <li>First character of the hash to integer, modulo the # of distributed-stores,
     *      which returns an index in the collection of all distributed-stores.
     * <li>Return the store from the collection, using the index number.
     * </ol>
     * @return ExtendedMetaStore 
     */
    public ExtendedMetaStore getMetaStoreForPath(String path)
    {  
        // A path below the prefix is routed by its first folder name, as in "/a", "/a/" or
        // "/a/b/c". When no '/' follows that name, the whole remainder is taken as the
        // folder name.
        ExtendedMetaStore result = null;
        if (path.equals(this.getPrefix()))
        {
            // The prefix folder itself is served by the relative default store, not by hashing.
            result = this.getRelativeDefaultStore();
        }
        else if (path.startsWith(this.getPrefix()))
        {   
            // on unix, "/a/b/c".substring("/".length()) = a/b/c
            // "/testfolder1/".substring("/".length()) = testfolder1/
            String folderName = path.substring(getPrefix().length());
            // we only look at the first folder name, such that
            // /abc/xyz and /abc/wav live on the same server
            int slash = folderName.indexOf("/");
            String md5Hash = DigestUtils
                .getMD5(slash < 0 ? folderName : folderName.substring(0, slash));
            // Character.getNumericValue maps '0'-'9' to 0-9 and letters to 10-35. With three
            // stores, a hash starting with '7' gives 7 % 3 = 1 and one starting with 'b' gives 11
            // % 3 = 2. Only the first folder name is hashed, so "/abc/x" and "/abc/y/z" go to the
            // same store. Changing the number or order of stores reroutes existing folders.
            result = (ExtendedMetaStore) distributedStores.get(
                Character.getNumericValue(md5Hash.charAt(0)) % 
                distributedStores.size());

        } 
        // The result is null when the path does not start with this store's prefix.
        return result;
    }
    
    /**
     * Returns an unsorted Collection of all children of the
     * prefix folder of this DistributingMetaStore's 
     * distributedStores.  Each call to all distributed-stores are thus 
     * combined to make a single Collection.  If there are multiple
     * identical folders from different stores, they will be 
     * represented by multiple items in the result.
     */
    Collection getChildFolders()
    {
        // Only stores whose prefix folder exists contribute. The list keeps store order and any
        // duplicates, and it is empty when no store has a prefix folder.
        Collection result = new ArrayList();
        Iterator i = distributedStores.iterator();
        while (i.hasNext() )
        {
             ExtendedMetaStore store =
                 (ExtendedMetaStore) i.next();
             MetaStoreFolder distributedFolder = 
                 store.getFolder(store.getPrefix());
             if (distributedFolder != null)
             {
                 MetaStoreFolder[] folders = 
                     distributedFolder.getChildFolders();
                 result.addAll(Arrays.asList(folders));
             }
        }
        return result; 
    }

     /**
     * Delegate the call to each of the distributed-store, create a union
     * of the results, and return it.
     * <p>
     * @param   folder
     * @param   propertyName
     * @param   propertyValue
     * @param   recursive
     * @return  TreeMap
     * @throws  CannotFindFoldersException
     */
    public TreeMap retrieveFoldersByStringProperty(MetaStoreFolder folder, String propertyName, String propertyValue, boolean recursive) throws CannotFindFoldersException
    {
        // The folder argument is not consulted; each store is searched from its own prefix folder.
        // The single bucket is registered up front, so the result always has propertyValue as its
        // only key, with an empty set when nothing matches.
        TreeMap result = new TreeMap();
        Set bucket = new HashSet();
        result.put(propertyValue, bucket);
        Iterator i = distributedStores.iterator();
        while (i.hasNext() )
        {
            ExtendedMetaStore store =
                (ExtendedMetaStore) i.next();
            MetaStoreFolder distributedFolder =
                store.getFolder(store.getPrefix());
            if (distributedFolder != null)
            {
                TreeMap folderUIDMap =
                    store.retrieveFoldersByStringProperty(distributedFolder,
                       propertyName, propertyValue, recursive);
                 // This relies on each store's map holding a Set under propertyValue. The shared
                 // HashSet keeps a UID returned by more than one store only once.
                 bucket.addAll(
                      (Set)folderUIDMap.get(propertyValue));
            }
        }
        return result;
    }
    /**
     * Delegate the call to each of the distributed-store, create a union
     * of the results, and return it.
     * <p>
     * @param   folder
     * @param   propertyName
     * @param   propertyValue
     * @param   recursive
     * @return  TreeMap
     * @throws  CannotFindFoldersException
     */
    public TreeMap retrieveFoldersByIntegerProperty(MetaStoreFolder folder, String propertyName, int propertyValue, boolean recursive) throws CannotFindFoldersException
    {
        TreeMap result = new TreeMap();
        Set bucket = new HashSet();
        // The value is boxed so it matches the Integer keys of each store's map. Lookups compare
        // by value, and the result always holds this one key.
        result.put(new Integer(propertyValue), bucket);
        Iterator i = distributedStores.iterator();
        while (i.hasNext() )
        {
            ExtendedMetaStore store =
                    (ExtendedMetaStore) i.next();
            MetaStoreFolder distributedFolder =
                store.getFolder(store.getPrefix());
            if (distributedFolder != null)
            {
                TreeMap folderUIDMap =
                  store.retrieveFoldersByIntegerProperty(distributedFolder,
                         propertyName, propertyValue, recursive);
                 bucket.addAll(
                      (Set)folderUIDMap.get(new Integer(propertyValue)));
            }
        }
        return result;
    }
    /**
     * Delegate the call to each of the distributed-store, create a union
     * of the results, and return it.
     * <p>
     * @param   folder
     * @param   propertyName
     * @param   lowest
     * @param   highest
     * @param   recursive
     * @return  TreeMap
     * @throws  CannotFindFoldersException
     */
    public TreeMap retrieveFoldersByIntegerProperty(MetaStoreFolder folder, String propertyName, int lowest, int highest, boolean recursive) throws CannotFindFoldersException
    {
        // A range query can return several keys per store, so sets are merged key by key. A set is
        // created the first time any store reports a key, and the result is empty when no store
        // has a prefix folder.
        TreeMap result = new TreeMap();
        Iterator i = distributedStores.iterator();
        while (i.hasNext() )
        {
           ExtendedMetaStore store =
                    (ExtendedMetaStore) i.next();
           MetaStoreFolder distributedFolder =
                    store.getFolder(store.getPrefix());
           if (distributedFolder != null)
           {
               TreeMap folderUIDMap =
                    store.retrieveFoldersByIntegerProperty(distributedFolder,
                        propertyName, lowest, highest, recursive);
               //copy the UIDs from the temporary bucket to the final one
               Iterator j = folderUIDMap.keySet().iterator();
               while (j.hasNext()) {
                  Integer bucketKey = (Integer)j.next();
                  Set bucket = (Set)result.get(bucketKey);
                  if (bucket == null ) {
                      bucket = new HashSet();
                      result.put(bucketKey, bucket);
                  }
                  // A UID found under the same key in two stores is kept once.
                  bucket.addAll((Collection)folderUIDMap.get(bucketKey));
               }
          }
        }
        return result;
    }
     /**
     * Delegate the call to each of the distributed-store, create a union
     * of the results, and return it.
     * <p>
     * @param   folder
     * @param   propertyName
     * @param   oldest
     * @param   newest
     * @param   recursive
     * @return  TreeMap
     * @throws  CannotFindFoldersException
     */
    public TreeMap retrieveFoldersByDateProperty(MetaStoreFolder folder, String propertyName, Date oldest, Date newest, boolean recursive) throws CannotFindFoldersException
    {
        // This is the same per-key merge as the integer range query, keyed by Date.
        TreeMap result = new TreeMap();
        Iterator i = distributedStores.iterator();
        while (i.hasNext() )
        {
            ExtendedMetaStore store =
                   (ExtendedMetaStore) i.next();
            MetaStoreFolder distributedFolder =
                store.getFolder(store.getPrefix());
            if (distributedFolder != null)
            {
                TreeMap folderUIDMap =
                    store.retrieveFoldersByDateProperty(distributedFolder,
                        propertyName, oldest, newest, recursive);
                //copy the UIDs from the temporary bucket to the final one
                Iterator j = folderUIDMap.keySet().iterator();
                while (j.hasNext()) {
                    Date bucketKey = (Date)j.next();
                    Set bucket = (Set)result.get(bucketKey);
                    if (bucket == null ) {
                        bucket = new HashSet();
                        result.put(bucketKey, bucket);
                    }
                    bucket.addAll((Collection)folderUIDMap.get(bucketKey));
                 }
            }
        }
        return result;
    }
     /**
     * Delegate the call to each of the distributed-store, create a union
     * of the results, and return it.
     * <p>
     * @param   folder
     * @param   propertyName
     * @param   propertyValue
     * @param   recursive
     * @return  TreeMap
     * @throws  CannotFindDocumentsException
     */
    public TreeMap retrieveDocumentsByStringProperty(MetaStoreFolder folder, String propertyName, String propertyValue, boolean recursive) throws CannotFindDocumentsException
    {
        // This has the same shape as the folder string query: the key is present even when no
        // document matches, and the folder argument is unused.
        TreeMap result = new TreeMap();
        Set bucket = new HashSet();
        result.put(propertyValue, bucket);
        Iterator i = distributedStores.iterator();
        while (i.hasNext() )
        {
           ExtendedMetaStore store =
                   (ExtendedMetaStore) i.next();
           MetaStoreFolder distributedFolder =
                   store.getFolder(store.getPrefix());
           if (distributedFolder != null)
           {
               TreeMap folderUIDMap = 
                   store.retrieveDocumentsByStringProperty(distributedFolder,
                              propertyName, propertyValue, recursive);
                bucket.addAll(
                      (Set)folderUIDMap.get(propertyValue));
            }
        }
        return result;
    }
    /**
     * Delegate the call to each of the distributed-store, create a union
     * of the results, and return it.
     * <p>
     * @param   folder
     * @param   propertyName
     * @param   propertyValue
     * @param   recursive
     * @return  TreeMap
     * @throws  CannotFindDocumentsException
     */
    public TreeMap retrieveDocumentsByIntegerProperty(MetaStoreFolder folder, String propertyName, int propertyValue, boolean recursive) throws CannotFindDocumentsException
    {
       // The result always holds exactly one key, whose set is the union across stores.
       TreeMap result = new TreeMap();
       Set bucket = new HashSet();
       result.put(new Integer(propertyValue), bucket);
       Iterator i = distributedStores.iterator();
       while (i.hasNext() )
       {
           ExtendedMetaStore store =
                   (ExtendedMetaStore) i.next();
           MetaStoreFolder distributedFolder =
                   store.getFolder(store.getPrefix());
           if (distributedFolder != null)
           {
              TreeMap folderUIDMap =
                store.retrieveDocumentsByIntegerProperty(distributedFolder,
                   propertyName, propertyValue, recursive);
               bucket.addAll(
                   (Set)folderUIDMap.get(new Integer(propertyValue)));
           }
       }
       return result;
    }
    /**
     * Delegate the call to each of the distributed-store, create a union
     * of the results, and return it.
     * <p>
     * @param   folder
     * @param   propertyName
     * @param   lowest
     * @param   highest
     * @param   recursive
     * @return  TreeMap
     * @throws  CannotFindDocumentsException
     */
    public TreeMap retrieveDocumentsByIntegerProperty(MetaStoreFolder folder, String propertyName, int lowest, int highest, boolean recursive) throws CannotFindDocumentsException
    {
       // This is the same per-key merge as the folder range query.
       TreeMap result = new TreeMap();
       Iterator i = distributedStores.iterator();
       while (i.hasNext() )
       {
          ExtendedMetaStore store =
                   (ExtendedMetaStore) i.next();
          MetaStoreFolder distributedFolder =
                   store.getFolder(store.getPrefix());
          if (distributedFolder != null)
          {
              TreeMap folderUIDMap =
                   store.retrieveDocumentsByIntegerProperty(distributedFolder,
                       propertyName, lowest, highest, recursive);
               //copy the UIDs from the temporary bucket to the final one
               Iterator j = folderUIDMap.keySet().iterator();
               while (j.hasNext()) {
                   Integer bucketKey = (Integer)j.next();
                   Set bucket = (Set)result.get(bucketKey);
                   if (bucket == null ) {
                        bucket = new HashSet();
                        result.put(bucketKey, bucket);
                   }
                   bucket.addAll((Collection)folderUIDMap.get(bucketKey));
               }
          }
      }
      return result;
    }
     /**
     * Delegate the call to each of the distributed-store, create a union
     * of the results, and return it.
     * <p>
     * @param   folder
     * @param   propertyName
     * @param   oldest
     * @param   newest
     * @param   recursive
     * @return  TreeMap
     * @throws  CannotFindDocumentsException
     */
    public TreeMap retrieveDocumentsByDateProperty(MetaStoreFolder folder, String propertyName, Date oldest, Date newest, boolean recursive) throws CannotFindDocumentsException
    {
        // This is the same per-key merge, keyed by Date.
        TreeMap result = new TreeMap();
        Iterator i = distributedStores.iterator();
        while (i.hasNext() )
       {
           ExtendedMetaStore store =
                   (ExtendedMetaStore) i.next();
           MetaStoreFolder distributedFolder =
                   store.getFolder(store.getPrefix());
           if (distributedFolder != null)
           {
              TreeMap folderUIDMap=
                   store.retrieveDocumentsByDateProperty(distributedFolder,
                      propertyName, oldest, newest, recursive);
              //copy the UIDs from the temporary bucket to the final one
              Iterator j = folderUIDMap.keySet().iterator();
              while (j.hasNext()) {
                  Date bucketKey = (Date)j.next();
                  Set bucket = (Set)result.get(bucketKey);
                  if (bucket == null ) {
                      bucket = new HashSet();
                      result.put(bucketKey, bucket);
                  }
                  bucket.addAll((Collection)folderUIDMap.get(bucketKey));
              }
           }
      }
      return result;
    }
    /**
     * Delegate the call to each of the distributed-store, create a union
     * of the results, and return it.
     * <p>
     * @param   folder
     * @param   oldest
     * @param   newest
     * @param   recursive
     * @return  TreeMap
     * @throws  CannotFindDocumentsException
     */
    public TreeMap retrieveDocumentsByDateModified(MetaStoreFolder folder, Date oldest, Date newest, boolean recursive) throws CannotFindDocumentsException
    {
        // This is the same per-key merge, keyed by modification Date; no property name is
        // involved.
        TreeMap result = new TreeMap();
        Iterator i = distributedStores.iterator();
        while (i.hasNext() )
       {
          ExtendedMetaStore store =
                   (ExtendedMetaStore) i.next();
          MetaStoreFolder distributedFolder =
                   store.getFolder(store.getPrefix());
          if (distributedFolder != null)
          {
             TreeMap folderUIDMap =
                   store.retrieveDocumentsByDateModified(distributedFolder,
                      oldest, newest, recursive);
              //copy the UIDs from the temporary bucket to the final one
              Iterator j = folderUIDMap.keySet().iterator();
              while (j.hasNext()) {
                  Date bucketKey = (Date)j.next();
                  Set bucket = (Set)result.get(bucketKey);
                  if (bucket == null ) {
                      bucket = new HashSet();
                      result.put(bucketKey, bucket);
                  }
                  bucket.addAll((Collection)folderUIDMap.get(bucketKey));
              }
          }
      }
      return result;
    }
    
     /**
     * Gets the tree.
     * <p>
     * Implementation for all the getTree(...) methods.
     * @param folder
     * @param doc
     * @param deep
     * @param includeFolderProperties
     * @param includeHiddenDocuments
     * @param includeDocProperties
     * @param includeDocContents
     * @param parseDocContents
     * @param basePath
     * @return Element 
     */
    public Element getTree(MetaStoreFolder folder, Document doc, boolean deep, boolean includeFolderProperties, boolean includeHiddenDocuments, boolean includeDocProperties, boolean includeDocContents, boolean parseDocContents, String basePath)
    {
        // The root element describes the given folder. Its children, however, come from
        // getChildFolders, which returns the prefix folders' children across all stores whatever
        // folder was passed.
        Element result = doc.createElement("folder");
        result.setAttribute("name", folder.getName());
        result.setAttribute("path", folder.getPath());
        if (includeFolderProperties) 
        {
            Hashtable folder_properties = folder.getPropertiesHash();
            if (folder_properties != null) 
            {
                for (Enumeration e = folder_properties.keys(); e.hasMoreElements(); ) 
                {
                    String name = StringUtils.toString(e.nextElement());
                    String value = StringUtils.toString(folder_properties.get(name));
                    // Properties with an empty name are left out.
                    if (!StringUtils.isEmpty(name)) 
                    {
                        Element property = doc.createElement("property");
                        property.setAttribute("name", name);
                        property.setAttribute("value", value);
                        result.appendChild(property);
                    }
                }
            }
        }
        if (deep) 
        {
            // Get an unsorted Collection of children from the distributed
            // stores
            Iterator i = getChildFolders().iterator();
            while (i.hasNext()) 
            {
                MetaStoreFolder childFolder = (MetaStoreFolder) i.next();
                // Children are always built with deep set to true, so the whole distributed
                // subtree is rendered, not one level.
                Element childFolderElem = childFolder.getTree(doc, true, includeFolderProperties, includeHiddenDocuments, includeDocProperties, includeDocContents, parseDocContents, basePath);
                result.appendChild(childFolderElem);
            }
        }
        // Documents come only from the given folder, not from the distributed stores.
        MetaStoreDocument[] documents = folder.getDocuments();
        if (documents != null) 
        {
            for (int i = 0; i < documents.length; i++) 
            {
                // Names starting with "." count as hidden and are left out unless
                // includeHiddenDocuments is set.
                if (includeHiddenDocuments || !documents[i].getName().startsWith(".")) 
                {
                    Element doc_elem = documents[i].getNode(doc, includeDocProperties, includeDocContents, parseDocContents, basePath);

                    result.appendChild(doc_elem);
                }
            }
        }
        return result;
   }
  
   /**
     * Delete this MetaStore and all associated documents and folders.
     * <p>
     * This work is delegated to the prefix folder on each of the
     * distributed-stores associated with this store.
     * If the underlying distributed-store representing
     * this MetaStore's prefix folder is itself is being deleted, then the
     * MetaStore is deregistered as well.
     * <p>
     * @throws CannotDeleteFolderException
     */
    Collection deleteWithChangeSet() 
           throws CannotDeleteFolderException
    {
       // Change sets from every store's prefix folder are merged into a HashSet, so an entry
       // reported by two stores appears once. Stores without a prefix folder add nothing.
       Collection result = new HashSet();
       Iterator i = distributedStores.iterator();
       while (i.hasNext())
        {
            ExtendedMetaStore store = 
               (ExtendedMetaStore)i.next();
            ExtendedMetaStoreFolder folder =
                   (ExtendedMetaStoreFolder)store.getFolder(store.getPrefix());
            if (folder != null) 
            {
                result.addAll(folder.deleteWithChangeSet());
            }
            // Only the default store's pass deregisters the composite root folder's UID, so this
            // happens once even though every store's folder is deleted.
            if (store.equals(this.getRelativeDefaultStore())) 
            {
               // we gotta clean up the other MetaStore instance as well
               CompositeMetaStoreRootFolder compositeFolder =
                   new CompositeMetaStoreRootFolder(this, folder);
               try 
               {
                   UIDRegistry.getInstance().deregisterUID(compositeFolder);
               }
               catch (UIDException uidEx) 
               {
                   // A failed deregistration is only logged at debug level and does not stop the
                   // remaining stores from being deleted.
                   log.debug("[CompositeMetaStoreRootFolder] Could not delete " +
                                "folder: " + this.getPrefix(), uidEx);
               }
            }
        }   
       return result;
    }

    /**
     * A ClassNotFoundException is turned into NoClassDefFoundError because the static log field
     * calls this from an initializer, where a checked exception cannot be thrown.
     */
    static Class loadClass(String className) 
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage()); 
        } 
    } 

}
