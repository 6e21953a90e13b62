package com.ixrotia.common;

/**
 * The Base64 helpers live in com.garderen.portal.util.Base64Utils; this name joins them.
 */
public class Base64Utils extends com.garderen.portal.util.Base64Utils {
}
