package com.garderen.portal.cache;

/**
 * A strategy that keeps at most a number of keys in its cache. A subclass has a constructor
 * taking that number as an int, by which PortletManagementSizeBasedStrategy makes it from the
 * name of its class.
 */
public abstract class SizeBasedStrategy extends CacheStrategyAdapter {

    private final int numKeys;

    protected SizeBasedStrategy(int numKeys) {
        this.numKeys = numKeys;
    }

    protected int getNumKeys() {
        return numKeys;
    }
}
