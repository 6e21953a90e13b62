/*
 * Maps connector UIDs onto files and folders below a configured root directory. For a lookup, the
 * UID's first character is dropped and the rest is resolved against the root. The result must then
 * lie under the root's canonical path before a FileDocument or FileFolder is built. init sets the
 * root, builds the properties manager and configures the search manager, so it runs before these
 * lookups. New content is streamed byte by byte into a file; copy and move reuse that write, and
 * move then deletes the source. Indexing, crawling and search-engine calls pass straight to a
 * ConnectorSearchManager built around this connector.
 */
package com.ixrotia.contentmanagement.connectors.file;

import com.ixrotia.contentmanagement.ContentCommunicationException;
import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentFeatureNotSupportedException;
import com.ixrotia.contentmanagement.ContentNotFoundException;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.contentmanagement.connectors.ConnectorDocument;
import com.ixrotia.contentmanagement.connectors.ConnectorFolder;
import com.ixrotia.contentmanagement.connectors.ConnectorHelper;
import com.ixrotia.contentmanagement.connectors.ConnectorHelperDependent;
import com.ixrotia.contentmanagement.connectors.ContextAwareConnector;
import com.ixrotia.contentmanagement.connectors.PropertyAwareConnector;
import com.ixrotia.contentmanagement.connectors.search.ConnectorSearchManager;
import com.ixrotia.contentmanagement.connectors.search.IndexableConnector;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.indexing.IndexEntry;
import com.ixrotia.indexing.IndexingException;
import com.ixrotia.indexing.SearchEngine;
import com.ixrotia.services.GenericService;
import com.ixrotia.services.ServiceConfig;
import com.ixrotia.user.SystemUserGroupManager;
import com.ixrotia.users.User;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * A content connector that provides access to a local file system
 * below a configured root folder. <br>
 * This class extends GenericService.
 */

public class FileSystemConnector extends GenericService implements IndexableConnector, PropertyAwareConnector, ContextAwareConnector, ConnectorHelperDependent
{
  private static final LogWrapper LOG = new LogWrapper(FileSystemConnector.class, "com.ixrotia.contentmanagement.connectors.file");
  static final FileFilter FILTER_DOCUMENT = new FileTypeFilter(FileTypeFilter.TYPE_DOCUMENT);
  static final FileFilter FILTER_FOLDER = new FileTypeFilter(FileTypeFilter.TYPE_FOLDER);
  public static final String CONNECTOR_NAME = "FileSystemConnector";
  private static final String EVERYBODY_GROUP = "-1"; //Every User
  /**
   * Stays null until init, which creates one only if none is set yet, so a repeated init keeps the
   * first manager.
   */
  private PropertiesManager propManager = null;
  private ConnectorHelper connHelper;
  /**
   * Created with this connector as its owner; init hands it the configuration, and every indexing,
   * crawling and search-engine method below delegates to it.
   */
  private ConnectorSearchManager searchManager = new ConnectorSearchManager(this);
  /**
   * Set only by init; lookups resolve UIDs against it and isBelowRoot compares against its
   * canonical form.
   */
  private File rootPath;

  /**
   * Factory method that creates a <CODE>FileContext</CODE> for a
   * specific user that logs into the connector.
   * @param user the user that logs into the connector
   * @return a <CODE>FileContext</CODE> for the specified user
   * @see #createContext(com.ixrotia.user.User)
   */
  public ConnectorContext createContext(User user)
  {
    // Each call builds a new context; nothing is cached per user.
    return new FileContext(user, this);
  }

  /**
   * @see com.ixrotia.contentmanagement.connectors.ContextAwareConnector#createContext(com.ixrotia.user.User)
   */
  public ConnectorContext createContext(com.ixrotia.user.User user) throws ContentException
  {
    // Same construction as the other overload, for the user type declared by
    // ContextAwareConnector.
    return new FileContext(user, this);
  }

  String getRootPath() throws ContentException
  {
    String rootPathAbsolute;
    try {
      // The canonical form resolves "." and ".." segments, so callers get the real location; an
      // IOException becomes a ContentCommunicationException carrying the root File.
      rootPathAbsolute = rootPath.getCanonicalPath();
    }
    catch (IOException cnfe) {
      Object[] args = { rootPath };
      throw new ContentCommunicationException("ERROR_CANT_OBTAIN_SERVICE", args);
    }
    return rootPathAbsolute;
  }

  /**
   * Containment test on canonical paths: the root itself counts, otherwise the path must start
   * with the root plus a separator. The separator keeps a sibling such as /data/rootX from
   * matching root /data/root. Any IOException returns false, so an unresolvable path counts as
   * outside.
   */
  private boolean isBelowRoot(File file)
  {
    try {
      String root = rootPath.getCanonicalPath();
      String path = file.getCanonicalPath();
      String prefix = root.endsWith(File.separator) ? root : root + File.separator;
      return path.equals(root) || path.startsWith(prefix);
    }
    catch (IOException e) {
      return false;
    }
  }

  public ConnectorDocument getDocument(ConnectorContext context, String documentUID) throws ContentException
  {
    FileDocument fileDoc;
    // The first character of the UID is dropped; for example UID "/a/b.txt" with root /data
    // resolves to /data/a/b.txt. An empty UID makes substring throw.
    File doc = new File(rootPath, documentUID.substring(1));
    // A file outside the root raises the same not-found error as a missing file, so callers cannot
    // tell the two cases apart.
    if (!doc.isFile() || !isBelowRoot(doc)) {
      Object[] args = { documentUID };
      throw new ContentNotFoundException("ERROR_CANT_GET_DOCUMENT", args);
    }
    fileDoc = new FileDocument(context, doc, documentUID);
    return fileDoc;
  }

  public boolean canSeeDocument(ConnectorContext context, String documentUID)
  {
    File doc = new File(rootPath, documentUID.substring(1));

    // Returns false instead of throwing; a readable non-directory is necessarily an existing file,
    // so no separate existence check is needed.
    if (doc.isDirectory() || !doc.canRead() || !isBelowRoot(doc)) {
      return false;
    }
    else {
      return true;
    }
  }

  public ConnectorFolder getFolder(ConnectorContext context, String folderUID) throws ContentException
  {
    FileFolder fileFolder;
    File folder = new File(rootPath, folderUID.substring(1));
    // Same rule as getDocument, but the target must be a directory.
    if (!folder.isDirectory() || !isBelowRoot(folder)) {
      Object[] args = { folderUID };
      throw new ContentNotFoundException("ERROR_CANT_GET_FOLDER", args);
    }
    fileFolder = new FileFolder(context, folder, folderUID);
    return fileFolder;
  }

  public boolean canSeeFolder(ConnectorContext context, String folderUID)
  {
    File folder = new File(rootPath, folderUID.substring(1));

    // Like canSeeDocument, but requires a readable directory.
    if (!folder.isDirectory() || !folder.canRead() || !isBelowRoot(folder)) {
      return false;
    }
    else {
      return true;
    }
  }

  public ConnectorDocument createDocument(ConnectorContext context, String folderUID, InputStream content) throws ContentException
  {
    FileDocument fileDoc;
    try {
      // Here the folder UID is appended to the root's string form as is, first character included,
      // and the result is the path of the file written.
      String connectorPath = (new StringBuffer()).append(rootPath).append(folderUID).toString();
      // Checked before the output stream opens, so nothing outside the root is created or
      // truncated; this exception is not an IOException, so the catch below lets it through
      // unwrapped.
      if (!isBelowRoot(new File(connectorPath))) {
        Object[] args = { folderUID };
        throw new ContentCommunicationException("ERROR_CANT_OBTAIN_SERVICE", args);
      }
      // Opened in overwrite mode: if the file already exists, its contents are replaced by the
      // new bytes.
      FileOutputStream out = new FileOutputStream(connectorPath, false);
      // Copies one byte at a time until read returns -1; both streams are closed when the copy
      // ends, whether it finishes or fails.
      try {
        int value = content.read();
        while (value != -1) {
          out.write(value);
          value = content.read();
        }
      }
      finally {
        try {
          content.close();
        }
        finally {
          out.close();
        }
      }
      // The returned document carries folderUID as its UID, the same string that built the path.
      File doc = new File(connectorPath);
      fileDoc = new FileDocument(context, doc, folderUID);
    }
    catch (IOException cnfe) {
      Object[] args = { folderUID };
      throw new ContentCommunicationException("ERROR_CANT_OBTAIN_SERVICE", args, cnfe);
    }
    return (ConnectorDocument) fileDoc;
  }

  public boolean supportsDocumentProperties()
  {
    return true;
  }

  /**
   * Always false, so getSupportedFolderPropertyDefinitions always throws.
   */
  public boolean supportsFolderProperties()
  {
    return false;
  }

  public boolean supportsCustomProperties()
  {
    return true;
  }

  /**
   * Custom properties are readable but not writable.
   */
  public boolean supportsWritableCustomProperties()
  {
    return false;
  }

  public void setConnectorHelper(ConnectorHelper helper)
  {
    this.connHelper = helper;
  }

  public ConnectorHelper getConnectorHelper()
  {
    return connHelper;
  }

  /**
   * Together with the minor version this reports connector version 1.0.
   */
  public int getConnectorMajorVersion()
  {
    return 1;
  }

  public int getConnectorMinorVersion()
  {
    return 0;
  }

  public Set getAvailableMountPoints(ConnectorContext context) throws ContentException
  {
    // Only the single mount point "/" is offered, whatever the context.
    Set mountPoints = new HashSet();
    mountPoints.add("/");
    return mountPoints;
  }

  public void init(ServiceConfig config)
  {
    super.init(config);
    String rootPathStr = config.getInitParameter("rootpath");
    // Configuration problems in init are logged rather than thrown.
    if (rootPathStr == null) {
      LOG.error((new StringBuffer()).append("FileSystemConnector.init(): Unable to create to instantiate connector #").append(getID()).append(". Incomplete configuration data.").toString());
    }
    rootPath = new File(rootPathStr);

    // A root that does not exist is only logged; lookups then fail their isFile or isDirectory
    // checks and report not found.
    if (!rootPath.exists()) {
      LOG.error((new StringBuffer()).append("FileSystemConnector.init(): Unable to create to instantiate connector #").append(getID()).append(". Root folder").append(rootPathStr).append(" does not exist.").toString());
    }

    setDescription(config.getInitParameter("description"));
    setName(config.getInitParameter("name"));

    // Kept if already present, so a repeated init reuses the existing manager.
    if (propManager == null)
      propManager = new PropertiesManager(config);
    LOG.debug((new StringBuffer()).append("Initialized FileSystemConnector ").append(getID()).append(" at ").append(rootPathStr).toString());

    // Search configuration is applied after the root and properties manager are in place.
    searchManager.init(config);

  }

  PropertiesManager getPropertiesManager()
  {
    return propManager;
  }

  public Collection getSupportedDocumentPropertyDefinitions(ConnectorContext context)
    throws ContentException
  {
    // supportsDocumentProperties always returns true, so the definitions always come from the
    // manager built in init.
    if (supportsDocumentProperties()) {
      return propManager.getDefinitions(context);
    }
    return null;
  }

  public Collection getSupportedFolderPropertyDefinitions(ConnectorContext context)
    throws ContentException
  {
    if (supportsFolderProperties()) {
      return propManager.getDefinitions(context);
    }
    throw new ContentFeatureNotSupportedException("ERROR_CANT_READ_ATTRIBUTES");
  }

  public SearchEngine getSearchEngine()
  {
    return searchManager.getEngine();
  }

  public Collection getPermittedGroups(ConnectorContext context, ConnectorDocument doc)
  {
    // At most one group is added; if the everyone group cannot be loaded, the set is returned
    // empty.
    Collection perms = new HashSet(1);
    try
    {
      perms.add(SystemUserGroupManager.getInstance().getEveryoneSystemUserGroup().getUID());
    }
    catch (EntityPersistenceException e)
    {
      // ignore
    }
    return perms;
  }

  public void setOptions(boolean debug, boolean verbose, boolean delete, boolean asynch, int parseBehavior)
  {
    // All flags are forwarded unchanged to the search manager.
    searchManager.setOptions(debug, verbose, delete, asynch, parseBehavior);
  }

  public int crawl(ConnectorContext context)
  {
    // The count returned is whatever the search manager reports.
    return searchManager.crawl(context);
  }

  public int crawlFolders(ConnectorContext context, Collection folders)
  {
    return searchManager.crawlFolders(context, folders);
  }

  public void deleteIndexes(ConnectorContext context, ConnectorFolder folder) throws IndexingException
  {
    // Index removal for a folder is handled entirely by the search manager.
    searchManager.deleteIndexes(context, folder);
  }
  
  public void index(ConnectorContext context, ConnectorDocument doc, IndexEntry entry) throws IndexingException
  {
    searchManager.index(context, doc, entry);
  }

  public void index(ConnectorContext context, ConnectorDocument doc, int level) throws IndexingException
  {
    searchManager.index(context, doc, level);
  }

  public void deleteIndex(ConnectorContext context, ConnectorDocument doc) throws IndexingException
  {
    searchManager.deleteIndex(context, doc);
  }

  public ConnectorDocument moveInto(ConnectorContext context, ConnectorDocument document, String siblingFolderUID) throws ContentException
  {
    return moveOrCopyInto(context, document, siblingFolderUID, true); // true deletes the source, making this a move
  }

  public ConnectorDocument copyInto(ConnectorContext context, ConnectorDocument document, String siblingFolderUID) throws ContentException
  {
    return moveOrCopyInto(context, document, siblingFolderUID, false);
  }

  /**
   * Reads the source content and writes it through createDocument, so that method's root check and
   * overwrite behaviour apply to the target. The source is deleted only after the write succeeds
   * and only if canDelete allows it; otherwise a move leaves the source in place like a copy. The
   * cast expects a deletable source to be a WritableFileDocument.
   */
  private ConnectorDocument moveOrCopyInto(ConnectorContext context, ConnectorDocument document, String siblingFolderUID, boolean delete) throws ContentException
  {
    InputStream is = document.getContent(context);
    FileDocument fileDoc = (FileDocument) this.createDocument(context, siblingFolderUID, is);
    if (delete && document.canDelete(context))
    {
      ((WritableFileDocument) document).delete(context);
    }
    return fileDoc;
  }

  public boolean supportsCopy(ConnectorContext context)
  {
    // Reported as unsupported for every context; moveInto and copyInto remain callable directly.
    return false;
  }

  public boolean supportsMove(ConnectorContext context)
  {
    // Same answer as supportsCopy, independent of the context passed.
    return false;
  }
}
