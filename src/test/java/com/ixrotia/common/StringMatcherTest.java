package com.ixrotia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A matcher with both end marks ends the match at whichever of them comes first.
 */
public class StringMatcherTest {

    @Test
    public void anEndsBeforeMarkThatComesFirstEndsTheMatch() {
        StringMatcher matcher = new StringMatcher("<p>one;two.</p>", "", "", "<p>", "", "", ".", ";", false);
        assertTrue(matcher.matches());
        assertEquals("one", matcher.getResult());
        assertEquals(7, matcher.getCurrentOffset());
    }
}
