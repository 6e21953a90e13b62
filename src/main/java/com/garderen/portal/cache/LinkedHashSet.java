package com.garderen.portal.cache;

/**
 * A set that iterates in insertion order; SoftLeastRecentlyUsedStrategy keeps its use order in
 * one.
 */
public class LinkedHashSet extends java.util.LinkedHashSet {
}
