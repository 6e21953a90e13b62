package com.ixrotia.contentmanagement.connectors.search;

import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.indexing.IndexEntry;
import com.ixrotia.indexing.IndexingException;
import com.ixrotia.indexing.SearchResult;

/**
 * A <code>ConnectorDocument</code> will implement the <code>Indexable</code> interface so as to participate in
 * full text indexing and searching.
 *
*/

public interface Indexable {
  /**
   * Index the content of this connector document.
   *<p>
   * This interface is defined in the com.ixrotia.contentmanagement.connectors.search
   * package.  Implement this interface to add this connector document to the search collection.
   *<p>
   * @param  context  the <code>ConnectorContext</code> object
   */

  public void index          (ConnectorContext context) throws IndexingException;

 /**
   * Index the content of this connector document.
   *<p>
   * This interface is defined in the com.ixrotia.contentmanagement.connectors.search
   * package.  Implement this interface to add this connector document to the search collection.
   *<p>
   * @param  context  the <code>ConnectorContext</code> object
   * @param  parseBehavior  behavior to control indexing
   */

  public void index          (ConnectorContext context, int parseBehavior) throws IndexingException;

  /**
   * Delete the index of this connector document.
   *<p>
   * @param  context  the <code>ConnectorContext</code> object
   */

  public void deleteIndex    (ConnectorContext context) throws IndexingException;

/**
   * Get the <code>IndexEntry</code> of this document.
   *<p>
   * @param     context	the <code>ConnectorContext</code> object
   */ 

  public IndexEntry getIndexEntry (ConnectorContext context) throws IndexingException;

  /**
   * Update this document after it has been retrieved from the search collection by the search engine
   * <p>
   * @param     searchResult	the <code>SearchResult</code> object
   * @param     context		the <code>ConnectorContext</code> object
   */ 
  
  public void updateFromIndex (SearchResult searchResult, ConnectorContext context) throws IndexingException;
}
