/*
 * Presents a collection of an underlying search engine as belonging to the middleware search
 * engine, with a null collection standing for that engine's whole index. IDs and names are
 * prefixed with the underlying engine's ID or name. getEngine returns the middleware engine, while
 * package-level accessors expose the real collection and engine.
 */
package com.ixrotia.contentmanagement.middleware;

import com.ixrotia.indexing.SearchCollection;
import com.ixrotia.indexing.SearchEngine;

public class CMMIndexingCollection implements SearchCollection {

    private CMMSearchEngine cmmIndexingEngine;
    private SearchCollection collection;
    private SearchEngine indexingEngine;
    

    public CMMIndexingCollection(CMMSearchEngine cmmIndexingEngine, SearchEngine indexingEngine, SearchCollection collection) {
        this.indexingEngine = indexingEngine;
        this.collection = collection;
        this.cmmIndexingEngine = cmmIndexingEngine;
    }

    /**
     * For engine ID "e" and collection ID "c" the result is "e:c"; with no collection it is
     * "e:[default]".
     */
    public String getID() {
        if (collection == null) {
            return indexingEngine.getID() + ":[default]";
        } else {
            return indexingEngine.getID()+":"+collection.getID();
        }
    }

    public String getName() {
        if (collection == null) {
            return indexingEngine.getName() + " (all)" ;
        } else {
            return indexingEngine.getName()+" "+collection.getName();
        }
    }

    public String getDescription() {
        if (collection == null) {
            return "Index for all contents of " + indexingEngine.getName();
        } else {
            return collection.getDescription();
        }
    }

    public SearchEngine getEngine() {
        return cmmIndexingEngine;
    }

    SearchCollection getRealIndexingCollection() {
        return collection;
    }
    
    /**
     * With a collection, that collection's own engine is returned instead of the engine given to
     * the constructor.
     */
    SearchEngine getRealIndexingEngine() {
        return collection == null ? indexingEngine : collection.getEngine();
    }
}
