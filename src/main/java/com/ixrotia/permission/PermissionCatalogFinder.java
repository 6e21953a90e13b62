package com.ixrotia.permission;

import java.io.Serializable;

/**
 * <p>Lowest level interface for permission catalogs.</p>
 *
 * <p>Provides a single method which returns an instance of a
 * PermissionCatalog.</p>
 */
public interface PermissionCatalogFinder extends Serializable
{

  /**
   * Interface fields are implicitly public, static and final, so every implementer sees this
   * constant.
   */
  static final long serialVersionUID =  -2270347491901589621L;

  /**
   * Method getCatalog
   *
   *
   * @return PermissionCatalog
   *
   */
  public PermissionCatalog getCatalog();

}
