package com.ixrotia.common;

public class WebUtils extends com.garderen.portal.util.WebUtils {
}
