package com.ixrotia.common.internal;

import com.ixrotia.common.internal.locks.AbstractSync;
import com.ixrotia.common.internal.locks.MultiAccessSync;
import com.ixrotia.common.internal.locks.SingleAccessDominantSync;

/**
 * A simple <code>ReadWriteLock</code> implementation in which
 * the write lock is single access dominant and the read lock
 * allows multiple concurrent readers, but is dominated by
 * any writer that is running or waiting.
 */

public class WriterPreferenceReadWriteLock implements ReadWriteLock {
  private AbstractSync writeLock;
  private AbstractSync readLock;

  public WriterPreferenceReadWriteLock() 
  {
    writeLock = new SingleAccessDominantSync();
    readLock = new MultiAccessSync(writeLock);
  }

  public Sync readLock() { 
    return readLock; 
  }

  public Sync writeLock() { 
    return writeLock; 
  }
}
