package com.ixrotia.permission;

import com.ixrotia.authorization.PermissionDefinition;

public interface PermissionCatalogItem {

  /**
   * Ids starting with "sys." are reserved. PermissionUtils treats ids starting with "sys.admn" as
   * admin permissions. Catalog ids are stored lowercase.
   */
  public static final String RESERVED_PREFIX = "sys.";

  /**
   * Method getID
   *
   *
   * @return String
   *
   */
  public String getID();

  /**
   * Method getName
   *
   *
   * @return String
   *
   */
  public String getName();

  /**
   * Method getDescription
   *
   *
   * @return String
   *
   */
  public String getDescription();

  /**
   * Method getDefault
   *
   *
   * @return boolean
   *
   */
  public boolean getDefault();

  /**
   * Method getPermissionDefinition
   *
   *
   * @return PermissionDefinition
   *
   */
  public PermissionDefinition getPermissionDefinition();

  /**
   * Method setPermissionDefinition
   *
   *
   * @param permissionDefinition
   *
   */
  public void setPermissionDefinition(PermissionDefinition permissionDefinition);

}
