package com.ixrotia.metastore.cache;

/**
 * Orders the configured paths in reverse natural order, so that a longer path comes before each
 * path that prefixes it.
 */
public class ReverseComparator extends org.apache.commons.collections.comparators.ReverseComparator {
}
