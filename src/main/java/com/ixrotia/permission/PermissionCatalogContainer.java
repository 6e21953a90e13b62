package com.ixrotia.permission;

/**
 * Wrapper whose inner catalog can be replaced at any time. A null inner catalog behaves as an
 * empty catalog: empty arrays and null items.
 */
public class PermissionCatalogContainer implements PermissionCatalog
{

  private PermissionCatalog innerCatalog;

  public PermissionCatalog getInnerCatalog() {
    return innerCatalog;
  }

  public void setInnerCatalog(PermissionCatalog inner) {
    innerCatalog = inner;
  }

  public PermissionCatalogContainer(PermissionCatalog inner) {
    innerCatalog = inner;
  }

  /**
   * Method getItems, returns a list of items managed by this catalog
   *
   *
   * @return array of PermissionCatalogItems.
   *
   */
  public PermissionCatalogItem[] getItems() {
    // The field is read once into a local, so a setInnerCatalog call between the null check and
    // the call cannot cause a NullPointerException.
    PermissionCatalog innerCatalog = this.innerCatalog;
    if (innerCatalog == null) {
      return new PermissionCatalogItem[0];
    }
    return innerCatalog.getItems();
  }

  /**
   * Method getItem
   *
   *
   * @param permission_id
   *
   * @return PermissionCatalogItem with given ID.
   *
   */
  public PermissionCatalogItem getItem(String permission_id) {
    PermissionCatalog innerCatalog = this.innerCatalog;
    if (innerCatalog == null) {
      return null;
    }
    return innerCatalog.getItem(permission_id);
  }


  /**
   * Method getItemsPrefixedBy
   *
   *
   * @param permission_id_prefix
   *
   * @return array of PermissionCatalogItems with IDs that have the specified prefix.
   *
   */
  public PermissionCatalogItem[] getItemsPrefixedBy(String permission_id_prefix) {
    PermissionCatalog innerCatalog = this.innerCatalog;
    if (innerCatalog == null) {
      return new PermissionCatalogItem[0];
    }
    return innerCatalog.getItemsPrefixedBy(permission_id_prefix);
  }

}
