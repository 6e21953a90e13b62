/*
 * Runs a daemon thread, started by the constructor, that asks DBManager to clean up leases and
 * then sleeps a third of the lock expiration interval, over and over. A failed cleanup is logged
 * and the loop goes on. suspend and resume control the loop through the suspend flag and this
 * object's monitor.
 */
package com.ixrotia.task.internal;

import com.garderen.portal.log.LogWrapper;

class LeaseManager implements Runnable {
  private static final LogWrapper LOG = new LogWrapper(LeaseManager.leaseManagerClass == null ? (LeaseManager.leaseManagerClass = classForName("com.ixrotia.task.internal.LeaseManager")) : LeaseManager.leaseManagerClass, "com.ixrotia.task");
  private long waitingTime;
  private volatile boolean suspend;
  private DBManager dbManager;
  // Lazily resolved class used to name the logger.
  static Class leaseManagerClass;
  
  LeaseManager(DBManager dbManager)
  {
    this.suspend = false;
    this.dbManager = dbManager;
    // The value goes straight to Thread.sleep, so an expiration interval of 90000 means a cleanup
    // about every 30000 ms.
    this.waitingTime = (dbManager.getLockExpirationInterval() / 3L);

    Thread t = new Thread(this, "TaskQueue Lease Manager");
    t.setDaemon(true);
    t.setPriority(Thread.NORM_PRIORITY);
    t.start();
  }

  public void run()
  {
    do
    {
      try
      {
        this.dbManager.leaseManagerClean();
      } catch (Exception ex) {
        LOG.error("Could not perform Lease Manager Cleanup", ex);
      }
      waitForNextExecutionTime();
    }while (true);
  }

  private void waitForNextExecutionTime() {
    try {
      // The flag is read once without the lock and again inside it. A wait ends on resume's notify
      // or on an interrupt, and both lead back to the loop.
      if (this.suspend)
        synchronized (this) {
          if (this.suspend)
            wait();
        }
      else {
        Thread.sleep(this.waitingTime);
      }
    }
    catch (InterruptedException ie)
    {
    }
  }

  void suspend()
  {
    synchronized (this) {
      this.suspend = true;
    }
  }

  void resume()
  {
    synchronized (this) {
      this.suspend = false;
      notify();
    }
  }

  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
