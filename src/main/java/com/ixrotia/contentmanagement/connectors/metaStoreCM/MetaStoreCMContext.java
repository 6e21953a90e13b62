package com.ixrotia.contentmanagement.connectors.metaStoreCM;

import com.ixrotia.common.OrderedHashtable;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.permission.PermissionContext;
import com.ixrotia.user.User;

import java.util.HashSet;
import java.util.Hashtable;

/**
 * Per-user state for one connector. Workflow and permission data are cached by folder path for the
 * lifetime of this context, with nothing that invalidates them. Because each context has its own
 * caches, one user's permissions are never shared with another user.
 */
public class MetaStoreCMContext implements ConnectorContext
{

  /**
   * Hashtable of workflow stages for each folder
   */
  private Hashtable stagesCache;
  
  /**
   * Hashtable of workflow rules for each folder
   */
  private Hashtable rulesCache;
  
  /**
   * Hashtable of permission contexts for each folder
   */
  private Hashtable permissionsCache;
  
  /**
   * HashSet of new, in-work documents that belong to this user
   */
  private HashSet newDocs;
  
  /** <b>INHERITED COMMENT</b>
   * 
   * Credentials for content store access.
   */
  private com.ixrotia.users.User legacyUser;
  private com.ixrotia.user.User userEntity;
  private MetaStoreCMConnector connector;
  
  /** <b>INHERITED COMMENT</b>
   * 
   * Returns the connector that created this context.
   */
  public MetaStoreCMConnector getConnector()
  {
    return connector;
  }

  /** <b>INHERITED COMMENT</b>
   * 
   * Returns the user for this context that can be used against the content
   * store. The content manager is provided for legacy compatibility and may
   * return null in some cases.
   */
  public com.ixrotia.users.User getUser()
  {
    // Builds the legacy user from the user entity the first time it is needed, and keeps it after
    // that. Returns null only when neither form was given.
    if(legacyUser == null && userEntity != null)
    {
      legacyUser = EntityUtils.getUserFromUserEntity(userEntity);
    }
    return legacyUser;
  }
  
  /** <b>INHERITED COMMENT</b>
   * 
   * Returns the user entity for this context that can be used against the content
   * store. The content manager is provided for legacy compatibility and may
   * return null in some cases.
   */
  public User getUserEntity()
  {
    // The reverse conversion, also done lazily and cached.
    if(userEntity == null && legacyUser != null)
    {
      userEntity = EntityUtils.getUserEntityFromUser(legacyUser);
    }
    return userEntity;
  }

  public void close()
  {
    // Only the legacy user is cleared. If a user entity exists, a later getUser rebuilds the
    // legacy user from it.
    legacyUser = null;
    return;
  }

  /**
   * Cache workflow stages data for a folder, keyed by folder path
   * @param folder
   * @return workflow stages
   */
  OrderedHashtable getWorkflowStages(MetaStoreFolder folder)
  {
    // The folder path is the key, so two folder objects with the same path share one entry.
    OrderedHashtable stages = (OrderedHashtable)stagesCache.get(folder.getPath());
    if(stages == null)
    {
      stages = MetaStoreCMTools.legacyContentManager.getWorkflowStages(folder);
      // Hashtable rejects null keys and values. A null path or null stages therefore throws
      // NullPointerException here instead of being cached.
      stagesCache.put(folder.getPath(), stages);
    }
    return stages;
  }
  
  
   /**
   * Cache workflow rules data for a folder, keyed by folder path
   * @param folder
   * @return workflow rules
   */
  OrderedHashtable getWorkflowRules(MetaStoreFolder folder)
  {
    OrderedHashtable rules = (OrderedHashtable)rulesCache.get(folder.getPath());
    if(rules == null)
    {
      rules = MetaStoreCMTools.legacyContentManager.getWorkflowRules(folder);
      rulesCache.put(folder.getPath(), rules);
    }
    return rules;
  }
  
  
   /**
   * Cache file permissions data for a folder, keyed by folder path
   * @param folder
   * @return folder permission context
   */
  PermissionContext getFolderPermissions(MetaStoreFolder folder)
  {
    // Follows the same pattern as the stage and rule caches, and the same null rule applies when
    // the result is stored.
    PermissionContext permissions = (PermissionContext)permissionsCache.get(folder.getPath());
    if(permissions == null)
    {
      permissions = MetaStoreCMTools.legacyContentManager.getFolderPermissionContext(folder);
      permissionsCache.put(folder.getPath(), permissions);
    }
    return permissions;
  }
  
  
  boolean isNewDoc(MetaStoreCMDocument doc)
  {
    // Documents are matched by full name, so a document added once stays new for the rest of this
    // context's life.
    return newDocs.contains(doc.getFullName());
  }
 
  
  void addNewDoc(MetaStoreCMDocument doc)
  {
    newDocs.add(doc.getFullName());
  }
  
  
  /**
   * Creates a new MetaStoreCMContext, initializes caching objects
   *
   */
  public MetaStoreCMContext(MetaStoreCMConnector connector, com.ixrotia.users.User user) 
  {
    // The caches are created before any use, because the getters dereference them without checking
    // for null.
    this.stagesCache = new Hashtable();
    this.rulesCache = new Hashtable();
    this.permissionsCache = new Hashtable();
    this.newDocs = new HashSet();

    this.connector = connector;
    this.legacyUser = user;
  }

  /**
   * Starts from the user entity. The legacy user is derived when getUser is called.
   */
  public MetaStoreCMContext(MetaStoreCMConnector connector, User user) 
  {
    this.stagesCache = new Hashtable();
    this.rulesCache = new Hashtable();
    this.permissionsCache = new Hashtable();
    this.newDocs = new HashSet();

    this.connector = connector;
    this.userEntity = user;
  }
}
