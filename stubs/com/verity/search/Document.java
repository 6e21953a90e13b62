/*
 * Stand-in for the Verity K2 search and indexing client (not served by any package registry):
 * only the members this project calls, working on a small file store (see K2Store).
 */
package com.verity.search;

import java.util.Properties;

/**
 * Stand-in for a Verity K2 hit: the stored fields of a document and its score.
 */
public class Document {

    private Properties fields;

    Document(Properties fields) {
        this.fields = fields;
    }

    public String field(String name) {
        return fields.getProperty(name);
    }

    public String getTitle() {
        return field("Title");
    }

    public String getSnippet() {
        return field("Snippet");
    }

    public String getScore() {
        return field("Score");
    }

    public String getURL() {
        return field("URL");
    }

    /** The size in kilobytes. */
    public int getSize() {
        return field("body").length() / 1000;
    }
}
