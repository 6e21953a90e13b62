package com.garderen.portal.util.concurrent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class ReadWriteLockTest {

    /** Starts a thread that takes the lock and lets it go again. */
    private static Thread taking(final Sync sync) {
        Thread t = new Thread() {
            public void run() {
                try {
                    sync.acquire();
                    sync.release();
                } catch (InterruptedException e) {
                    // ends the thread
                }
            }
        };
        t.start();
        return t;
    }

    private interface Acquiring {
        void acquire() throws InterruptedException;
    }

    /** Starts a thread that takes a lock and keeps it. */
    private static Thread holding(final Acquiring lock) {
        Thread t = new Thread() {
            public void run() {
                try {
                    lock.acquire();
                } catch (InterruptedException e) {
                    // ends the thread
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** Readers that wait for a writer all run once it lets go, though none of them lets go. */
    @Test
    public void everyWaitingReaderRunsWhenTheWriterReleases() throws Exception {
        ReadWriteLock lock = new WriterPreferenceReadWriteLock();
        com.ixrotia.common.internal.ReadWriteLock other = new com.ixrotia.common.internal.WriterPreferenceReadWriteLock();
        lock.writeLock().acquire();
        other.writeLock().acquire();
        List readers = Arrays.asList(holding(lock.readLock()::acquire), holding(lock.readLock()::acquire),
            holding(other.readLock()::acquire), holding(other.readLock()::acquire));
        Thread.sleep(200);
        for (Iterator i = readers.iterator(); i.hasNext();) {
            assertTrue("a reader waits for the writer", ((Thread) i.next()).isAlive());
        }
        lock.writeLock().release();
        other.writeLock().release();
        for (Iterator i = readers.iterator(); i.hasNext();) {
            Thread reader = (Thread) i.next();
            reader.join(2000);
            assertFalse("a reader still waits", reader.isAlive());
        }
    }

    @Test
    public void waitingWriterGoesBeforeLaterReaders() throws Exception {
        ReadWriteLock lock = new WriterPreferenceReadWriteLock();
        lock.readLock().acquire();
        Thread writer = taking(lock.writeLock());
        writer.join(200);
        assertTrue("a writer waits for the reader", writer.isAlive());
        Thread reader = taking(lock.readLock());
        reader.join(200);
        assertTrue("a new reader waits behind the waiting writer", reader.isAlive());
        lock.readLock().release();
        writer.join(2000);
        reader.join(2000);
        assertFalse(writer.isAlive());
        assertFalse(reader.isAlive());
    }

    @Test
    public void reentrantLockIsFreedOnlyAfterEveryRelease() throws Exception {
        ReadWriteLock lock = new ReentrantWriterPreferenceReadWriteLock();
        lock.writeLock().acquire();
        lock.writeLock().acquire();
        lock.readLock().acquire();
        lock.readLock().release();
        lock.writeLock().release();
        Thread other = taking(lock.readLock());
        other.join(200);
        assertTrue("the write lock is still held once", other.isAlive());
        lock.writeLock().release();
        other.join(2000);
        assertFalse(other.isAlive());
    }

    /** A set's reader goes on through its iterator while a writer adds an element. */
    @Test
    public void dipolarSetIteratorOutlivesALaterAdd() throws Exception {
        DipolarSet set = new DipolarSet(new HashSet(), new HashSet());
        set.add("a");
        set.add("b");
        Iterator i = set.iterator();
        i.next();
        set.add("c");
        i.next();
        assertFalse(i.hasNext());
        assertTrue(set.contains("c"));
    }

    /** A map's reader goes on through its keys and entries while a writer puts a new key. */
    @Test
    public void dipolarMapViewsOutliveALaterPut() throws Exception {
        DipolarMap map = new DipolarMap(new HashMap(), new HashMap());
        map.put("a", "1");
        map.put("b", "2");
        Iterator keys = map.keySet().iterator();
        Iterator entries = map.entrySet().iterator();
        keys.next();
        entries.next();
        map.put("c", "3");
        keys.next();
        entries.next();
        assertFalse(keys.hasNext() || entries.hasNext());
        assertTrue(map.keySet().contains("c"));
    }
}
