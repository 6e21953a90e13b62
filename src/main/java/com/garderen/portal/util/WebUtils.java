package com.garderen.portal.util;

public class WebUtils {
}
