package com.garderen.portal.util.concurrent.internal;

/**
 * This mechanism manages lock pairs
 **/
class LockPair {
  private Object mutex;
  private Thread owner;
  private int counter;

  /**
   * Construct a new lockPair
   **/
  public LockPair() {
    // The empty array serves only as the monitor for owner and its waiters.
    mutex = new byte[0];
    owner = null;
    counter = 0;
  }

  /**
   * Allow a thread to begin running if it is "worth trying".
   * Worth trying is the logical AND of the clients canGetLock
   * method and its asociate's associateCanGetLock method. 
   **/
  public boolean startRunning(AbstractSync client, AbstractSync gateKeeper) {
    getOwnership();
    try {
      if (client.isWorthTrying()) {
	client.addRunner();
	return true;
      }
      return false;
    } finally { 
      returnOwnership();
    }
  }

  /**
   * Aquire ownership of the lock pair. This is reenterant
   * If one cannot own, wait
   **/
  public void getOwnership() {
    // Re-entry by the owning thread only bumps counter. Only this thread can have set owner to
    // itself.
    if (owner == Thread.currentThread()) {
      counter++;
    }
    else {
      boolean interrupted = false;
      synchronized (mutex) {
	for (;;) {
	  if (owner == Thread.currentThread())
	    return;
	  else if (owner == null) {
	    owner = Thread.currentThread();
	    counter++;
	    if (interrupted) Thread.currentThread().interrupt();
	    return;
	  }
	  else 
	    try {
	      // An interrupt does not cut the wait for ownership short; it is set again once owned.
	      mutex.wait();
	    } catch(InterruptedException e) { interrupted = true; }
	}
      }
    }
  }
  
  /**
   * Return Ownership of the lock pair. When all reenterants are gone,
   * notify waiters
   **/
    public void returnOwnership() {
      // Only the owner changes counter. The last return clears owner and wakes one thread waiting
      // for ownership.
      counter--;
      if (counter == 0) {
	synchronized(mutex) {
	  owner = null;
	  mutex.notify();
	}
      }
    }
  }
