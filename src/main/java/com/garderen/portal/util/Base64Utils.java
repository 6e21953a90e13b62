package com.garderen.portal.util;

public class Base64Utils {
}
