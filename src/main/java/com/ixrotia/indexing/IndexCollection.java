package com.ixrotia.indexing;

import java.net.URL;

/**
 * Index collections can be indexed or removed from the collection (index).
 * They also can fetch the individual URL and return a IndexEntry for it.
 */
public interface IndexCollection extends SearchCollection {
    /**
    * Obtains an entry for the given contents. If possible, also sets any
    * default metadata available in order to minimize work at index time
    * @param url contents to retrieve and populate entry from
    * @return index entry for this URL
    * @throws IndexingException if unable to collect any basic information about this document
    */
    public IndexEntry parse(URL url) throws IndexingException;

    /**
    * Indexes the given index entry into this collection.
    * @param entry index entry to index
    * @throws IndexingException if issue occured attempting to index
    */
    public void index(IndexEntry entry) throws IndexingException;

    /**
    * Indexes the given index entry into this collection.
    * If the engine supports security, attach the given permission keys to
    * this entry. To verify whether this engine supports permissions, cast the enging
    * returned from {@link #getEngine()} to {@link com.ixrotia.indexing.PermissionAwareEngine}
    * and call {@link PermissionAwareEngine#supportsPermissions() supportsPermissions}.
    * @param entry index entry to index
    * @param permissions keys for permissions to attach to this index entry.
    * @throws IndexingException if issue occured attempting to index
    */
    public void index(IndexEntry entry, String[] permissions) throws IndexingException;

    /**
    * Removes from the index the search result passed in
    * @param result search result to be removed
    * @throws IndexingException if issue occured attempting to remove
    */
    public void delete(SearchResult result) throws IndexingException;
}
