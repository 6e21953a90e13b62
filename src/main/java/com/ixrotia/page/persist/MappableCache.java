/*
 * Holds Mappable objects in memory, grouped by runtime class and keyed by a value derived from
 * each object's ID table, and expires each entry a set number of seconds after it was stored or
 * last replaced. One shared instance is created lazily; its constructor registers a broadcast
 * listener and starts a daemon thread that sweeps out expired entries. put, flush, flushAll and
 * remove send a reload or delete event through the broadcaster service by default, and the
 * listener empties the whole cache on either event without broadcasting again. All access to the
 * nested tables locks on the outer table.
 */
package com.ixrotia.page.persist;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.StringEvent;
import com.ixrotia.services.ServiceManager;
import com.garderen.portal.log.LogWrapper;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MappableCache {
	private static final LogWrapper LOG = new LogWrapper(MappableCache.class, "com.ixrotia.page.persist");

	public static final int DEFAULT_TIMEOUT = 300;

	/**
	 * Maps a Class to an inner Hashtable, which maps the getHashID key to a CacheEntry; get,
	 * remove and the vacuum drop an inner table once it becomes empty.
	 */
	protected Hashtable cache = new Hashtable();
	protected BroadcastListener listener;
	private static volatile MappableCache instance;
	/**
	 * Seconds an entry stays valid; every CacheEntry.expired call reads it, so changing it also
	 * shifts the expiry of entries already stored.
	 */
	private int timeout = DEFAULT_TIMEOUT;
	private CacheVacuum vacuum;

	public static final String RELOAD_PAGE_EVENT = "reload_page_event";
	public static final String DELETE_PAGE_EVENT = "delete_page_event";

	/**
	 * The listener is installed before the thread starts; a non-numeric system property makes the
	 * Integer parse throw NumberFormatException, which escapes from getInstance.
	 */
	protected MappableCache() {
		installListener();
		vacuum = new CacheVacuum();
		Thread t = new Thread(vacuum);
		t.setDaemon(true);
		String s_timeout = System.getProperty("mappablecache.default.timeout");
		if (s_timeout != null) {
			timeout = new Integer(s_timeout).intValue();
			LOG.debug("MappableCache default timeout set to: " + timeout + " seconds.");
		}
		t.start();
	}

	/**
	 * Double-checked locking; the volatile field makes sure a second thread sees a fully built
	 * instance.
	 */
	public static MappableCache getInstance() {
		if (null == instance) {
			synchronized (MappableCache.class) {
				if (null == instance) {
					instance = new MappableCache();
				}
			}
		}

		return instance;
	}

	public void put(Mappable m) {
		this.put(m,true);
	}

	/**
	 * Announcing happens outside the lock, so broadcast handling never runs while the cache is
	 * held.
	 */
	protected void put(Mappable m, boolean announceChange) {
		if (null == m) {
			return;
		}

		Class clazz = m.getClass();
		Hashtable id = m.getIDHash();

		synchronized (cache) {
			Hashtable classHash = (Hashtable) cache.get(clazz);
			if (null == classHash) {
				classHash = new Hashtable();
				cache.put(clazz, classHash);
			}

			// The key is built only from the ID values, so objects of one class whose IDs give the
			// same key share one slot.
			Object key = getHashID(id);
			if (null == key) {
				return;
			}

			CacheEntry entry = (CacheEntry) classHash.get(key);
			if (null != entry) {
				LOG.debug("MappableCache.put: replacing " + m.getClass() + ", " + m.getIDHash());
				// Replacing resets the entry's timestamp, so a re-put object gets a fresh full
				// timeout.
				entry.update(m);
			} else {
				LOG.debug("MappableCache.put: adding " + m.getClass() + ", " + m.getIDHash());
				classHash.put(key, new CacheEntry(m));
			}
		}

		if (announceChange) {
			LOG.debug("MappableCache.put: announcing change");
			announceChange(RELOAD_PAGE_EVENT);
		}
	}

	/**
	 * Expired entries are removed lazily here as well as by the vacuum.
	 */
	public Mappable get(Class mappableClass, Hashtable id) {
		if (null == mappableClass || null == id) {
			return null;
		}

		CacheEntry entry;

		synchronized (cache) {
			Hashtable classHash = (Hashtable) cache.get(mappableClass);
			if (null == classHash) {
				LOG.debug("MappableCache.get: failed to get class hash for " + mappableClass + ", " + id);
				return null;
			}

			Object key = getHashID(id);
			if (null == key) {
				return null;
			}

			entry = (CacheEntry) classHash.get(key);
			if (null == entry) {
				LOG.debug("MappableCache.get: failed to get entry with key " + key + " for " + mappableClass + ", " + id);
				return null;
			}

			// With timeout 300 and an entry stored at second 1000, a get at second 1300 still
			// returns it and one at second 1301 returns null and removes it.
			if (entry.expired()) {
				LOG.debug("MappableCache.get: entry expired for " + mappableClass + ", " + id);
				classHash.remove(key);
				if (classHash.isEmpty()) {
					cache.remove(mappableClass);
				}
				return null;
			}
			return entry.mappable;
		}
	}

	public void flush(Class mappableClass) {
		this.flush(mappableClass,true);
	}

	/**
	 * A null class still sends the announcement when requested.
	 */
	public void flush(Class mappableClass, boolean announceChange) {
		if (mappableClass != null) {
			synchronized (cache) {
				cache.remove(mappableClass);
				LOG.debug("MappableCache.flush: removed class hash for " + mappableClass + " from cache");
			}
		}
		if (announceChange) {
			LOG.debug("MappableCache.flush: announcing change");
			announceChange(RELOAD_PAGE_EVENT);
		}
	}

	public void flushAll() {
		this.flushAll(true);
	}

	public void flushAll(boolean announceChange) {
		synchronized (cache) {
			cache.clear();
			LOG.debug("MappableCache.flushAll: emptied cache");
		}
		if (announceChange) {
			LOG.debug("MappableCache.flushAll: announcing change");
			announceChange(RELOAD_PAGE_EVENT);
		}
	}

	public void remove(Mappable m) {
		this.remove(m,true);
	}

	/**
	 * m must not be null, since getClass is called on it; each early return below skips the delete
	 * announcement, so it is sent only after an entry was actually removed.
	 */
	protected void remove(Mappable m, boolean announceChange) {
		Class clazz = m.getClass();
		Hashtable id = m.getIDHash();

		synchronized (cache) {
			Hashtable classHash = (Hashtable) cache.get(clazz);
			if (null == classHash) {
				LOG.debug("MappableCache.remove: failed to get class hash for " + clazz);
				return;
			}
			Object key = getHashID(id);
			if (null == key) {
				LOG.debug("MappableCache.remove: failed to get id hash for " + clazz);
				return;
			}
			CacheEntry entry = (CacheEntry) classHash.get(key);
			if (null == entry) {
				LOG.debug("MappableCache.remove: failed to get cache entry for " + clazz);
				return;
			}
			classHash.remove(key);
			if (classHash.isEmpty()) {
				cache.remove(clazz);
			}
		}

		if (announceChange) {
			LOG.debug("MappableCache.remove: announcing change");
			announceChange(DELETE_PAGE_EVENT);
		}
	}

	public int getCacheTimeout() {
		return timeout;
	}

	public void setCacheTimeout(int seconds) {
		// Negative values are ignored; zero is accepted and makes an entry expire once the second
		// it was stored has passed.
		if ((0 > seconds) || (Integer.MAX_VALUE < seconds)) {
			return;
		}
		timeout = seconds;
	}

	/**
	 * Stored in milliseconds; the vacuum picks up the new value at its next wait check.
	 */
	public void setVacuumSleeptime(int seconds) {
		if (seconds > 0)
			vacuum.sleeptime = seconds * 1000;
	}

	/**
	 * Example with two IDs: keys hashing to 7 and 3 with values hashing to 10 and 20 give
	 * "20,10,", because values are joined in order of their key hash codes, each followed by a
	 * comma.
	 */
	private Object getHashID(Hashtable h) {
		// Return null if it is null
		// Return Integer hash of the value if it only has one key
		// Return concatenated string of the value hashes, ordered by key hash, if more than one
		if (null == h) {
			return null;
		}
		int num = h.size();
		if (1 == num) {
			// One entry: the key is the Integer hash code of its single value, so {"id" -> 42}
			// gives 42.
			return new Integer(h.elements().nextElement().hashCode());
		} else {
			Object[] keys = new Object[num];
			int[] keyIDs = new int[num];
			int idx = 0;
			for (Enumeration e = h.keys(); e.hasMoreElements();) {
				keys[idx] = e.nextElement();
				keyIDs[idx] = keys[idx].hashCode();
				idx++;
			}

			Vector pos = new Vector(num);
			pos.addElement(new Integer(0));
			// Insertion sort of key indexes into pos by key hash code; index 0 is seeded first.
			for (int i = 1, j; i < num; i++) {
				for (j = 0; j < pos.size(); j++) {
					// Using <= places a new index before any earlier key with an equal hash code.
					if (keyIDs[i] <= keyIDs[((Integer) pos.elementAt(j)).intValue()]) {
						break;
					}
				}
				if (j < pos.size()) {
					pos.insertElementAt(new Integer(i), j);
				} else {
					pos.insertElementAt(new Integer(i), pos.size());
				}
			}

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < num; i++) {
				sb.append(h.get(keys[((Integer) pos.elementAt(i)).intValue()]).hashCode());
				sb.append(',');
			}

			return sb.toString();
		}
	}

	/**
	 * Times are whole seconds since the epoch, truncated to int.
	 */
	class CacheEntry {
		Mappable mappable;
		int cacheTime;

		public CacheEntry(Mappable m) {
			mappable = m;
			cacheTime = (int) (System.currentTimeMillis() / 1000);
		}

		public synchronized boolean expired() {
			int now = (int) (System.currentTimeMillis() / 1000);
			// Widening cacheTime to long keeps the sum from overflowing int when timeout is large.
			return now > (long) cacheTime + timeout;
		}

		public synchronized void update(Mappable m) {
			mappable = m;
			cacheTime = (int) (System.currentTimeMillis() / 1000);
		}
	}

	/**
	 * Sweep loop run on the daemon thread made in the constructor.
	 */
	class CacheVacuum implements Runnable {
		long DEFAULT_SLEEPTIME = 300000; // 5 mins
		long lastWake;
		boolean lifeSupport = true;
		long sleeptime = DEFAULT_SLEEPTIME;

		protected CacheVacuum() {
		}

		/**
		 * Clears the loop flag; the loop stops only when it next checks the flag after its wait.
		 */
		protected void iDontWantToLiveAnymoreLifeIsTooPainful() {
			lifeSupport = false;
		}

		public void run() {
			for (; lifeSupport;) {
				lastWake = System.currentTimeMillis();
				LOG.debug("CacheVacuum: start run");
				if (!cache.isEmpty()) {
					// The outer table is copied shallowly, so inner tables are shared; each entry
					// is looked up again under the lock in tryRemove before removal.
					Hashtable h, cacheClone = (Hashtable) cache.clone();
					Enumeration e, f;
					for (e = cacheClone.elements(); e.hasMoreElements();) {
						h = (Hashtable) e.nextElement();
						for (f = h.elements(); f.hasMoreElements();) {
							tryRemove((CacheEntry) f.nextElement());
						}
					}
				}
				// make sure we run at lest 'sleeptime' even if other threads diddle us
				for (; System.currentTimeMillis() < lastWake + sleeptime - (long) ((double) sleeptime * .10);) {
					try {
						// The wait ends once at least 90% of sleeptime has passed since lastWake;
						// with 300000 ms that is 270000 ms, and an interrupt is ignored and the
						// wait continues.
						Thread.sleep(sleeptime);
					} catch (InterruptedException ex) {
					}
				}

			}
		}

		/**
		 * Looks up by the entry's current mappable, so it removes only what is now stored under
		 * that class and key, and only if that entry has expired.
		 */
		void tryRemove(CacheEntry e) {
			Class clazz = e.mappable.getClass();
			Hashtable id = e.mappable.getIDHash();

			synchronized (cache) {
				Hashtable classHash = (Hashtable) cache.get(clazz);
				// Class hash out there - if not do nothing
				if (null == classHash)
					return;
				// got a class hash - get the ID hash -- if null do nothing
				Object key = getHashID(id);
				if (null == key)
					return;
				// Grab the corresponding cache entry -- if null do nothing
				CacheEntry entry = (CacheEntry) classHash.get(key);
				if (null == entry)
					return;
				// if cacheEntry exists and is stale -- vacuum it
				if (entry.expired()) {
					LOG.debug("CacheVacuum: vacuuming " + entry);
					classHash.remove(key);
					if (classHash.isEmpty())
						cache.remove(clazz);
				}
			}
		}
	}

	/**
	 * Broadcast failures are logged and not thrown, so cache changes still stand when no
	 * broadcaster is available.
	 */
	protected void announceChange(String eventID) {
		try {
			Broadcaster b = getBroadcaster();
			StringEvent event = new StringEvent(eventID, eventID);
			b.send(event);
			LOG.debug("MappableCache.announceChange: sent broadcast event [" + event + "]");
		} catch (BroadcasterException e) {
			LOG.error("MappableCache.announceChange: unable to broadcast [" + eventID + "] event.", e);
		}
	}

	/**
	 * Uses the default service of the "broadcaster" service manager; a null service becomes a
	 * BroadcasterException.
	 */
	protected Broadcaster getBroadcaster() throws BroadcasterException {
		ServiceManager s = ServiceManager.getServiceManager("broadcaster");
		Broadcaster b = (Broadcaster) s.getDefaultService();
		if (null != b) {
			return b;
		} else {
			throw new BroadcasterException("Can't get broadcaster service");
		}
	}

	/**
	 * If the broadcaster is unavailable here, the error is only logged and listener stays null,
	 * leaving the cache working without remote flushes.
	 */
	private synchronized void installListener() {
		if (null != listener) {
			return;
		}

		try {
			Broadcaster b = getBroadcaster();
			BroadcastListener l = new BroadcastListener() {
				public void broadcastReceived(BroadcastEvent ev) {
					try {
						// An event that is not a StringEvent throws ClassCastException, which the
						// catch below logs.
						String event = ((StringEvent) ev).getEventType();
						LOG.debug("MappableCache broadcast listener: recieved [" + event + "] broadcast.");

						if (event.equals(RELOAD_PAGE_EVENT) || event.equals(DELETE_PAGE_EVENT)) {
							LOG.debug("MappableCache broadcast listener: flushing cache.");
							//not to announce the change because this is already a change event.
							MappableCache.this.flushAll(false);
						} else {
							LOG.debug("MappableCache broadcast listener: no handler for event type of [" + event + "]; ignoring event.");
						}
					} catch (Exception e) {
						LOG.error("MappableCache broadcast listener: handling broadcast", e);
					}
				}
			};

			// The same listener handles both event types, and either one empties the entire cache,
			// not just one class.
			b.addListener(RELOAD_PAGE_EVENT, l);
			b.addListener(DELETE_PAGE_EVENT, l);
			listener = l;
		} catch (BroadcasterException e) {
			LOG.error("MappableCache.installListener: unable to install listener", e);
		}
	}
}
