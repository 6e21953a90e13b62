package com.garderen.portal.util;

/**
 * The date helpers live in com.ixrotia.common.DateUtils; this name joins them.
 */
public class DateUtils extends com.ixrotia.common.DateUtils {

    private static final DateUtils INSTANCE = new DateUtils();

    /** The helpers are static and hold no state, so one shared instance serves every caller. */
    public static DateUtils getInstance() {
        return INSTANCE;
    }
}
