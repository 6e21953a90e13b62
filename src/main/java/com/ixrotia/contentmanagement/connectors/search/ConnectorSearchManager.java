package com.ixrotia.contentmanagement.connectors.search;

import com.ixrotia.common.Props;
import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentUtils;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.contentmanagement.connectors.ConnectorDocument;
import com.ixrotia.contentmanagement.connectors.ConnectorFolder;
import com.ixrotia.contentmanagement.connectors.search.internal.ProviderEngine;
import com.ixrotia.indexing.IndexEntry;
import com.ixrotia.indexing.IndexingException;
import com.ixrotia.indexing.SearchEngine;
import com.ixrotia.indexing.SearchException;
import com.ixrotia.indexing.factory.IndexingFactory;
import com.ixrotia.services.ServiceConfig;
import com.garderen.portal.log.LogWrapper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The <code>ConnectorSearchManager</code> class provides search capability to any repository so that the content
 * can be indexed and searched via the Vignette Search Service.  It is entirely full text indexing engine and
 * collection (or sink) independent.
 * <br><br>
 * The search capability for a repository can be enabled by calling the <code>init(..)</code> method in the
 * connector's <code>com.ixrotia.services.Service.init(..)</code> method.  In this method, a specific
 * indexing engine (provider) and collection need to be specified.   Once initialized, a specific indexing engine
 * can be used to index (add/crawl) or search content from the repository.  To reinitialize with a different
 * indexing engine, call <code>init(engineID, sinkID, asynch)</code> again.
 * <br><br>
 * For a connector to participate in indexing and understand which content objects are indexable,  a document object
 * (com.ixrotia.contentmanagement.connectors.ConnectorDocument instance) needs to implement the
 * <code>com.ixrotia.contentmanagement.connectors.search.Indexable</code> interface.
 */

public class ConnectorSearchManager {
  /**
   * Supplies the subsystem ID and the folders and permitted groups used for crawling and
   * permission filters.
   */
  private SearchableConnector connector;
  private SearchEngine engine;
  private String subsystemID;
  /**
   * Defaults to asynchronous indexing. Each index call passes this value to the factory, so
   * changing it through setOptions affects later calls.
   */
  private boolean asynch = true;

  /**
   * When debug is set, crawling counts indexable documents but neither indexes nor deletes them.
   * Debug takes precedence over delete.
   */
  private boolean debug        = false;
  private boolean verbose      = false;
  private boolean delete       = false;
  private int     parseBehavior = 0;
 
  private String engineID;
  private String sinkID;
  IndexingFactory  factory;
  private final boolean USE_SET_PERMISSIONS = false;
 
  
  /** systemID used by the connector framework */
  private static final String PROP_CONNECTOR_SERVICE_MANAGER = "contentmanagementconnector";

  /** Old property for contentmanager indexer properties */
  private static final String PROP_OLD_INDEXER_ID = "contentmanager.indexer.id";

  /** Old indexer for contentmanager indexer collection */
  private static final String PROP_OLD_INDEXER_COLLECTION = "contentmanager.indexer.defaultcollectionid";

  private static final LogWrapper LOG = new LogWrapper(ConnectorSearchManager.class, "com.ixrotia.contentmanagement.connectors.search");
  

  /**
   * Construct an instance of a <code>ConnectorSearchManager</code> using a <code>SearchableConnector</code> object.
   */

public ConnectorSearchManager(SearchableConnector connector) {
    this.connector = connector;
    // The connector ID becomes the "filter.subsystem" value on every index entry. It tells apart
    // documents with the same path in different connectors.
    this.subsystemID = connector.getID();
    LOG.debug("ConnectorSearchManager: subsystemID(" + subsystemID + ")");
}


  /**
   * Initialize the <code>ConnectorSearchManager</code> object by first loading the appropriate indexing engine factory. 
   * This overloaded method is primarily used by associated repository <code>Service</code> objects.  The
   * indexing engine ID and collection ID (sink ID) are read from the init parameters of the given
   * <code>ServiceConfig</code>; if either is missing, they are taken from the properties.
   *
   * <p>
   * @param  config  the <code>ServiceConfig</code> object to initialize the indexing engine.
   */

  public void init (ServiceConfig config) {
    // A missing engine or collection parameter is left null here. loadIndexingFactory then
    // replaces both from the properties.
    String engineID = config.getInitParameter (SearchableConnector.PROPERTY_SEARCH_ENGINE);

    String sinkID = config.getInitParameter (SearchableConnector.PROPERTY_SEARCH_COLLECTION);
    String asynchText = config.getInitParameter (SearchableConnector.PROPERTY_SEARCH_ASYNCH);

    boolean asynch = true;
    if (asynchText != null && asynchText.equals("false"))
      asynch = false;

    this.init(engineID, sinkID, asynch);
  }

  /**
   * Initialize the <code>ConnectorSearchManager</code> object by first loading the appropriate indexing engine factory 
   * using the engine and collection ID specified.  Once initialized, this connector repository can now be used to 
   * index (add/crawl/delete) content and its associated meta data.
   * <p>
   * @param	engineID  the search engine provider ID
   * @param	sinkID  the search engine collection
   * @param	asynch  whether indexing is done asynchronously
   */ 
  
  public void init(String engineID, String sinkID, boolean asynch) {
    this.engineID = engineID;
    this.sinkID = sinkID;
    this.asynch = asynch;
    // The factory is looked up again on every init. This is what lets a later init switch to
    // another engine or collection.
    loadIndexingFactory();
    LOG.debug("ConnectorSearchManager.init(): subsystemID(" + subsystemID + ") engineID(" + engineID + ") sinkID(" + sinkID + ")");
  }


	/**
	 * Load the appropriate indexing factory using the specified or default engine ID and collection ID.
	 */

   private void loadIndexingFactory() {
     if (subsystemID == null) {
        subsystemID = connector.getID();
     }
     // Get default engine ID and collection to use for the instances of this class

     if ((engineID == null) || (sinkID == null)) {
        // Both IDs are replaced together. An engine ID given without a collection ID, or the
        // reverse, is dropped in favour of the property pair.
        engineID = Props.getProperty(SearchableConnector.PROPERTY_SEARCH_ENGINE);
        sinkID = Props.getProperty(SearchableConnector.PROPERTY_SEARCH_COLLECTION);
	String asynchText = Props.getProperty (SearchableConnector.PROPERTY_SEARCH_ASYNCH);
	if (asynchText != null && asynchText.equals("false"))
	  asynch = false;

         // Only the "meta" subsystem falls back to the older contentmanager indexer properties,
         // and only when the newer pair is incomplete.
         if (subsystemID.equals("meta") && ((engineID == null) || (sinkID == null))) {
               engineID = Props.getProperty (PROP_OLD_INDEXER_ID);
               sinkID = Props.getProperty (PROP_OLD_INDEXER_COLLECTION);
               if (engineID != null && sinkID != null) {
                  LOG.info("ConnectorSearchManager.loadIndexingFactory: subsystemID(" + subsystemID + ") found engineID(" + engineID +") sinkID(" + sinkID + ") asynch(" + asynch + ") in properties " + PROP_OLD_INDEXER_ID + " and " + PROP_OLD_INDEXER_COLLECTION);
               }
         }
        
     }

     // With nothing configured, the factory stays unset. index and deleteIndex then only log a
     // warning and return.
     if (engineID == null && sinkID == null)  {
        LOG.info("ConnectorSearchManager.loadIndexingFactory: search engine not configured for connector(" + subsystemID + ")");
        return;
     }

     if (engineID != null && sinkID != null) {
       try {
         // If the lookup fails, the factory stays unset. getEngine still builds an engine from the
         // two IDs, so searching can work while indexing is skipped.
         factory = IndexingFactory.getInstance(engineID, sinkID);
         LOG.debug("ConnectorSearchManager.loadIndexingFactory: found factory for subsystemID(" + subsystemID + ") engineID(" + engineID +") sinkID(" + sinkID + ")");
       } catch (SearchException e) {
          LOG.info("ConnectorSearchManager.loadIndexingFactory: can't get an instance of Indexing factory for subsystemID(" + subsystemID + ") engineID(" + engineID +") sinkID(" + sinkID + ").  The search engine can still be used for searching though not indexing.");
       }
        return;
     }

    // At this point, one of the key properties is missing
     LOG.error("ConnectorSearchManager.loadIndexingFactory: can't get an instance of Indexing factory for subsystemID(" + subsystemID + ") - unable to determine search engine and collection to use, missing properties " + SearchableConnector.PROPERTY_SEARCH_ENGINE + " and " + SearchableConnector.PROPERTY_SEARCH_COLLECTION);
     return;
   }

  protected String getEngineID () {
    return engineID;
  }

  protected String getSinkID () {
    return sinkID;
  }

  
	/**
	 * Return the systemID used by the connector framework.
         */
        
  protected String getSystemID() {
      // Every connector shares this system ID. Only the subsystem ID separates their entries in
      // the collection.
      return PROP_CONNECTOR_SERVICE_MANAGER;
     }
          
       /**
	 * Return the subsystemID used by the connector framework,
         * which is this object's subsystem variable.
         */
  protected String getSubsystemID () {
    return subsystemID;
  }

    /**
  * Crawl the content repository by adding content to the default search collection specified at initialization.
  * This method will start at the root folder and recurse crawling down each subfolder is available through
  * the connector.
  * <p>
  * @param	context	the <code>ConnectorContext</code> object used to crawl subfolders
  */

   public int crawl (ConnectorContext context) {
    LinkedList folderQueue = new LinkedList ();
    // A full crawl always starts at the repository root.
    folderQueue.add ("/");
    return this.crawlFolders(context, folderQueue);
  }


   private void printMsg(String msg) {
    // Verbose output goes to standard out. Every message also goes to the debug log.
    if (verbose)
     System.out.println(msg);
    LOG.debug ("ConnectorSearchManager.crawlFolders:"+msg);
   }

  /**
   * Set indexer options.
   * <p>
   * @param	debug	debug mode
   * @param	verbose	verbose mode
   * @param	delete	delete mode
   * @param	asynch	asynch mode
   * @param	parseBehavior  parsing to be done
   **/

   public void setOptions(boolean debug, boolean verbose, boolean delete, boolean asynch, int parseBehavior) {
      this.debug = debug;
      this.verbose = verbose;
      this.delete = delete;
      // The change is logged only when the asynch mode actually differs.
      if (this.asynch != asynch) {
          LOG.info("ConnectorSearchManager.setOptions: subsystemID(" + subsystemID + "), changed asynch("+asynch+")");
           this.asynch = asynch;
      }
      this.parseBehavior = parseBehavior; 
   }

  /**
   * Crawl the content repository with the given folders as the starting point to operate on content objects. Depending on the
   * type of connector, this method could add or delete content from the search collection. This method will recurse down each 
   * subfolder if available through the connector.
   * <p>
   * @param	context		The <code>ConnectorContext</code> object used to crawl subfolders.
   * @param	folderPaths	A <code>Collection</code> of paths as starting points to recurse crawling.
   */

  public int crawlFolders (ConnectorContext context, Collection folderPaths) {
    // The delete option chooses between removing and adding entries for the whole crawl.
    return crawlFolders(context, folderPaths, this.delete);
  }

  /**
   * Crawl the content repository with the given folders as the starting point to operate on content objects. Depending on the
   * type of connector and isDelete parameter, this method could add or delete content from the search collection. This method 
   * will recurse down each subfolder if available through the connector.
   * <p>
   * @param	context		The <code>ConnectorContext</code> object used to crawl subfolders.
   * @param	folderPaths	A <code>Collection</code> of paths to be crawled as content in these folders may needs deletion
   * @param	isDelete	Indicates whether or not the content in these folders should really be deleted
   */

  private int crawlFolders (ConnectorContext context, Collection folderPaths, boolean isDelete) {
    if (folderPaths == null) {
      // A null collection of paths counts as nothing crawled.
      return 0;
    }
    
    // Keep track of the number of indexable documents
    int count = 0;

    Iterator it = folderPaths.iterator ();
    while (it.hasNext ()) {
      String path = (String) it.next ();
      if (verbose) {
        System.out.println ("");
      }
      path = ContentUtils.normalizePath(path,false);
      
      ConnectorFolder folder = null;
      try {
        printMsg(" processing connector folder: " + path);
        // A ContentException from getting or listing this folder skips the folder and all of its
        // subfolders. The loop goes on with the next path.
        folder = connector.getFolder (context, path);
         // Loop through all the documents in the folder and index those that implement Indexable
        Collection docs = folder.getAllDocuments(context);
        Iterator docIt = docs.iterator();
        while(docIt.hasNext()) {
           ConnectorDocument doc = (ConnectorDocument)docIt.next();
           String fullPath = doc.getPath()+doc.getName();
           // Index the document if appropriate
           if (doc instanceof Indexable) {
               // The count includes every Indexable document, even ones skipped in debug mode or
               // that failed to index.
               count++;
               try {
                   if (debug) {
                        printMsg("  skip index document: " + fullPath);
                   } else if (isDelete) {
                      deleteIndex(context, doc);
                      if (asynch)
                           printMsg("  will delete index on document: " + fullPath);
                      else
                           printMsg("  deleted index on document: " + fullPath);
                   } else {
                      index(context, doc, parseBehavior);
                      // In asynch mode the engine may finish the work later, hence "will index".
                      if (asynch)
                           printMsg("  will index document: " + fullPath);
                      else
                           printMsg("  indexed document: " + fullPath);
                   }
               } catch(Exception ignored) {
                   // Any failure on one document is logged and the crawl moves on to the next
                   // document.
                   printMsg("  -> unable to index document: " + fullPath + " (error: " + ignored.getMessage());
               }
           } else 
               printMsg("  document not indexable: " + fullPath);
        }

        // Get all the subfolders and index them recursively
        Collection subPaths = folder.getSubFolderNames (context);
        // A null or empty subfolder list ends the recursion for this branch.
        if (subPaths != null && subPaths.size() > 0) {
          Iterator iter = subPaths.iterator ();
          LinkedList subs = new LinkedList();
          while (iter.hasNext ()) {
              String subName = (String) iter.next ();
              ConnectorFolder subFolder = folder.getSubFolder (context, subName);
              String folderPath = subFolder.getPath();
              // The child path is the subfolder's path followed by its name.
              subs.add(folderPath+subName); 
          }
          // Recursion depth follows folder depth. Subfolder counts are added to this level's
          // total.
          count += crawlFolders(context, subs, isDelete);
        }
      } catch (ContentException ignore) {
          printMsg(" -> unable to get folder(" + path + ") will skip it");
          continue;
      }
    }
    return count;
  }

  /**
   * Add the given <code>ConnectorDocument</code> to the search collection.
   * <p> 
   * @param     context  the <code>ConnectorContext</code> object
   * @param     doc      the document to add to the search collection
   * @param     entry    an <code>IndexEntry</code> object to help index bookkeeping
   */

  public void index (ConnectorContext context, ConnectorDocument doc, IndexEntry entry) throws IndexingException {
    // The entry argument is not used. The entry is rebuilt from the document and indexed with
    // INDEX_PARSE_NONE.
    index(context,doc,IndexingFactory.INDEX_PARSE_NONE);
  }

private void setPermissions(ConnectorContext context, ConnectorDocument doc, IndexEntry entry) {

  if (factory == null) {
        LOG.error("ConnectorSearchManager.setPermissions: will skip this code because Indexing factory is not set, check configuration");
        return;
  }

    // If no groups come back, no permissions filter is set on the entry.
    Collection groupIDs = connector.getPermittedGroups(context, doc);
     if (groupIDs != null && groupIDs.size() > 0) {
     StringBuffer groups = new StringBuffer();
     if (groupIDs != null && groupIDs.size() > 0) {
        Iterator i = groupIDs.iterator ();
        while(i.hasNext()) {
          String guid = (String)i.next();
          groups.append(guid).append(',');
        }
     }
     if (groups.length() > 0) {
       // Removes the trailing comma from the join, so groups g1 and g2 give "g1,g2".
       groups.deleteCharAt(groups.length()-1);
       LOG.debug("ConnectorSearchManager.setPermissions: document("+doc.getName()+") path("+doc.getPath()+") permissions("+groupIDs+") call setFilter()");
       entry.setFilter("filter.permissions", new String(groups));
     }
    } else {
        LOG.debug("ConnectorSearchManager.setPermissions: document("+doc.getName()+") path("+doc.getPath()+"), connector didn't return any permissions. This document is not accessible by anybody.");
   }
}

private IndexEntry getIndexEntry(ConnectorContext context, ConnectorDocument doc) throws IndexingException {
  // The cast needs the document to be Indexable. Both callers check this first.
  IndexEntry entry =  ((Indexable)doc).getIndexEntry(context);
  if (entry == null)
       throw new IndexingException("Can't get IndexEntry, unable to parse URL");
  
  URL url = entry.getLink();
  try {
      // Any failure here, including a null link, leaves the link as the document gave it.
      url = IndexingFactory.convert(url.toString());
      LOG.debug("ConnectorSearchManager.getIndexEntry: converted url("+url.toExternalForm()+")");
      entry.setLink(url);
  } catch (Exception ignored) {
  }

  // For example, path "docs/" and name "a.txt" give "/docs/a.txt". A leading slash is added when
  // the path lacks one.
  String indexID = doc.getPath()+doc.getName();
  if (!indexID.startsWith("/"))
       indexID = "/" + indexID;
  String systemID = getSystemID();
  String subsystemID = getSubsystemID();

  
  // Set parameters for search engine's ID and document id & path
  // All of these (especially the document ID should only match when document & system & subsystem
  // are the same
  
 if (entry.getFilter("filter.indexID") == null)
          entry.setFilter("filter.indexID", indexID);
  // An indexID filter already set by the document is kept. The path, system and subsystem filters
  // are always overwritten.
  entry.setFilter("filter.path", indexID);
  entry.setFilter("filter.system", getSystemID());
  entry.setFilter("filter.subsystem", getSubsystemID());
  LOG.debug("ConnectorSearchManager.getIndexEntry: indexID("+indexID+") systemID("+systemID+") subsystemID("+subsystemID+")");
 return entry;
}

  /**
   * Add the given <code>ConnectorDocument</code> to the search collection.
   * <p> 
   * @param     context  the <code>ConnectorContext</code> object
   * @param     doc      the document to add to the search collection
   * @param     parseBehavior behaviors specified by <code>IndexEntry</code> objects
   */

  public void index (ConnectorContext context, ConnectorDocument doc, int parseBehavior) throws IndexingException {

  LOG.debug("ConnectorSearchManager.index: document("+doc.getName()+") path("+doc.getPath()+") parseBehavior("+parseBehavior+")");
  
  // Without a factory the document is skipped with no exception. A crawl still counts it.
  if (factory == null) {
        LOG.warning("ConnectorSearchManager.index: will skip this code because Indexing factory is not set, check configuration");
        return;
  }

   if (doc instanceof Indexable) {
       try {
          // Use the document to get all the properties for the IndexEntry
        IndexEntry entry = getIndexEntry(context, doc);
          
        // Permissions are added to the entry before it is handed to the factory, so they are
        // indexed with it.
        setPermissions(context, doc, entry);
        // Use the factory to index the data
        factory.setInvocationMethod(asynch);
        // The invocation mode is set on the factory just before each call, so the current asynch
        // option applies.
        factory.index(entry, parseBehavior);
        
      } catch (SearchException e) {
          // Engine failures reach callers as IndexingException.
          throw new IndexingException(e);
      }  
   }   
}

  /**
   * Delete the given <code>ConnectorDocument</code> from the search collection.
   * <p> 
   * @param     context  the <code>ConnectorContext</code> object
   * @param     doc      the document to delete from the search collection
   */

  
  public void deleteIndex (ConnectorContext context, ConnectorDocument doc) throws IndexingException {

   LOG.debug("ConnectorSearchManager.delete: document("+doc.getName()+") path("+doc.getPath()+")");
   
    // Without a factory, deletion is skipped with no exception.
    if (factory == null)  {
        LOG.warning("ConnectorSearchManager.delete: will skip this code because Indexing factory is not set, check configuration");
        return;
    }

   // Documents that are not Indexable are ignored without a message.
   if (doc instanceof Indexable) {
       try {
          // Use the document to get all the properties for the IndexEntry
          IndexEntry entry = getIndexEntry(context, doc);
          
          // Use the factory to delete the data
          factory.delete(entry);
      } catch (SearchException e) {
          throw new IndexingException(e);
      }
   }
}

  /**
   * Delete all documents contained in a given folder from the search collection. 
   * <p> 
   * @param     context  the <code>ConnectorContext</code> object
   * @param     folder   the folder
   */

  public void deleteIndexes(ConnectorContext context, ConnectorFolder folder)
    throws IndexingException {
     ArrayList paths = new ArrayList ();
      String p = folder.getPath () + folder.getName ();
      paths.add (p);
      // This always runs in delete mode, whatever the delete option says. The debug option still
      // suppresses the deletes. The count is discarded.
      crawlFolders ( context, paths, true);
   }


  /**
   * Return used search engine.
   */
  public SearchEngine getEngine () {
    try {
      // A new engine is built on each call, from the IDs rather than the factory. Any failure is
      // logged at debug level and null is returned.
      return new ProviderEngine(engineID, sinkID, this.getSystemID(), this.getSubsystemID());
    } catch (Exception e) {
      LOG.debug("ConnectorSearchManager.getEngine: can't get search engine for subsystemID(" + subsystemID + ") engineID("+engineID+") sinkID("+sinkID+")");
      return null;
    }
  }
}
