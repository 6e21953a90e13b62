package com.garderen.portal.util.concurrent.internal;

import com.garderen.portal.util.concurrent.Sync;

/**
 * This is the ancestor of all Sync subclasses. It implements much of the
 * basic boolean logic of acquire and release and makes specializations easy.
 * </p>
 * AbstractSyncs are often but not necessarily paired. Pairing allows for
 * dependent boolean logic, e.g. the isWorthTrying method
 **/
public abstract class AbstractSync implements Sync {
  /**
   * Each associate points back to this one, and both share one LockPair. That shared pair is what
   * stops the two sides from starting to run at the same moment.
   */
  private AbstractSync associate;
  private LockPair lockPair;

  /** Create an unassociated Sync with a simple lock **/
  public AbstractSync() {
  }

  /** 
   * <p>Create a Sync that acts as an associate
   * with a supplied AbstractSync.</p>
   * <p>Associates are syncronized. That is at any given time only one
   * can be acquired. Pairing is exclusive. That is each associate of a
   * pair can have only one other associate. That is, you can't pair A with
   * (a B and a C), only D is allowed to be paired with (both the B and the C).</p>
   * <p>Associates provide an example of dependent boolean locking. For all
   * lock methods, no lock may be acquired unless the corresponding associate
   * reports that it too could get a lock. At the same time that a lock is acquired,
   * the associate's lock is acquired. This relationship can be symmetrical
   * (both A and B must agree with one another) or asymetrical (determined
   * by both A and B but controlled by A)</p>
   * <p>A Sync and its associate must be of the same type. Therefore all
   * Syncs that have associates inherit off of AbstractSync. Also associate
   * sharing the same lockPair must be of the same type and of the same
   * access type. For more on access types see the MultiAccessSync comments.</p>
   * <p>This means that both A and B must be the same type of Sync and must have
   * the same access type.</p>
   **/
  public AbstractSync(AbstractSync associate) {
    // The link is two-way. Pairing this Sync with another overwrites that other Sync's associate
    // and lockPair.
    this.associate = associate;
    associate.associate = this;
    this.lockPair = new LockPair();
    associate.lockPair = this.lockPair;
  }

  /**
   * <p>Acquire the lock when possible. The types of locks supported by pairs
   * of classes are dependent on their access type, as exemplified in the
   * MultiAccessSync class. This method acquires the lock
   * </p>
   **/
  public void acquire() throws InterruptedException {
    // A thread that already holds the lock re-enters here without waiting on itself.
    if (reenterant())
      return;

    //check to see if it is possible. This works because ownership
    //of the lock pair makes sure associates cannot work concurrently
    if ( (isWorthTrying()) && (lockPair.startRunning(this, associate)))
      return;
    // The interrupt is checked before registering as a waiter, so an interrupted caller leaves no
    // waiter count behind.
    if (Thread.interrupted())
      throw new InterruptedException();
    addWaiter();

    // removeWaiter in the finally block undoes addWaiter on every exit: a successful return or an
    // InterruptedException.
    try {
      do {
	waitUntilAvailable();
	// The wait ended on an unguarded check, so startRunning tests again while owning the pair
	// before becoming a runner.
	if (lockPair.startRunning(this, associate))
	  return;
      } while (!Thread.interrupted());
      
      throw new InterruptedException();
      
    } finally {
      removeWaiter();
    }
  }

  /** The context in which to determine if a lock is worth trying **/
  boolean isWorthTrying() {
    // Both sides must agree. The associate judges from its own state, and this Sync judges from
    // its own.
    return associate.associateCanGetLock() && canGetLock();
  }
  
  /**
   * Wait until this Sync and its associate can get a lock.
   * Use a synchronized block to avoid MissedSignalProblem.
   **/
  private void waitUntilAvailable() throws InterruptedException {
    // Fast path: skip the monitor when a lock already looks possible.
    if (isWorthTrying())
      return;
    synchronized (this) {
      // still perform check to ensure
      // 1. we are the only waited on condition
      // 2. oher threads don't grab lock before us
      while ( ! isWorthTrying() ) 
	wait();
    }
  }

  /**
   * notifyAll wakes every thread waiting on this Sync's monitor, so that all readers that may now
   * run do; each checks again before it runs.
   */
  protected void notifyOfAvailability(){
    synchronized (this) { notifyAll();}
  }

  /** Determine if this Sync's state is reenterant **/
  protected abstract boolean reenterant();
  /** Determine if this sync's associate (if it has one) can get a lock **/
  protected abstract boolean associateCanGetLock();
  /** Add this Sync's thread as a waiter **/
  protected abstract void addWaiter();
  /** Remove this Sync's thread from the waiters **/
  protected abstract void removeWaiter();
  /**
   * Determine if this Sync's lock can be acquired in its current state.
   * Subclasses must implement the logic of this
   **/
  protected abstract boolean canGetLock();
  /** Let the Sync know that its thread now has a lock **/
  protected abstract void addRunner();
  /** Let the Sync Know that its thread has released its lock **/
  protected abstract void removeRunner();
  
  /** Allow access to the internal LockPair. There should be no need to externalize **/
  protected void getLockPairOwnership() {
    this.lockPair.getOwnership();
  }

  /** Allow access to the internal LockPair. There should be no need to externalize **/
  protected void returnLockPairOwnership() {
    this.lockPair.returnOwnership();
  }

  /** 
   * Release the lock by removing oneself as a runner and notifying waiters
   * and associates if necessary (and only if so)
   **/
  public void release() {
    // The runner is removed first so the following checks see the freed state. Each side's waiters
    // are woken only if that side can now get a lock.
    removeRunner();
    if (isWorthTrying())
      notifyOfAvailability();
    if (associate.isWorthTrying())
      associate.notifyOfAvailability();
  }
}
