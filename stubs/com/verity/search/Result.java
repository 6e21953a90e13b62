/*
 * Stand-in for the Verity K2 search and indexing client (not served by any package registry):
 * only the members this project calls, working on a small file store (see K2Store).
 */
package com.verity.search;

import java.util.List;

/**
 * Stand-in for the Verity K2 search result: the documents found, best first.
 */
public class Result {

    private List documents;

    Result(List documents) {
        this.documents = documents;
    }

    public List documents() {
        return documents;
    }
}
