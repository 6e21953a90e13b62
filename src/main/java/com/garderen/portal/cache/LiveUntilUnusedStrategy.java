package com.garderen.portal.cache;

import java.util.Map;

/**
 * Removes each entry once its timeout, in milliseconds, has passed without a get of it: every
 * get that finds it alive starts the timeout again.
 */
public class LiveUntilUnusedStrategy extends TimeBasedStrategy {

    public LiveUntilUnusedStrategy(long timeout) {
        super(timeout);
    }

    public void onGet(Object key, Map properties) throws CacheException {
        super.onGet(key, properties);
        touch(key);
    }
}
