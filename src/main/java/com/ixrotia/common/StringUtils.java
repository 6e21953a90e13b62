package com.ixrotia.common;

public class StringUtils extends com.garderen.portal.util.StringUtils {
}
