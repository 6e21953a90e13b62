package com.garderen.portal.cache;

/**
 * Removes each entry once its timeout, in milliseconds, has passed since it was added,
 * however often it is read.
 */
public class TimeToLiveStrategy extends TimeBasedStrategy {

    public TimeToLiveStrategy(long timeToLive) {
        super(timeToLive);
    }
}
