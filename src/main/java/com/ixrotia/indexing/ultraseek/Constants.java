package com.ixrotia.indexing.ultraseek;

import com.garderen.portal.log.LogWrapper;

/**
 * This class contains all declared constants that will be usd throughtout the implementation.
 *
 *
 */
public class Constants {
    private static final LogWrapper LOG = new LogWrapper(Constants.class, "com.ixrotia.indexing.ultraseek");

    static final int INDEX_QUALITY = 1;

    static final char MULTIVALUE_SEPARATOR = ',';

    static final char META_SEPARATOR = ':';

    static final char META_REQUIRED = '+';

    static final char META_EXCLUDED = '-';

    static final String META_AUTHOR = "author";

    static final String META_DESCRIPTION = "description";

    static final String META_TITLE = "title";

    static final String META_KEYWORDS = "keywords";

    static final String META_URL = "url";

    /**
     * This is the only key for which convertToMD5 returns true.
     */
    static final String META_CONTENTPATH = "filter.indexID";

    static final String POSTQUERY = "postquery";

    static final String PREQUERY = "prequery";

    static final String PERMISSIONS_FILTER = "prequery";

    /**
     * Checks whether the given value contains no ampersand.
     *
     * @param value the value to check
     * @return true if no ampersand exists in the string, false otherwise.
     */
    static boolean hasLegibleChars(String value) {
        // Throws NullPointerException for a null value; an empty string counts as having no
        // ampersand and returns true.
        return (value.indexOf('&') == -1);
    }

    static boolean convertToMD5(String key) {
        // The match is exact and case-sensitive, so "filter.indexid" or "filter.indexID:" returns
        // false.
        if (key.equals("filter.indexID"))
            return true;
        return false;
    }
}
