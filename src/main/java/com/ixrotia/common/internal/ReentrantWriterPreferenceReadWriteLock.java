package com.ixrotia.common.internal;

import com.ixrotia.common.internal.locks.AbstractSync;
import com.ixrotia.common.internal.locks.ReentrantMultiAccessSync;
import com.ixrotia.common.internal.locks.ReentrantSingleAccessDominantSync;

/**
 * A writer-preference <tt>ReadWriteLock</tt> with reentrant read and
 * write locks.  The write lock is a
 * <tt>ReentrantSingleAccessDominantSync</tt>, and the read lock is a
 * <tt>ReentrantMultiAccessSync</tt> built on that write lock.
 *
 */
public class ReentrantWriterPreferenceReadWriteLock extends WriterPreferenceReadWriteLock
{
  private AbstractSync readLock;
  private AbstractSync writeLock;

  /**
   * Creates a new ReentrantWriterPreferenceReadWriteLock.
   */
  public ReentrantWriterPreferenceReadWriteLock()
  {
    // The read lock is built on the write lock, so the write lock must be created first.
    writeLock = new ReentrantSingleAccessDominantSync();
    readLock = new ReentrantMultiAccessSync(writeLock);
  }

  /**
   * Both methods always return the same two lock objects created in the constructor.
   */
  public Sync readLock()
  {
    return readLock;
  }

  public Sync writeLock()
  {
    return writeLock;
  }
}
