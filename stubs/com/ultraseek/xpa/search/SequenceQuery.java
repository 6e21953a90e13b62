/*
 * Stand-in for the Ultraseek XPA search and indexer client (not served by any package registry):
 * only the members this project calls, working on a small file store (see UltraseekServer).
 */
package com.ultraseek.xpa.search;

import com.ultraseek.xpa.server.IndexerDocument;

/**
 * Stand-in for an Ultraseek XPA sequence of queries: a document matches when it matches every
 * required query, no excluded one and, when nothing is required, at least one optional query.
 */
public class SequenceQuery extends Query {

    Query[] queries;

    public SequenceQuery(Query[] queries) {
        this.queries = queries;
    }

    float score(IndexerDocument doc) {
        float score = 0;
        boolean required = false;
        boolean optional = false;
        for (int i = 0; i < queries.length; i++) {
            float s = queries[i].score(doc);
            if (queries[i].modifier == '-') {
                if (s > 0) {
                    return 0;
                }
            } else if (queries[i].modifier == '+') {
                if (s == 0) {
                    return 0;
                }
                required = true;
            } else {
                optional |= s > 0;
            }
            score += s;
        }
        return required || optional ? score : queries.length == 0 || allExcluded() ? 1 : 0;
    }

    private boolean allExcluded() {
        for (int i = 0; i < queries.length; i++) {
            if (queries[i].modifier != '-') {
                return false;
            }
        }
        return true;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer(modifier == ' ' ? "(" : modifier + "(");
        for (int i = 0; i < queries.length; i++) {
            buf.append(i > 0 ? " " : "").append(queries[i]);
        }
        return buf.append(')').toString();
    }
}
