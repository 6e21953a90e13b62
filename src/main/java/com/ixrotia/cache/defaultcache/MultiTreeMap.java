/*
 * Indexes CacheItemHandles in a tree of Tier nodes with one level per comparators entry. A level
 * keys its map either by a HashSource's hash-safe key in HashMaps or by the whole CacheItemKey in
 * TreeMaps ordered by that level's Comparator; the last level maps to handles, the others to child
 * tiers. get is get-or-create: it builds missing tiers and asks handleSet for a new handle on a
 * miss. remove prunes tiers left empty and flags them removed, so lookups already inside a pruned
 * tier restart from its parent.
 */
package com.ixrotia.cache.defaultcache;

import com.ixrotia.cache.CacheItemKey;
import com.ixrotia.common.internal.DipolarMap;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeMap;

public class MultiTreeMap {
    private CacheItemHandleSet handleSet;
    /**
     * Each element must be a HashSource or a Comparator, and the array must not be empty, since
     * the root tier reads comparators[0].
     */
    private Object[] comparators;
    
    private Tier root;
    
    public MultiTreeMap(CacheItemHandleSet handleSet, Object[] comparators) {
        this.handleSet = handleSet;
        this.comparators = comparators;
            
        root = new Tier(0, null);
    }
    
    public CacheItemHandle get(CacheItemKey key) {
        // Any handle created gets no extra parameters and the handle set's expiration period as
        // its timeout.
        return get(key, null, handleSet.getExpirationPeriod());
    }
    
    public CacheItemHandle get(CacheItemKey key, Object extraParams, long timeout) {
        return root.get(key, extraParams, timeout);
    }
    
    public boolean containsKey(CacheItemKey key) {
        return root.containsKey(key);
    }
    
    public CacheItemHandle remove(CacheItemKey key) {
        return root.remove(key);
    }
    
    public Collection values() {
        LinkedList list = new LinkedList();
        
        root.addValues(list);
        
        return list;
    }
	
	public Collection keys() {
		LinkedList list = new LinkedList();
		
		root.addKeys(list);
		
		return list;
	}
    
    private class Tier {
        private DipolarMap map;
        private boolean isEnd;
        private boolean isHashSource;
        private int level;
        private Tier parent;
        /**
         * Set once this tier is detached from its parent's map and never reset.
         */
        private boolean removed = false;
        
        public Tier(int level, Tier parent) {
            this.level = level;
            // Example with three comparators: levels 0 and 1 hold child tiers and level 2 is the
            // end, since 3 <= 2 + 1.
            this.isEnd = comparators.length <= level + 1;
            this.parent = parent;
            
            if (comparators[level] instanceof HashSource) {
                HashSource hashSource = (HashSource) comparators[level];
                map = new DipolarMap(new HashMap(), new HashMap());
                isHashSource = true;
            } else {
                Comparator comparator = (Comparator) comparators[level];
                map = new DipolarMap(new TreeMap(comparator), new TreeMap(comparator));
                isHashSource = false;
            }
        }
        
        public boolean containsKey(CacheItemKey key) {
            Object localKey;
            
            if (isHashSource) {
                localKey = ((HashSource) comparators[level]).getHashSafeKey(key);
            } else {
                // Non-hash levels keep the full CacheItemKey; the TreeMap tells keys apart only
                // through this level's Comparator.
                localKey = key;
            }
            
            if (isEnd) {
                return map.containsKey(localKey);
            } else {
                Tier tier = (Tier) map.get(localKey);
                
                if (tier == null) {
                    return false;
                }
                
                return tier.containsKey(key);
            }
        }
        
        public CacheItemHandle get(CacheItemKey key, Object extraParams, long timeout) {
            Object localKey = null;
            
            if (isHashSource) {
                localKey = ((HashSource) comparators[level]).getHashSafeKey(key);
            } else {
                localKey = key;
            }
            
            // this tier was pruned from its parent; retry the lookup from there
            if (removed) {
                return parent.get(key, extraParams, timeout);
            }
            
            CacheItemHandle handle = null;
            
            if (isEnd) {
                handle = (CacheItemHandle) map.get(localKey);
                
                if (handle == null) {
                    // Only a miss here adds a handle to an expiration bucket; the handle used is
                    // the one putIfNotContained returns.
                    handle = (CacheItemHandle) map.putIfNotContained(localKey, handleSet.getNewHandle(key, extraParams, timeout));
                    handle.addToExpirationBucket();
                }
            } else {
                Tier tier = (Tier) map.get(localKey);
                
                if (tier == null) {
                    tier = (Tier) map.putIfNotContained(localKey, new Tier(level + 1, this));
                }
                
                handle = tier.get(key, extraParams, timeout);
            }
            
            // A concurrent remove may have pruned this tier while the lookup ran, leaving the
            // handle in a detached subtree, so the lookup is repeated from the parent, which
            // builds a fresh tier.
            if (removed) {
                return parent.get(key, extraParams, timeout);
            }
            
            return handle;
        }
        
        public void addValues(Collection col) {
            if (!isEnd) {
                Iterator iter = map.values().iterator();
                while (iter.hasNext()) {
                    ((Tier) iter.next()).addValues(col);
                }
            } else {
                col.addAll(map.values());
            }
        }
		
		public void addKeys(Collection col) {
			if (!isEnd) {
				Iterator iter = map.values().iterator();
				while (iter.hasNext()) {
					((Tier) iter.next()).addKeys(col);
				}
			} else {
				try {
					Set keys = map.keySet();
					// The copy is taken under the map's read lock; if waiting for it is
					// interrupted, this leaf's keys are left out of the result.
					map.acquireReadLock();
					try {
						col.addAll(keys);
					} finally {
						map.releaseReadLock();
					}
				} catch (InterruptedException ie) { }
			}
		}
        
        public CacheItemHandle remove(CacheItemKey key) {
            Object localKey;
            if (isHashSource) {
                localKey = ((HashSource) comparators[level]).getHashSafeKey(key);
            } else {
                localKey = key;
            }
            
            if (isEnd) {
                return (CacheItemHandle) map.remove(localKey);
            } else {
                Tier tier = (Tier) map.get(localKey);
                
                if (tier == null) {
                    return null;
                }
                
                CacheItemHandle old = tier.remove(key);
                
                // This first emptiness check is unlocked; it is repeated under the child's read
                // lock before the child is unlinked.
                if (tier.map.isEmpty()) {
                    try {
                        tier.map.acquireReadLock();
                        try {
                            if (tier.map.isEmpty()) {
                                Tier pruned = (Tier) map.remove(localKey);
                                if (pruned != null) {
                                    // Marks the detached tier so any get still inside it retries
                                    // through this tier instead of adding to an unreachable
                                    // subtree.
                                    pruned.removed = true;
                                }
                            }
                        } finally {
                            tier.map.releaseReadLock();
                        }
                    } catch (InterruptedException ie) {}
                }
                // Null when no entry existed along the key's path.
                return old;
            }
        }
    }
}
