package com.garderen.portal.util;

/**
 * The array helpers live in com.ixrotia.common.ArrayUtils; this name joins them.
 */
public class ArrayUtils extends com.ixrotia.common.ArrayUtils {
}
