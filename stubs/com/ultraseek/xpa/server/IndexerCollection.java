/*
 * Stand-in for the Ultraseek XPA search and indexer client (not served by any package registry):
 * only the members this project calls, working on a small file store (see UltraseekServer).
 */
package com.ultraseek.xpa.server;

import com.ultraseek.xpa.search.SearchCollection;

import java.io.File;

/**
 * Stand-in for an Ultraseek XPA collection that takes documents: a folder of the stand-in store.
 */
public class IndexerCollection extends SearchCollection {

    public IndexerCollection(File dir) {
        super(dir);
    }

    public Object admin(ServerAdmin admin) {
        return new IndexerAdmin(getDir());
    }
}
