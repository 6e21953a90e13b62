/*
 * Stand-in for the Ultraseek XPA search and indexer client (not served by any package registry):
 * only the members this project calls, working on a small file store (see UltraseekServer).
 */
package com.ultraseek.xpa.search;

import java.util.ArrayList;

/**
 * Stand-in for the Ultraseek XPA list of hits, with the counts of the search.
 */
public class SearchResultList extends ArrayList {

    private int docCount;

    SearchResultList(int docCount) {
        this.docCount = docCount;
    }

    public int getResultCount() {
        return size();
    }

    /** The number of documents searched. */
    public int getDocCount() {
        return docCount;
    }
}
