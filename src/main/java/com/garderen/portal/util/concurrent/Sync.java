package com.garderen.portal.util.concurrent;

/**
 * acquire may block and can be interrupted; each successful acquire is matched by one release.
 * The methods are those of com.ixrotia.common.internal.Sync, which this joins.
 */
public interface Sync extends com.ixrotia.common.internal.Sync {
}
