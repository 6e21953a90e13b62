/*
 * Stores and loads per-object permission contexts either in a SQL Permission table or in the
 * authorization system, choosing the store by whether the object type and ID resolve to a
 * Permissionable through getPermissionable. On the table path, each row holds one group ID and a
 * hex bitmask whose bit i means the catalog item at index i is granted, and saving rebuilds these
 * masks and updates or inserts one row per group in a single transaction. On the authorization
 * path, each catalog permission is mapped to an authorization permission and synced by granting
 * and revoking the everyone principal and each user group, and loading reads those principals
 * back. The connection pool is resolved once and shared by all table methods, and each borrowed
 * connection is handed back as good or bad. Deletes are routed to the same store that the object
 * or group maps to.
 */
package com.ixrotia.permission.sql;

import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.PermissionCollection;
import com.ixrotia.authorization.PermissionList;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.Principal;
import com.ixrotia.authorization.PrincipalSet;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.page.PageManager;
import com.ixrotia.permission.GenericPermission;
import com.ixrotia.permission.Permission;
import com.ixrotia.permission.PermissionCatalog;
import com.ixrotia.permission.PermissionCatalogItem;
import com.ixrotia.permission.PermissionContext;
import com.ixrotia.permission.PermissionsManager;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanManager;
import com.ixrotia.template.Template;
import com.ixrotia.template.TemplateManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanRegistry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This is an implementation of the {@link com.ixrotia.permission.PermissionsManager} class. The permissions are stored in a SQL database.
 *
 * @see com.ixrotia.permission.PermissionsManager
 * @see com.ixrotia.jdbc.ConnectionPool
 * @see com.ixrotia.jdbc.ConnectionPoolManager
 */
public class SQLPermissionsManager extends PermissionsManager {

  /**
   * The class object is cached in sqlPermissionsManagerClass on first use; classForName turns a
   * missing class into NoClassDefFoundError, so a failure here fails class initialization.
   */
  private final static LogWrapper LOG = new LogWrapper((SQLPermissionsManager.sqlPermissionsManagerClass == null) ? (SQLPermissionsManager.sqlPermissionsManagerClass = classForName("com.ixrotia.permission.sql.SQLPermissionsManager")) : SQLPermissionsManager.sqlPermissionsManagerClass, "com.ixrotia.permission.sql");
  /**
   * Set lazily by getConnection; returnConnection reads it without a null check, so it may only be
   * called for connections that getConnection handed out.
   */
  private ConnectionPool connectionPool;
  /**
   * Both context getters reject an objectType or objectID longer than this before any lookup or
   * query, by throwing IllegalArgumentException.
   */
  private static final int MAX_FIELD_LENGTH = 128;
  private UIDRegistry uidRegistry = UIDRegistry.getInstance();
  private AuthorizationManager authorizationManager = AuthorizationManager.getAuthorizationManager();

  /***
   * @param rs A result set from the Permission table
   * @param context A vanilla context which will be modified
   * @return a PermissionContext which Represents the permssions from a result set
   * @exception SQLException
   */

  private SQLPermissionContext appendToContextFromResultSet(ResultSet rs, SQLPermissionContext context) throws SQLException {
    // Stays false unless some row belongs to the everyone group; when false, the catalog defaults
    // are applied after the rows are read.
    boolean everyoneFound = false;

    //Start by defaulting PermissionContext
    PermissionCatalog catalog = context.getCatalog();
    // Clears the everyone flag on every item first, because the row loop and initializeEveryone
    // only ever set it to true.
    PermissionCatalogItem[] items = catalog.getItems();
    for (int i = 0; ((items != null) && (i < items.length)); i++) { //Loop through all items in catalog
      PermissionCatalogItem item = items[i]; //Grabe ith item
      Permission permission = context.getPermission(item.getID()); //Grab permission for that item
      permission.setEveryonePermitted(false); //Initialize to false
    }
    while (rs.next()) { //Loop through all rows in result set
      String permissionField = rs.getString("permission_field").trim(); //grab permission field
      // The field is parsed as base 16, so "5" becomes 5 (binary 101), which grants catalog items
      // 0 and 2; text that is not hex throws NumberFormatException, which is not caught in this
      // method.
      long permField = Long.valueOf(permissionField, 16).longValue(); //Convert from Hex
      String groupID = rs.getString("group_id").trim(); //Grab group ID

      //Check if group is special one which identifies everyone_group
      if ("epi:everyone_group".equals(groupID) == true) {
        everyoneFound = true; //Indicate we found said group
      }
      items = catalog.getItems(); //Re-grab catalog items
      for (int i = 0; ((items != null) && (i < items.length)); i++) { //Loop over all catalogue items
        PermissionCatalogItem item = items[i]; //Grab ith items
        Permission permission = context.getPermission(item.getID()); //Grab permission for this item
        // The bit is taken from the item's position in the catalog array, so reordering the
        // catalog changes which stored bit maps to which permission. For example, i = 2 gives 4.
        long bit = 1 << i; //Bit position of this permission based on which permission number this is
        if ((permField & bit) == bit) { // If group has this permission for this PermissionContext
          if ("epi:everyone_group".equals(groupID) == true) {
            permission.setEveryonePermitted(true); //Indicate everyone group has this permission
          } else {
            // Any group ID other than the everyone marker must be a decimal integer, or
            // Integer.valueOf throws NumberFormatException.
            permission.addGroup(Integer.valueOf(groupID)); //Add this group to have permissions
          }
        }
      }
    }
    // An object with no rows at all, or with rows only for real groups, gets the catalog's default
    // everyone permissions instead of none.
    if (everyoneFound == false) {
      initializeEveryone(context);
    }
    return context;
  } //appendToContextFromResultSet

  /**
   * Only sets the flag on items whose getDefault is true; it never clears a flag, so callers must
   * reset the flags first.
   */
  private void initializeEveryone(PermissionContext context) {
    PermissionCatalog catalog = context.getCatalog();
    PermissionCatalogItem[] items = catalog.getItems();
    for (int i = 0; ((items != null) && (i < items.length)); i++) {
      PermissionCatalogItem item = items[i];
      if (item.getDefault() == true) {
        Permission permission = context.getPermission(item.getID());
        permission.setEveryonePermitted(true);
      }
    }
  }

  /**
   * @return A connection to a SQL database.
   */
  protected Connection getConnection() {
    // if no connection pool is set yet, look up the configured pool or the default pool
    if (this.connectionPool == null) {
      // The pool is looked up once and kept; "default" in any case, or an empty value, selects the
      // default pool.
      String pool = System.getProperty("sqlpermission.connectionpool", "default");
      if (pool.equalsIgnoreCase("default") || pool.length() == 0) {
        this.connectionPool = ConnectionPoolManager.getDefaultPool();
      } else {
        this.connectionPool = ConnectionPoolManager.getPool(pool);
      }
    }

    // get a connection from the pool
    try {
      // On a timeout or SQL error the error is logged and null is returned; every caller turns
      // null into a "No connection available" SQLException.
      return this.connectionPool.getConnection();
    }
    catch (TimeoutException e) {
      LOG.error("SQLTemplateManager: system too busy for connection: " + e);
    }
    catch (SQLException e) {
      LOG.error("SQLTemplateManager: error getting connection: " + e);
    }
    return null;
  }

  /**
   * Return a connection to the manager's connection pool.
   *
   * @param conn The connection to return to the pool.
   * @param goodConnection If true, the connection is returned as a good connection; if false, it is returned as a bad connection.
   */
  protected void returnConnection(Connection conn, boolean goodConnection) {
    // A failed connection goes back through returnBadConnection, so the pool is told which
    // connections had errors.
    if (goodConnection)
      this.connectionPool.returnConnection(conn);
    else
      this.connectionPool.returnBadConnection(conn);
  }

  /**
   * Reads the table rows for one object into a fresh context. On an SQL error the error is logged
   * and the context is still returned, but then neither the rows nor the everyone defaults have
   * been applied.
   */
  public PermissionContext getPermissionContextFromPermissionTable(PermissionCatalog catalog, String objectType, String objectID)  throws IllegalArgumentException {

    // Disallow these attributes to be storing a value too long for the table
    if (objectType.length() > MAX_FIELD_LENGTH){
    	throw new IllegalArgumentException("Argument 'objectType' length exceeds maximum length allowed (" + MAX_FIELD_LENGTH + " characters)");
    }
    if (objectID.length() > MAX_FIELD_LENGTH){
    	throw new IllegalArgumentException("Argument 'objectID' length exceeds maximum length allowed (" + MAX_FIELD_LENGTH + " characters)");
    }

     SQLPermissionContext context = new SQLPermissionContext(catalog, objectType, objectID);
     Connection con = null;
     PreparedStatement loadPerms = null;
     boolean goodConnection = true;
     try {
       con = getConnection();
       if (con == null) {
         throw new SQLException("No connection available");
       }
       String sql = "select permission_field, group_id from Permission where object_id = ? AND object_type = ?";

       // Parameter order follows the placeholders: objectID first, then objectType.
       loadPerms = con.prepareStatement(sql);
       loadPerms.setString(1, objectID);
       loadPerms.setString(2, objectType);
       context = appendToContextFromResultSet(loadPerms.executeQuery(), context);
       loadPerms.close();
     } catch (SQLException e) {
       // Marks the connection so the finally block returns it as bad.
       goodConnection = false;
       LOG.error("SQLPermissionsManager: loading permissions", e);
     } finally {
       if (loadPerms != null) {
         DBManagerUtils.closeStatement(loadPerms);
       }
       if (con != null) {
         returnConnection(con, goodConnection);
       }
     }

     // Every item is marked initialized, even when loading failed.
     PermissionCatalogItem[] items = context.getCatalog().getItems();
     for (int i = 0; ((items != null) && (i < items.length)); i++) {
       PermissionCatalogItem item = items[i];
       Permission permission = context.getPermission(item.getID());
       ((GenericPermission)permission).setInitialized();
     }
     return context;

   }

   /**
    * Loads from the authorization system when the object resolves to a Permissionable, and
    * otherwise from the Permission table.
    */
   public PermissionContext getPermissionContext(PermissionCatalog catalog, String objectType, String objectID) throws IllegalArgumentException {

	 // Disallow these attributes to be storing a value too long for the table
	 if (objectType.length() > MAX_FIELD_LENGTH){
		 throw new IllegalArgumentException("Argument 'objectType' length exceeds maximum length allowed (" + MAX_FIELD_LENGTH + " characters)");
	 }
	 if (objectID.length() > MAX_FIELD_LENGTH){
		 throw new IllegalArgumentException("Argument 'objectID' length exceeds maximum length allowed (" + MAX_FIELD_LENGTH + " characters)");
	 }

     SQLPermissionContext context = new SQLPermissionContext(catalog, objectType, objectID);
     // When nothing resolves, the context built above is discarded and the table path builds its
     // own.
     Permissionable p = this.getPermissionable(objectType,objectID);
     if (p == null)
       return getPermissionContextFromPermissionTable(catalog, objectType, objectID);

     // Stored on the context because getAuthorizationPermission and the read and write helpers
     // take the Permissionable from it.
     context.setPermissionable(p);

     //Set context from the authorization system
     PermissionCatalogItem[] items = context.getCatalog().getItems();
     for (int i = 0; ((items != null) && (i < items.length)); i++) {
       Permission permission = context.getPermission(items[i].getID());
       // Cleared because readPermissionFromAuthorization only sets the flag when it sees the
       // everyone principal.
       permission.setEveryonePermitted(false); //Initialize to false
       //Skip these permission / object type combinations

       if ((permission.getID().equals("sys.admn.set_default_style") && context.getObjectType().equals("epi:usergroup:epi")) || (permission.getID().equals("sys.admn.add_users") && context.getObjectType().equals("epi:system_permission:epi")) || (permission.getID().equals("sys.user_minimize") && context.getObjectType().equals("epi:portalbean:epi"))) {
         continue;
       }
       readPermissionFromAuthorization(context, (GenericPermission)permission);
     }
     //set initialized for all permissions on this context
     for (int i = 0; ((items != null) && (i < items.length)); i++) {
       Permission permission = context.getPermission(items[i].getID());
       ((GenericPermission)permission).setInitialized();
     }
     return context;
   }

   /**
    * Expects an SQLPermissionContext, or the cast throws ClassCastException. It reuses the
    * Permissionable cached by a load and looks it up again only if none was cached.
    */
   public void savePermissionContext(PermissionContext context) {
     SQLPermissionContext sqlcontext = (SQLPermissionContext)context;
     Permissionable p = sqlcontext.getPermissionable();
     if (p == null)
       p = this.getPermissionable(context.getObjectType(), context.getObjectID());
     if (p == null) {
       // Objects that do not resolve are saved as table rows instead.
       savePermissionContextToPermissionTable(context);
       return;
     }
     sqlcontext.setPermissionable(p);
     PermissionCatalogItem[] items = context.getCatalog().getItems();
     for (int i = 0; ((items != null) && (i < items.length)); i++) {
       PermissionCatalogItem item = items[i];
       Permission permission = context.getPermission(item.getID());
       //Skip these permission / object type combinations
       if ((permission.getID().equals("sys.admn.set_default_style") && context.getObjectType().equals("epi:usergroup:epi")) || (permission.getID().equals("sys.admn.add_users") && context.getObjectType().equals("epi:system_permission:epi")) || (permission.getID().equals("sys.user_minimize") && context.getObjectType().equals("epi:portalbean:epi"))) {
         continue;
       }
       writePermissionToAuthorization(sqlcontext, (GenericPermission)permission);
       LOG.debug("[SQLPermissionManager]Wrote the permission " + permission.getID() + " to the authorization system");
     }
     LOG.debug("[SQLPermissionManager]Wrote the permissioncontext [" + context.getObjectType() + "," + context.getObjectID() + "] to the authorization system permissionable [" + p.getUIDType() + "," + p.getUID() + "]");

   }


  /**
   * The caller supplies the target Permissionable, so no lookup is done and there is no fallback
   * to the table.
   */
  public void savePermissionContext(PermissionContext context, Permissionable p) {
    SQLPermissionContext sqlcontext = (SQLPermissionContext)context;
    sqlcontext.setPermissionable(p);
    PermissionCatalogItem[] items = context.getCatalog().getItems();
    for (int i = 0; ((items != null) && (i < items.length)); i++) {
      PermissionCatalogItem item = items[i];
      Permission permission = context.getPermission(item.getID());
      //Skip these permission / object type combinations
      if ((permission.getID().equals("sys.admn.set_default_style") && context.getObjectType().equals("epi:usergroup:epi")) || (permission.getID().equals("sys.admn.add_users") && context.getObjectType().equals("epi:system_permission:epi")) || (permission.getID().equals("sys.user_minimize") && context.getObjectType().equals("epi:portalbean:epi"))) {
        continue;
      }
      writePermissionToAuthorization(sqlcontext, (GenericPermission)permission);
      LOG.debug("[SQLPermissionManager]Wrote the permission " + permission.getID() + " to the authorization system");
    }
    LOG.debug("[SQLPermissionManager]Wrote the permissioncontext [" + context.getObjectType() + "," + context.getObjectID() + "] to the authorization system permissionable [" + p.getUIDType() + "," + p.getUID() + "]");
  }

  /**
   * Syncs one permission to the authorization system. Everyone is granted or revoked from the
   * flag, and group grants are diffed against the permission's group IDs: groups holding the right
   * but not listed are revoked, and listed groups not yet holding it are granted.
   */
  public void writePermissionToAuthorization(SQLPermissionContext context, GenericPermission permission) {
    try {
      PermissionCatalogItem catalogItem = permission.getCatalogItem();
      // The everyone principal is looked up by UID; a UIDException here aborts the whole write and
      // is logged below.
      Principal everyone = (Principal)uidRegistry.getObjectFromUID("epi:usergroup.system.everyone");
      Principal admin = (Principal)uidRegistry.getObjectFromUID("epi:usergroup.system.admin");
      //Determine authorization.Permission equivalent of permission
      if (catalogItem.getPermissionDefinition() == null){
        LOG.error("There is no mapping for old permission -> "
            +permission.getID()+" with objecttype "+context.getObjectType()+" to authorization");
        return;
      }
      // Looks in the "std" space first and then in "cst"; this can be null when neither space
      // yields the permission.
      com.ixrotia.authorization.Permission p = this.getAuthorizationPermission(context, catalogItem.getPermissionDefinition().getID());

      //We need to update module type permissions (hide/unhide module types), need the visible permission of a module type
      // if "can add" add to module palette changes. store the visible permission and update when can_add changes
      boolean updateModuleTypeVisiblePermission = ("epi:module_palette:epi".equals(context.getObjectType()) && "sys.admn.can_add".equals(catalogItem.getID()));
      com.ixrotia.authorization.Permission moduleTypeVisiblePermission = null;
      if (updateModuleTypeVisiblePermission){
      	moduleTypeVisiblePermission = getAuthorizationPermission(context, "visible");
      }
      
      if (permission.isEveryonePermitted()) {
        authorizationManager.grant(context.getPermissionable(), everyone, p, AuthorizationDictionary.SYSTEM_CONTEXT);
        if (updateModuleTypeVisiblePermission){
        	authorizationManager.grant(context.getPermissionable(), everyone, moduleTypeVisiblePermission, AuthorizationDictionary.SYSTEM_CONTEXT);
        }
        
      }
      else {
        authorizationManager.revoke(context.getPermissionable(), everyone, p, AuthorizationDictionary.SYSTEM_CONTEXT);
        if (updateModuleTypeVisiblePermission){
        	authorizationManager.revoke(context.getPermissionable(), everyone, moduleTypeVisiblePermission, AuthorizationDictionary.SYSTEM_CONTEXT);
        }
      }
      List list = new java.util.ArrayList();
      list.add(p);
      PermissionCollection collection = new PermissionList(list);
      // The principals that currently hold p on this object; the diff below works against this
      // list.
      PrincipalSet groups = authorizationManager.listPermittedPrincipals(context.getPermissionable(),
                                            collection, AuthorizationDictionary.SYSTEM_CONTEXT);
      //check for revocations
      int[] permissionGroupIDs = permission.getGroupIDs();
      // A null list is treated as empty, so every group principal that holds p is revoked.
      if(permissionGroupIDs==null) {
        permissionGroupIDs = new int[0];
      }
      List groupids = new java.util.ArrayList(permissionGroupIDs.length);
      for(int i=0;i<permissionGroupIDs.length;i++) {
        groupids.add(new Integer(permissionGroupIDs[i]));
      }

      Map cache = new java.util.HashMap();
      Iterator iter = groups.iterator();
      while(iter.hasNext()) {
        Principal group = (Principal)iter.next();
        // The everyone principal was already handled from the flag above, so the diff leaves it
        // alone.
        if(group.getUIDType().equals("epi:usergroup.system.everyone")) {
          continue;
        }
        Integer groupid = null;
        // A group ID is read from the "id" property of the two known group classes. Other
        // principals, or a null ID, are neither revoked nor cached, so a listed ID for one of them
        // is granted again below.
        if(group instanceof com.ixrotia.entity.implementations.usermanagement.legacy.LegacyUserGroupEntity) {
          groupid = (Integer)((com.ixrotia.entity.implementations.usermanagement.legacy.LegacyUserGroupEntity)group).getProperty("id");
        }
        else if(group instanceof com.ixrotia.user.UserGroup) {
          groupid = (Integer)((com.ixrotia.user.UserGroup)group).getProperty("id");
        }
        if(groupid==null) {
          continue;
        }
        // For example, with groups {3, 7} on the permission and groups 3 and 5 holding p, group 5
        // is revoked, 3 is cached, and 7 is granted in the loop below.
        if(!groupids.contains(groupid)) {
          authorizationManager.revoke(context.getPermissionable(), group, p, AuthorizationDictionary.SYSTEM_CONTEXT);
          if (updateModuleTypeVisiblePermission){
          	authorizationManager.revoke(context.getPermissionable(), group, moduleTypeVisiblePermission, AuthorizationDictionary.SYSTEM_CONTEXT);
          }
        }
        else {
          // Groups that already hold p and should keep it are cached by ID, so the grant loop
          // skips them.
          cache.put(groupid, group);
        }
      }
      //check for grants
      iter = groupids.iterator();
      while(iter.hasNext()) {
        Integer groupid = (Integer)iter.next();
        if(!cache.containsKey(groupid)) {
          // Each missing ID is resolved through the default UserGroupManager and wrapped in a
          // UserGroupPrincipal; an ID with no group is skipped.
          com.ixrotia.users.UserGroup group = com.ixrotia.users.UserGroupManager.getDefaultUserGroupManager().getGroup(groupid.intValue());
          if(group!=null) {
            Principal principal = new UserGroupPrincipal(group);
            authorizationManager.grant(context.getPermissionable(), principal, p, AuthorizationDictionary.SYSTEM_CONTEXT);
            if (updateModuleTypeVisiblePermission){
            	authorizationManager.grant(context.getPermissionable(), principal, moduleTypeVisiblePermission, AuthorizationDictionary.SYSTEM_CONTEXT);
            }
          }
        }
      }
      
    }
    catch (UIDException uide) {
    	LOG.error(uide.toString(), uide);
    }
    catch (AuthorizationException ae) {
      LOG.error(ae.getMessage(), ae);
    }catch (PropertyNotFoundException pnfe) {
      LOG.error(pnfe.getMessage(), pnfe);
    }
  }

  /**
   * Adds to the permission what the authorization system holds: the everyone principal sets the
   * flag, and a group principal with an integer "id" property adds that group.
   */
  private void readPermissionFromAuthorization(SQLPermissionContext context, GenericPermission permission) {
    try {
      PermissionCatalogItem catalogItem = permission.getCatalogItem();
      //Determine authorization.Permission equivalent of permission

      if (catalogItem.getPermissionDefinition() == null){
    	  LOG.error("There is no mapping for old permission -> "
    			   +permission.getID()+" with objecttype "+context.getObjectType()+" to authorization");
        return;
      }
      // If this is null when both spaces fail, the permitted principals are listed for a null
      // permission.
      com.ixrotia.authorization.Permission p = this.getAuthorizationPermission(context, catalogItem.getPermissionDefinition().getID());



      List list = new java.util.ArrayList();
      list.add(p);
      PermissionCollection collection = new PermissionList(list);
      PrincipalSet groups = authorizationManager.listPermittedPrincipals(context.getPermissionable(),
                                            collection, AuthorizationDictionary.SYSTEM_CONTEXT);

      Iterator iter = groups.iterator();
      while(iter.hasNext()) {
        Principal group = (Principal)iter.next();
        if(group.getUIDType().equals("epi:usergroup.system.everyone")) {
          permission.setEveryonePermitted(true);
          continue;
        }
        Integer groupid = null;
        if(group instanceof com.ixrotia.entity.implementations.usermanagement.legacy.LegacyUserGroupEntity) {
          groupid = (Integer)((com.ixrotia.entity.implementations.usermanagement.legacy.LegacyUserGroupEntity)group).getProperty("id");
        }
        else if(group instanceof com.ixrotia.user.UserGroup) {
          groupid = (Integer)((com.ixrotia.user.UserGroup)group).getProperty("id");
        }
        if(groupid!=null) {
          permission.addGroup(groupid);
        }
      }
    }

    catch (AuthorizationException ae) {
      LOG.error(ae.getMessage(), ae);
    }catch (PropertyNotFoundException pnfe) {
      LOG.error(pnfe.getMessage(), pnfe);
    }
  }

  /**
   * Removes the group's principal from the authorization system, then deletes its table rows. If
   * the group does not exist, it returns early and the table rows are kept. A non-numeric ID is
   * logged, and its table rows are still deleted.
   */
  public void deleteGroup(String groupID) {
   try {
     int id = Integer.parseInt(groupID);
     com.ixrotia.users.UserGroup group = com.ixrotia.users.UserGroupManager.getDefaultUserGroupManager().getGroup(id);
     if(group==null) {
       LOG.info("SQLPermissionsManager: tried to delete group id = [" + groupID + "] that does not exist");
       return;
     }
     else {
       authorizationManager.remove(new UserGroupPrincipal(group));
     }
   }
   catch (AuthorizationException e) {
       LOG.error("SQLPermissionsManager: deleting group id = [" + groupID + "]" , e);
   }
   catch (NumberFormatException nfe) {
       LOG.error("SQLPermissionsManager: deleting group id = [" + groupID + "]" , nfe);
   }
   deleteGroupFromPermissionTable(groupID);
  }

  /**
   * Deletes from only one store: the table rows when the object does not resolve, and otherwise
   * the Permissionable from the authorization system.
   */
  public void deleteObject(String objectType, String objectID) {
   Permissionable p = this.getPermissionable(objectType,objectID);
   if (p == null){
     deleteObjectFromPermissionTable(objectType, objectID);
   }
   else {
    try {
     authorizationManager.remove(p);
    }
    catch(AuthorizationException ae) {
    	LOG.error("SQLPermissionsManager: deleting ObjectType= ["+objectType+" ] ObjectID= ["+objectID+" ]", ae);
    }
   }

  }

  /**
   * Resolves a permission definition ID in the Permissionable's "std" space and, if that throws
   * AuthorizationSpaceException, in its "cst" space. If both throw, it logs and returns null.
   */
  private com.ixrotia.authorization.Permission getAuthorizationPermission(SQLPermissionContext context,String permissionDefinitionID) {
    com.ixrotia.authorization.Permission p = null;
    try {
      AuthorizationSpace standard = context.getPermissionable().getAuthorizationSpace("std");
      p = standard.getPermissionByID(permissionDefinitionID);
    }
    catch (AuthorizationSpaceException ase) {
      try{
        AuthorizationSpace custom = context.getPermissionable().getAuthorizationSpace("cst");
        p =  custom.getPermissionByID(permissionDefinitionID);
      }
      catch(AuthorizationSpaceException ae) {
        LOG.error(ae.getMessage(),ae);
        ae.printStackTrace();
      }
    }
    return p;
  }

  /**
   * Maps a legacy object type and ID to a Permissionable, and returns null for unknown types or
   * when the object is not found. Callers fall back to the Permission table on null.
   */
  private Permissionable getPermissionable(String objectType, String objectID) {
    if (objectType.indexOf("epi:style:epi") != -1) {
      // The template friendly ID is the text after the last "epi:style:epi" in the type, and
      // objectID names the style within that template. If the template is missing, control falls
      // through to return null.
      String templateFriendlyID = objectType.substring(objectType.lastIndexOf("epi:style:epi") + "epi:style:epi".length(), objectType.length());
      Template template = TemplateManager.getInstance().getTemplateByFriendlyID(templateFriendlyID);
      if (template != null)
        return template.getStyleByFriendlyID(objectID);
    }
    else if (objectType.equals("epi:template:epi")) {
      return TemplateManager.getInstance().getTemplateByFriendlyID(objectID);
    }
    else if (objectType.equals("epi:usergroup:epi")) {
      try{
        EntityManager mgr = EntityManager.getEntityManager("epi:usergroup.standard");
        EntityType type = mgr.getEntityType("epi:usergroup.standard");

        // objectID must parse as an integer here; a NumberFormatException is not caught.
        return (Permissionable)mgr.getEntity(type, "id", new Integer(objectID));

      }
      catch (EntityManagementException eme) {
        LOG.error(eme.getMessage(),eme);
      }
    }
    else if (objectType.equals("epi:page:epi")) {
      return PageManager.getInstance().getPage(objectID);
    }
    else if (objectType.equals("epi:portalbean:epi")) {
        // A portal bean resolves to its portlet. A missing bean, or a failed lookup that is
        // logged, gives null, which sends the caller to the table path.
        PortalBean portalBean = PortalBeanManager.getBeanByStringID(objectID);
        Permissionable portalBeanPortlet = null;
        if (portalBean != null) {
          try {
            portalBeanPortlet = PortalBeanRegistry.getInstance().getPortletFromPortalBean(portalBean);
          } catch (PortletException exception) {
            LOG.error("Failed to retrieve portlet from portalbean.", exception);

          }
        }
        return portalBeanPortlet;
    }
    else if (objectType.equals("epi:system_permission:epi")) {
      return AuthorizationDictionary.SYSTEM_PERMISSIONABLE;
    }
    return null;
  }

  /**
   * Deletes this group's rows for every object in the table. Errors are logged, and the connection
   * goes back as bad.
   */
  private void deleteGroupFromPermissionTable(String groupID) {
    Connection con = null;
    PreparedStatement loadPerms = null;
    boolean goodConnection = true;
    try {
      con = getConnection();
      if (con == null) {
        throw new SQLException("No connection available");
      }
      String sql = "delete from Permission where group_id = ?";

      loadPerms = con.prepareStatement(sql);
      loadPerms.setString(1, groupID);
      loadPerms.executeUpdate();
      loadPerms.close();

    } catch (SQLException e) {
      goodConnection = false;
      LOG.error("SQLPermissionsManager: deleting group id = [" + groupID + "]" , e);
    } finally {
      DBManagerUtils.closeStatement(loadPerms);
      if (con != null) {
        returnConnection(con, goodConnection);
      }
    }
  }

   /**
    * Non-silent, so a failure is logged.
    */
   private void deleteObjectFromPermissionTable(String objectType, String objectID){
     deleteObjectFromPermissionTable(objectType, objectID, false);
  }

   /**
    * silentMode only suppresses the error log; a failed connection is still returned as bad.
    */
   private void deleteObjectFromPermissionTable(String objectType, String objectID, boolean silentMode) {
    Connection con = null;
    PreparedStatement loadPerms = null;
    boolean goodConnection = true;
    try {
      con = getConnection();
      if (con == null) {
        throw new SQLException("No connection available");
      }
      String sql = "delete from Permission where object_id = ? AND object_type = ?";

      loadPerms = con.prepareStatement(sql);
      loadPerms.setString(1, objectID);
      loadPerms.setString(2, objectType);
      loadPerms.executeUpdate();
      loadPerms.close();

    } catch (SQLException e) {
      goodConnection = false;
      if (!silentMode) {
        LOG.error("SQLPermissionsManager: deletingObject", e);
      }
    } finally {
      DBManagerUtils.closeStatement(loadPerms);
      if (con != null) {
        returnConnection(con, goodConnection);
      }
    }
  }



  /**
   * Writes one row per group (plus the everyone entry) for this object. Each row is updated in
   * place or inserted if missing, inside one transaction. Only the groups present in the built
   * hash are touched; other existing rows for the object are neither updated nor deleted here.
   */
  public void savePermissionContextToPermissionTable(PermissionContext context) {
    Connection con = null;
    boolean goodConnection = true;
    try {
      PreparedStatement updatePerms = null;
      PreparedStatement insertPerms = null;

      try {
       con = getConnection();
       if (con == null) {
         throw new SQLException("No connection available");
       }

       // turn off autocommit and handle committing explicitly
       if (con.getAutoCommit()) {
          con.setAutoCommit(false);
       }

       // Going to convert this context into a Hashtable of "groups." Each entry in
       // the Hashtable will consist of an ID (group id or everyone_group) and a permission
       // number that represents the permissions for that group.
       Hashtable groupHash = new Hashtable();
       PermissionCatalogItem[] items = context.getCatalog().getItems();
       for (int i = 0; ((items != null) && (i < items.length)); i++) {
         // Uses the same index-based bit as the load path, so saving and loading agree on the
         // layout.
         long bit = 1 << i;
         PermissionCatalogItem item = items[i];
         // For example, if group 4 is in items 0 and 2 and everyone is permitted only for item 1,
         // group 4 maps to "5" and everyone maps to "2".
         mergePermissionIntoHash(groupHash, context.getPermission(item.getID()), bit);
       }

      updatePerms = con.prepareStatement("update Permission set permission_field = ? where object_id = ? AND object_type = ? AND group_id = ?");
      insertPerms = con.prepareStatement("insert into Permission (object_id, object_type, permission_field, group_id) values (?, ?, ?, ?)");


       // go through the groups for this permission context
       Enumeration allGroups = groupHash.keys();
       while (allGroups != null && allGroups.hasMoreElements()) {
        String key = (String) allGroups.nextElement();
        String permissionField = (String) groupHash.get(key);
        updatePerms.setString(1, permissionField);
        updatePerms.setString(2, context.getObjectID());
        updatePerms.setString(3, context.getObjectType());
        updatePerms.setString(4, key);
       // Tries an update first; when no row matched, the record is inserted instead.
       int updated = updatePerms.executeUpdate();

        // if this record didn't get updated, let's insert it
        if (updated == 0) {
          insertPerms.setString(1, context.getObjectID());
          insertPerms.setString(2, context.getObjectType());
          insertPerms.setString(3, permissionField);
          insertPerms.setString(4, key);
          insertPerms.execute();
         }
       }

       // commit the changes when all group records have been processed
       con.commit();

      } catch (SQLException e)  {
        // A rollback that itself throws is caught by the outer handler, after the finally block
        // has run.
        if (con != null) {
          con.rollback();
        }
        LOG.error("SQLPermissionsManager: saving permissions", e);
      } finally {
       if (updatePerms != null) {
         DBManagerUtils.closeStatement(updatePerms);
       }
       if (insertPerms != null) {
         DBManagerUtils.closeStatement(insertPerms);
       }
       if (con != null) {
         try {
          // Autocommit is restored before the connection goes back, so the next borrower gets the
          // default mode.
          con.setAutoCommit(true);
         }
         catch (SQLException e) {
           String sReason = e.getMessage().toLowerCase();
           // When the driver reports this message, the open transaction is committed and the reset
           // is retried. Any other failure returns the connection as bad and rethrows, which skips
           // the good return below and is logged by the outer catch.
           if (sReason.indexOf("set chained command not allowed") != -1) {
             con.commit();
             con.setAutoCommit(true);
           } else {
             returnConnection(con, false);
             throw e;
           }
         }
          returnConnection(con, goodConnection);
        }
      }
    } catch (SQLException e) {
      LOG.error("SQLPermissionsManager: saving permissions", e);
    }
  }

  /**
   * Sets the bit in the hex mask of each group listed on the permission. The everyone entry is
   * always written, even as "0", so a saved object always has an everyone row, and on load that
   * row stops the catalog defaults from applying.
   */
  private void mergePermissionIntoHash(Hashtable groupHash, Permission permission, long bit) {
    int[] groupIDs = permission.getGroupIDs();
    for (int i = 0; ((groupIDs != null) && (i < groupIDs.length)); i++) {
      int groupID = groupIDs[i];
      String permissionField = (String) groupHash.get(String.valueOf(groupID));
      if (permissionField == null) {
        permissionField = "0";
      }
      // The mask goes from hex text to a long and back to hex. For example, "1" with bit 4 gives
      // "5".
      long permField = Long.valueOf(permissionField, 16).longValue(); //Convert back to Long from Hex
      permField |= bit;
      groupHash.put(String.valueOf(groupID), Long.toHexString(permField));
    }

    String permissionField = (String) groupHash.get("epi:everyone_group");
    if (permissionField == null) {
      permissionField = "0";
    }
    long permField = Long.valueOf(permissionField, 16).longValue();
    if (permission.isEveryonePermitted()) {
      permField |= bit;
    }
    groupHash.put("epi:everyone_group", Long.toHexString(permField));
  }

  // cached class object used to create the logger
  static Class sqlPermissionsManagerClass;
  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError so the call can be used in
   * the static LOG initializer.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch(ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
