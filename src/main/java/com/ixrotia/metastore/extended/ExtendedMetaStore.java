/*
 * Abstract base for metastores that can be mounted under another store and searched by folder and
 * document properties. It keeps the prefix and top store set by setMountingInformation,
 * re-registering itself in the UIDRegistry whenever they change, and tags its folder and document
 * UID types with its service configuration ID. Subclasses supply path lookup, root folder creation
 * and the searches: the retrieve methods take a starting folder and a subfolders flag and return
 * TreeMaps, while findFolders and findDocuments return Lists. uidMapToObjects turns a map of UID
 * sets back into objects through the same registry.
 */
package com.ixrotia.metastore.extended;

import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreException;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Beyond the mounting pair and UID helpers, everything a concrete store must provide is declared
 * abstract in this class.
 */
public abstract class ExtendedMetaStore extends MetaStore
{
    /**
     * The name of the root property
     */

    public final static String ROOT_PROPERTY = "root";

    /**
     * Null until setMountingInformation runs; afterwards never null, since that method rejects a
     * null prefix.
     */
    private String prefix = null;
    /**
     * Defaults to this store itself, so an unmounted store reports itself as its own top store.
     */
    private MetaStore topMetaStore = this;

    public String getPrefix()
    {
        return this.prefix;
    }

    public MetaStore getTopMetaStore()
    {
        return this.topMetaStore;
    }

    /**
     * Both arguments are checked before anything changes, so a null throws
     * IllegalArgumentException and leaves the fields and registry entry as they were.
     */
    public void setMountingInformation(MetaStore topMetaStore,
                                       String prefix)
        throws MetaStoreException
    {
        if (topMetaStore == null)
        {
            // The message includes the runtime class, naming the concrete subclass that was given
            // the bad argument.
            throw new IllegalArgumentException(this.getClass() + " requires a topMetaStore, cannot accept null");
        }

        if (prefix == null)
        {
            throw new IllegalArgumentException(this.getClass() + " requires a prefix, cannot accept null");
        }

        // Deregistering before the fields change and registering afterwards means the registry's
        // new entry for this manager is made only once prefix and topMetaStore hold their new
        // values.
        UIDRegistry.getInstance().deregisterUIDManager(this);

        this.prefix = prefix;
        this.topMetaStore = topMetaStore;

        // Registers the same object reference that was deregistered above.
        UIDRegistry.getInstance().registerUIDManager(this);
    }

    /**
     *  Returns the uid prefix for MetaStoreFolder objects
     */

    public String getFolderUIDType()
    {
        // Appends a space and this store's service configuration ID to the inherited type; with an
        // inherited type T and ID main the result is "T main", so two configured stores yield
        // different folder UID types.
        return super.getFolderUIDType() + " " + getServiceController().getServiceConfiguration().getID();
    }

    /**
     *  Returns the uid prefix for MetaStoreDocument objects
     */

    public String getDocumentUIDType()
    {
        // Same scheme as getFolderUIDType, applied to document UIDs.
        return super.getDocumentUIDType() + " " + getServiceController().getServiceConfiguration().getID();
    }

    /**
     * Flattens a map whose values are sets of UID strings into a list of the registered objects;
     * keys are ignored and order follows the map's value iteration and then each set's iteration.
     */
    public List uidMapToObjects(Map uidMap)
    {
        List result = new ArrayList();

        Iterator i = uidMap.values().iterator();
        while (i.hasNext())
        {
            // Each value must be a Set of Strings, otherwise these casts throw ClassCastException.
            Set uids = (Set)i.next();
            Iterator j = uids.iterator();
            while (j.hasNext())
            {
                // A UID the registry cannot resolve is skipped, so the list can be shorter than
                // the number of UIDs: values {u1, u2} and {u3} with u2 unknown give the objects
                // for u1 and u3.
                try
                {
                    result.add(UIDRegistry.getInstance().getObjectFromUID((String)j.next()));
                }
                catch (UIDException ex)
                {
                    /* Do nothing */
                }
            }
        }
        // A new list on each call; an empty map yields an empty list.
        return result;
    }

    /**
     * Find a child MetaStore that is responsible for a full canonical path.
     * 
     * @param fullCanonicalPath the path in question
     */

    public abstract ExtendedMetaStore getMetaStoreForPath(String fullCanonicalPath);

    /**
     *  Implementation method for retrieveFoldersByIntegerProperty(String propertyName, int propertyValue, boolean subfolders)
     */

    public abstract TreeMap retrieveFoldersByIntegerProperty(MetaStoreFolder metaFolder,
                                                             String propertyName,
                                                             int propertyValue,
                                                             boolean subfolders)
        throws CannotFindFoldersException;

    /**
     *  Implementation method for retrieveFoldersByStringProperty(String propertyName, String propertyValue, boolean subfolders)
     */

    public abstract TreeMap retrieveFoldersByStringProperty(MetaStoreFolder metaFolder,
                                                            String propertyName,
                                                            String propertyValue,
                                                            boolean subfolders)
        throws CannotFindFoldersException;

    /**
     *  Implementation method for retrieveFoldersByDateProperty(String propertyName, Date startDate, Date endDate, boolean subFolders)
     */

    public abstract TreeMap retrieveFoldersByDateProperty(MetaStoreFolder metaFolder,
                                                          String propertyName,
                                                          Date startDate,
                                                          Date endDate,
                                                          boolean subfolders)
        throws CannotFindFoldersException;

    /**
     *  Implementation method for retrieveFoldersByIntegerProperty(String propertyName, int minValue, int maxValue, boolean subfolders)
     */

    public abstract TreeMap retrieveFoldersByIntegerProperty(MetaStoreFolder metaFolder,
                                                             String propertyName,
                                                             int minValue,
                                                             int maxValue,
                                                             boolean subfolders)
        throws CannotFindFoldersException;

    /**
     *  Implementation method for retrieveDocumentsByIntegerProperty(String propertyName, int propertyValue, boolean subfolders)
     */

    public abstract TreeMap retrieveDocumentsByIntegerProperty(MetaStoreFolder metaFolder,
                                                               String propertyName,
                                                               int propertyValue,
                                                               boolean subfolders)
        throws CannotFindDocumentsException;

    /**
     *  Implementation method for retrieveDocumentsByStringProperty(String propertyName, String propertyValue, boolean subfolders)
     */

    public abstract TreeMap retrieveDocumentsByStringProperty(MetaStoreFolder metaFolder,
                                                              String propertyName,
                                                              String propertyValue,
                                                              boolean subfolders)
        throws CannotFindDocumentsException;

    /**
     *  Implementation method for retrieveDocumentsByDateProperty(String propertyName, Date startDate, Date endDate, boolean subfolders)
     */

    public abstract TreeMap retrieveDocumentsByDateProperty(MetaStoreFolder metaFolder,
                                                            String propertyName,
                                                            Date startDate,
                                                            Date endDate,
                                                            boolean subfolders)
        throws CannotFindDocumentsException;

    /**
     *  Implementation method for retrieveDocumentsByIntegerProperty(String propertyName, int minValue, int maxValue, boolean subfolders)
     */

    public abstract TreeMap retrieveDocumentsByIntegerProperty(MetaStoreFolder metaFolder,
                                                               String propertyName,
                                                               int minValue,
                                                               int maxValue,
                                                               boolean subfolders)
        throws CannotFindDocumentsException;

    /**
     *  Implementation method for retrieveDocumentsByDateModified(Date startDate, Date endDate, boolean subfolders)
     */

    public abstract TreeMap retrieveDocumentsByDateModified(MetaStoreFolder metaFolder,
                                                            Date startDate,
                                                            Date endDate,
                                                            boolean subfolders)
        throws CannotFindDocumentsException;

    /**
     *  Find folders by string property.
     */

    public abstract List findFolders(String searchString,
                                     String folderName,
                                     String propertyName,
                                     boolean subFolders)
        throws CannotFindFoldersException;

    /**
     *  Find documents by string property.
     */

    public abstract List findDocuments(String searchString,
                                       String folderName,
                                       String propertyName,
                                       boolean subFolders)
        throws CannotFindDocumentsException;

    /**
     *  Create a root folder
     */

    public abstract MetaStoreFolder createRootFolder(String name)
        throws CannotCreateFolderException;
}
