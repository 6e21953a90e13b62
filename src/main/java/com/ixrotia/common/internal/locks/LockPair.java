package com.ixrotia.common.internal.locks;

 /**
  * That's it, <code>LockPair</code> is simply a pair of <code>AbstractSync</code>.
  * The class' job is to prevent some ugly race conditions.  You see those things
  * want to be locked when going in front of the other thing.  And that thing needs
  * to be able to look at the first thing -- but it ain't (the lock Gods forebid).
  */
  class LockPair
 {
    private Object mutex = new byte[0];
    private Thread owner = null;
    private int counter = 0;

    public LockPair()
    {
    }

    /**
     * Adds the client as a runner if it can currently get the lock.
     * @param client the <code>AbstractSync</code> wishing to start running.
     * @param gateKeeper the associate of this <code>AbstractSync</code>.
     */
    public boolean startRunning(AbstractSync client, AbstractSync gateKeeper)
    {
        getOwnership();

        try
        {

            if (!client.isWorthTrying()) return false;

            client.addRunner();
            return true;
        }
        finally {  returnOwnership(); }
    }

    /** Ownership (almost) ala ObjectMonitor.enter */
    public void getOwnership()
    {
        if (owner == Thread.currentThread())
        {
            counter++;
            return;
        }

        Object tempMutex = mutex;
        boolean interrupted = false;

        synchronized (tempMutex)
        {
            for (;;)
            {
                if (owner == Thread.currentThread())
                {
                    counter++;
                    return;
                }

                if (owner == null)
                {
                    owner = Thread.currentThread();
                    counter++;
                    if (interrupted) Thread.currentThread().interrupt();
                    return;
                }

                try
                {
                    tempMutex.wait();
                }
                catch (InterruptedException ie) { interrupted = true; }
            }
        }
    }

    /** Like ObjectMonitor.exit. Sort of. */
    public  void  returnOwnership()
    {
        if (--counter == 0)
        {
             Object tempMutex = mutex;

             synchronized (tempMutex)
             {
                 owner = null;
                 tempMutex.notify();
             }
         }
    }

}
