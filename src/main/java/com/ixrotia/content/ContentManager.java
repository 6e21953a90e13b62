package com.ixrotia.content;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.NoArgEvent;
import com.ixrotia.common.ArrayUtils;
import com.ixrotia.common.OrderedHashtable;
import com.ixrotia.common.StringUtils;
import com.ixrotia.common.WebUtils;
import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.Document;
import com.ixrotia.contentmanagement.WritableContentItem;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.contentmanagement.connectors.metaStoreCM.MetaStoreCMConnector;
import com.ixrotia.contentmanagement.connectors.metaStoreCM.MetaStoreCMDocument;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.indexing.IndexingException;
import com.ixrotia.indexing.factory.IndexingFactory;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.permission.GenericPermissionCatalog;
import com.ixrotia.permission.Permission;
import com.ixrotia.permission.PermissionCatalog;
import com.ixrotia.permission.PermissionCatalogFinder;
import com.ixrotia.permission.serializable.SerializablePermissionContext;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.users.PersistificationException;
import com.ixrotia.users.User;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.UserKeyManager;
import com.ixrotia.users.UserManager;
import com.ixrotia.users.system.SystemUserGroupManager;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 *
 * Standard HTTP content (private documents, private folders, etc)
 * is managed through this class.
 *
 */
public class ContentManager implements BroadcastListener {
  
  /**
   * Resolves the class once into contentManagerClass. loadClass turns ClassNotFoundException into
   * NoClassDefFoundError.
   */
  private static final LogWrapper LOG = new LogWrapper((ContentManager.contentManagerClass==null) 
    ? (ContentManager.contentManagerClass=loadClass("com.ixrotia.content.ContentManager")) 
    : ContentManager.contentManagerClass, "com.ixrotia.content");
  
  /**
   * Documents of this type hold a DocumentAlias object and export its URL instead of a servlet
   * URL.
   */
  public final static String ALIAS_MIME_TYPE = "java/com.ixrotia.content.DocumentAlias";
  
  String root_path; // content location in MetaStore
  MetaStore store;
  MetaStoreFolder root_folder;
  private String defaultCollectionId;
  private String defaultCollectionName;
  
  /**
   * The FOLDER_OWNER permission applies to folders and is used 
   * for assigning ownership of folders.
   *
   */
  public static final String FOLDER_OWNER = "folder.owner";
  /**
   * The FOLDER_CREATE_ITEMS permission applies to folders and is used 
   * for allowing group members to create items in the folder through the admin tool.
   *
   */
  public static final String FOLDER_CREATE_ITEMS = "folder.create_items";
  /** 
   * The FOLDER_CREATE_FOLDERS permission applies to folders and is used 
   *for allowing group members to create subfolders within the folder thorugh the admin tool.
   *
   */
  public static final String FOLDER_CREATE_FOLDERS = "folder.create_folders";
  /**
   * The FOLDER_VISIBLE permission applies to folders and is used 
   * for making folders visible in the tree.
   *
   */
  public static final String FOLDER_VISIBLE = "folder.visible";
  private static volatile PermissionCatalog folderPermissionCatalog;
  private static final Object folderPermissionCatalogMutex = new Object();
  private static ContentManager defaultContentManager;
  
  private Broadcaster broadcaster;
  private static final String BROADCAST_CLEAR_CACHE = "ContentManager:clearCache";
  
  /**
   * Instantiate a ContentManager to access documents in a MetaStore.
   * 
   */
  public ContentManager(MetaStore store) {
    this(store, "/content");
  }
  
  /**
   * Instantiate a ContentManager to access documents in a MetaStore, 
   * with a specific root directory.
   * 
   */
  public ContentManager(MetaStore store, String path) {
    this.store = store;
    this.root_path = path;
    // Looked up without creating it. If absent, primeRootFolder creates it and opens it to
    // everyone.
    root_folder = store.getFolder(path);
    if (root_folder == null) primeRootFolder();
    initBroadcaster();
  }
  
  /**
   * Instantiate a ContentManager to access documents in the default MetaStore.
   * 
   */
  public static synchronized ContentManager getDefaultContentManager() {
    // Builds the instance on first call and reuses it afterwards. It primes the root when absent
    // and registers one broadcast listener.
    if (defaultContentManager == null)
      defaultContentManager = new ContentManager(MetaStore.getDefaultMetaStore());
    return defaultContentManager;
  }
  
  private void primeRootFolder() {
    // Uses the same lock as the folder permission catalog, so root priming and catalog creation
    // never run at once. The second null check keeps an already primed root.
    synchronized (folderPermissionCatalogMutex) {
      // if multiple requests for root, will block so that all
      // threads use the same root_folder as
      // initialized by the first thread
      if (root_folder == null) {
        // getFolder creates the root through the store and wraps it, so from here root_folder
        // holds a ContentFolder. A root found by the constructor stays unwrapped.
        root_folder = getFolder("/");
        // make everyone also viewer
        SerializablePermissionContext spc = getFolderPermissionContext(root_folder);
        Permission[] permissions = spc.getPermissions();
        for (int i = 0; i < permissions.length; i++)
          permissions[i].setEveryonePermitted(true);
        setFolderPermissionContext(root_folder, spc, false);
        
        // now with the workflow stages
        resetWorkflowStages(root_folder);
        Enumeration enumeration = getWorkflowStages(root_folder).keys();
        while (enumeration.hasMoreElements()) {
          String id = (String) enumeration.nextElement();
          spc = getStagePermissionContext(root_folder, id);
          permissions = spc.getPermissions();
          for (int i = 0; i < permissions.length; i++)
            permissions[i].setEveryonePermitted(true);
          setStagePermissionContext(root_folder, id, spc, false);
        }
      }
    }
  }
  
  public MetaStore getStore() {
    return store;
  }

  public String getRootPath() {
    return root_path;
  }
  
  
  
  /**
   * Return root folder. Not very useful, just for convenience.
   * 
   */
  public MetaStoreFolder getRootFolder() {
    return lazyWrap(root_folder);
  }
  
  /**
   * @return the MetaStoreFolder at the appropriate offset for this service,
   * created if it does not exist yet. 
   * 
   */ 
  public MetaStoreFolder getFolder( String path ) {
    // Creates the folder in the store when it does not exist, and wraps the result as a
    // ContentFolder.
    return lazyWrap(store.getFolder(getMetaStoreFolderPath(path), true));
  }
  
  /**
   * Returns the path to the MetaStore folder that corresponds to 
   * the MCM content folder at path.
   * @param path a portable path
   */
  public String getMetaStoreFolderPath(String path) {
    // With the default root, "news/a" becomes "/news/a", then "/content/news/a", and is normalized
    // again after the join.
    String ret = store.normalizePath( path );
    if( !ret.startsWith( "/" ) )
      ret = "/" + ret;
    ret = root_path + ret;
    return store.normalizePath( ret );
  }
  
  /**
   * Returns the content folder path corresponding to a given MetaStore folder
   * path. 
   * @param path a non-portable path
   */
  public String getContentFolderPath(String path) {
    // The root_path prefix is cut from the front, then the rest is normalized. For example,
    // "/content/news/a" gives "news/a/", and the root itself gives "/". A path outside the root is
    // kept whole.
    String ret = store.normalizePath( path );
    String rootPath = store.normalizePath( root_path );
    while (rootPath.startsWith("/")) rootPath = rootPath.substring(1);
    while (rootPath.endsWith("/")) rootPath = rootPath.substring(0, rootPath.length() - 1);
    String bare = ret.startsWith("/") ? ret.substring(1) : ret;
    String newRet = ret;
    if (rootPath.length() == 0 || bare.equals(rootPath)) {
        newRet = bare.substring(rootPath.length());
    } else if (bare.startsWith(rootPath + "/")) {
        newRet = bare.substring(rootPath.length() + 1);
    }
    return store.normalizePath( newRet );
  }
  
  
  
  /**
   * This makes and returns the document as needed.
   * 
   * @return Document of type MetaStoreDocument that contains workflow stages hashtable as object
   */
  private MetaStoreDocument getSavedWorkflowStages( MetaStoreFolder folder ) {
    return folder.getDocument( ".stages", true );
  }
  
  /**
   * Return ordered hashtable listing the workflow stages to
   * associate with a folder. If nothing has been set, return
   * a hashtable and set it to the folder. Creating a new MetaStoreDocument 
   * as needed.
   * 
   */
  public OrderedHashtable getWorkflowStages( MetaStoreFolder folder ) {
    // Reading creates the .stages document when absent. A stored object of any other type is
    // logged and replaced with the default stages, which are saved at once.
    OrderedHashtable breturn = null;
    MetaStoreDocument doc = getSavedWorkflowStages( folder );
    Object o = doc.getObject();
    if( o!= null ) {
      if( o instanceof OrderedHashtable ) {
        breturn = (OrderedHashtable) o;
      } else {
        LOG.debug( "Got object of type " + o.getClass().getName() + " instead of an OrderedHashtabe from the MetaStore!" );
      }
    }
    
    if( breturn == null ) {
      breturn = newWorkflowStages();
      breturn.sortKeys();
      doc.setContents( breturn );
    }
    return breturn;
  }
  
  /**
   * @param folder
   * @return A Hashtable with filters
   */
  public Hashtable getCategorizationFilters(MetaStoreFolder folder) {
    // Does not create .filters. A stored object that is not a Hashtable fails the cast.
    MetaStoreDocument filterDoc = folder.getDocument(".filters");

    if (filterDoc == null) {
      return new Hashtable();      
    } else {
      Object o = filterDoc.getObject();
      if (o != null) return (Hashtable) o;
      else return new Hashtable();
    }
  }
  
  /**
   * Saves a filter set under a specific folder
   * 
   * @param folder
   * @param filters
   */
  public void setCategorizationFilters(MetaStoreFolder folder, Hashtable filters) {
    // Creates .filters when absent and replaces its contents in full.
    MetaStoreDocument filterDoc = folder.getDocument(".filters", true);
    filterDoc.setContents(filters);
  }
  
  /**
   * Force reset of this folder's stages.
   * 
   */
  public OrderedHashtable resetWorkflowStages( MetaStoreFolder folder ) {
    MetaStoreDocument doc = getSavedWorkflowStages( folder );
    OrderedHashtable breturn = newWorkflowStages();
    breturn.sortKeys();
    doc.setContents( breturn );
    return breturn;
  }
  
  /**
   * Add a new workflow stage to a folder. These stages must be added with
   * unique ID'd or they will overwrite the stage that uses the same ID.
   * This is a convenience method, assuming no action.
   * 
   */
  public void addWorkflowStage( MetaStoreFolder folder, String id, String description ) {
    try {
      // Action code 0 skips both clearance checks.
      addWorkflowStage( folder, id, description, 0, null );
    } catch (ProhibitedActionException e) {
      throw new RuntimeException( e.toString() ); // this cannot happen
    }
  }
  
  /**
   * Add new stage to folder to do some action.
   * 
   * @param action_code 1 = copy, 2 = move, 3 = delete, anything else = no action
   * @param destination must be a valid folder into which the operation occurs
   * 
   * @throws ProhibitedActionException only is thrown if a copy or move operation is being added
   */
  public void addWorkflowStage( MetaStoreFolder folder, String id, String description, int action_code, String destination ) throws ProhibitedActionException {

    //*** First we need to test the folder permissions to see if the operation is cool
    MetaStoreFolder destinationFolder = getFolder(destination);
    // getFolder above creates the destination folder when absent, even for delete or no action.
    // Only copy (1) and move (2) get a clearance check.
    if (action_code == 1) {
      testForActionClearance(folder, destinationFolder, "Adding Copy Action Failed", "Routing a copy to " + destination);    
    } else if (action_code == 2) {
      testForActionClearance(folder, destinationFolder, "Adding Move Action Failed", "Routing the document to " + destination);     
    }
    //*** end of folder permissions testing
    
    
    MetaStoreDocument doc = getSavedWorkflowStages( folder );
    // If no table is stored yet, the defaults are used and the new stage is added to them.
    OrderedHashtable breturn = (OrderedHashtable) doc.getObject();
    if( breturn == null ) breturn = newWorkflowStages();
    
    addWorkflowStage( breturn, id, description, action_code, destination );
    
    breturn.sortKeys();
    doc.setContents( breturn );
  }
  
  public void setWorkflowStage( MetaStoreFolder folder, WorkflowStage stage ) {
    MetaStoreDocument doc = getSavedWorkflowStages( folder );
    OrderedHashtable ws = (OrderedHashtable) doc.getObject();
    if( ws == null ) ws = newWorkflowStages();
    // Replaces any stage with the same id, including its permission context.
    ws.put( stage.getID(), stage );
    ws.sortKeys();
    doc.setContents( ws );
  }
  
  /**
   * Returns desired stage
   * 
   * @return a new empty stage with this id if stage does not exist
   * 
   */
  public WorkflowStage getWorkflowStage( MetaStoreFolder from, String id ) {
    MetaStoreDocument doc = getSavedWorkflowStages( from );
    OrderedHashtable ws = (OrderedHashtable) doc.getObject();
    if( ws == null ) ws = newWorkflowStages();
    // An unknown id yields a new empty stage that is not saved.
    WorkflowStage ret = (WorkflowStage) ws.get( id );
    if (ret == null) ret = new WorkflowStage(id, "");
    return ret;
  }
  
  public void removeWorkflowStage( MetaStoreFolder folder, String id ) {
    MetaStoreDocument doc = getSavedWorkflowStages( folder );
    OrderedHashtable breturn = (OrderedHashtable) doc.getObject();
    if( breturn == null ) breturn = newWorkflowStages();
    
    breturn.remove( id );
    
    breturn.sortKeys();
    doc.setContents( breturn );
    
    //*** remove all rules this stage collection is involved with
    MetaStoreDocument ruleDoc = getSavedWorkflowRules(folder);
    OrderedHashtable workflowRules = (OrderedHashtable) ruleDoc.getObject();
    if (workflowRules != null) {
      boolean dirty = false;
      Enumeration rules = workflowRules.elements();
      while (rules.hasMoreElements()) {
        WorkflowRule rule = (WorkflowRule) rules.nextElement();
        if (breturn.get(rule.getFromStageID()) == null) {
          // the from stage has been deleted
          workflowRules.remove(rule.getID());
          dirty = true;
        } else if (breturn.get(rule.getToStageID()) == null) {
          // the to stage has been deleted
          workflowRules.remove(rule.getID());
          dirty = true;
        }
      }
      if (dirty) {
        workflowRules.sortKeys();
        ruleDoc.setContents(workflowRules);  
      }
    }    
    //*** end rules removal block
  }
  
  private void addWorkflowStage( OrderedHashtable tbl, String id, String description ) {
    addWorkflowStage( tbl, id, description, 0, null );
  }
  
  private void addWorkflowStage( OrderedHashtable tbl, String id, String description, int action_code, String destination ) {
    // An existing stage keeps its permission context. Only the description, action code and
    // destination are overwritten, so re-adding an id never clears its permissions.
    WorkflowStage ws = (WorkflowStage) tbl.get( id );
    if( ws == null ) {
      ws = new WorkflowStage( id, description, action_code, destination );
      tbl.put( ws.id, ws );
    } else {
      ws.description = description;
      ws.action_code = action_code;
      ws.destination = destination;
    }
  }
  
  /**
   * @return FRESH workflow stages
   */
  private OrderedHashtable newWorkflowStages() {
    // The four default stages, each with no action. After sortKeys their order follows the table's
    // sort, not the order they are added here.
    OrderedHashtable breturn = new OrderedHashtable();
    addWorkflowStage( breturn, "Draft", "Work in progress" );
    addWorkflowStage( breturn, "Review", "Content pending approval" );
    addWorkflowStage( breturn, "Approved", "Approved content ready for publishing" );
    addWorkflowStage( breturn, "Published", "Content live on site" );
    breturn.sortKeys();
    return breturn;
  }
  
  /**
   * Manipulation of workflow rules.
   */
  private MetaStoreDocument getSavedWorkflowRules(MetaStoreFolder folder) {
    return folder.getDocument(".rules", true);
  }
  
  /**
   * Gets all rules for a specific folder.
   * 
   * @return ordered Hastable containing WorkflowRule objects, with rule ids as keys
   */
  public OrderedHashtable getWorkflowRules(MetaStoreFolder folder) {
    MetaStoreDocument doc = getSavedWorkflowRules(folder);
    
    OrderedHashtable ret = (OrderedHashtable) doc.getObject();
    // When no rules are stored, one default rule for group 0 from Draft to Draft is created and
    // saved. Later reads sort the table but do not save it.
    if (ret == null) {
      // create a new one, add default rule
      ret = new OrderedHashtable();
      
      // Create one rule (Draft USER:Draft)
      addWorkflowRule(ret, 0, "Draft", "Draft");
      doc.setContents(ret);
    }
    
    ret.sortKeys();
    return ret;
  }
  
  /**
   * Forces reset of all workflow rules for the folder.
   */
  public OrderedHashtable resetWorkflowRules(MetaStoreFolder folder) {
    MetaStoreDocument doc = getSavedWorkflowRules(folder);   
    // Stores an empty table rather than the default rule. Because it is not null, getWorkflowRules
    // will not add the default afterwards.
    OrderedHashtable ret = new OrderedHashtable();
    doc.setContents(ret);
    return ret;
  }
  
  /**
   * Add a rule to the folder.
   */
  public void addWorkflowRule(MetaStoreFolder folder, int group_id, String from_id, String to_id) {
    MetaStoreDocument doc = getSavedWorkflowRules(folder);
    OrderedHashtable ret = (OrderedHashtable) doc.getObject();
    if (ret == null) ret = new OrderedHashtable();
    
    addWorkflowRule(ret, group_id, from_id, to_id);
    
    ret.sortKeys();
    doc.setContents(ret);
  }
  
  private void addWorkflowRule(OrderedHashtable tbl, int group_id, String from_id, String to_id) {
    // Rules are keyed by their own ID, so a rule with the same ID replaces the earlier one.
    WorkflowRule rule = new WorkflowRule(group_id, from_id, to_id);
    tbl.put(rule.getID(), rule);
  }
  
  /**
   * Remove a workflow rule from the folder.
   */
  public void removeWorkflowRule(MetaStoreFolder folder, String rule_id) {
    MetaStoreDocument doc = getSavedWorkflowRules(folder);
    OrderedHashtable ret = (OrderedHashtable) doc.getObject();
    if (ret == null) ret = new OrderedHashtable();
    
    ret.remove(rule_id);
    
    ret.sortKeys();
    doc.setContents(ret);
  }
  
  /**
   * Manipulation of document workflow permission contexts.
   */
  
  /**
   * Returns the folder permission catalog.
   */
  public static PermissionCatalog getFolderPermissionCatalog() {
    // Built lazily, once. The unlocked check skips the lock on later calls, and the second check
    // under the lock stops two threads from each building a catalog.
    if (folderPermissionCatalog != null) return folderPermissionCatalog;
    synchronized (folderPermissionCatalogMutex) {
      if (folderPermissionCatalog != null) return folderPermissionCatalog;
      GenericPermissionCatalog catalog = new GenericPermissionCatalog("Content Folder Permissions");
      
      catalog.add(
                  ContentManager.FOLDER_OWNER, 
                  "Owner", "Group is a folder owner.",
                  false );
      
      catalog.add(
                  ContentManager.FOLDER_CREATE_ITEMS, 
                  "Create items", "Group can create items in folder.",
                  false );
      
      catalog.add(
                  ContentManager.FOLDER_CREATE_FOLDERS, 
                  "Create subfolders", "Group can create subfolders.",
                  false );
      
      catalog.add(
                  ContentManager.FOLDER_VISIBLE,
                  "Folder visible", "Group can see folder.",
                  false);
      // make is static available
      folderPermissionCatalog = catalog;
    }
    
    return folderPermissionCatalog;
  }
  
  /**
   * Return permission context that describes folder level permissions
   * that apply to this folder and regardless of documents' workflow stages
   * within this folder. Note that creation of items and folders in this folder
   * are controlled by these permissions, so document items in sub-folders may be
   * seen even if user doesn't have read permission for this folder.
   * 
   */
  public SerializablePermissionContext getFolderPermissionContext(MetaStoreFolder folder) {
    // Reading creates .permissions when absent. A missing or foreign object is replaced by a new
    // context backed by FolderPermissionCatalogFinder, which is saved immediately.
    MetaStoreDocument doc = folder.getDocument(".permissions", true);
    
    Object o = doc.getObject();
    SerializablePermissionContext ret = null;
    if (o != null && o instanceof SerializablePermissionContext) {
      ret = (SerializablePermissionContext) o;
    } else {
      PermissionCatalogFinder pcf = new FolderPermissionCatalogFinder();
      ret = new SerializablePermissionContext(pcf);
      doc.setContents(ret);
    }
    return ret;
  }
  
  /**
   * Sets permission context that describe folder level permissions
   * that apply to this folder and regardless of documents' workflow stages
   * within this folder. This method must be called to preserve any changes
   * to permission context.
   * 
   */
  public void setFolderPermissionContext(MetaStoreFolder folder, SerializablePermissionContext spc) {
    setFolderPermissionContext(folder, spc, true);
  }
  
  /**
   * Sets the folder level permission context, optionally reindexing
   * all documents in the folder.
   * 
   */
  public void setFolderPermissionContext(MetaStoreFolder folder, SerializablePermissionContext spc, boolean autoIndex) {
    MetaStoreDocument doc = folder.getDocument(".permissions", true);
    
    // makes sure the folder has its workflow stages
    getWorkflowStages(folder).keys();
    
    doc.setContents(spc);
    // reindex all documents in the folder
    if (autoIndex == true) indexDocuments(folder);
  }
  
  public SerializablePermissionContext getStagePermissionContext(MetaStoreFolder folder, String stage_id) {
    WorkflowStage stage = getWorkflowStage(folder, stage_id);
   
    if(stage == null) return null;
    
    return stage.getPermissionContext();
  }
  
  /**
   * Sets the permission context of a specific workflow stage of the folder
   * and reindexes the folder's documents in that stage.
   */
  public void setStagePermissionContext(MetaStoreFolder folder, String stage_id, SerializablePermissionContext spc) {
    setStagePermissionContext(folder, stage_id, spc, true);
  }
  

  private void setStagePermissionContext(MetaStoreFolder folder, String stage_id, SerializablePermissionContext spc, boolean autoIndex) {
    // For an unknown stage id, setWorkflowStage below stores the new stage, so this call adds the
    // stage to the folder.
    WorkflowStage stage = getWorkflowStage(folder, stage_id);
    if( stage == null ) return;
    
    stage.setPermissionContext( spc );
    
    setWorkflowStage( folder, stage );
    // Only documents currently in stage_id are reindexed.
    if (autoIndex == true) indexDocuments(folder, stage_id);
  }
  
  public void createFolder(MetaStoreFolder parent, String name, boolean copy_configuration) {
    MetaStoreFolder folder = parent.getFolder(name, true);
    // we don't create properties here
    if (copy_configuration) {
      // Copies the permissions, stages and rules documents from the parent, within the store:
      // copy() moves content items through the content management mounts, which do not reach
      // these documents. .filters is not copied.
      String[] configuration = {".permissions", ".stages", ".rules"};
      for (int i = 0; i < configuration.length; i++) {
        MetaStoreDocument doc = parent.getDocument(configuration[i]);
        if (doc != null) folder.getDocument(configuration[i], true).setContents(doc.getObject());
      }
    }
  }
  
  /**
   * Get a group's private folder, if none exists
   * create folder and set default permissions.
   * 
   */
  public MetaStoreFolder getGroupFolder(UserGroup group) {
      // An existing group folder is returned as is, with its permissions untouched. folderExists
      // joins root_path and the path without normalizing.
      if (  folderExists("/groups/"+group.getName()+"/") )
          return getFolder( "/groups/"+group.getName()+"/" );
      
    MetaStoreFolder folder = getFolder( "/groups/"+group.getName()+"/" );
    
    // now set the permissions on the folder
    // make sure the folder has its default workflow rules
    getWorkflowRules(folder);
    
    // Set up the folder's basic permissions for access (the ones that don't 
    // have anything to do with workflow stage)
    OrderedHashtable stages = getWorkflowStages(folder);
    
    // now get the folder's permissions
    SerializablePermissionContext spc = getFolderPermissionContext(folder);
    // Each folder permission has its everyone flag switched off and the group added.
    Permission[] permissions = spc.getPermissions();
    for (int i = 0; i < permissions.length; i++) {
        permissions[i].setEveryonePermitted(false);
        permissions[i].addGroup(group.getID());
    }
    setFolderPermissionContext(folder, spc, false);
    
    // restrict all stages' permissions to the group
    Enumeration enumeration = stages.keys();
    while (enumeration.hasMoreElements()) {
      String id = enumeration.nextElement().toString();
      spc = getStagePermissionContext(folder, id);
      permissions = spc.getPermissions();
      // Each stage permission gets the same treatment; false keeps every stage from being
      // reindexed here.
      for (int i = 0; i < permissions.length; i++) {
        permissions[i].setEveryonePermitted(false);
        permissions[i].addGroup(group.getID());
      }
      setStagePermissionContext(folder, id, spc, false);
    }
    
    return folder;
  }
  
  /**
   * Performs actions attached to a workflow stage (copy/move/delete).
   * @throws ProhibitedActionException
   */
  public void performStageAction(MetaStoreFolder folder, String basename) throws ProhibitedActionException {
    // If the document or its stage cannot be found, the NullPointerException that follows is
    // caught and the call does nothing.
    try {
      String id = getStage(folder, basename);
    
      WorkflowStage ws = (WorkflowStage) getWorkflowStages(folder).get(id);
    
      MetaStoreFolder destinationFolder = getFolder(ws.getActionDestination());
      // ACTION_COPY and ACTION_MOVE run after a clearance check. ACTION_DELETE has no
      // clearance check. Any other value does nothing.
      if (ws.getAction() == WorkflowStage.ACTION_COPY) {
        testForActionClearance(folder, destinationFolder, "Copy Action Failed", "Copying " + basename + " to " + getContentFolderPath(destinationFolder.getPath()));
        copy(folder, basename, destinationFolder);
      } else if (ws.getAction() == WorkflowStage.ACTION_MOVE) {
        testForActionClearance(folder, destinationFolder, "Move Action Failed", "Moving " + basename + " to " + getContentFolderPath(destinationFolder.getPath()));
        move(folder, basename, destinationFolder);
      } else if (ws.getAction() == WorkflowStage.ACTION_DELETE) {
        delete(folder, basename);
      }
    }
    catch (NullPointerException npe) { /* the workflowStage does not exist, let it pass - don't update it*/}
  }
  
  
  

  
  /**
   * Tests a target folder destination to see if a move or copy action is
   * allowed from one to another.
   * @param sourceFolder
   * @param destinationFolder
   * @param errorTitle
   * @param errorExplanation
   * @throws ProhibitedActionException
   */
  private void testForActionClearance(MetaStoreFolder sourceFolder, MetaStoreFolder destinationFolder, String errorTitle, String errorExplanation) throws ProhibitedActionException {
    // Clearance rules, checked in this order. It is allowed if everyone may create items in the
    // destination. It is also allowed if the source has no owner groups and the destination has no
    // create-items groups. Otherwise it is allowed only if some owner group of the source is also
    // a create-items group of the destination. Every other case throws ProhibitedActionException.
    SerializablePermissionContext sourceContext = getFolderPermissionContext(sourceFolder);
    Permission sourceOwnerPermission = sourceContext.getPermission(FOLDER_OWNER);
  
    SerializablePermissionContext destinationContext = getFolderPermissionContext(destinationFolder);
    Permission destinationWritePermission = destinationContext.getPermission(FOLDER_CREATE_ITEMS);
    
    boolean actionOK = false;
    
    //*** testing folders to make sure an operation is cool
    if (destinationWritePermission.isEveryonePermitted()) {
      // everyone can write on that folder
      actionOK = true; 
    } else {
      
      //*** get the groups with folder ownership of the source folder
      int[] owners = sourceOwnerPermission.getGroupIDs();  
      if (owners == null) owners = new int[0];
      
      //*** get the groups with create items permission on the destination folder
      int[] writers = destinationWritePermission.getGroupIDs();
      if (writers == null) writers = new int[0];
        
      // This point is reached only when creating items is not open to everyone. With owners but no
      // writers, or writers but no owners, the loop below finds no match and the call throws.
      if (writers.length == 0 && owners.length == 0) {
        // no one is the owner and no one has write, so we treat
        // this as admin full control and trigger regardless
        return;
      }
     
      //*** look for intersection of writers and owners. if intersect doesn't exist,
      // then fail
      Map failMap = new TreeMap();
      // A matching owner jumps to the next owner, so every owner is still visited. Owners that do
      // not match are still collected or pruned, even after a match was found.
      subLoop:
      for (int owner_index = 0; owner_index < owners.length; owner_index++) {
        for (int writer_index = 0; writer_index < writers.length; writer_index++) {
          if (owners[owner_index] == writers[writer_index]) {
          // we have an ownership of the source, plus an appropriate writer
            actionOK = true;
            continue subLoop;            
          }
        }
        // Owner groups that no longer resolve are removed from the source's owner permission and
        // saved without reindexing. This happens even when the action turns out to be allowed.
        UserGroup group = UserGroupManager.getInstance().getGroup(owners[owner_index]);
        if (group != null) {
          // this group is still valid, so we can add it as an 
          // example
          failMap.put(Integer.toString(owners[owner_index]), group);
        } else {
          // this group has been deleted, so we delete the id from the group
          sourceOwnerPermission.removeGroup(owners[owner_index]);
          setFolderPermissionContext(sourceFolder, sourceContext, false);
        }
      } // end the owner loop
      
      if (!actionOK) {
        // no intersection found, so build error message
        StringBuffer error = new StringBuffer();
        // failMap is a TreeMap keyed by the id as a string, so names are listed in string order of
        // ids; group 12 comes before group 3.
        Iterator iter = failMap.keySet().iterator();
        UserGroup group = null;
        while (iter.hasNext()) {
          group = (UserGroup) failMap.get(iter.next());
          error.append(group.getName());
          if (iter.hasNext()) error.append(", ");
        }
        // An empty list means the source had no owners, or every unmatched owner had been deleted.
        if (error.length() > 0) {
          throw new ProhibitedActionException(errorTitle, errorExplanation, "The following group(s) " + error.toString() + " have ownership of the source, but not create rights on the target.");
        } else {
          throw new ProhibitedActionException(errorTitle, errorExplanation, "There were no groups that have ownership of the source or create rights on the target.");
        }
      } // end error building section
    } 
    // *** end folder testing
    
    return; 
      
  }
  
  /**
   * Returns the stage of a document in a folder, 
   * or null if the document does not exist.
   * 
   */
  public String getStage(MetaStoreFolder folder, String path) {
    MetaStoreDocument doc = folder.getDocument(path);
    if (doc == null) return null;
    return getStage(doc);
  }
  
  /**
   * Returns the stage of a document in a folder. If document
   * doesn't have the 'stage' property set, then it is set to the
   * folder's first workflow stage (or "Draft") before returning.
   * 
   */
  public String getStage(MetaStoreDocument doc) {
    // An empty or absent stage property is filled with the first stage in the folder's table
    // order, or "Draft" when there is none. The value is set on the document, but update() is not
    // called here.
    String ret = doc.getProperty("stage");
    if (!StringUtils.isEmpty(ret)) return ret;
    // else we take the safe approach and assume it was never set before
    MetaStoreFolder parent = doc.getFolder();
    OrderedHashtable stages = getWorkflowStages(parent);
    if (stages != null) {
      Enumeration enumeration = stages.elements ();
      if (enumeration.hasMoreElements()) 
        ret = ((WorkflowStage) enumeration.nextElement()).getID();
    }
    if (StringUtils.isEmpty(ret))
      ret = "Draft";
    
    doc.setProperty("stage", ret);
    return ret;
  }
  
  /**
   * What stages are available for the document given the user's
   * group_id. If none, then an empty OrderedHashtable is returned for
   * convenience.
   * 
   * @return Returns ordered list of WorkflowStages
   */
  public OrderedHashtable getAvailableStages( MetaStoreFolder folder, String path, int group_id ) {
    MetaStoreDocument doc = folder.getDocument(path);
    // Returns null, not an empty table, when no document is at path.
    if (doc == null) return null;
    return getAvailableStages(folder, doc, group_id); 
  }
  
  /**
   * What stages are the document at path able to be assigned.
   * 
   * @return Returns ordered list of WorkflowStages
   */
  public OrderedHashtable getAvailableStages( MetaStoreFolder folder, MetaStoreDocument doc, int group_id ) {
    // Only rules for exactly group_id are used; group 0 gets no special treatment here. The result
    // is keyed by stage id, so two rules leading to one stage give one entry.
    String id = getStage(doc);
    
    // here we will test out the ACL's stage and rules to see which ones
    // are OK to go to for this user
    OrderedHashtable ret = new OrderedHashtable();
    WorkflowStage ws = null;
    
    //*** Working with stages
    OrderedHashtable stages = getWorkflowStages(folder);
    
    //*** Working with rules
    OrderedHashtable rules = getWorkflowRules(folder);
    
    WorkflowRule rule = null;
    Enumeration enumeration = rules.elements();
    while (enumeration.hasMoreElements()) {
      rule = (WorkflowRule) enumeration.nextElement();
      if (rule.getGroupID() != group_id) continue;
      if (id.equals(rule.getFromStageID())) {
        ws = (WorkflowStage) stages.get(rule.getToStageID());
        if (ws != null) ret.put(ws.getID(), ws);      
      }
    }
    
    ret.sortKeys();
    
    return ret;
  }
  
  /**
   * Same as above but supporting multiple group memberships.
   * 
   * @return Returns ordered list of WorkflowStages
   */
  public OrderedHashtable getAvailableStages(MetaStoreFolder folder, String path, int[] groups) {
    MetaStoreDocument doc = folder.getDocument(path);
    if (doc == null) return null;
    return getAvailableStages(folder, doc, groups);
  }
  
  /**
   * Same as above but supporting multiple group memberhips.
   * Rules pointing to stages that no longer exist are removed.
   * 
   * @return Returns ordered list of WorkflowStages
   */
  public OrderedHashtable getAvailableStages(MetaStoreFolder folder, MetaStoreDocument doc, int[] groups) {
    String id = getStage(doc);
    
     OrderedHashtable ret = new OrderedHashtable();
    WorkflowStage ws = null;
    
    //*** Working with stages
    OrderedHashtable stages = getWorkflowStages(folder);
    
    //*** Working with rules
    OrderedHashtable rules = getWorkflowRules(folder);
    
    WorkflowRule rule = null;
    Enumeration enumeration = rules.elements();
    while (enumeration.hasMoreElements()) {
      rule = (WorkflowRule) enumeration.nextElement();     
      if (id.equals(rule.getFromStageID())) {
        // Rules for group 0 apply to every caller. A rule whose target stage no longer exists is
        // deleted from the folder's stored rules.
        if (rule.getGroupID() == 0) {
          ws = (WorkflowStage) stages.get(rule.getToStageID());
          if (ws != null) ret.put(ws.getID(), ws);
          else removeWorkflowRule(folder, rule.getID());
        }
        for (int i=0; i < groups.length; i++) {
          if (rule.getGroupID() == groups[i]) {
            ws = (WorkflowStage) stages.get(rule.getToStageID());
            if (ws != null) ret.put(ws.getID(), ws);
            else removeWorkflowRule(folder, rule.getID());   
          }
        } 
      }
    }
    
    ret.sortKeys();
    
    return ret;
  }
  
  /**
   * This version takes the workflow stages and rules as parameters
   * instead of loading them from the folder. Rules whose to stage
   * is not among the workflow stages are skipped.
   * 
   * @return Returns ordered list of WorkflowStages.
   */
  public OrderedHashtable getAvailableStages( OrderedHashtable workflowStages, OrderedHashtable workflowRules, MetaStoreDocument doc, int[] groups ) {
    // Works only on the tables passed in and never writes rules back; rules with missing target
    // stages are skipped, not deleted. getStage may still set the document's stage property.
    String id = getStage(doc);
    
    // here we will test out the ACL's stage and rules to see which ones
    // are OK to go to for this user
    OrderedHashtable ret = new OrderedHashtable();
    WorkflowStage ws = null;
    WorkflowRule rule = null;
    Enumeration enumeration = workflowRules.elements();
    while (enumeration.hasMoreElements()) {
      rule = (WorkflowRule) enumeration.nextElement();     
      if (id.equals(rule.getFromStageID())) {
        if (rule.getGroupID() == 0) {
          ws = (WorkflowStage) workflowStages.get(rule.getToStageID());
          if (ws != null) ret.put(ws.getID(), ws);
        }
        for (int i=0; i < groups.length; i++) {
          if (rule.getGroupID() == groups[i]) {
            ws = (WorkflowStage) workflowStages.get(rule.getToStageID());
            if (ws != null) ret.put(ws.getID(), ws);
          }
        }
        
      }
    }
    ret.sortKeys();
    
    return ret;
  }
  
  /**
   * Sets the stage of a document in a folder.
   * 
   */
  public void setStage(MetaStoreFolder folder,  String path,  String stage) {
    MetaStoreDocument doc = folder.getDocument(path);
    if (doc == null) return;
    setStage(doc, stage);
  }
  
  /**
   * Sets the stage of a document in a folder.
   * 
   */
  public void setStage(MetaStoreDocument doc, String stage) {
    // update() is what stores the new stage.
    doc.setProperty("stage", stage);
    doc.update();
  }
  
  //************************************
  //*** General methods
  //************************************
  
  /**
   * Delete a folder, by name.
   * 
   */
  public void delete(MetaStoreFolder folder) {
    folder.delete();
  }
  
  /**
   * Delete a document, by name.
   * 
   */
  public void delete(MetaStoreFolder folder, String path) {
    // since CM docs are not free-floating, we have to get the folder and then
    // ask it to get the wriable and delete the document
    User adminUser = getSuperUser();
    try {
        // The path is the folder's content path plus "/" plus path, then normalized;
        // "/content/news" and "a.txt" give "news/a.txt". Content errors are logged, not thrown.
        com.ixrotia.contentmanagement.ContentManager cm = 
            com.ixrotia.contentmanagement.ContentManager.getContentManager(adminUser);
        String root_path = getContentFolderPath(folder.getPath());
        root_path += "/" + path;
        root_path = store.normalizePath(root_path);
        cm.getDocument(root_path).getWritable().delete();
    } catch (ContentException ce) {
        LOG.error(ce);
    }
  }
  
  /**
   * Test permission.
   * 
   */
  public boolean isOwner(MetaStoreFolder folder, User user) {
    return getFolderPermissionContext(folder).getPermission(FOLDER_OWNER).isPermitted(user);
  }
  
  /**
   * Test permission.
   * 
   */
  public boolean canCreateItems(MetaStoreFolder folder, User user) {
    return getFolderPermissionContext(folder).getPermission(FOLDER_CREATE_ITEMS).isPermitted(user);
  }
  
  /**
   * Test permission.
   * 
   */
  public boolean canCreateFolders(MetaStoreFolder folder, User user) {
    return getFolderPermissionContext(folder).getPermission(FOLDER_CREATE_FOLDERS).isPermitted(user);
  }
  
  /**
   * Test permission.
   * 
   */
  public boolean isVisible(MetaStoreFolder folder, User user) {
    return getFolderPermissionContext(folder).getPermission(FOLDER_VISIBLE).isPermitted(user);
  }
  
  /**
   * Test if document is visible to user.
   * 
   */
  public boolean isVisible(MetaStoreDocument doc, User user) {
    // we check the stage of the document
   
    String stage = getStage(doc);
    
    // Uses the permission of the document's current stage; getStage may first assign a default
    // stage.
    return 
      getWorkflowStage(doc.getFolder(), stage).getPermissionContext().getPermission("stage.items_visible").isPermitted(user);
  }
  

  /**
   * Test permission.
   * 
   */
  public boolean canEdit( MetaStoreDocument doc, User user ) {
    // we check the stage of the document
    String stage = getStage(doc);
    
    return 
      getWorkflowStage(doc.getFolder(), stage).getPermissionContext().getPermission("stage.edit_items").isPermitted(user);
  }
  
  /**
   * Test permission.
   * 
   */
  public boolean canRead( MetaStoreDocument doc, User user ) {
    // we check the stage of the document
    String stage = getStage(doc);
    
    return 
      getWorkflowStage(doc.getFolder(), stage).getPermissionContext().getPermission("stage.read_items").isPermitted(user);
  }
  

  public boolean canRead( MetaStoreDocument doc, int group_id ) {
    // we check the stage of the document
    String stage = getStage(doc);
    
    return 
      getWorkflowStage(doc.getFolder(), stage).getPermissionContext().getPermission("stage.read_items").containsGroup(group_id);
  }
  
  public boolean everyoneCanRead( MetaStoreDocument doc ) {
    String stage = getStage(doc);
    
    return getWorkflowStage(doc.getFolder(), stage).getPermissionContext().getPermission("stage.read_items").isEveryonePermitted();
  }
  
  /**
   * Test permission.
   * 
   */
  public boolean canDelete( MetaStoreDocument doc, User user ) {
    // we check the stage of the document
    String stage = getStage(doc);
    
    return 
      getWorkflowStage(doc.getFolder(), stage).getPermissionContext().getPermission("stage.delete_items").isPermitted(user);
  }
  
  /**
   * Move a document to another folder.
   * 
   */
  public void move(MetaStoreFolder from, String path, MetaStoreFolder to) {
    // if it being moved to the same location we can skip all this
    if (from != null && to != null && from.getPath().equals(to.getPath())) 
      return;
    
      User adminUser = null;
      // since CM docs are not free-floating, we have to get the folder and then
      // ask it to get the writable and move the document
      adminUser = getSuperUser();
      try {
          com.ixrotia.contentmanagement.ContentManager cm = 
              com.ixrotia.contentmanagement.ContentManager.getContentManager(adminUser);

          String root_path = getContentFolderPath(from.getPath());
          root_path += "/" + path;
          root_path = store.normalizePath(root_path);

          WritableContentItem wci = cm.getDocument(root_path).getWritable();
          // Unlike copy, the destination path gets a leading "/" before normalizing. Content
          // errors are logged, not thrown.
          root_path = "/" + getContentFolderPath(to.getPath());
          wci.moveInto(cm.getFolder(store.normalizePath(root_path)));
      } catch (ContentException ce) {
          LOG.error(ce);
      }
  }
  
  private void moveAlternate(MetaStoreDocument doc, MetaStoreFolder to) {
    byte[] data = doc.getData();
    if (data != null) {
      MetaStoreDocument newDoc = to.createDocument(doc.getName());
      newDoc.setType(doc.getType());
      newDoc.setContents(data);
      copyProperties(doc, newDoc);
      newDoc.update();
    }
    doc.delete();
  }
  
  /**
   * Date and Integer values keep their type; any other value is stored as its toString().
   */
  private void copyProperties(MetaStoreDocument source, MetaStoreDocument target) {
    Hashtable ht = source.getPropertiesHash();
    String name = null;
    Object value = null;
    Iterator iter = ht.keySet().iterator();
    while (iter.hasNext()) {
      name = iter.next().toString();
      value = ht.get(name);
      if (value instanceof Date) {
        target.setDateProperty(name, (Date) value);
      } else if (value instanceof Integer) {
        target.setIntegerProperty(name, ((Integer)value).intValue());
      } else {
        target.setStringProperty(name, value.toString());
      }
    }
  }
  
  /**
   * Copy a document to another folder.
   * 
   */
  public void copy(MetaStoreFolder from, String path, MetaStoreFolder to) {
    // semantics of copy is to copy a document into a folder (as opposed to move)
    
    // don't copy a document into its own folder
    if (from != null && to != null && from.getPath().equals(to.getPath())) 
        return;
    
    User adminUser = null;
    // since CM docs are not free-floating, we have to get the folder and then
    // ask it to get the document and copy it
    adminUser = getSuperUser();
    try {
        // Content errors here are logged, not thrown.
        com.ixrotia.contentmanagement.ContentManager cm = 
            com.ixrotia.contentmanagement.ContentManager.getContentManager(adminUser);
        
        String root_path = getContentFolderPath(from.getPath());
        root_path += "/" + path;
        root_path = store.normalizePath(root_path);
        Document doc = cm.getDocument(root_path);
        
        root_path = getContentFolderPath(to.getPath());
        root_path = store.normalizePath(root_path);
        doc.copyInto(cm.getFolder(root_path));
    } catch (ContentException ce) {
        LOG.error(ce);
    }
  }
  
  
  //************************************
  //*** Specialized, but standard globally used methods
  //************************************
  
  /**
   * Exports a public URL to the document. If document is
   * alias then URL is returned, else URL is a pointer to 
   * the <b>ContentDocument</b> servlet (which services requests
   * in real-time). If "portal.contentservlet.url" is not set, method
   * returns null. Typically this value is set to something like
   * http://&lt;host&gt:&lt;port&gt/&lt;webapp&gt/servlet/ContentDocument
   * 
   * In the case of requests for the ContentDocument servlet, the HTTP request
   * URL will look somthing like &lt;host&gt/&lt;...&gt;/path_to_content&lt;doc_name&gt.
   */
  public String exportPublicURL(MetaStoreDocument doc) {
    // Alias documents return the alias URL directly, with no servlet URL or encoding.
    if (ALIAS_MIME_TYPE.equals(doc.getType()))
        return ((DocumentAlias) doc.getObject()).getURL();
    
    String servletURL = System.getProperty("portal.contentservlet.url");
    if (StringUtils.isEmpty(servletURL)) return null;
    String path = getContentFolderPath(doc.getFolder().getPath());
    path += doc.getName();
    // The path is encoded twice, so escapes from the first pass are escaped again. Slashes stay
    // literal after both passes.
    path = ContentManager.encodePath(ContentManager.encodePath(path));
    if (servletURL.endsWith("/")) {
      if (path.startsWith("/")) {
        return servletURL + path.substring(1);
      } else {
        return servletURL + path;
      }
    } else {
      if (path.startsWith("/")) {
        return servletURL + path;
      } else {
        return servletURL + "/" + path;
      }
    }
  }
  
  private static String encodePath(String path){
      // Encodes the whole path, then turns every encoded slash back into "/" so the separators
      // survive.
      String encodedPath = WebUtils.encodeURL(path);
      String escapedSlash = WebUtils.encodeURL("/");
      int pos;
      while ((pos = encodedPath.indexOf(escapedSlash)) != -1) {
          encodedPath = encodedPath.substring(0, pos) + '/' + encodedPath.substring(pos + escapedSlash.length());
      }
      return encodedPath;
  }

  
  /**
   * Same as exportPublicURL but appends the user_key 
   * so that request by any means will service document without
   * further login.
   */
  public String exportURLWithUserKey(MetaStoreDocument doc, String user_key) {
    if (ALIAS_MIME_TYPE.equals(doc.getType())) {
      DocumentAlias alias = (DocumentAlias) doc.getObject();
      return (alias == null) ? "" : alias.getURL();
    }
    
    String publicURL = exportPublicURL(doc);
    if (publicURL == null) return null;
    publicURL += "?user_key="+user_key;
    
    return publicURL;
  }
  
  
  /**
   * A cover for URLKey with authorization for a particular user.
   */
  public String exportURLforUser(MetaStoreDocument doc, User user) {
    if (ALIAS_MIME_TYPE.equals(doc.getType())) {
      DocumentAlias alias = (DocumentAlias) doc.getObject();
      return (alias == null) ? "" : alias.getURL();
    }
    
    String user_key = UserKeyManager.getDefaultUserKeyManager().getUniqueUserKey(user, 15);
    return exportURLWithUserKey(doc, user_key);
  }
  
  /**
   * A cover for URLKey with admin authorization.
   */
  public String exportURLforAdmin(MetaStoreDocument doc) {
    String user_key = UserKeyManager.getDefaultUserKeyManager().getSingleUseAdminKey();
    return exportURLWithUserKey(doc, user_key);
  }
  
  /**
   * Returns the public URL of the document; the user id is not used.
   */
  public String exportURLforUser(MetaStoreDocument doc, int user_id) {
    return exportPublicURL(doc);
  }
  
  public String exportURLforGroup(MetaStoreDocument doc, UserGroup group) {
    return exportPublicURL(doc);
  }
  
  /**
   * Returns the public URL of the document; the group id is not used.
   */
  public String exportURLforGroup(MetaStoreDocument doc, int group_id) {
    return exportPublicURL(doc);
  }
  
  public Element getTree(String path) {
    return getFolder(path).getTree(DOMUtils.createDocument(), true, true, false, true, false, false, this.root_path);
  }
  
  public Element getTree(String path, boolean case_insensitive) {
    return getFolder(path).getTree(DOMUtils.createDocument(), case_insensitive, true, false, true, false, false, this.root_path);
  }
  
  public Element getTree(String path, org.w3c.dom.Document doc, boolean case_insensitive, boolean only_visible, boolean which_tree, User user) {
    return getFolder(path).getTree(doc, case_insensitive, true, false, true, false, false, this.root_path);
  }
  
  public static String[] getStandardProperties() {
    return Constants.standardProperties;
  }
  
  public boolean isStandardProperty(String name) {
    return Constants.standardPropList.contains(name);
  }
  
  public static String[] getHiddenProperties() { return Constants.hidden_properties; }
  public boolean isHiddenProperty(String property_name) {
    return Constants.hiddenPropList.contains(property_name);
  }
  
  public static String[] getCustomProperties(MetaStoreDocument document) {
    String[] toIgnore = getStandardProperties();
    String[] ignores2 = getHiddenProperties();
    String[] properties = document.getProperties();
    Vector names = new Vector();
    for (int i = 0; i < properties.length; i++) {
      String s = properties[i];
      // Standard and hidden names are matched ignoring case, and the remaining names are sorted.
      if (!StringUtils.matchInArrayIgnoreCase(s, ignores2) && !StringUtils.matchInArrayIgnoreCase(s, toIgnore)) {
        names.addElement(properties[i]);
      }
    }
    StringUtils.sortOnKey(names);
    properties = StringUtils.getArray(names);
    return properties;
  }
  
  /**
   * Return property as Date, by default return now().
   * 
   * @param property_name property for this date
   */
  public static Date getDateProperty(MetaStoreDocument doc, String property_name) {
    return getDateProperty(doc, property_name, System.currentTimeMillis());
  }
  
  /**
   * Return property as a Date present in document. If property is not set return date.
   * 
   * @param property_name property for this date
   * @param default_date if date is not set for property return this date as default
   */
  public static Date getDateProperty(MetaStoreDocument doc, String property_name, Date default_date) {
    return getDateProperty(doc, property_name, default_date.getTime());
  }
  
  /**
   * Return property as a Date present in document. If property is not set return date.
   * 
   * @param property_name property for this date
   * @param default_date_in_millis if date is not set for property return this date as default
   */
  public static Date getDateProperty(MetaStoreDocument doc, String property_name, long default_date_in_millis) {
    String value = doc.getProperty(property_name);
    // Values are milliseconds as a decimal string. An empty value, or one that parses to 0, gives
    // the default, so a stored "0" reads back as the default.
    if (StringUtils.isEmpty(value)) return new Date(default_date_in_millis);
    
    long time = StringUtils.getLong(value);
    if (time == 0) {
      time = default_date_in_millis;
    }
    return new Date(time);
  }
  
  /**
   * Sets a date property as string equivalent of date in milliseconds.
   * 
   * @param property_name one of the standard properties
   */
  public static void setDateProperty(MetaStoreDocument doc, String property_name, long date_in_millis) {
    // Stored as decimal milliseconds; 1000 becomes "1000".
    doc.setProperty(property_name, date_in_millis + "");
  }
  
  /**
   * Sets a date property as string equivalent of date in milliseconds.
   * 
   * @param property_name one of the standard properties
   */
  public static void setDateProperty(MetaStoreDocument doc, String property_name, Date date) {
    setDateProperty(doc, property_name, date.getTime());
  }
  
  /**
   * Returns true if document contains characters.
   * 
   */
  public boolean isTextType(MetaStoreDocument doc) {
    String media_mime = doc.getType();
    // Substring matches on the MIME type, so "application/xhtml+xml" counts through "xml" and
    // "application/javascript" through "javascript".
    if (StringUtils.contains(media_mime, "text")) {
      return true;
    } else if (StringUtils.contains(media_mime, "xml")) {
      return true;
    } else if (StringUtils.contains(media_mime, "html")) {
      return true;
    } else if (StringUtils.contains(media_mime, "rdf")) {
      return true;
    } else if (StringUtils.contains(media_mime, "rss")) {
      return true;
    } else if (StringUtils.contains(media_mime, "javascript")) {
      return true;
    }
    return false;
  }
  
  public static String getDocumentNameFromPath(String path) {
    // "a/b/c.txt" gives "c.txt"; a path with no slash is returned whole.
    if (path.lastIndexOf('/') < 0)
      return path;
    return path.substring(path.lastIndexOf('/') + 1);
  }
  
  public static String getFolderNameFromPath(String path) {
    // "/a/b.txt" gives "/a". "/a.txt" and "a.txt" both give "/", because the slash is at 0 or
    // absent.
    if (path.lastIndexOf('/') <= 0)
      return "/";
    return path.substring(0, path.lastIndexOf('/') );
  }
  
  /**
   * Tests if a folder exists under the content root.
   * 
   */
  public boolean folderExists(String path) {
    // Not normalized, so path needs a leading "/" to join the default root as "/content/...".
    return store.pathExists(root_path+path);
  }
  
  private static class FolderPermissionCatalogFinder implements PermissionCatalogFinder {
    static final long serialVersionUID = 1l;
    public PermissionCatalog getCatalog() {
      return getFolderPermissionCatalog();
    }
  }
  
  
  private void initBroadcaster() {
    // Every instance registers itself as a listener for the clear-cache event.
    broadcaster = (Broadcaster)ServiceManager.getServiceManager("broadcaster").getDefaultService();
      broadcaster.addListener(BROADCAST_CLEAR_CACHE, this);
  }
  
  public void broadcastReceived(BroadcastEvent event) {
      // Any failure, including an event that is not a NoArgEvent, is ignored.
      try{
          NoArgEvent el = (NoArgEvent)event;  
          if (el.getEventType().equals(BROADCAST_CLEAR_CACHE)) 
          store.clearCache();
      } catch(Exception e){
          //do nothing
      }
  }  
  
  public void clearCache(){ 
      try{
          // Clears the local cache first, then sends the event so listeners clear theirs. Failures
          // are ignored.
          store.clearCache();
          broadcaster.send(new NoArgEvent(BROADCAST_CLEAR_CACHE));
      } catch(Exception e){
          //do nothing
      }
  }
  
  private String getDocumentTitle(MetaStoreDocument doc, String uniform_path) {
      String title = doc.getTitle();
      if (title == null || title.trim().length() == 0) {
          title = ContentUtils.getDocumentTitleFromURL(uniform_path);
      }
      return title;
  }
  
  /**
   * Reset the content indexing for all documents under a given folder
   * @param contentFolder the MetaStore folder of the content
   */
  public void indexDocuments(MetaStoreFolder contentFolder) {
    this.indexDocuments(contentFolder, null);
  }
  
  /**
   * Reset the content indexing for all documents under a given folder in a given stage
   * @param contentFolder the MetaStore folder of the content
   * @param stageID ID of the stage to restrict indexing to (ignored if null)
   */
  public void indexDocuments(MetaStoreFolder contentFolder, String stageID) {
      // The admin user is needed both for the ContentManager check and for the connector context.
      // Each missing piece ends the call with a log entry, not an exception.
      User adminUser = ContentManager.getSuperUser();
      if (adminUser == null) {
          LOG.error("ContentManager.indexDocuments(): Unable to get admin user");
          return;
      }
      
      // bail out if no content manager is available for the admin user
      try {
          com.ixrotia.contentmanagement.ContentManager.getContentManager(adminUser);
      } catch (ContentException e) {
          LOG.error("ContentManager.indexDocuments(): Unable to get ContentManager", e);
          return;
      }
      
      MetaStoreCMConnector connector = getMatchingConnector(contentFolder);
      if (connector == null) {
          ContentManager.LOG.debug("ContentManager.indexDocuments(): No MetaStore connector folder mounted to MetaStore folder '" + contentFolder.getPath() + "'");
          return;
      }
      String relativePath = com.ixrotia.contentmanagement.ContentUtils.normalizePath(getContentFolderPath(contentFolder.getPath()), false);
      // Gives the folder's path relative to the connector root by cutting the connector root's
      // normalized length from the front. An exact match leaves "", which becomes "/".
      relativePath = relativePath.substring(com.ixrotia.contentmanagement.ContentUtils.normalizePath(connector.getRootPath(), false).length());
      if ("".equals(relativePath)) {
        relativePath = "/";
      }
      
      ConnectorContext context = connector.createContext(adminUser);
      try{
          Collection documents = connector.getFolder(context, relativePath).getAllDocuments(context);
          
          for (Iterator i = documents.iterator(); i.hasNext();) {
              MetaStoreCMDocument doc = (MetaStoreCMDocument) i.next();
              // With stageID null every document is indexed. A document that fails to index is
              // logged and the loop goes on.
              if (stageID == null || stageID.equals(doc.getWorkflowStage(context).getID())) {
                  try {
                      doc.index(context, IndexingFactory.INDEX_REMOTE_TAKES_PRECEDENCE);
                  } catch (IndexingException e) {
                      LOG.error("ContentManager.indexDocuments(): Unable to index document \"" + doc.getName() + "\"", e);
                  }
              }
          }
      } catch(ContentException ce){
          LOG.error("ContentManager.indexDocuments(): Unable to get MetaStoreCMFolder: \"" + getContentFolderPath(contentFolder.getPath()) + "\"", ce);
      }
  }
  
  private MetaStoreCMConnector getMatchingConnector(MetaStoreFolder contentFolder) {
    MetaStoreCMConnector connector = null;
    // Prefers the "meta" connector when its root is a prefix of the folder's content path.
    // Otherwise it takes the first MetaStoreCMConnector, in service id order, whose root is a
    // prefix. Returns null if none matches. Both paths are normalized to end with "/", so a root
    // "news" does not match "newsletter".
    String contentPath = com.ixrotia.contentmanagement.ContentUtils.normalizePath(getContentFolderPath(contentFolder.getPath()), false);
    Object defaultConnectorId = null;
    ServiceManager connectorServicesManager = ServiceManager.getServiceManager("contentmanagementconnector");
    String[] ids = connectorServicesManager.getServices();
    
    // first, check the "meta" connector
    if (ArrayUtils.contains(ids, "meta")) {
      Object connectorService = connectorServicesManager.getServiceByID("meta");
      if ((connectorService instanceof MetaStoreCMConnector)) {
        connector = (MetaStoreCMConnector) connectorService;
        if (!contentPath.startsWith(com.ixrotia.contentmanagement.ContentUtils.normalizePath(connector.getRootPath(), false))) {
          connector = null;
        }
      }
    }
    
    // if a matching connector was not found for the context root, then do a "normal" search for matching connector
    if (connector == null) {
      int i = 0;
      for (i = 0; i < ids.length; i++) {
        Object connectorService = connectorServicesManager.getServiceByID(ids[i]);
        if ((connectorService instanceof MetaStoreCMConnector)) {
          connector = (MetaStoreCMConnector) connectorService;
          if (contentPath.startsWith(com.ixrotia.contentmanagement.ContentUtils.normalizePath(connector.getRootPath(), false))) {
            break;
          } else {
            connector = null;
          }
        }
      }
    }
    
    return connector;
  }
  
  
  /**
   * Get the User instance for the super user (needed to create Content Manager)
   */
  private static User getSuperUser() {
    User superUser = null;
    try {
      // The super user is the first user id of the admin system group. The result is null when the
      // group is missing or empty, or when the lookup throws PersistificationException, which is
      // logged.
      UserGroup adminGroup = ((SystemUserGroupManager)com.ixrotia.users.system.SystemUserGroupManager.getDefaultSystemUserGroupManager()).getAdminSystemUserGroup();
      if (adminGroup != null) {
        int[] userIDs = adminGroup.getUserIDs();
        if ((userIDs != null) && (userIDs.length > 0)) {
          int superUserId = userIDs[0];
          User theUser = UserManager.getDefaultUserManager().getUserFromID(superUserId);
          superUser = theUser;
        }
      }
    } catch (PersistificationException e) {
      LOG.error("ContentManager.getSuperUser(): Unable to obtain admin user", e);
    }
    
    return superUser;
  }

  static ContentFolder lazyWrap( MetaStoreFolder folder ) {
    // Null and already wrapped folders come back unchanged, so wrapping twice never nests.
    return (folder == null || folder instanceof ContentFolder) ? (ContentFolder)folder : new ContentFolder(folder);
  }
  
  static MetaStoreFolder[] lazyWrap( MetaStoreFolder[] folders ) {
    // A ContentFolder[] array is returned itself; any other array is copied into a new
    // ContentFolder[] with each element wrapped.
    if (folders == null || folders instanceof ContentFolder[])
      return (ContentFolder[])folders;
    
    ContentFolder[] newFolders = new ContentFolder[folders.length];
    for (int i = 0; i < folders.length; ++i)
      newFolders[i] = lazyWrap(folders[i]);
    return newFolders;
  }

  static ContentDocument lazyWrap( MetaStoreDocument doc ) {
    return (doc == null || doc instanceof ContentDocument) ? (ContentDocument)doc : new ContentDocument(doc);
  }
  
  static ContentDocument[] lazyWrap( MetaStoreDocument[] docs ) {
    // A ContentDocument[] array is returned itself; any other array is copied with each element
    // wrapped.
    if (docs == null || docs instanceof ContentDocument[])
      return (ContentDocument[])docs;
    
    ContentDocument[] newDocs = new ContentDocument[docs.length];
    for (int i = 0; i < docs.length; ++i)
      newDocs[i] = lazyWrap(docs[i]);
    return newDocs;
  }

  static Class contentManagerClass;
  
  static Class loadClass( String className ) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
