package com.ixrotia.indexing;

/**
 * Abstraction of a search engine which has a notion of collections not exposed through
 * {@link #getCollections()}.  This is primarily used for engines which support concepts like
 * security, where each user has his own associated entire collection which is not in the list of
 * collections returned by {@link #getCollections()}.
 *
 */
public interface HiddenCollectionAwareEngine extends SearchEngine {

    /**
     * Retrieves the current list of all entire collections managed by this engine.  This will never
     * fail to return an entire collection of any user.
     *
     * @return Array of all entire collecitons currently managed by the engine.
     * @exception SearchException
     */
    public SearchCollection[] getEntireCollections() throws SearchException;
}
