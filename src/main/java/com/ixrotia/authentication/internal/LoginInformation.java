/*
 * A mutable per-login record of how many failures have been counted and when the last one
 * happened, read and updated by AuthenticatorWrapper.
 */
package com.ixrotia.authentication.internal;

public class LoginInformation 
{
    private int numFailures;
    /**
     * Milliseconds since the epoch, set from System.currentTimeMillis; 0 means no failure has been
     * recorded.
     */
    private long lastFailureDate; 
    
    public LoginInformation()
    {
        numFailures = 0;
        lastFailureDate = 0;
    }

    public int getNumFailures() 
    {
        return numFailures;
    }

    public void setNumFailures(int argNumFailures) 
    {
        numFailures = argNumFailures;
    }

    public long getLastFailureDate() 
    {
        return lastFailureDate;
    }

    public void setLastFailureDate(long argLastFailureDate) 
    {
        lastFailureDate = argLastFailureDate;
    }
}
