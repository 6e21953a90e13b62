/*
 * Stand-in for the Verity K2 search and indexing client (not served by any package registry):
 * only the members this project calls, working on a small file store (see K2Store).
 */
package com.verity.search;

/**
 * Stand-in for the Verity K2 collection description: a folder of the stand-in store.
 */
public class Collection {

    private String alias;

    Collection(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public String getDescription() {
        return alias;
    }

    public CollFields getFieldNames() {
        return new CollFields();
    }
}
