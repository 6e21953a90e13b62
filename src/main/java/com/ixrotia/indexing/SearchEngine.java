package com.ixrotia.indexing;

/**
 * Search Engine abstraction. A PersistentPortalServiceConfiguration implementation must be available
 * to create, configure, and obtain instances of the search engine (each instance represents a set of
 * collections being indexed or searched).
 *
 * Search engines must be instantiated upon obtaining an SearchEngineConfiguration instance
 * on which {@link com.ixrotia.services.Configuration#getProvider() getProvider} has been called.
 */
public interface SearchEngine
{
    /**
    * Obtain the ID of this engine. The ID is guaranteed unique within the SearchEngineConfiguration
    * from which this engine was created, but may not be across configurations. ID is unique within the
    * ServiceManager framework, but not necessarily across providers. This ID can subsequently be used
    * to obtain this engine instance from {@link SearchManager#getEngine(String)}
    * @return ID of engine
    */
    public String getID();

    /**
    * Obtain a name of this engine. Name is guaranteed to be unique within the module.
    * Per the ServiceManager framework, it is not guaranteed or suggested that a name corresponds to
    * the collection name registered with the underlying search module. This is more geared toward
    * easy human-readable identification from the CM system.
    * @return name of engine in the CM system.
    */
    public String getName();

    /**
    * Creates a new query instance. This creates a new instance, not a new query within
    * the previous instance.
    * @return new and empty query instance for this engine
    * @throws IllegalStateException if this configuration's ServiceManager has not yet been started
    * @throws SearchException if issue occurred creating a SearchQuery
    */
    public SearchQuery createQuery() throws SearchException;

    /**
    * Obtain the list of collections available for this engine. This is a dynamic list, in
    * that it will always return the latest set.
    * This can be useful for obtaining a collection in order to perform an index action.
    * @return list of collections in this engine
    * @throws SearchException if issue occurred obtaining the collection
    */
    public SearchCollection[] getCollections() throws SearchException;

    /**
    * Obtain a collection given its ID.
    * @param id ID of collection to obtained as returned by a SearchResult
    * @return instance of requested collection
    * @throws SearchException if issue occurred obtaining the collection
    */
    public SearchCollection getCollection(String id) throws SearchException;

    /**
    * Refresh the list of collections. Most likely, this will mean
    * changing some internal data structure, or performing any task in order to
    * ensure that the list of collections returned from getCollections() is up-to-date.
    * @throws SearchException if issue occurred refreshing the collections
    */
    public void refreshCollections() throws SearchException;

    /**
    * Verify whether this engine supports filtering. Filtering is done both at indexing and at query
    * time. For indexing, may be used for security, or any other pertinent purpose. On query,
    * necessary security matters are handled.
    * If a query against engine which does not support filters has filters applied to it, these values
    * are ignored,
    * @return true if this engine supports filters, false if not
    */
    public boolean supportsFiltering();
}
