/*
 * Guards against re-entry on one thread. suspend marks the current thread and returns true only if
 * it was not already marked, and resume clears the mark. The mark lives in a ThreadLocal, so other
 * threads are unaffected and can run the same agent at once.
 */
package com.garderen.portal.portlet.management.internal.managementspi;

public abstract class
SuspendableAgent
{
    private ThreadLocal token = new ThreadLocal();

    private Object tokenObject;

    //
    // SuspendableAgent()
    //
    public SuspendableAgent()
    {
        // Clears only the constructing thread's slot; every other thread starts with null anyway.
        token.set(null);

        tokenObject = new Object();
    }

    //
    // boolean isSuspended()
    //
    private boolean isSuspended()
    {
        Object o = token.get();

        return o != null;
    }

    //
    // boolean suspend()
    //
    public boolean suspend()
    {
        boolean suspended = false;
        boolean canSuspend = !isSuspended();

        if (canSuspend)
        {
            token.set(tokenObject);

            suspended = true;
        }

        return suspended;
    }

    //
    // boolean resume()
    //
    public boolean resume()
    {
        boolean resumed = false;
        boolean canResume = isSuspended();

        if (canResume)
        {
            token.set(null);

            resumed = true;
        }

        return resumed;
    }
}
