/*
 * Stand-in for the Ultraseek XPA search and indexer client (not served by any package registry):
 * only the members this project calls, working on a small file store (see UltraseekServer).
 */
package com.ultraseek.xpa.search;

import java.io.File;

/**
 * Stand-in for an Ultraseek XPA collection: a folder of the stand-in store, named by its ID.
 */
public class SearchCollection {

    private File dir;

    protected SearchCollection(File dir) {
        this.dir = dir;
    }

    protected File getDir() {
        return dir;
    }

    public String getID() {
        return dir.getName();
    }

    public String getName() {
        return dir.getName();
    }
}
