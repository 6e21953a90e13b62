package com.ixrotia.mws.service.version1_0;

import java.util.TreeMap;

//Used to store locks indexed by module ID and User. Must enforce that they be at most one application / thread holing such a lock at any one time.
//The reason for this class is that object locks are insufficent, as the same user / beanID/ pair may result in multiple locks
//BEWARE: The code (especially about checking for duplicates) in here may seem pretty funky, but its designed to make sure that the 
//lock is always returned by the same thread
class LockPool {

    /**
     * Maps each Key to the Thread holding it; TreeMap finds keys through Key.compareTo.
     */
    private TreeMap map;

    public LockPool() {

        map = new TreeMap();

    }

    //returns true if a lock was successfully obtained
    //returns false if a lock is already held that has not yet been returned
    public boolean getLock(String userID, int beanID) {
        Key key = new Key(userID, beanID);
        // The first lookup answers a held key directly. Only an absent entry leads to the
        // synchronized re-check.
        Thread thread;
        synchronized (map) {
            thread = (Thread) map.get(key);
        }
        if (thread != null) {
            // The holding thread gets true again, so re-entry never fails. No count is kept, so
            // one returnLock call releases it.
            if (thread.equals(Thread.currentThread())) {
                return true;
                //return a dummy value... again, bit of a 'kludge', so we can ensure that a lock can always obtain its own lock again.
                //in this situation, the caller would always return with a true state
            } 
            return false;
        } else {
            //map is not saying that the key exists
            synchronized (map) {
                //get ready for another atomic check before we change the map
                if (map.get(key) == null) {
                    //so new key must be added
                    map.put(key, Thread.currentThread());
                    return true;
                }
            }
        }

        // Reached only when another thread inserted the key between the first lookup and the
        // synchronized re-check.
        return false;
    }

    //a simple class for holding keys of type userID+moduleID;
    private static class Key implements Comparable {
        private String userID;
        private int beanID;
        
        public Key(String userID, int beanID) {
            this.userID = userID;
            this.beanID = beanID;
        }
        public int compareTo(Object o) {
			Key key = (Key) o;
			// Keys order by user ID first, then bean ID. The identity test skips equals when both
			// fields refer to the same string.
			if (userID == key.userID || userID.equals(key.userID)) {
				return (beanID - key.beanID);
			} 
			return userID.compareTo(key.userID);	
		}

        public boolean equals(Object o) {
        	if (o instanceof Key) {
        		Key key = (Key)o;
        		return (beanID == key.beanID && userID.equals(key.userID)); 
        	}
        	return false;
        }
	} //end Key

    public void returnLock(String userID, int beanID) {
        Key key = new Key(userID, beanID);
        Thread thread;
        synchronized (map) {
            thread = (Thread) map.get(key);
        }
        // Only the thread recorded for the key may release it. Any other thread, or a key with no
        // holder, gets IllegalStateException.
        if (thread != null && thread.equals(Thread.currentThread())) {
            synchronized (map) {
                //get ready for another atomic check before we remove the entry
                map.remove(key);
            }
        } else {
            throw new IllegalStateException("Module+User lock returned when it was not theirs to return");
        }
	}

}
