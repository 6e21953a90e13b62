package com.ixrotia.contentmanagement.connectors.metaStoreCM;

import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentFeatureNotSupportedException;
import com.ixrotia.contentmanagement.ContentInaccessibleSecurityException;
import com.ixrotia.contentmanagement.ContentNotFoundException;
import com.ixrotia.contentmanagement.ContentUtils;
import com.ixrotia.contentmanagement.connectors.CapabilityCheckable;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.contentmanagement.connectors.ConnectorDocument;
import com.ixrotia.contentmanagement.connectors.ConnectorFolder;
import com.ixrotia.contentmanagement.connectors.ConnectorHelper;
import com.ixrotia.contentmanagement.connectors.ConnectorHelperDependent;
import com.ixrotia.contentmanagement.connectors.ContextAwareConnector;
import com.ixrotia.contentmanagement.connectors.PropertyAwareConnector;
import com.ixrotia.contentmanagement.connectors.WritableMovable;
import com.ixrotia.contentmanagement.connectors.search.ConnectorSearchManager;
import com.ixrotia.contentmanagement.connectors.search.IndexableConnector;
import com.ixrotia.indexing.IndexEntry;
import com.ixrotia.indexing.IndexingException;
import com.ixrotia.indexing.SearchEngine;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.services.GenericService;
import com.ixrotia.services.ServiceConfig;
import com.ixrotia.users.User;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Connector over the MetaStore. All relative paths are resolved under rootPath, which init sets.
 * Lookups return "not found" before checking visibility, and the boolean canSee methods collapse
 * both cases to false.
 */
public class MetaStoreCMConnector extends GenericService implements CapabilityCheckable, PropertyAwareConnector, ConnectorHelperDependent, ContextAwareConnector, IndexableConnector
{
  
  /**
   * Creates a MetaStoreCMConnector
   */
  public MetaStoreCMConnector()
  {
    super();
  }

  /**
   * Creates a new MetaStoreCMContext object to use for accessing the data
   * source.
   */
  public ConnectorContext createContext(User user)
  {
    return new MetaStoreCMContext(this, user);
  }

  /**
   * Same as the other createContext, but for the user-entity type. The context derives the other
   * user form when it is needed.
   */
  public ConnectorContext createContext(com.ixrotia.user.User user)
  throws ContentException
  {
    return new MetaStoreCMContext(this, user);
  }

  /** <b>INHERITED COMMENT</b>
   * 
   * Returns the root path for this data source.
   * 
   * This root path allows the connector to define a container that is used to
   * scope all relative paths.
   * 
   * For example, if a connector supports a relative path of /A/B/C.doc, and
   * getRootPath returns /M/N, then the absolute path to C.doc is /M/N/A/B/C.doc
   */
  public String getRootPath()
  {
    return rootPath;
  }

  /**
   * Returns the document at the specified path. Throws
   * ContentNotFoundException if there is no such document, and
   * ContentInaccessibleSecurityException if the user may not see it.
   * 
   * @see #getFolder(ConnectorContext, String)
   */
  public ConnectorDocument getDocument(ConnectorContext context, String path)
  throws ContentException
  {
    // Splits the relative path into parent and name. Only the parent is joined with rootPath, and
    // the name is looked up inside that folder.
    String parentPath = ContentUtils.getParentPath(path);
    String name = ContentUtils.getNameFromPath(path);
    MetaStoreDocument metaStoreDoc = MetaStoreCMTools.getDocument(name, ContentUtils.concatenatePaths(rootPath, parentPath, true));
    Object[] arguments = new Object[1];
    arguments[0] = path;
    // Existence is checked before visibility. Both errors use the same message key and the
    // relative path as the argument, so the absolute rootPath never appears in the message.
    if(metaStoreDoc == null)
    {
      throw new ContentNotFoundException("ERROR_CANT_GET_DOCUMENT", arguments);
    }
    if(!MetaStoreCMTools.canSee(MetaStoreCMTools.cast(context), metaStoreDoc, context.getUser()))
    {
      throw new ContentInaccessibleSecurityException("ERROR_CANT_GET_DOCUMENT", arguments);
    }
    else
    {
      // The document keeps both rootPath and the relative parent path, so it can report paths
      // relative to the root.
      return new MetaStoreCMDocument(context, rootPath, metaStoreDoc, parentPath);
    }
  }

  /** <b>INHERITED COMMENT</b>
   * 
   * Returns whether or not the user for the context has permission to see the
   * document. Returns <code>false</code> if the document does not exist. This
   * method helps prevent status codes from leaking data.
   */
  public boolean canSeeDocument(ConnectorContext context, String path)
  {
    String parentPath = ContentUtils.getParentPath(path);
    parentPath = ContentUtils.concatenatePaths(rootPath, parentPath, true);
    String name = ContentUtils.getNameFromPath(path);
    MetaStoreDocument metaStoreDoc = MetaStoreCMTools.getDocument(name, parentPath);
    // A missing document and a hidden document both give false, so callers cannot tell the two
    // apart.
    if(metaStoreDoc != null && MetaStoreCMTools.canSee(MetaStoreCMTools.cast(context), metaStoreDoc, context.getUser()))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Returns the folder at the specified path. Throws
   * ContentNotFoundException if there is no such folder, and
   * ContentInaccessibleSecurityException if the user may not see it.
   * 
   * @see #getDocument(ConnectorContext, String)
   */
  public ConnectorFolder getFolder(ConnectorContext context, String path)
  throws ContentException
  {
    // The whole relative path is joined with rootPath. For example, rootPath /M/N and path /A give
    // /M/N/A.
    MetaStoreFolder metaStoreFolder = MetaStoreCMTools.getFolder(ContentUtils.concatenatePaths(rootPath, path, true));
    Object[] arguments = new Object[1];
    arguments[0] = path;
    if(metaStoreFolder == null)
    {
      throw new ContentNotFoundException("ERROR_CANT_GET_FOLDER", arguments);
    }
    if(!MetaStoreCMTools.canSee(MetaStoreCMTools.cast(context), metaStoreFolder, context.getUser()))
    {
      throw new ContentInaccessibleSecurityException("ERROR_CANT_GET_FOLDER", arguments);
    }
    else
    {
      // The folder is built with the relative path, not the absolute one.
      return new MetaStoreCMFolder(context, rootPath, metaStoreFolder, path);
    }
  }

  /** <b>INHERITED COMMENT</b>
   * 
   * Returns whether or not the user for the context has permission to see the
   * folder. Returns <code>false</code> if the folder does not exist. This
   * method helps prevent status codes from leaking data.
   */
  public boolean canSeeFolder(ConnectorContext context, String path)
  {
    // Joins the same way as getFolder. For example, rootPath "/M/N" and path "/A" or "A" give
    // "/M/N/A".
    MetaStoreFolder metaStoreFolder = MetaStoreCMTools.getFolder(ContentUtils.concatenatePaths(rootPath, path, true));
    if(metaStoreFolder != null && MetaStoreCMTools.canSee(MetaStoreCMTools.cast(context), metaStoreFolder, context.getUser()))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Moves the document into the folder specified by the relative path, if the
   * document supports being writable. Throws IllegalArgumentException if the
   * document or the path is null.
   */
  public ConnectorDocument moveInto(ConnectorContext context, ConnectorDocument document, String folderPath)
  throws ContentException
  {
    // A null document or folderPath is rejected before any lookup.
    if(document == null || folderPath == null)
    {
      throw new IllegalArgumentException("Invalid paramter passed - document or path is null");
    }
    else
    {
      // A document that does not support writable is returned without being moved, and no error is
      // raised.
      if(document.supportsWritable())
      {
        // getFolder throws if the target folder is missing or hidden, and the document is left in
        // place.
        ConnectorFolder folder = getFolder(context, folderPath);
        ((WritableMovable) document).moveInto(context, folder);
      }
      return document;
    }
  }

  /**
   * Copying is not supported by this connector; always throws
   * ContentFeatureNotSupportedException.
   */
  public ConnectorDocument copyInto(ConnectorContext context, ConnectorDocument document, String path)
  throws ContentException
  {
    throw new ContentFeatureNotSupportedException("ERROR_CANT_COPY");
  }

  public boolean supportsCopy(ConnectorContext context)
  {
    return false;
  }

  public boolean supportsMove(ConnectorContext context)
  {
    return true;
  }

  /** <b>INHERITED COMMENT</b>
   * 
   * Passes in configuration information for this connector. It is invoked after
   * creation, but before any other method.
   */
  public void init(ServiceConfig config)
  {
    // Both checks below only log an error. init still completes, and rootPath takes the configured
    // value even when that value is null.
    super.init(config);
    String rootPathStr = config.getInitParameter("rootpath");
    if(rootPathStr == null)
    {
      LOG.error("MetaStoreCM Connector.init(): Unable to create to instantiate connector #" + getID() + ". Incomplete configuration data.");
    }
    MetaStoreFolder rootFolder = MetaStoreCMTools.getFolder(rootPathStr);
    if(rootFolder == null)
    {
      LOG.error("MetaStoreCM Connector.init(): Unable to create to instantiate connector #" + getID() + ". Root folder does not exist.");
    }
    rootPath = rootPathStr;
    // Boolean parsing accepts only "true", ignoring case. Any other value, and the default, turn
    // metadata extraction off.
    extractMetadata = new Boolean(config.getInitParameter("metadata_extraction", "false")).booleanValue();
    propertiesManager = new PropertiesManager(config);
    // The search manager is created only once. A later init reuses it and passes it the new
    // config.
    if(searchManager == null)
    {
      searchManager = new ConnectorSearchManager(this);
    }
    searchManager.init(config);
    LOG.info("Initialized MetaStoreCMConnector " + getID() + " at " + rootPathStr);
  }
  
  PropertiesManager getPropertiesManager()
  {
    return propertiesManager;
  }
  
  ConnectorHelper getConnectorHelper()
  {
    return connectorHelper;
  }

  /** <b>INHERITED COMMENT</b>
   * 
   * Version of the connector specification's major version this connector was
   * compiled against. This is used to ensure compatibility of the connector
   * spec in the future.
   */
  public int getConnectorMajorVersion()
  {
    return 1;
  }

  /** <b>INHERITED COMMENT</b>
   * 
   * Version of the connector specification's minor version this connector was
   * compiled against. This is used to ensure compatibilty of the connector spec
   * in the future.
   */
  public int getConnectorMinorVersion()
  {
    return 0;
  }

  /**
   * Returns the set of paths ({@link String}) of the topmost folders that the
   * user of the context can see.
   */
  public Set getAvailableMountPoints(ConnectorContext context)
  throws ContentException
  {
    // Walks from the store's "/" folder. A new set is used on each call.
    return findMountEdges((MetaStoreCMContext) context, MetaStoreCMTools.getFolder("/"), new HashSet(), true);
  }

  /**
   * Walks the folder tree and adds the path of each visible folder whose
   * nearest ancestor is not visible; isVisible tells whether a visible folder
   * at this level should be recorded.
   */
  private Set findMountEdges (MetaStoreCMContext context, MetaStoreFolder folder, Set found, boolean isVisible)
  {
    // Records every visible folder whose parent is hidden, plus the starting folder if it is
    // visible. The whole tree is visited even under a hidden folder, because visible folders can
    // sit below hidden ones. For example, with / hidden, /a visible and /a/b visible, only /a is
    // added.
    if (MetaStoreCMTools.canSee(MetaStoreCMTools.cast(context), folder, context.getUser()))
    {
      if (isVisible)
      {
        found.add(MetaStoreCMTools.getFolderPath(folder));
      }
      // Children of a visible folder are passed false, so they are not added but their own
      // subtrees are still searched.
      MetaStoreFolder[] children = folder.getChildFolders();
      for (int i=0; i<children.length; i++)
      {
        findMountEdges(context, children[i], found, false);
      }
      return found;
    }
    else
    {
      // Children of a hidden folder are passed true, so the first visible folder in each branch
      // becomes a mount point.
      MetaStoreFolder[] children = folder.getChildFolders();
      for (int i=0; i<children.length; i++)
      {
        findMountEdges(context, children[i], found, true);
      }
      return found;
    }
  }

  /** <b>INHERITED COMMENT</b>
   * 
   * Returns a Collection of Strings that contains the names of all value ranges
   * that represent the permissions for the document. These should be the same
   * names that are supported in the permissions filter for searching. Implies
   * that permission filtering was performed at indexing time. This method is
   * primarily used by the indexing system to maintain the document to search
   * result mapping.
   */
  public Collection getPermittedGroups(ConnectorContext context, ConnectorDocument doc)
  {
    // The context must be a MetaStoreCMContext and the doc a MetaStoreCMDocument. Any other type
    // fails the cast with ClassCastException.
    return MetaStoreCMTools.getPermittedGroups((MetaStoreCMContext) context, ((MetaStoreCMDocument) doc).document);
  }

  /** <b>INHERITED COMMENT</b>
   * 
   * Returns true if the document supports this capability.
   * <p>
   * Consumers cannot use the static values from <code>Capabilities</code>
   * directly. When the Content SPI is exposed to 3rd parties, new capabilities
   * will be non-static and different base classes will be exposed with
   * appropriate capabilities.
   */
  public boolean supportsDocumentCapability(int capability)
  {
    // Passes only when every bit requested is present in the mask. For example, 6 passes only if
    // both bit 2 and bit 4 are set. A request of 0 always passes.
    return (documentCapabilities & capability) == capability;
  }

  /** <b>INHERITED COMMENT</b>
   * 
   * Returns true if the folder supports this capability.
   * <p>
   * Consumers cannot use the static values from <code>Capabilities</code>
   * directly. When the Content SPI is exposed to 3rd parties, new capabilities
   * will be non-static and different base classes will be exposed with
   * appropriate capabilities.
   */
  public boolean supportsFolderCapability(int capability)
  {
    return (folderCapabilities & capability) == capability;
  }

  /**
   * Package-level form that returns the same definitions as
   * getSupportedDocumentPropertyDefinitions.
   */
  Collection getSupportedDocumentPropertyDefinitionMap(ConnectorContext context)
  throws ContentException
  {
    return propertiesManager.getSupportedPropertyDefinitions();
  }

  /** <b>INHERITED COMMENT</b>
   * 
   * Returns the ConnectorPropertyDefinitions for the ConnectorDocuments provided
   * by the connector.<br>
   * Returns null if no additional properties are supported beyond those returned
   * by supportsCustomProperties.
   */
  public Collection getSupportedDocumentPropertyDefinitions(ConnectorContext context)
  throws ContentException
  {
    // Throws NullPointerException if init has not run, because propertiesManager is created there.
    return propertiesManager.getSupportedPropertyDefinitions();
  }

  /** <b>INHERITED COMMENT</b>
   * 
   * Returns the ConnectorPropertyDefinitions for the ConnectorFolders provided
   * by the connector.<br>
   * Returns null if no additional properties are supported beyond those returned
   * by supportsCustomProperties.
   */
  public Collection getSupportedFolderPropertyDefinitions(ConnectorContext context)
  throws ContentException
  {
    return null;
  }

  /** <b>INHERITED COMMENT</b>
   * 
   * Returns true if the ConnectorDocuments support properties other than those
   * returned by supportsCustomProperties.
   * 
   * @see #getSupportedDocumentPropertyDefinitions
   */
  public boolean supportsDocumentProperties()
  {
    return true;
  }

  /** <b>INHERITED COMMENT</b>
   * 
   * Returns true if the ConnectorFolders support properties other than those
   * returned by supportsCustomProperties.
   */
  public boolean supportsFolderProperties()
  {
    return true;
  }

  /** <b>INHERITED COMMENT</b>
   * 
   * Return true if the ConnectorDocuments support custom properties.
   */
  public boolean supportsCustomProperties()
  {
    return true;
  }

  /** <b>INHERITED COMMENT</b>
   * 
   * Return true if the ConnectorDocuments support modifying the values of
   * custom properties.
   */
  public boolean supportsWritableCustomProperties()
  {
    return true;
  }

  /** <b>INHERITED COMMENT</b>
   * 
   * Returns whether or not to extract metadata at indexing time.
   */
  public boolean isExtractMetadata()
  {
    return extractMetadata;
  }

  /**
   * Returns the search engine of the connector's search manager.
   * @return search engine being used by the connector.
   */
  public SearchEngine getSearchEngine()
  {
    // Depends on init having created the search manager. Before that, searchManager is null.
    return searchManager.getEngine();
  }

  /** <b>INHERITED COMMENT</b>
   * The ConnectorHelper instance is the callback interface. The connector <b>
   * MUST</b> delegate to the passed-in ConnectorHelper instance for any additional
   * methods it supports and does not natively support by this interface.
   */ 
  public void setConnectorHelper(ConnectorHelper helper)
  {
    this.connectorHelper = helper;
  }
  
  /**
   * Method for setting indexing crawling options.
   * @param debug Flag to output debug info
   * @param verbose Flag to output indexing data
   * @param forceDelete Flag to force delete of indexes before crawling
   * @param asynch Flag to indicate asynch indexing job.
   * @param parseBehavior Default parsing behavior
   * @see ConnectorSearchManager
   */
  public void setOptions(boolean debug, boolean verbose, boolean forceDelete, boolean asynch , int parseBehavior)
  {
    searchManager.setOptions(debug, verbose, forceDelete, asynch, parseBehavior);
  }
  
  /**
   * Crawls the content through the search manager.
   * @param context Connector context
   * @return number of documents crawled.
   */
  public int crawl(ConnectorContext context)
  {
    return searchManager.crawl(context);
  }
  
  /** <b>INHERITED COMMENT</b>
   * Method for crawling array of folders.
   * @param context Connector context
   * @param folders Collection of paths to folders
   * @return number of document crawled.
   */
  public int crawlFolders(ConnectorContext context, Collection folders)
  {
    return searchManager.crawlFolders(context, folders);
  }
  
  /**
   * Deletes the indexes for the given folder through the search manager.
   * @param context Connector context
   * @param folder Folder whose indexes are deleted
   */
  public void deleteIndexes(ConnectorContext context, ConnectorFolder folder) throws IndexingException
  {
    searchManager.deleteIndexes(context, folder);
  }

  /**
   * Method for manually indexing a document.
   * @param context Connector context
   * @param doc Document to index
   * @param entry IndexEntry instance containing information 
   * @see IndexEntry
   */
  public void index(ConnectorContext context, ConnectorDocument doc, IndexEntry entry) throws IndexingException
  {
    searchManager.index(context, doc, entry);
  }
  
  /**
   * Method for indexing a document with the given parsing behavior.
   * @param context Connector context
   * @param doc Document to be processed
   * @param parseBehavior Default parsing behavior
   * @see ConnectorSearchManager
   */
  public void index (ConnectorContext context, ConnectorDocument doc, int parseBehavior) throws IndexingException
  {
    searchManager.index(context, doc, parseBehavior);
  }
  
  /** <b>INHERITED COMMENT</b>
   * Method for deleting a document's index entry
   * state information.
   * @param context Connector context
   * @param doc Document to index
   */
  public void deleteIndex(ConnectorContext context, ConnectorDocument doc) throws IndexingException
  {
    searchManager.deleteIndex(context, doc);
  }

  /**
   * Holds value of property rootPath.
   */
  private String rootPath;

  private PropertiesManager propertiesManager;
  private ConnectorSearchManager searchManager;
  private ConnectorHelper connectorHelper;
  
  private boolean extractMetadata;

  private static final LogWrapper LOG;

  private static int documentCapabilities = 93;

  private static int folderCapabilities = 89;

  static Class metaStoreCMConnectorClass;

  /**
   * Creates the log wrapper once the class is loaded. The class object is looked up by name and
   * cached in metaStoreCMConnectorClass.
   */
  static 
  {
    LOG = new LogWrapper((metaStoreCMConnectorClass == null ? (metaStoreCMConnectorClass = classForName("com.ixrotia.contentmanagement.connectors.metaStoreCM.MetaStoreCMConnector")) : metaStoreCMConnectorClass), "com.ixrotia.contentmanagement.connectors.metaStoreCM");
  }


  static Class classForName(String name)
  {
    Class foundClass;
    try
    {
      foundClass =  Class.forName(name);
    }
    catch(ClassNotFoundException e)
    {
      // The checked ClassNotFoundException is rethrown as an Error, so the static initializer does
      // not need to handle it.
      throw new NoClassDefFoundError(e.getMessage());
    }
    return foundClass;
  }


}
