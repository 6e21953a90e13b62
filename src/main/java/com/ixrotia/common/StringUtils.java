package com.ixrotia.common;

import com.garderen.portal.util.DigestUtils;
import com.garderen.portal.util.WebUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * com.garderen.portal.util.StringUtils holds the helpers both packages call; this adds the ones
 * only these callers use.
 */
public class StringUtils extends com.garderen.portal.util.StringUtils {

    /** True for null and for an object whose string is "". */
    public static boolean isEmpty(Object o) {
        return o == null || o.toString().length() == 0;
    }

    /** True where both are null or both hold the same characters. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String getString(Object o) {
        return toString(o);
    }

    /** defaultValue where s is null or empty. */
    public static String getString(String s, String defaultValue) {
        return toString(s, defaultValue, false);
    }

    public static String getTrimString(Object o) {
        return toString(o).trim();
    }

    /** The tokens of s between spaces or commas. */
    public static String[] getStringArray(String s) {
        return split(s, " ,\t\r\n");
    }

    public static String[] getArray(Vector strings) {
        return (String[]) strings.toArray(new String[strings.size()]);
    }

    /** The keys in the table's order. */
    public static String[] getArrayOfKeys(OrderedHashtable table) {
        Vector keys = new Vector();
        for (Enumeration e = table.keys(); e.hasMoreElements();) {
            keys.addElement(e.nextElement());
        }
        return getArray(keys);
    }

    public static void sortOnKey(String[] strings) {
        Arrays.sort(strings);
    }

    public static void sortOnKey(Vector strings) {
        Collections.sort(strings);
    }

    public static boolean matchInArrayIgnoreCase(String s, String[] candidates) {
        for (int i = 0; candidates != null && i < candidates.length; i++) {
            if (candidates[i] != null && candidates[i].equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    /** false where s is not "true" in any case. */
    public static boolean getBoolean(String s) {
        return parseBoolean(s, false);
    }

    public static boolean getBoolean(String s, boolean defaultValue) {
        return parseBoolean(s, defaultValue);
    }

    /** 0 where s is not a number. */
    public static int getInt(String s) {
        return parseInt(s, 0);
    }

    public static int getInt(String s, int defaultValue) {
        return parseInt(s, defaultValue);
    }

    /** 0 where s is not a number. */
    public static long getLong(String s) {
        return parseLong(s, 0);
    }

    public static byte getByte(String s) {
        return (byte) parseInt(s, 0);
    }

    public static short getShort(String s) {
        return (short) parseInt(s, 0);
    }

    /** 0 where s is not a number. */
    public static float getFloat(String s) {
        return (float) getDouble(s);
    }

    /** 0 where s is not a number. */
    public static double getDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** True where s is made of decimal digits only (a serial number, a numeric name). */
    public static boolean isInteger(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** The characters kept in generated IDs: ASCII letters, digits and '_'. */
    public static boolean isIDChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_';
    }

    /** Non-empty and made of ID characters only. */
    public static boolean isWellFormedIDString(String s) {
        if (isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!isIDChar(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** One '@' with text before it and a dotted domain after it, and no whitespace. */
    public static boolean isValidEmailAddress(String s) {
        if (isEmpty(s) || !s.equals(removeWhitespace(s))) {
            return false;
        }
        int at = s.indexOf('@');
        int dot = s.lastIndexOf('.');
        return at > 0 && at == s.lastIndexOf('@') && dot > at + 1 && dot < s.length() - 1;
    }

    public static int countChar(String s, char c) {
        int count = 0;
        for (int i = 0; s != null && i < s.length(); i++) {
            if (s.charAt(i) == c) {
                count++;
            }
        }
        return count;
    }

    public static String removeWhitespace(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }

    /** Double quotes as &amp;quot;, for use inside a double-quoted HTML attribute. */
    public static String escapeQuotes(String s) {
        return replace(s, "\"", "&quot;");
    }

    public static boolean startsWithXMLHeader(String s) {
        return s != null && s.trim().startsWith("<?xml");
    }

    /** The text between the first beginText and the endText after it; null where either lacks. */
    public static String substring(String s, String beginText, String endText) {
        int begin = s == null ? -1 : s.indexOf(beginText);
        if (begin < 0) {
            return null;
        }
        begin += beginText.length();
        int end = s.indexOf(endText, begin);
        return end < 0 ? null : s.substring(begin, end);
    }

    public static int indexOf(String s, String part, boolean ignoreCase) {
        return indexOf(s, part, 0, ignoreCase);
    }

    /** -1 where either string is null. */
    public static int indexOf(String s, String part, int fromIndex, boolean ignoreCase) {
        if (s == null || part == null) {
            return -1;
        }
        return ignoreCase ? s.toLowerCase().indexOf(part.toLowerCase(), fromIndex) : s.indexOf(part, fromIndex);
    }

    public static int indexOf(String s, char c, int fromIndex, boolean ignoreCase) {
        return indexOf(s, String.valueOf(c), fromIndex, ignoreCase);
    }

    public static int indexOfIgnoreCase(String s, String part, int fromIndex) {
        return indexOf(s, part, fromIndex, true);
    }

    /** -1 where either string is null. */
    public static int lastIndexOf(String s, String part, boolean ignoreCase) {
        if (s == null || part == null) {
            return -1;
        }
        return ignoreCase ? s.toLowerCase().lastIndexOf(part.toLowerCase()) : s.lastIndexOf(part);
    }

    /** The first oldText at or after fromIndex replaced; s as given where there is none. */
    public static String replaceNext(String s, String oldText, String newText, int fromIndex) {
        int at = indexOf(s, oldText, fromIndex, false);
        if (at < 0 || oldText.length() == 0) {
            return s;
        }
        return s.substring(0, at) + newText + s.substring(at + oldText.length());
    }

    /** Every oldText at or after fromIndex replaced. */
    public static String replaceFrom(String s, String oldText, String newText, int fromIndex) {
        if (s == null || fromIndex >= s.length()) {
            return s;
        }
        return s.substring(0, fromIndex) + replace(s.substring(fromIndex), oldText, newText);
    }

    /** The five XML special characters as entities. */
    public static String encodeXMLText(String s) {
        return WebUtils.charsToXMLEntities(s);
    }

    public static String decodeXMLText(String s) {
        return WebUtils.xmlEntitiesToChars(s);
    }

    public static String getMD5(String s) {
        return DigestUtils.getMD5(s);
    }

    public static String createRandomString(int length) {
        return DigestUtils.createRandomString(length);
    }

    /**
     * The cipher of the entitlement strings is not part of this tree; none is made up here, so
     * entitlement data can be neither written nor read and the entitlement check stays in force.
     */
    public static String encrypt(String s) {
        throw new UnsupportedOperationException("the entitlement cipher is not available");
    }

    /** See encrypt. */
    public static String decrypt(String s) {
        throw new UnsupportedOperationException("the entitlement cipher is not available");
    }
}
