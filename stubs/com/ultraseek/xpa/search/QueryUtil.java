/*
 * Stand-in for the Ultraseek XPA search and indexer client (not served by any package registry):
 * only the members this project calls, working on a small file store (see UltraseekServer).
 */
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
