package com.garderen.portal.util.concurrent.internal;

/**
 * A lock that can tell whether the current thread already holds it and so may re-enter; the
 * method is that of com.ixrotia.common.internal.locks.Reenterable, which this joins.
 */
public interface Reenterable extends com.ixrotia.common.internal.locks.Reenterable {
}
