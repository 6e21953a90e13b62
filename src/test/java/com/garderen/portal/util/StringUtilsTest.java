/*
 * Pins by example the behaviour of two StringUtils classes, this package's and
 * com.ixrotia.common's, covering null and blank input, splitting, replacing, truncating, lenient
 * parsing with defaults, index-based replacing and XML entity encoding.
 */
package com.garderen.portal.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void emptyChecks() {
        assertTrue(StringUtils.isEmpty((String) null));
        assertTrue(StringUtils.isEmpty(""));
        // A single space is not empty for isEmpty; only isEmptyIgnoreWhitespace treats
        // whitespace-only text as empty.
        assertFalse(StringUtils.isEmpty(" "));
        assertTrue(StringUtils.isEmptyIgnoreWhitespace(" \t\n"));
        assertFalse(StringUtils.isEmptyIgnoreWhitespace(" a "));
    }

    @Test
    public void splitTakesEachDelimiterCharAndDropsEmptyTokens() {
        // MetaStore.getPathFolderNames and AdminSetup's account file rely on these two forms.
        assertArrayEquals(new String[] {"a", "b"}, StringUtils.split("/a//b/", "/"));
        // Each character of the delimiter string splits on its own, and the trailing newline
        // yields no empty token.
        assertArrayEquals(new String[] {"admin", "secret"}, StringUtils.split("admin\nsecret\n", "\r\n"));
        assertNull(StringUtils.split(null, "/"));
    }

    @Test
    public void replaceAllOccurrences() {
        assertEquals("x-y-z", StringUtils.replace("x.y.z", ".", "-"));
        // The replacement is not searched again, so "a" becomes "aaa" once instead of growing
        // without end.
        assertEquals("aaa", StringUtils.replace("a", "a", "aaa"));
        // An empty target leaves the text unchanged.
        assertEquals("abc", StringUtils.replace("abc", "", "x"));
        assertNull(StringUtils.replace(null, "a", "b"));
    }

    @Test
    public void truncateKeepsWithinLength() {
        // With the flag set, the result including the ellipsis is 10 characters: 7 letters plus 3
        // dots.
        assertEquals("abcdefg...", StringUtils.truncate("abcdefghijklmnop", 10, true));
        assertEquals("abcdefghij", StringUtils.truncate("abcdefghijklmnop", 10, false));
        assertEquals("short", StringUtils.truncate("short", 10, true));
    }

    @Test
    public void parsingFallsBackToDefault() {
        assertTrue(StringUtils.parseBoolean(" TRUE ", false));
        assertTrue(StringUtils.parseBoolean("yes", true));
        assertFalse(StringUtils.parseBoolean(null, false));
        // The input is trimmed before parsing; "4x2" does not parse, so the default 7 comes back.
        assertEquals(42, StringUtils.parseInt(" 42 ", 7));
        assertEquals(7, StringUtils.parseInt("4x2", 7));
        assertEquals(9L, StringUtils.parseLong(null, 9L));
    }

    @Test
    public void toStringDefaultsWhenEmpty() {
        assertEquals("0", StringUtils.toString(null, "0", true));
        // With the flag true, whitespace-only text counts as empty, and other values are trimmed.
        assertEquals("0", StringUtils.toString("  ", "0", true));
        assertEquals("3", StringUtils.toString(" 3 ", "0", true));
        // The one-argument form gives an empty string for null.
        assertEquals("", StringUtils.toString(null));
    }

    @Test
    public void commonReplaceNextAndFromStartAtTheIndex() {
        // The search starts at index 3, so the 1 at index 2 is skipped and only the match at index
        // 10 changes.
        assertEquals("a=1;b=2;a=9", com.ixrotia.common.StringUtils.replaceNext("a=1;b=2;a=1", "1", "9", 3));
        // "yy/yy" has length 5, so starting at 5 finds nothing; starting at 1 skips the yy at 0
        // and replaces only the one at 3.
        assertEquals("yy/yy", com.ixrotia.common.StringUtils.replaceFrom("yy/yy", "yy", "yyyy", 5));
        assertEquals("yy/yyyy", com.ixrotia.common.StringUtils.replaceFrom("yy/yy", "yy", "yyyy", 1));
    }

    @Test
    public void xmlTextRoundTrip() {
        String text = "<a href=\"x?y=1&z='2'\">";
        String encoded = com.ixrotia.common.StringUtils.encodeXMLText(text);
        assertEquals("&lt;a href=&quot;x?y=1&amp;z=&apos;2&apos;&quot;&gt;", encoded);
        assertEquals(text, com.ixrotia.common.StringUtils.decodeXMLText(encoded));
        // Decoding is a single pass: &amp;lt; becomes &lt; and not <, and the numeric reference
        // &#233; becomes é.
        assertEquals("&lt; \u00e9", com.ixrotia.common.StringUtils.decodeXMLText("&amp;lt; &#233;"));
    }
}
