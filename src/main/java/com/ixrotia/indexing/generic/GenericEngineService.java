package com.ixrotia.indexing.generic;

import com.ixrotia.services.Service;
import com.ixrotia.services.ServiceConfig;
import com.ixrotia.services.ServiceException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;

/**
 * This abstract class prepares the settings retrieval from the search engine's service.xml configuration file, then the config node gets passed in the
 * init method of all implementations. But to ensure all implementations will follow a similar initialization pattern, this class provides with the
 * infrastructure needed to perform the necessary calls to retrieve the settings in a consistent manner.<br>
 * <br>
 * <table width="100%" cellpadding="4" cellspacing="1" border="0">
 * <tr>
 * <td><b>Property</b></td>
 * <td><b>Function</b></td>
 * </tr>
 * <tr>
 * <td>id</td>
 * <td>This is the unique id of the engine service and is required. It is also the name of the service that the search engine manager class will look up
 * when retrieving a registered engine for use in search results.</td>
 * </tr>
 * <tr>
 * <td>class</td>
 * <td>This is the <code>package</code> path of the service. The package path must reflect the actual location within the <code>WEB-INF\classes</code>
 * directory.</td>
 * </tr>
 * <tr>
 * <td>enabled</td>
 * <td>This property is used to enable or disable the service. A <code>false</code> property value will cause the service to be ignored upon loading the
 * install module files.</td>
 * </tr>
 * <tr>
 * <td>name</td>
 * <td>This is the logical name used for the search engine. This name will appear in the console search results displaied to the user whenever the engine
 * is selected in a search.</td>
 * </tr>
 * <tr>
 * <td>description</td>
 * <td>This description is a short statement intended administration purposes only. It is not shown anywhere else.</td>
 * </tr>
 * <tr>
 * <td>permissions_filtering</td>
 * <td>This boolean property is used to enable or disable permission filtering by the engine upon return of search results. A <code>false</code> property
 * value will cause the service to ignore the class default setting.</td>
 * </tr>
 * <tr>
 * <td>maxdocresults</td>
 * <td>This integer property represents the maximum amount of results to return from an engine when a search is invoked..</td>
 * </tr>
 * <tr>
 * <td>hiddencollections</td>
 * <td>This property contains a string of search engine collection names which should be hidden from user collection selections. The collections values can
 * be joined together by using commas, semicolons or spaces as separators.</td>
 * </tr>
 * <tr>
 * <td>customproperties</td>
 * <td>This property contains any custom property names returned in search results (in addition to standard ones supported by Vignette Portal). Custom
 * properties will be cached and used in document extraction when retrieving their values. The collections values can be joined together by using commas
 * as separators.</td>
 * </tr>
 * </table>
 */
public abstract class GenericEngineService extends GenericEngine implements Service {

  /**
   * Same caching pattern as GenericEngine. This LOG hides GenericEngine.LOG inside this class and
   * logs under the "com.ixrotia.indexing.generic" category.
   */
  static Class genericEngineServiceClass;

  private static final LogWrapper LOG = new LogWrapper(genericEngineServiceClass == null ? (genericEngineServiceClass = classForName("com.ixrotia.indexing.generic.GenericEngineService"))
      : genericEngineServiceClass, "com.ixrotia.indexing.generic");
  /**
   * Store the search engine service info.
   */
  protected String info = null;

  /**
   * Store the search engine description.
   */
  protected String description = null;

  /**
   * Store the search engine max doc results.
   */
  protected int maxDocResults = 100;

  /**
   * Holds a string representation of custom properties to add to extraction cache.
   */
  protected String includePropStr = "";

  /**
   * Holds all properties to be cached for search result extraction (custom user properties + CMM ones).
   */
  protected ArrayList extractionProperties = null;

  /**
   * Initializes the service with the settings retrieved from the config node passed in as a parameter. This method is called automatically by the service
   * frame work. It can also be called manually.
   * 
   * @param config The service configuration
   */
  public void init(ServiceConfig config) {
    // Each call to init overwrites these fields with the current configuration values.
    id = config.getID();
    name = config.getInitParameter("name");
    info = config.getInitParameter("info");
    description = config.getInitParameter("description");
    String permissionsFiltering = config.getInitParameter("permissions_filtering");
    // An empty or absent value keeps the current setting. Only the exact text "false" disables
    // filtering; a value of "true" cannot enable it on an engine that does not support it and is
    // only logged at level 4.
    if (!StringUtils.isEmpty(permissionsFiltering)) {
      if (supportsFiltering && permissionsFiltering.equals("false")) {
        // filtering can only be turned off, never turned on for engines that don't support it
        supportsFiltering = false;
      } else if (!supportsFiltering && permissionsFiltering.equals("true") && LOG.willLogAtLevel(LogWrapper.INFO)) {
        LOG.info("Engine doesn't support permissions filtering, so ignore property permissions_filtering");
      }
    }

    try {
      // Integer.parseInt throws NumberFormatException for null as well as for non-numeric text, so
      // a missing or bad value keeps the previous value, 100 by default. There is no range check,
      // so 0 or a negative number is stored as given.
      maxDocResults = Integer.parseInt(config.getInitParameter("maxdocresults"));
    } catch (NumberFormatException nfe) {
    }

    // Stored unchanged. populateOtherCollectionLists skips hiding when this is null.
    hiddenCollectionStr = config.getInitParameter("hiddencollections");
    // Read only by getExtractionProperties, and only on its first call.
    includePropStr = config.getInitParameter("customproperties");
  }

  /**
   * This method prepares the engine for searches and other user access functionality. Invoking this method is not enforced by the interface, but is
   * strongly recommended. This is due to the fact that it could slow down engine loading considerably, so it's better invoked in the background or at
   * the user's request. Stuff related to loading the engine's collections list is an example.
   */
  protected void initSearchEngine() {
    try {
      // Any exception, runtime ones included, is logged and swallowed. The engine then keeps
      // whatever collection lists it had before.
      refreshCollections();
    } catch (Exception e) {
      if (LOG.willLogAtLevel(LogWrapper.WARNING)) {
        LOG.warning("Unable to retrieve native collections from the Search Server ", e);
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ixrotia.indexing.SearchEngine#supportsFiltering()
   */
  public boolean supportsFiltering() {
    return supportsFiltering;
  }

  /**
   * Returns the maximum amount of documents returned by the engine. We use it to update the search service's documents per page value if relevant.
   * 
   * @return the maxdocresults
   */
  public int getMaxDocResults() {
    return maxDocResults;
  }

  /**
   * Starts the service.
   * 
   * @see com.ixrotia.services.Service#start()
   */
  public void start() throws ServiceException {
    // Collections are not loaded here; implementations can call initSearchEngine when needed.
  }

  /**
   * Stops the service.
   * 
   * @see com.ixrotia.services.Service#stop()
   */
  public void stop() {
    // Nothing to do
  }

  /**
   * Restarts the service.
   * 
   * @see com.ixrotia.services.Service#restart()
   */
  public void restart() throws ServiceException {
    // start and stop do nothing here, so restart neither reloads collections nor rereads
    // configuration unless a subclass overrides them.
    stop();
    start();
  }

  /**
   * Returns the service id.
   * 
   * @see com.ixrotia.services.Service#getID()
   */
  public String getID() {
    return id;
  }

  /**
   * Returns the service info.
   * 
   * @see com.ixrotia.services.Service#getServiceInfo()
   */
  public String getServiceInfo() {
    return info;
  }

  /**
   * Returns the service name.
   * 
   * @see com.ixrotia.services.Service#getName()
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the service description.
   * 
   * @see com.ixrotia.services.Service#getDescription()
   */
  public String getDescription() {
    return description;
  }

  /**
   * Returns a collection of names of properties that can be cached by SearchResultExtractor via the service's settings and this via engine
   * implementations.
   * 
   * @return the collection of property names
   */
  public Collection getExtractionProperties() {
    // Built once and then cached, so later changes to includePropStr are ignored. Standard
    // properties come first, followed by the custom ones.
    if (extractionProperties == null) {
      extractionProperties = new ArrayList();

      // add standard properties
      extractionProperties.addAll(getStandardExtractionProperties());

      // add user-defined ones if specified
      if (!StringUtils.isEmpty(includePropStr)) {
        // Splits on commas only. Tokens are not trimmed and duplicates are kept, so "a, b" adds
        // "a" and " b".
        StringTokenizer tokenizer = new StringTokenizer(includePropStr, ",");
        String token = "";
        while (tokenizer.hasMoreElements()) {
          token = (String) tokenizer.nextElement();
          extractionProperties.add(token);
        }
      }
    }
    return extractionProperties;
  }

  /**
   * Hides the inherited static method with the same body. The LOG initializer above uses it.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
