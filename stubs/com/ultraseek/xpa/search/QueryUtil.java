package com.ultraseek.xpa.search;

/**
 * Stand-in for the Ultraseek XPA query helpers.
 */
public class QueryUtil {

    /** The query in its text form. */
    public static String unparse(Query query) {
        return String.valueOf(query);
    }
}
