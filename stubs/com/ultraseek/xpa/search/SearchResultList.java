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
