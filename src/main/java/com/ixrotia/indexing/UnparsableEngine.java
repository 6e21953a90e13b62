package com.ixrotia.indexing;

/** Identifies those SearchEngine implementations
 * as supporting document indexing after the fact. <br><br>
 * Indicates that this engine supports parsing a URL link
 * to determine information about the document, and can
 * index this entry programatically after determining
 * the necessary metadata fields. It is only for engines
 * handling URL-based documents in a pull model. This payload sequence is:
 *
 * <ul>
 * <li>Collection calls {@link com.ixrotia.indexing.IndexCollection#parse(java.net.URL) IndexCollection.parse(URL)}
 * <li>Process the document, obtaining metadata
 * <li>Execute {@link IndexCollection#index(IndexEntry)}
 * <li>Perform clean up (like deleting temporary items created)
 * </ul>
 *
 * @see com.ixrotia.indexing.SearchEngine
 */
public interface UnparsableEngine {
    /** Gets the amount of time in seconds to wait before indexing. Returns the
      * amount of time the indexing engine needs to acquire the full contents of
      * a document before it can be indexed. In other words, hypothetically,
      * given an Ixrotia cache strategy of 3 minutes (180 seconds), an engine implementation
      * can wait 180*2 or 360 seconds before indexing the document, guaranteeing that a copy
      * of the document is available only if no interim document is being worked on.
      * @return delay in seconds before indexing can occur
      */
    public int getIndexDelay();
}
