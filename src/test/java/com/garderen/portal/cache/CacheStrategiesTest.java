package com.garderen.portal.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garderen.portal.cache.internal.CacheBroadcastListener;
import com.garderen.portal.cache.internal.CacheBroadcaster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class CacheStrategiesTest {

    /** Stands for the cluster: delivers each event to the listeners of the other nodes. */
    static class Bus {
        final List listeners = new ArrayList();

        CacheBroadcaster node() {
            return new CacheBroadcaster() {
                CacheBroadcastListener own;
                public void init() {
                }
                public void addListener(String type, CacheBroadcastListener listener) {
                    own = listener;
                    listeners.add(listener);
                }
                public void sendEvent(String type, Map params) {
                    for (Iterator it = listeners.iterator(); it.hasNext();) {
                        CacheBroadcastListener listener = (CacheBroadcastListener) it.next();
                        if (listener != own) {
                            listener.broadcastReceived(new HashMap(params));
                        }
                    }
                }
            };
        }
    }

    /** Loads "value of KEY" and counts the loads. */
    static class Source extends CacheDataSource {
        int loads = 0;

        public Object load(Object key, Map properties) {
            loads++;
            return "value of " + key;
        }
    }

    private static Cache cache(CacheStrategy strategy, CacheDataSource source) throws Exception {
        return new CacheFactory(new Bus().node()).createCache("test", Collections.singletonList(strategy), source);
    }

    @Test
    public void timeToLiveExpiresEntriesThatAreRead() throws Exception {
        TimeToLiveStrategy strategy = new TimeToLiveStrategy(200);
        Cache cache = cache(strategy, null);
        cache.put("a", "1");
        cache.put("b", "2", Collections.singletonMap(strategy.getOverrideTimeoutProperty(), new Integer(10000)));
        cache.put("c", "3", Collections.singletonMap(strategy.getNeverExpireProperty(), Boolean.TRUE));
        Thread.sleep(100);
        assertEquals("1", cache.get("a"));
        Thread.sleep(150);
        assertNull(cache.get("a"));
        assertEquals("2", cache.get("b"));
        assertEquals("3", cache.get("c"));
    }

    @Test
    public void liveUntilUnusedLivesWhileReadAndExpiresAtThePeriod() throws Exception {
        LiveUntilUnusedStrategy strategy = new LiveUntilUnusedStrategy(200);
        Cache cache = cache(strategy, new Source());
        assertEquals("value of a", cache.get("a"));
        assertEquals("value of b", cache.get("b"));
        for (int i = 0; i < 3; i++) {
            Thread.sleep(100);
            cache.get("a");
        }
        strategy.onPeriod(CacheFactory.PERIOD);
        assertEquals("a, read every 100 ms, lives", "value of a", strategy.getStore().get("a"));
        assertNull("b, unused for 300 ms, is gone", strategy.getStore().get("b"));
    }

    @Test
    public void softLeastRecentlyUsedPushesOutTheEldestUntilInvalidated() throws Exception {
        Source source = new Source();
        SoftLeastRecentlyUsedStrategy strategy = new SoftLeastRecentlyUsedStrategy(2);
        Cache cache = cache(strategy, source);
        cache.put("a", "A");
        cache.put("b", "B");
        cache.get("a");
        cache.put("c", "C");
        assertNull("b was least recently used", strategy.getStore().get("b"));
        assertEquals("A", strategy.getStore().get("a"));
        assertEquals("the soft copy comes back", "B", cache.get("b"));
        cache.invalidate("a");
        assertEquals("value of a", cache.get("a"));
    }

    @Test
    public void broadcastInvalidationReachesTheCacheOfAnotherNode() throws Exception {
        Bus bus = new Bus();
        List caches = new ArrayList();
        List sources = new ArrayList();
        for (int node = 0; node < 2; node++) {
            CacheFactory factory = new CacheFactory(bus.node());
            Source source = new Source();
            sources.add(source);
            caches.add(factory.createCache("regions", Arrays.asList(new Object[] {
                new TimeToLiveStrategy(60000), factory.createBroadcastingStrategy() }), source));
        }
        Cache first = (Cache) caches.get(0);
        Cache second = (Cache) caches.get(1);
        first.get("k");
        second.get("k");
        second.get("other");
        first.invalidate("k");
        second.get("k");
        second.get("other");
        assertEquals(3, ((Source) sources.get(1)).loads);
        first.invalidateAll();
        second.get("other");
        assertEquals(4, ((Source) sources.get(1)).loads);
        // a null key, which a Hashtable cannot hold, reaches the other node as that one key
        second.get(null);
        first.invalidate(null);
        second.get(null);
        second.get("other");
        assertEquals(6, ((Source) sources.get(1)).loads);
    }
}
