/*
 * A contract for a lock-like object with blocking acquire and release.
 */
package com.ixrotia.common.internal;

public interface Sync
{
  public void acquire() throws InterruptedException;
  public void release();
}
