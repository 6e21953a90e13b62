package com.ixrotia.contentmanagement.middleware;

import com.ixrotia.common.Props;
import com.ixrotia.common.WebUtils;
import com.ixrotia.common.website.RedirectUtils;
import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentFeatureNotSupportedException;
import com.ixrotia.contentmanagement.ContentManager;
import com.ixrotia.contentmanagement.ContentUtils;
import com.ixrotia.contentmanagement.Document;
import com.ixrotia.contentmanagement.Folder;
import com.ixrotia.contentmanagement.connectors.Connector;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.contentmanagement.connectors.ConnectorDocument;
import com.ixrotia.contentmanagement.connectors.ConnectorFolder;
import com.ixrotia.contentmanagement.connectors.ConnectorHelperDependent;
import com.ixrotia.contentmanagement.connectors.metaStoreCM.MetaStoreCMConnector;
import com.ixrotia.contentmanagement.middleware.virtual.VirtualConnector;
import com.ixrotia.indexing.SearchEngine;
import com.ixrotia.services.GenericService;
import com.ixrotia.services.ServiceConfig;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.users.User;
import com.ixrotia.users.UserKeyManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

/**
 * The core of the Middleware.
 */
public class ContentManagementMiddleware extends GenericService {
  /**
   * Holds the resolved Class for this type; the logger setup below fills it once by name through
   * loadClass.
   */
  static Class contentManagementMiddlewareClass;
  private static final LogWrapper LOG = new LogWrapper(contentManagementMiddlewareClass == null ? (contentManagementMiddlewareClass = loadClass("com.ixrotia.contentmanagement.middleware.ContentManagementMiddleware")) : contentManagementMiddlewareClass, "com.ixrotia.contentmanagement.middleware");

  protected ServiceConfig serviceConfig = null;

  protected String id = "abstract";

  protected String name = "ContentManager";

  protected String description = "Content Management Integration Framework";

  /**
   * Map of Connector IDs to Connector instances
   */
  protected TreeMap idToConnectorMap = new TreeMap();

  /**
   * Map of Connector IDs to mount path names
   */
  protected TreeMap idToMountPathMap = new TreeMap();

  /**
   * Map of mount path names to Connector IDs
   */
  protected TreeMap mountPathToIDMap = new TreeMap();

  private CMMSearchEngine searchEngine;
  private CMMPropertiesManager propertiesManager;

  /**
   * A negative value means not configured; encodePath then uses two passes.
   */
  int encodeURLCount = -1;
  int decodeURLCount = -1;

  public final static String UID = "9d211d4ad5a39c6c95851810f828efa0";

  public final static int URL_TYPE_VIEW = 1;
  public final static int URL_TYPE_DOWNLOAD = 2;
  public final static int URL_TYPE_INDEXING = 3;

  private final static String PROP_ENCODE_URL_COUNT = "encode_url_count";
  private final static String PROP_DECODE_URL_COUNT = "decode_url_count";

  static Class contentDeliveryServletClass;

  public ContentManager getContentManager(User user) {
    return new CMMContentManager(user);
  }

  public ContentManager getContentManager(com.ixrotia.user.User user) {
    return new CMMContentManager(user);
  }

  public void init(ServiceConfig config) {
    super.init(config);

    try {
      // If the encode count parses but the decode count does not, the encode value is kept and
      // only the decode count stays -1.
      this.encodeURLCount = Integer.parseInt(config.getInitParameter(PROP_ENCODE_URL_COUNT, "-1"));
      this.decodeURLCount = Integer.parseInt(config.getInitParameter(PROP_DECODE_URL_COUNT, "-1"));
    } catch (NumberFormatException e) {
      LOG.warning("ignoring invalid URL encoding / decoding parameters", e); 
    }

    // Connectors come from indexed parameters "0.connectorid"/"0.mountpath", "1.connectorid", and
    // so on. The loop stops at the first empty ID, so the numbering must run from 0 without gaps.
    int i = 0;
    String connectorid = getConnectorIDParam(config, i);
    String mountpath;
    Connector connector = null;

    ServiceManager sManager = ServiceManager.getServiceManager("contentmanagementconnector");
    while (!StringUtils.isEmpty(connectorid)) {
      mountpath = getMountPathParam(config, i);
      // A connector without a mount path is mounted at the root.
      if (StringUtils.isEmpty(mountpath)) {
        mountpath = "/";
      }

      connector = (Connector) sManager.getServiceByID(connectorid);
      // An unknown service ID is logged and skipped, but the index still advances, so later
      // connectors are still read.
      if (connector == null) {
        LOG.warning("Fail to obtain the service for the content system " + connectorid);
      } else {
        this.idToConnectorMap.put(connectorid, connector);
        this.idToMountPathMap.put(connectorid, mountpath);
        // Two connectors on the same mount path leave both in the ID maps, but only the later one
        // is reachable by path.
        this.mountPathToIDMap.put(mountpath, connectorid);

        // If the first part of the mountpath is not the complete path,
        // a virtual hiearchy has to be created.

        String firstPart = MiddlewareUtils.getFirstPartOfPath(mountpath, "/").trim();
        // With prefix "/", a mount path "/a/b/" yields first part "/a/" (3 < 5), so a virtual
        // connector is mounted at "/a/" if nothing is mounted there yet. "/a/" itself yields "/a/"
        // and adds nothing. Only this top
        // level is added, so "/a/b/c/" gets a virtual "/a/" but no "/a/b/".
        if (firstPart.length() < mountpath.length() && !this.mountPathToIDMap.containsKey(firstPart)) {
          addVirtualConnectorToMap(firstPart);
        }
        if (connector instanceof ConnectorHelperDependent) {
          ((ConnectorHelperDependent) connector).setConnectorHelper(new CMMConnectorHelper(this, mountpath));
        }
      }
      connectorid = getConnectorIDParam(config, ++i);
    }
    // If there is no root mountpath add one
    if (!this.mountPathToIDMap.containsKey("/")) {
      addVirtualConnectorToMap("/");
    }

    this.searchEngine = new CMMSearchEngine(this);
    try {
      // The default is 500 results. An unparsable value leaves the limit unset here.
      this.searchEngine.setMaxSearchResultCount(Integer.parseInt(config.getInitParameter("maxdocresult", "500")));
    } catch (NumberFormatException e) {
      LOG.warning("ignoring invalid maxdocresult: " + config.getInitParameter("maxdocresult"));
    }

    this.propertiesManager = new CMMPropertiesManager();
  }

  /**
   * Creates a new VirtualConnector and adds it to the 3 maps.
   */
  private void addVirtualConnectorToMap(String mountpath) {
    Connector connector = new VirtualConnector();
    String connectorid = connector.getID();

    if (StringUtils.isEmpty(mountpath)) {
      mountpath = "/";
    }

    // All three maps must be updated together; lookups go from path to ID to connector and back to
    // the mount path.
    this.mountPathToIDMap.put(mountpath, connectorid);
    this.idToConnectorMap.put(connectorid, connector);
    this.idToMountPathMap.put(connectorid, mountpath);
  }

  /**
   * Returns the mount path of the MetaStore connector whose root path is "/", or null if there is none.
   */
  public String getMetaStoreRootMountPathName() {
    Connector connector;
    for (Iterator itr = this.idToConnectorMap.entrySet().iterator(); itr.hasNext();) {
      connector = (Connector) ((Map.Entry) itr.next()).getValue();
      if (connector instanceof MetaStoreCMConnector) {
        String rootpath = ((MetaStoreCMConnector) connector).getRootPath();
        if ("/".equals(rootpath)) {
          return (String) this.idToMountPathMap.get(connector.getID());
        }
      }
    }
    return null;
  }

  private static String getConnectorIDParam(ServiceConfig config, int i) {
    // Builds a name such as "2.connectorid" for i = 2.
    StringBuffer paramName = new StringBuffer().append(i).append('.').append("connectorid");
    return config.getInitParameter(paramName.toString());
  }

  private static String getMountPathParam(ServiceConfig config, int i) {
    StringBuffer paramName = new StringBuffer().append(i).append('.').append("mountpath");
    return ContentUtils.normalizePath(config.getInitParameter(paramName.toString()), true);
  }

  // getters for use only in this package
  Iterator getConnectors() {
    return this.idToConnectorMap.values().iterator();
  }

  Connector getConnector(String connectorID) {
    return (Connector) this.idToConnectorMap.get(connectorID);
  }

  Iterator getMountPointNames() {
    return this.idToMountPathMap.values().iterator();
  }

  /** returns a path resolved by the mounting points */
  String getResolvedPath(String connectorID, String relativePath) {
    String rootPath = (String) this.idToMountPathMap.get(connectorID);
    return ContentUtils.concatenatePaths(rootPath, relativePath, true);
  }

  CMMFolder getFolder(CMMContentManager contentManager, String connectorID, String relativePath) throws ContentException {
    // For a virtual connector, a relative path that is itself a mount point directly below it is
    // served by the connector mounted there. If no connector is mapped at that path, the key
    // "virtual_id" is used.
    if (MiddlewareUtils.isVirtualConnectorID(connectorID)) {
      String mwpath = ContentUtils.concatenatePaths((String) this.idToMountPathMap.get(connectorID), relativePath, true);
      Collection otherNames = this.getAdditionalSubFolderNames(contentManager, mwpath);
      otherNames = MiddlewareUtils.trimNames(contentManager, otherNames, mwpath);
      if ((otherNames != null) && otherNames.contains(relativePath)) {
        connectorID = (String) mountPathToIDMap.get(relativePath);
        if (StringUtils.isEmpty(connectorID)) {
          connectorID = "virtual_id";
        }
      }
    }
    // The ID must be a key of idToConnectorMap; the result is used without a check.
    Connector connector = (Connector) this.idToConnectorMap.get(connectorID);
    ConnectorContext context = contentManager.getContext(connector);
    ConnectorFolder folder = connector.getFolder(context, relativePath);
    return new CMMFolder(contentManager, connectorID, folder);
  }

  /** helper method to get a folder from a full content management middleware path */
  CMMFolder getFolder(CMMContentManager contentManager, String middlewarePath) throws ContentException {
    ConnectorPathPair pair = new ConnectorPathPair(middlewarePath);
    if (pair == null)
      return null;
    else
      return getFolder(contentManager, pair.connector.getID(), pair.relativePath);
  }

  /** returns true if the path points to a virtual directory */
  boolean isVirtualPath(String middlewarePath) {
    // True for paths on a virtual connector and for any path at least as long as its connector's
    // mount path. Only a path shorter than that mount path gives false.
    ConnectorPathPair pair = new ConnectorPathPair(middlewarePath);
    if (pair == null)
      return true;
    String cid = pair.connector.getID();
    if (MiddlewareUtils.isVirtualConnectorID(cid))
      return true;
    int mountPathLength = ((String) this.idToMountPathMap.get(cid)).length();
    int mwlength = middlewarePath.length();
    if (mwlength < mountPathLength) {
      return false;
    }
    return true;
  }

  boolean canSeeFolder(CMMContentManager contentManager, String middlewarePath) {
    ConnectorPathPair pair = new ConnectorPathPair(middlewarePath);
    Connector connector = pair.connector;
    try {
      return connector.canSeeFolder(contentManager.getContext(connector), pair.relativePath);
    } catch (ContentException e) {
      return false;
    }
  }

  /** returns a document on specific connector. */
  public CMMDocument getDocument(CMMContentManager contentManager, String connectorID, String relativePath) throws ContentException {
    Connector connector = (Connector) this.idToConnectorMap.get(connectorID);
    ConnectorContext context = contentManager.getContext(connector);
    ConnectorDocument document = connector.getDocument(context, relativePath);
    return new CMMDocument(contentManager, connectorID, document);
  }

  /** returns a document on specific connector. */
  public CMMDocument getDocument(CMMContentManager contentManager, String middlewarePath) throws ContentException {
    // Document paths lose a trailing separator before the connector sees them.
    ConnectorPathPair pair = new ConnectorPathPair(middlewarePath, ConnectorPathPair.IS_DOCUMENT);
    return getDocument(contentManager, pair.connector.getID(), pair.relativePath);
  }

  boolean canSeeDocument(CMMContentManager contentManager, String middlewarePath) {
    ConnectorPathPair pair = new ConnectorPathPair(middlewarePath, ConnectorPathPair.IS_DOCUMENT);
    Connector connector = pair.connector;
    try {
      return connector.canSeeDocument(contentManager.getContext(connector), pair.relativePath);
    } catch (ContentException e) {
      return false;
    }
  }

  // moveInto
  /**
   * Moves this Document into the given destination WritableFolder. If either this doc or the
   * destFolder are from different connectors, this method will throw a
   * ContentFeatureNotSupportedException. <br/>
   * Returns the resulting document from this move.
   */
  Document moveInto(CMMDocument fromDoc, CMMWritableFolder toFolder) throws ContentException {
    if (fromDoc == null) {
      throw new IllegalArgumentException("fromDoc may not be null");
    }
    if (toFolder == null) {
      throw new IllegalArgumentException("toFolder may not be null");
    }
    String fromConnID = fromDoc.connectorID;
    String toConnID = toFolder.connectorID;
    // Moves only work within one connector; the connector does the move itself. The same fromDoc
    // object is returned, not a copy fetched from the destination.
    if (fromConnID.equals(toConnID)) {
      fromDoc.getWritable().moveInto(toFolder);
      return fromDoc;
    } else {
      Object[] args = {fromDoc.getPath()};
      throw new ContentFeatureNotSupportedException("ERROR_MOVE_NOT_SUPPORTED", args);
    }
  }

  /**
   * Moves this folder into the given destination WritableFolder. If either this folder or
   * destFolder are from different connectors, this method will throw a
   * ContentFeatureNotSupportedException. <br/>
   * Returns the resulting folder from this move
   */
  Folder moveInto(CMMFolder fromFolder, CMMWritableFolder toParentFolder) throws ContentException {
    if (fromFolder == null) {
      throw new IllegalArgumentException("fromFolder may not be null");
    }
    if (toParentFolder == null) {
      throw new IllegalArgumentException("toParentFolder may not be null");
    }
    String fromConnID = fromFolder.connectorID;
    String toConnID = toParentFolder.connectorID;
    if (fromConnID.equals(toConnID)) {
      fromFolder.getWritable().moveInto(toParentFolder);
      return fromFolder;
    } else {
      Object[] args = {fromFolder.getPath()};
      throw new ContentFeatureNotSupportedException("ERROR_MOVE_NOT_SUPPORTED", args);
    }
  }

  // copyInto
  Document copyInto(CMMDocument fromDoc, CMMWritableFolder toFolder) throws ContentException {
    if (fromDoc == null) {
      throw new IllegalArgumentException("fromDoc may not be null");
    }
    if (toFolder == null) {
      throw new IllegalArgumentException("toFolder may not be null");
    }
    String fromConnID = fromDoc.connectorID;
    String toConnID = toFolder.connectorID;
    // Copies across connectors are refused in the same way as moves. Within one connector, the
    // copy comes from the document itself.
    if (fromConnID.equals(toConnID)) {
      return (Document) fromDoc.copyInto(toFolder);
    } else {
      Object[] args = {fromDoc.getPath()};
      throw new ContentFeatureNotSupportedException("ERROR_COPY_NOT_SUPPORTED", args);
    }
  }

  Folder copyInto(CMMFolder fromFolder, CMMWritableFolder toParentFolder) throws ContentException {
    if (fromFolder == null) {
      throw new IllegalArgumentException("fromFolder may not be null");
    }
    if (toParentFolder == null) {
      throw new IllegalArgumentException("toFolder may not be null");
    }
    String fromConnID = fromFolder.connectorID;
    String toConnID = toParentFolder.connectorID;
    if (fromConnID.equals(toConnID)) {
      return (Folder) fromFolder.copyInto(toParentFolder);
    } else {
      Object[] args = {fromFolder.getPath()};
      throw new ContentFeatureNotSupportedException("ERROR_COPY_NOT_SUPPORTED", args);
    }
  }

  public SearchEngine getIndexingEngine() {
    return this.searchEngine;
  }

  public CMMPropertiesManager getPropertiesManager() {
    return this.propertiesManager;
  }

  /**
   * Get all additional subfolders of a middlewarePath, i.e. the folders of the mount paths
   * found below it. Subfolders that cannot be retrieved are skipped.
   *
   * @return Set of additional Folders (as CMMFolder).
   * @throws ContentException
   */
  Set getAdditionalSubFolders(CMMContentManager cm, String middlewarePath) throws ContentException {
    HashSet subFolders = new HashSet();

    Set names = this.getAdditionalSubFolderNames(cm, middlewarePath);
    String subpath;
    Folder folder;
    for (Iterator iterator = names.iterator(); iterator.hasNext();) {
      subpath = (String) iterator.next();
      // A subfolder whose connector fails is left out, so one broken mount hides only its own
      // entry instead of failing the whole listing.
      try {
        folder = getFolder(cm, subpath);
      } catch (ContentException e) {
        continue;
      }
      subFolders.add(folder);
    }
    return subFolders;
  }

  Set getAdditionalSubFolderNames(CMMContentManager cm, String middlewarePath) throws ContentException {
    // Works on a sorted copy of the mount paths, so the helper cannot change the map's keys.
    SortedSet mountPathSet = new TreeSet(mountPathToIDMap.keySet());
    return ContentUtils.findAdditionalSubFolderNames(mountPathSet, middlewarePath);
  }

  /**
   * Builds the URL under which the ContentDeliveryServlet delivers the given document.
   * 
   * @param urlType - one of URL_TYPE_VIEW, URL_TYPE_DOWNLOAD or URL_TYPE_INDEXING
   */
  public URL getContentURL(String documentPath, HttpServletRequest request, int urlType) {
    URL url = null;
    StringBuffer contentURL = null;

    // Based on type of URL being constructed, need to append different parameters to base URL
    switch (urlType) {
      case URL_TYPE_VIEW:
        contentURL = getBaseContentURL(documentPath, request);
        break;
      case URL_TYPE_DOWNLOAD:
        contentURL = getBaseContentURL(documentPath, request);
        // Download URLs differ from view URLs only by this query parameter.
        contentURL.append("?url_type=download");
        break;
      case URL_TYPE_INDEXING:
        contentURL = getIndexingContentURL(documentPath);
        break;
    }

    try {
      url = new URL(contentURL.toString());
    } catch (MalformedURLException e) {
      // the URL may carry a user key, so only the document path is logged
      LOG.warning("Content URL malformed on creation (" + documentPath + ")");
    }

    // Null when the built string is not a valid URL.
    return url;
  }

  /**
   * Constructs basic URL for connecting to ContentDeliveryServlet.
   * 
   * @param path - content connector path
   * @param request
   * @return StringBuffer containing URL
   */
  private StringBuffer getBaseContentURL(String path, HttpServletRequest request) {
    String protocol = RedirectUtils.getAlternativeProtocol(request);
    StringBuffer contentURL = new StringBuffer(128);

    contentURL.append(protocol).append("://");

    contentURL.append(RedirectUtils.getAlternativeHost(request));
    int port = RedirectUtils.getAlternativePort(request);

    // don't append port if port is http/https default port
    if (!("http".equalsIgnoreCase(protocol) && port == 80) && !("https".equalsIgnoreCase(protocol) && port == 443)) {
      contentURL.append(":").append(port);
    }

    String servletInvokerPath = Props.getProperty("servlets.external.invoker.path", "/binary");
    contentURL.append(servletInvokerPath);
    // The delivery servlet is addressed by its fully qualified class name after the invoker path
    // ("/binary" by default).
    contentURL.append("/").append((contentDeliveryServletClass == null ? (contentDeliveryServletClass = loadClass("com.ixrotia.contentmanagement.servlet.ContentDeliveryServlet")) : contentDeliveryServletClass).getName());
    // The encoded path is appended directly and keeps its '/' separators. Its own leading slash
    // therefore separates it from the class name.
    contentURL.append(encodePath(path));

    return contentURL;
  }

  /**
   * Constructs URL for use in indexing portal pages.
   * 
   * @param path - content connector path
   * @return StringBuffer containing URL
   */
  private StringBuffer getIndexingContentURL(String path) {
    // protocol
    String protocol = Props.getProperty("portal.contentservlet.protocol");
    if (protocol == null) {
      protocol = "http";
    }

    StringBuffer contentURL = new StringBuffer(128);
    contentURL.append(protocol).append("://");

    // host
    String host = Props.getProperty("portal.contentservlet.host");
    // The host falls back from portal.contentservlet.host to portal.http.host and then to
    // "localhost". No port is ever appended to indexing URLs.
    if (host == null) {
      host = Props.getProperty("portal.http.host", "localhost");
    }

    contentURL.append(host);

    // servlet invoker path
    String servletInvokerPath = Props.getProperty("servlets.external.invoker.path", "/binary");
    contentURL.append(servletInvokerPath);

    // servlet context - servlet path
    contentURL.append("/").append((contentDeliveryServletClass == null ? (contentDeliveryServletClass = loadClass("com.ixrotia.contentmanagement.servlet.ContentDeliveryServlet")) : contentDeliveryServletClass).getName());

    // document path
    contentURL.append(encodePath(path));

    // url_type parameter will identify this as indexing URL and determine how it's processed
    contentURL.append("?url_type=indexing");

    // interval for which indexing URL is valid
    long expiry = Long.parseLong(Props.getProperty("portal.contentservlet.indexing_expiration_interval_millis", "15000"));

    // user_key parameter carries a single-use admin key for this URL
    contentURL.append("&user_key=").append(UserKeyManager.getDefaultUserKeyManager().getSingleUseAdminKey(expiry));

    return contentURL;
  }

  /** 
   * Encodes a given path.
   * @param path the path to be encoded.
   * @return the encoded path.
   */
  private String encodePath(String path) {
    String result = path;
    
    // Each pass encodes the output of the previous one. A count of 0 returns the path unchanged; a
    // negative count (unset or unparsable) means 2 passes.
    int count = encodeURLCount < 0 ? 2 : encodeURLCount;
    for(int i = 0; i < count; i++) {
      result = encodePathOnce(result);
    }

    return result;
  }

  /** 
   * Encodes a given path once.
   * @param path the path to be encoded.
   * @return the encoded single time path.
   */
  private String encodePathOnce(String path) {
    path = WebUtils.encodeURL(path);
    
    // Turn encoded '/' characters back into plain separators.
    String comp = WebUtils.encodeURL("/");
    int indexOf;
    while ((indexOf = path.indexOf(comp)) != -1) {
      path = new StringBuffer()
          .append(path.substring(0, indexOf))
          .append('/')
          .append(path.substring(indexOf + comp.length()))
          .toString();
    }
    
    return path;
  }

  //
  // START: Class-loading deferment.
  //

  /**
   * Loads a class after trapping exceptions. 
   * Used to defer explicit class-loading until it's really needed. 
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  //
  // END: Class-loading deferment
  //

  private class ConnectorPathPair {
    public Connector connector;

    public String relativePath;

    public static final boolean IS_DOCUMENT = true;

    public ConnectorPathPair(String fullPath) {
      this(fullPath, false);
    }

    public ConnectorPathPair(String fullPath, boolean isDocument) {
      // A snapshot of the mount paths is taken for each lookup.
      TreeSet mountPathSet = new TreeSet(mountPathToIDMap.keySet());
      String mountpath = ContentUtils.findBestMapping(mountPathSet, fullPath);

      // Paths with no matching mount point go to the root connector, which init always registers.
      if (StringUtils.isEmpty(mountpath)) {
        mountpath = "/";
      }

      String connectorID = (String) mountPathToIDMap.get(mountpath);
      this.connector = (Connector) idToConnectorMap.get(connectorID);

      // Just get the path after the mounting point, it will work like this:
      // - The resulting relative path will always have a leading slash
      // - If the mounting point is the complete path, the resulting relative path will be '/'
      // - If the mounting point is a part of the full path, this path will be the rest of the full path.
      this.relativePath = fullPath.substring(mountpath.length() - 1);

      // Enforce proper syntax, no trailing slash on a document Id.
      if (isDocument) {
        this.relativePath = ContentUtils.removeLastSeparator(this.relativePath);
      }
    }
  }
}
