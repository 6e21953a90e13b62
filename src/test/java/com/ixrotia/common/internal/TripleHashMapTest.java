package com.ixrotia.common.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TripleHashMapTest {

    /** A key never stored holds nothing, at either level, as size says. */
    @Test
    public void anAbsentKeyIsEmpty() {
        TripleHashMap map = new TripleHashMap();
        map.put("portal.example.com", "news", "view", "1");
        assertEquals(0, map.size("unknown.example.com"));
        assertTrue(map.isEmpty("unknown.example.com"));
        assertTrue(map.isEmpty("portal.example.com", "weather"));
        assertFalse(map.isEmpty("portal.example.com"));
        assertFalse(map.isEmpty("portal.example.com", "news"));
    }
}
