/*
 * Stand-in for the Ultraseek XPA search and indexer client (not served by any package registry):
 * only the members this project calls, working on a small file store (see UltraseekServer).
 */
package com.ultraseek.xpa.search;

import com.ultraseek.xpa.server.IndexerDocument;

import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.Map;

/**
 * Stand-in for an Ultraseek XPA hit: a stored document, the time it was indexed and its score.
 */
public class SearchResult {

    private IndexerDocument doc;
    private Date indexed;
    private float score;

    SearchResult(IndexerDocument doc, Date indexed, float score) {
        this.doc = doc;
        this.indexed = indexed;
        this.score = score;
    }

    public String getTitle() throws IOException {
        return doc.getTitle();
    }

    public String getDescription() throws IOException {
        return doc.getDescription();
    }

    public String getPublisher() throws IOException {
        return doc.getPublisher();
    }

    public URL getURL() throws IOException {
        return doc.getURL();
    }

    public int getSize() throws IOException {
        return doc.getSize();
    }

    public Date getDate() throws IOException {
        return doc.getDate();
    }

    public Date getIndexed() throws IOException {
        return indexed;
    }

    public float getScore() throws IOException {
        return score;
    }

    public Map getExtra() throws IOException {
        return doc.getExtra();
    }
}
