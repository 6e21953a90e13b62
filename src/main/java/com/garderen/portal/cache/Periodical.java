package com.garderen.portal.cache;

/**
 * A strategy that the CacheFactory calls at each period of its timer, with the period in
 * milliseconds.
 */
public interface Periodical {

    public void onPeriod(long period);
}
