/*
 * Stand-in for the Ultraseek XPA search and indexer client (not served by any package registry):
 * only the members this project calls, working on a small file store (see UltraseekServer).
 */
package com.ultraseek.xpa.search;

import java.io.IOException;
import java.util.Comparator;

/**
 * Stand-in for an Ultraseek XPA search whose hits are sorted by title.
 */
public class TitleSortingSearchable extends Searchable {

    public TitleSortingSearchable(Searchable searchable) {
        super(searchable);
    }

    public void setSortSize(int size) {
    }

    protected Comparator order() {
        return new Comparator() {
            public int compare(Object a, Object b) {
                try {
                    return String.valueOf(((SearchResult) a).getTitle()).compareToIgnoreCase(String.valueOf(((SearchResult) b).getTitle()));
                } catch (IOException e) {
                    throw new XPARuntimeException(e.getMessage());
                }
            }
        };
    }
}
