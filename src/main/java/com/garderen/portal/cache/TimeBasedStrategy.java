package com.garderen.portal.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Gives each entry a time after which it is removed: when a get finds it expired, and at each
 * period. The timeout, in milliseconds, applies to every entry added, unless the properties of
 * the put carry this strategy's override timeout (a Number of milliseconds) or its never-expire
 * property (Boolean.TRUE).
 */
public abstract class TimeBasedStrategy extends CacheStrategyAdapter implements Periodical {

    private static int instances = 0;

    private final long timeout;
    /** names the properties of this strategy apart from those of the others */
    private final String propertyPrefix;
    /** key to its timeout, as a Long; entries that never expire have none */
    private final Map timeouts = new HashMap();
    /** key to the time it expires at, as a Long */
    private final Map expiries = new HashMap();

    protected TimeBasedStrategy(long timeout) {
        this.timeout = timeout;
        synchronized (TimeBasedStrategy.class) {
            propertyPrefix = TimeBasedStrategy.class.getName() + "." + (++instances) + ".";
        }
    }

    public String getOverrideTimeoutProperty() {
        return propertyPrefix + "overrideTimeout";
    }

    public String getNeverExpireProperty() {
        return propertyPrefix + "neverExpire";
    }

    public synchronized void onAdd(Object key, Object value, Map properties) {
        timeouts.remove(key);
        expiries.remove(key);
        if (properties != null && Boolean.TRUE.equals(properties.get(getNeverExpireProperty()))) {
            return;
        }
        Number override = properties == null ? null : (Number) properties.get(getOverrideTimeoutProperty());
        long keyTimeout = override != null ? override.longValue() : timeout;
        timeouts.put(key, new Long(keyTimeout));
        expiries.put(key, new Long(System.currentTimeMillis() + keyTimeout));
    }

    /** Removes the entry from the store if it has expired, so that the get misses. */
    public void onGet(Object key, Map properties) throws CacheException {
        if (isExpired(key, System.currentTimeMillis())) {
            getStore().remove(key);
        }
    }

    /** Starts the timeout of an entry again from now. */
    protected synchronized void touch(Object key) {
        Long keyTimeout = (Long) timeouts.get(key);
        if (keyTimeout != null) {
            expiries.put(key, new Long(System.currentTimeMillis() + keyTimeout.longValue()));
        }
    }

    private synchronized boolean isExpired(Object key, long now) {
        Long expiry = (Long) expiries.get(key);
        return expiry != null && expiry.longValue() <= now;
    }

    public synchronized void onRemove(Object key) {
        timeouts.remove(key);
        expiries.remove(key);
    }

    public synchronized void onRemoveAll() {
        timeouts.clear();
        expiries.clear();
    }

    /** Removes every entry that has expired. */
    public void onPeriod(long period) {
        long now = System.currentTimeMillis();
        List expired = new ArrayList();
        synchronized (this) {
            for (Iterator it = expiries.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                if (((Long) entry.getValue()).longValue() <= now) {
                    expired.add(entry.getKey());
                }
            }
        }
        if (!expired.isEmpty()) {
            getStore().removeAll(expired);
        }
    }
}
