/*
 * Stand-in for the Ultraseek XPA search and indexer client (not served by any package registry):
 * only the members this project calls, working on a small file store (see UltraseekServer).
 */
package com.ultraseek.xpa.search;

import com.ultraseek.xpa.server.IndexerDocument;

/**
 * Stand-in for an Ultraseek XPA subset query: the documents that match every one of its queries.
 */
public class SubsetQuery extends SequenceQuery {

    public SubsetQuery(Query[] queries) {
        super(queries);
    }

    float score(IndexerDocument doc) {
        float score = 0;
        for (int i = 0; i < queries.length; i++) {
            float s = queries[i].score(doc);
            if (s == 0) {
                return 0;
            }
            score += s;
        }
        return score;
    }
}
