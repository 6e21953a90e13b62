package com.ixrotia.messaging;

/**
 * Interface for messages that should be delivered after a 
 * specified delay
 * 
 */
public interface Delayed
{
    /**
     * Returns the delay time in milliseconds
     */
    public long getDelayMillis();
}
