/*
 * Marks an entity whose UID can be assigned from outside.
 */
package com.ixrotia.entity.datasource.internal.aggregate;

public interface DelegatableEntity 
{
  public void setUID(String uid);
}
