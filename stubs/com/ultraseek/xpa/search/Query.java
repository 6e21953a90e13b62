/*
 * Stand-in for the Ultraseek XPA search and indexer client (not served by any package registry):
 * only the members this project calls, working on a small file store (see UltraseekServer).
 */
package com.ultraseek.xpa.search;

import com.ultraseek.xpa.server.IndexerDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for an Ultraseek XPA query: it scores a stored document, 0 when it does not match.
 */
public abstract class Query {

    /** The required (+), excluded (-) or optional (space) role of the query in a sequence. */
    char modifier = ' ';

    abstract float score(IndexerDocument doc);

    /**
     * Parses the query language: words and "quoted phrases", each with an optional field: prefix
     * and a + (required) or - (excluded) sign.
     */
    public static Query parse(String text) {
        List queries = new ArrayList();
        int pos = 0;
        while (pos < text.length()) {
            while (pos < text.length() && text.charAt(pos) == ' ') {
                pos++;
            }
            if (pos == text.length()) {
                break;
            }
            char modifier = ' ';
            if (text.charAt(pos) == '+' || text.charAt(pos) == '-') {
                modifier = text.charAt(pos++);
            }
            String field = null;
            int colon = text.indexOf(':', pos);
            int space = text.indexOf(' ', pos);
            if (text.charAt(pos) != '"' && colon > pos && (space < 0 || colon < space)) {
                field = text.substring(pos, colon + 1);
                pos = colon + 1;
            }
            int end;
            String phrase;
            if (pos < text.length() && text.charAt(pos) == '"') {
                end = text.indexOf('"', pos + 1);
                end = end < 0 ? text.length() : end;
                phrase = text.substring(pos + 1, end);
                end++;
            } else {
                end = text.indexOf(' ', pos);
                end = end < 0 ? text.length() : end;
                phrase = text.substring(pos, end);
            }
            pos = Math.min(end, text.length());
            queries.add(field == null ? new PhraseQuery(phrase, modifier) : new PhraseQuery(field, phrase, modifier));
        }
        return new SequenceQuery((Query[]) queries.toArray(new Query[queries.size()]));
    }
}
