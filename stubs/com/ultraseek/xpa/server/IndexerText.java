/*
 * Stand-in for the Ultraseek XPA search and indexer client (not served by any package registry):
 * only the members this project calls, working on a small file store (see UltraseekServer).
 */
package com.ultraseek.xpa.server;

import java.io.Serializable;

/**
 * Stand-in for the Ultraseek XPA text of a document field; an empty field is the body.
 */
public class IndexerText implements Serializable {

    private String text;
    private String field;

    public IndexerText(String text, String field) {
        this.text = text;
        this.field = field;
    }

    public String getText() {
        return text;
    }

    public String getField() {
        return field;
    }
}
