package com.ixrotia.contentmanagement.connectors.search;

import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.contentmanagement.connectors.ConnectorDocument;
import com.ixrotia.contentmanagement.connectors.ConnectorFolder;
import com.ixrotia.indexing.IndexEntry;
import com.ixrotia.indexing.IndexingException;

import java.util.Collection;

/**
 * The <code>IndexableConnector</code> interface is used by a <code>ContentConnector</code> that participates in full text indexing used by the search engine and
 * an offline crawler.   The methods defined here will help a particular content connector to crawl and index any of its content objects i.e. documents
 * or folders.
 */

public interface IndexableConnector extends SearchableConnector {
    
/**
* Crawl the content repository by adding content to the default search collection specified at initialization.
* This method will start at the root folder and recurse crawling down each subfolder avaialble through
* the connector.
* <p>
* @param  context  the <code>ConnectorContext</code> object used to crawl subfolders
*/
    
    public int crawl(ConnectorContext context);
    
/**
  * Set indexer options.
  * <p>
  * @param	debug	debug mode
  * @param	verbose	verbose mode
  * @param	delete	delete mode
  * @param	asynch	asynch mode
  * @param	parseBehavior  parsing to be done
  **/
    
    public void setOptions(boolean debug, boolean verbose, boolean delete, boolean asynch, int parseBehavior);

/**
    * This method crawls through the given start paths and adds or deletes individual
    * indexable documents from the search collection.
    * <p>
    * @param  context   the <code>ConnectorContext</code> object 
    * @param  folders	a <code>Collection</code> of objects representing the starting paths, crawling will recursively
    *			go over each object and its subfolder if available
    */

   public int crawlFolders(ConnectorContext context, Collection folders);

  /**
   * Adds the given document to the search collection.
   * <p>
   * @param	context  the <code>ConnectorContext</code> object
   * @param	doc	 the document to be added to the search collection
   * @param	entry    an <code>IndexEntry</code> object to help indexing bookkeeping
   */

  public void index(ConnectorContext context, ConnectorDocument doc, IndexEntry entry) throws IndexingException;

     /**
   * Adds the given document to the search collection using heuristics from
   * the <code>parseBehavior</code> argument.
   * <p>
   * @param	context  		the <code>ConnectorContext</code> object
   * @param	doc	 		the document to be added to the search collection
   * @param parseBehavior	how much parsing to do
   */

  public void index(ConnectorContext context, ConnectorDocument doc, int parseBehavior) throws IndexingException;

  /**
   * Deletes the document from the search collection.
   * <p>
   * @param	context  the <code>ConnectorContext</code> object
   * @param	doc	 the document to delete from the search collection
   */

  public void deleteIndex(ConnectorContext context, ConnectorDocument doc) throws IndexingException;

  /**
   * This method deletes all the individual indexable documents from a search collection under
   * the given folder. Typically, an implementation of this method should loop through all the 
   * individual documents in the folder to delete all the documents in the index from that folder.
   * <p>
   * @param  context   the <code>ConnectorContext</code> object
   * @param folder	 the folder containing the documents to delete from the search collection
   */

  public void deleteIndexes(ConnectorContext context, ConnectorFolder folder) throws IndexingException;

}
