/*
 * Stand-in for the Ultraseek XPA search and indexer client (not served by any package registry):
 * only the members this project calls, working on a small file store (see UltraseekServer).
 */
package com.ultraseek.xpa.search;

import com.ultraseek.xpa.server.IndexerDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for a set of Ultraseek XPA collections to search: it scores every stored document of
 * the collections and returns the matches, best first.
 */
public class Searchable {

    private SearchCollection[] collections;

    public Searchable(SearchCollection[] collections) {
        this.collections = collections;
    }

    protected Searchable(Searchable searchable) {
        this.collections = searchable.collections;
    }

    public List search(Query query) throws IOException, QueryNotSupportedException {
        if (query == null) {
            throw new QueryNotSupportedException("No query");
        }
        int docCount = 0;
        List hits = new ArrayList();
        for (int c = 0; c < collections.length; c++) {
            File[] files = collections[c].getDir().listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(files[i]));
                IndexerDocument doc;
                try {
                    doc = (IndexerDocument) in.readObject();
                } catch (ClassNotFoundException e) {
                    throw new IOException(e.getMessage());
                } finally {
                    in.close();
                }
                docCount++;
                float score = query.score(doc);
                if (score > 0) {
                    hits.add(new SearchResult(doc, new Date(files[i].lastModified()), Math.min(1, score / 10)));
                }
            }
        }
        SearchResultList list = new SearchResultList(docCount);
        list.addAll(hits);
        Collections.sort(list, order());
        return list;
    }

    /** The order of the hits: by score. */
    protected Comparator order() {
        return new Comparator() {
            public int compare(Object a, Object b) {
                try {
                    return Float.compare(((SearchResult) b).getScore(), ((SearchResult) a).getScore());
                } catch (IOException e) {
                    throw new XPARuntimeException(e.getMessage());
                }
            }
        };
    }
}
