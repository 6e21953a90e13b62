package com.ixrotia.common;

public class ByteUtils extends com.garderen.portal.util.ByteUtils {
}
