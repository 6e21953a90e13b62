package com.ixrotia.contentmanagement.connectors.search.internal;

import com.ixrotia.indexing.SearchCollection;
import com.ixrotia.indexing.SearchEngine;
import com.ixrotia.indexing.SearchException;
import com.ixrotia.indexing.SearchManager;
import com.ixrotia.indexing.SearchQuery;
import com.ixrotia.indexing.generic.GenericEngine;

/** Engine used for provider searches
*/

public class ProviderEngine extends GenericEngine {
	
	private SearchEngine engine;
	private String engineID;
	private String sinkID;
	private String systemID;
	private String  subsystemID;
	
	
	/**
	 * Constructor
	 */
	public ProviderEngine (String engineID, String sinkID, 
	String systemID, String subsystemID) {
		// The name is copied from the engine registered under engineID. The lookup runs twice
		// because super must be the first statement.
		super (engineID,
		SearchManager.getEngine(engineID).getName ());
		// set our properties
		engine = SearchManager.getEngine(engineID);
		this.engineID = engineID;
		this.sinkID = sinkID;
		this.systemID = systemID;
		this.subsystemID = subsystemID;
	}
	
	/**
	 * Creates a search query compatible with this search engine. The query will automatically
	 * handle search filtering.
	 * @exception SearchException if the query could not be constructed.
	 */
	public SearchQuery createQuery() throws SearchException {
		// Every query carries the system and subsystem filters set by ProviderSearchQuery, and
		// searches only the sink collection.
		SearchQuery query = new ProviderSearchQuery (engineID, systemID, subsystemID);
		query.addCollection (engine.getCollection (sinkID));
		return query;
	}
	
	/**
	 * Returns all of the indexable collections in this engine.
	 * @exception SearchException if an error occurs attempting to set up the collections.
	 */
	public SearchCollection[] getCollections() throws SearchException {
		// This engine always exposes exactly one collection, the sink of the wrapped engine.
		return new SearchCollection[] {
			engine.getCollection (sinkID)
		};
	}
	
	/**
	 * Returns the indexable collection contained within this engine that has the given ID
	 * @exception SearchException if an error occurs attempting to set up the collections.
	 */
	public SearchCollection getCollection (String id) throws SearchException {
		// Only the sink ID resolves; any other ID gives null rather than an exception. id must not
		// be null.
		if (id.equals (sinkID))         
            return engine.getCollection (id);
		else
			return null;
	}
	
	/**
	 * Nothing to refresh: collections are fetched from the wrapped engine on every call.
	 */
	protected void refreshCollectionsInternal() throws SearchException { 
	}
	
	/**
	 * Filtering support is whatever the wrapped engine reports.
	 */
	public boolean supportsFiltering() {
		return engine.supportsFiltering();
	}
}
