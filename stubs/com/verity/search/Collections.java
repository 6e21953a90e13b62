/*
 * Stand-in for the Verity K2 search and indexing client (not served by any package registry):
 * only the members this project calls, working on a small file store (see K2Store).
 */
package com.verity.search;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the Verity K2 list of the collections a broker serves.
 */
public class Collections {

    private List list = new ArrayList();

    Collections(List list) {
        this.list = list;
    }

    public Iterator iterator() {
        return list.iterator();
    }
}
