package com.ixrotia.common;

import com.garderen.portal.util.DigestUtils;

/**
 * com.garderen.portal.util.ByteUtils holds the hex conversions; this adds what only these callers
 * use.
 */
public class ByteUtils extends com.garderen.portal.util.ByteUtils {

    /** The MD5 digest of the first length bytes of data. */
    public static byte[] calcMD5(byte[] data, int length) {
        return DigestUtils.calcMD5(data, length);
    }

    /** True for null and for an array of no bytes. */
    public static boolean isEmpty(byte[] data) {
        return data == null || data.length == 0;
    }

    /** The first length bytes of data; data itself where it holds exactly that many. */
    public static byte[] trimCapacity(byte[] data, int length) {
        if (data == null || data.length == length) {
            return data;
        }
        byte[] trimmed = new byte[length];
        System.arraycopy(data, 0, trimmed, 0, length);
        return trimmed;
    }
}
