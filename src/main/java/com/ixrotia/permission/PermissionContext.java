package com.ixrotia.permission;

/**
 * Holds the permissions of one object, identified by object type and id, together with the catalog
 * that defines them. GenericPermission saves it through PermissionsManager after each change once
 * initialized.
 */
public interface PermissionContext {

  /**
   * Method getCatalog
   *
   *
   * @return PermissionCatalog
   *
   */
  public PermissionCatalog getCatalog();

  /**
   * Method addPermission
   *
   *
   * @param perm
   *
   */
  public void addPermission(Permission perm);

  /**
   * Method getPermissions
   *
   *
   * @return Permission[]
   *
   */
  public Permission[] getPermissions();

  /**
   * Method getPermission
   *
   *
   * @param permission_id
   *
   * @return Permission
   *
   */
  public Permission getPermission(String permission_id);

  /**
   * Method sweep
   *
   *
   */
  public void sweep();


  /**
   * Method save
   *
   *
   */
  public void save();

  /**
   * Method getObjectType
   *
   *
   * @return String
   *
   */
  public String getObjectType();

  /**
   * Method setObjectType
   *
   *
   * @param objectType
   *
   */
  public void setObjectType(String objectType);

  /**
   * Method getObjectID
   *
   *
   * @return String
   *
   */
  public String getObjectID();

  /**
   * Method setObjectID
   *
   *
   * @param objectID
   *
   */
  public void setObjectID(String objectID);

}
