/*
 * Marks an object that exposes its PermissionContext; it also extends Describable.
 */
package com.ixrotia.permission;

import com.ixrotia.common.Describable;

public interface PermissionContextOwner extends Describable {

  /**
   * Method getPermissionContext
   *
   *
   * @return PermissionContext
   *
   */
  public PermissionContext getPermissionContext();

}
