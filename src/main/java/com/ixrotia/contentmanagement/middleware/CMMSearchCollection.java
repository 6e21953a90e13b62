/*
 * Wraps one collection of an underlying search engine, or that engine's whole index when the
 * collection is null, as a SearchCollection. It reports the owning CMMSearchEngine as its engine.
 * The package-private getters hand the wrapped collection and the engine that really serves it to
 * code in this package.
 */
package com.ixrotia.contentmanagement.middleware;

import com.ixrotia.indexing.SearchCollection;
import com.ixrotia.indexing.SearchEngine;

public class CMMSearchCollection implements SearchCollection {

	private SearchEngine indexingEngine;
	private SearchCollection collection;
	private CMMSearchEngine cmmIndexingEngine;

	/**
	 * The collection may be null; every getter then describes the engine's full index instead.
	 */
	public CMMSearchCollection(CMMSearchEngine cmmEngine, SearchEngine indexingEngine, SearchCollection collection) {		
		this.indexingEngine = indexingEngine;
		this.collection = collection;
		this.cmmIndexingEngine = cmmEngine;
	}

	/* (non-Javadoc)
	 * @see com.ixrotia.indexing.SearchCollection#getID()
	 */
	public String getID() {
		if (collection == null) {
			// no collection stands for the engine's default collection
			return indexingEngine.getID() + ":[default]";
		}
		// The id joins the two ids with a colon, so engine E and collection C give E:C.
		return indexingEngine.getID() + ":" + collection.getID();
	}

	/* (non-Javadoc)
	 * @see com.ixrotia.indexing.SearchCollection#getName()
	 */
	public String getName() {
		if (collection == null) {
			return indexingEngine.getName() + " (all)";
		}
		return indexingEngine.getName() + " " + collection.getName();
	}

	/* (non-Javadoc)
	 * @see com.ixrotia.indexing.SearchCollection#getDescription()
	 */
	public String getDescription() {
		if (collection == null) {
			return "Index for all contents of " + indexingEngine.getName();
		}
		return collection.getDescription();
   }

	/* (non-Javadoc)
	 * @see com.ixrotia.indexing.SearchCollection#getEngine()
	 */
	public SearchEngine getEngine() {
		// Callers get the middleware-level engine, not the engine that holds the index.
		return (SearchEngine) cmmIndexingEngine;
	}

	SearchCollection getRealIndexingCollection() {
		return collection;
	}

	SearchEngine getRealIndexingEngine() {
		// With a collection present, the engine is asked of the collection itself rather than
		// taken from indexingEngine.
		return collection == null ? indexingEngine : collection.getEngine();
	}
}
