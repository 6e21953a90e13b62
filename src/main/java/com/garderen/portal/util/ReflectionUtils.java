package com.garderen.portal.util;

/**
 * The bean property helpers live in com.ixrotia.common.ReflectionUtils; this name joins them.
 */
public class ReflectionUtils extends com.ixrotia.common.ReflectionUtils {
}
