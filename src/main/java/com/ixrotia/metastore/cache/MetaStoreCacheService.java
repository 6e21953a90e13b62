/*
 * Configures the metastore cache from service settings, hands out cache instances and answers
 * per-path expiration queries. init reads whether caching is on. Only when it is on and no import
 * or export is running does it do three things: build a map from normalized path prefixes to
 * expiration settings, optionally create a MetaStoreCacheMetrics writer, and then mark the service
 * enabled. getMetaStoreCache returns a MetaStoreCacheImpl once the service is enabled and a
 * PassThroughCacheImpl otherwise. Lookups by path take the first configured key, in the map's
 * comparator order, that the path starts with, and record uses the same match to choose which
 * metrics counters receive an event. init also lowers the shared static defaults to the smallest
 * values configured.
 */
package com.ixrotia.metastore.cache;

import com.ixrotia.common.Installation;
import com.ixrotia.metastore.sql.DBManager;
import com.ixrotia.metastore.tools.ImportExportUtils;
import com.ixrotia.services.AbstractControllable;
import com.ixrotia.services.IndexedPropertySet;
import com.ixrotia.services.Property;
import com.ixrotia.services.PropertySet;
import com.ixrotia.services.ServiceConfiguration;
import com.ixrotia.services.ServiceController;
import com.ixrotia.services.ServiceException;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.services.ValueProperty;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class MetaStoreCacheService extends AbstractControllable
{
  private static final LogWrapper LOG = new LogWrapper(MetaStoreCacheService.class, "com.ixrotia.metastore.cache");
  private static final String SERVICE_INFO = "MetaStore CacheService";
  private static final String SERVICE_NAME = "MetaStore Cache";
  private static final String SERVICE_DESCRIPTION = "Cache support for Metastore";
  private static final String SERVICE_CODE = "MetaStoreCache";
  
  
  /**
   * Configuration keys. init multiplies the expiration and collection period values by 1000 when
   * it stores them, and stores the threshold unscaled.
   */
  private static final String C_CACHE_ENABLED = "cache_enabled";
  private static final String C_PATH = "path";
  private static final String C_METRICS_ENABLED = "metrics_enabled";
  private static final String C_METRICS_COLLECTION_PERIOD = "metrics_collection_period";
  private static final String C_FOLDER_EXPIRATION = "folder_expiration";
  private static final String C_DOCUMENT_EXPIRATION = "document_expiration";
  private static final String C_FOLDER_PROPERTIES_EXPIRATION = "folder_properties_expiration";
  private static final String C_DOCUMENT_PROPERTIES_EXPIRATION = "document_properties_expiration";
  private static final String C_DOCUMENT_CONTENTS_EXPIRATION = "document_contents_expiration";
  private static final String C_DOCUMENT_CONTENTS_CACHE_THRESHOLD = "document_contents_cache_threshold";
  /**
   * Key of the indexed property set that holds one entry per configured path.
   */
  private static final String PROPERTY_SET_CONSTANT = "ips";
  /**
   * Serves as both the separator and the root key; normalizePath ends each non-empty result with
   * it.
   */
  private static final String PATH_SEPARATOR = "/";
  private static final String ROOT_FOLDER_PATH = "/";
  
 
  /**
   * Set true only at the end of init when caching is on; it decides which cache getMetaStoreCache
   * builds.
   */
  private boolean enabled = false;
  /**
   * Becomes true only inside the caching branch of init, and that same branch creates metrics
   * later on, which record relies on.
   */
  private boolean metricsEnabled = false;
  /**
   * Replaced by 1000 times the configured metrics_collection_period when that setting is present.
   */
  private long metricsCollectionPeriod = 1000 * 60 * 10; //10 minutes default, in milliseconds
    
  private MetaStoreCacheMetrics metrics = null;
  
  /**
   * Static, so every instance shares them. init lowers each expiration default to the smallest
   * value configured, and later fallbacks in getMetaStoreCacheConfiguration use the lowered
   * values.
   */
  static int FOLDER_EXPIRATION_TIME = 1000 * 60 * 10;       //10 mins default, in milliseconds
  static int DOCUMENT_EXPIRATION_TIME = 1000 * 60 * 10;     //10 mins default, in milliseconds
  /**
   * Both property defaults are computed once at class load from the initial 600000, giving 1800000
   * ms; lowering the folder or document default later does not change them.
   */
  static int FOLDER_PROPERTY_EXPIRATION_TIME = 3 * FOLDER_EXPIRATION_TIME;
  static int DOCUMENT_PROPERTY_EXPIRATION_TIME = 3 * DOCUMENT_EXPIRATION_TIME;
  static int DOCUMENT_CONTENTS_EXPIRATION_TIME = 1000 * 60 * 10;
  /**
   * init never lowers this default, unlike the expiration defaults.
   */
  static int DOCUMENT_CONTENTS_CACHE_THRESHOLD = 0;   
  
  /**
   * Maps each normalized path key to its MetaStoreCacheConfiguration. The iteration order, set by
   * ReverseComparator, decides which matching prefix wins in the lookups below.
   */
  private SortedMap cacheConfigurationMap = new TreeMap(new ReverseComparator());
  
  public void init(ServiceConfiguration configuration) throws ServiceException
  {    
    super.init(configuration);
    Property property = configuration.get(C_CACHE_ENABLED);    
    boolean isResourceCacheEnabled = false;
    if (property != null && property instanceof ValueProperty) {
      // The value must be a Boolean; any other type throws ClassCastException.
      isResourceCacheEnabled = ((Boolean) ((ValueProperty)property).getValue()).booleanValue();
    }
    
    //if metastore cache is not enbled do not instantiate it; and if importExport is taking place, do not turn on the cache
    if (isResourceCacheEnabled && !ImportExportUtils.isImportExport()) {
      property = configuration.get(C_METRICS_ENABLED);
      if (property != null && property instanceof ValueProperty) {
        this.metricsEnabled = ((Boolean)((ValueProperty)property).getValue()).booleanValue();
      }
      if (metricsEnabled) {
        property = configuration.get(C_METRICS_COLLECTION_PERIOD);
        if (property != null && property instanceof ValueProperty) {
          // Done in long arithmetic, so a configured 300 becomes 300000 ms between reports without
          // int overflow.
          this.metricsCollectionPeriod = 1000 * ((Long)((ValueProperty)property).getValue()).longValue();
        }
      }
      PropertySet[] propertySet = null;
      property = configuration.get(PROPERTY_SET_CONSTANT);
      if (property != null && property instanceof IndexedPropertySet) {
        propertySet = ((IndexedPropertySet)property).getPropertySet();
      }
      // With no per-path sets there is a single root entry holding the current static defaults,
      // and every path starting with "/" matches it.
      if (propertySet == null || propertySet.length == 0) {
        MetaStoreCacheConfiguration mscConfiguration = new MetaStoreCacheConfiguration(FOLDER_EXPIRATION_TIME, DOCUMENT_EXPIRATION_TIME, FOLDER_PROPERTY_EXPIRATION_TIME, 
            DOCUMENT_PROPERTY_EXPIRATION_TIME, DOCUMENT_CONTENTS_EXPIRATION_TIME, DOCUMENT_CONTENTS_CACHE_THRESHOLD);
        cacheConfigurationMap.put(MetaStoreCacheService.ROOT_FOLDER_PATH, mscConfiguration);
      } else {
        String path = "", key = "";
        MetaStoreCacheConfiguration mscConfiguration = null;   
        int folderExpiration = 0, documentExpiration = 0, folderPropertyExpiration = 0, documentPropertyExpiration = 0, documentContentsExpiration = 0, documentContentsCacheThreshold = 0;
        // The locals get their defaults once, before the loop. A set that omits a value therefore
        // reuses the previous set's value, not the default.
        folderExpiration = FOLDER_EXPIRATION_TIME;
        documentExpiration = DOCUMENT_EXPIRATION_TIME;
        folderPropertyExpiration = FOLDER_PROPERTY_EXPIRATION_TIME;
        documentPropertyExpiration = DOCUMENT_PROPERTY_EXPIRATION_TIME;
        documentContentsExpiration = DOCUMENT_CONTENTS_EXPIRATION_TIME;
        documentContentsCacheThreshold = DOCUMENT_CONTENTS_CACHE_THRESHOLD;
        for (int cnt = 0; cnt < propertySet.length; cnt++) {
          property = propertySet[cnt].get(C_PATH);
          if (property != null && property instanceof ValueProperty) {
            path = (String)((ValueProperty)property).getValue();
            // A set without a path keeps the previous key, so its configuration replaces the entry
            // already stored under that key.
            key = normalizePath(path);
          }
          property = propertySet[cnt].get(C_FOLDER_EXPIRATION);
          if (property != null && property instanceof ValueProperty) {
            // Converts seconds to ms in int arithmetic: 300 becomes 300000, and values above
            // 2147483 overflow. Because 300000 < 600000, it also lowers the shared
            // FOLDER_EXPIRATION_TIME.
            folderExpiration = 1000 * ((Long)((ValueProperty)property).getValue()).intValue();
            if (folderExpiration < FOLDER_EXPIRATION_TIME) FOLDER_EXPIRATION_TIME = folderExpiration;
          }
          property = propertySet[cnt].get(C_DOCUMENT_EXPIRATION);
          if (property != null && property instanceof ValueProperty) {
            // The next three blocks convert and lower their shared defaults the same way as folder
            // expiration.
            documentExpiration = 1000 * ((Long)((ValueProperty)property).getValue()).intValue();
            if (documentExpiration < DOCUMENT_EXPIRATION_TIME) DOCUMENT_EXPIRATION_TIME = documentExpiration;
          }     
          property = propertySet[cnt].get(C_FOLDER_PROPERTIES_EXPIRATION);
          if (property != null && property instanceof ValueProperty) {
            folderPropertyExpiration = 1000 * ((Long)((ValueProperty)property).getValue()).intValue();
            if (folderPropertyExpiration < FOLDER_PROPERTY_EXPIRATION_TIME) FOLDER_PROPERTY_EXPIRATION_TIME = folderPropertyExpiration;
          }
  
          property = propertySet[cnt].get(C_DOCUMENT_PROPERTIES_EXPIRATION);
          if (property != null && property instanceof ValueProperty) {
            documentPropertyExpiration = 1000 * ((Long)((ValueProperty)property).getValue()).intValue();
            if (documentPropertyExpiration < DOCUMENT_PROPERTY_EXPIRATION_TIME) DOCUMENT_PROPERTY_EXPIRATION_TIME = documentPropertyExpiration;
          }
          property = propertySet[cnt].get(C_DOCUMENT_CONTENTS_EXPIRATION);
          if (property != null && property instanceof ValueProperty) {
            documentContentsExpiration = 1000 * ((Long)((ValueProperty)property).getValue()).intValue();
            if (documentContentsExpiration < DOCUMENT_CONTENTS_EXPIRATION_TIME) DOCUMENT_CONTENTS_EXPIRATION_TIME = documentContentsExpiration;
          }
           property = propertySet[cnt].get(C_DOCUMENT_CONTENTS_CACHE_THRESHOLD);
           if (property != null && property instanceof ValueProperty) {
             // The threshold is stored unscaled and leaves the shared default untouched.
             documentContentsCacheThreshold = ((Long)((ValueProperty)property).getValue()).intValue();
           }
           // Built from the locals as they stand after reading this set, including values carried
           // over from earlier sets.
           mscConfiguration = new MetaStoreCacheConfiguration(folderExpiration, documentExpiration, folderPropertyExpiration, 
                                          documentPropertyExpiration, documentContentsExpiration, documentContentsCacheThreshold);
           //the paths, key are already normalized
           cacheConfigurationMap.put(key, mscConfiguration);
        }
      }
      if (metricsEnabled) {
        // A live key view of the finished map; the metrics constructor reads it to create
        // counters, so the keys returned by getKeyFromMap match the metrics keys.
        Set setOfConfiguredPaths = cacheConfigurationMap.keySet();
        StringBuffer metastoreCacheMetricsPath = new StringBuffer();
        // The report file is <install dir>/logs/<service ID>_METASTORE_CACHE_PROFILE.txt, so each
        // service instance writes its own file.
        metastoreCacheMetricsPath.append(Installation.getInstallDir().getAbsolutePath()).append(File.separator);  
  
          // Set output directories
        metastoreCacheMetricsPath.append("logs").append(File.separator);
        // File name prefixed with the service ID
        metastoreCacheMetricsPath.append(getServiceController().getServiceConfiguration().getID()).append("_METASTORE_CACHE_PROFILE.txt");
        metrics = new MetaStoreCacheMetrics(metastoreCacheMetricsPath.toString(), metricsCollectionPeriod, setOfConfiguredPaths);         
      }
      // Set last, so the real cache is handed out only after the configuration and metrics exist;
      // an exception above leaves it false.
      this.enabled = true;
    }
  }


  /*
   * (non-Javadoc)
   * @see com.ixrotia.services.Controllable#createController()
   */
  public ServiceController createController()
  {
    // Returns a new controller bound to this service on each call.
    return new MetaStoreCacheServiceController(this);
  }


  /**
   * Retrieves the default metastore cache service
   * @return <code>MetaStoreCacheService</code> instance 
   */
  public static MetaStoreCacheService getDefaultMetaStoreCacheService()
  {
    // Finds the manager registered under the MetaStoreCache code and returns its default instance;
    // the cast throws if that instance is another type.
    ServiceManager serviceManager = ServiceManager.getServiceManager(MetaStoreCacheService.SERVICE_CODE);
    String defaultID = serviceManager.getDefaultServiceID();
    return (MetaStoreCacheService)serviceManager.getServiceByID(defaultID);
  }   
  
  /**
   * Normalizes path
   * @param str
   * @return <code>String</code>
   */
  public String normalizePath(String str)
  {
    StringBuffer res = new StringBuffer();
    // The leading separator is kept only when the input has one or when the StringUtils check
    // finds it empty. Tokens are trimmed, empty ones are dropped, and each kept token is followed
    // by a separator. For example, "/docs//reports" gives "/docs/reports/" and "docs" gives
    // "docs/".
    if (StringUtils.isEmptyIgnoreWhitespace(str) || str.startsWith(PATH_SEPARATOR)) res.append(PATH_SEPARATOR);
    if (str != null) {    
      StringTokenizer st = new StringTokenizer(str, PATH_SEPARATOR);
      String token = null;
      while (st.hasMoreTokens()) {
        token = st.nextToken().trim();
        if (token.length() > 0) {
          res.append(token).append(PATH_SEPARATOR);
        }
    }
  }
    return res.toString();
  }
  
  /**
   * Builds a new cache object on every call; the choice depends only on enabled, which stays fixed
   * after init.
   */
  public MetaStoreCache getMetaStoreCache(String name, DBManager dbManager) throws CacheException {
    MetaStoreCache metaStoreCache = null;
    if (this.enabled)  {
      metaStoreCache = new MetaStoreCacheImpl(this, name, dbManager);
    } else  {
      metaStoreCache = new PassThroughCacheImpl(name, dbManager);
    } 
    return metaStoreCache;
  }
  
  boolean isMetricEnabled() {
    return metricsEnabled;
  }
  
  boolean isCacheEnabled() {
    return enabled;
  }
  
  /**
   * Forwards only the five known region types, each to the counters under the configured key that
   * prefixes path. Other types, and any call while metrics are off, are dropped.
   */
  void record(int regionType, int event, String path) {
    if (isMetricEnabled())  {
      switch (regionType) {
        case MetaStoreCacheMetrics.FOLDER: 
          metrics.record(regionType, event, getKeyFromMap(path));
          break;
        case MetaStoreCacheMetrics.DOCUMENT:            
          metrics.record(regionType, event, getKeyFromMap(path));
          break;
        case MetaStoreCacheMetrics.FOLDER_PROPERTY: 
          metrics.record(regionType, event, getKeyFromMap(path));
          break;
        case MetaStoreCacheMetrics.DOCUMENT_PROPERTY: 
          metrics.record(regionType, event, getKeyFromMap(path));
          break;
        case MetaStoreCacheMetrics.DOCUMENT_CONTENT: 
          metrics.record(regionType, event, getKeyFromMap(path));
          break;
        default:  //do nothing
          break;
      }
    }
  }
  
  
  
  /**
   * Each getter resolves path through getMetaStoreCacheConfiguration and returns one stored field,
   * with expirations in milliseconds.
   */
  public int getFolderExpirationTime(String path) {
    return getMetaStoreCacheConfiguration(path).getFolderExpirationTime();
  }
  
  public int getDocumentExpirationTime(String path) {
    return getMetaStoreCacheConfiguration(path).getDocumentExpirationTime();
  }
  
  public int getFolderPropertiesExpirationTime(String path) {
    return getMetaStoreCacheConfiguration(path).getFolderPropertyExpirationTime();
  }
  
  public int getDocumentPropertiesExpirationTime(String path) {
    return getMetaStoreCacheConfiguration(path).getDocumentPropertyExpirationTime();
  }
  
  public int getDocumentContentsExpirationTime(String path) {
    return getMetaStoreCacheConfiguration(path).getDocumentContentsExpirationTime();
  }
  
  public int getDocumentContentThreshold(String path) {
    return getMetaStoreCacheConfiguration(path).getDocumentContentsCacheThreshold();
  }
  
  /**
   * Returns the first key, in the map's order, that stringToMatch starts with, or the empty string
   * when none does. The argument is used as given, so "/docs/a" matches key "/docs/" but "/docs"
   * does not. A null argument throws NullPointerException.
   */
  private String getKeyFromMap(String stringToMatch) {
    String key = "";
    Set allEntries = cacheConfigurationMap.entrySet();
    Map.Entry entry = null;
    Iterator iterator = allEntries.iterator();
    String tempPath = null;
    while (iterator.hasNext()) {
      entry = (Map.Entry)iterator.next();
      tempPath = (String) entry.getKey();      
      if (stringToMatch.startsWith(tempPath)) {      
        key = tempPath;
        break;
      }
    }
    return key;
  }
  
  
  /**
   * Uses the same first-prefix match as getKeyFromMap, but returns the stored configuration.
   */
  private MetaStoreCacheConfiguration getMetaStoreCacheConfiguration(String stringToMatch) {
    MetaStoreCacheConfiguration mscConfiguration = null;
    Set allEntries = cacheConfigurationMap.entrySet();
    Map.Entry entry = null;
    Iterator iterator = allEntries.iterator();
    String tempPath = null;
    while (iterator.hasNext()) {
      entry = (Map.Entry)iterator.next();
      tempPath = (String) entry.getKey();      
      if (stringToMatch.startsWith(tempPath)) {      
        mscConfiguration = (MetaStoreCacheConfiguration) entry.getValue();
        break;
      }
    }
    // When no prefix matches, builds a new configuration from the current static defaults,
    // possibly lowered by init, without storing it in the map.
    if (mscConfiguration == null) {
      mscConfiguration = new MetaStoreCacheConfiguration(FOLDER_EXPIRATION_TIME, DOCUMENT_EXPIRATION_TIME, FOLDER_PROPERTY_EXPIRATION_TIME, 
          DOCUMENT_PROPERTY_EXPIRATION_TIME, DOCUMENT_CONTENTS_EXPIRATION_TIME, DOCUMENT_CONTENTS_CACHE_THRESHOLD);
    }
    return mscConfiguration;
  }  
  
  /**
   * Holds one path's six settings, fixed at construction: expirations in milliseconds and the
   * threshold as configured.
   */
  private class MetaStoreCacheConfiguration {    
    private int folderExpirationTime = 0;
    private int documentExpirationTime = 0;
    private int folderPropertyExpirationTime = 0;
    private int documentPropertyExpirationTime = 0;
    private int documentContentsExpirationTime = 0;   
    private int documentContentsCacheThreshold = 0;
    
    /**
     * Callers must pass the arguments in this order: folder, document, folder property, document
     * property and contents expirations, then threshold.
     */
    MetaStoreCacheConfiguration(int folderExpirationTime, int documentExpirationTime, int folderPropertyExpirationTime, 
                                  int documentPropertyExpirationtime, int documentContentsExpirationtime, int documentContentsCacheThreshold) {
      this.folderExpirationTime = folderExpirationTime;
      this.documentExpirationTime = documentExpirationTime;
      this.folderPropertyExpirationTime = folderPropertyExpirationTime;
      this.documentPropertyExpirationTime = documentPropertyExpirationtime;
      this.documentContentsExpirationTime = documentContentsExpirationtime;
      this.documentContentsCacheThreshold = documentContentsCacheThreshold;
    }
    
    int getFolderExpirationTime() {
      return folderExpirationTime;
    }
    
    int getDocumentExpirationTime() {
      return documentExpirationTime;
    }
    
    int getFolderPropertyExpirationTime() {
      return folderPropertyExpirationTime;
    }
    
    int getDocumentPropertyExpirationTime() {
      return documentPropertyExpirationTime;
    }
    
    int getDocumentContentsExpirationTime() {
      return documentContentsExpirationTime;
    }
        
    int getDocumentContentsCacheThreshold() {
      return documentContentsCacheThreshold;
    }
  }
}
