package com.garderen.portal.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Null-safe string helpers. com.ixrotia.common.StringUtils adds the ones only its callers use.
 */
public class StringUtils {

    /** True for null and for "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** True for null, "" and a string of whitespace only. */
    public static boolean isEmptyIgnoreWhitespace(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** False where either string is null. */
    public static boolean contains(String s, String part) {
        return s != null && part != null && s.indexOf(part) >= 0;
    }

    /** -1 where either string is null. */
    public static int indexOfIgnoreCase(String s, String part) {
        if (s == null || part == null) {
            return -1;
        }
        return s.toLowerCase().indexOf(part.toLowerCase());
    }

    /** s trimmed, or null for null. */
    public static String trim(String s) {
        return s == null ? null : s.trim();
    }

    /** The string of the object; "" for null. */
    public static String toString(Object o) {
        return o == null ? "" : o.toString();
    }

    /**
     * The string of the object, trimmed where asked; defaultValue where that is null or empty.
     */
    public static String toString(Object o, String defaultValue, boolean trim) {
        String s = o == null ? null : o.toString();
        if (trim) {
            s = trim(s);
        }
        return isEmpty(s) ? defaultValue : s;
    }

    /** Every occurrence of oldText replaced; s as given where s is null or oldText empty. */
    public static String replace(String s, String oldText, String newText) {
        if (s == null || isEmpty(oldText)) {
            return s;
        }
        StringBuffer sb = new StringBuffer();
        int from = 0;
        int at;
        while ((at = s.indexOf(oldText, from)) >= 0) {
            sb.append(s.substring(from, at)).append(newText == null ? "" : newText);
            from = at + oldText.length();
        }
        return sb.append(s.substring(from)).toString();
    }

    /**
     * The tokens of s between any of the delimiter characters; empty tokens are dropped, so
     * "/a/b" split on "/" gives {"a", "b"} and "x\r\ny" split on "\r\n" gives {"x", "y"}.
     */
    public static String[] split(String s, String delimiters) {
        if (s == null) {
            return null;
        }
        List tokens = new ArrayList();
        StringTokenizer st = new StringTokenizer(s, delimiters);
        while (st.hasMoreTokens()) {
            tokens.add(st.nextToken());
        }
        return (String[]) tokens.toArray(new String[tokens.size()]);
    }

    /**
     * At most maxLength characters; with addEllipsis a cut string ends in "..." within that
     * length.
     */
    public static String truncate(String s, int maxLength, boolean addEllipsis) {
        if (s == null || s.length() <= maxLength) {
            return s;
        }
        if (addEllipsis && maxLength > 3) {
            return s.substring(0, maxLength - 3) + "...";
        }
        return s.substring(0, maxLength);
    }

    /** "true" or "false" in any case; defaultValue for anything else. */
    public static boolean parseBoolean(String s, boolean defaultValue) {
        s = trim(s);
        if ("true".equalsIgnoreCase(s)) {
            return true;
        }
        if ("false".equalsIgnoreCase(s)) {
            return false;
        }
        return defaultValue;
    }

    /** defaultValue where s is not a number. */
    public static int parseInt(String s, int defaultValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /** defaultValue where s is not a number. */
    public static long parseLong(String s, long defaultValue) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /**
     * Reads the characters of s back as bytes of one encoding and decodes them in another, as for
     * a request parameter decoded as ISO-8859-1 that was sent in UTF-8; an unknown encoding throws.
     */
    public static String convertEncoding(String s, String fromEncoding, String toEncoding)
            throws UnsupportedEncodingException {
        if (s == null || fromEncoding == null || toEncoding == null) {
            return s;
        }
        return new String(s.getBytes(fromEncoding), toEncoding);
    }
}
