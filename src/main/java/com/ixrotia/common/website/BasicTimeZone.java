/*
 * Provides a fixed set of 25 whole-hour offsets from GMT-12 to GMT+12, each a shared instance with
 * a display title. The private constructor keeps code outside the class from making more. Zones
 * are looked up by offset through an array indexed by offset plus 12, or by exact title, or taken
 * as a whole list. equals and hashCode are final and keep identity, so two references are equal
 * only when they are the same constant.
 */
package com.ixrotia.common.website;

import com.garderen.portal.log.LogWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * NOTE: THIS IS A FIXED OFFSET IMPLEMENTATION. IT IGNORES DAYLIGHT SAVINGS AND OTHER "LOCAL" ISSUES
 */
public class BasicTimeZone {

    private static final LogWrapper LOG = new LogWrapper(BasicTimeZone.class, "com.ixrotia.common.website");


    /**
     * Only the class's own static fields call this, so offsets and titles are fixed when the class
     * loads.
     */
    private BasicTimeZone(int offset, String title) {
        this.gmtOffset = offset;
        this.title = title;
    }


    public int getGMTOffset() {
        return gmtOffset;
    }


    public String getTitle() {
        return title;
    }


    public static BasicTimeZone getTimeZoneByGMTOffset(int tzOffset) {
        try {
            // The array is ordered by ascending offset, so offset -5 maps to index 7, GMT_MINUS_5.
            // An offset of 13 maps to index 25, past the end, and -13 maps to -1; both return
            // null.
            return instances[tzOffset+12];
        } catch (ArrayIndexOutOfBoundsException exc) {
            // offset outside -12..+12
            return null;
        }
    }


    public static BasicTimeZone getTimeZoneByTitle(String tzTitle) {
        // Matching is exact and case-sensitive on the full title, so "GMT-5" alone finds nothing.
        // A null title matches nothing and returns null.
        for (int i=0; i<instances.length; ++i) {
            if (instances[i].getTitle().equals(tzTitle)) {
                return instances[i];
            }
        }
        return null;
    }


    public static List getTimeZones() {
        // The list is a read-only view in offset order; any attempt to change it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(Arrays.asList(instances));
    }


	/**
 	 * @see java.lang.Object#equals(java.lang.Object)
 	 */
	public final boolean equals(Object obj) {
		// Identity comparison is enough because each offset has exactly one instance.
		return super.equals(obj);
	}


	/**
 	 * @see java.lang.Object#hashCode()
 	 */
	public final int hashCode() {
		return super.hashCode();
	}


    private final int gmtOffset;
    private final String title;


    // STATIC constants

    public static BasicTimeZone GMT_MINUS_12 = new BasicTimeZone(-12, "GMT-12 Eniwetok");
    public static BasicTimeZone GMT_MINUS_11 = new BasicTimeZone(-11, "GMT-11 Samoa");
    public static BasicTimeZone GMT_MINUS_10 = new BasicTimeZone(-10, "GMT-10 Hawaii");
    public static BasicTimeZone GMT_MINUS_9 = new BasicTimeZone(-9, "GMT-9 Alaska");
    public static BasicTimeZone GMT_MINUS_8 = new BasicTimeZone(-8, "GMT-8 PST, Pacific US");
    public static BasicTimeZone GMT_MINUS_7 = new BasicTimeZone(-7, "GMT-7 MST, Mountain US");
    public static BasicTimeZone GMT_MINUS_6 = new BasicTimeZone(-6, "GMT-6 CST, Central US");
    public static BasicTimeZone GMT_MINUS_5 = new BasicTimeZone(-5, "GMT-5 EST, Eastern US");
    public static BasicTimeZone GMT_MINUS_4 = new BasicTimeZone(-4, "GMT-4 Atlantic, Canada");
    public static BasicTimeZone GMT_MINUS_3 = new BasicTimeZone(-3, "GMT-3 Brazilia, Buenos Aries");
    public static BasicTimeZone GMT_MINUS_2 = new BasicTimeZone(-2, "GMT-2 Mid-Atlantic");
    public static BasicTimeZone GMT_MINUS_1 = new BasicTimeZone(-1, "GMT-1 Cape Verdes");
    public static BasicTimeZone GMT         = new BasicTimeZone(0, "GMT Greenwich Mean Time, Dublin");
    public static BasicTimeZone GMT_PLUS_1  = new BasicTimeZone(1, "GMT+1 Berlin, Rome");
    public static BasicTimeZone GMT_PLUS_2  = new BasicTimeZone(2, "GMT+2 Israel, Cairo");
    public static BasicTimeZone GMT_PLUS_3  = new BasicTimeZone(3, "GMT+3 Moscow, Kuwait");
    public static BasicTimeZone GMT_PLUS_4  = new BasicTimeZone(4, "GMT+4 Abu Dhabi, Muscat");
    public static BasicTimeZone GMT_PLUS_5  = new BasicTimeZone(5, "GMT+5 Islamabad, Karachi");
    public static BasicTimeZone GMT_PLUS_6  = new BasicTimeZone(6, "GMT+6 Almaty, Dhaka");
    public static BasicTimeZone GMT_PLUS_7  = new BasicTimeZone(7, "GMT+7 Bangkok, Jakarta");
    public static BasicTimeZone GMT_PLUS_8  = new BasicTimeZone(8, "GMT+8 Hong Kong, Beijing");
    public static BasicTimeZone GMT_PLUS_9  = new BasicTimeZone(9, "GMT+9 Tokyo, Osaka");
    public static BasicTimeZone GMT_PLUS_10 = new BasicTimeZone(10, "GMT+10 Sydney, Melbourne, Guam");
    public static BasicTimeZone GMT_PLUS_11 = new BasicTimeZone(11, "GMT+11 Magadan, Soloman Is.");
    public static BasicTimeZone GMT_PLUS_12 = new BasicTimeZone(12, "GMT+12 Fiji, Wellington, Auckland");

    /**
     * Static fields initialize in text order, so moving this above the constants would fill it
     * with nulls. The entries must also stay in ascending offset order for the offset-plus-12
     * lookup.
     */
    private static final BasicTimeZone instances[] = new BasicTimeZone[] {
        GMT_MINUS_12, GMT_MINUS_11, GMT_MINUS_10, GMT_MINUS_9, GMT_MINUS_8, GMT_MINUS_7, GMT_MINUS_6, GMT_MINUS_5, GMT_MINUS_4,
        GMT_MINUS_3, GMT_MINUS_2, GMT_MINUS_1,
        GMT,
        GMT_PLUS_1, GMT_PLUS_2, GMT_PLUS_3, GMT_PLUS_4, GMT_PLUS_5, GMT_PLUS_6, GMT_PLUS_7, GMT_PLUS_8,
        GMT_PLUS_9, GMT_PLUS_10, GMT_PLUS_11, GMT_PLUS_12
    };
}
