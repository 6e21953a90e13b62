/*
 * Counts cache events per item key and writes periodic tab-separated tables to a log file from a
 * daemon thread. Cache code calls record, which increments a counter in a UsageRecord while
 * holding the read side of mapSwapLock. Every period milliseconds the background run loop takes
 * the write side, swaps in an empty map, then reports the old records without the lock. Each table
 * therefore covers only the events since the previous swap, and record has no effect until init
 * has opened logWriter.
 */
package com.ixrotia.cache.defaultcache;

import com.ixrotia.cache.CacheItemKey;
import com.ixrotia.common.internal.WriterPreferenceMap;
import com.ixrotia.common.internal.WriterPreferenceReadWriteLock;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MetricsListener implements Runnable {
    /**
     * Event codes index UsageRecord.events, so they must stay within 0..7 and match the column
     * order of the header written in takeSnapshot.
     */
    public static final int EVENT_GET = 0;
    public static final int EVENT_LOAD = 1;
    public static final int EVENT_MISS = 2;
    public static final int EVENT_PUT = 3;
    public static final int EVENT_CLEAR = 4;
    public static final int EVENT_INVALIDATE = 5;
    public static final int EVENT_EXPIRE = 6;
    public static final int EVENT_PASSIFY = 7;
    
    private static final String CR = System.getProperty("line.separator");
    /**
     * Many recorders share the read lock at once; the write lock shuts them out only while the map
     * reference is swapped.
     */
    private WriterPreferenceReadWriteLock mapSwapLock = new WriterPreferenceReadWriteLock();
    private WriterPreferenceMap map = new WriterPreferenceMap(new HashMap(), false); 
    private File logTarget;
    private Writer logWriter;
    private CacheItemHandleSet region;
    private long period = 30000l;
    private Thread me;
    
    public MetricsListener(File logTarget, CacheItemHandleSet region, long period) {
        this.logTarget = logTarget;
        this.region = region;
        this.period = period;
    }
    
    public void init() throws IOException {
        this.logWriter = new FileWriter(logTarget);
        
        me = new Thread(this, "MetricsListener Thread");
        me.setDaemon(true);
        me.start();
    }
    
    public void record(CacheItemKey key, int event) {
        // Before init, logWriter is null and events are discarded.
        if (logWriter != null) {
            try {
                mapSwapLock.readLock().acquire();
                try {
                    UsageRecord record = (UsageRecord) map.get(key);
                    if (record == null) {
                        // The record returned by putIfNotContained is the one used, not
                        // necessarily the UsageRecord just built.
                        record = (UsageRecord) map.putIfNotContained(key, new UsageRecord(key));
                    }
                    // Several threads can hold the read lock and update one record at a time,
                    // which is why UsageRecord.record is synchronized.
                    record.record(event);
                } finally {
                    mapSwapLock.readLock().release();
                }
            } catch (InterruptedException ie) {
            }
        }
    }
    
    public void run() {
        while (true) {
            
            long time = System.currentTimeMillis();
            
            try {
                takeSnapshot(time);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            
            // The deadline is measured from the snapshot start, so writing time shortens the wait:
            // with period 30000 and a 200 ms snapshot, the thread sleeps about 29800 ms.
            long sleepTime = (time + period) - System.currentTimeMillis();
            
            // Re-sleeps after an interrupt or an early wakeup until the deadline has passed.
            while (sleepTime >= 0) {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException ie) { }
                
                sleepTime = (time + period) - System.currentTimeMillis();
            }
        }
    }
    
    private void takeSnapshot(long time) throws IOException {
        boolean got = false;
        
        // Interrupts are ignored here so that the swap always happens.
        while (!got) {
            try {
                mapSwapLock.writeLock().acquire();
                got = true;
            } catch (InterruptedException ie) {}
        }
        
        Map stolenMap = null;
        try {
            // Holding the write lock guarantees that no record call is running, so nothing updates
            // the old map after the swap and it can be reported without the lock.
            stolenMap = (Map) this.map;
            this.map = new WriterPreferenceMap(new HashMap(), false);;
        } finally {
            mapSwapLock.writeLock().release();
        }
        
        Iterator values = stolenMap.values().iterator();
        
        // An interval with no events writes nothing at all, not even a timestamp.
        if (values.hasNext()) {
            logWriter.write("-------"+new Date(time).toString()+"-------" + CR);
            logWriter.write("Item\tGet\tLoad\tMiss\tPut\tClear\tInvalidate\tExpire\tPassify" + CR);
            while (values.hasNext()) {
                UsageRecord record = (UsageRecord) values.next();
                record.report(logWriter);
            }
            logWriter.write(CR);
            logWriter.flush();
        }
    }
    
    private class UsageRecord {
        private CacheItemKey key;
        private int[] events = new int[8];
        
        public UsageRecord(CacheItemKey key) {
            this.key = key;
        }
        
        public synchronized void record(int event) {
            // An event code outside 0..7 throws ArrayIndexOutOfBoundsException.
            events[event]++;
        }
        
        public void report(Writer out) throws IOException {
            // Each row is the region's unique key string followed by eight counts in EVENT_ order.
            out.write(region.getUniqueKeyString(key));
            for (int i=0; i<events.length; i++) {
                out.write('\t');
                out.write(String.valueOf(events[i]));
            }
            out.write(CR);
        }
    }
}
