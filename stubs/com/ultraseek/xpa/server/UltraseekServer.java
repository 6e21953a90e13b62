/*
 * Stand-in for the Ultraseek XPA search and indexer client (not served by any package registry):
 * only the members this project calls, working on a small file store (see UltraseekServer).
 */
package com.ultraseek.xpa.server;

import com.ultraseek.xpa.search.SearchCollection;
import com.ultraseek.xpa.search.Searchable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for an Ultraseek XPA server. Its collections are the folders under the
 * "ultraseek.home" system property (default java.io.tmpdir/ultraseek), made by the
 * administrator.
 */
public class UltraseekServer {

    public UltraseekServer(String host, int port) {
    }

    public ServerAdmin admin(String user, String password) {
        return new ServerAdmin();
    }

    public void setTimeout(int millis) {
    }

    public void setCacheCapacity(int capacity) {
    }

    public void setCacheLifetime(int millis) {
    }

    public void setInitialResultsSize(int size) {
    }

    public void setReadAhead(int size) {
    }

    public void setMaxThreads(int threads) {
    }

    public Collection getSearchCollections() {
        File[] dirs = home().listFiles();
        List list = new ArrayList();
        for (int i = 0; dirs != null && i < dirs.length; i++) {
            if (dirs[i].isDirectory()) {
                list.add(new IndexerCollection(dirs[i]));
            }
        }
        return list;
    }

    public SearchCollection getSearchCollection(String id) throws IOException {
        File dir = new File(home(), id);
        if (!dir.isDirectory()) {
            throw new IOException("No collection " + id);
        }
        return new IndexerCollection(dir);
    }

    public Searchable searchable(String[] ids) throws IOException {
        SearchCollection[] collections = new SearchCollection[ids.length];
        for (int i = 0; i < ids.length; i++) {
            collections[i] = getSearchCollection(ids[i]);
        }
        return new Searchable(collections);
    }

    private static File home() {
        return new File(System.getProperty("ultraseek.home", new File(System.getProperty("java.io.tmpdir"), "ultraseek").getPath()));
    }
}
