package com.garderen.portal.util.internal;

/**
 * The lock set lives in com.ixrotia.common.LockSet; this name joins it.
 */
public class LockSet extends com.ixrotia.common.LockSet {
}
