/*
 * Keeps the metastore's folder and document tree in a relational database, reached through a
 * connection pool named in the service configuration. Every read goes through a MetaStoreCache
 * that is built over the same DBManager. Each change is written to the DBManager first and then
 * updates or evicts the matching cache entries, under a lock on the interned UID or path string,
 * so callers working on the same object take turns. Created folders and documents are registered
 * with the global UIDRegistry, and deleted ones are deregistered using the change records the
 * database returns. init must run before start, which refuses to run without a pool and a cache
 * and then schedules a daemon sweeper whose doTask removes expired documents and sessions.
 */
package com.ixrotia.metastore.sql;

import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreException;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.metastore.cache.MetaStoreCache;
import com.ixrotia.metastore.cache.MetaStoreCacheService;
import com.ixrotia.metastore.extended.CannotCreateDocumentException;
import com.ixrotia.metastore.extended.CannotCreateFolderException;
import com.ixrotia.metastore.extended.CannotDeleteDocumentException;
import com.ixrotia.metastore.extended.CannotDeleteFolderException;
import com.ixrotia.metastore.extended.CannotFindDocumentsException;
import com.ixrotia.metastore.extended.CannotFindFoldersException;
import com.ixrotia.metastore.extended.CannotMoveDocumentException;
import com.ixrotia.metastore.extended.CannotMoveFolderException;
import com.ixrotia.metastore.extended.CannotRenameDocumentException;
import com.ixrotia.metastore.extended.CannotRenameFolderException;
import com.ixrotia.metastore.extended.ChangeRecord;
import com.ixrotia.metastore.extended.ExtendedMetaStore;
import com.ixrotia.metastore.internal.CannotLoadDocumentContentsException;
import com.ixrotia.metastore.internal.DocumentContents;
import com.ixrotia.metastore.internal.GenericMetaStore;
import com.ixrotia.metastore.internal.GenericMetaStoreDocument;
import com.ixrotia.metastore.internal.GenericMetaStoreFolder;
import com.ixrotia.metastore.tools.ImportExportUtils;
import com.ixrotia.services.Property;
import com.ixrotia.services.ServiceConfiguration;
import com.ixrotia.services.ServiceController;
import com.ixrotia.services.ServiceException;
import com.ixrotia.services.ValueProperty;
import com.ixrotia.task.DirectTask;
import com.ixrotia.task.SingleTask;
import com.ixrotia.task.TaskScheduler;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDNotFoundException;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A MetaStore implementation that keeps the metadata tree in a relational 
 * database.
 *
 */
public class SQLMetaStore
    extends GenericMetaStore implements DirectTask {

    /**
     * Holds the resolved Class object for this type; LOG's initializer fills it in through
     * loadClass the first time it is needed.
     */
    static Class sqlMetaStoreClass;

    /**
     * The ternary resolves sqlMetaStoreClass and stores it if it is still null, so this
     * initializer calls loadClass at most once; the logger is bound to that class under the
     * metastore sql category.
     */
    private static final com.garderen.portal.log.LogWrapper LOG
    = new com.garderen.portal.log.LogWrapper ((sqlMetaStoreClass == null) ?
    (sqlMetaStoreClass = loadClass ("com.ixrotia.metastore.sql.SQLMetaStore")) : sqlMetaStoreClass, "com.ixrotia.metastore.sql");

  
  /**
   * Configuration key whose ValueProperty gives the name of the connection pool to use.
   */
  public static final String CONNECTIONPOOL_PROPERTY = "connectionpool";
  /**
   * A pool name equal to this value selects ConnectionPoolManager's default pool instead of a
   * lookup by name.
   */
  public static final String DEFAULT_CONNECTIONPOOL = "default";
  
  /**
   * Type codes sent to the DBManager with each property value: the String setters pick 1 or 4
   * depending on length, Date values use 3 and int values use 2.
   */
  static final int PROPERTIES_TYPE_VAL = 1;
  static final int PROPERTIES_TYPE_INT_VAL = 2;
  static final int PROPERTIES_TYPE_DATE_VAL = 3;
  static final int PROPERTIES_TYPE_LONG_VAL = 4;

  /**
   * Interval value handed to the sweeper schedule's setInterval, together with the second argument
   * given there.
   */
  private static final int SWEEP_TIME = 15;
  
  /**
   * Scheduler that runs the sweeper; it stays null until start and is replaced on every
   * startScheduler call.
   */
  private TaskScheduler scheduler = null;
  /**
   * Set by init; all database work goes through it and the cache is built on it, so it must be
   * non-null before start.
   */
  private DBManager dbManager = null;
  /**
   * Stays null if the cache service throws during init; start then refuses to run.
   */
  private MetaStoreCache cache = null;
  
  public SQLMetaStore() {
  }

  public DBManager getDBManager() {return dbManager;}

  /**
   * Initialize the MetaStore
   */
  public void init(ServiceConfiguration config)
    throws ServiceException {
    super.init(config);
    ConnectionPool connectionPool = null;
    String connectionPoolName = null;
    Property cpn = config.get(CONNECTIONPOOL_PROPERTY);
    // Only a ValueProperty carries a usable name; any other property kind leaves
    // connectionPoolName null, which leads to the ServiceException below.
    if (cpn != null && cpn instanceof ValueProperty) {
      connectionPoolName = (String)((ValueProperty)cpn).getValue();
    }
    if (connectionPoolName != null) {
      // Name resolution: "default" picks the default pool, an empty string picks nothing, and any
      // other name is looked up; for example connectionpool=reports calls getPool("reports").
      if (connectionPoolName.equals(DEFAULT_CONNECTIONPOOL)) {
        connectionPool = ConnectionPoolManager.getDefaultPool();
      } else if (connectionPoolName.length()!=0) {
        connectionPool = ConnectionPoolManager.getPool(connectionPoolName);
      }		
    }
    if (connectionPool == null) {
      // Concatenating with "" lets a null name print as "null" in the message instead of throwing.
      throw new ServiceException("" + connectionPoolName + " ConnectionPool Service Unavailable");
    } else {
      // The DBManager gets a back-reference to this store plus the resolved pool.
      dbManager = new SQLDBManager(this, connectionPool);
      try {
        // The cache is keyed by this service's configuration ID and loads misses through
        // dbManager; a failure here is only logged and is caught later by the null check in start.
        cache = MetaStoreCacheService.getDefaultMetaStoreCacheService().getMetaStoreCache(getServiceController().getServiceConfiguration().getID(), dbManager);
      } catch (CacheException ce) {
        LOG.error("Could not get a cache", ce);
      }
      try {
        // Mounts this store at "/", which also re-registers the mount folder's UID when needed;
        // failures are logged as fatal but do not stop init.
        setMountingInformation(this, "/");
      } catch (MetaStoreException e) {
        LOG.fatal("Error processing MetaStore mount points for MetaStore service: "+
          getServiceController().getServiceConfiguration().getID(), e);
      }
    }
  }

  /**
   * Overrides the factory so this service is driven by an SQLMetaStoreController.
   */
  protected ServiceController createController() {
    return new SQLMetaStoreController(this);
  }

  public void start() throws ServiceException {
    // Both checks guard state that init may have left unset: a pool that was never found, or a
    // cache lookup that failed.
    if (getDBManager().getConnectionPool() == null) {
      throw new ServiceException("Connection Pool Not Initialized");
    } else {
      if (cache == null) {
        throw new ServiceException("Cache not initialized for Metastore: " +
          getServiceController().getServiceConfiguration().getID());
      }
      super.start();
      // The sweeper starts only after the base start has returned without throwing.
      startScheduler();
      LOG.info("SQLMetaStore started");
    }
  }

  /**
   * Builds a fresh SingleTask that calls doTask on this object at the SWEEP_TIME interval and runs
   * it on a daemon TaskScheduler, so the sweeper thread does not keep the JVM alive.
   */
  private void startScheduler() {
    // An existing scheduler is told to stop first, so a second start does not leave two sweepers
    // running.
    if (scheduler != null) {
      stopScheduler();
    }
    SingleTask task = new SingleTask(this);
    task.setFriendlyName("MetaStore Document Sweeper");
    task.getSchedule().setInterval(SWEEP_TIME, 3);
    scheduler = new TaskScheduler(task);
    scheduler.setDaemon(true);
    scheduler.start();
  }

  private void stopScheduler() {
    // Stops the scheduler by moving its run-until time to now rather than interrupting it; the
    // caller must make sure scheduler is non-null.
    scheduler.setRunUntilTime(new Date());
  }
  
  public Connection getConnection() throws com.ixrotia.jdbc.TimeoutException, SQLException {
    // Hands out a connection from the DBManager's pool.
    return getDBManager().getConnection();
  }
  
  public ExtendedMetaStore getMetaStoreForPath(String path) {
    // Every path maps to this same store; no dispatch to other stores happens here.
    return this;
  }
  
  public MetaStoreFolder getRootFolder() {
    // The root is the folder at this store's prefix path, created if it is missing.
    return getFolder(getPrefix(), true);
  }
  
  /**
   * Looks the folder up in the cache. When the cache reports it missing and create is true,
   * creates it, and recursively any missing ancestors. Returns null if the path is outside this
   * store's prefix, if it is not found and create is false, or if loading or creation fails.
   */
  public MetaStoreFolder getFolder(String fullPath, boolean create) {
    MetaStoreFolder folder = null;
    // Null or blank paths skip normalization; a null path then fails the prefix test below and the
    // method returns null.
    if (!StringUtils.isEmptyIgnoreWhitespace(fullPath)) {
      fullPath = normalizePath(fullPath);
    }
    try {
      // Paths that do not start with the prefix belong to another store and are not looked up
      // here.
      if (fullPath != null && fullPath.startsWith(getPrefix())) {
        folder = cache.getFolderByPath(fullPath);
      } else {
        LOG.debug("[MetaStore] Cannot find folder \"" + fullPath + "\"");
      }
    } catch (FolderNotFoundException fnfe) {
      if (create) {
        // Locking the interned path string makes concurrent creators of the same path wait on one
        // monitor. The second cache lookup inside the lock lets a thread that lost the race return
        // the folder the winner just created instead of inserting another row.
        synchronized (fullPath.intern()) {
          try {
            folder = cache.getFolderByPath(fullPath);
          } catch (FolderNotFoundException fnfe2) {
          try {
            String uid = UniqueIDFactory.makeUID();
            // parentUID starts equal to the new UID, so a folder with no parent path becomes its
            // own parent.
            String parentUID = uid;
            String parentPath = getParentPath(fullPath);
            if (parentPath != null) {
              if (parentPath.startsWith(getPrefix())) {
                // Recursion climbs until it reaches an existing ancestor: creating /p/a/b when
                // only /p exists first creates /p/a, then creates /p/a/b under /p/a's UID. A
                // parent outside the prefix is resolved through the top-level store.
                parentUID = getFolder(parentPath, true).getUID();
              } else {
                parentUID = getTopMetaStore().getFolder(parentPath, true).getUID();
              }
            }
            // Order is database insert, then registry, then cache. If registration throws, the row
            // already exists and folder is already set, so it is still returned but not added to
            // the cache.
            folder = getDBManager().createFolder(uid, parentUID, fullPath);
            UIDRegistry.getInstance().registerUID(folder);
            cache.addNewFolder(folder);
          } catch (CannotCreateFolderException ccfe) {
            LOG.debug("[MetaStore] Cannot create folder \"" + fullPath + "\"", ccfe);
          } catch (UIDException e) {
            LOG.debug("[MetaStore] Cannot register folder \"" + fullPath + "\"", e);
          }
          } catch (CannotLoadFolderException clfe) {
            LOG.debug("[MetaStore] Cannot access folder " + fullPath, clfe);
          }
        }
      } else {
        LOG.debug("[MetaStore] Cannot find folder " + fullPath);
      }
    } catch (CannotLoadFolderException clfe) {
      LOG.debug("[MetaStore] Cannot access folder " + fullPath);
    }
    return folder;
  }

  public Map getProperties(GenericMetaStoreFolder folder) {
    Map properties = null;
    try {
      // A load failure yields an empty HashMap rather than null, so callers can always iterate the
      // result.
      properties = cache.getFolderProperties(folder);
    } catch (CannotLoadFolderPropertiesException clfpe) {
      LOG.error("Unable to fetch properties for folder "+folder.getUID()+" "+folder.getPath(), clfpe);
      properties = new HashMap();
    }
    return properties;
  }

  public void setProperty(GenericMetaStoreFolder folder, String name, String value) {
    // Only the character count is checked here: 300 characters is stored as type 4, and 255
    // characters as type 1. A null value takes type 1 and leads to deletion of the property.
    if (value!=null && value.length()>255) {
      setProperty(folder, name, value, PROPERTIES_TYPE_LONG_VAL);
    } else {
      setProperty(folder, name, value, PROPERTIES_TYPE_VAL);
    }

  }
    
  public void setProperty(GenericMetaStoreFolder folder,  String name, Date value) {
    setProperty(folder, name, value, PROPERTIES_TYPE_DATE_VAL);
  }


  public void setProperty(GenericMetaStoreFolder folder, String name, int value) {
    setProperty(folder, name, new Integer(value), PROPERTIES_TYPE_INT_VAL);
  }

  /**
   * Shared writer for folder properties. A blank name is logged and ignored, a null value deletes
   * the property, and any other value is written with its type code. Each database change and the
   * cache refresh that follows it run under the folder's UID lock, so two writers on one folder
   * cannot interleave those steps.
   */
  private void setProperty(GenericMetaStoreFolder folder, String name, Object value, int type) {
    try {
      if (!StringUtils.isEmptyIgnoreWhitespace(name)) {
        if (value !=null) {
          synchronized (folder.getUID().intern()) {
            getDBManager().updateFolderProperty(folder.getUID(), name, value, type);
            cache.updateFolderProperties(folder);
          }
        } else {
          synchronized (folder.getUID().intern()) {
            getDBManager().deleteFolderProperty(folder.getUID(), name);
            cache.updateFolderProperties(folder);
          }
        }
      } else {
        LOG.debug("Ignoring unnamed property of type " + type + " with value " + value + " on folder " + folder.getUID() + " " + folder.getPath());
      }
    } catch (CannotUpdateFolderPropertiesException cufpe) {
      LOG.error("Unable to set property " + name + " of type " + type + " to value " + value + " on folder " + folder.getUID() + " " + folder.getPath(), cufpe);
    } catch (CannotDeleteFolderPropertiesException dddfpe) {
      LOG.error("Unable to remove property " + name + " of type " + type + " on folder " + folder.getUID() + " " + folder.getPath() + " by setting value to null", dddfpe);
    }
  }

  /**
   * Uses the same lock and cache refresh as setProperty, but the name is not checked for blankness
   * here.
   */
  public void deleteProperty(GenericMetaStoreFolder folder, String name) {
    try {
      synchronized (folder.getUID().intern()) {
        getDBManager().deleteFolderProperty(folder.getUID(), name);
        cache.updateFolderProperties(folder);
      }
    } catch (CannotDeleteFolderPropertiesException cfdpe) {
      LOG.error("Unable to delete property " + name + " on folder " + folder.getUID() + " " + folder.getPath(), cfdpe);
    }
  }

  /**
   * Removes all of the folder's properties in one database call, then refreshes the cached
   * properties.
   */
  public void clearProperties(GenericMetaStoreFolder folder) {
    try {
      synchronized (folder.getUID().intern()) {
        getDBManager().clearFolderProperties(folder.getUID());
        cache.updateFolderProperties(folder);
      }
    } catch (CannotDeleteFolderPropertiesException cdfpe) {
      LOG.error("Unable to clear properties on folder " + folder.getUID() + " " + folder.getPath(), cdfpe);
    }
  }

  public Map getProperties(GenericMetaStoreDocument document) {
    Map properties = null;
    try {
      // Falls back to an empty map on failure, just like the folder variant.
      properties = cache.getDocumentProperties(document);
    } catch (CannotLoadDocumentPropertiesException cldpe) {
      LOG.error("Unable to fetch properties for document "+document.getUID()+" "+document.getName(), cldpe);
      properties = new HashMap();
    }
    return properties;
  }

  /**
   * Picks the long type when the value exceeds 255 characters or 255 encoded bytes. Bytes are
   * counted the UTF-8 way: chars 0x01–0x7F count one, up to 0x7FF count two and above that three,
   * while char 0 falls into the two-byte branch.
   */
  public void setProperty(GenericMetaStoreDocument document, String name, String value) {
    int numChars = value == null ? 0 : value.length();
    int numBytes = 0;
    // count the encoded length in bytes
    for (int i = 0; i < numChars; i++) {
      char c = value.charAt(i);
      // Example: "é" (0xE9) adds 2; a string of 100 "€" (0x20AC) has only 100 characters but 300
      // counted bytes, so it is stored as type 4. Each half of a surrogate pair counts 3.
      if (c >= 0x0001 && c <= 0x007F) numBytes++;
      else if (c > 0x07FF) numBytes += 3;
      else numBytes += 2;
    }
    // A null value counts 0 bytes and takes type 1, which the shared writer turns into a delete.
    if (value!=null && (value.length()>255 || numBytes>255)) {
      setProperty(document, name, value, PROPERTIES_TYPE_LONG_VAL);
    } else {
      setProperty(document, name, value, PROPERTIES_TYPE_VAL);
    }
  }

  public void setProperty(GenericMetaStoreDocument document, String name, Date value) {
    setProperty(document, name, value, PROPERTIES_TYPE_DATE_VAL);
  }

  public void setProperty(GenericMetaStoreDocument document, String name, int value) {
    setProperty(document, name, new Integer(value), PROPERTIES_TYPE_INT_VAL);
  }

  /**
   * Document counterpart of the folder writer. After each database change it calls update with
   * UPDATE_DOCUMENT_PROPERTY, which also rewrites the document row and refreshes the cached
   * properties, unless an import/export is in progress.
   */
  private void setProperty(GenericMetaStoreDocument document, String name, Object value, int type) {
    try {
      if (!StringUtils.isEmptyIgnoreWhitespace(name)) { // ignore null and whitespace-only property names
        if (value != null) {
          synchronized (document.getUID().intern()) {
            getDBManager().updateDocumentProperty(document.getUID(), name, value, type);
            update(document, GenericMetaStoreDocument.UPDATE_DOCUMENT_PROPERTY);
          }
        } else {
          synchronized (document.getUID().intern()) {
            getDBManager().deleteDocumentProperty(document.getUID(), name);
            update(document, GenericMetaStoreDocument.UPDATE_DOCUMENT_PROPERTY);
          }
        }
      } else {
        LOG.debug("Ignoring unnamed property of type " + type + " with value " + value + " on document " + document.getUID() + " " + document.getName());
      }
    } catch (CannotUpdateDocumentPropertiesException cuddpe) {
      LOG.error("Unable to set property " + name + " of type " + type + " to value " + value + " on document " + document.getUID() + " " + document.getName(), cuddpe);
    } catch (CannotDeleteDocumentPropertiesException dddpe) {
      LOG.error("Unable to remove property " + name + " of type " + type + " on document " + document.getUID() + " " + document.getName() + " by setting value to null", dddpe);
    }
  }

  /**
   * Unlike setProperty, the name is not checked for blankness here.
   */
  public void deleteProperty(GenericMetaStoreDocument document, String name) {
    try {
      synchronized (document.getUID().intern()) {
        getDBManager().deleteDocumentProperty(document.getUID(), name);
        update(document, GenericMetaStoreDocument.UPDATE_DOCUMENT_PROPERTY);
      }
    } catch (CannotDeleteDocumentPropertiesException cdpde) {
      LOG.error("Unable to delete property " + name + " on document " + document.getUID() + " " + document.getName(), cdpde);
    }
  }

  /**
   * Clears all of the document's properties, then goes through update, so the row write and cache
   * refresh are skipped during import/export.
   */
  public void clearProperties(GenericMetaStoreDocument document) {
    try {
      synchronized (document.getUID().intern()) {
        getDBManager().clearDocumentProperties(document.getUID());
        update(document, GenericMetaStoreDocument.UPDATE_DOCUMENT_PROPERTY);
      }
    } catch (CannotDeleteDocumentPropertiesException cddpe) {
      LOG.error("Unable to clear properties on document " + document.getUID() + " " + document.getName(), cddpe);
    }
  }

  /**
   * Trims the name, normalizes the folder path, resolves the folder and then asks the cache for
   * the document. On a miss with create true, it inserts a row under a lock keyed by path plus
   * name, re-checking the cache inside the lock as getFolder does. Returns null when the folder
   * cannot be resolved, when the document is not found and create is false, or when creation
   * fails.
   */
  public MetaStoreDocument getDocument(String folderPath, String name, boolean create) {
    MetaStoreDocument document = null;
    if (name != null) {
      name = name.trim();
    }
    if (!StringUtils.isEmptyIgnoreWhitespace(folderPath)) {
      folderPath = normalizePath(folderPath);
    }
    // When create is true this also creates any missing folders along the path.
    MetaStoreFolder folder = getFolder(folderPath, create);
    try {
      if (folder != null) { 
        document = cache.getDocumentByPathAndName(folderPath, name);
      }
    } catch (DocumentNotFoundException dnfe) {
      if (create) {
        // The lock key is the concatenated string, for example "/a/b" + "doc" gives "/a/bdoc".
        synchronized ((folderPath + name).intern()) {
          try {
          document = cache.getDocumentByPathAndName(folderPath, name);
          } catch (DocumentNotFoundException dnfe2) {
          try {
            // Here the DBManager assigns the document's UID, whereas getFolder makes the folder
            // UID itself.
            document = getDBManager().createDocument(folder.getUID(), name);
            UIDRegistry.getInstance().registerUID(document);
            cache.addNewDocument(document);
          } catch (CannotCreateDocumentException ccde) {
            LOG.debug("[MetaStore] Cannot create document " + name + " at path " + folderPath, ccde);
          } catch (UIDException e) {
            LOG.debug("[MetaStore] Cannot register document " + name + " at path " + folderPath, e);
          }
          } catch (CannotLoadDocumentException clde) {
            LOG.debug("[MetaStore] Cannot access document " + folderPath);
          }
        }
      } else {
        LOG.debug("[MetaStore] Cannot find document " + name + " at path " + folderPath);
      }
    } catch (CannotLoadDocumentException clde) {
      LOG.debug("[MetaStore] Cannot access document " + folderPath, clde);
    }
    return document;
  }

  public void clean() {
    // Runs the same expired-document sweep as the scheduler, but without cleaning up expired
    // sessions.
    cleanExpiredDocuments();
  }

  /**
   * Called by the scheduler on every interval; it sweeps documents, then sessions, and always
   * returns true.
   */
  public boolean doTask() {
    cleanExpiredDocuments();
    getDBManager().cleanExpiredSessions();
    return true;
  }

  /**
   * Asks the database for the UIDs of expired documents, resolves each through the UIDRegistry,
   * then deletes it and evicts it from the cache under that UID's lock. A UID that fails to
   * resolve is logged and skipped, so one bad entry does not stop the rest of the sweep.
   */
  private void cleanExpiredDocuments() {
    try {
      Collection expDocUIDs = getDBManager().getExpiredDocuments();
      Iterator it = expDocUIDs.iterator();
      while (it.hasNext()) {
        String UID = (String) it.next();
        try {
          MetaStoreDocument doc = (MetaStoreDocument) UIDRegistry.getInstance().getObjectFromUID(UID);
          // only one thread at a time may delete the document
          synchronized (UID.intern()) {
            doc.delete();
            cache.deleteDocument(doc);
          }
        } catch (UIDException ue) {
          LOG.debug("Couldn't delete expired document " + UID, ue);
        }
      }
    } catch (CannotFindDocumentsException cfde) {
      LOG.debug("Couldn't get list of expired documents", cfde);
    }
  }

  //------------------- MetaStoreFolder interface implementation ---------------

  public Collection delete(GenericMetaStoreFolder folder)
    throws CannotDeleteFolderException {
    Collection changed = null;
    // prevent double simultaneous deletion
    synchronized (folder.getUID().intern()) {
      // The database returns change records for everything the deletion removed; the cache uses
      // them to drop its entries while the UID lock is still held.
      changed = getDBManager().deleteFolder(folder.getUID());
      cache.deleteFolder(folder, changed);
    }
    // Deregistration happens outside the lock and rebuilds each identity from the old path and
    // name in the change records.
    deregisterUIDs(changed);
    return changed; 
  }

  public Collection getChildFolders(GenericMetaStoreFolder folder) {
    Collection result = null;
    try {
      // Returns null, not an empty collection, when the cache lookup fails.
      result = cache.getChildFolders(folder);
    } catch (CannotFindFoldersException cffe) {
        LOG.error("getChildFolders failed for folder " + folder.getUID() + " " + folder.getPath(), cffe);
    }
    return result; 
  }

  public Collection getDocuments(GenericMetaStoreFolder folder) {
    Collection result = null;
    try {
      // Returns null, not an empty collection, when the cache lookup fails.
      result = cache.getChildDocuments(folder);
    } catch (CannotFindDocumentsException cfde) {
        LOG.error("getDocuments failed for folder " + folder.getUID() + " " + folder.getPath(), cfde);
    }
    return result;
  }

  //------------------- MetaStoreDocument interface implementation -------------

  private void update(GenericMetaStoreDocument doc) {
    // Writes the document's row; a failure is only logged, so callers still go on to refresh the
    // cache.
    try {
      getDBManager().updateDocument(doc);
    } catch (CannotUpdateDocumentException cude) {
          LOG.debug("[MetaStore] Problem updating document " + doc.getUID() + " " + doc.getName(), cude);
    }
  }

  public void update(GenericMetaStoreDocument doc, int updateType) {
    // Returns at once while ImportExportUtils reports an import/export in progress. Otherwise each
    // known type rewrites the row and refreshes only the matching cached aspect; unknown types do
    // nothing.
    if (ImportExportUtils.isImportExport()) return;
    switch (updateType) {
      case GenericMetaStoreDocument.UPDATE_DOCUMENT_CONTENT: // contents
        update(doc);
        cache.updateDocumentContentsInCache(doc);
        break;
      case GenericMetaStoreDocument.UPDATE_DOCUMENT_PROPERTY: // properties
        update(doc);
        cache.updateDocumentProperties(doc);
        break;
      case GenericMetaStoreDocument.UPDATE_DOCUMENT_EXPIRATION_TIME: // expiration time
        update(doc);
        cache.updateDocumentExpirationTimeInCache(doc);
        break;
      default:
        break;
    }
  }

  public Collection rename(GenericMetaStoreFolder folder, String newName)
    throws CannotRenameFolderException {
    Collection changed = Collections.EMPTY_LIST;
    synchronized (folder.getUID().intern()) {
      // The database rename runs first, and the cache applies the returned change records, both
      // under the folder's UID lock.
      changed = getDBManager().renameFolder(folder.getUID(), folder.getPath(), newName);
      cache.renameFolder(folder, changed);
    }
    return changed;
  }

  public Collection moveInto(GenericMetaStoreFolder folder, MetaStoreFolder target)
    throws CannotMoveFolderException {
    Collection changed = Collections.EMPTY_LIST;
    synchronized (folder.getUID().intern()) {
      // Both UIDs and both paths go to the database; the cache then relocates the folder from the
      // returned change records.
      changed = getDBManager().moveFolder(folder.getUID(), folder.getPath(), target.getUID(), target.getPath());
      cache.moveInto(folder, target, changed);
    }
    return changed;
  }

  public Collection moveInto(GenericMetaStoreDocument doc, MetaStoreFolder target)
    throws CannotMoveDocumentException {
    // The current folder is read before the move so the cache can detach the document from it
    // afterwards.
    MetaStoreFolder oldFolder = doc.getFolder();
    Collection changed = Collections.EMPTY_LIST;
    synchronized (doc.getUID().intern()) {
      changed = getDBManager().moveDocument(doc.getUID(), target.getUID());
      cache.moveInto(doc, oldFolder, target);
    }
    return changed;
  }

  public Collection rename(GenericMetaStoreDocument doc, String newName)
    throws CannotRenameDocumentException {
    Collection changed = Collections.EMPTY_LIST;
    synchronized (doc.getUID().intern()) {
      // Database rename, then the cache rename with the new name, under the document's UID lock.
      changed = getDBManager().renameDocument(doc.getUID(), newName);
      cache.renameDocument(doc, newName);
    }
    return changed;
  }

  public Collection delete(GenericMetaStoreDocument doc)
    throws CannotDeleteDocumentException {
    Collection changed = null;
    // prevent double simultaneous deletion
    synchronized (doc.getUID().intern()) {
      // The document is deleted from the database and evicted from the cache under its UID lock;
      // the returned records are deregistered afterwards.
      changed = getDBManager().deleteDocument(doc.getUID());
      cache.deleteDocument(doc);
    }
    deregisterUIDs(changed);
    return changed;
  }
  
  public DocumentContents getDocumentContents(MetaStoreDocument doc) {
    DocumentContents contents = null;
    try {
      contents = cache.getDocumentContents(doc);
    } catch (CannotLoadDocumentContentsException dcde) {
      // Returns null when the contents cannot be loaded.
      LOG.debug("[MetaStore] Problem loading contents for document " + doc.getUID() + " " + doc.getName(),  dcde);
    }
    return contents;
  }

  /**
   * Reads the UID's registered type and deletes the matching folder or document through that
   * object's own delete. UIDs of any other type are ignored, and a load failure is logged rather
   * than thrown.
   */
  public void deleteObjectFromUID(String UID)
    throws UIDException {
    com.ixrotia.uid.internal.UIDRegistry reg = UIDRegistry.getInstance();
    String type = reg.getTypeFromUID(UID);
    try {
      if (getFolderUIDType().equals(type)) {
        MetaStoreFolder folder = cache.getFolderByUID(UID);
        if (folder != null) {
          folder.delete();
        }        
      } else if (getDocumentUIDType().equals(type)) {
        MetaStoreDocument doc = cache.getDocumentByUID(UID);
        if (doc != null) {
          doc.delete();
        }
      }
    } catch (MetaStoreException mse) {
      LOG.debug("[MetaStore] No object of type " + type + " with UID " + UID, mse);
    }
  }

  /**
   * Uses the same type dispatch as deleteObjectFromUID, but throws UIDNotFoundException when
   * nothing is found. That includes a UID whose type is neither the folder nor the document type.
   */
  public UniquelyIdentifiable getObjectFromUID(String UID)
    throws UIDException {
    UniquelyIdentifiable obj = null;
    com.ixrotia.uid.internal.UIDRegistry reg = UIDRegistry.getInstance();
    String type = reg.getTypeFromUID(UID);
    try {
      if (getFolderUIDType().equals(type)) {
        obj = cache.getFolderByUID(UID);
      } else if (getDocumentUIDType().equals(type)) {
        obj = cache.getDocumentByUID(UID);
      }
    } catch (MetaStoreException mse) {
      LOG.debug("[MetaStore] No object of type " + type + " with UID " + UID, mse);
    }
    if (obj == null)
      throw new UIDNotFoundException("Unknown " + type + " with UID " + UID);
    return obj;
  }

///////////////////////////////////////////////////////////////////////////
/////////////////////////////// extended methods //////////////////////////
///////////////////////////////////////////////////////////////////////////

  public TreeMap retrieveFoldersByDateProperty(MetaStoreFolder folder, String name, Date min, Date max, boolean includeProperties)
        throws CannotFindFoldersException {
    // Like the other retrieve methods, this passes the folder's path straight to the DBManager and
    // does not use the cache.
    return getDBManager().retrieveFoldersByDateProperty(folder.getPath(), name, min, max, includeProperties);
  }

  public TreeMap retrieveFoldersByIntegerProperty(MetaStoreFolder folder, String name, int min, int max, boolean includeProperties)
        throws CannotFindFoldersException {
    return getDBManager().retrieveFoldersByIntegerProperty(folder.getPath(), name, min, max, includeProperties);
  }

  public TreeMap retrieveFoldersByIntegerProperty(MetaStoreFolder folder, String name, int val, boolean includeProperties)
        throws CannotFindFoldersException {
    return getDBManager().retrieveFoldersByIntegerProperty(folder.getPath(), name, val, includeProperties);
  }

  public TreeMap retrieveFoldersByStringProperty(MetaStoreFolder folder, String name, String val, boolean includeProperties)
        throws CannotFindFoldersException {
    return getDBManager().retrieveFoldersByStringProperty(folder.getPath(), name, val, includeProperties);
  }

  public TreeMap retrieveDocumentsByDateProperty(MetaStoreFolder folder, String name, Date min, Date max, boolean includeProperties)
        throws CannotFindDocumentsException {
    return getDBManager().retrieveDocumentsByDateProperty(folder.getPath(), name, min, max, includeProperties);
  }

  public TreeMap retrieveDocumentsByIntegerProperty(MetaStoreFolder folder, String name, int min, int max, boolean includeProperties)
        throws CannotFindDocumentsException {
    return getDBManager().retrieveDocumentsByIntegerProperty(folder.getPath(), name, min, max, includeProperties);
  }

  public TreeMap retrieveDocumentsByIntegerProperty(MetaStoreFolder folder, String name, int val, boolean includeProperties)
        throws CannotFindDocumentsException {
    return getDBManager().retrieveDocumentsByIntegerProperty(folder.getPath(), name, val, includeProperties);
  }

  public TreeMap retrieveDocumentsByStringProperty(MetaStoreFolder folder, String name, String val, boolean includeProperties)
        throws CannotFindDocumentsException {
    return getDBManager().retrieveDocumentsByStringProperty(folder.getPath(), name, val, includeProperties);
  }

  public TreeMap retrieveDocumentsByDateModified(MetaStoreFolder folder, Date min, Date max, boolean includeProperties) 
        throws CannotFindDocumentsException {
    return getDBManager().retrieveDocumentsByDateModified(folder.getPath(), min, max, includeProperties);
  }
  
  public List findFolders(String prefix, String name, String val, boolean hierarchic)
        throws CannotFindFoldersException {
    // Takes a prefix string instead of a folder, and uidMapToObjects turns the UID-keyed result
    // into objects.
    return uidMapToObjects(getDBManager().retrieveFoldersByStringProperty(prefix, name, val, hierarchic));
  }

  public List findDocuments(String prefix, String name, String val, boolean hierarchic)
        throws CannotFindDocumentsException {
    return uidMapToObjects(getDBManager().retrieveDocumentsByStringProperty(prefix, name, val, hierarchic));
  }

  // Date document.getModifiedDate()
  public Date getModifiedDate(GenericMetaStoreDocument document) {
    Date date = null;
    try {
      // Returns null when the modified time cannot be loaded.
      date = cache.getModifiedDateForDocument(document);
    } catch (CannotLoadDocumentModifiedTimeException clde) {
      LOG.debug("Cannot getModified time for document " + document.getUID(), clde);
    }
    return date;
  }

  /**
   * After the base class records the mount, loads the mount folder directly from the database. It
   * re-registers the folder when the registry holds an object of a different UID type under that
   * UID. A missing folder or an unregistered UID is silently ignored, and nothing is registered in
   * that case.
   */
  public void setMountingInformation(MetaStore mountedMetaStore, String path) throws MetaStoreException {
    super.setMountingInformation(mountedMetaStore, path);
    MetaStoreFolder mountFolder = null;
    try {
      String normPath = normalizePath(path);
      try {
        mountFolder = getDBManager().getFolderByPath(normPath);
        UniquelyIdentifiable obj = UIDRegistry.getInstance().getObjectFromUID(mountFolder.getUID());
        if (!mountFolder.getUIDType().equals(obj.getUIDType())) {
          try {
             UIDRegistry.getInstance().registerUID(mountFolder);
          } catch (UIDException e) {
            LOG.debug("[MetaStore] Cannot register folder " + mountFolder.getName() + " at path " + mountFolder.getPath(), e);
          }
        }
      } catch (FolderNotFoundException e) {}
    } catch (UIDException e){}
  }

   /**
    * Makes the folder at parent/path carry the given UID. If the folder at that path already has
    * this UID, nothing is recreated and false is returned. Otherwise it deletes whichever of the
    * UID's folder and the path's folder exist and creates a fresh row, returning true. In both
    * cases the UID is registered and the cache is flushed.
    */
   public boolean createFolder(GenericMetaStoreFolder parent, String uid, String path) throws MetaStoreException {
     boolean ret = true;
     String folderPath = appendPath(parent.getPath(), path);
     MetaStoreFolder folder = getFolder(folderPath, false);
     MetaStoreFolder existingFolder = null;
     try {
      existingFolder = getDBManager().getFolderByUID(uid);
     } catch (CannotLoadFolderException clfe) {}
     MetaStoreFolder newFolder = existingFolder;
     // Example: the path holds UID X and Y is requested, so the folder at the path (and any folder
     // already carrying Y) is deleted and Y is created at the path.
     if (existingFolder == null || folder == null || !existingFolder.equals(folder)) {
      synchronized (folderPath.intern()) {        
        if (existingFolder != null) {
          existingFolder.delete();
        }
        if (folder != null) {
          folder.delete();
        }
        newFolder = getDBManager().createFolder(uid, parent.getUID(), folderPath);          
      }
    } else {
      ret = false;
    }   
    try {    
      // Registration and the cache flush run on both branches, including when nothing was
      // recreated.
      UIDRegistry.getInstance().registerUID(newFolder);         
      cache.flush();
    } catch (UIDException e) {
      LOG.debug("[MetaStore] Cannot create folder " + folderPath, e);
    }
    // Debug-only check that the registry can now resolve the UID; a miss is only logged.
    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        String id = newFolder.getUID();
        try {
            UIDRegistry.getInstance().getObjectFromUID(id);
        } catch (UIDException uid2) {
            LOG.debug("[MetaStore] Cannot find folder " + folderPath + " with uid " + id);
        }
    }
     return ret;
   }
   
   /**
    * Returns the root with this UID if the cache has it. Otherwise it creates it under the prefix
    * lock, with itself as parent and the prefix as path. Registration is attempted every time, and
    * a failure is logged at info level.
    */
   public MetaStoreFolder createRootFolder(String metastoreUID) throws CannotCreateFolderException {
     MetaStoreFolder rootFolder = null;
     try {
       rootFolder = cache.getFolderByUID(metastoreUID);
     } catch (CannotLoadFolderException clfe) {}
     
     if (rootFolder == null) {
       synchronized (getPrefix().intern()) {
          rootFolder = getDBManager().createFolder(metastoreUID, metastoreUID, getPrefix()); 
       }
     }

     try {    
         UIDRegistry.getInstance().registerUID(rootFolder);
     } catch (UIDException uide) {
        LOG.info("Failed to re-register root folder: " + getPrefix());
     }

     return rootFolder;
   }
   
   /**
    * Document counterpart of createFolder, with timestamps. When the document at the name already
    * has this UID, only its dates and expiration are compared. A difference rewrites the row,
    * evicts it from the cache and returns true; no difference returns false. Otherwise any
    * conflicting documents are deleted and a new row is created, returning true.
    */
   public boolean createDocument(GenericMetaStoreFolder parent, String uid, String path, Date created, Date modified, int expiration) throws MetaStoreException {
     boolean ret = true;
     MetaStoreDocument doc = parent.getDocument(path, false);
     MetaStoreDocument existingDocUID = null;
     try {
      existingDocUID = getDBManager().getDocumentByUID(uid);
     } catch (CannotLoadDocumentException clde) {}
     boolean create = true;
     if (existingDocUID == null || doc == null || !existingDocUID.equals(doc)) {
      if (existingDocUID != null) {
        existingDocUID.delete();
      }
      if (doc != null) {
        doc.delete();
      }
    } else {
      create = false;
      // Dividing milliseconds by 1000 compares whole seconds: 12:00:00.100 and 12:00:00.900 count
      // as equal, so only a change of at least a second in a date, or a different expiration,
      // counts.
      if (existingDocUID.getDateCreated().getTime() / 1000 != created.getTime() / 1000 || existingDocUID.getDateModified().getTime() / 1000 != modified.getTime() / 1000 || existingDocUID.getExpiration() != expiration) {
          getDBManager().updateDocument(uid, created, modified, expiration);
          cache.deleteDocument(existingDocUID);
          ret = true;
      } else {
          ret = false;
      }
    }
     
    MetaStoreDocument newDocument = existingDocUID;
    if (create) {
      newDocument = getDBManager().createDocument(uid, parent.getUID(), path, created, modified, expiration);
      // The new row is not placed in the cache; any entry for it is evicted instead, as in the
      // update branch.
      cache.deleteDocument(newDocument);
    }
    try {
      UIDRegistry.getInstance().registerUID(newDocument);
    } catch (UIDException e) {
      // Registration runs whether the document was created, updated or left unchanged.
      LOG.debug("[MetaStore] Cannot create document " + path + " at path " + newDocument.getPath(), e);
    }
    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
        String id = newDocument.getUID();
        try {
            UIDRegistry.getInstance().getObjectFromUID(id);
        } catch (UIDException uid2) {
            LOG.debug("[MetaStore] Cannot find document " + path + " with uid " + id);
        }
    }

    return ret;
  }
   

///////////////////////////////////////////////////////////////////////////
////////////////////////////// Helper methods /////////////////////////////
///////////////////////////////////////////////////////////////////////////

  private void deregisterUIDs(Collection changes) {
    // Reuses one placeholder folder and one placeholder document, reset for each record, to
    // deregister every changed UID. A record with no old name is treated as a folder with the old
    // path; any other record is treated as a document with the old name and path.
    MockMetaStoreFolder oldFolderObject = new MockMetaStoreFolder();
    MockMetaStoreDocument oldDocumentObject = new MockMetaStoreDocument();
    UniquelyIdentifiable obj = null;
    Iterator it = changes.iterator();
    while (it.hasNext()) {
      ChangeRecord change = (ChangeRecord)it.next();
      if (change.getOldName() == null) {
        oldFolderObject.setState(change.getObjectUID(), getFolderUIDType(), change.getOldPath());
        obj = oldFolderObject;
      } else {
        oldDocumentObject.setState(change.getObjectUID(), getDocumentUIDType(), change.getOldName(), change.getOldPath());
        obj = oldDocumentObject;
      }
      try {
        UIDRegistry.getInstance().deregisterUID(obj);
      } catch (UIDException ue) {
        LOG.debug("[MetaStore] Cannot deregister uid " + obj.getUID(), ue);
      }
    }
  }
  
  /**
   * Converts a missing class into a NoClassDefFoundError, an unchecked Error, so it can propagate
   * from LOG's static initializer.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(
          e.getMessage()
      );
    }
  }
}
