package com.ixrotia.common.internal;

/**
 * Primarily intended to generalize the writer-preference reader-preference
 * case that applies in almost all readers/writer lock situations,
 * although a readWriteLock could also encapsulate other policies
 * that guarantee exclusion of readers and writers, and allow concurrent
 * reads.
 */

public interface ReadWriteLock
{
  /**
   * Returns the lock used for reading.
   * @return the lock used for reading
   */
  Sync readLock();

  /**
   * Returns the lock used for writing.
   * @return the lock used for writing
   */

  Sync writeLock();

}
