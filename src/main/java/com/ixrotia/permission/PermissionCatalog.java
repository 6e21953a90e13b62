package com.ixrotia.permission;

/**
 * Read-only source of permission definitions by id. The implementations here return empty arrays
 * rather than null, and null from getItem for an unknown id.
 */
public interface PermissionCatalog {

  /**
   * Method getItems, returns a list of items managed by this catalog
   *
   *
   * @return array of PermissionCatalogItems.
   *
   */
  public PermissionCatalogItem[] getItems();

  /**
   * Method getItem
   *
   *
   * @param permission_id
   *
   * @return PermissionCatalogItem with given ID.
   *
   */
  public PermissionCatalogItem getItem(String permission_id);

  /**
   * Method getItemsPrefixedBy
   *
   *
   * @param permission_id_prefix
   *
   * @return array of PermissionCatalogItems with IDs that have the specified prefix.
   *
   */
  public PermissionCatalogItem[] getItemsPrefixedBy(String permission_id_prefix);

}
