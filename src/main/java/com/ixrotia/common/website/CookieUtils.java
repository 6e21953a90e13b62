package com.ixrotia.common.website;

public class CookieUtils {
}
