package com.garderen.portal.util;

public class ByteUtils {
}
