/*
 * Presents the search engines of all searchable connectors as one SearchEngine. On first use,
 * prepareCollections asks every connector for its engine and its collections, wraps each
 * collection and one default per engine, and publishes the id maps and the array.
 * refreshCollections clears the array so that the next use rebuilds everything. Queries are
 * created as CMMSearchQuery objects over this engine, and getDocument resolves a hit to a Document
 * through the middleware for the searching user.
 */
package com.ixrotia.contentmanagement.middleware;

import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentManager;
import com.ixrotia.contentmanagement.Document;
import com.ixrotia.contentmanagement.connectors.search.SearchableConnector;
import com.ixrotia.indexing.SearchCollection;
import com.ixrotia.indexing.SearchContext;
import com.ixrotia.indexing.SearchEngine;
import com.ixrotia.indexing.SearchException;
import com.ixrotia.indexing.SearchQuery;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CMMSearchEngine implements SearchEngine {

	static Class cmmSearchEngineClass;

	private static final LogWrapper LOG = new LogWrapper(
			cmmSearchEngineClass == null ? (cmmSearchEngineClass = loadClass("com.ixrotia.contentmanagement.middleware.CMMSearchEngine"))
					: cmmSearchEngineClass, "com.ixrotia.contentmanagement.middleware");

	private ContentManagementMiddleware middleware;
	/**
	 * Replaced as a whole by each rebuild and never changed in place, so readers see one complete
	 * map.
	 */
	volatile Map engines = new HashMap(); // Map of connector ids to search engines
	/**
	 * Null means the collections have not been built yet or were cleared by refreshCollections.
	 */
	private volatile SearchCollection[] allCollections;
	private volatile Map collections = new HashMap();
	/**
	 * Only stored and returned here; the default is 500.
	 */
	private int maxResultCount = 500;

	/**
	 * Create the engine
	 */
	CMMSearchEngine(ContentManagementMiddleware middleware) {
		this.middleware = middleware;
	}

	/**
	 * Return the middleware object
	 */
	protected ContentManagementMiddleware getMiddleware() {
		return middleware;
	}

	/* (non-Javadoc)
	 * @see com.ixrotia.indexing.SearchEngine#getID()
	 */
	public String getID() {
		return middleware.getID() + ":Searching";
	}

	/* (non-Javadoc)
	 * @see com.ixrotia.indexing.SearchEngine#getName()
	 */
	public String getName() {
		return middleware.getName() + " Search Engine";
	}

	/* (non-Javadoc)
	 * @see com.ixrotia.indexing.SearchEngine#createQuery()
	 */
	public SearchQuery createQuery() throws SearchException {
		// The collections are built before the query exists, so the query can read the maps.
		prepareCollections();
		return new CMMSearchQuery(this);
	}

	/* (non-Javadoc)
	 * @see com.ixrotia.indexing.SearchEngine#refreshCollections()
	 */
	public synchronized void refreshCollections() throws SearchException {
		// Clearing the array forces a rebuild, which replaces both maps.
		allCollections = null;
		prepareCollections();
	}

	/* (non-Javadoc)
	 * @see com.ixrotia.indexing.SearchEngine#getCollections()
	 */
	public SearchCollection[] getCollections() throws SearchException {
		SearchCollection[] result;
		// A refreshCollections on another thread can set the array to null between the build and
		// the read, so the loop builds again until it reads a non-null array.
		do {
			prepareCollections();
			result = allCollections;
		} while (result == null);
		return result;
	}

	/* (non-Javadoc)
	 * @see com.ixrotia.indexing.SearchEngine#getCollection(java.lang.String)
	 */
	public SearchCollection getCollection(String id) throws SearchException {
		prepareCollections();
		return (SearchCollection)collections.get(id);
	}

	/**
	 * Double-checked build. The maps are built anew and published before allCollections, which
	 * is assigned last.
	 */
	private void prepareCollections() throws SearchException {
		// The unlocked check lets the common case skip the lock; the second check inside stops two
		// threads from both rebuilding.
		if (allCollections == null) {
			synchronized(this) {
				if (allCollections == null) {
					Map newEngines = new HashMap();
					Map newCollections = new HashMap();
					Iterator iter = middleware.getConnectors();
					while (iter.hasNext()) {
						Object o = iter.next();
						if (o instanceof SearchableConnector) {
							try {
								SearchEngine engine = ((SearchableConnector)o).getSearchEngine();
								// A connector without an engine adds nothing, not even a default
								// collection.
								if (engine == null) {
									continue;
								}
								SearchCollection[] cols = engine.getCollections();
								for (int i = 0; i < cols.length; i++) {
									// Wrappers are keyed by their own id, so two wrappers with the
									// same id keep only the last one put.
									SearchCollection col = new CMMIndexingCollection(this, engine, cols[i]);
									newCollections.put(col.getID(), col);
								}
								newEngines.put(((SearchableConnector)o).getID(), engine);

								// now create a default collection
								SearchCollection col = new CMMIndexingCollection(this, engine, null);
								newCollections.put(col.getID(), col);
							} catch (SearchException e) {
								// A failing connector is logged and left out, so its engine is
								// absent from the engines map too.
								LOG.error("Unable to get search engine / collection for connector: " + ((SearchableConnector)o).getID(), e);
								continue;
							}
						}
					}
					Collection allNewCollections = newCollections.values();
					engines = newEngines;
					collections = newCollections;
					// Readers outside the lock test only allCollections, so it is written after
					// the volatile map writes; a reader that sees the new array also sees the new
					// maps.
					allCollections = (SearchCollection[])allNewCollections.toArray(new SearchCollection[allNewCollections.size()]);
				}
            }
		}
	}

	/* (non-Javadoc)
	 * @see com.ixrotia.indexing.SearchEngine#supportsFiltering()
	 */
	public boolean supportsFiltering() {
		// A failed build reports no filtering support rather than throwing.
		try {
			prepareCollections();
		} catch (SearchException e) {
			LOG.error("CMMSearchEngine.supportsFiltering: prepareCollections failed.");
			return false;
        }

        SearchEngine engine = null;
        Iterator iter = engines.values().iterator();
        // The result is true only if every non-null engine supports filtering; with no engines at
        // all it is true.
        while (iter.hasNext()) {
			engine = (SearchEngine)iter.next();
            if (engine == null || engine.supportsFiltering()) {
                continue;
            } else {
                return false;
            }
        }
		return true;
	}

	Document getDocument(SearchContext context, String connectorID, String relativePath) throws ContentException {
		// The content manager for the searching user must be a CMMContentManager, or the cast
		// throws ClassCastException.
		CMMContentManager manager = (CMMContentManager)ContentManager.getContentManager(context.getUser());
		return middleware.getDocument(manager, connectorID, relativePath);
	}

	public void setMaxSearchResultCount(int maxResultCount) {
		this.maxResultCount = maxResultCount;
	}

	public int getMaxSearchResultCount()
	{
		return maxResultCount;
	}
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
