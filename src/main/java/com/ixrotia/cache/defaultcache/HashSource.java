/*
 * Supplies the per-level map key that MultiTreeMap uses in hash-based tiers.
 */
package com.ixrotia.cache.defaultcache;

public interface HashSource {
    Object getHashSafeKey(Object o);
}
