package com.ixrotia.indexing;

/**
 * Set of search results returned from a particular query. This set implements a paging mechanism,
 * which engine implementations do not necessarily need to support. Instances of this interface
 * can be iterated sequentially using {@link #hasMoreResults()} and {@link #next()}.
 * The results are fetched in pages, in which there is only one page in memory at a time. Once the number
 * of documents in each page is reached (unless hasMoreResults() returns false before that),
 * the query is re-executed and the next batch of documents are queried, restarting
 * the query from the beginning. The total results in this set are either
 * the underlying engine's hit count, or some other indication of
 * of the number of results. However, the total size will always represent
 * a number larger or equal to the number of results.
 */
public interface SearchResultSet {
    /**
    * Get the number of results in the set. If the total number of results is desired,
    * use {@link #getTotalResults() getTotalResults}.
    * @return the size of the set
    */
    public int getResultCount();

    /**
    * Obtains the total number of results as returned from the engine. This may, of course,
    * differ from {@link #getResultCount() getResultCount}.
    * @return total number of results (which may exceed getResultCount) in the set
    */
    public int getTotalResults();

    /**
    * Verify whether more results are available for retrieval.
    * This used in conjunction with {@link #next() next}.
    * @return true if more results are avaialble, false otherwise
    */
    public boolean hasMoreResults();

    /**
    * Return the next result in the set. During the first call to this method,
    * the first document is returned
    * @return next document in set
    * @throws SearchException if could not get appropriate document
    */
    public SearchResult next() throws SearchException;
}
