package com.garderen.portal.util;

import com.nortafen.hef.util.Base64Coder;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

/**
 * Base64 (RFC 2045 alphabet, no line breaks). Strings are taken as UTF-8, as Base64Coder, which
 * holds encode(String), takes them.
 */
public class Base64Utils extends Base64Coder {

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** The bytes encoded in text; line breaks and other whitespace are skipped. */
    public static byte[] decodeGetBytes(String text) {
        return Base64.getMimeDecoder().decode(text);
    }

    /** The UTF-8 string encoded in text. */
    public static String decode(String text) {
        try {
            return new String(decodeGetBytes(text), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
