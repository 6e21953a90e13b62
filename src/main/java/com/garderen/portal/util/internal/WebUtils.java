package com.garderen.portal.util.internal;

public class WebUtils {
}
