package com.garderen.portal.util.concurrent.internal;

import com.garderen.portal.util.concurrent.Counter;

/**
 * Mimics the SingleAccessSync making it dominant and reentrant
 *
 * Subtle differences as implementation changes may appear,
 * so if there is a strong dependency on the inner workings of a
 * SingleAccessSync, maybe that's where you want to go.
 *
 **/
public class ReentrantSingleAccessDominantSync
  extends SingleAccessDominantSync implements Reenterable {

  /** How many times the current runner has entered **/
  private Counter runnerAccesses = new Counter();

  /** Create an unassociated ReentrantSingleAccessDominantSync **/
  public ReentrantSingleAccessDominantSync() {
  }

  /** 
   * Creates a new RreentrantSingleAccessDominantSync and an
   * associated ReentrantSingleAccessDominantSync
   **/
  public ReentrantSingleAccessDominantSync(AbstractSync associate) {
    super(associate);
  }

  /**
   * Every entry, first or re-entrant, is counted so release must be called once per acquire.
   */
  protected void addRunner() {
    super.addRunner();
    runnerAccesses.inc();
  }
  
  /**
   * Checked once cheaply, then again under lock pair ownership before adding a runner.
   */
  protected boolean reenterant()  {
    if (alreadyRunning()) {
      getLockPairOwnership();
      try {
	if (alreadyRunning()) {
	  addRunner();
	  return true;
	}
      } finally {
	returnLockPairOwnership();
      }
    }
    return false;
  }

  /**
   * Only the release that brings the entry count to zero frees the lock for other threads.
   */
  protected void removeRunner() {
    getLockPairOwnership();
    try {
      int left = runnerAccesses.dec();
      if (left == 0)
	super.removeRunner();
    } finally {
      returnLockPairOwnership();
    }
  }

  /**
   * The current runner may always take the lock again; any other thread needs it free.
   */
  protected boolean canGetLock() {
    return ((currentRunner == null) ||
	    (currentRunner == Thread.currentThread()));
  }
  
  public boolean alreadyRunning() {
    return ((currentRunner != null) &&
	    (currentRunner == Thread.currentThread()));
  }
}
