package com.garderen.portal.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Message digests as bytes or hex strings, and random strings for generated names and passwords.
 */
public class DigestUtils {

    private static final String RANDOM_CHARS =
        "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static final SecureRandom RANDOM = new SecureRandom();

    /** The MD5 digest of the first length bytes of data. */
    public static byte[] calcMD5(byte[] data, int length) {
        return digest("MD5", data, length);
    }

    /** The MD5 digest of the UTF-8 bytes of s as lower-case hex; null for null. */
    public static String getMD5(String s) {
        return hexDigest("MD5", s);
    }

    /** The SHA-1 digest of the UTF-8 bytes of s as lower-case hex; null for null. */
    public static String getSHA1(String s) {
        return hexDigest("SHA-1", s);
    }

    /** length letters and digits drawn at random. */
    public static String createRandomString(int length) {
        StringBuffer sb = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    private static String hexDigest(String algorithm, String s) {
        if (s == null) {
            return null;
        }
        try {
            byte[] bytes = s.getBytes("UTF-8");
            return ByteUtils.byteArrayToHexString(digest(algorithm, bytes, bytes.length));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    private static byte[] digest(String algorithm, byte[] data, int length) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(data, 0, length);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            // Every Java runtime ships MD5 and SHA-1.
            throw new IllegalStateException(e.getMessage());
        }
    }
}
