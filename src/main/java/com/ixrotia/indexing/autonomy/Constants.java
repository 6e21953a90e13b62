package com.ixrotia.indexing.autonomy;

import com.garderen.portal.log.LogWrapper;

import java.util.Arrays;
import java.util.List;

/**
 * Contains a bunch of static members that define metadata terms.
 * Also contains some predicates to test SearchInfo terms.
 */
public class Constants {
    static final LogWrapper logger = new LogWrapper(Constants.class);

    /**
     * Metadata keys names
     */
    static final String META_SUMMARY = "description";
    static final String META_DOCSIZE = "docsize";
    static final String PERMISSION = "filter.grouppermission";
    static final String META_SEPARATOR = ":";
    static final String EVERYBODY_GROUP = "-1";
    static final String FILE_PROTOCOL = "file://";
    static final String HTTP_PROTOCOL = "http://";
    static final String HTTPS_PROTOCOL = "https://";
    static final String ERRSTR = "No error.";
    static final String[] metaKeys = {
        "title",
        "author",
        "keywords",
        "date_modified",
        META_SUMMARY,
        META_DOCSIZE
    };
    /**
     * Fixed-size list view over metaKeys, used only for lookups in isMetaKey.
     */
    private static final List metaKeyList = Arrays.asList(metaKeys);

    /**
     * separator character for multi-valued metadata fields
     */
    static final char MULTIVALUE_SEPARATOR = ',';

    /**
     * Tells whether the term is one of the metadata keys
     */
    static boolean isMetaKey(String s) {
        // Matching is exact and case-sensitive. A null argument returns false because no key is
        // null.
        return metaKeyList.contains(s);
    }

    /**
     * Returns true for any input, including null and empty strings.
     */
    static boolean hasLegibleChars(String s) {
        // Every term is accepted
        return true;
    }
}
